/*
 * Marks a list of hidden deliverables as visible again by sending one PUT per deliverable to the
 * unhide URL and, once the response passes the check, setting the local hidden column to 0.
 * executeCommand walks the list, reports progress to the optional overall and per-item listeners,
 * and stops early if the thread is interrupted. A failure on any item ends the whole run with an
 * exception, and items handled before it stay unhidden.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.json.JsonBuilder;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.List;

import org.apache.http.Header;

public class CleaningCommandPutUnhideDeliverable implements CleaningCommand<Boolean> {

    private final List<BeanDeliverable> hiddenDeliverables;
    private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
    private final BusinessBaseProgressListener<Boolean> overallProgressListener;
    /**
     * Supplies the auth headers and is asked to re-authenticate after an unauthorized response.
     */
    private final AuthenticationInterface tokenConnection;

    public CleaningCommandPutUnhideDeliverable(List<BeanDeliverable> hiddenDeliverables,
            BusinessBaseItemProgressListener<Boolean> itemProgressListener,
            BusinessBaseProgressListener<Boolean> overallProgressListener, AuthenticationInterface tokenConnection) {

        this.hiddenDeliverables = hiddenDeliverables;
        this.itemProgressListener = itemProgressListener;
        this.overallProgressListener = overallProgressListener;
        this.tokenConnection = tokenConnection;
    }

    @Override
    public void cleanupAndClose() {
    }

    private ServerResponse executeBackendCall(String url, String requestString) throws BackendUnauthorizedException, BackendException {
        List<Header> headerList = HttpUtils.createHeaderList(tokenConnection, null, true, false);
        ProxyConnector httpClient = ProxyConnector.getInstance();
        ServerResponse serverResponse = httpClient.put(url, headerList, requestString);
        return serverResponse;
    }

    @Override
    public Boolean executeCommand() throws BackendException, BackendUnauthorizedException {

        String url = CommunicationProperties.getInstance().getUnhideCloudItemUrl();
        // Null or empty input counts as success and sends no request.
        if(hiddenDeliverables==null||hiddenDeliverables.isEmpty()){
        	return true;
        }

        // The interrupt flag is read before the first item and again after each one, so an
        // interruption lets the current request finish and ends the loop before the next. The
        // method still returns true.
        boolean abort = Thread.currentThread().isInterrupted();
        if (overallProgressListener != null) {
            overallProgressListener.setTotalLength(hiddenDeliverables.size());
            overallProgressListener.setProgress(0);
            overallProgressListener.onProgressChanged();
        }

        for (BeanDeliverable deliverable : hiddenDeliverables) {

        	if(abort){
        		break;
        	}

            if (itemProgressListener != null) {
                itemProgressListener.setCurrentDeliverable(deliverable);
                itemProgressListener.onCurrentDeliverableChanged();

                // The item listener mirrors the overall count: its total is the list size and its
                // progress is copied from the overall listener, so with 5 items the third call
                // sees 2 of 5.
                itemProgressListener.setTotalLength(hiddenDeliverables.size());
                if (overallProgressListener != null) {
                    itemProgressListener.setProgress(overallProgressListener.getProgress());
                }
                itemProgressListener.onProgressChanged();
            }

            // Null entries send nothing but still advance the overall progress.
            if (deliverable != null) {

                String requestString = JsonBuilder.createDeliverableRequestJson(deliverable.getDeliverableId(), deliverable.getPublishingId());
                ServerResponse serverResponse;
                try {
                    serverResponse = executeBackendCall(url, requestString);
                } catch (BackendUnauthorizedException e) {
                    // refresh the authentication and retry once
                    tokenConnection.onAuthenticationFailed(false);
                    // A second unauthorized response from this retry is not caught and ends the
                    // command.
                    serverResponse = executeBackendCall(url, requestString);
                }
                // The database update comes after the response check, so the local flag is cleared
                // only for responses that checkServerResponse lets through.
                HttpUtils.checkServerResponse(serverResponse, url);
                updateDeliverableMetadata(deliverable.getPrimaryKey());
            }

            if (overallProgressListener != null) {
                overallProgressListener.addProgress(1);
            }
            abort = Thread.currentThread().isInterrupted();
        }
        return true;
    }

    private void updateDeliverableMetadata(long pkDeliverable) {
        ContentValues cv = new ContentValues();
        // Only the hidden column is changed, on the row with the given primary key.
        cv.put("hidden", 0);
        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.updateDeliverable(cv, pkDeliverable);
    }
}
