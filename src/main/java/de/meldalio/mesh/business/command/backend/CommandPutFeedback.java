/*
 * Sends a user's free-text feedback to the same trace endpoint that receives corrupt-content
 * reports. execute rejects an empty message, then builds one trace entry with the same field set
 * as a corrupt-content entry. It POSTs the entry wrapped in {"traceContent":{"contents":[...]}}
 * and retries once after an unauthorized reply. Unlike the corrupt-content command, a status other
 * than 200 or 204 and a JSON build failure both end in a BackendException.
 */
package de.meldalio.mesh.business.command.backend;

import android.os.Build;
import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.types.TraceContentSeverityType;
import de.meldalio.mesh.types.UserFeedbackType;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send app feedback to server.
 */
public class CommandPutFeedback implements ServiceCommand {

	private static final String TAG = CommandPutFeedback.class.getSimpleName();

	private final AuthenticationInterface tokenManager;
	/**
	 * name and email are not validated; they are only embedded in the message field.
	 */
	private final String name;
	private final String email;
	private final String message;


	public CommandPutFeedback(
			final AuthenticationInterface tm,
			final String name,
			final String email,
			final String message) {

		this.tokenManager = tm;
		this.name = name;
		this.email = email;
		this.message = message;
	}

	@Override
	public void cleanupAndClose() {
		// intentionally left empty
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {

		// This check runs before any JSON is built or request is sent. A null or empty message
		// fails right away.
		if (message == null || "".equals(message))
			throw new BackendException("message expected");

		JSONObject json = new JSONObject();
		JSONObject contents = new JSONObject();
		JSONArray feedbackArray = new JSONArray();

		final String manufacturer = UtilsDeviceInfo.getOsBuildField("MANUFACTURER", false);
		final String model = UtilsDeviceInfo.getOsBuildField("MODEL", false);
		final String hardwareType = manufacturer + "_" + model;

		try {
			final JSONObject feebdback = new JSONObject();
			feebdback.put("code", UserFeedbackType.UserFeedback.toInt());
			feebdback.put("level", TraceContentSeverityType.INFO);
			// For example, name "Ann" and email "a@b" give "name:Ann | email:a@b". Java string
			// concatenation turns a null name or email into the text "null".
			feebdback.put("message", "name:" + this.name + " | email:" + this.email);
			feebdback.put("details", this.message);
			// These fields are filled with constants because the trace entry format requires them,
			// even though feedback has no deliverable.
			feebdback.put("deliverableid", "42");
			feebdback.put("title", "user feedback");
			feebdback.put("anid", "x");
			feebdback.put("hardwareid", CommunicationProperties.getInstance().getUniqueDeviceId());
			feebdback.put("os", "aOS (api level " + Build.VERSION.SDK_INT + ")");
			feebdback.put("appversion", Globals.getApplicationVersionName());
			feebdback.put("hardwaretype", hardwareType);
			// The timestamp is sent as a number of milliseconds, while corrupt-content entries
			// send the stored string.
			feebdback.put("timestamp", System.currentTimeMillis());
			feebdback.put("data", "0");

			feedbackArray.put(feebdback);

			contents.put("contents", feedbackArray);
			json.put("traceContent", contents);

			if (Globals.DEBUG_MODE)
				Log.d(TAG, "rq: " + json.toString());

			final String url = CommunicationProperties.getInstance().getTraceUrl();
			ServerResponse serverResponse;

			try {
				serverResponse = executeCall(json, url);
			} catch (BackendUnauthorizedException e) {
				this.tokenManager.onAuthenticationFailed(false);
				// A second failure after onAuthenticationFailed(false) propagates to the caller.
				serverResponse = executeCall(json, url);
			}

			if (Globals.DEBUG_MODE) {
				Log.d(TAG, "rs status: " + serverResponse.getStatusCode());
				Log.d(TAG, "rs: " + serverResponse.getResult());
			}
			// Only 200 and 204 count as success. The error text names 204, but 200 is accepted as
			// well.
			if (HttpURLConnection.HTTP_NO_CONTENT != serverResponse.getStatusCode() && serverResponse.getStatusCode() != HttpURLConnection.HTTP_OK)
				throw new BackendException("failed sending feedback: 204 expected");

		} catch (JSONException e) {
			// The failure is logged and also rethrown, so the caller learns that no feedback was
			// sent.
			Utils.logErrorMessage(TAG, "failed constructing trace-content message. not sending user feedback.", e);
			throw new BackendException(e);
		}
	}

	/**
	 * Returns the checked response so execute can check the status code itself.
	 */
	private ServerResponse executeCall(JSONObject json, String url) throws BackendUnauthorizedException,
			BackendException {
		List<Header> headerList = HttpUtils.createHeaderList(this.tokenManager, null, true, false);

		ProxyConnector httpClient = ProxyConnector.getInstance();
		ServerResponse serverResponse = httpClient.post(url, headerList, json.toString());
		HttpUtils.checkServerResponse(serverResponse, url);

		return serverResponse;
	}

	@Override
	public String getUniqueIdentifier() {
		return TAG;
	}
}
