/*
 * Sends HTTP requests to a backend through one AndroidHttpClient and turns each reply into a
 * ServerResponse. The get, post and put variants build an Apache request, attach caller headers
 * through addHeaders, optionally set a UTF-8 string body, and pass it to executeRequest.
 * executeRequest runs the request and hands the reply to getResponseContent, which reads the
 * status code, the body (gunzipped when Content-Encoding names gzip) and an optional
 * response_timestamp header. downloadBitmap streams a body straight to a file and reports failing
 * URLs to CorruptContentManager. uploadToProxy sends a multipart FileUploadEntity with auth and
 * device headers built by createUploadHeader. Instance methods use a static client that only the
 * private constructor assigns, so getInstance has to run before any request.
 */
package de.meldalio.mesh.business.http;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.meldalio.commons.commands.HttpHeaderKeys;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.CorruptContentManager;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;

public final class ProxyConnector {
    /**
     * Shared by every request method; it stays null until the first getInstance call runs the
     * constructor.
     */
    private static HttpClient androidHttpClient;
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static ProxyConnector instance;

    private static final String TAG = ProxyConnector.class.getSimpleName();

    public static ProxyConnector getInstance() {
        if (instance == null)
            instance = new ProxyConnector();

        return instance;
    }

    /**
     * The body is read through a GZIPInputStream and decoded into one String. The charset comes
     * from the entity's content type, else defaultCharset, else ISO-8859-1. An entity with no
     * content stream yields "".
     */
    public static String toStringUnGzip(final HttpEntity entity, final String defaultCharset) throws IOException, ParseException {
        if (entity == null)
            throw new IllegalArgumentException("HTTP entity may not be null");
        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        // The declared length is cast to int below, so a length beyond the int range is rejected
        // instead of wrapping to a negative number.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }

        int capacity = (int) entity.getContentLength();
        // A negative length means the size is unknown, as with a chunked body. Example: length -1
        // gives an initial capacity of 4096. For gzip the length is the compressed size, so it
        // only sets a starting capacity and the buffer grows as it is filled.
        if (capacity < 0) {
            capacity = 4096;
        }
        String charset = EntityUtils.getContentCharSet(entity);
        if (charset == null) {
            charset = defaultCharset;
        }
        if (charset == null) {
            charset = "ISO-8859-1";
        }

        GZIPInputStream gzipIn;
        // The GZIPInputStream constructor reads the gzip header at once, so a body that is not
        // gzip fails here. The raw stream is closed before rethrowing because no reader owns it
        // yet.
        try {
            gzipIn = new GZIPInputStream(instream);
        } catch (IOException e) {
            instream.close();
            throw e;
        }
        Reader reader = new InputStreamReader(gzipIn, charset);
        CharArrayBuffer buffer = new CharArrayBuffer(capacity);
        try {
            char[] chunk = new char[1024];
            int charsRead;
            // Reads in 1024-char chunks until read returns -1 at end of stream.
            while ((charsRead = reader.read(chunk)) != -1) {
                buffer.append(chunk, 0, charsRead);
            }
        } finally {
            // Closing the reader also closes the gzip stream and the entity stream beneath it.
            reader.close();
        }

        return buffer.toString();
    }

    /**
     * The user agent is "ePub Android " followed by the app version name. The new client replaces
     * the static field, which happens only once because getInstance constructs only while instance
     * is null.
     */
    private ProxyConnector() {
        String userAgent = "ePub Android " +  Globals.getApplicationVersionName();
        if (Globals.DEBUG_MODE)
            Log.v(TAG, "AndroidHttpClient user agent: " + userAgent);

        androidHttpClient = AndroidHttpClient.newInstance(userAgent);
    }

    /**
     * A null list adds nothing. addHeader appends, so headers go on in list order and duplicate
     * names are all kept.
     */
    private void addHeaders(List<Header> headerList, HttpUriRequest request) {
        if (headerList != null) {
            for (Header header : headerList) {
                request.addHeader(header);
            }
        }
    }

