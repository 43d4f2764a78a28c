/*
 * Fetches the download info for one deliverable from the backend and, for encrypted content,
 * stores it locally and puts the returned primary key on the bean. executeCommand drives the
 * steps: getDownloadInfoFromProxy builds the URL and does the GET, parseDownloadInfo turns the
 * JSON text into a BeanDownloadInfo, and persistDownloadInfo saves it through DownloadInfoManager.
 * An unauthorized response leads to one token refresh and one repeated request, and any further
 * failure propagates as a BackendException.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.Context;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.DownloadInfoManager;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.json.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class CleaningCommandGetDownloadInfo implements CleaningCommand<BeanDownloadInfo> {

    private static final String TAG = CleaningCommandGetDownloadInfo.class.getSimpleName();

    /**
     * Supplies the auth headers for the request and is told when authorization fails; both request
     * attempts use it.
     */
    private final AuthenticationInterface tokenManager;
    private BeanDeliverable deliverable;

    public CleaningCommandGetDownloadInfo(AuthenticationInterface tokenManager, BeanDeliverable deliverable) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public BeanDownloadInfo executeCommand() throws BackendException {
        String jsonResponse;
        try {
            jsonResponse = getDownloadInfoFromProxy(Globals.getApplicationContext());
            if (Globals.DEBUG_MODE) {
                Log.v(TAG, "rs: " + jsonResponse);
            }
        } catch (BackendUnauthorizedException e) {
            // After an unauthorized response the token manager is notified and the request is
            // repeated once. A second BackendUnauthorizedException is not caught and reaches the
            // caller, and the retried response is not debug-logged.
            tokenManager.onAuthenticationFailed();
            jsonResponse = getDownloadInfoFromProxy(Globals.getApplicationContext());
        }

        BeanDownloadInfo downloadInfo = parseDownloadInfo(jsonResponse);
        // parseDownloadInfo throws on empty or malformed JSON rather than returning null, so this
        // branch covers a null result from JsonParser itself.
        if (downloadInfo == null) {
            throw new BackendException("dowload info could not be loaded");
        }
        // Only encrypted content is persisted; for other content the bean is returned without a
        // primary key being set.
        if (deliverable.isContentEncrypted()) {
            long pkDownloadInfo = persistDownloadInfo(downloadInfo);
            // A -1 from saveDownloadInfo is treated as a failed save and reported with the same
            // message as a failed load.
            if (pkDownloadInfo == -1) {
                throw new BackendException("dowload info could not be loaded");
            }
            downloadInfo.setPrimaryKey(pkDownloadInfo);
        }
        return downloadInfo;
    }

    /**
     * returns a String, which is a JSON-Object
     */
    private String getDownloadInfoFromProxy(Context context) throws BackendException {
        // --- REQUEST THE DOWNLOAD INFO FOR THE ID

        String deliverableId = deliverable.getDeliverableId();
        // The configured URL holds ${deliverableId} and ${pubId} placeholders, which are filled in
        // below.
        String urlWithoutId = CommunicationProperties.getInstance().getDownloadInfoUrl(context);
        if (Globals.DEBUG_MODE) {
            Log.v(TAG, "requesting ID: " + deliverableId);
        }

        // Both ids are turned into bytes with the platform default charset and encoded with
        // Base64Coder.encodedUrlSave before substitution; String.replace swaps every occurrence of
        // each placeholder.
        String encodedDeliverableId = new String(Base64Coder.encodedUrlSave(deliverableId.getBytes()));
        String encodedPubId = new String(Base64Coder.encodedUrlSave(deliverable.getPublishingId().getBytes()));
        String completeUrl = urlWithoutId.replace("${deliverableId}", encodedDeliverableId).replace("${pubId}", encodedPubId);
        ProxyConnector httpClient = ProxyConnector.getInstance();
        List<Header> headerList = HttpUtils.createHeaderList(tokenManager, null, true, false, true);
        if (Globals.DEBUG_MODE) {
            Log.v(TAG, "headers: " + Arrays.toString(headerList.toArray()));
        }

        ServerResponse serverResponse = httpClient.get(completeUrl, headerList);
        // checkServerResponse runs before the body is returned, so a response it rejects never
        // reaches the parser.
        HttpUtils.checkServerResponse(serverResponse, completeUrl);
        return serverResponse.getResult();
    }

    /**
     * parses the JsonObject and stores it in a BeanDownloadInfo
     *
     * @param result: the result as JSON
     * @return the bean if successfully
     * @throws BackendException
     * @throws BackendResponseException if the result is empty or cannot be parsed
     */
    private BeanDownloadInfo parseDownloadInfo(String result) throws BackendException, BackendResponseException {
        // --- PARSE THE RESULT AND STORE IT IN A BEAN
        try {
            // Null and empty bodies are rejected here, and a JSONException from the parser is
            // wrapped into BackendResponseException, so callers only handle backend exceptions.
            if ((result == null) || (result.length() <= 0)) {
                throw new BackendResponseException("the result for download-info may not be null");
            }
            return JsonParser.parseDownloadInfo(result);
        } catch (JSONException e) {
            throw new BackendResponseException(e);
        }
    }

    /**
     * stores the download info for the deliverable and returns its primary key
     *
     * @param downloadInfo
     */
    private long persistDownloadInfo(BeanDownloadInfo downloadInfo) {
        // The foreign key is set to the deliverable id before saving, which links the stored row
        // to its deliverable.
        downloadInfo.setFKeyDeliverables(deliverable.getDeliverableId());
        DownloadInfoManager downloadInfoManager = DownloadInfoManager.getInstance();
        long pkDownloadInfo = downloadInfoManager.saveDownloadInfo(downloadInfo, deliverable);
        return pkDownloadInfo;
    }

}
