/*
 * Fetches a device key for demo mode and then loads all metadata. execute first sends a GET to the
 * demo-mode user-id URL and parses the device key from the JSON reply. It hands that key to the
 * token manager, and only then runs CommandGetAllMetadata with the same token manager, listener
 * and recommendation count. If the first GET fails as unauthorized, it calls
 * onAuthenticationFailed(false) and tries exactly once more.
 */
package de.meldalio.mesh.business.command.backend;

import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.business.json.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Retrieve deviceKey from server
 */
public class CommandInitializeDemoMode implements ServiceCommand {

	private static final String TAG = CommandInitializeDemoMode.class.getSimpleName();

	private final AuthenticationInterface tokenManager;
	private final LocalContentListener localContentConnection;
	/**
	 * Not used here except to pass it unchanged to CommandGetAllMetadata.
	 */
	private int recommendationCount;

	public CommandInitializeDemoMode(final AuthenticationInterface tm, LocalContentListener localContentConnection, int recommendationCount) {
		this.tokenManager = tm;
		this.localContentConnection = localContentConnection;
		this.recommendationCount = recommendationCount;
	}

	@Override
	public void cleanupAndClose() {
		// intentionally left empty
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {
		// The key is stored through onReceiveDeviceKey before the metadata command is built. The
		// metadata request therefore runs only after a key was received, and any failure here
		// stops execute before metadata is loaded.
		getDeviceKeyFromServer();
		ServiceCommand getAllMetatdataCommand = new CommandGetAllMetadata(tokenManager, localContentConnection, false, recommendationCount);
		getAllMetatdataCommand.execute();
	}

	private String executeUserIdBackendCall(String url) throws BackendServerException, BackendException,
			BackendUnauthorizedException {

		// Headers are built again on every call, so the retry after onAuthenticationFailed builds
		// fresh ones from the token manager instead of reusing the first set.
		List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);

		if (Globals.DEBUG_MODE)
			Log.v(TAG, "headers: " + Arrays.toString(headerList.toArray()));

		ProxyConnector httpClient = ProxyConnector.getInstance();

		ServerResponse serverResponse = httpClient.get(url, headerList);
		// The response is checked before its body is read, so only a response that passes the
		// check reaches the parser.
		HttpUtils.checkServerResponse(serverResponse, url);

		String result = serverResponse.getResult();

		if (Globals.DEBUG_MODE)
			Log.v(TAG, "rs: " + result);

		return result;
	}

	private void getDeviceKeyFromServer() throws BackendException {
		try {
			String url = CommunicationProperties.getInstance().getUserIdUrlForDemoMode();

			if (Globals.DEBUG_MODE)
				Log.v(TAG, "get device key - url: " + url);

			String result;
			try {
				result = executeUserIdBackendCall(url);
			} catch (BackendUnauthorizedException e) {
				// There is only one retry. If the second call fails, the exception leaves this
				// method unchanged.
				this.tokenManager.onAuthenticationFailed(false);
				result = executeUserIdBackendCall(url);
			}

			// An empty body is reported as a response error here rather than reaching the JSON
			// parser.
			if (result.length() == 0)
				throw new BackendResponseException("/userid: InitAppResponse is empty!");

			String deviceKey = JsonParser.parseDeviceKey(result);

			if (Globals.DEBUG_MODE)
				Log.v(TAG, "device key: " + deviceKey);

			tokenManager.onReceiveDeviceKey(deviceKey);

		} catch (JSONException e) {
			// A malformed reply surfaces to callers as a BackendResponseException, not as a
			// JSONException.
			throw new BackendResponseException(e);
		}
	}

	@Override
	public String getUniqueIdentifier() {
		return TAG;
	}
}
