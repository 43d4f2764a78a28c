/*
 * Fetches the account's audiobook sync data from the server, stores the returned bookmarks in the
 * local database, and, when needed, pushes local changes back. The request URL is the
 * sync-deliverable URL with "0" appended, sent with headers built from the token manager. The JSON
 * body is parsed into SyncInfoContentValues, and its bookmarks are written inside a single
 * database transaction. Each bookmark is matched to a local release and track before it is stored.
 * On an unauthorized error, execute tells the token manager that authentication failed and retries
 * the sync once.
 */
package de.meldalio.tolino.audio.cloud.audiobooks.tasks;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.command.backend.CommandSynchronizeServerPut;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.business.json.SyncInfoContentValues;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class CommandGetAudiobookSyncData implements ServiceCommand {

	/**
	 * Used to build request headers, to report authentication failures, and passed on to the
	 * server-push command.
	 */
	private final AuthenticationInterface tokenManager;

	public CommandGetAudiobookSyncData(final AuthenticationInterface tokenManager) {
		this.tokenManager = tokenManager;
	}

	@Override
	public void cleanupAndClose() {
	}

	private void deleteExistingDeliverableBookmarks(final TolinoDbHelper tolinoDbHelper,
			final List<ContentValues> bookmarks) {
		final List<String> deleteItems = new ArrayList<String>();
		for (final ContentValues values : bookmarks) {
			final String deliverableId = values.getAsString("deliverableId");
			if (!deleteItems.contains(deliverableId)) deleteItems.add(deliverableId);
		}
		final String[] selectionArgs = new String[deleteItems.size()];
		deleteItems.toArray(selectionArgs);
		final StringBuffer selection = new StringBuffer("deliverableId=?");
		if (selectionArgs.length > 1) {
			for (int i = 1; i < selectionArgs.length; i++) {
				selection.append(" OR ").append("deliverableId=?");
			}
		}
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {
		try {
			tryToSync();
		} catch (final BackendUnauthorizedException e) {
			tokenManager.onAuthenticationFailed();
			tryToSync();
		}
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandGetAudiobookSyncData.class.getSimpleName();
	}

	private void tryToSync() throws BackendException {
		LastModifiedTimestampManager.getSynchronizationTimestamp();
		final String url =
				CommunicationProperties.getInstance().getSynchronizeDeliverableAfterUrl().concat("0");
		final List<Header> headerList = HttpUtils.createHeaderList(tokenManager, "0", true, false);

		final ProxyConnector httpClient = ProxyConnector.getInstance();
		final ServerResponse serverResponse = httpClient.get(url, headerList);
		// The response is checked before its body is read, so the parsing below only sees
		// responses that passed this check.
		HttpUtils.checkServerResponse(serverResponse, url);
		final String result = serverResponse.getResult();

		SyncInfoContentValues syncInfoContentValues = null;
		// A JSON error is logged and swallowed, so nothing is written locally, but the push check
		// below still runs.
		try {
			syncInfoContentValues = JsonParser.parseSyncInfo(result);
		} catch (final JSONException e) {
			Utils.logError(e);
		}

		if (syncInfoContentValues != null) {
			writeToContentProvider(syncInfoContentValues);
		}

		// Local changes are pushed only when the server answered 204 No Content and the local sync
		// data is marked dirty; any other status skips the push.
		if (serverResponse.getStatusCode() == HttpStatus.SC_NO_CONTENT && LastModifiedTimestampManager.isSyncDataDirty()) {
			
			final CommandSynchronizeServerPut putCommand = new CommandSynchronizeServerPut(tokenManager);
			putCommand.execute();	
		}
	}

	/**
	 * writes the cloud data into the local content provider
	 * 
	 * @param syncInfoContentValues
	 */
	@SuppressWarnings({ "boxing", "synthetic-access" })
	private void writeToContentProvider(final SyncInfoContentValues syncInfoContentValues) {
		final List<ContentValues> bookmarks = syncInfoContentValues.getBookmarks();
		final TolinoDbHelper tolinoDbHelper = TolinoDbHelper.getInstance(Globals.getApplicationContext());
		final SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();

		// All bookmark writes share one transaction. parseAndInsertBookmarkValues catches its own
		// exceptions, so one bad bookmark does not roll back the others, and the whole batch
		// commits as long as this loop does not throw.
		db.beginTransaction();
		try {
			if (bookmarks != null) {
				for (final ContentValues bookmark : bookmarks) {
					parseAndInsertBookmarkValues(bookmark, tolinoDbHelper);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@SuppressWarnings({ "boxing", "synthetic-access" })
	private void parseAndInsertBookmarkValues(final ContentValues bookmark, final TolinoDbHelper tolinoDbHelper) {

		final LocalReleaseBookmark localReleaseBookmark = new LocalReleaseBookmark();

		try {

			final String deliverableId = (bookmark.getAsString("deliverableId"));

			final LocalBeanRelease localBeanRelease =
					TolinoDbHelper
							.getInstance(Globals.getApplicationContext())
							.selectReleaseById("th_" + bookmark.getAsString("deliverableId"));
			if (localBeanRelease != null) {
				// This mutates the ContentValues passed in by the caller, removing deliverableId
				// from it.
				bookmark.remove("deliverableId");

				final String[] trackIndexAndBookmarkPosition = bookmark.getAsString("bookmarkPosition").split(",");
				if (trackIndexAndBookmarkPosition != null && trackIndexAndBookmarkPosition[0] != null
						&& trackIndexAndBookmarkPosition[1] != null) {

					final LocalBeanTrack localBeanTrack =
							TolinoDbHelper.getInstance(Globals.getApplicationContext()).selectTrackByCloudId(
									localBeanRelease.getId() + "_" + trackIndexAndBookmarkPosition[0] // deliverableid_trackcloudid
							);

					if (localBeanTrack != null) {

						// Integer.parseInt throws NumberFormatException for a non-integer
						// position; that case ends in the catch block.
						localReleaseBookmark.setPlaybackProgress(Integer.parseInt(trackIndexAndBookmarkPosition[1]));
						localReleaseBookmark.setRelease(localBeanRelease);
						localReleaseBookmark.setTrack(localBeanTrack);

						tolinoDbHelper.insertOrUpdateReleaseBookmark(localReleaseBookmark);

					}

				}
			}
		} catch (final Exception e) {
			Utils.logError(e);
		}
	}

}
