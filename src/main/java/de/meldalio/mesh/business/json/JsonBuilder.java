package de.meldalio.mesh.business.json;

import android.database.Cursor;

import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.types.DocumentType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class builds all the Json requests, needed for the communication between
 * the app and the server.
 */
public class JsonBuilder {

	/**
	 * This method builds the bookmark json object and returns it back as json object,
	 * which will be put into the main object.
	 */
	private static JSONArray createBookmarkJson(BeanDeliverable deliverable, Cursor cursor) throws JSONException {
		JSONArray bookmarkArray = new JSONArray();

		// An empty cursor yields an empty array. In both cases the cursor is closed before
		// returning, so callers must not reuse it.
		if (cursor.getCount() > 0) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the query did not select
			// this column.
			int column_bookmarkPosition = cursor.getColumnIndexOrThrow("bookmarkPosition");
			JSONObject bookmark;

			// Iteration starts with moveToFirst, so the cursor's earlier position does not matter.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				bookmark = new JSONObject();

				bookmark.put("rmsdkPosition", cursor.getString(column_bookmarkPosition));
				bookmark.put("deliverableId", deliverable.getDeliverableId());

				bookmarkArray.put(bookmark);
			}
		}
		cursor.close();

		return bookmarkArray;
	}

	/**
	 * This method builds the comment json object and returns it back as the whole json object,
	 * which will be put into the main object.
	 */
	private static JSONArray createCommentJson(BeanDeliverable deliverable, Cursor cursor) throws JSONException {
		JSONArray commentArray = new JSONArray();
		if (cursor.getCount() > 0) {
			int column_markerSection = cursor.getColumnIndexOrThrow("markerSection");
			int column_markerTitle = cursor.getColumnIndexOrThrow("markerTitle");
			int column_markerPosition = cursor.getColumnIndexOrThrow("rmsdkPosition");
			int column_markerEndPosition = cursor.getColumnIndexOrThrow("endPosition");
			int column_markerComment = cursor.getColumnIndexOrThrow("markerComment");
			int column_markerColor = cursor.getColumnIndexOrThrow("markerColor");
			int column_lastEdited = cursor.getColumnIndexOrThrow("lastEdited");
			int column_number = cursor.getColumnIndexOrThrow("number");
			int column_markedBookText = cursor.getColumnIndexOrThrow("markedBookText");

			JSONObject comment;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				comment = new JSONObject();
				comment.put("markerSection", cursor.getString(column_markerSection));
				comment.put("markerTitle", cursor.getString(column_markerTitle));
				comment.put("deliverableId", deliverable.getDeliverableId());
				comment.put("rmsdkPosition", cursor.getString(column_markerPosition));
				comment.put("endPosition", cursor.getString(column_markerEndPosition));
				comment.put("markerComment", cursor.getString(column_markerComment));
				comment.put("markerColor", cursor.getInt(column_markerColor));
				long lastEdited = cursor.getLong(column_lastEdited);
				// Stored in milliseconds but sent in seconds, e.g. 1500000000123 becomes
				// 1500000000. Zero and negative values pass through unchanged.
				if (lastEdited > 0) { // millis -> sec
					lastEdited = lastEdited / 1000;
				}
				comment.put("lastEdited", lastEdited);
				comment.put("number", cursor.getInt(column_number));
				comment.put("markedBookText", cursor.getString(column_markedBookText));

				commentArray.put(comment);
			}
		}
		cursor.close();
		return commentArray;
	}

	/**
	 * This method builds the delivery data JSON object needed to request
	 * deliverable file information from the server.
	 * 
	 * @param deliverableId
	 *            deliverable id
	 * @param publicationId
	 *            publication id
	 * @return json, or null if building failed
	 */
	public static String createDeliverableRequestJson(String deliverableId,
			String publicationId) {
		String json = null;
		try {
			JSONObject requestObject = new JSONObject();
			requestObject.put("deliverableId", deliverableId);
			requestObject.put("publicationId", publicationId);
			JSONObject superObject = new JSONObject();
			// Wrapped under a single key, giving
			// {"deliverableRequest":{"deliverableId":...,"publicationId":...}}.
			superObject.put("deliverableRequest", requestObject);
			json = superObject.toString();

		} catch (JSONException e) {
			Utils.logErrorMessage("JSON Parser", "Error occurred while building a json string for upload metadata "
					+ e.getMessage());
		}
		return json;
	}

	/**
	 * Builds the sync-json which can be send to the server, includes all
	 * information of the current Deliverable.
	 * 
	 * @param deliverable
	 *            BeanDeliverable
	 * @param cursor_Bookmark
	 *            Cursor
	 * @param cursor_Commend
	 *            Cursor
	 * @param cursor_Dogear
	 *            Cursor
	 * @return String
	 * @throws JSONException
	 */
	public static String createDeliverableSyncronizationJson(BeanDeliverable deliverable,
			Cursor cursor_Bookmark,
			Cursor cursor_Commend,
			Cursor cursor_Dogear) throws JSONException {

		// lastModified is the time this JSON is built, in milliseconds, not a value taken from the
		// deliverable.
		long lastMofified = System.currentTimeMillis();
		JSONArray lastReadDatesArray = createLastReadDatesJson(deliverable);
		// Each helper closes the cursor it is given, so all three cursors are closed after a
		// normal return.
		JSONArray commentArray = createCommentJson(deliverable, cursor_Commend);
		JSONArray bookmarkArray = createBookmarkJson(deliverable, cursor_Bookmark);
		JSONArray dogearArray = createDogearJson(deliverable, cursor_Dogear);

		JSONObject superObject = new JSONObject();

		superObject.put("lastModified", lastMofified);
		superObject.put("currentSortation", 0);
		superObject.put("version", 1);
		superObject.put("lastReadDates", lastReadDatesArray);
		superObject.put("comments", commentArray);
		superObject.put("bookmarks", bookmarkArray);
		superObject.put("dogears", dogearArray);

		return superObject.toString();
	}

	/**
	 * This method builds the dogear json object and returns it back as the whole json object,
	 * which will be put into the main object.
	 */
	private static JSONArray createDogearJson(BeanDeliverable deliverable, Cursor cursor) throws JSONException {

		JSONArray dogearArray = new JSONArray();

		if (cursor.getCount() > 0) {
			int column_position = cursor.getColumnIndexOrThrow("position");
			int column_number = cursor.getColumnIndexOrThrow("sectionNumber");
			int column_name = cursor.getColumnIndexOrThrow("name");
			int column_indexDogear = cursor.getColumnIndexOrThrow("indexDogear");

			JSONObject dogear;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

				dogear = new JSONObject();
				// The position column is sent under rmsdkPosition, the same key bookmarks and
				// comments use.
				dogear.put("rmsdkPosition", cursor.getString(column_position));
				// Sent as a string from sectionNumber, whereas comments send number as an int.
				dogear.put("number", cursor.getString(column_number));
				dogear.put("displayName", cursor.getString(column_name));
				dogear.put("deliverableId", deliverable.getDeliverableId());
				dogear.put("indexDogear", cursor.getString(column_indexDogear));

				dogearArray.put(dogear);

			}
		}
		cursor.close();
		return dogearArray;
	}

	/**
	 * This method builds the lastReadDate json object and returns it back as the whole json object,
	 * which will be put into the main object.
	 */
	private static JSONArray createLastReadDatesJson(BeanDeliverable deliverable) throws JSONException {
		JSONArray lastReadDatesArray = new JSONArray();
		// The array always holds exactly one entry, for this deliverable.
		JSONObject lastReadDate = new JSONObject();

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss'Z'");
		// The UTC zone matches the literal Z in the pattern. Without it, local time would be
		// formatted but labelled as UTC.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The read date is interpreted as milliseconds since the epoch.
		String lastReadingDate = df.format(new Date(deliverable.getLastReadDate()));

		lastReadDate.put("epbookmarkerLastReadKey", lastReadingDate);
		lastReadDate.put("deliverableId", deliverable.getDeliverableId());

		lastReadDatesArray.put(lastReadDate);

		return lastReadDatesArray;
	}

	/**
	 * This method builds the upload metadata json object of a deliverable.
	 * 
	 * @param deliverable
	 *            BeanDeliverable, which includes the information which will be
	 *            send to the server.
	 * @param newAuthorName
	 *            name of the author
	 * @param beanPublishing
	 *            publishing providing the publisher
	 * @return json, or null if building failed
	 */
	public static String createUploadDeliverableMetadataJson(BeanDeliverable deliverable,
			String newAuthorName,
			BeanPublishing beanPublishing) {
		String json = null;
		try {
			JSONObject requestObject = new JSONObject();

			requestObject.put("title", deliverable.getTitle());
			requestObject.put("deliverableId", deliverable.getDeliverableId());
			requestObject.put("author", newAuthorName);

			// A deliverable without a type sends an empty format string rather than omitting the
			// key.
			String format = "";

			DocumentType documentType = deliverable.getType();
			if (documentType != null) {
				format = documentType.getMimeType();
			}
			requestObject.put("format", format);

			requestObject.put("isssued", deliverable.getPublicationDate());
			requestObject.put("pages", 0);
			// Only JSONException is caught, so beanPublishing must not be null; a null reaches the
			// caller as an exception instead of a null result.
			requestObject.put("publisher", beanPublishing.getPublisher());
			requestObject.put("language", "");
			requestObject.put("edition", "");
			requestObject.put("isbn", "");

			JSONObject superObject = new JSONObject();
			superObject.put("uploadMetaData", requestObject);
			json = superObject.toString();
		} catch (JSONException e) {
			Utils.logErrorMessage("JSON Parser", "Error occurred while building a json string for upload metadata "
					+ e.getMessage());
		}

		return json;
	}

}
