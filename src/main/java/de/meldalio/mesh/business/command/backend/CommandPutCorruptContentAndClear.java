/*
 * Reports every stored corrupt-content record to the trace endpoint in one POST, then empties the
 * table. Each database row becomes one error object that also carries device id, OS level, app
 * version and hardware type. All objects go into {"traceContent":{"contents":[...]}}. The table is
 * cleared only when the reply status is 200 or 204, so other statuses leave the rows for a later
 * run. The cursor is always closed in the outer finally, including when nothing is reported or an
 * exception propagates.
 */
package de.meldalio.mesh.business.command.backend;

import android.database.Cursor;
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
import de.meldalio.mesh.persistence.db.DbHelper;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Put corrupt content messages if available.
 */
public class CommandPutCorruptContentAndClear implements ServiceCommand {

	private static final String TAG = CommandPutCorruptContentAndClear.class.getSimpleName();
	private final AuthenticationInterface tokenManager;

	public CommandPutCorruptContentAndClear(final AuthenticationInterface tm) {
		this.tokenManager = tm;
	}

	@Override
	public void cleanupAndClose() {
		// intentionally left empty
	}

	@Override
	public void execute() throws BackendException, BackendUnauthorizedException {

		DbHelper dbh = DbHelper.getInstance();
		// This method owns the cursor; the finally at the end closes it on every path.
		Cursor corruptContents = dbh.selectAllCorruptContent();

		try {
		if (corruptContents.getCount() > 0) {
			if (Globals.DEBUG_MODE)
				Log.d(TAG, "reporting " + corruptContents.getCount() + " corrupt contents...");

			// create mesh message
			final int colDelivId = corruptContents.getColumnIndex("deliverableId");
			final int colDelivTitle = corruptContents.getColumnIndex("deliverableTitle");
			final int colErrorCode = corruptContents.getColumnIndex("errorCode");
			final int colErrorDetails = corruptContents.getColumnIndex("errorDetails");
			final int colErrorText = corruptContents.getColumnIndex("errorText");
			final int colSeverity = corruptContents.getColumnIndex("severity");
			final int colAnid = corruptContents.getColumnIndex("anid");
			final int colTimestamp = corruptContents.getColumnIndex("timestamp");
			final int colData = corruptContents.getColumnIndex("data");
			final String manufacturer = UtilsDeviceInfo.getOsBuildField("MANUFACTURER", false);
			final String model = UtilsDeviceInfo.getOsBuildField("MODEL", false);
			// For example, manufacturer "Acme" and model "X1" give "Acme_X1". It is computed once
			// and put into every entry.
			final String hardwareType = manufacturer + "_" + model;

			JSONObject json = new JSONObject();
			JSONObject contents = new JSONObject();
			JSONArray errorArray = new JSONArray();

			try {
				// A freshly returned cursor sits before the first row, so moveToNext visits every
				// row exactly once.
				while (corruptContents.moveToNext()) {

					if (Globals.DEBUG_MODE)
						Log.d(TAG, corruptContents.getString(colDelivId));

					JSONObject error = new JSONObject();

					error.put("code", corruptContents.getString(colErrorCode));
					error.put("level", corruptContents.getString(colSeverity));
					error.put("message", corruptContents.getString(colErrorText));
					error.put("details", corruptContents.getString(colErrorDetails));
					error.put("deliverableid", corruptContents.getString(colDelivId));
					error.put("title", corruptContents.getString(colDelivTitle));
					error.put("anid", corruptContents.getString(colAnid));
					// Device id, OS, app version and hardware type are the same for every entry;
					// only the row fields differ.
					error.put("hardwareid", CommunicationProperties.getInstance().getUniqueDeviceId());
					error.put("os", "aOS (api level " + Build.VERSION.SDK_INT + ")");
					error.put("appversion", Globals.getApplicationVersionName());
					error.put("hardwaretype", hardwareType);
					error.put("timestamp", corruptContents.getString(colTimestamp));
					error.put("data", corruptContents.getString(colData));

					errorArray.put(error);
				}

				contents.put("contents", errorArray);
				json.put("traceContent", contents);

				if (Globals.DEBUG_MODE)
					Log.d(TAG, "rq: " + json.toString());

				ServerResponse serverResponse;

				// Retries once after onAuthenticationFailed(false). A second failure propagates,
				// and the table is not cleared.
				try {
					serverResponse = executeBackendRequest(json);
				} catch (BackendUnauthorizedException e) {
					this.tokenManager.onAuthenticationFailed(false);
					serverResponse = executeBackendRequest(json);
				}

				if (Globals.DEBUG_MODE) {
					Log.d(TAG, "rs status: " + serverResponse.getStatusCode());
					Log.d(TAG, "rs: " + serverResponse.getResult());
				}

				// Any other status keeps the rows, so the same records are sent again on the next
				// run.
				if (HttpURLConnection.HTTP_NO_CONTENT == serverResponse.getStatusCode() || serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
					dbh.clearTable("corruptContent");

			} catch (JSONException e) {
				// A JSON build failure is only logged, and the table is kept. Backend exceptions
				// are not caught here and leave execute after the cursor is closed.
				Utils.logErrorMessage(TAG, "failed constructing corrupt-content message. nothing reported to BOSH yet.", e);
			}

		} else {
			if (Globals.DEBUG_MODE)
				Log.d(TAG, "nothing to report");
		}

		} finally {
			corruptContents.close();
		}
	}

	/**
	 * Returns the checked response so execute can decide from its status code whether to clear the
	 * table.
	 */
	protected ServerResponse executeBackendRequest(JSONObject json) throws BackendUnauthorizedException,
			BackendException {

		String url = CommunicationProperties.getInstance().getTraceUrl();
		List<Header> headerList = HttpUtils.createHeaderList(this.tokenManager, null, true, false);
		ProxyConnector httpClient = ProxyConnector.getInstance();

		ServerResponse serverResponse = httpClient.post(url, headerList, json.toString());
		HttpUtils.checkServerResponse(serverResponse, url);

		return serverResponse;
	}

	@Override
	public String getUniqueIdentifier() {
		// The identifier is the simple class name.
		return CommandPutCorruptContentAndClear.class.getSimpleName();
	}
}
