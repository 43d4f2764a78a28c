/*
 * Collects local reading data and uploads it to the synchronize endpoint with one PUT.
 * createJsonString opens four filtered database cursors and fills four JSON arrays from them:
 * last-read dates, comments, bookmarks and dogears. Each create*Json helper walks its cursor row
 * by row and closes it. execute sends the resulting string via executeBackendCall, retrying once
 * after an unauthorized reply. A successful call stores the server's response timestamp and clears
 * the sync-dirty flag.
 */
package de.meldalio.mesh.business.command.backend;

import android.database.Cursor;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendJsonException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command to synchronize data with server.
 */
public class CommandSynchronizeServerPut implements ServiceCommand {
    /**
     * Supplies the request headers and is notified when the server rejects authentication.
     */
    private final AuthenticationInterface tokenManager;

    /**
     * Default Constructor for this USECASE.
     *
     * @param tokenManager Actual AuthentiactionMenager.
     */
    public CommandSynchronizeServerPut(final AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void cleanupAndClose() {
        // do nothing
    }

    /**
     * @param bookmarks     Carsor from DB for bookmarks.
     * @param jsonBookmarks Array for bookmark information to send to server.
     * @throws JSONException If Error on JSON occurs.
     */
    private void createBookmarkJson(final Cursor bookmarks, final JSONArray jsonBookmarks) throws JSONException {
        // An empty cursor is closed and leaves the array empty. The column lookups below would
        // otherwise run for nothing.
        if (bookmarks.getCount() == 0) {
            bookmarks.close();
            return;
        }

        // getColumnIndexOrThrow raises IllegalArgumentException if the query lacks the column,
        // ending the whole JSON build.
        final int bookmarksPositionIndex = bookmarks.getColumnIndexOrThrow("bookmarkPosition");
        final int bookmarksBookIdIndex = bookmarks.getColumnIndexOrThrow("deliverableId");

        // Starts at row 0 and runs until past the last row, adding one JSON object per row. For
        // example, 3 rows give 3 entries.
        bookmarks.moveToFirst();

        while (!bookmarks.isAfterLast()) {
            final JSONObject bookmarkObject = new JSONObject();
            bookmarkObject.put("rmsdkPosition", bookmarks.getString(bookmarksPositionIndex));
            bookmarkObject.put("deliverableId", bookmarks.getString(bookmarksBookIdIndex));
            jsonBookmarks.put(bookmarkObject);
            bookmarks.moveToNext();
        }
        bookmarks.close();
    }

    /**
     * @param aComments    Cursor from DB for comments.
     * @param jsonComments Array for comments information.
     * @throws JSONException If Error on JSON occurs.
     */
    private void createCommentJson(final Cursor aComments, final JSONArray jsonComments) throws JSONException {
        // Same pattern as the bookmarks: an empty result closes the cursor and adds nothing.
        if (aComments.getCount() == 0) {
            aComments.close();
            return;
        }
        // All ten columns are required; a missing one throws before any row is read.
        final int commentsSectionIndex = aComments.getColumnIndexOrThrow("markerSection");
        final int commentsMarkerTitleIndex = aComments.getColumnIndexOrThrow("markerTitle");
        final int commentsBookIdIndex = aComments.getColumnIndexOrThrow("deliverableId");
        final int commentsStartIndex = aComments.getColumnIndexOrThrow("rmsdkPosition");
        final int commentsEndIndex = aComments.getColumnIndexOrThrow("endPosition");
        final int commentsCommentIndex = aComments.getColumnIndexOrThrow("markerComment");
        final int commentsColorIndex = aComments.getColumnIndexOrThrow("markerColor");
        final int commentsLastEditedIndex = aComments.getColumnIndexOrThrow("lastEdited");
        final int commentsMarkerNumberIndex = aComments.getColumnIndexOrThrow("number");
        final int commentsMarkedBookTextIndex = aComments.getColumnIndexOrThrow("markedBookText");

        aComments.moveToFirst();

        while (!aComments.isAfterLast()) {
            final JSONObject commentObject = new JSONObject();
            commentObject.put("markerSection", aComments.getString(commentsSectionIndex));
            commentObject.put("markerTitle", aComments.getString(commentsMarkerTitleIndex));
            commentObject.put("deliverableId", aComments.getString(commentsBookIdIndex));
            commentObject.put("rmsdkPosition", aComments.getString(commentsStartIndex));
            commentObject.put("endPosition", aComments.getString(commentsEndIndex));
            commentObject.put("markerComment", aComments.getString(commentsCommentIndex));
            commentObject.put("markerColor", aComments.getInt(commentsColorIndex));

            // Converts positive millisecond values to whole seconds, e.g. 1500000 becomes 1500.
            // Zero and negative values are sent unchanged.
            long lastEdited = aComments.getLong(commentsLastEditedIndex);
            if (lastEdited > 0) {
                lastEdited /= 1000l;
            }
            commentObject.put("lastEdited", lastEdited);
            commentObject.put("number", aComments.getInt(commentsMarkerNumberIndex));
            commentObject.put("markedBookText", aComments.getString(commentsMarkedBookTextIndex));
            jsonComments.put(commentObject);
            aComments.moveToNext();
        }
        aComments.close();
    }

    /**
     * @param aDogears     Cursor from DB for dogear.
     * @param jsonDogearss Array for dogears.
     * @throws JSONException If Error on JSON occurs.
     */
    private void createDogearJson(final Cursor aDogears, final JSONArray jsonDogearss) throws JSONException {
        if (aDogears.getCount() == 0) {
            aDogears.close();
            return;
        }
        // Renames columns for the server: position becomes rmsdkPosition, sectionNumber becomes
        // number, and name becomes displayName.
        final int dogearPositionIndex = aDogears.getColumnIndexOrThrow("position");
        final int dogearSectionNumberIndex = aDogears.getColumnIndexOrThrow("sectionNumber");
        final int dogearNameIndex = aDogears.getColumnIndexOrThrow("name");
        final int dogearBookIdIndex = aDogears.getColumnIndexOrThrow("deliverableId");
        final int dogearsIndexDogearIndex = aDogears.getColumnIndexOrThrow("indexDogear");

        aDogears.moveToFirst();

        while (!aDogears.isAfterLast()) {
            final JSONObject dogearObject = new JSONObject();
            dogearObject.put("rmsdkPosition", aDogears.getString(dogearPositionIndex));
            dogearObject.put("number", aDogears.getString(dogearSectionNumberIndex));
            dogearObject.put("displayName", aDogears.getString(dogearNameIndex));
            dogearObject.put("deliverableId", aDogears.getString(dogearBookIdIndex));
            dogearObject.put("indexDogear", aDogears.getString(dogearsIndexDogearIndex));
            jsonDogearss.put(dogearObject);
            aDogears.moveToNext();
        }
        aDogears.close();
    }

    /**
     * @return JSON string
     * @throws BackendException If the JSON cannot be built.
     */
    private String createJsonString() throws BackendException {
        // All four cursors are opened up front, before any JSON work starts.
        final DbHelper db = DbHelper.getInstance();
        final Cursor bookmarks = db.selectBookmarksFiltered();
        final Cursor comments = db.selectCommentsFiltered();
        final Cursor dogear = db.selectDogearsFiltered();
        final Cursor aLastReadCursor = db.selectLastReadingDatesFiltered();
        // The current device time in milliseconds becomes the payload's lastModified value.
        final long timeStamp = System.currentTimeMillis();

        final JSONObject jsonObject = new JSONObject();
        final JSONArray jsonLastReadDates = new JSONArray();
        final JSONArray jsonComments = new JSONArray();
        final JSONArray jsonBookmarks = new JSONArray();
        final JSONArray jsonTocsDogear = new JSONArray();
        try {
            // The empty arrays are attached first and filled afterwards. The object holds
            // references to them, so the rows added later still appear in the final string.
            jsonObject.put("lastModified", timeStamp);
            jsonObject.put("currentSortation", 0);
            jsonObject.put("version", 1);
            jsonObject.put("lastReadDates", jsonLastReadDates);
            jsonObject.put("comments", jsonComments);
            jsonObject.put("bookmarks", jsonBookmarks);
            jsonObject.put("dogears", jsonTocsDogear);
            
            createLastReadDatesJson(aLastReadCursor, jsonLastReadDates);
            createCommentJson(comments, jsonComments);
            createBookmarkJson(bookmarks, jsonBookmarks);
            createDogearJson(dogear, jsonTocsDogear);
        } catch (final JSONException e) {
            // A JSONException is rethrown as a BackendJsonException, which execute does not catch
            // because createJsonString runs outside its try.
            throw new BackendJsonException("Das Json String für syncronisation konnte nicht gebaut werden!", e);
        } finally {
            // Closes the three cursors again even when a helper threw before reaching its own
            // close call. The last-read cursor is only closed inside its helper.
            dogear.close();
            bookmarks.close();
            comments.close();
        }
        return jsonObject.toString();
    }

    private void createLastReadDatesJson(final Cursor aLastReadCursor, final JSONArray jsonArray) throws JSONException {
        // Unlike the other helpers, this one accepts a null cursor and just leaves the array
        // empty.
        if ((aLastReadCursor == null)) {
            return;
        }
        if ((aLastReadCursor.getCount() == 0)) {
            aLastReadCursor.close();
            return;
        }
        // getColumnIndex returns -1 for a missing column instead of throwing, unlike the other
        // helpers.
        final int bookIdIndex = aLastReadCursor.getColumnIndex("deliverableId");
        final int dateIndex = aLastReadCursor.getColumnIndex("lastReadingDate");

        // Formats in UTC without separators in the date part. For example, epoch millisecond 0
        // becomes "19700101T00:00:00Z".
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss'Z'");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        aLastReadCursor.moveToFirst();
        while (!aLastReadCursor.isAfterLast()) {
            final JSONObject jsonLastReadObj = new JSONObject();
            jsonLastReadObj.put("deliverableId", aLastReadCursor.getString(bookIdIndex));
            final long dateTime = aLastReadCursor.getLong(dateIndex);
            jsonLastReadObj.put("epbookmarkerLastReadKey", fmt.format(new Date(dateTime)));
            jsonArray.put(jsonLastReadObj);
            aLastReadCursor.moveToNext();
        }
        aLastReadCursor.close();
    }

    /**
     * Executes call to server for synchronization.
     *
     * @throws BackendException Exception from Backend.
     */
    @Override
    public void execute() throws BackendException {
        // Built before the try, so a JSON failure propagates to the caller instead of being
        // logged.
        final String reqestString = createJsonString();

        try {
            executeBackendCall(reqestString);
        } catch (final BackendUnauthorizedException authenticationException) {
            // After notifying the token manager the PUT is repeated once. Being inside the catch
            // block, a failure of the retry is not caught by the next clause.
            tokenManager.onAuthenticationFailed(false);
            executeBackendCall(reqestString);
        } catch (final Exception e) {
            // Any other failure of the first attempt, including non-authorization backend errors,
            // is only logged and execute returns normally.
            Logger.e("Got exception in " + this.getClass().getSimpleName(), e);
        }
    }

    private void executeBackendCall(final String reqestString) throws BackendException {
        // Each call rebuilds the headers from the token manager, so the retry uses whatever
        // headers it now produces.
        final String url = CommunicationProperties.getInstance().getSynchronizeUrl();
        final List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);
        final ProxyConnector conn = ProxyConnector.getInstance();
        final ServerResponse serverResponse = conn.put(url, headerList, reqestString);
        HttpUtils.checkServerResponse(serverResponse, url);
        // Stored only when the response carries a timestamp. A null value leaves the previous
        // synchronization timestamp untouched.
        final String syncTimeStamp = serverResponse.getResponseTimestamp();
        if (syncTimeStamp != null) {
            LastModifiedTimestampManager.setSynchronizationTimestamp(syncTimeStamp);
        }
        // Reached only after the response check passed, so the dirty flag is cleared only after an
        // accepted upload.
        if (LastModifiedTimestampManager.isSyncDataDirty()) {
            LastModifiedTimestampManager.setSyncDataDirtyFlag(false);
        }
    }

    @Override
    public String getUniqueIdentifier() {
        // Uses the fully qualified class name, unlike the sibling commands that use the simple
        // name.
        return CommandSynchronizeServerPut.class.getName();
    }
}
