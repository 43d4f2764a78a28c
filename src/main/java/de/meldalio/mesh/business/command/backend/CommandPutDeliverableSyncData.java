/*
 * Uploads one deliverable's bookmark, comments and dog-ears to the backend. createJsonString
 * queries three cursors from DbHelper, has JsonBuilder turn them into one JSON body, and closes
 * them. execute PUTs that body to the single-deliverable sync URL. A shared dirty flag in
 * LastModifiedTimestampManager records that sync data is still pending: it is set when there is no
 * network or the upload fails, and it is cleared after an upload passes the response check.
 */
package de.meldalio.mesh.business.command.backend;

import android.database.Cursor;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendJsonException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonBuilder;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Command for Synchronizing the data of the users' delivered publications.
 */
public class CommandPutDeliverableSyncData implements ServiceCommand {

	private final AuthenticationInterface tokenManager;
	private BeanDeliverable deliverable;

	public CommandPutDeliverableSyncData(final AuthenticationInterface userAccount, final BeanDeliverable deliverable) {
		this.tokenManager = userAccount;

		// Only the deliverable is checked for null; every later method reads it without checking
		// again.
		if (deliverable == null) {
			throw new IllegalArgumentException("deliverable has to be not null");
		}
		this.deliverable = deliverable;
	}

	@Override
	public void cleanupAndClose() {
		// intentionally left empty
	}

	/**
	 * The three cursors live only for the JsonBuilder call. The finally closes them whether
	 * building succeeds or throws.
	 */
	private String createJsonString() throws BackendException {
		DbHelper dbHelper = DbHelper.getInstance();
		Cursor bookmark = getBookmark(dbHelper);
		Cursor comments = getComments(dbHelper);
		Cursor dogears = getDogears(dbHelper);

		String jsonString;
		try {
			jsonString = JsonBuilder.createDeliverableSyncronizationJson(deliverable, bookmark, comments, dogears);
		} catch (JSONException e) {
			// JSON build failures are wrapped as BackendJsonException so callers only handle
			// backend exception types.
			throw new BackendJsonException("Das Json String für syncronisation konnte nicht gebaut werden!", e);
		} finally {
			dogears.close();
			bookmark.close();
			comments.close();
		}

		return jsonString;
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {

		if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
			// The flag is set before throwing, so the pending sync is still recorded after the
			// failed attempt.
			LastModifiedTimestampManager.setSyncDataDirtyFlag(true);
			throw new BackendNoNetworkException();
		}

		if (!deliverable.isOfflineEdata() && deliverable.getPublishingType() != PublishingType.EXTRACT) {
			// This call is outside the try below, so a JSON build failure propagates without
			// setting the dirty flag.
			final String reqestString = createJsonString();

			// Exceptions thrown by the retry inside the unauthorized handler are not caught by the
			// following catch clauses, so a second failure propagates. Other failures of the first
			// attempt set the dirty flag; backend failures are rethrown, the rest are logged.
			try {
				executeBackendCall(reqestString);
			} catch (BackendUnauthorizedException e) {
				this.tokenManager.onAuthenticationFailed(false);
				executeBackendCall(reqestString);
			} catch (BackendException e) {
				LastModifiedTimestampManager.setSyncDataDirtyFlag(true);
				throw e;
			} catch (Exception e) {
				LastModifiedTimestampManager.setSyncDataDirtyFlag(true);
				Logger.e("Error during sync deliverable", e);
			}
		}
	}

	private void executeBackendCall(final String reqestString) throws BackendException {

		// The deliverable id is appended directly to the configured base URL, with no separator
		// added.
		final String url = CommunicationProperties.getInstance().getSynchronizeSingleDeliverableUrl()
				.concat(deliverable.getDeliverableId());
		final List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);

		final ProxyConnector proxyConnector = ProxyConnector.getInstance();
		final ServerResponse serverResponse = proxyConnector.put(url, headerList, reqestString);

		HttpUtils.checkServerResponse(serverResponse, url);

		final String responseTimestamp = serverResponse.getResponseTimestamp();

		if (responseTimestamp != null) {
			// A reply without a timestamp leaves the stored synchronization timestamp unchanged.
			LastModifiedTimestampManager.setSynchronizationTimestamp(responseTimestamp);
		}

		// This is reached only after checkServerResponse returned, so the flag is cleared only by
		// an upload that passed the check.
		if (LastModifiedTimestampManager.isSyncDataDirty()) {
			LastModifiedTimestampManager.setSyncDataDirtyFlag(false);
		}
	}

	private Cursor getBookmark(final DbHelper dbHelper) {
		final String[] projection = new String[] {"bookmarkPosition"};
		// The second argument is the text "null", so the query matches rows whose bookmarkPosition
		// differs from that text. A row holding SQL NULL also fails the test, because comparing
		// NULL yields NULL.
		final String[] selectionArg = new String[] {String.valueOf(deliverable.getPrimaryKey()), "null"};
		return dbHelper.selectDeliverables(projection, "_id=? AND bookmarkPosition !=? ", selectionArg, null);
	}

	private Cursor getComments(final DbHelper dbHelper) {
		final String[] selectionArg = new String[] {String.valueOf(deliverable.getPrimaryKey())};
		// Selects all comments whose foreign key is this deliverable's primary key.
		return dbHelper.selectComments("fkey_deliverable=?", selectionArg);
	}

	private Cursor getDogears(final DbHelper dbHelper) {
		final String[] selectionArg = new String[] {String.valueOf(deliverable.getPrimaryKey())};
		// A null projection returns all dog-ear columns, which JsonBuilder reads.
		return dbHelper.selectDogears(null, "fkey_deliverable=?", selectionArg, null);
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandPutDeliverableSyncData.class.getName();
	}

}
