/*
 * Fetches the reseller list from the backend and updates the local reseller table with it. execute
 * delegates to executeBackgroundGet, which sends a GET with headers from the token manager, passes
 * the response to HttpUtils.checkServerResponse, parses the body with JsonParser and writes the
 * rows through DbHelper. A JSONException is logged and not rethrown, so execute then completes
 * without touching the table. The boolean from the update is only logged in debug builds.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;
import android.util.Log;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * <p/>
 * Retrieves the reseller data from the backend and stores it in the local database.
 * </p>
 */
public class CommandGetResellerInformation implements ServiceCommand {

    private static final String LOG_TAG = CommandGetResellerInformation.class.getSimpleName();
    private AuthenticationInterface tokenManager;

    public CommandGetResellerInformation(AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }


    @Override
    public void cleanupAndClose() {
        // NOP
    }

    @Override
    public void execute() throws BackendException {
        executeBackgroundGet();
    }

    private void executeBackgroundGet() throws BackendServerException, BackendException {
        String urlToCall = CommunicationProperties.getInstance().getResellerDataUrl();

        // No last-modified timestamp is passed, unlike the inventory request.
        List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);
        ProxyConnector httpClient = ProxyConnector.getInstance();
        ServerResponse serverResponse = httpClient.get(urlToCall, headerList);

        HttpUtils.checkServerResponse(serverResponse, urlToCall);
        int responseCode = serverResponse.getStatusCode();
        String responseString = serverResponse.getResult();

        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "response code: " + responseCode);
            Log.d(LOG_TAG, "response string: " + responseString);
        }
        try {
            List<ContentValues> resellerContentValues = JsonParser.parseResellerData(responseString);

            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "retrieved data for " + resellerContentValues.size() + " resellers");
            }

            // The outcome is only logged; execute completes normally even when the row count
            // differs.
            boolean result = updateResellerValuesInDatabase(resellerContentValues);

            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, (result ? "reseller data inserted correctly" : "failed to insert resellers correctly"));
            }

        } catch (JSONException e) {
            // Parse errors end up here after logging, so the caller cannot see them.
            Utils.logError(e);
        }
    }


    @Override
    @NonNull
    public String getUniqueIdentifier() {
        return LOG_TAG;
    }

    /**
     * Updates the values of the reseller-table in the local database.
     *
     * @param resellerList the list of resellers to be saved in the database
     * @return true if the number of updated rows equals the number of resellers, otherwise false
     */
    private boolean updateResellerValuesInDatabase(List<ContentValues> resellerList) {
        // get database helper
        DbHelper helper = DbHelper.getInstance();

        // returns the number of updated rows
        int nbrRows = helper.updateResellerData(resellerList);

        // Example: three resellers with two updated rows give false; an empty list with zero
        // updated rows gives true.
        return (nbrRows == resellerList.size());
    }

}
