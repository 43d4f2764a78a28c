/*
 * Sends the user's app-rating decision to the backend. execute builds
 * {"ratingRequest":{"decision":...,"client_type":...}}, PUTs it to the rating URL, and retries
 * once after an unauthorized reply. Statuses other than 200 or 204 and JSON failures are thrown as
 * BackendException.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send app rating feedback to server.
 */
public class CommandPutRatingFeedback implements ServiceCommand {

	private static final String TAG = CommandPutRatingFeedback.class.getSimpleName();

	private final AuthenticationInterface tokenManager;
	/**
	 * The decision is sent exactly as given; this class assigns it no meaning and does not check
	 * its range.
	 */
	private final int decision;


	public CommandPutRatingFeedback(final AuthenticationInterface tm, final int decision) {
		this.tokenManager = tm;
		this.decision = decision;
	}

	@Override
	public void cleanupAndClose() {
		// intentionally left empty
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {

		// The value starts with a space. For example, OS version "10" gives " AOS_10".
		final String clientType = " AOS_" + UtilsDeviceInfo.getOSVersion();
		final JSONObject json = new JSONObject();

		try {
			final JSONObject ratingRequest = new JSONObject();
			ratingRequest.put("decision", this.decision);
			ratingRequest.put("client_type", clientType);
			json.put("ratingRequest", ratingRequest);

			final String url = CommunicationProperties.getInstance().putRating();

			ServerResponse serverResponse;

			try {
				serverResponse = executeCall(json, url);
			} catch (BackendUnauthorizedException e) {
				// Uses the no-argument onAuthenticationFailed, unlike the other commands, which
				// pass false.
				this.tokenManager.onAuthenticationFailed();
				serverResponse = executeCall(json, url);
			}

			// Only 200 and 204 count as success. Any other status that passes checkServerResponse
			// still fails here.
			if (HttpURLConnection.HTTP_NO_CONTENT != serverResponse.getStatusCode() && serverResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
				throw new BackendException("failed sending feedback: 204 expected");
			}

		} catch (JSONException e) {
			throw new BackendException(e);
		}
	}

	private ServerResponse executeCall(JSONObject json, String url) throws BackendUnauthorizedException,
			BackendException {
		List<Header> headerList = HttpUtils.createHeaderList(this.tokenManager, null, true, false);

		ProxyConnector httpClient = ProxyConnector.getInstance();
		// Unlike the feedback command, this one uses PUT with the JSON as the body, not POST.
		ServerResponse serverResponse = httpClient.put(url, headerList, json.toString());
		HttpUtils.checkServerResponse(serverResponse, url);

		return serverResponse;
	}

	@Override
	public String getUniqueIdentifier() {
		return TAG;
	}
}
