/*
 * Fetches sync changes made after the stored timestamp, writes them to the local database, and
 * uploads local changes when the server has none. execute runs tryToSync and, after an
 * unauthorized response, notifies the token manager and retries once. tryToSync builds the URL,
 * checks the response, and parses bookmarks, comments, dogears and last-read dates, which
 * writeToContentProvider applies in one transaction. Comments and dogears are replaced per
 * deliverable by delete-then-insert, while bookmarks and last-read dates update the matching
 * deliverable row. A 204 response combined with the dirty flag runs CommandSynchronizeServerPut
 * synchronously within the same call.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.business.json.SyncInfoContentValues;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;

/**
 * 
 * This command retrieves from the backend (server) records of deliverables,
 * that were updated after a point in time.
 * 
 * Sequence:
 * 1) retrieve synchronization information related to all synchronized deliverables of the user.
 * 1.1) parse the retrieved information contained in the JSON string into the content values of the
 * persisted objects
 * 1.2) write each content values to corresponding table (bookmarks, comments, dogears, last reading
 * dates)
 * 2) if there is no information available on the server and synchronized data is set as dirty (a
 * change has been performed that has not be synchronized to the server yet), call
 * {@link CommandSynchronizeServerPut}
 * 
 */
public class CommandGetSyncDataAfter implements ServiceCommand {

    private final AuthenticationInterface tokenManager;

