package com.meldalio.tolino.reader.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls the EPUB3 viewer makes into the reader page (assets/readium-shared-js/reader.html).
 * Each call becomes one line of JavaScript handed to the loader; the page answers through the
 * "LauncherUI" interface of the ReaderFragment.
 */
public class ReadiumJSApi {

	private static final String TAG = "ReadiumJSApi";

	public interface JSLoader {
		public void loadJS(String js);
	}

	private final JSLoader mJSLoader;

	public ReadiumJSApi(JSLoader jsLoader) {
		mJSLoader = jsLoader;
	}

	public void sendJs(String js) {
		Log.i(TAG, "sendJs: " + js);
		mJSLoader.loadJS("javascript:" + js);
	}

	/**
	 * Opens the package with the settings at the requested page; the deliverable key and an optional
	 * chapter percentage travel with it so the page can report them back.
	 */
	public void openBook(org.readium.sdk.android.Package pckg, ViewerSettings viewerSettings,
			OpenPageRequest openPageRequestData, String deliverable, Double chapterPercent) {
		JSONObject openBookData = new JSONObject();
		try {
			openBookData.put("package", pckg.toJSON());
			openBookData.put("settings", viewerSettings.toJSON());
			openBookData.put("openPageRequest", openPageRequestData != null ? openPageRequestData.toJSON() : null);
			openBookData.put("deliverable", deliverable);
			if (chapterPercent != null) {
				openBookData.put("chapterPercent", chapterPercent.doubleValue());
			}
		} catch (JSONException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
		sendJs("ReadiumSDK.reader.openBook(" + openBookData.toString() + ");");
	}

	public void updateSettings(ViewerSettings viewerSettings) {
		try {
			sendJs("ReadiumSDK.reader.updateSettings(" + viewerSettings.toJSON().toString() + ");");
		} catch (JSONException e) {
			Log.e(TAG, "" + e.getMessage(), e);
		}
	}

	public void openPageLeft() {
		sendJs("ReadiumSDK.reader.openPageLeft();");
	}

	public void openPageRight() {
		sendJs("ReadiumSDK.reader.openPageRight();");
	}

	public void addBookmark() {
		sendJs("ReadiumSDK.reader.bookmarkCurrentPage();");
	}

	public void toggleMediaOverlay() {
		sendJs("ReadiumSDK.reader.toggleMediaOverlay();");
	}

	public void saveReaderState(String deliverable) {
		sendJs("ReadiumSDK.reader.saveReaderState(" + JSONObject.quote(deliverable) + ");");
	}
}
