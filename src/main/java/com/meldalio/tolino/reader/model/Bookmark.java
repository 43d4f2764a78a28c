package com.meldalio.tolino.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position in an EPUB3 book as the reader page reports it (spine item and CFI), with the chapter
 * name, chapter page, title and time the reader adds before it keeps it as a dogear.
 */
public class Bookmark {

	public boolean isLastReadPage;

	private String idref;
	private String contentCfi;
	private String chaptername;
	private String chapterPage;
	private String title;
	private String time;

	public Bookmark(String idref, String contentCfi) {
		this.idref = idref;
		this.contentCfi = contentCfi;
	}

	/**
	 * Reads the position the reader page sends ({"idref": ..., "contentCFI": ...}).
	 */
	public static Bookmark fromJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		return new Bookmark(json.getString("idref"), json.getString("contentCFI"));
	}

	/**
	 * Reads what {@link #toStorableJSON()} wrote.
	 */
	public static Bookmark fromStorableJSON(JSONObject json) throws JSONException {
		Bookmark bookmark = new Bookmark(json.getString("idref"), json.getString("contentCFI"));
		bookmark.chaptername = json.optString("chaptername", null);
		bookmark.chapterPage = json.optString("chapterPage", null);
		bookmark.title = json.optString("title", null);
		bookmark.time = json.optString("time", null);
		bookmark.isLastReadPage = json.optBoolean("isLastReadPage", false);
		return bookmark;
	}

	public JSONObject toStorableJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("idref", idref);
			json.put("contentCFI", contentCfi);
			json.put("chaptername", chaptername);
			json.put("chapterPage", chapterPage);
			json.put("title", title);
			json.put("time", time);
			json.put("isLastReadPage", isLastReadPage);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	public String getIdref() {
		return idref;
	}

	public String getContentCfi() {
		return contentCfi;
	}

	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public String getChapterPage() {
		return chapterPage;
	}

	public void setChapterpage(String chapterPage) {
		this.chapterPage = chapterPage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
