/*
 * Downloads a URL over HTTP into a local file, optionally reporting progress to a listener.
 * download checks the network and rewrites the URL through reEncodeUrl; openHttpConnection then
 * adds authentication headers for teaser or mesh-host URLs, sends the GET and checks the status.
 * download stores a teaser's response timestamp, checks free space and hands the body to
 * downloadData, which copies it in chunks. The open streams live in fields so that download's
 * finally block can close them through cleanUp or closeQuietly. The stored teaser timestamp
 * becomes the If-Modified-Since header of later authenticated requests.
 */
package de.meldalio.mesh.business.http;

import android.util.Log;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.commands.HttpHeaderKeys;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoFreeSpaceException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendNoSDCardException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.exceptions.BackendFileSizeZeroException;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLProtocolException;

public class ConnectorDownload {

    private static final String LOG_TAG = ConnectorDownload.class.getSimpleName();

    private DataInputStream dataInputStream = null;
    private FileOutputStream fileOutputStream = null;
    private BusinessBaseProgressListener<Boolean> progressListener = null;

    public ConnectorDownload(BusinessBaseProgressListener<Boolean> listener) {
        this.progressListener = listener;
    }

    /**
     * This method is there to re-encode a url after it has been manipulated with String operators.
     * For example: String operations are performed, in this case Teasers paths are resolved, so the
     * host name is added automatically, this method is there to re-encode the url, so it is
     * understood by the servers.
     * <p>well formed url with <tt>protocol://host/path?parameter=value</tt>, <tt>&amp;</tt> separated
     * parameters</p>
     *
     * @param url a well formed url
     * @return a well formed url
     */
    public static String reEncodeUrl(String url) {
        if (url == null || url.equals("")) {
            throw new IllegalArgumentException("url needs to be non null and instantiated");
        }

        try {
            StringBuffer resultUrl = new StringBuffer();

            // split off only the address portion of the URL, the parameters are out of focus for now
            String[] urlParts = url.split("\\?");
            // Only the text before the first '?' and the text between the first and second '?' are
            // used; a URL ending in a bare '?' splits into one part, since split drops trailing
            // empty strings, and comes back without the '?'.
            String addressPart = urlParts[0];
            resultUrl.append(addressPart);

            // work on the parameters, if there are any
            if (urlParts.length > 1) {
                resultUrl.append("?");
                String[] urlParameters = urlParts[1].split("&");
                for (String string : urlParameters) {
                    // The limit 2 keeps any further '=' inside the value, so "q=a=b" yields key
                    // "q" and value "a=b", encoded as "a%3Db".
                    String[] pair = string.split("=", 2);

                    // Decoding before encoding keeps already-escaped text from being escaped
                    // twice: "b%20c" and "b c" both come out as "b+c", because URLEncoder writes a
                    // space as '+'.
                    String key = URLEncoder.encode(URLDecoder.decode(pair[0], "UTF-8"), "UTF-8");

                    resultUrl.append(key);
                    if (pair.length > 1) {
                        String value = URLEncoder.encode(URLDecoder.decode(pair[1], "UTF-8"), "UTF-8");

                        resultUrl.append("=");
                        resultUrl.append(value);
                    }
                    resultUrl.append("&");
                }
                resultUrl.deleteCharAt(resultUrl.length() - 1); // delete the last '&' character
            }

            return resultUrl.toString();
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * After the url was passed through {@link java.net.URLEncoder#encode(String, String)}, the characters which got escaped with %ab
     * might contain lower and upper case hex numbers. To ensure the request is properly encoded, they must be all lower case. thus this method does.
     *
     * @param url a url encoded string
     * @return the url with all escaped hex digits in lower case
     */
    public static String urlEncodeToLowerCase(String url) {
        StringBuffer result = new StringBuffer(url);
        for (int i = 0; i < url.length(); i++) {
            // Each '%' must be followed by two characters, or setCharAt throws
            // StringIndexOutOfBoundsException; for example "a%3Db" becomes "a%3db".
            if (result.charAt(i) == '%') {
                // only the two upcoming characters can be upper case to hex notation
                result.setCharAt(i + 1, Character.toLowerCase(result.charAt(i + 1)));
                result.setCharAt(i + 2, Character.toLowerCase(result.charAt(i + 2)));
            }
        }
        return result.toString();
    }

    private void checkMemory(HttpURLConnection httpURLConnection)
            throws BackendException {
        if (!Utils.hasExtMemory())
            throw new BackendNoSDCardException();

        // getContentLength is -1 when the server sends no length, so an unknown size passes
        // whenever the reported free space is zero or more.
        int contentLength = httpURLConnection.getContentLength();

        if (contentLength > Utils.getSDCardAvailableSpace())
            throw new BackendNoFreeSpaceException(contentLength);

    }

    private void cleanUp(File localFile) {
        try {
            // Each stream is closed in its own try so a failure closing one still lets the other
            // close.
            if (dataInputStream != null) dataInputStream.close();
        } catch (Throwable fail) {
            Utils.logError(fail);
        }
        try {
            if (fileOutputStream != null) fileOutputStream.close();
        } catch (Throwable fail) {
            Utils.logError(fail);
        }

        // downloadData stops copying once the thread's interrupt flag is set, so an interrupted
        // download leaves a partial file that is removed here; isInterrupted only reads the flag
        // and leaves it set.
        if (Thread.currentThread().isInterrupted()) {
            // Interrupted when cancelled, then delete the file
            boolean success = localFile.delete();
            if (!success && Globals.DEBUG_MODE)
                Log.w(LOG_TAG, "Could not delete local file.");
        }
    }

    /**
     * Downloads a file from remoteUrl and saves it in localFile.
     *
     * @param remoteUrl the url to download from
     * @return true, if everything went fine
     * @throws BackendException if the download fails
     */
    public boolean download(File file, @NonNull String remoteUrl, boolean addTeaserHeader, AuthenticationInterface tokenManager)
            throws BackendException, BackendUnauthorizedException {
        if (file == null)
            throw new IllegalArgumentException("Parameter localFile has to be non null");

        if (remoteUrl == null)
            throw new IllegalArgumentException("Parameter remoteUrl has to be non null");

        if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false))
            throw new BackendNoNetworkException();

        //re-encode url...
        String urlSafeRemote = reEncodeUrl(remoteUrl);

        if (Globals.DEBUG_MODE) {
            Log.e(this.getClass().getSimpleName(), "clean url:" + remoteUrl);
            Log.e(this.getClass().getSimpleName(), "reencodedurl:" + urlSafeRemote);
            Log.e(this.getClass().getSimpleName(), "urlSafeRemote:" + urlSafeRemote);
        }

        // The catch order matters: SSLProtocolException and SocketTimeoutException are both
        // IOException subclasses, so they must precede the IOException catch to get their own
        // handling, which Java enforces at compile time.
        try {
            final HttpURLConnection httpConnection = openHttpConnection(urlSafeRemote, addTeaserHeader,
                    tokenManager);
            // The stream goes into the field at once so the finally block can close it even if a
            // later step throws.
            final DataInputStream dis = new DataInputStream(httpConnection.getInputStream());
            this.dataInputStream = dis;

            // We need to read the data in order for the timestamp
            // information to be picked up in the reponse header
            try {
                // openHttpConnection has already read the status, so this returns that same
                // response's code rather than sending another request.
                final int httpReturnCode = httpConnection.getResponseCode();
                if (addTeaserHeader) {
                    // The value stored here is what openHttpConnection later sends as the
                    // If-Modified-Since header.
                    String lastModifiedSince = httpConnection.getHeaderField("response_timestamp");
                    LastModifiedTimestampManager.setTeaserTimestamp(lastModifiedSince);
                    // timestamp od teaser is not updated, because an empty set of
                    // teasers received --> return false
                    if (httpReturnCode == HttpURLConnection.HTTP_NO_CONTENT) // 204
                        return false;
                }
                // Non-teaser downloads, and teaser downloads with any status other than 204, reach
                // this check; a teaser 204 returns false before downloadData runs, so no file is
                // written.
                HttpUtils.checkHttpStatusCode(httpReturnCode, urlSafeRemote);
            } catch (IOException fail) {
                if (Globals.DEBUG_MODE) Utils.logError(fail);
                throw new BackendException("Exception while getting the server's response message", fail);
            }

            checkMemory(httpConnection);

            // A false result means the copy stopped on an interrupt; for non-teaser downloads
            // cleanUp in the finally block then deletes the partial file.
            return downloadData(file, httpConnection, dis);

        } catch (SSLProtocolException fail) {
            if (Globals.DEBUG_MODE)
                Log.e(this.getClass().getSimpleName(), "SSL Exception, download aborted, " + fail.getMessage());
            throw new BackendException(fail);

        } catch (SocketTimeoutException e) {
            // A read timeout can strike while the body is being read, so the possibly partial file
            // is deleted before rethrowing; a failed delete is only logged in debug mode.
            boolean success = file.delete();
            if (!success && Globals.DEBUG_MODE)
                Log.w(LOG_TAG, "Could not delete local file.");
            throw new BackendException(e);
        } catch (IOException e) {
            if (Globals.DEBUG_MODE)
                Utils.logError(e);

            throw new BackendException(e);
        }

        catch (BackendNoNetworkException e) {
            if (Globals.DEBUG_MODE)
                Utils.logError(e);
            throw new BackendException(e);
        } finally {
            // The finally runs on every exit, the 204 return and thrown exceptions included; only
            // the non-teaser branch can delete the file, through cleanUp's interrupt check.
            if (!addTeaserHeader) {
                cleanUp(file);
            } else {
                // teaser downloads keep their file here, only the streams are closed
                closeQuietly(dataInputStream);
                closeQuietly(fileOutputStream);
            }
        }

    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable fail) {
            Utils.logError(fail);
        }
    }

