package de.meldalio.oauth2.http;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.interfaces.AuthorisationEnvironment;

import de.meldalio.oauth2.exception.OAuthException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * <ConnectorOAuth> is used to communicate with the OAuth server of telekom.
 */
public class ConnectorOAuth {
	
	private final static String TAG = ConnectorOAuth.class.getSimpleName();

	private static final String POST_KEY_CLIENT_ID = "client_id";
    private static final String POST_KEY_GRANT_TYPE = "grant_type";
    private static final String POST_KEY_REFRESH_TOKEN = "refresh_token";
    private static final String POST_KEY_SCOPE = "scope";
    private static final String POST_KEY_REDICT_URI = "redirect_uri";
    private static final String POST_KEY_CODE = "code";
    private static final String POST_KEY_TOKEN = "token";
    private static final String POST_KEY_TOKEN_TYPE = "token_type";
    private static final String POST_VALUE_TOKEN_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String POST_VALUE_GRANT_TYPE_AUTHORISATION_CODE = "authorization_code";
    private static final String POST_VALUE_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    
	/**
	 * Constructor.
	 */
	private ConnectorOAuth() {
	}
	
	/**
	 * Posts the given parameters to the given URI and checks the server response.
	 * 
	 * @param uri The URL of the REST service that shall be called.
	 * @param headerParams The header parameters that shall be set.
	 * @param postParams The POST parameters that shall be sent.
	 * @param debugLogging Must be true if logging shall be used or false otherwise.
	 * 
	 * @throws OAuthException If the request failed or the server returned an error.
	 * 
	 * @return The server response as String.
	 */
	protected static String processRequest(String uri, Map<String, String> headerParams, Map<String, String> postParams, boolean debugLogging) throws OAuthException{
		List<Header> headerList = HttpUtils.createHeaderList(headerParams);
		// Headers and body are built in the maps' iteration order, which a HashMap leaves
		// unspecified.
		String postBodyString = HttpUtils.createPostParamsString(postParams);

		ServerResponse response = ProxyConnector.getInstance().post(uri, headerList, postBodyString);
		// Throws for 401, 403, 404 and 500. Any status other than 200, 204, 206 or 412 also has
		// its body parsed for a ResponseInfo error. Only a response that passes these checks has
		// its body returned.
		HttpUtils.checkServerResponse(response, uri, debugLogging);
		return response.getResult();
	}
	
	/**
	 * Sends a request to the Telekom OAuth server to get a Access Token back. The call is blocking
	 * so it should be executed in a background task.
	 * 
	 * @param env
	 * Instance with several configuration settings. 
	 * 
	 * @param authorizationCode
	 * Authorization Code received after login. 
	 * 
	 * @throws OAuthException
	 * Any problem during communication with the OAuth server.
	 * 
	 * @return
	 * JSON-String with the OAuth token or state information.  
	 */
    public static String sendRequestForAccessTokenWithAuthorisationCode(AuthorisationEnvironment env, String authorizationCode) throws OAuthException
    {
        String uri = env.getUrlAuthAccessToken();
        String customUserAgent = env.getCustomUserAgent();
		Map<String,String> headerParams = new HashMap<String, String>();
		headerParams.put(HttpUtils.HEADER_KEY_CONTENT_TYPE, HttpUtils.HEADER_VALUE_CONTENT_TYPE_OAUTH);
		// The User-Agent header is sent only for a non-null, non-empty value.
		if(customUserAgent != null && !"".equals(customUserAgent))
			headerParams.put(HttpUtils.HEADER_KEY_USER_AGENT, customUserAgent);
		
		// Every value must be non-null, because createPostParamsString passes each one to
		// URLEncoder.encode, which throws NullPointerException on null.
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put(POST_KEY_CLIENT_ID, env.getOAuthClientId());
		postParams.put(POST_KEY_GRANT_TYPE, POST_VALUE_GRANT_TYPE_AUTHORISATION_CODE);
		postParams.put(POST_KEY_CODE, authorizationCode);
		postParams.put(POST_KEY_SCOPE, env.getOAuthScope());
		postParams.put(POST_KEY_REDICT_URI, env.getUrlOAuthLoginRedirect());

        return processRequest(uri, headerParams, postParams, env.isDebugEnabled());
    }

    
	/**
	 * Sends a request to the Telekom OAuth server to get a Access Token with a Refresh Token back. The call is blocking
	 * so it should be executed in a background task.
	 * 
	 * @param env
	 * Instance with several configuration settings. 
	 * 
	 * @param refreshToken
	 * Previously retrieved refresh-token which will be retransmitted to get a new access-token. 
	 * 
	 * @throws OAuthException
	 * Any problem during communication with the OAuth server.  
	 * 
	 * @return
	 * JSON-String with the OAuth token or state information.  
	 */
    public static String sendRequestForAccessTokenWithRefreshToken(AuthorisationEnvironment env, String refreshToken) throws OAuthException
    {
        String uri = env.getUrlAuthAccessToken();

		Map<String,String> headerParams = new HashMap<String, String>();
		headerParams.put(HttpUtils.HEADER_KEY_CONTENT_TYPE, HttpUtils.HEADER_VALUE_CONTENT_TYPE_OAUTH);
    	String customUserAgent = env.getCustomUserAgent();
		if(customUserAgent != null && !"".equals(customUserAgent))
			headerParams.put(HttpUtils.HEADER_KEY_USER_AGENT, customUserAgent);
		
		// Only client id, grant type and refresh token are sent here. Scope and redirect URI are
		// left out.
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put(POST_KEY_CLIENT_ID, env.getOAuthClientId());
		postParams.put(POST_KEY_GRANT_TYPE, POST_VALUE_GRANT_TYPE_REFRESH_TOKEN);
		postParams.put(POST_KEY_REFRESH_TOKEN, refreshToken);

        return processRequest(uri, headerParams, postParams, env.isDebugEnabled());
    }

    
	/**
	 * Sends a request to the Telekom OAuth server to revoke the Refresh Token on server side. The call is blocking
	 * so it should be executed in a background task.
	 * 
	 * @param env
	 * Content with global configuration properties like the current REST-api base-url etc. 
	 * 
	 * @param refreshToken
	 * Refresh token which has to be revoked. 
	 * 
	 * @throws OAuthException
	 * Any problem during communication with the OAuth server.  
	 * 
	 * @return
	 * The server response as String. 
	 */
    public static String sendRequestRevokeRefreshToken(AuthorisationEnvironment env, String refreshToken) throws OAuthException
    {
        // Revocation posts to its own endpoint, not to the access token URL.
        String uri = env.getUrlAuthRevokeToken();
        
		Map<String,String> headerParams = new HashMap<String, String>();
		headerParams.put(HttpUtils.HEADER_KEY_CONTENT_TYPE, HttpUtils.HEADER_VALUE_CONTENT_TYPE_OAUTH);
    	String customUserAgent = env.getCustomUserAgent();
		if(customUserAgent != null && !"".equals(customUserAgent))
			headerParams.put(HttpUtils.HEADER_KEY_USER_AGENT, customUserAgent);
		
		// token_type marks the token being revoked as a refresh token.
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put(POST_KEY_CLIENT_ID, env.getOAuthClientId());
		postParams.put(POST_KEY_TOKEN, refreshToken);
		postParams.put(POST_KEY_TOKEN_TYPE, POST_VALUE_TOKEN_TYPE_REFRESH_TOKEN);

        return processRequest(uri, headerParams, postParams, env.isDebugEnabled());
    }
}
