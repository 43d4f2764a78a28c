/*
 * Sends one foreground-usage trace to the trace endpoint, and only when the accumulated foreground
 * time exceeds a threshold. execute reads that time from UserTrackingManager, builds a single
 * trace entry nested as {"traceContent":{"contents":[entry]}} and posts it through
 * executeBackendCall. If the post is rejected as unauthorized, the token manager is told and the
 * post is repeated once. A 200 or 204 reply clears the stored "userTracking" table. A JSON build
 * failure is only logged, so nothing is sent and nothing is cleared.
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

import de.meldalio.mesh.business.UserTrackingManager;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.TraceContentSeverityType;
import de.meldalio.mesh.types.UserTrackingType;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommandPutUserTracking -> Reports the foreground execution time to the BOSH.
 */
public class CommandPutUserTracking implements ServiceCommand {
    private static final String TAG = CommandPutUserTracking.class.getSimpleName();
    private final AuthenticationInterface tokenManager;
    /**
     * Threshold in milliseconds; the check is strictly greater, so 20000 ms is skipped and 20001
     * ms is reported.
     */
    private static final long TRACKING_THRESHOLD_TIME = 20000;  // greater 20 sec

    /**
     * Default constructor for command.
     *
     * @param tokenManager Ref to token manager.
     */
    public CommandPutUserTracking(final AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void cleanupAndClose() {
        // do nothing
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        // Read before any logging or checks, so the same value decides the threshold test and
        // fills the "data" field.
        long execTime = UserTrackingManager.calculateForegroundExecutionTime();

        if (Globals.DEBUG_MODE) {
            Log.d(TAG, "foreground execution time: " + execTime + "ms");
        }

        // send stats only if its worth it
        if (execTime <= TRACKING_THRESHOLD_TIME) {
            Log.d(TAG, "nothing to report");
            return;
        }

        // hardware type
        String manufacturer = UtilsDeviceInfo.getOsBuildField("MANUFACTURER", false);
        String model = UtilsDeviceInfo.getOsBuildField("MODEL", false);
        // Joins manufacturer and model with an underscore, so manufacturer "X" and model "Y" give
        // "X_Y".
        String hardwareType = manufacturer + "_" + model;

        JSONObject json = new JSONObject();
        JSONObject contents = new JSONObject();
        JSONArray trackArray = new JSONArray();

        try {
            JSONObject track = new JSONObject();
            // One entry whose numeric "code" and text "details" both come from the same tracking
            // type; the measured milliseconds travel in "data".
            track.put("code", UserTrackingType.ForegroundExecutionTime.toInt());
            track.put("level", TraceContentSeverityType.INFO);
            track.put("message", "user tracking");
            track.put("details", UserTrackingType.ForegroundExecutionTime.toString());
            track.put("deliverableid", "42");
            track.put("title", "no title");
            track.put("anid", "");
            track.put("hardwareid", CommunicationProperties.getInstance().getUniqueDeviceId());
            track.put("os", "aOS (api level " + Build.VERSION.SDK_INT + ")");
            track.put("appversion", Globals.getApplicationVersionName());
            track.put("hardwaretype", hardwareType);
            track.put("timestamp", System.currentTimeMillis());
            track.put("data", execTime);
            trackArray.put(track);

            // The array is wrapped twice, giving the shape traceContent → contents → [entry].
            contents.put("contents", trackArray);
            json.put("traceContent", contents);

            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "rq: " + json.toString());
            }

            ServerResponse serverResponse;
            // On an unauthorized reply the token manager is notified and the call is repeated
            // exactly once. A second failure propagates out of execute.
            try {
                serverResponse = executeBackendCall(json);
            } catch (BackendUnauthorizedException unauthorizedExceoption) {
                tokenManager.onAuthenticationFailed(false);// token invalid
                serverResponse = executeBackendCall(json);
            }

            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "rs status: " + serverResponse.getStatusCode());
                Log.d(TAG, "rs: " + serverResponse.getResult());
            }

            // Only 204 and 200 clear the table. Any other status that passes the response check
            // leaves the stored tracking data in place.
            if (serverResponse.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT || serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                DbHelper.getInstance().clearTable("userTracking");
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; backend exceptions from the calls above still
            // propagate to the caller.
            Utils.logErrorMessage(TAG, "failed constructing trace-content message. nothing reported to BOSH yet.", e);
        }
    }

    /**
     * Executes http Call to Service.
     *
     * @param json JsonObject with Request.
     * @return ServerResponse returns Response of Server.
     * @throws BackendUnauthorizedException If the request is not authorized.
     * @throws BackendException             If Error at Response occur.
     */
    protected ServerResponse executeBackendCall(final JSONObject json)
            throws BackendUnauthorizedException, BackendException {
        // The header list is rebuilt from the token manager on every call, so the retry after
        // onAuthenticationFailed gets freshly built headers.
        String url = CommunicationProperties.getInstance().getTraceUrl();
        final List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);

        ProxyConnector conn = ProxyConnector.getInstance();
        final ServerResponse serverResponse = conn.post(url, headerList, json.toString());

        // The response is checked before it is returned, so execute only sees responses that
        // passed this check.
        HttpUtils.checkServerResponse(serverResponse, url);
        return serverResponse;
    }

    @Override
    public String getUniqueIdentifier() {
        // The simple class name is the identifier, the same string used as the log tag.
        return TAG;
    }
}