    /**
     * The body is encoded as UTF-8, which every Java runtime must support. An
     * UnsupportedEncodingException would still be rewrapped as a BackendException for callers.
     */
    private StringEntity createStringEntity(String requestString) throws BackendException {
        StringEntity entity;
        try {
            entity = new StringEntity(requestString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new BackendException(e);
        }
        return entity;
    }

    /**
     * Builds the headers for the multipart upload in uploadToProxy.
     */
    private List<Header> createUploadHeader(String boundary, AuthenticationInterface tokenManager) throws BackendUnauthorizedException {

        List<Header> headerItems = new ArrayList<Header>();


        // Throws only when the token manager is not authenticated and a network connection exists.
        // Offline, the method goes on with whatever getAccessToken returns.
        if(!tokenManager.isAuthenticated() && NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false)){
            throw new BackendUnauthorizedException();
        }

        String stsToken = tokenManager.getAccessToken();

        BasicHeader authTokenHeader =  new BasicHeader("t_auth_token", stsToken);
        headerItems.add(authTokenHeader);

        BasicHeader acceptHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_FORMAT, HttpHeaderKeys.HEADER_VALUE_FORMAT_JSON);
        headerItems.add(acceptHeader);

        BasicHeader hardwareIdHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID,  CommunicationProperties.getInstance().getUniqueDeviceId());
        headerItems.add(hardwareIdHeader);

        // The boundary is quoted here and must equal the boundary that uploadToProxy passes to
        // FileUploadEntity, or the server cannot split the parts.
        BasicHeader contenttypeHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_CONTENT_TYPE, "multipart/form-data; boundary=\"" + boundary + "\"" );
        headerItems.add(contenttypeHeader);

       BasicHeader  contentTransferEncoding = new BasicHeader("Content-Transfer-Encoding", "binary");

        BasicHeader mandatorId = new BasicHeader(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID, CommunicationProperties.getInstance().getMandatorId());
        headerItems.add(mandatorId);

        return headerItems;
    }

    /**
     * Unlike the other request methods, this one handles its own failures: it prints the stack
     * trace and returns null. Callers must check for null. A non-2xx status still returns a
     * ServerResponse carrying that code.
     */
    public ServerResponse delete(String url, List<Header> headerList) {
        HttpDelete httpDelete = new HttpDelete(url);
        addHeaders(headerList, httpDelete);

        ServerResponse response = null;

        try {
            HttpResponse rs = androidHttpClient.execute(httpDelete);
            response = getResponseContent(rs);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BackendServerException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * downloads a Bitmap and saves it into the given local path
     *
     * @param url       the url of the file to download
     * @param localPath the local path to save the bitmap to
     * @throws BackendServerException
     */
    public void downloadBitmap(String url, String localPath) throws BackendServerException {
        // Any status other than 200 marks the url through CorruptContentManager.putCover and
        // throws. An IOException is handled the same way. An IllegalStateException is rethrown
        // as a BackendServerException.
        HttpUriRequest request = new HttpGet(url);
        HttpResponse response;
        try {
            response = androidHttpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();

            // valid status code?
            if (statusCode != HttpStatus.SC_OK) {
                if (Globals.DEBUG_MODE)
                    Log.i(TAG, "downloading of file:" + localPath + " failed");

                // The error body is consumed so the client can release the connection before the
                // exception is thrown.
                HttpEntity errorEntity = response.getEntity();
                if (errorEntity != null)
                    errorEntity.consumeContent();

                CorruptContentManager.putCover(Globals.getApplicationContext(), url);
                throw new BackendServerException(statusCode, "status code was " + statusCode + " for url " + url + " , localPath " + localPath);
            }

            // The body is written to the file byte for byte, with no gunzip step.
            HttpEntity entity = response.getEntity();

            // FileOutputStream creates or truncates the file at localPath. The finally block
            // closes it even when writeTo fails, and that IOException then reaches the catch
            // below, which marks the url.
            FileOutputStream outputStream = new FileOutputStream(localPath);
            try {
                entity.writeTo(outputStream);
            } finally {
                outputStream.close();
            }

        } catch (IOException e) {
            CorruptContentManager.putCover(Globals.getApplicationContext(), url);

            throw new BackendServerException("could not retrieve the content! " + e.getMessage(), e);
        } catch (IllegalStateException stateExc) {
            throw new BackendServerException("could not retrieve the content! " + stateExc.getMessage(), stateExc);
        }
    }

    /**
     * Every failure, including a BackendServerException from getResponseContent, is rethrown as a
     * new BackendServerException carrying only the localized message. Error statuses do not throw
     * here; they come back as a ServerResponse with that code.
     */
    private ServerResponse executeRequest(HttpUriRequest request) throws BackendServerException {
        ServerResponse serverResponse = null;
        HttpResponse response;

        try {
            Log.d(TAG, "executing request...");
            response = androidHttpClient.execute(request);
            serverResponse = getResponseContent(response);

        } catch (ClientProtocolException e) {
            throw new BackendServerException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new BackendServerException(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new BackendServerException(e.getLocalizedMessage());
        }

        return serverResponse;
    }

    public ServerResponse get(String url) throws BackendException {
        HttpGet getRequest = new HttpGet(url);

        ServerResponse serverResponse = executeRequest(getRequest);

        return serverResponse;
    }

    public ServerResponse get(String url, List<Header> headerList) throws BackendServerException {
        HttpGet getRequest = new HttpGet(url);
        addHeaders(headerList, getRequest);

        ServerResponse serverResponse = executeRequest(getRequest);
        return serverResponse;
    }

    /**
     * Only the "deliverableId" parameter is used. It is appended as a query string without URL
     * encoding, so url must not already contain a query. Example: "base/items" with value 42 gives
     * "base/items?deliverableId=42". A missing value concatenates as "?deliverableId=null".
     */
    public ServerResponse get(String url, List<Header> headerList, HttpParams param) throws BackendException {

        String newUrl = url + "?deliverableId=" + param.getParameter("deliverableId");

        HttpGet getRequest = new HttpGet(newUrl);
        addHeaders(headerList, getRequest);

        ServerResponse serverResponse = executeRequest(getRequest);
        return serverResponse;
    }

    /**
     * gets the response content from an HttpResponse.
     */
    private ServerResponse getResponseContent(HttpResponse response) throws BackendServerException {

        // The status code is passed through unchanged; deciding success is left to the caller.
        int statuscode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();

        // With no entity the result stays "", never null.
        String resultString = "";
        if (null != entity) {
            try {
                // Gzip is detected only from the entity's Content-Encoding header, not from the
                // bytes themselves.
                boolean isContenGzipped = isContentGzipped(entity);
                if (isContenGzipped) {
                    resultString = toStringUnGzip(entity, "UTF-8");
                } else {
                    // EntityUtils.toString uses UTF-8 only when the content type names no charset.
                    resultString = EntityUtils.toString(entity, "UTF-8");
                }
            } catch (IOException e) {
                throw new BackendServerException("could not retrieve the entity content as String!", e);
            }
        }

        String responseTimestamp = null;
        // The timestamp header is optional. Only its first value is kept, and null is passed on
        // when it is absent.
        if (response.containsHeader("response_timestamp")) {
            Header responseTimestampHeader = response.getFirstHeader("response_timestamp");
            responseTimestamp = responseTimestampHeader.getValue();
        }

        ServerResponse serverResponse = new ServerResponse(statuscode, resultString, responseTimestamp);

        return serverResponse;
    }

    /**
     * Matches on the substring "gzip", so any Content-Encoding value containing it counts. A
     * missing header or a null value gives false.
     */
    private boolean isContentGzipped(HttpEntity entity) {
        boolean zipped = false;

        Header encodingType = entity.getContentEncoding();
        if (encodingType != null) {
            String headerName = encodingType.getName();
            String encodedStringValue = encodingType.getValue();
            if (null != encodedStringValue && encodedStringValue.contains("gzip")) {
                zipped = true;
                if (Globals.DEBUG_MODE) {
                    Log.i(TAG, "content is zipped.");
                    Log.i(TAG, "encoding type: " + encodedStringValue);
                }
            }
        }

        return zipped;
    }

    /**
     * Sends a POST with no body and no extra headers.
     */
    public ServerResponse post(String url) throws BackendException {
        HttpPost postRequest = new HttpPost(url);

        ServerResponse serverResponse = executeRequest(postRequest);

        return serverResponse;
    }

    public ServerResponse post(String url, List<Header> headerList) throws BackendException {
        HttpPost postRequest = new HttpPost(url);
        addHeaders(headerList, postRequest);

        ServerResponse serverResponse = executeRequest(postRequest);

        return serverResponse;
    }

    /**
     * headerList must be non-null here in debug mode, because it is converted to an array before
     * addHeaders gets to check it.
     */
    public ServerResponse post(String url, List<Header> headerList, String requestString) throws BackendException {
        if (Globals.DEBUG_MODE) {
            Log.d(TAG, "POST url = " +  url);
            Log.d(TAG, "headers = " + Arrays.toString(headerList.toArray()));
            Log.d(TAG, "rq string = " + requestString);
        }

        // The entity is built before headers are added, so an encoding failure throws before
        // anything is sent.
        HttpPost postRequest = new HttpPost(url);
        StringEntity entity = createStringEntity(requestString);
        addHeaders(headerList, postRequest);
        postRequest.setEntity(entity);

        ServerResponse serverResponse = executeRequest(postRequest);

        return serverResponse;
    }

    public ServerResponse put(String url, List<Header> headerList) throws BackendException {
        HttpPut putRequest = new HttpPut(url);
        addHeaders(headerList, putRequest);

        ServerResponse serverResponse = executeRequest(putRequest);

        return serverResponse;
    }

    /**
     * Same steps as the three-argument post, but with the PUT method.
     */
    public ServerResponse put(String url, List<Header> headerList, String reqestString) throws BackendException {
        HttpPut putRequest = new HttpPut(url);
        StringEntity entity = createStringEntity(reqestString);
        addHeaders(headerList, putRequest);
        putRequest.setEntity(entity);

        ServerResponse serverResponse = executeRequest(putRequest);

        return serverResponse;
    }

    /**
     * The charset comes from the entity, else ISO-8859-1. The declared length is checked only
     * against the int range, and read or state errors are wrapped in BackendServerException.
     */
    private String unzipContent(HttpEntity entity) throws BackendServerException {
        String result = null;
        InputStream contentIs = null;
        GZIPInputStream gzipEntity = null;
        String charset = EntityUtils.getContentCharSet(entity);
        long contentLength = entity.getContentLength();
        Reader reader = null;

        if (Integer.MAX_VALUE < contentLength) {
            throw new IllegalArgumentException("The length of the content is too large to store in memory");
        }

        try {
            contentIs = AndroidHttpClient.getUngzippedContent(entity);

            if (charset == null) {
                charset = "ISO-8859-1";
            }

            gzipEntity = new GZIPInputStream(contentIs);

            reader = new InputStreamReader(gzipEntity, charset);
            StringBuffer stringBuffer = new StringBuffer();
            char[] arr = new char[1024];
            int count;
            while ((count = reader.read(arr)) != -1) {
                stringBuffer.append(arr, 0, count);
            }
            result = stringBuffer.toString();

        } catch (IllegalStateException e) {
            throw new BackendServerException(e);
        } catch (IOException e) {
            throw new BackendServerException(e);

        } finally {
            // Errors while closing are logged and not thrown, so they cannot replace the result or
            // an exception already in flight.
            try {
                if (contentIs != null) {
                    contentIs.close();
                }
                if (gzipEntity != null) {
                    gzipEntity.close();
                }
                if(reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "error occured while closing streams: ");
                Utils.logError(ex);
            }
        }
        return result;
    }

    /**
     * The multipart body is a control part, a data part and, when deliverableId is set, an
     * identifier part. It is sent with a 120-second read timeout and the upload headers, and the
     * reply is checked with HttpUtils.checkServerResponse.
     */
    public ServerResponse uploadToProxy(File localFile, String remoteUri, BusinessProgressListener progressListener, String deliverableId, AuthenticationInterface tokenManager) throws BackendException, BackendUnauthorizedException {
        if (Globals.DEBUG_MODE)
            Log.d(TAG, "Execute upload with: " + remoteUri);

        ServerResponse response;
        final HttpPost postRequest = new HttpPost(remoteUri);

        try {
            // A new random transaction id and a time-based boundary, "Boundary" followed by the
            // current milliseconds, are made for each upload. The same boundary goes to the entity
            // and the Content-Type header.
            final UUID transactionId = UUID.randomUUID();
            final String boundary = "Boundary" + System.currentTimeMillis();

            // setup entity
            final FileUploadEntity entity = new FileUploadEntity(localFile, transactionId, progressListener, boundary);
            entity.addControlPart();
            entity.addDataPart();

            if(deliverableId != null) {
                entity.addIdentifierPart(deliverableId);
            }

            postRequest.setEntity(entity);
            Integer HTTP_CONNECTION_TIMEOUT = 120000;
            // SO_TIMEOUT is the socket read timeout in milliseconds, so 120000 is 120 seconds. It
            // is set on this request's params only, not on the shared client.
            postRequest.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, HTTP_CONNECTION_TIMEOUT);

            // createUploadHeader may throw BackendUnauthorizedException before anything is sent.
            addHeaders(createUploadHeader(boundary, tokenManager), postRequest);

            response = executeRequest(postRequest);
            HttpUtils.checkServerResponse(response, remoteUri);


            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "Received Response with status code: " +  response.getStatusCode());
                Log.d(TAG, "Received Response with message: " +  response.getResult());
            }
        } catch (BackendUnauthorizedException ex) {
            // A new exception is thrown, so the original message and cause are not kept.
            throw new BackendUnauthorizedException();
        } catch (BackendServerException bex) {
            throw bex;
        }
        catch (Exception e) {
            response = null;
        }

        return response;
    }
}
