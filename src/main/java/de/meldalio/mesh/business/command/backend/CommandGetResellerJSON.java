package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.ResellerBaseListener;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * Fetches the reseller configuration for this device's hardware type and the given country, and
 * passes a non-empty response body to the listener.
 */
public class CommandGetResellerJSON implements ServiceCommand {

    private static final String LOG_TAG = CommandGetResellerJSON.class.getSimpleName();

    private final AuthenticationInterface tokenManager;
    private final String url;
    private final String countrySelection;
    private ResellerBaseListener resellerListener;

    /**
     * @param url
     * @param resellerListener to be called as soon as the call to the reseller service has been executed.
     */
    public CommandGetResellerJSON(final AuthenticationInterface tokenManager, final String url,
            final String countrySelection, final ResellerBaseListener resellerListener) {
        this.tokenManager = tokenManager;
        this.url = url;
        this.countrySelection = countrySelection;
        this.resellerListener = resellerListener;
    }

    @Override
    public void cleanupAndClose() {
        // Nothing to do
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {

        // check if the network is available
        if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            throw new BackendNoNetworkException();
        }

        // Works on a local copy so the field keeps its base value and repeated execute() calls
        // build the same URL.
        String url = this.url;

        final String hardwareType =
                CommunicationProperties.getInstance().getHardwareType().toString();
        final String encodedHardwareType =
                new String(Base64Coder.encodedUrlSave(hardwareType.getBytes()));
        // Builds the prefix without the country, e.g. base "…/reseller" becomes
        // "…/reseller/<encoded type>?country=". The country is appended later so the "de" fallback
        // can reuse the prefix.
        url = url.concat("/").concat(encodedHardwareType).concat("?country=");

        final List<Header> headerList =
                HttpUtils.createHeaderList(tokenManager, null, false, false, false);

        // retrieve data from backend
        final String result = executeBackendCall(url, countrySelection, headerList);

        // notify the listener
        if (result != null && result.length() > 0) {
            // The listener runs only for a non-empty body. A 304, or a 204/404 with no successful
            // fallback, leaves it uncalled.
            try {
                resellerListener.onCallFinished(result, countrySelection);
            } catch (Exception e) {
                // Any listener failure is rethrown as BackendException, so callers see a single
                // failure type.
                throw new BackendException(e);
            }
        }
    }

    /**
     * Executes the backend call with the provided parameters.
     * Recursively executes the backend call
     * if it is still failing and the country selection hasn't been set to DE.
     * 
     * @param url
     * @param countrySelection
     * @param headerList
     * @return String with the result from the backend or null if no result was returned, like a
     *         304
     * @throws BackendServerException
     * @throws BackendException
     */
    private String executeBackendCall(String url, String countrySelection, List<Header> headerList)
            throws BackendServerException, BackendException {

        String result = null;
        // countrySelection must be non-null, because String.concat throws on a null argument.
        String resellerUrl = url.concat(countrySelection);

        ProxyConnector httpClient = ProxyConnector.getInstance();
        ServerResponse serverResponse = httpClient.get(resellerUrl, headerList);

        final int statusCode = serverResponse.getStatusCode();
        Logger.v("rs status: " + statusCode);
        Logger.v("rs: " + serverResponse.getResult());

        // A 304 returns null, which execute() treats as "nothing to report".
        if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
            Logger.d("Local configuration properties are still valid, no changes on the server");
            return result;
        }
        // since a 404 is seen as an invalid reseller, the default reseller will be returned
        else if (statusCode == HttpStatus.SC_NO_CONTENT || statusCode == HttpStatus.SC_NOT_FOUND) {

            // A 204 or 404 only falls back to "de" when another country was requested. If "de"
            // itself fails this way, the result is null and no exception is thrown.
            Logger.e(
                    "Didn't receive a reseller configuration due to HTTP status code " + statusCode);

            // if the requested country is not DE, re-execute the backend call with 'DE' as
            // selected country.
            if (!countrySelection.equals("de")) {
                // Recursion stops after at most one extra call, because the retry uses "de". The
                // comparison is case-sensitive, so "DE" would also trigger one retry.
                result = executeBackendCall(url, "de", headerList);
            }
        } else {
            // Every other status goes through checkHttpStatusCode before the body is used.
            HttpUtils.checkHttpStatusCode(statusCode, url);
            result = serverResponse.getResult();
        }

        return result;
    }

    @Override
    public String getUniqueIdentifier() {
        // All instances share this identifier, whatever their URL or country.
        return LOG_TAG;
    }

}
