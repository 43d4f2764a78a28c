/*
 * Immutable position of one page open in the reader page. toJSON writes the same four keys
 * fromJSON reads, so a page survives a round trip unchanged.
 */
package com.meldalio.tolino.reader.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page open in the EPUB3 reader page: its spine item and its index among that item's pages.
 */
public class Page {

	/**
	 * Stored exactly as given; nothing here checks it against spineItemPageCount or checks that
	 * either value is non-negative.
	 */
	private final int spineItemPageIndex;
	private final int spineItemPageCount;
	private final String idref;
	private final int spineItemIndex;

	public Page(int spineItemPageIndex, int spineItemPageCount, String idref, int spineItemIndex) {
		this.spineItemPageIndex = spineItemPageIndex;
		this.spineItemPageCount = spineItemPageCount;
		this.idref = idref;
		this.spineItemIndex = spineItemIndex;
	}

	/**
	 * getInt and getString have no defaults, so a page entry missing any of the four keys, or
	 * holding a value of the wrong type, throws JSONException.
	 */
	public static Page fromJSON(JSONObject json) throws JSONException {
		return new Page(json.getInt("spineItemPageIndex"), json.getInt("spineItemPageCount"),
				json.getString("idref"), json.getInt("spineItemIndex"));
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("spineItemPageIndex", spineItemPageIndex);
		json.put("spineItemPageCount", spineItemPageCount);
		json.put("idref", idref);
		json.put("spineItemIndex", spineItemIndex);
		return json;
	}

	public int getSpineItemPageIndex() {
		return spineItemPageIndex;
	}

	public int getSpineItemPageCount() {
		return spineItemPageCount;
	}

	public String getIdref() {
		return idref;
	}

	public int getSpineItemIndex() {
		return spineItemIndex;
	}
}
