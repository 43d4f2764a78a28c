package com.meldalio.commons.interfaces;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.exceptions.BackendException;

/**
 * There are two onAuthenticationFailed overloads, and only one of them takes the forceDownLoad
 * flag.
 */
public interface AuthenticationInterface {


	
	public boolean isDemoMode(); 
	
	/**
	 * @param forceDownLoad true when the access token has to be reloaded from the server 
	 */
	public void onAuthenticationFailed(boolean forceDownLoad) throws BackendException;
	
    /**
     * Called when the access token is invalid or not available, so that the implementation
     * can refresh or restore it.
     */
    public void onAuthenticationFailed() throws BackendException;
	
	/**
	 * The receive and reset methods declare BackendException, so storing a token, id or key may
	 * fail and callers must handle it.
	 */
	public void onReceiveAccessToken(@NonNull String accessToken) throws BackendException;

	public void onReceiveUserId(String userId) throws BackendException;
	
	public boolean isAuthenticated();
	
	public boolean hasRefreshToken();
	
	/**
	 * return the access token. Can be <b>null</b>.
	 */
	public String getAccessToken(); 

	public void resetUserId() throws BackendException;
	
	/**
	 * Device id and device key each pair a getter with a receive method whose argument is
	 * non-null.
	 */
	public String  getDeviceId();
	
	public void    onReceiveDeviceId(@NonNull String myDeviceId) throws BackendException;
	
	
	public String  getDeviceKey();

	public void    onReceiveDeviceKey(@NonNull String myDeviceKey) throws BackendException;
	
}
