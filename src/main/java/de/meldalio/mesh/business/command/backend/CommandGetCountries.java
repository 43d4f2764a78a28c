/*
 * Downloads a countries document from a URL given by the caller and keeps the raw response body
 * for getResult. Responses with status 304, 204 and 404 are only logged and leave the stored
 * result unchanged. Any other status code goes through HttpUtils.checkHttpStatusCode before the
 * body is taken. Without a network connection, execute throws BackendNoNetworkException before any
 * request is sent.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;

import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;

public class CommandGetCountries implements ServiceCommand {
    private static final String LOG_TAG = CommandGetCountries.class.getSimpleName();
    private final AuthenticationInterface tokenManager;
    private final String url;
    /**
     * Null until an execute call yields a non-empty body; a later call that gets 304, 204, 404 or
     * an empty body keeps the earlier value.
     */
    private String result;

    public CommandGetCountries(final AuthenticationInterface tokenManager, final String url) {
        this.tokenManager = tokenManager;
        this.url = url;
    }

    @Override
    public void cleanupAndClose() {
    }

    /**
     * Returns null if no execute call has yet received a non-empty body.
     */
    public String getResult() {
        return result;
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            throw new BackendNoNetworkException();
        }
        List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, false, false, false);
        String result = executeBackendCall(url, headerList);
        // Null and empty bodies are ignored, so they never overwrite a result stored earlier.
        if (result != null && result.length() > 0) {
            try {
                this.result = result;
            } catch (Exception e) {
                throw new BackendException(e);
            }
        }
    }

    private String executeBackendCall(final String url, List<Header> headerList) throws BackendServerException, BackendException {
        String s = null;
        final ProxyConnector httpClient = ProxyConnector.getInstance();
        final ServerResponse serverResponse = httpClient.get(url, headerList);
        int statusCode = serverResponse.getStatusCode();
        // Status and full body are logged at verbose level on every call, whatever the status.
        Logger.v("rs status: " + statusCode);
        Logger.v("rs: " + serverResponse.getResult());
        // A 304 means the server reports no change, so null is returned and execute keeps the
        // previously stored result.
        if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Logger.d("Local configuration properties are still valid, no changes on the server");
        } else if (statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            Logger.e("Didn't receive a countries due to HTTP status code " + statusCode);
        } else {
            // Every other status code is checked here and may throw; only a code that passes has
            // its body returned.
            HttpUtils.checkHttpStatusCode(statusCode, url);
            s = serverResponse.getResult();
        }
        return s;
    }


    @Override
    public String getUniqueIdentifier() {
        // Uses the simple class name, so all instances share one identifier.
        return LOG_TAG;
    }
}
