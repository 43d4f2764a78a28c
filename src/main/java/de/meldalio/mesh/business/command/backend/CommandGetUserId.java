package de.meldalio.mesh.business.command.backend;

import android.net.Uri;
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
import de.meldalio.mesh.business.json.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 
 * Retrieves from the backend the user Id associated with the current unique
 * device Id.
 * 
 * Sequence:
 * 1) retrieve user id with the unique device Id
 * 1.1) parse the retrieved information contained in the JSON string into object
 * 2) if the retrieved user id is not as expected/invalid, or the device key is
 * missing, or the application is in demo mode, then
 * 2.1) call hardware registration
 */
public class CommandGetUserId implements ServiceCommand {

    private static final String TAG = CommandGetUserId.class.getSimpleName();

    private final AuthenticationInterface tokenManager;

    private boolean isApplicationInDemoMode;

    public CommandGetUserId(final AuthenticationInterface tokenManager, boolean isApplicationInDemoMode) {
        this.tokenManager = tokenManager;
        this.isApplicationInDemoMode = isApplicationInDemoMode;
    }

    @Override
    public void cleanupAndClose() {
        // nothing to release
    }

    @SuppressWarnings("boxing")
    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {

        ServerResponse result = null;

        try {
            // One retry after onAuthenticationFailed(false). A second authorization failure
            // propagates.
            try {
                result = executeBackendCall();
            } catch (final BackendUnauthorizedException e1) {
                tokenManager.onAuthenticationFailed(false);
                
                // authentication failed, let's try again
                result = executeBackendCall();
            }

            if (result.getResult().length() == 0) {
                throw new BackendResponseException(result.getStatusCode(),
                        "/userid: InitAppResponse is empty!");
            }

            final String userId = JsonParser.parseUserId(result.getResult());

            if (Globals.DEBUG_MODE) {
                Log.v(TAG, "user id: " + userId);
            }

            // The id is handed over even when null, empty or the text "null", before deciding on
            // registration.
            tokenManager.onReceiveUserId(userId);

            // The literal string "null" is treated as missing, just like null or empty.
            if (userId == null || userId.equals("null") || userId.length() == 0) {
                getDeviceKey();
            }
            // ensure that the hardware registration command is also called when a device key is
            // missing or the application is in demo mode
            else if(tokenManager.getDeviceKey().length() == 0 || isApplicationInDemoMode) {
                getDeviceKey();
            }
        } catch (final JSONException e2) {
            // result is non-null here, because a JSONException can only come from parsing after
            // result was assigned.
            throw new BackendResponseException(result.getStatusCode(), e2.getMessage());
        }
    }

    private ServerResponse executeBackendCall() throws BackendServerException,
    BackendException, BackendUnauthorizedException {
        String url = CommunicationProperties.getInstance().getUserIdUrl();
        // The device id is URL-encoded so reserved characters stay in one path segment, e.g. "a b"
        // becomes "a%20b".
        url += Uri.encode(CommunicationProperties.getInstance().getUniqueDeviceId());

        final List<Header> headerList =
                HttpUtils.createHeaderList(tokenManager, null, true, false);

        if (Globals.DEBUG_MODE) {
            Log.v(TAG, "rq url: " + url);
            Log.v(TAG, "rq headers: " + Arrays.toString(headerList.toArray()));
        }

        ProxyConnector httpClient = ProxyConnector.getInstance();
        ServerResponse serverResponse = httpClient.get(url, headerList);

        HttpUtils.checkServerResponse(serverResponse, url);

        final int rsStatusCode = serverResponse.getStatusCode();
        final String result = serverResponse.getResult();

        if (Globals.DEBUG_MODE) {
            Log.v(TAG, "rs status code: " + rsStatusCode + " | " + url);
            Log.v(TAG, "rs: " + result);
        }
        return serverResponse;
    }

    /**
     * Runs CommandHardwareRegistration with the same token manager, and its exceptions propagate.
     */
    private void getDeviceKey() throws BackendException, BackendUnauthorizedException {
        if(Globals.DEBUG_MODE) {
            Log.v(TAG, "executing hardware registration");
        }
        final CommandHardwareRegistration commandHardwareRegistration =
                new CommandHardwareRegistration(tokenManager);
        commandHardwareRegistration.execute();
    }

    @Override
    public String getUniqueIdentifier() {
        return CommandGetUserId.class.getName();
    }

}
