/*
 * Builds the header list and form-encoded body for OAuth POSTs and validates the reply.
 * ConnectorOAuth.processRequest calls createHeaderList and createPostParamsString, posts through
 * ProxyConnector, then passes the ServerResponse to checkServerResponse. That method first sorts
 * the status code in checkStatusCodeAndThrow, which throws for 401, 403, 404 and 500. Only for
 * codes outside its accepted set does it fall back to checkResponseStatus, which reads the
 * ResponseInfo object of the JSON body. A normal return means the reply is accepted, and its body
 * goes back to the caller.
 */
package de.meldalio.oauth2.http;

import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;

import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.exception.OAuthHttpException;
import de.meldalio.oauth2.exception.OAuthResponseException;
import de.meldalio.oauth2.exception.OAuthServerException;
import de.meldalio.oauth2.exception.OAuthUnauthorizedException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {


	private static final String LOG_TAG = HttpUtils.class.getSimpleName();

	
	static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
	static final String HEADER_KEY_USER_AGENT = "User-Agent";
	/**
	 * Content-Type for form bodies, matching the key=value&key=value format that
	 * createPostParamsString produces.
	 */
	static final String HEADER_VALUE_CONTENT_TYPE_OAUTH = "application/x-www-form-urlencoded";

	/**
	 * Decides unexpected status codes from the body. A missing ResponseInfo, a non-JSON body, or a
	 * missing message, serviceName or responseStatus key each ends in OAuthResponseException. A
	 * negative responseStatus ends in OAuthHttpException, and zero or more returns normally.
	 */
	public static void checkResponseStatus(String serverResponseString, int httpResponseCode, boolean isDebugEnabled) throws OAuthException {

		try {
			JSONObject jsonObject = new JSONObject(serverResponseString);
			jsonObject = jsonObject.optJSONObject("ResponseInfo");
		
			if(jsonObject == null) {
				// Thrown inside the try but is not a JSONException, so it passes the catch below
				// unchanged.
				throw new OAuthResponseException("Server returned the error code: " + httpResponseCode);
			}

			String errormessage = jsonObject.getString("message");
			String servicename = jsonObject.getString("serviceName");
			
			int responseStatus = jsonObject.getInt("responseStatus");
			
			// Example: status 400 with responseStatus -1 gives an OAuthHttpException whose message
			// holds the service name and message, with setHttpErrorCode recording 400 and making
			// isHttpError() true.
			if(responseStatus < 0) {
				OAuthHttpException exception = new OAuthHttpException("Servic name: " + servicename + " errormessage: " + errormessage);
				exception.setHttpErrorCode(httpResponseCode);
				throw exception;
			}
		}catch (JSONException e) {
			// Any JSON failure, including a wrong type for responseStatus, is reported only by
			// status code; the JSONException itself is not kept.
			if(isDebugEnabled)
				Log.i(LOG_TAG,"Fehler beim Parsen vom ResponseInfo!");
			throw new OAuthResponseException("Server returned the error code: " + httpResponseCode);
		}
	}

	
	public static void checkServerResponse(ServerResponse serverResponse, String calledURL, boolean isDebugEnabled) throws OAuthException {

		int httpResponseCode = serverResponse.getStatusCode();
		String serverResponseString = serverResponse.getResult();

		// Unexpected status codes are checked against the ResponseInfo of the body.
		if(!checkStatusCodeAndThrow(httpResponseCode, calledURL, isDebugEnabled)) {
			checkResponseStatus(serverResponseString, httpResponseCode, isDebugEnabled);
		}
	}

	
	/**
	 * The status code will be checked. Status codes 401, 403, 404 and 500 lead to an exception.
	 * 
	 * @param httpResponseCode The returned http status code.
	 * @param calledURL The URL of that request.
	 * @param isDebugEnabled <true> means that the status code will be logged.
	 * @throws OAuthUnauthorizedException thrown when the status code 401 or 403 is returned as result.
	 * @throws OAuthServerException The returned status code is 500.
	 * @throws OAuthHttpException The returned status code is 404.
	 * @return <true> if the status code is 200, 204, 206 or 412, <false> otherwise.
	 */
	
	public static boolean checkStatusCodeAndThrow(int httpResponseCode, String calledURL, boolean isDebugEnabled) throws OAuthUnauthorizedException, OAuthServerException, OAuthHttpException {

		if(isDebugEnabled)
			Log.d(LOG_TAG, "Server response code: "+ httpResponseCode + " | " + calledURL);

		if (httpResponseCode == HttpStatus.SC_UNAUTHORIZED || httpResponseCode == HttpStatus.SC_FORBIDDEN)
			throw new OAuthUnauthorizedException("Unauthorized. Http return code: " + httpResponseCode, httpResponseCode);
		else if (httpResponseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
			throw new OAuthServerException(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Internal Server Error. Http return code: " + HttpStatus.SC_INTERNAL_SERVER_ERROR);
		else if (httpResponseCode == HttpStatus.SC_NOT_FOUND)
			throw new OAuthHttpException("Not Found. Http return code: " + httpResponseCode, HttpStatus.SC_NOT_FOUND);

		// Example: 200 returns true and skips the body check; 302 or 400 return false, so
		// checkServerResponse inspects ResponseInfo.
		return httpResponseCode == HttpStatus.SC_OK || httpResponseCode == HttpStatus.SC_NO_CONTENT || httpResponseCode == HttpStatus.SC_PRECONDITION_FAILED || httpResponseCode == HttpStatus.SC_PARTIAL_CONTENT;
	}

	
	/**
	 * A null map yields an empty list; headers follow the map's iteration order, which for a
	 * HashMap is unspecified.
	 */
	public static List<Header> createHeaderList(Map<String, String> headerParams) {

		List<Header> headerList = new ArrayList<Header>();
		BasicHeader basicHeader;

		if(headerParams != null)
		{
			Set<Entry<String, String>> entrySet = headerParams.entrySet();
	
			for(Entry<String, String> entry : entrySet)
			{
	
				String key = entry.getKey();
				String value = entry.getValue();
	
				basicHeader = new BasicHeader(key, value);
				headerList.add(basicHeader);
			}
		}

		return headerList;
		
	}
	
	/**
	 * Joins entries as key=value pairs separated by &, URL-encoding only the values with the
	 * platform default charset, while keys are appended as given. Example: {scope: "a b", code:
	 * "x"} gives "scope=a+b&code=x" in map iteration order.
	 */
	public static String createPostParamsString(Map<String,String> postParams) {

		String postBodyString = "";
        
        if(postParams != null)
        {
        	Set<Entry<String, String>> entrySet = postParams.entrySet();
        	StringBuffer buffer = new StringBuffer();
        	for(Entry<String, String> entry: entrySet) {
        		String key = entry.getKey();
        		String value = entry.getValue();
	
        		// Each pair is prefixed with &, and the leading one is cut off below.
        		buffer.append("&");
        		buffer.append(key);
        		buffer.append("=");
        		buffer.append(URLEncoder.encode(value));
	        }
	        postBodyString = buffer.toString();
	        
	        // A null or empty map leaves the empty string.
	        if (postBodyString.length() > 1)
	        	postBodyString = postBodyString.substring(1); 
        }
        
        return postBodyString;
	}
	
}