    @SuppressWarnings("resource")
    private boolean downloadData(File localFile, HttpURLConnection httpURLConnection, DataInputStream dataInputStream)
            throws FileNotFoundException, IOException, BackendNoNetworkException, SSLProtocolException, BackendFileSizeZeroException {
        boolean result = false;
        // A missing file is created first; an existing one is truncated by the FileOutputStream
        // below, so a repeated download overwrites rather than appends.
        if ((localFile != null) && (!localFile.exists())) {
            boolean created = localFile.createNewFile();
            if (!created) {
                throw new IOException("Local file could not be created");
            }
        }

        boolean interrupted = false;

        int length = 0;
        this.dataInputStream = dataInputStream;

        byte[] buffer = new byte[4096];

        fileOutputStream = new FileOutputStream(localFile);

        if (progressListener != null) //Download with progress.
        {
            // Only the progress branch checks the length: -1 (unknown) reaches the listener as a
            // total of 0, while an explicit 0 aborts with BackendFileSizeZeroException before
            // anything is read.
            int totalLength = httpURLConnection.getContentLength();
            if (totalLength == 0)
                throw new BackendFileSizeZeroException();

            if (totalLength < 0)
                progressListener.setTotalLength(0L);
            else
                progressListener.setTotalLength(totalLength);

            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "Total Length: " + totalLength);
                Log.d(LOG_TAG, "Local File: " + localFile);
            }

