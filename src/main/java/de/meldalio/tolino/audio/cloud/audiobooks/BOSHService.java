/*
 * Declares the Retrofit endpoints that BOSHClient calls: inventory delta, per-track download info,
 * ranged download info and content deletion. Every method sends the auth token as the t_auth_token
 * header, together with the mandator id and hardware id headers and fixed JSON Accept and
 * Content-Type headers. Retrofit turns each declaration into a blocking HTTP call on the adapter's
 * bookshelf endpoint and converts the response body into the declared return type.
 */
package de.meldalio.tolino.audio.cloud.audiobooks;

import com.meldalio.commons.commands.HttpHeaderKeys;

import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteRequest;
import de.meldalio.tolino.audio.cloud.audiobooks.model.contentdelete.ContentDeleteResponse;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfo.DownloadInfoResponse;
import de.meldalio.tolino.audio.cloud.audiobooks.model.downloadinfomultiple.DownloadInfoListResponse;
import de.meldalio.tolino.audio.cloud.audiobooks.model.inventorydelta.PublicationInventoryResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * REST client for BOSH audiobooks requests.
 */
public interface BOSHService {

    /**
     * Only this request adds X-Audiobook-Enabled. Its last-update value travels in the header
     * named by HEADER_KEY_IF_MODIFIED_SINCE, not as a query parameter.
     */
    @GET("/inventory/delta")
    @Headers({
            "Accept: application/json; charset=UTF-8",
            "Content-Type: application/json; charset=UTF-8",
            "X-Audiobook-Enabled: 1"
    })
    PublicationInventoryResponse inventoryDelta(
            @Header("t_auth_token") String authToken,
            @Header(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID) String externSystemId,
            @Header(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID) String deviceId,
            @Header(HttpHeaderKeys.HEADER_KEY_IF_MODIFIED_SINCE) String ifModifiedSince);

    /**
     * The two ids and the hardware type fill the three path segments, and trackNo goes into the
     * query, for example .../type/X?trackNo=3.
     */
    @GET("/cloud/downloadinfo/{publicationIdBase64}/{deliverableIdBase64}/type/{hardwareType}")
    @Headers({
            "Accept: application/json; charset=UTF-8",
            "Content-Type: application/json; charset=UTF-8"
    })
    DownloadInfoResponse downloadInfo(
            @Header("t_auth_token") String authToken,
            @Header(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID) String externSystemId,
            @Header(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID) String deviceId,
            @Path("publicationIdBase64") String publicationIdBase64,
            @Path("deliverableIdBase64") String deliverableIdBase64,
            @Path("hardwareType") String hardwareType,
            @Query("trackNo") String trackNo);

    /**
     * Unlike the single-track call, this path has no hardware type segment. The track range is
     * sent in decimal as the from and to query parameters, for example from=0&to=4.
     */
    @GET("/cloud/downloadinfo/multiple/{publicationIdBase64}/{deliverableIdBase64}")
    @Headers({
            "Accept: application/json; charset=UTF-8",
            "Content-Type: application/json; charset=UTF-8"
    })
    DownloadInfoListResponse downloadInfoMultiple(
            @Header("t_auth_token") String authToken,
            @Header(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID) String externSystemId,
            @Header(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID) String deviceId,
            @Path("publicationIdBase64") String publicationIdBase64,
            @Path("deliverableIdBase64") String deliverableIdBase64,
            @Query("from") int fromTrackIndex,
            @Query("to") int toTrackIndex);

    /**
     * The only POST here: the adapter's converter serializes the request object as the request
     * body.
     */
    @POST("/content/delete")
    @Headers({
            "Accept: application/json; charset=UTF-8",
            "Content-Type: application/json; charset=UTF-8"
    })
    ContentDeleteResponse contentDelete(
            @Header("t_auth_token") String authToken,
            @Header(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID) String externSystemId,
            @Header(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID) String deviceId,
            @Body ContentDeleteRequest request
    );
}
