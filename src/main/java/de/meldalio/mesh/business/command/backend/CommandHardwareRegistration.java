package de.meldalio.mesh.business.command.backend;

import android.util.Log;

import com.meldalio.InitAppJSONBuilder;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.model.BeanHardwareRegistrationInfo;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 
 * Registers a new device to the server. Hardware registration is also triggered
 * from {@link CommandGetUserId}, e.g. when no valid UserId is returned.
 * 
 * Sequence: 1) create the json request for hardware registration
 * (registration data) 2) execute it to retrieve a deviceKey 3) store the
 * deviceKey and userId and clear downloaded content if the deviceKey changed
 * 
 */
public class CommandHardwareRegistration implements ServiceCommand {

    private static final String TAG = CommandHardwareRegistration.class.getSimpleName();

    private final AuthenticationInterface tokenManager;

    public CommandHardwareRegistration(final AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void cleanupAndClose() {
        // nothing to clean up
    }

    /**
     * Deletes downloaded PDF and EPUB files and all download records. This runs only when the
     * device key changed.
     */
    private void clearMismatchingContent() {

        String path = Globals.FILE_PDFDIR.getPath();
        FileUtils.deleteFolderEntries(path, Globals.getApplicationContext());

        path = Globals.FILE_EPUBDIR.getPath();
        FileUtils.deleteFolderEntries(path, Globals.getApplicationContext());

        DbHelper.getInstance().clearTable("downloadInfos");
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {

        String json;

        try {
            /*
             * Step 1: Create the JSON request string for hardware registration
             */
            json = InitAppJSONBuilder.createInitAppRequestJsonString();

            /*
             * Step 2: Call Web-Service to get deviceKey
             */
            final String url = CommunicationProperties.getInstance().getRegisterHardwareUrl();
            
            String result = null;
            try {
                // One retry after onAuthenticationFailed(false). A second authorization failure
                // propagates.
                result = executeBackendCall(json, url);
            } catch (BackendUnauthorizedException e) {
                tokenManager.onAuthenticationFailed(false);
                
                result = executeBackendCall(json, url);
            }

            // An empty body is an error, not "no change".
            if (result.length() == 0) {
                throw new BackendResponseException(url + ": InitAppResponse is empty!");
            }

            final BeanHardwareRegistrationInfo hardwareRegistrationInfo =
                    InitAppJSONBuilder.parseHardwareRegistrationUpdateInfo(result);

            final String newDeviceKey = hardwareRegistrationInfo.getDeviceKey();

            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "new device key: " + newDeviceKey);
            }

            // A missing key aborts before any stored token data is changed, so the old key and
            // user id remain.
            if (newDeviceKey == null || newDeviceKey.length() == 0) {
                throw new BackendResponseException("DeviceKey was not set");
            }

            /*
             * Step 3: Store the received registration data
             */
            boolean clearContent = false;

            // The old values must be read before onReceiveDeviceKey overwrites them.
            final String oldDeviceId = tokenManager.getDeviceId();
            final String oldDeviceKey = tokenManager.getDeviceKey();

            // Content is cleared only when an existing key changes. For example, "" to "k1" keeps
            // content, "k1" to "k2" clears it, and "k1" to "k1" keeps it.
            if (oldDeviceKey.length() != 0 && !oldDeviceKey.equals(newDeviceKey)) {
                clearContent = true;
            }

            // store the new deviceKey
            tokenManager.onReceiveDeviceKey(newDeviceKey);

            // register user to received user Id
            tokenManager.onReceiveUserId(hardwareRegistrationInfo.getUserId());

            // clear existing deviceId
            if (oldDeviceId.length() != 0) {
                // Any stored device id is reset to empty after registration.
                tokenManager.onReceiveDeviceId("");
            }

            // Clearing happens after the new key is stored. If it throws, the new credentials are
            // already in place.
            if (clearContent) {

                // clear the content folders and the db table for download information
                clearMismatchingContent();
            }

        } catch (final JSONException e3) {
            // JSON errors from both building the request and parsing the response end up here.
            throw new BackendResponseException(e3);
        }
    }

    private String executeBackendCall(String json, final String url) throws BackendException {
        final List<Header> headerList =
                HttpUtils.createHeaderList(tokenManager, null, true, false);

        ProxyConnector httpClient = ProxyConnector.getInstance();
        // Registration data is sent as the POST body.
        ServerResponse serverResponse = httpClient.post(url, headerList, json);

        if (Globals.DEBUG_MODE) {
            Log.v(TAG, "rs status: " + serverResponse.getStatusCode() + " | " + url);
            Log.v(TAG, "rs: " + serverResponse.getResult());
        }

        HttpUtils.checkServerResponse(serverResponse, url);

        final String result = serverResponse.getResult();
        return result;
    }

    @Override
    public String getUniqueIdentifier() {
        return CommandHardwareRegistration.class.getName();
    }

}
