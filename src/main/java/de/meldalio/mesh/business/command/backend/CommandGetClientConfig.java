/*
 * Fetches the client configuration from the configured endpoint and stores three of its values in
 * the application preferences: the rating layer flag, the retry interval and the retry count. An
 * unauthorized response calls onAuthenticationFailed on the token manager and retries once. An
 * empty body or JSON that cannot be parsed is turned into a BackendResponseException that carries
 * the HTTP status code.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanClientConfig;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonParser;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class CommandGetClientConfig implements ServiceCommand {
    private static final String TAG = CommandGetClientConfig.class.getSimpleName();
    private final AuthenticationInterface tokenManager;


    public CommandGetClientConfig(final AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void cleanupAndClose() {
    }


    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        ServerResponse result = null;
        try {
            // The inner try holds the retry after re-authentication, so a JSON error from either
            // attempt is still converted by the outer handler.
            try {
                result = executeBackendCall();
            } catch (BackendUnauthorizedException exception) {
                tokenManager.onAuthenticationFailed();
                // There is only one retry; if this second call is unauthorized as well, the
                // exception leaves execute.
                result = executeBackendCall();
            }
            // The empty-body check runs before parsing, so an empty response reports its status
            // code with a specific message instead of a JSON error.
            if (result.getResult().length() == 0) {
                throw new BackendResponseException(result.getStatusCode(), "/userid: InitAppResponse is empty!");
            }
            final BeanClientConfig clientConfig = JsonParser.parseClientConfig(result.getResult());
            // The preferences are written only after parsing has fully succeeded, so malformed
            // JSON changes none of the three settings.
            ApplicationPreferencesManager.getInstance().setRatingLayerActive(clientConfig.isRatingActive());
            ApplicationPreferencesManager.getInstance().setClientConfigRetryInterval(clientConfig.getRetryInterval());
            ApplicationPreferencesManager.getInstance().setRetryCount(clientConfig.getRetryCount());
        } catch (JSONException exception) {
            throw new BackendResponseException(result.getStatusCode(), exception.getMessage());
        }
    }


    private ServerResponse executeBackendCall() throws BackendServerException, BackendException,
            BackendUnauthorizedException {
        final String url = CommunicationProperties.getInstance().getClientConfig();
        List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);
        final ProxyConnector httpClient = ProxyConnector.getInstance();
        final ServerResponse serverResponse = httpClient.get(url, headerList);
        // The response is validated here, so errors surface from this method to execute, where an
        // unauthorized one leads to the retry.
        HttpUtils.checkServerResponse(serverResponse, url);
        serverResponse.getStatusCode();
        serverResponse.getResult();
        return serverResponse;
    }

    @Override
    public String getUniqueIdentifier() {
        // Uses the class name, so every instance shares the same identifier.
        return CommandGetClientConfig.class.getName();
    }
}
