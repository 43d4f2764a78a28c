/*
 * Sends one audiobook's bookmarks to the backend as a JSON PUT, run as a ServiceCommand. execute
 * first checks the network: without one it marks the sync data as dirty and throws. Media store
 * releases are skipped. For the rest, the bookmarks are read from the database, turned into JSON
 * and sent. On success the server's timestamp is stored and the dirty flag is cleared. An
 * unauthorized reply gets one retry after a token refresh, while any other failure is logged and
 * swallowed.
 */
package de.meldalio.tolino.audio.common.persistence;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendJsonException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.TolinoLastModifiedTimestampManager;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.oauth2.http.ProxyConnector;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.util.AudioJsonUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Synchronisiert die Lesezeichen eines Hörbuchs mit dem Backend.
 * 
 */
public class TaskSynchronizeAudiobooksBookmarks implements ServiceCommand {

	private final AuthenticationInterface tokenManager;
	private final LocalBeanRelease deliverable;

	public TaskSynchronizeAudiobooksBookmarks(AuthenticationInterface tokenManager, final LocalBeanRelease deliverable) {
		this.tokenManager = tokenManager;
		this.deliverable = deliverable;
	}

	private String createJsonString() throws BackendException {

		TolinoDbHelper dbHelper =  TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
		// Every bookmark stored for this release is sent in a single request body.
		List<LocalReleaseBookmark> bookmark = dbHelper.getBookmarksForRelease(deliverable.getId());

		try {
			return AudioJsonUtils.createDeliverableSyncronizationJson(deliverable, bookmark);
		} catch (JSONException e) {
			// A JSONException is turned into a BackendJsonException. Because createJsonString is
			// called before the try block in execute, this exception leaves execute rather than
			// being logged and swallowed.
			throw new BackendJsonException("Error reading JSON object", e);
		}
	}

	@Override
	public void cleanupAndClose() {
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {

		// The dirty flag is set before throwing, so the missed sync is still on record when the
		// network is back.
		if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
			TolinoLastModifiedTimestampManager.setSyncDataDirtyFlag(true);
			throw new BackendNoNetworkException();
		} else if (deliverable.getContentLocationAsType() != LocalContentLocation.MEDIA_STORE) { //MEDIA_STORE wird nicht synchronisiert
			String reqestString = createJsonString();
			try {
				// Only one retry is made, after onAuthenticationFailed(false). An exception thrown
				// by the retry inside this catch block is not caught by the sibling catch below,
				// so it propagates to the caller.
				executeBackendCall(reqestString);
			} catch (BackendUnauthorizedException ex) {
				// Hole ein neues Token...
				tokenManager.onAuthenticationFailed(false);
				// ... und starte Request erneut
				executeBackendCall(reqestString);
			} catch (Exception e) {
				// Sollte der Backedaufruf aufgrund eines unbekannten Fehlers nicht erfolgreich sein, wird der Vorgang nachlässig behandelt.
				// Die Ausführung wird hier aber nicht unterbrochen.
				Logger.e("Error during sync deliverable", e);
			}

		}
	}

	@Override
	public String getUniqueIdentifier() {
		// Every instance returns the same class name, so all bookmark syncs share one identifier
		// no matter which release they carry.
		return TaskSynchronizeAudiobooksBookmarks.class.getName();
	}

	private void executeBackendCall(String reqestString) throws BackendException {
		// The release's own id is appended to the sync URL after AudioJsonUtils maps it together
		// with its content location.
		String url = CommunicationProperties.getInstance().getSynchronizeSingleDeliverableUrl()
				.concat(AudioJsonUtils.getDeliverableId(deliverable.getId(), deliverable.getContentLocationAsType()));
		List<Header> headerList = HttpUtils.createHeaderList(this.tokenManager, null, true, false);
		ProxyConnector proxyConnector = ProxyConnector.getInstance();
		ServerResponse serverResponse = proxyConnector.put(url, headerList, reqestString);
		HttpUtils.checkServerResponse(serverResponse, url);

		String responseTimestamp = serverResponse.getResponseTimestamp();
		// The timestamp and the dirty flag are only touched once the PUT and the response check
		// have returned. A null timestamp leaves the stored one unchanged.
		if (responseTimestamp != null) {
			TolinoLastModifiedTimestampManager.setSynchronizationTimestamp(responseTimestamp);
		}

		// The flag is cleared only when it is set, so a successful sync resets any dirty state
		// left by an earlier offline attempt.
		if (TolinoLastModifiedTimestampManager.isSyncDataDirty()) {
			TolinoLastModifiedTimestampManager.setSyncDataDirtyFlag(false);
		}
	}

}
