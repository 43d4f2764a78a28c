/*
 * Builds the bookmark synchronization payload for one release as a JSON string. The wrapper object
 * holds the current time in milliseconds as lastModified, a fixed currentSortation of 0 and
 * version of 1, and an array with one entry per local bookmark. Each entry joins the track
 * position and playback progress into a comma-separated rmsdkPosition, and holds the release id
 * with its content-location prefix removed.
 */
package de.meldalio.tolino.audio.util;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioJsonUtils {

	/**
	 * creates the syncronization json for given local bookmark.
	 * 
	 * @param deliverable contains delivearble information like id
	 * @param bookmarks list of bookmarks
	 * @return json string of synchronisation json
	 * @throws JSONException 
	 */
	public static String createDeliverableSyncronizationJson(LocalBeanRelease deliverable, List<LocalReleaseBookmark> bookmarks) throws JSONException{
		long lastModified = System.currentTimeMillis();
		JSONArray bookmarkJson = AudioJsonUtils.createBookmarkJson(deliverable, bookmarks);
		JSONObject syncronizationJson = new JSONObject();
		syncronizationJson.put("lastModified", lastModified);
		syncronizationJson.put("currentSortation", 0);
		syncronizationJson.put("version", 1);
		syncronizationJson.put("bookmarks", bookmarkJson);
		return syncronizationJson.toString();
	}

	private static JSONArray createBookmarkJson(LocalBeanRelease deliverable, List<LocalReleaseBookmark> bookmarks) throws JSONException{
		JSONArray jsonArray = new JSONArray();
		// A null or empty list yields an empty bookmarks array rather than an error.
		if (bookmarks != null) {
			for (LocalReleaseBookmark bookmark : bookmarks) {
				JSONObject object = new JSONObject();
				// E.g. track cloud id R1_5 in release R1 with playback progress 1200 gives
				// "5,1200".
				object.put("rmsdkPosition", getTrackPositionFromBookmark(bookmark.getTrack().getCloudId(), deliverable.getId()) + "," + bookmark.getPlaybackProgress());
				object.put("deliverableId", getDeliverableId(deliverable.getId(), deliverable.getContentLocationAsType()));
				jsonArray.put(object);
			}

		}
		return jsonArray;
	}

	public static String getDeliverableId(String id, LocalContentLocation contentLocation) {
		// replaceFirst treats the prefix as a regular expression, so regex metacharacters in it
		// take effect; prefix ABC_ turns ABC_123 into 123.
		return id.replaceFirst(contentLocation.getIdPrefix(), "");
	}

	
	public static String getTrackPositionFromBookmark(String bookmarkCloudId, String releaseId) throws ArrayIndexOutOfBoundsException {
		// Removes every literal occurrence of releaseId followed by an underscore, not only a
		// leading one.
		return bookmarkCloudId.replace(releaseId + "_", "");
	}
}
