/*
 * Uploads a local cover image file for a deliverable to the configured cover upload URL through
 * ProxyConnector and returns the ServerResponse, typed as Object. The constructor rejects a null
 * path, a null deliverable or a deliverable without an id before the command can run. On
 * BackendUnauthorizedException the token manager is notified and the upload is attempted once
 * more; a second failure propagates.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.http.ProxyConnector;

import java.io.File;

public class CleaningCommandUploadCoverImage implements CleaningCommand<Object> {

    private final AuthenticationInterface tokenManager;
    private String localCoverPath;
    private BeanDeliverable deliverable;

    public CleaningCommandUploadCoverImage(AuthenticationInterface tokenManager,
            String fileToUpload, BeanDeliverable deliverable) {
        this.tokenManager = tokenManager;
        // The token manager is not part of this check, yet the retry path in executeCommand
        // dereferences it.
        if (fileToUpload == null || deliverable == null || deliverable.getDeliverableId() == null) {
            throw new IllegalArgumentException("Passed parameter are expected not to be null");
        }

        this.localCoverPath = fileToUpload;
        this.deliverable = deliverable;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public Object executeCommand() throws BackendException, BackendUnauthorizedException {
        String url = CommunicationProperties.getInstance().getUploadCoverUrl();
        // The file is not checked for existence here; whatever happens with a missing file is left
        // to uploadToProxy.
        File fileToUpload = new File(localCoverPath);
        ProxyConnector connector = ProxyConnector.getInstance();
        ServerResponse response;
        try {
            response = connector.uploadToProxy(fileToUpload, url, null,
                    deliverable.getDeliverableId(), tokenManager);
        } catch (BackendUnauthorizedException e) {
            // The argument false is passed on re-authentication, the same value the bitmap request
            // uses.
            tokenManager.onAuthenticationFailed(false);
            response = connector.uploadToProxy(fileToUpload, url, null,
                    deliverable.getDeliverableId(), tokenManager);
        }
        return response;
    }
}
