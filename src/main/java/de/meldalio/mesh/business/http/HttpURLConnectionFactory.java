/*
 * Builds and configures java.net HttpURLConnection objects for backend calls, and turns header and
 * form-parameter maps into wire formats. Each open method parses the URL through createUrl, sets
 * the process-wide http.keepAlive property to false and opens the connection. It then hands the
 * connection to configureConnection, which applies timeouts, method and headers and, for POST or a
 * non-empty body, already writes the request body. Callers get a connection whose request may
 * already be written but whose response has not been read. Each IOException and
 * MalformedURLException is rethrown wrapped in BackendException.
 */
package de.meldalio.mesh.business.http;

import android.util.Log;

import com.meldalio.annotations.FindBugs;
import com.meldalio.annotations.Nullable;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpURLConnectionFactory {

	public static final String GET_METHOD = "GET", POST_METHOD = "POST", PUT_METHOD = "PUT", DELETE_METHOD = "DELETE";
	private static final String TAG = HttpURLConnectionFactory.class.getSimpleName();
	/**
	 * Default connect timeout in milliseconds (20 seconds), used by the overloads that take no
	 * timeout argument; the read timeout is set separately in configureConnection.
	 */
	private static final Integer CONNECTION_TIMEOUT = 20000;

	/**
	 * Logs each check, then returns whatever the platform default HostnameVerifier decides, so it
	 * accepts exactly the hosts the default would accept.
	 */
	static final HostnameVerifier ALL_HOSTS_VERIFIER = new HostnameVerifier() {

		@Override
		public boolean verify(final String hostname, final SSLSession session) {
			Log.d(TAG, "verify( " + hostname + ", " + session + " )");
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Adds every map entry as a request property; addRequestProperty appends rather than replaces,
	 * so a key already set on the connection gets a second value. A null connection or map is a
	 * no-op, and the same connection is returned. It must run before anything is written, because
	 * request properties cannot be changed once the connection is connected.
	 */
	private static HttpURLConnection addHeaderParams(final HttpURLConnection connection, final Map<String, String> headerParameters) {
		if ((connection != null) && (headerParameters != null)) {
			final Iterator<Entry<String, String>> iterator = headerParameters.entrySet().iterator();
			while (iterator.hasNext()) {
				final Entry<String, String> header = iterator.next();
				connection.addRequestProperty(header.getKey(), header.getValue());
			}
		}

		return connection;
	}

	/**
	 * Order matters: all setters and headers must be applied before the first getOutputStream
	 * call, which connects. httpMethod must be non-null, as equals is called on it. For POST the
	 * encoded clientParams are written first and a non-empty body is then written after them, so
	 * both can end up in one request. Nothing is closed or read here; the caller reads the
	 * response.
	 */
	private static HttpURLConnection configureConnection(final HttpURLConnection connection, final String body, final String httpMethod, final Map<String, String> clientParams, final Map<String, String> headerParameters, final int connectionTimeoutMilliSeconds) throws BackendException {

		try {
			connection.setConnectTimeout(connectionTimeoutMilliSeconds);
			connection.setDoInput(true);
			// Output has to be enabled before getOutputStream is called further down, or that call
			// throws ProtocolException; a non-empty body enables it for PUT or DELETE too.
			if (httpMethod.equals(POST_METHOD) || ((body != null) && !"".equalsIgnoreCase(body))) {
				connection.setDoOutput(true);
			}
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setRequestMethod(httpMethod);
			// Fixed 120-second read timeout, independent of the connect timeout argument.
			connection.setReadTimeout(120000);

			addHeaderParams(connection, headerParameters);

			OutputStream outputStream;
			// build und sende den Post-Data String
			if (httpMethod.equals(POST_METHOD)) {
				// A null clientParams gives "", so a POST is still sent with an empty form body.
				final String postParamsAsString = toPostParamsString(clientParams);
				outputStream = connection.getOutputStream();
				// getBytes() without a charset uses the platform default encoding; the same holds
				// for the body below.
				final byte[] byteRequest = postParamsAsString.getBytes();
				outputStream.write(byteRequest);
				outputStream.flush();
			}

			// send the body
			if ((body != null) && !"".equalsIgnoreCase(body)) {
				outputStream = connection.getOutputStream();
				final byte[] byteRequest = body.getBytes();
				outputStream.write(byteRequest);
				outputStream.flush();
			}
			return connection;
		} catch (final IOException e) {
			// Logging depends on debug mode, but the exception is always rethrown wrapped as
			// BackendException.
			if (Globals.DEBUG_MODE) {
				Utils.logError(e);
			}
			throw new BackendException(e);
		}
	}

	/**
	 * Creates a list with Apache-Headers from the Map<String,String>.
	 * 
	 * @param headerParams
	 * @return Apache-Headers
	 */
	public static List<Header> createHeaderList(final Map<String, String> headerParams) {
		// Null input gives an empty list; header order follows the map's iteration order.
		final List<Header> headerList = new ArrayList<Header>();
		if (headerParams != null) {
			final Set<Entry<String, String>> entries = headerParams.entrySet();
			for (final Entry<String, String> entry : entries) {
				final String key = entry.getKey();
				final String value = entry.getValue();

				final BasicHeader header = new BasicHeader(key, value);

				headerList.add(header);
			}
		}

		return headerList;
	}

	private static URL createUrl(final String remoteUrl) throws BackendException {
		final URL url;
		try {
			// Only the URL syntax is checked here; no network access happens yet.
			url = new URL(remoteUrl);
		} catch (final MalformedURLException e) {
			throw new BackendException(e);
		}
		return url;
	}

	/**
	 * Baut eine Http-Verbindung auf.
	 * 
	 * @return HttpURLConnection
	 * @throws BackendException
	 */
	public static HttpURLConnection openHttpConnection(final String remoteUrl, final String body, final String httpMethod, final Map<String, String> postParams, final Map<String, String> headerParamsMap) throws BackendException {
		final URL url = createUrl(remoteUrl);
		HttpURLConnection connection;
		try {
			// This is a system property, so it turns off HTTP keep-alive for every later
			// connection in the process, not just this one.
			System.setProperty("http.keepAlive", "false");

			// openConnection does not connect yet; connecting happens when configureConnection
			// asks for the output stream, or later when the caller reads the response.
			connection = (HttpURLConnection) url.openConnection();

		} catch (final IOException e) {
			throw new BackendException(e);
		}

		// Uses the 20-second default connect timeout.
		return configureConnection(connection, body, httpMethod, postParams, headerParamsMap, CONNECTION_TIMEOUT);
	}

	/**
	 * Creates a HTTP connection with additional parameters
	 * 
	 * @param remoteUrl
	 * @param body
	 * @param httpMethod
	 * @param postParams
	 * @param headerParamsMap
	 * @param connectionTimeoutMilliSeconds
	 * @return
	 * @throws BackendException
	 *             Same as
	 *             {@link #openHttpConnection(String, String, String, Map, Map)}
	 */
	public static HttpURLConnection openHttpConnection(final String remoteUrl, final String body, final String httpMethod, final Map<String, String> postParams, final Map<String, String> headerParamsMap, final int connectionTimeoutMilliSeconds) throws BackendException {
		// Same steps as the five-argument overload, except that the connect timeout comes from the
		// caller.
		final URL url = createUrl(remoteUrl);
		HttpURLConnection connection;
		try {
			System.setProperty("http.keepAlive", "false");

			connection = (HttpURLConnection) url.openConnection();

		} catch (final IOException e) {
			throw new BackendException(e);
		}

		return configureConnection(connection, body, httpMethod, postParams, headerParamsMap, connectionTimeoutMilliSeconds);
	}

	/**
	 * Creates a HTTPS connection.
	 * 
	 * @param remoteUrl
	 * @param body
	 * @param httpMethod
	 * @param postParams
	 * @param headerParamsMap
	 * @return
	 * @throws BackendException
	 *             Same as
	 *             {@link #openHttpConnection(String, String, String, Map, Map)}
	 */
	public static HttpsURLConnection openHttpsConnection(final String remoteUrl, final String body, final String httpMethod, @Nullable final Map<String, String> postParams, final Map<String, String> headerParamsMap) throws BackendException {
		final URL url = createUrl(remoteUrl);
		try {
			System.setProperty("http.keepAlive", "false");

			// The cast needs an https URL; an http URL yields a plain HttpURLConnection and a
			// ClassCastException, which the IOException handler does not catch.
			final HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			// postParams may be null; configureConnection then writes an empty form for POST.
			return (HttpsURLConnection) configureConnection(connection, body, httpMethod, postParams, headerParamsMap, CONNECTION_TIMEOUT);
		} catch (final IOException e) {
			throw new BackendException(e);
		}

	}

	/**
	 * Builds a form-encoded string by prefixing each entry with "&" and dropping the leading "&"
	 * at the end. Example: {a="1", b="x y"} gives "&a=1&b=x+y", then "a=1&b=x+y". Only values are
	 * URL-encoded, with the one-argument encode and the platform default charset; keys are
	 * appended as given. A null or empty map returns "".
	 */
	@FindBugs(note = "We need the key and the value of the map")
	public static String toPostParamsString(final Map<String, String> paramMap) {
		String postData = "";
		if (paramMap != null) {
			final Set<Entry<String, String>> entries = paramMap.entrySet();
			final StringBuffer buffer = new StringBuffer();
			for (final Entry<String, String> entry : entries) {
				final String key = entry.getKey();
				final String value = entry.getValue();
				buffer.append("&");
				buffer.append(key);
				buffer.append("=");
				buffer.append(URLEncoder.encode(value));
			}

			postData = buffer.toString();
			// remove first &
			if (postData.length() > 1) {
				postData = postData.substring(1);
			}
		}
		return postData;
	}
}