            // The read comes before the interrupt check, so the loop ends at end of stream or at
            // the first read after an interrupt, and that last chunk is not written.
            while (((length = this.dataInputStream.read(buffer)) != -1) && (!interrupted)) {
                fileOutputStream.write(buffer, 0, length);
                fileOutputStream.flush();
                progressListener.addProgress(length);

                interrupted = Thread.currentThread().isInterrupted();
            }
        } else //Download without progress.
        {
            while (((length = this.dataInputStream.read(buffer)) != -1) && (!interrupted)) {
                fileOutputStream.write(buffer, 0, length);
                fileOutputStream.flush();

                interrupted = Thread.currentThread().isInterrupted();
            }
        }
        fileOutputStream.close();
        this.dataInputStream.close();
        // Returns false when the copy was cut short by an interrupt, even though the file already
        // holds the bytes written so far.
        if (!interrupted)
            result = true;

        return result;
    }

    private HttpURLConnection openHttpConnection(String url, boolean addTeaserHeader, AuthenticationInterface tokenManager) throws BackendException {
        if (Globals.DEBUG_MODE) Log.v(LOG_TAG, "openHttpConnection() - remoteUrl: " + url);

        HttpURLConnection result = null;

        Map<String, String> securityHeaderFields = null;
        // Headers are added for every teaser request and for any URL starting with the configured
        // mesh host URL; other URLs go to the factory with a null header map, and tokenManager is
        // only used in this branch.
        if (addTeaserHeader || (CommunicationProperties.getInstance().getMeshHostUrl() != null && url.startsWith(CommunicationProperties
                .getInstance().getMeshHostUrl()))) {
            securityHeaderFields = new HashMap<>();

            String securityToken = tokenManager.getAccessToken();
            securityHeaderFields.put("t_auth_token", securityToken);
            securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID, CommunicationProperties.getInstance().getUniqueDeviceId());
            securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID, CommunicationProperties.getInstance().getMandatorId());

            String deviceName = tokenManager.getDeviceId();
            if ((deviceName != null) && (deviceName.length() != 0)) {
                securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_DEVICE_ID, deviceName);
            }

            // This is the value download last stored from a teaser's response_timestamp header,
            // and it is sent on every authenticated request, teaser or not.
            String timestamp = LastModifiedTimestampManager.getTeaserTimestamp();
            if (timestamp != null)
                securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_IF_MODIFIED_SINCE, timestamp);

            if (Globals.DEBUG_MODE) {
                // never log the access token itself
                for (String key : securityHeaderFields.keySet())
                    Log.v(LOG_TAG, "header: " + key + " = "
                            + ("t_auth_token".equals(key) ? "***" : securityHeaderFields.get(key)));
            }
        }
        result = HttpURLConnectionFactory.openHttpConnection(url, null, "GET", null, securityHeaderFields);

        int httpReturnCode;
        try {
            // The 30-second read timeout is set before getResponseCode sends the request, so it
            // covers waiting for the status line and stays on the connection for the body reads in
            // downloadData.
            result.setReadTimeout(30 * 1000);
            httpReturnCode = result.getResponseCode();
        } catch (IOException fail) {
            Logger.e("IO Exception when downloading content!", fail);
            throw new BackendException(fail.getMessage());
        }
        HttpUtils.checkHttpStatusCode(httpReturnCode, result.getURL().toString());

        return result;
    }

    private HttpsURLConnection openHttpsConnection(String url, boolean requestAuthorization, AuthenticationInterface tokenManager) throws BackendException {
        if (Globals.DEBUG_MODE) Log.d(LOG_TAG, "ConnectorDownload => Execute download with: " + url);

        HttpsURLConnection result = null;
        Map<String, String> securityHeaderFields = null;

        // Headers are added only when requestAuthorization is true; an unauthenticated token
        // manager is refused only while a network connection exists, so offline the headers are
        // built from whatever getAccessToken returns.
        if (requestAuthorization) {
            securityHeaderFields = new HashMap<>();

            // Unauthenticated requests are rejected while a network connection is available
            if (!tokenManager.isAuthenticated()) {
                if (NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false))
                    throw new BackendUnauthorizedException();
            }

            String securityToken = tokenManager.getAccessToken();
            securityHeaderFields.put("t_auth_token", securityToken);
            securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID, CommunicationProperties.getInstance().getUniqueDeviceId());
            securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID, CommunicationProperties.getInstance().getMandatorId());

            String deviceName = tokenManager.getDeviceId();
            if ((deviceName != null) && (deviceName.length() != 0)) {
                securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_DEVICE_ID, deviceName);
            }

            String timestamp = LastModifiedTimestampManager.getTeaserTimestamp();
            if (timestamp != null)
                securityHeaderFields.put(HttpHeaderKeys.HEADER_KEY_IF_MODIFIED_SINCE, timestamp);
        }

        result = HttpURLConnectionFactory.openHttpsConnection(url, null, "GET", null, securityHeaderFields);

        int httpReturnCode;
        try {
            result.setReadTimeout(30 * 1000);
            httpReturnCode = result.getResponseCode();
        } catch (IOException e) {
            // Unlike openHttpConnection, the whole IOException is wrapped here, not just its
            // message.
            throw new BackendException(e);
        }
        HttpUtils.checkHttpStatusCode(httpReturnCode, result.getURL().toString());

        return result;
    }
}
