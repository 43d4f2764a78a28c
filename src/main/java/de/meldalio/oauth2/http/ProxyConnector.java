/*
 * Sends POST and PUT requests through an Apache DefaultHttpClient and turns each reply into a
 * ServerResponse of status code and body text. getInstance creates the instance lazily, and the
 * constructor assigns the static client, so calls go through the client made at first use. Neither
 * post nor put checks the status code; callers such as ConnectorOAuth run
 * HttpUtils.checkServerResponse on the result. Transport and body-reading failures surface as
 * OAuthServerException, and encoding failures as OAuthException.
 */
package de.meldalio.oauth2.http;

import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.exceptions.BackendException;

import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.exception.OAuthServerException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class ProxyConnector {

	private static final String TAG = ProxyConnector.class.getSimpleName();

	/**
	 * Static but set in the constructor, so it exists only after getInstance has run once.
	 */
	private static HttpClient androidHttpClient;
	private static ProxyConnector instance;

	/**
	 * Creates the instance on the first call without locking and returns the same object
	 * afterwards.
	 */
	public static ProxyConnector getInstance() {
		if (instance == null) {
			instance = new ProxyConnector();
		}
		return instance;
	}

	private ProxyConnector() {

		Log.w(TAG, "FIXME - creating DefaultHttpClient which ignores ssl exception. thanks weltbild servers.");
		androidHttpClient = new DefaultHttpClient();

	}

	private void addHeaders(List<Header> headerList, HttpUriRequest rq) {

		if(headerList != null) {
			for(Header header : headerList) {
				rq.addHeader(header);
			}
		}

	}


	private StringEntity createStringEntity(String requestString) throws OAuthException {
		StringEntity entity;
		try {
			// Encodes the body as UTF-8; the unsupported-encoding case is wrapped as
			// OAuthException.
			entity = new StringEntity(requestString, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new OAuthException(e);
		}
		return entity;
	}

	/**
	 * Runs the request and reads the full reply; protocol and I/O errors become
	 * OAuthServerException carrying only their localized message, not the cause. Any HTTP status,
	 * including 4xx and 5xx, comes back as a normal response.
	 */
	private ServerResponse executeRequest(HttpUriRequest request) throws OAuthServerException
	{
		try {
			Log.d(TAG, "executing request...");
			HttpResponse response = androidHttpClient.execute(request);
			ServerResponse serverResponse = getResponseContent(response);
			return serverResponse;

		} catch (ClientProtocolException e) {
			throw new OAuthServerException(e.getLocalizedMessage());
		} catch (IOException e) {
			throw new OAuthServerException(e.getLocalizedMessage());
		}
	};

	private ServerResponse getResponseContent(HttpResponse httpResponse) throws OAuthServerException{

		ServerResponse myresponse;
		int statuscode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity entity = httpResponse.getEntity();
		String resultString = "";

		// A reply without an entity yields an empty body string rather than null; for a status
		// outside the accepted set, checkResponseStatus then fails to parse it and throws
		// OAuthResponseException.
		if(entity != null)
		{
			try {
				resultString = EntityUtils.toString(entity);
			} catch (IOException e) {
				throw new OAuthServerException("could not retrieve the entity content as String!", e);
			}
		}

		myresponse = new ServerResponse(statuscode, resultString, null);
		return myresponse;

	}

	/**
	 * Builds and sends a POST with the given headers and a UTF-8 body, normally the form string
	 * from HttpUtils.createPostParamsString.
	 */
	public ServerResponse post(String url,List<Header> headerList, String requestString) throws OAuthException {

		Log.d(TAG, "POST url = " + url);
		Log.d(TAG, "headers = " + Arrays.toString(headerList.toArray()));
		// The request body carries tokens and authorization codes, so only its length is logged.
		Log.d(TAG,"rq string length = " + (requestString != null ? requestString.length() : 0));
		HttpPost postRequest = new HttpPost(url);
		StringEntity entity = createStringEntity(requestString);
		addHeaders(headerList, postRequest);
		postRequest.setEntity(entity);
		ServerResponse serverResponse = executeRequest(postRequest);
		return serverResponse;
	}

	/**
	 * Same steps as post but without logging; it is declared with the wider BackendException, of
	 * which OAuthException is a subtype.
	 */
	public ServerResponse put(String url,List<Header> headerList, String reqestString) throws BackendException {

		HttpPut putRequest = new HttpPut(url);
		StringEntity entity = createStringEntity(reqestString);
		addHeaders(headerList, putRequest);
		putRequest.setEntity(entity);
		ServerResponse serverResponse = executeRequest(putRequest);
		return serverResponse;
	}

	

}
