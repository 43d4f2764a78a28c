/*
 * Keeps demo-mode authentication state in one process-wide instance, holding the access token
 * given at first creation plus device and user identifiers in memory only. init must store the
 * Android Context before any method that passes tmcontext to AuthUtils, which supplies the device
 * key and refresh token and performs re-login. Access-token checks read only the field, so after a
 * failed re-login the instance reports itself unauthenticated. A conflicting user id from
 * onReceiveUserId waits in tempUserId until persistTempUserId adopts it.
 */
package com.meldalio.tolino.authentication.client;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;

import java.io.IOException;

/**
 * A singleton containing the authentication tokens for demo mode.
 */
public final class DemoTokenManager implements AuthenticationInterface {
	private static DemoTokenManager instance;
	/**
	 * Static, so every instance shares the Context set by init; it stays null until init runs.
	 */
	private static Context tmcontext = null;
	private String deviceId = "";
	private String deviceKey = "";
	private String userId = "";
	private String facebookAccessToken = "";
	private String twitterOAuthToken = "";
	private String twitterOAuthSecret = "";
	private String accessToken = "";
	private String refreshToken = "";
	private String adobeId = "";

	private String tempUserId = null;

	/**
	 * Singleton getter for the token manager.
	 * @return The singleton
	 */
	public static DemoTokenManager getInstance(String demoToken) {
		// Only the first call creates the instance; the demoToken of any later call is ignored, so
		// the access token stays the first one given until a re-login or onReceiveAccessToken
		// replaces it.
		if (instance == null) {
			instance = new DemoTokenManager(demoToken);
		}
		return instance;
	}
	
	private DemoTokenManager(String demoToken) {
		this.accessToken = demoToken;
	}

	public static void init(Context context) {
		tmcontext = context;
	}

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public String getDeviceId() {
		Logger.d("Device Id: " + deviceId);
		return deviceId;
	}

	@Override
	public String getDeviceKey() {
		Logger.d("Device Key requested");
		// Reloaded from the account on every call, so it overwrites whatever onReceiveDeviceKey
		// stored in the field.
		deviceKey = AuthUtils.getDeviceKey(tmcontext);
		return deviceKey;
	}

	public String getFacebookAccessToken() {
		Logger.d("Facebook Access Token requested");
		return facebookAccessToken;
	}

	/**
	 * @return the current refresh token
	 */
	public String getRefreshToken(boolean showLogin) {
		try {
			// If AuthUtils throws, the field keeps its earlier value, which is "" until a fetch
			// has succeeded.
			refreshToken = AuthUtils.getRefreshToken(tmcontext, showLogin);
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return refreshToken;
	}

	@Override
	public boolean hasRefreshToken() {
		getRefreshToken(false);
		// Whitespace counts as missing: "  " trims to "" and yields false.
		return !(refreshToken == null || "".equals(refreshToken.trim()));
	}

	@Override
	public boolean isAuthenticated() {
		// Here getAccessToken only returns the field, so the result is false once a failed
		// re-login has left it null.
		getAccessToken();
		return !(accessToken == null || accessToken.equals(""));
	}

	@Override
	public void onAuthenticationFailed() {
		Logger.w("Authentication failed - trying to relogin");
		// Cleared before the fetch so that any exception leaves null rather than the rejected
		// token.
		accessToken = null;
		AuthUtils.invalidateAuthToken(tmcontext);
		try {
			accessToken = AuthUtils.getAuthToken(tmcontext, true);
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAuthenticationFailed(boolean showLogin) throws BackendException {
		Logger.w("Authentication failed - trying to relogin");
		accessToken = null;
		AuthUtils.invalidateAuthToken(tmcontext);
		try {
			accessToken = AuthUtils.getAuthToken(tmcontext, showLogin);
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReceiveAccessToken(String accessToken) {
		// With an account present, the argument is dropped before validation, so even null or ""
		// is ignored without an exception.
		if(AuthUtils.hasAccount(tmcontext)) {
			return;
		}
		if (accessToken == null || accessToken.equals("")) {
			throw new IllegalArgumentException("access token expected!");
		}
		this.accessToken = accessToken;

		Logger.d("TokenManager.setAccessToken called");
	}

	@Override
	public void onReceiveDeviceId(String deviceId) throws BackendException {
		if (deviceId == null) {
			throw new IllegalArgumentException("Parameter deviceId has to be non null");
		}
		this.deviceId = deviceId;
	}

	@Override
	public void onReceiveDeviceKey(@NonNull String deviceKey) throws BackendException {
		if (deviceKey == null) {
			throw new IllegalArgumentException("Parameter deviceKey has to be non null");
		}
		// Whenever this line is reached the field ends up equal to the argument; only an equal,
		// non-empty key skips the assignment.
		if (this.deviceKey.length() == 0 || !this.deviceKey.equals(deviceKey)) {
			this.deviceKey = deviceKey;
		}
	}

	@Override
	public void onReceiveUserId(String userId) throws BackendException {
		// The text "null" is treated like a missing id. Example: with "a" stored, receiving null
		// gives "", which differs from "a", so tempUserId becomes "" and the exception is thrown,
		// and a later persistTempUserId then does nothing.
		if (userId == null || userId.equals("null")) {
			userId = "";
		}
		if (!userId.equals(this.userId)) {
			if (this.userId == null || this.userId.length() == 0) {
				persistUserId(userId);
			} else {
				// a different user is already stored; keep the new one until it is confirmed
				tempUserId = userId;
				throw new BackendWrongUserException();
			}
		}

	}
	
	public void persistTempUserId() throws BackendException {
		// Acts only on a non-empty pending id, so calling it twice or without a prior conflict
		// leaves userId unchanged.
		if (tempUserId != null && !"".equals(tempUserId)) {
			persistUserId(tempUserId);
		}
	}
	
	
	
	private void persistUserId(String userId) throws BackendException{
		this.userId = userId;
		// Clearing the pending id after adoption keeps a later persistTempUserId from reapplying
		// it.
		tempUserId = "";
	}

	@Override
	public void resetUserId() throws BackendException {
		persistUserId("");
	}

	@Override
	public boolean isDemoMode() {
		return true;
	}

}
