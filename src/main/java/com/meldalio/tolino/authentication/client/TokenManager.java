/*
 * Holds signed-in state in one process-wide instance: device id, refresh token, user id, social
 * tokens and Adobe id are mirrored in an EncryptedProperties file, while the access token, refresh
 * token and device key are read from the Android account through AuthUtils. init must run before
 * getInstance, since it stores the Context and opens the properties that the constructor loads,
 * with missing entries becoming empty strings. Each set method updates the field, then the
 * property, then calls persistData to save the file. Conflicting user ids wait in tempUserId until
 * persistTempUserId stores them.
 */
package com.meldalio.tolino.authentication.client;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.EncryptedProperties;

import java.io.IOException;

/**
 * A singleton containing the authentication tokens.
 */
public final class TokenManager implements AuthenticationInterface {
	private static TokenManager instance;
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
	/**
	 * Starts false; while false, getAccessToken replaces the field with the account's token on
	 * every call.
	 */
	private boolean isInDemoMode = false;

	private String tempUserId = null;
	private static final String KEY_DEVICE_KEY = "device_key";

	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_REFRESH_TOKEN = "refreshToken";
	private static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private static final String KEY_TWITTER_OAUTH_TOKEN = "twitter_oauth_token";
	private static final String KEY_TWITTER_OAUTH_SECRET = "twitter_oauth_secret";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_ADOBE_ID = "adobeId";
	
	private static final String APP_ID = "TOLINO";
	private static final String PROPERTIES_FILENAME = "tolino.properties";
	
	/**
	 * Static and shared; null until init, and the set and persist methods need it non-null.
	 */
	private static EncryptedProperties encryptedProperties;

	private TokenManager() {
		// If init has not run, the instance keeps the empty defaults, and getInstance caches it,
		// so the stored values are not loaded later.
		if(encryptedProperties == null){
			return;
		}
		deviceId = encryptedProperties.getProperty(KEY_DEVICE_ID);
		if (deviceId == null) {
			deviceId = "";
		}
		refreshToken = encryptedProperties.getProperty(KEY_REFRESH_TOKEN);
		if (refreshToken == null) {
			refreshToken = "";
		}
		userId = encryptedProperties.getProperty(KEY_USER_ID);
		if (userId == null) {
			userId = "";
		}
		facebookAccessToken = encryptedProperties.getProperty(KEY_FACEBOOK_ACCESS_TOKEN);
		if (facebookAccessToken == null) {
			facebookAccessToken = "";
		}
		twitterOAuthToken = encryptedProperties.getProperty(KEY_TWITTER_OAUTH_TOKEN);
		if (twitterOAuthToken == null) {
			twitterOAuthToken = "";
		}
		twitterOAuthSecret = encryptedProperties.getProperty(KEY_TWITTER_OAUTH_SECRET);
		if (twitterOAuthSecret == null) {
			twitterOAuthSecret = "";
		}
		adobeId = encryptedProperties.getProperty(KEY_ADOBE_ID);
		if (adobeId == null) {
			adobeId = "";
		}
	}

	/**
	 * Singleton getter for the token manager.
	 * @return The singleton
	 */
	public static TokenManager getInstance() {
		if (instance == null) {
			instance = new TokenManager();
		}
		return instance;
	}

	public static void init(Context context) {
		tmcontext = context;
		encryptedProperties = new EncryptedProperties(APP_ID, context, PROPERTIES_FILENAME);
	}

	/**
	 * deletes the authentication tokens only
	 */
	public void deleteAuthTokensOnly() throws BackendException {
		// The account goes first, then each token field is cleared with its property. userId,
		// deviceId and deviceKey are kept, and the single persistData at the end saves all changes
		// at once.
		AuthUtils.removeAccount(tmcontext);
		refreshToken = "";
		encryptedProperties.setProperty(KEY_REFRESH_TOKEN, refreshToken);
		
		facebookAccessToken = "";
		encryptedProperties.setProperty(KEY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
		
		twitterOAuthToken = "";
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_TOKEN, twitterOAuthToken);
		
		twitterOAuthSecret = "";
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_SECRET, twitterOAuthSecret);
		
		// The access token has no property key, so it is cleared in memory only.
		accessToken = "";
		adobeId = "";
		encryptedProperties.setProperty(KEY_ADOBE_ID, adobeId);
		