    public CommandGetSyncDataAfter(final AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void cleanupAndClose() {
    }

    /**
     * Deletes every stored comment of each deliverable in the incoming list, so the inserts that
     * follow replace them rather than duplicate them; deliverables absent from the list keep their
     * comments. Ids are deduplicated so each gets one placeholder, e.g. ids a, b, a yield args {a,
     * b} and the selection "deliverableId=? OR deliverableId=?".
     */
    private void deleteExistingDeliverableComments(final DbHelper dbHelper,
            final List<ContentValues> comments) {

        final List<String> deleteItems = new ArrayList<String>();

        for (ContentValues values : comments) {
            String deliverableId = values.getAsString("deliverableId");

            if (!deleteItems.contains(deliverableId)) {
                deleteItems.add(deliverableId);
            }
        }

        String[] deleteItemsArray = new String[deleteItems.size()];
        deleteItems.toArray(deleteItemsArray);

        // The first placeholder is always present and one more is appended per further id, so for
        // one or more ids the placeholder count equals the array length.
        final StringBuffer selection = new StringBuffer("deliverableId=?");
        if (deleteItemsArray.length > 1) {
            for (int i = 1; i < deleteItemsArray.length; i++) {
                selection.append(" OR ").append("deliverableId=?");
            }
        }
        dbHelper.deleteComments(selection.toString(), deleteItemsArray);
    }

    /**
     * Same deduplicate-and-delete as for comments, applied to dogears, so the dogears of each
     * listed deliverable are fully replaced by the inserts that follow.
     */
    private void deleteExistingDeliverableDogears(final DbHelper dbHelper,
            final List<ContentValues> dogears) {

        final List<String> deleteItems = new ArrayList<String>();
        for (ContentValues values : dogears) {
            String deliverableId = values.getAsString("deliverableId");

            if (!deleteItems.contains(deliverableId)) {
                deleteItems.add(deliverableId);
            }
        }

        String[] deleteItemsArray = new String[deleteItems.size()];
        deleteItems.toArray(deleteItemsArray);

        final StringBuffer selection = new StringBuffer("deliverableId=?");
        if (deleteItemsArray.length > 1) {
            for (int i = 1; i < deleteItemsArray.length; i++) {
                selection.append(" OR ").append("deliverableId=?");
            }
        }
        dbHelper.deleteDogearsBy(selection.toString(), deleteItemsArray);
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {

        try {
            tryToSync();
        } catch (final BackendUnauthorizedException e) {
            // Only one retry: if the second attempt is also unauthorized, the exception leaves
            // execute.
            tokenManager.onAuthenticationFailed();

            tryToSync();
        }
    }

    @Override
    public String getUniqueIdentifier() {
        return CommandGetSyncDataAfter.class.getSimpleName();
    }

    private void tryToSync() throws BackendException {

        String lastModifiedTimestamp =
                LastModifiedTimestampManager.getSynchronizationTimestamp();
        // Without a stored timestamp "0" is used, both in the URL and in the header list built
        // below.
        if (lastModifiedTimestamp == null) {
            lastModifiedTimestamp = "0";
        }

        String url =
                CommunicationProperties.getInstance().getSynchronizeDeliverableAfterUrl()
                        .concat(lastModifiedTimestamp);

        final List<Header> headerList =
                HttpUtils.createHeaderList(tokenManager, lastModifiedTimestamp, true, false);

        ServerResponse response;
        ProxyConnector httpClient = ProxyConnector.getInstance();
        response = httpClient.get(url, headerList);
        HttpUtils.checkServerResponse(response, url);

        final String result = response.getResult();

        SyncInfoContentValues syncInfoContentValues = null;

        try {
            syncInfoContentValues = JsonParser.parseSyncInfo(result);
        } catch (JSONException e) {
            // A parse failure is only logged; nothing is written, but the 204 and dirty check
            // below still runs.
            Utils.logError(e);
        }

        // if something is retrieved, save it to the content provider
        if (syncInfoContentValues != null) {
            writeToContentProvider(syncInfoContentValues);
        }

        // A 204 means the server has no changes; if local changes are still unsynchronized, they
        // are uploaded now, and any exception from that command propagates out of tryToSync.
        if (response.getStatusCode() == HttpStatus.SC_NO_CONTENT
                && LastModifiedTimestampManager.isSyncDataDirty()) {

            // if the server doesn't have all information yet, synchronize
            final CommandSynchronizeServerPut command =
                    new CommandSynchronizeServerPut(tokenManager);
            command.execute();
        }
    }

    private void writeToContentProvider(final SyncInfoContentValues syncInfoContentValues) {

        final List<ContentValues> bookmarks = syncInfoContentValues.getBookmarks();
        final List<ContentValues> comments = syncInfoContentValues.getComments();
        final List<ContentValues> dogears = syncInfoContentValues.getDogears();
        final List<ContentValues> lastReadDates = syncInfoContentValues.getLastReadDates();

        final DbHelper dbHelper = DbHelper.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        // All updates, deletes and inserts below share one transaction: if any step throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back
        // the writes made on this database, so a partial sync is not kept.
        db.beginTransaction();

        try {
            /* bookmarks */
            if (bookmarks != null) {
                String[] whereArgs;
                String deliverableId;

                for (ContentValues bookmark : bookmarks) {

                    deliverableId = bookmark.getAsString("deliverableId");
                    whereArgs = new String[] {
                            deliverableId
                    };

                    // The id is removed so the remaining values update only the bookmark columns
                    // and the id serves solely as the where argument; this alters the parsed
                    // ContentValues in place.
                    bookmark.remove("deliverableId");

                    dbHelper.updateDeliverable(bookmark, "deliverableId=?", whereArgs);
                }
            }

            /* comments */
            if (comments != null) {
                // Existing comments of these deliverables are deleted first so the inserts below
                // replace them.
                deleteExistingDeliverableComments(dbHelper, comments);

                for (ContentValues comment : comments) {
                    dbHelper.insertComment(comment);
                }
            }

            /* dogears */
            if (dogears != null) {
                deleteExistingDeliverableDogears(dbHelper, dogears);

                for (ContentValues dogear : dogears) {
                    dbHelper.insertDogear(dogear);
                }
            }

            /* last reading dates */
            if (lastReadDates != null) {

                String[] whereArgs;
                String deliverableId;

                for (ContentValues lastReadingDate : lastReadDates) {

                    deliverableId = lastReadingDate.getAsString("deliverableId");
                    whereArgs = new String[] {
                        deliverableId
                    };

                    // As with bookmarks, the id is taken out so it only selects the row and is not
                    // written as a column value.
                    lastReadingDate.remove("deliverableId");

                    dbHelper.updateDeliverable(lastReadingDate, "deliverableId=?", whereArgs);
                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
