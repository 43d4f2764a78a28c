/*
 * Wraps a Retrofit BOSHService built against the bookshelf URL from ApplicationProperties and
 * offers one method per endpoint. Each call passes the caller's auth token and two values the
 * client looks up on every call: the m_id application property and the unique device id from
 * CommunicationProperties. One lazily created instance is shared through get(). The service is
 * created only in the constructor, so the endpoint URL is read once, at first use.
 */
package de.meldalio.tolino.audio.cloud.audiobooks;

import android.content.Context;

import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteItem;
import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteRequest;
import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteRequest_;
import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteResponse;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo.DownloadInfoResponse;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple.DownloadInfoListResponse;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.PublicationInventoryResponse;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.net.ConnectException;

import retrofit.RestAdapter;

public class BOSHClient {
    /**
     * Created on the first get() and never reset in this class.
     */
    private static BOSHClient INSTANCE;
    private BOSHService service;

    private BOSHClient() {
        String bookshelfURL = ApplicationProperties.getInstance().getUrlBookshelf();
        // BASIC keeps the auth token header out of the log
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(bookshelfURL)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        // Retrofit generates the BOSHService implementation here; every later call goes through
        // this one proxy.
        service = restAdapter.create(BOSHService.class);
    }

    public static BOSHClient get() {
        if(INSTANCE == null) {
            INSTANCE = new BOSHClient();
        }
        return INSTANCE;
    }

    /**
     * The If-Modified-Since header carries the last audiobook update value from
     * AudioSharedPrefsHelper as a decimal string, the reference point for the delta; a stored
     * 1500, for example, is sent as "1500".
     */
    public PublicationInventoryResponse loadInventoryDelta(String authToken) throws ConnectException {
        return service.inventoryDelta(
                authToken,
                ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id),
                CommunicationProperties.getInstance().getUniqueDeviceId(),
                Long.toString(AudioSharedPrefsHelper.getAudiobookLastUpdate())
        );
    }

    /**
     * Fetches download info for one track. The hardware type path segment comes from the device's
     * screen category, which is why a Context is needed, and trackNo is passed through unchanged
     * as a query string.
     */
    public DownloadInfoResponse loadDownloadInfo(
            String authToken, String publicationIdBase64, String deliverableIdBase64, String trackNo, Context context) throws ConnectException {
        return service.downloadInfo(
                authToken,
                ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id),
                CommunicationProperties.getInstance().getUniqueDeviceId(),
                publicationIdBase64,
                deliverableIdBase64,
                UtilsDeviceInfo.getScreenCategoryOfDevice(true, context),
                trackNo
        );
    }

    /**
     * Requests download info for a range of tracks in one call. The indices go out as the from and
     * to query parameters exactly as given, with no check on their order or range.
     */
    public DownloadInfoListResponse loadDownloadInfoMultiple(
            String authToken, String publicationIdBase64, String deliverableIdBase64, int fromTrackIndex, int toTrackIndex) throws ConnectException {
        return service.downloadInfoMultiple(
                authToken,
                ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id),
                CommunicationProperties.getInstance().getUniqueDeviceId(),
                publicationIdBase64,
                deliverableIdBase64,
                fromTrackIndex,
                toTrackIndex
        );
    }

    public ContentDeleteResponse contentDelete(
            String authToken,
            ContentDeleteItem[] content) throws ConnectException {
        // Builds a fresh request instead of sending the caller's items. Only deliverableId and
        // transactionId are copied from each item, so any other fields set on them are not sent.
        ContentDeleteRequest request = new ContentDeleteRequest();
        request.contentDeleteRequest = new ContentDeleteRequest_();
        // A null array throws NullPointerException here, before any request is made.
        request.contentDeleteRequest.content = new ContentDeleteItem[content.length];
        for (int i = 0; i < content.length; i++) {
            request.contentDeleteRequest.content[i] = new ContentDeleteItem();
            request.contentDeleteRequest.content[i].deliverableId = content[i].deliverableId;
            request.contentDeleteRequest.content[i].transactionId = content[i].transactionId;
            // deleteAll is assigned inside the loop, so with an empty array it keeps whatever a
            // new ContentDeleteRequest_ starts with.
            request.contentDeleteRequest.deleteAll = false;
        }
        return service.contentDelete(
                authToken,
                ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id),
                CommunicationProperties.getInstance().getUniqueDeviceId(),
                request
        );
    }
}
