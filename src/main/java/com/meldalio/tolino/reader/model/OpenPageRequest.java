package com.meldalio.tolino.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the EPUB3 reader page opens a book: a spine item with a page index or a CFI, or a link of
 * the table of contents (relative to the navigation document it comes from).
 */
public class OpenPageRequest {

	private String idref;
	private int spineItemPageIndex = -1;
	private String elementCfi;
	private String contentRefUrl;
	private String sourceFileHref;

	public static OpenPageRequest fromIdrefAndIndex(String idref, int spineItemPageIndex) {
		OpenPageRequest request = new OpenPageRequest();
		request.idref = idref;
		request.spineItemPageIndex = spineItemPageIndex;
		return request;
	}

	public static OpenPageRequest fromIdrefAndCfi(String idref, String elementCfi) {
		OpenPageRequest request = new OpenPageRequest();
		request.idref = idref;
		request.elementCfi = elementCfi;
		return request;
	}

	public static OpenPageRequest fromContentUrl(String contentRefUrl, String sourceFileHref) {
		OpenPageRequest request = new OpenPageRequest();
		request.contentRefUrl = contentRefUrl;
		request.sourceFileHref = sourceFileHref;
		return request;
	}

	/**
	 * An empty object ("{}", as saved when no request was open) gives a request without target,
	 * which opens the book at its start.
	 */
	public static OpenPageRequest fromJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		OpenPageRequest request = new OpenPageRequest();
		request.idref = json.optString("idref", null);
		request.spineItemPageIndex = json.optInt("spineItemPageIndex", -1);
		request.elementCfi = json.optString("elementCfi", null);
		request.contentRefUrl = json.optString("contentRefUrl", null);
		request.sourceFileHref = json.optString("sourceFileHref", null);
		return request;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("idref", idref);
		if (spineItemPageIndex >= 0) {
			json.put("spineItemPageIndex", spineItemPageIndex);
		}
		json.put("elementCfi", elementCfi);
		json.put("contentRefUrl", contentRefUrl);
		json.put("sourceFileHref", sourceFileHref);
		return json;
	}
}
