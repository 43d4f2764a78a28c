/*
 * Interprets backend HTTP results and assembles standard request headers. checkStatusCodeAndThrow
 * is the shared core: it throws a specific BackendException subtype for error codes it recognises,
 * returns true for accepted codes and false for the rest. checkHttpStatusCode turns false into a
 * BackendHttpException. checkServerResponse reacts to false by parsing the JSON body's
 * ResponseInfo through checkResponseStatus, which may throw a more specific exception.
 * createHeaderList collects token, format, mandator, device and conditional headers, while
 * getHttpStatusCode and getFileSize read status and length from live connections.
 */
package de.meldalio.mesh.business.http;

import android.util.Log;

import com.meldalio.commons.commands.HttpHeaderKeys;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.exceptions.BackendWrongDeviceException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.exceptions.BackendHttpException;
import de.meldalio.mesh.business.exceptions.BackendUnknownHttpException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	private static final String LOG_TAG = HttpUtils.class.getSimpleName();

	/**
	 * Stricter variant for callers without a response body: any code that is not accepted, for
	 * example 400, 201 or 302, ends in a BackendHttpException carrying that code.
	 */
	public static final void checkHttpStatusCode(final int httpResponseCode, final String calledURL) throws BackendException, BackendUnauthorizedException {
		if (!checkStatusCodeAndThrow(httpResponseCode, calledURL)) {
			final BackendHttpException backendHttpException = new BackendHttpException("Server returned status code: " + httpResponseCode);
			backendHttpException.setHttpErrorCode(httpResponseCode);
			throw backendHttpException;
		}
	}

	/**
	 * Only reached for codes that checkStatusCodeAndThrow neither accepted nor threw for, such as
	 * 400. It returns normally when responseStatus is zero or positive; only a negative status
	 * throws.
	 */
	private static void checkResponseStatus(final String jsonString, final int httpErrorCode) throws BackendException {
		String message;
		try {
			final JSONObject json = new JSONObject(jsonString);
			JSONObject responseInfoJson = null;
			responseInfoJson = json.optJSONObject("ResponseInfo");
			// The body parsed but has no ResponseInfo object. This exception is not a
			// JSONException, so it passes the catch below unchanged.
			if (responseInfoJson == null) {
				message = "Server returned the error code: " + httpErrorCode;
				throw new BackendResponseException(message);
			}
			// A missing message, serviceName or responseStatus throws JSONException, which the
			// catch below turns into the generic error-code message.
			message = responseInfoJson.getString("message");
			final String serviceName = responseInfoJson.getString("serviceName");
			final int responseStatusCode = responseInfoJson.getInt("responseStatus");
			if (responseStatusCode < 0) {
				// Example: HTTP 400 with responseStatus -100 or -60 gives
				// BackendWrongDeviceException; the same statuses with any other HTTP code give
				// BackendWrongUserException with the server's message.
				if ((responseStatusCode == -100) || (responseStatusCode == -60)) {
					if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
						throw new BackendWrongDeviceException(responseStatusCode, "Device id was invalid - might have been removed or replaced.");
					}
					throw new BackendWrongUserException(responseStatusCode, message);
				}
				// Any other negative status, for example -1, becomes a BackendHttpException
				// carrying the HTTP code.
				final BackendHttpException backendHttpException = new BackendHttpException("Servic name: " + serviceName + " errormessage: " + message);
				backendHttpException.setHttpErrorCode(httpErrorCode);
				throw backendHttpException;
			}
		} catch (final JSONException e) {
			// Reached for a body that is not a JSON object or lacks one of the required
			// ResponseInfo fields.
			if (Globals.DEBUG_MODE) {

				Log.i(LOG_TAG, "Fehler beim Parsen vom ResponseInfo!");
			}
			message = "Server returned the error code: " + httpErrorCode;
			throw new BackendResponseException(message);
		}
	}

	/**
	 * Checks for internal server error, not authorized and additional error states of the server.
	 * 
	 * @param serverResponse
	 * @param calledURL
	 * @throws BackendResponseException
	 * @throws BackendUnknownHttpException
	 * @throws BackendWrongDeviceException
	 * @throws BackendWrongUserException
	 * @throws BackendHttpException
	 */
	public static void checkServerResponse(final ServerResponse serverResponse, final String calledURL) throws BackendException {
		// A null response is ignored and nothing is thrown.
		if (serverResponse != null) {
			final int httpResponseCode = serverResponse.getStatusCode();
			final String jsonString = serverResponse.getResult();

			// Accepted codes skip body inspection entirely; for 400 and unrecognised codes the
			// body decides the outcome.
			if (!checkStatusCodeAndThrow(httpResponseCode, calledURL)) {
				checkResponseStatus(jsonString, httpResponseCode);
			}
		}
	}

	/**
	 * The order of checks matters, because 400 and 412 must be handled before the generic 400–599
	 * range. Per code: 401/403 throw Unauthorized, 406 NoDevicesLeft, 500 Server, 404
	 * BackendHttpException, and any other 4xx/5xx Unknown. 412, 200, 204 and 206 return true. 400
	 * and everything else, for example 201, 304 or 100, return false.
	 */
	private static boolean checkStatusCodeAndThrow(final int httpResponseCode, final String calledURL) throws BackendUnauthorizedException, BackendNoDevicesLeftException, BackendServerException,
		BackendHttpException {
		boolean isSuccessful = false;
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Server response code: " + httpResponseCode + " | " + calledURL);
		}
		if ((httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) || (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN)) {
			throw new BackendUnauthorizedException("Unauthorized. Http return code: " + httpResponseCode, httpResponseCode);
		} else if (httpResponseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
			throw new BackendNoDevicesLeftException(httpResponseCode, "Not Acceptable - may occure if device limit is exceeded. Http return code: " + httpResponseCode);
		} else if (httpResponseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			throw new BackendServerException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error. Http return code: 500");
		} else if (httpResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new BackendHttpException("Not Found. Http return code: " + httpResponseCode, httpResponseCode);
		} else if (httpResponseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // ignore
		} else if (httpResponseCode == HttpURLConnection.HTTP_PRECON_FAILED) {
			// Precondition Failed counts as success, so it neither throws nor leads to body
			// parsing.
			isSuccessful = true;
		} else if ((httpResponseCode > 399) && (httpResponseCode < 600)) {
			throw new BackendUnknownHttpException("Unknown HTTP error return code: " + httpResponseCode, httpResponseCode);
		} else if ((httpResponseCode == HttpURLConnection.HTTP_OK) || (httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) || (httpResponseCode == HttpURLConnection.HTTP_PARTIAL)) {
			// everything fine
			isSuccessful = true;
		}

		return isSuccessful;
	}

	/**
	 * Returns a list with the necessary HTTP headers for backend requests.
	 * 
	 * @param tokenManager
	 * @param lastModifiedTimestamp
	 * @param isStsTokenRequired
	 *            - If true then the access token header is added
	 * @param useGzip
	 *            - If true then GZip encoding is used
	 * @throws BackendUnauthorizedException
	 * @return Produces the following headers
	 * 
	 *         <pre>
	 * '<b>t_auth_token</b>' is the access token of the tokenManager. This is only present if isStsTokenRequired is true!!!
	 * '<b>Accept</b>' always &quot;application/json; charset=UTF-8&quot;
	 * '<b>Accept-Encoding</b>' is &quot;gzip&quot;. This is only present if useGzip is true!!!
	 * '<b>m_id</b>' is the mandator id from the CommunicationProperties
	 * '<b>device_id</b>' is the device id of the tokenManager. This is only present if is not empty!!!
	 * '<b>hardware_id</b>' is the unique device id from the CommunicationProperties
	 * '<b>Content-Type</b>' always &quot;application/json; charset=UTF-8&quot;
	 * '<b>ifmodifiedsince</b>' is the lastModifiedTimestamp. This is only present if is not empty or null!!!
	 *         </pre>
	 */
	public static List<Header> createHeaderList(final AuthenticationInterface tokenManager, final String lastModifiedTimestamp, final boolean isStsTokenRequired, final boolean useGzip)
		throws BackendUnauthorizedException {
		// Delegates with the mandator id header switched on.
		return createHeaderList(tokenManager, lastModifiedTimestamp, isStsTokenRequired, useGzip, true);
	}

	/**
	 * Use {@link #createHeaderList(AuthenticationInterface, String, boolean, boolean)} normally.
	 */
	public static List<Header> createHeaderList(final AuthenticationInterface tokenManager, final String lastModifiedTimestamp, final boolean isStsTokenRequired, final boolean useGzip,
		final boolean useMandatorId) throws BackendUnauthorizedException {
		// configure and write http headers
		final List<Header> headerList = new ArrayList<Header>();
		if (isStsTokenRequired) {
			// Throws only when the manager is not authenticated and a network connection is
			// reported; while offline, the request proceeds with whatever getAccessToken returns.
			if (!tokenManager.isAuthenticated() && NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false)) {
				throw new BackendUnauthorizedException();
			}
			final String stsToken = tokenManager.getAccessToken();
			// add the access token header
			final BasicHeader stsTokenHeader = new BasicHeader("t_auth_token", stsToken);
			headerList.add(stsTokenHeader);
		}
		final BasicHeader acceptHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_FORMAT, HttpHeaderKeys.HEADER_VALUE_FORMAT_JSON);
		headerList.add(acceptHeader);

		if (useGzip) {
			final BasicHeader acceptEncodingHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_ACCEPT_ENCODING, HttpHeaderKeys.HEADER_VALUE_GZIP);
			headerList.add(acceptEncodingHeader);
		}

		if (useMandatorId) {
			final BasicHeader mandatorIdHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_MANDATOR_ID, CommunicationProperties.getInstance().getMandatorId());
			headerList.add(mandatorIdHeader);
		}

		// tokenManager is used here even when isStsTokenRequired is false, so it must not be null.
		final String deviceId = tokenManager.getDeviceId();
		// The device id header is left out for a null or empty id.
		if ((deviceId != null) && (deviceId.length() != 0)) {
			final BasicHeader deviceIdHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_DEVICE_ID, deviceId);
			headerList.add(deviceIdHeader);
		}

		final BasicHeader hardwareIdHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_HARDWARE_ID, CommunicationProperties.getInstance().getUniqueDeviceId());
		headerList.add(hardwareIdHeader);

		final BasicHeader contentTypeHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_CONTENT_TYPE, HttpHeaderKeys.HEADER_VALUE_FORMAT_JSON);
		headerList.add(contentTypeHeader);

		// No if-modified-since header is added for a null or empty timestamp.
		if ((lastModifiedTimestamp != null) && (lastModifiedTimestamp.length() != 0)) {
			final BasicHeader ifModifiedSinceHeader = new BasicHeader(HttpHeaderKeys.HEADER_KEY_IF_MODIFIED_SINCE, lastModifiedTimestamp);
			headerList.add(ifModifiedSinceHeader);
		}
		return headerList;
	}

	public static int getHttpStatusCode(final HttpURLConnection httpConnection) {
		int httpReturnCode;
		try {
			httpReturnCode = httpConnection.getResponseCode();
		} catch (final IOException e) {
			if (Globals.DEBUG_MODE) {
				Utils.logError(e);
			}
			// Any IOException is reported as 401, so a network failure passed on to
			// checkHttpStatusCode surfaces as BackendUnauthorizedException.
			httpReturnCode = HttpURLConnection.HTTP_UNAUTHORIZED;
		}

		return httpReturnCode;
	}

	/**
	 * Returns the Content-Length of a HEAD request, or -1 when the header is absent or the request
	 * fails with IOException; the connection is disconnected in every case.
	 */
	public static int getFileSize(final URL url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			// Sends the request; for error statuses getInputStream throws IOException, which ends
			// in -1.
			conn.getInputStream();
			return conn.getContentLength();
		} catch (final IOException e) {
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static int getFileSize(final String url) {
		int fileSize = 0;
		try {
			// A malformed URL leaves the result at 0, whereas an I/O failure in the URL overload
			// gives -1.
			fileSize = getFileSize(new URL(url));
		} catch (final MalformedURLException e) {
		}
		return fileSize;
	}
}