		persistData();
	}


	
	/**
	 * deletes the device id and all authentication tokens
	 */
	public void deleteTokens() throws BackendException {
		deviceId = "";
		// Saved by the persistData call inside deleteAuthTokensOnly, so both deletions land in one
		// write.
		encryptedProperties.setProperty(KEY_DEVICE_ID, deviceId);
		
		deleteAuthTokensOnly();
	}

	@Override
	public String getAccessToken() {
		// Outside demo mode the field is always replaced with the account's current token, so
		// onReceiveAccessToken values last only until the next call.
		if (!this.isInDemoMode) {
			accessToken = AuthUtils.getAuthToken(tmcontext);
		}
		Logger.d("Access Token requested");
		return accessToken;
	}

	public String getAdobeId() {
		Logger.d("Adobe Id: " + adobeId);

		return adobeId;
	}

	public void setAdobeId(String adobeId) throws BackendException {
		// Null is rejected but "" is accepted, which is how deleteAuthTokensOnly clears the id.
		if (adobeId == null) {
			throw new IllegalArgumentException("adobe id expected");
		}
		this.adobeId = adobeId;
		encryptedProperties.setProperty(KEY_ADOBE_ID, adobeId);
		persistData();
	}

	@Override
	public String getDeviceId() {
		Logger.d("Device Id: " + deviceId);
		return deviceId;
	}

	@Override
	public String getDeviceKey() {
		Logger.d("Device Key requested");
		deviceKey = AuthUtils.getDeviceKey(tmcontext);
		return deviceKey;
	}

	public String getFacebookAccessToken() {
		Logger.d("Facebook Access Token requested");
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) throws BackendException {
		if (facebookAccessToken == null) {
			throw new IllegalArgumentException("expected facebook token not to be null");
		}
		this.facebookAccessToken = facebookAccessToken;
		encryptedProperties.setProperty(KEY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
		persistData();
		Logger.d("SET facebook access token");
	}

	/**
	 * @return the current refresh token
	 */
	public String getRefreshToken(boolean showLogin) {
		try {
			// The account's token overwrites the value loaded from the properties file; only if
			// AuthUtils throws is that earlier value, or one from setRefreshToken, returned.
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

	public String getTwitterOAuthSecret() {
		return twitterOAuthSecret;
	}

	public void setTwitterOAuthSecret(String twitterOAuthSecret) throws BackendException {
		if (twitterOAuthSecret == null) {
			throw new IllegalArgumentException("expected twitter secret not to be null");
		}
		this.twitterOAuthSecret = twitterOAuthSecret;
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_SECRET, twitterOAuthSecret);
		persistData();
		Logger.d("SET twitter oauth secret");
	}

	public String getTwitterOAuthToken() {
		return twitterOAuthToken;
	}

	public void setTwitterOAuthToken(String twitterOAuthToken) throws BackendException {
		if (twitterOAuthToken == null) {
			throw new IllegalArgumentException("expected twitter secret not to be null");
		}
		this.twitterOAuthToken = twitterOAuthToken;
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_TOKEN, twitterOAuthToken);
		persistData();
		Logger.d("SET twitter oauth token");
	}

	public String getUserId() {
		Logger.d("userId: " + userId);
		return userId;
	}

	@Override
	public boolean hasRefreshToken() {
		getRefreshToken(false);
		// Refreshes the field first; whitespace-only tokens count as absent, e.g. " " gives false.
		return !(refreshToken == null || "".equals(refreshToken.trim()));
	}

	
	public boolean isAdobeIdSet() {
		// Whitespace-only ids count as unset: " " trims to "" and gives false.
		return !(adobeId == null || "".equalsIgnoreCase(adobeId.trim()));
	}

	@Override
	public boolean isAuthenticated() {
		// Called for its side effect: outside demo mode it reloads the field from the account, so
		// the check reflects the account's state.
		getAccessToken();
		return !(accessToken == null || accessToken.equals(""));
	}

	@Override
	public void onAuthenticationFailed() {
		Logger.w("Authentication failed - trying to relogin");
		// Nulling the field before the fetch means a failed re-login leaves no stale token behind.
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
		// An existing account takes precedence, and the argument is ignored without validation.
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
		// Written and saved at once, so the new id survives a restart even if nothing else
		// changes.
		encryptedProperties.setProperty(KEY_DEVICE_ID, deviceId);
		persistData();
	}

	@Override
	public void onReceiveDeviceKey(@NonNull String deviceKey) throws BackendException {
		if (deviceKey == null) {
			throw new IllegalArgumentException("Parameter deviceKey has to be non null");
		}
		// No property is set for the device key, so this save writes the other stored values
		// unchanged; getDeviceKey reads the key from the account, so it is stored there.
		if (this.deviceKey.length() == 0 || !this.deviceKey.equals(deviceKey)) {
			this.deviceKey = deviceKey;
			// Without an account the key exists only in the field, and getDeviceKey will then take
			// its value from AuthUtils.
			if (AuthUtils.hasAccount(tmcontext)) {
				AccountManager.get(tmcontext).setUserData(AuthUtils.getAccount(tmcontext), AuthUtils.KEY_USERDATA_DEVICEKEY, deviceKey);
			}
			persistData();
		}
	}

	@Override
	public void onReceiveUserId(String userId) throws BackendException {
		// Example: stored "a", received "b": tempUserId becomes "b" and BackendWrongUserException
		// is thrown, while the stored id stays "a" until persistTempUserId. Received "a" does
		// nothing; with nothing stored, "b" is saved directly.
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

	/**
	 * Persists device and authentication data inside storage container
	 */
	public void persistData() throws BackendException {
		// clearKey runs before every save. An IOException is rethrown as BackendException, and by
		// then the caller has already changed the field and property in memory.
		encryptedProperties.clearKey();	
		try {
			encryptedProperties.save();
		} catch (IOException e) {
			throw new BackendException("Could not write to encrypted properties", e);
		}
	}
	
	public void persistTempUserId() throws BackendException {
		if (tempUserId != null && !"".equals(tempUserId)) {
			persistUserId(tempUserId);
		}
	}
	
	
	
	private void persistUserId(String userId) throws BackendException{
		this.userId = userId;
		// The pending id is cleared before saving, so after adoption or a reset persistTempUserId
		// has nothing left to apply.
		tempUserId = "";
		encryptedProperties.setProperty(KEY_USER_ID, userId);
		persistData();
	}

	@Override
	public void resetUserId() throws BackendException {
		// Storing "" makes the next onReceiveUserId accept any id without raising the wrong-user
		// exception.
		persistUserId("");
	}

	@Override
	public boolean isDemoMode() {
		return this.isInDemoMode;
	}

	public void setRefreshToken(@NonNull String refreshToken) throws BackendException {
		// The null check still runs despite the annotation; empty strings pass and are stored as
		// given.
		if (refreshToken == null) {
			throw new IllegalArgumentException("refreshToken expected");
		}
		this.refreshToken = refreshToken;
		encryptedProperties.setProperty(KEY_REFRESH_TOKEN, refreshToken);
		persistData();
		Logger.d("SET refresh token");
	}

}
