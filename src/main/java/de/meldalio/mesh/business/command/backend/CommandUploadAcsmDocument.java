/*
 * Uploads the local ACSM file of one deliverable to a backend URL built from a configured
 * template. execute requires a network connection and puts URL-safe Base64 forms of the
 * deliverable and publishing IDs into the template's placeholders. It then calls executeUpload,
 * repeating it once if a BackendUnauthorizedException escapes. executeUpload streams the file
 * through ProxyConnector while reporting progress. It maps a missing response, 404 and 409 to
 * BackendHttpException before running the generic response check.
 */
package de.meldalio.mesh.business.command.backend;

import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.exceptions.BackendHttpException;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * This command uploads the given acsm file to the backend.
 */
public class CommandUploadAcsmDocument implements ServiceCommand {
    private static final String TAG = CommandUploadAcsmDocument.class.getSimpleName();
    private final AuthenticationInterface tokenManager;
    /**
     * The deliverable provides the IDs, the local content path and the ID passed to the proxy
     * upload.
     */
    private BeanDeliverable deliverable;
    private final BusinessProgressListener progressListener;

    /**
     * Basic constructor for UploadAcsmDocument.
     * 
     * @param tokenManager The token manager instance
     * @param deliverable The actual deliverable
     * @param progressListener The progress listener
     */
    public CommandUploadAcsmDocument(final AuthenticationInterface tokenManager, final BeanDeliverable deliverable,
            final BusinessProgressListener progressListener) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        this.progressListener = progressListener;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        // Fails fast with BackendNoNetworkException before any URL or file work is done.
        if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            throw new BackendNoNetworkException();
        }

        String uploadUrl = CommunicationProperties.getInstance().getAcsmDocumentUploadUrl();
        String deliverableId = deliverable.getDeliverableId();
        // Encodes the ID's bytes in the platform default charset with the URL-safe Base64 variant
        // so it can sit inside the URL path.
        String encodedDeliverableId = new String(Base64Coder.encodedUrlSave(deliverableId.getBytes()));
        // Replaces every occurrence of the literal placeholder. A template without it is left
        // unchanged for this ID.
        uploadUrl = uploadUrl.replace("${deliverableId}", encodedDeliverableId);
        String publishingId = deliverable.getPublishingId();
        String encodedPublishingId = new String(Base64Coder.encodedUrlSave(publishingId.getBytes()));
        uploadUrl = uploadUrl.replace("${publicationId}", encodedPublishingId);

        String contentPath = this.deliverable.getContentPath();
        if (Globals.DEBUG_MODE) {
            Log.d(TAG, "content path: " + contentPath);
        }
        // The File is only constructed here; whether it exists is left to the upload call.
        File localFile = new File(contentPath);
        if (Globals.DEBUG_MODE) {
            Log.d(TAG, "deliverable id: " + deliverableId + "  |  " + encodedDeliverableId);
            Log.d(TAG, "publishing id: " + publishingId + "  |  " + encodedPublishingId);
            Log.d(TAG, "localfile: " + localFile.getAbsolutePath());
            Log.d(TAG, "uploadUrl: " + uploadUrl);
            Log.d(TAG, "uploading...");
        }
        try {
            // An unauthorized exception from the upload itself is caught inside executeUpload.
            // This retry therefore reacts only to one raised by its later steps, such as the
            // response check.
            this.executeUpload(uploadUrl, contentPath, localFile);
        } catch (final BackendUnauthorizedException authenticationException) {
            this.tokenManager.onAuthenticationFailed(false);
            this.executeUpload(uploadUrl, contentPath, localFile);
        }
    }

    /**
     * Executes the upload call.
     * 
     * @param uploadUrl The url
     * @param contentPath The file path
     * @param localFile The file to upload
     * @throws BackendException The exception occurred at upload
     * @throws BackendHttpException If the upload gets no response or the server rejects it
     */
    protected void executeUpload(final String uploadUrl, final String contentPath, final File localFile)
            throws BackendException, BackendHttpException {
        // Stays null if the upload throws BackendUnauthorizedException, which the null test below
        // turns into a BackendHttpException.
        ServerResponse serverResponse = null;
        final ProxyConnector conn = ProxyConnector.getInstance();
        try {
            serverResponse = conn.uploadToProxy(localFile, uploadUrl,
                    this.progressListener, this.deliverable.getDeliverableId(), this.tokenManager);
            String rs = serverResponse.getResult();
            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "response: " + rs);
            }

        } catch (BackendUnauthorizedException unauthorizedException) {
            // Logged as a warning only; control falls through with a null response.
            Log.w(TAG, "failed upload of " + contentPath, unauthorizedException);
        }
        final int statusCode;

        // A missing response is reported with the file path so the failed upload can be
        // identified.
        if (serverResponse == null) {
            throw new BackendHttpException("unable to upload acsm file: " + contentPath);
        }

        statusCode = serverResponse.getStatusCode();
        // 404 means no deliverable matches the upload, and 409 means the ACSM was already
        // replaced. Both are raised with their status code before the generic check, so they keep
        // these specific messages.
        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {

            throw new BackendHttpException("Not found the item: There is no deliverable that belongs to the upload.",
                    statusCode);
        } else if (statusCode == HttpURLConnection.HTTP_CONFLICT) {

            throw new BackendHttpException("Conflict: The acsm has been already replaced by a fullfilled file.",
                    statusCode);
        }
        // All other statuses go through the shared response check, which decides whether execute
        // completes normally.
        HttpUtils.checkServerResponse(serverResponse, uploadUrl);
    }

    @Override
    public String getUniqueIdentifier() {
        // The simple class name identifies this command.
        return CommandUploadAcsmDocument.class.getSimpleName();
    }
}
