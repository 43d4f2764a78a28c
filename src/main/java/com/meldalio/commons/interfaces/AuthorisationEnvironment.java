/*
 * Accessors for OAuth settings: scope, client id, redirect and token URLs, user agent and a debug
 * flag.
 */
package com.meldalio.commons.interfaces;

public interface AuthorisationEnvironment {

	public String  getOAuthScope(); 

	public String  getCustomUserAgent(); 
	
	public String  getUrlOAuthLoginRedirect();

	public String  getOAuthClientId();

	public String  getUrlAuthAccessToken();

	public boolean isDebugEnabled();

	String getUrlAuthRevokeToken();
	
}
