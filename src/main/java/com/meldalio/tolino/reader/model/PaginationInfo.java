/*
 * Parses the reader page's pagination report and writes it back in the same shape. fromJson builds
 * each open page with Page.fromJSON, and toJSON writes them with Page.toJSON in list order. A
 * missing isFixedLayout reads as false, and a missing openPages array gives an empty list.
 */
package com.meldalio.tolino.reader.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pagination state the EPUB3 reader page reports after each page change: the open pages and
 * whether the book is fixed layout.
 */
public class PaginationInfo {

	private final boolean fixedLayout;
	/**
	 * getOpenPages returns this list itself, not a copy, so changes a caller makes also show up in
	 * toJSON.
	 */
	private final List<Page> openPages = new ArrayList<Page>();

	public PaginationInfo(boolean fixedLayout) {
		this.fixedLayout = fixedLayout;
	}

	public static PaginationInfo fromJson(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		PaginationInfo info = new PaginationInfo(json.optBoolean("isFixedLayout", false));
		JSONArray pages = json.optJSONArray("openPages");
		if (pages != null) {
			for (int i = 0; i < pages.length(); i++) {
				// One malformed entry throws and ends the whole parse; there is no partial result.
				info.openPages.add(Page.fromJSON(pages.getJSONObject(i)));
			}
		}
		return info;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("isFixedLayout", fixedLayout);
		JSONArray pages = new JSONArray();
		for (Page page : openPages) {
			pages.put(page.toJSON());
		}
		json.put("openPages", pages);
		return json;
	}

	public List<Page> getOpenPages() {
		return openPages;
	}

	public boolean isFixedLayout() {
		return fixedLayout;
	}
}
