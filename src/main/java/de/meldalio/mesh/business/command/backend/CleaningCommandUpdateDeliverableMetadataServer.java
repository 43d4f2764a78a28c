/*
 * Sends a deliverable's metadata, together with an author name and publishing data, to the backend
 * as the JSON body of an HTTP PUT. executeCommand runs the call once, and on
 * BackendUnauthorizedException it notifies the token manager and repeats the call a single time; a
 * second failure propagates. The command produces no value and always returns null when it
 * completes.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonBuilder;

import java.util.List;

import org.apache.http.Header;

public class CleaningCommandUpdateDeliverableMetadataServer implements CleaningCommand<Object> {

    private BeanDeliverable deliverable;
    private String authorName;
    private final AuthenticationInterface tokenManager;
    private BeanPublishing publishing;

    public CleaningCommandUpdateDeliverableMetadataServer(AuthenticationInterface tokenManager,
            BeanDeliverable deliverable, String authorName, BeanPublishing publishing) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        // A null author is replaced by an empty string, so the JSON builder never receives null
        // for it.
        if (authorName == null) {
            this.authorName = "";
        } else {
            this.authorName = authorName;
        }
        this.publishing = publishing;
    }

    @Override
    public void cleanupAndClose() {
    }

    private void executeBackendCall() throws BackendException, BackendUnauthorizedException {
        String putParameter = JsonBuilder.createUploadDeliverableMetadataJson(deliverable,
                authorName, publishing);

        // If the builder returns null, no request is sent and the command still completes
        // normally.
        if (putParameter != null) {
            List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false);
            // The target URL is read from CommunicationProperties at call time rather than stored,
            // so the retry uses the current configuration.
            String url = CommunicationProperties.getInstance()
                    .getUpdateDeliverableMetadataUrl();
            ServerResponse serverResponse = ProxyConnector.getInstance().put(url, headerList,
                    putParameter);
            HttpUtils.checkServerResponse(serverResponse, url);
        }
    }

    @Override
    public Object executeCommand() throws BackendException, BackendUnauthorizedException {
        try {
            executeBackendCall();
        } catch (BackendUnauthorizedException e) {
            // Unlike the first attempt, this path dereferences tokenManager, so the retry works
            // only with a non-null token manager.
            tokenManager.onAuthenticationFailed();
            executeBackendCall();
        }
        return null;
    }
}
