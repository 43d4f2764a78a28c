/*
 * Supplies the pieces of an OAuth authorisation request: key names for skin, user, device,
 * mandator and partner mandator with matching values, the base and redirect URLs, scope, client id
 * and user agent.
 */
package com.meldalio.commons.interfaces;

public interface AuthorisationParameter {

	
	public String  getOAuthSkinKey(); 

	public String  getOAuthUserIdKey(); 
	public String  getOAuthDeviceIdKey(); 
	public String  getOAuthMandatorIdKey(); 
	public String  getOAuthPartnerMandatorIdKey();
	
	public String  getOAuthSkinValueDe();
	public String  getOAuthSkinValueEn();
	public String  getOAuthSkinValueIt();

	public String  getOAuthSkinValueNl();

	public String  getUrlOAuthAuthorizationBase();

	public String  getUrlOAuthLoginRedirect();

	public String  getOAuthScope(); 

	public String  getOAuthClientId(); 

	public String  getCustomUserAgent(); 

	public String getOAuthMandatorIdValue();

	public String getOAuthPartnerMandatorIdValue();

	public String getOAuthDeviceIdValue();
	
	public String getOAuthUserIdValue();

	/**
	 * Parameterised skin lookup alongside the fixed getters for De, En, It and Nl.
	 */
	String getOAuthSkinValue(String string);

	
}
