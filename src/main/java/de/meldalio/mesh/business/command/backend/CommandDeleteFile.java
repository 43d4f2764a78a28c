/*
 * Deletes one deliverable, optionally asking the backend to delete its cloud copy first and then
 * removing its local content. executeBackendCall sends a GET to the delete-file URL carrying the
 * deliverable id, but only when cloud deletion was requested and the item is not offline EDATA. On
 * BackendUnauthorizedException the token manager is notified and both steps run once more; a
 * second failure propagates.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteLocalDeliverable;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.LocalContentListener;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class CommandDeleteFile implements ServiceCommand {

    private LocalContentListener localContentConnection;
    private BeanDeliverable deliverable;
    private final AuthenticationInterface tokenManager;
    private boolean deleteCloudData;

    public CommandDeleteFile(AuthenticationInterface tokenManager, BeanDeliverable deliverable,
            LocalContentListener localContentConnection, boolean deleteCloudData) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        this.localContentConnection = localContentConnection;
        this.deleteCloudData = deleteCloudData;
    }

    @Override
    public void cleanupAndClose() {
    }

    private void deleteLocalContent() throws BackendException {
        boolean isEdata = deliverable.getPublishingType() == PublishingType.EDATA;
        // isOnReader is false only when cloud data is deleted for an EDATA deliverable; with
        // deleteCloudData false or a non-EDATA type it is true.
        boolean isOnReader = !deleteCloudData || !isEdata;
        CleaningCommandDeleteLocalDeliverable command = new CleaningCommandDeleteLocalDeliverable(
                deliverable, localContentConnection, isOnReader);
        command.executeCommand();
    }

    @Override
    public void execute() throws BackendException {
        try {
            // Local content is removed only after the backend call returns, so a backend error
            // other than unauthorized leaves the local copy in place.
            executeBackendCall();
            deleteLocalContent();
        } catch (BackendUnauthorizedException e) {
            tokenManager.onAuthenticationFailed(true);
            executeBackendCall();
            deleteLocalContent();
        }
    }

    private void executeBackendCall() throws BackendException {
        // Offline EDATA never contacts the server, even when cloud deletion was requested.
        if (!deliverable.isOfflineEdata()) {
            // checking if network is up, otherwise throwing
            if (deleteCloudData && !NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
                throw new BackendNoNetworkException();
            }
            if (deleteCloudData == true) {
                String url = CommunicationProperties.getInstance().getDeleteFileUrl();

                List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true,
                        false);
                ProxyConnector httpClient = ProxyConnector.getInstance();
                HttpParams param = new BasicHttpParams();
                param.setParameter("deliverableId", deliverable.getDeliverableId());
                ServerResponse serverResponse = null;

                serverResponse = httpClient.get(url, headerList, param);
                HttpUtils.checkServerResponse(serverResponse, url);
            }
        }
    }

    @Override
    public String getUniqueIdentifier() {
        // The identifier is the class name, so all instances share one identifier regardless of
        // the deliverable.
        return CommandDeleteFile.class.getName();
    }
}
