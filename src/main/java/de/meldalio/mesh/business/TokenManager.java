package de.meldalio.mesh.business;

import android.content.Context;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendWrongUserException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.EncryptedProperties;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.mesh.business.command.login.CommandLoginWithRefreshToken;

import java.io.IOException;

/**
 * AuthenticationInterface implementation. It saves the tokens and ids permanently
 * in encrypted properties.
 * 
 */
public final class TokenManager implements AuthenticationInterface {

	private static final String APP_ID = "TOLINO";

	private static final String PROPERTIES_FILENAME = "tolino.properties";

	/**
	 * keys of persisted properties
	 */
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
	private static final String KEY_TWITTER_OAUTH_TOKEN = "twitter_oauth_token";
	private static final String KEY_TWITTER_OAUTH_SECRET = "twitter_oauth_secret";
	private static final String KEY_REFRESH_TOKEN = "refreshToken";
	private static final String KEY_DEVICE_KEY = "device_key";
	private static final String KEY_ADOBE_ID = "adobeId";
	private static final String KEY_USER_ID = "userId";

	private static TokenManager instance = null;
	/**
	 * Set only by init(). The constructor reads from it, so init() must run before the first
	 * getInstance(), or construction fails with a NullPointerException.
	 */
	private static EncryptedProperties encryptedProperties;

	/**
	 * local storage and caching for shown properties
	 */
	private String deviceId = "";
	private String deviceKey = "";
	private String userId = "";
	private String facebookAccessToken = "";
	private String twitterOAuthToken = "";
	private String twitterOAuthSecret = "";
	/**
	 * The access token lives only in memory and is never written to the properties. After a
	 * restart, isAuthenticated() is false until onReceiveAccessToken() is called again.
	 */
	private String accessToken = "";
	private String refreshToken = "";
	private String adobeId = "";
	
	/**
	 * Holds a user id rejected by onReceiveUserId() until persistTempUserId() stores it.
	 * persistUserId() resets it to "".
	 */
	private String tempUserId = null;

	/**
	 * singleton
	 */
	public static TokenManager getInstance() {
		// Not synchronized; concurrent first calls could each construct an instance.
		if (instance == null) {
			instance = new TokenManager();
		}

		return instance;
	}

	/**
	 * singleton: read values stored in encrypted {@link TokenManager#PROPERTIES_FILENAME} internally
	 */
	private TokenManager() {
		// Every missing property becomes "", so these fields are never null after construction.
		deviceId = encryptedProperties.getProperty(KEY_DEVICE_ID);
		if (deviceId == null) {
			deviceId = "";
		}

		deviceKey = encryptedProperties.getProperty(KEY_DEVICE_KEY);
		if (deviceKey == null) {
			deviceKey = "";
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
	 * initializes a new {@link EncryptedProperties} with {@link TokenManager#PROPERTIES_FILENAME} (given by static filename).
	 * This file has to be read before the singleton is created (see {@link TokenManager#getInstance()}.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		encryptedProperties = new EncryptedProperties(APP_ID, context, PROPERTIES_FILENAME);
	}

	/**
	 * delete all currently stored tokens. persist afterwards.
	 * 
	 * @throws BackendException
	 */
	public void deleteAuthTokensOnly() throws BackendException {
		// Device id, device key and user id are kept. All changes are written with a single
		// persistData() call at the end.
		refreshToken = "";
		encryptedProperties.setProperty(KEY_REFRESH_TOKEN, refreshToken);

		facebookAccessToken = "";
		encryptedProperties.setProperty(KEY_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);

		twitterOAuthToken = "";
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_TOKEN, twitterOAuthToken);

		twitterOAuthSecret = "";
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_SECRET, twitterOAuthSecret);

		accessToken = "";

		adobeId = "";
		encryptedProperties.setProperty(KEY_ADOBE_ID, adobeId);

		persistData();
	}

	/**
	 * deletes the set device id and all tokens and persists data
	 * 
	 * @throws BackendException
	 */
	public void deleteTokens() throws BackendException {
		deviceId = "";
		encryptedProperties.setProperty(KEY_DEVICE_ID, deviceId);

		// Clears the device id in the properties first, so the save inside deleteAuthTokensOnly()
		// writes it together with the tokens.
		deleteAuthTokensOnly();
	}

	@Override
	public String getAccessToken() {
		if (ApplicationProperties.isDebug()) {
			Logger.d("Access Token read");
		}
		return accessToken;
	}

	/**
	 * @return the currently stored adobeId
	 */
	public String getAdobeId() {
		if (ApplicationProperties.isDebug()) {
			Logger.d("Adobe Id: " + adobeId);
		}
		return adobeId;
	}

	@Override
	public String getDeviceId() {
		if (ApplicationProperties.isDebug()) {
			Logger.d("Device Id: " + deviceId);
		}
		return deviceId;
	}

	@Override
	public String getDeviceKey() {
		if (ApplicationProperties.isDebug()) {
			Logger.d("Device Key read");
		}
		return deviceKey;
	}

	/**
	 * @return currently stored facebook token
	 */
	public String getFacebookAccessToken() {
		if (ApplicationProperties.isDebug()) {
			Logger.d("Facebook Access Token read");
		}

		return facebookAccessToken;
	}

	/**
	 * @return currently stored refresh token
	 */
	public String getRefreshToken() {
		return this.refreshToken;
	}

	/**
	 * @return currently stored twitter oauth secret
	 */
	public String getTwitterOAuthSecret() {
		return twitterOAuthSecret;
	}

	/**
	 * @return currently stored twitter oauth token
	 */
	public String getTwitterOAuthToken() {
		return twitterOAuthToken;
	}

	/**
	 * @return currently stored userid
	 */
	public String getUserId() {
		if (ApplicationProperties.isDebug()) {
			Logger.d("userId: " + userId);
		}

		return userId;
	}

	@Override
	public boolean hasRefreshToken() {
		// A refresh token made only of whitespace counts as absent.
		return (this.refreshToken != null && !"".equals(refreshToken.trim()));
	}

	/**
	 * @return true if an adobeId is currently saved
	 */
	public boolean isAdobeIdSet() {
		return (adobeId != null && !"".equalsIgnoreCase(adobeId.trim()));
	}

	@Override
	public boolean isAuthenticated() {

		// Checks only the in-memory access token; stored refresh tokens do not count.
		return (this.accessToken != null && !this.accessToken.equals(""));
	}

	@Override
	public void onAuthenticationFailed() throws BackendException {

		ServiceCommand command = new CommandLoginWithRefreshToken();
		command.execute();
	}

	/* (non-Javadoc)
	 * @see com.meldalio.commons.interfaces.AuthenticationInterface#onAuthenticationFailed(boolean)
	 */
	@Override
	public void onAuthenticationFailed(boolean showLogin) throws BackendException {
		// showLogin is ignored. Both overloads run the refresh-token login on the calling thread,
		// and its BackendException propagates.
		ServiceCommand command = new CommandLoginWithRefreshToken();
		command.execute();
	}

	/**
	 * sets access token
	 * 
	 * @param accessToken
	 */
	@Override
	public void onReceiveAccessToken(String accessToken) {
		// Unlike the other setters, an empty value is rejected here as well as null.
		if (accessToken == null || accessToken.equals("")) {
			throw new IllegalArgumentException("access token expected!");
		}

		this.accessToken = accessToken;

		if (ApplicationProperties.isDebug()) {
			Logger.d("TokenManager.setAccessToken called");
		}
	}

	/**
	 * sets the currently saved device id
	 * 
	 * @param deviceId
	 * @throws BackendException
	 */
	@Override
	public void onReceiveDeviceId(String deviceId) throws BackendException {
		if (deviceId == null) {
			throw new IllegalArgumentException("Parameter deviceId has to be non null");
		}
		this.deviceId = deviceId;
		encryptedProperties.setProperty(KEY_DEVICE_ID, deviceId);
		persistData();
	}

	/**
	 * set current device key
	 * 
	 * @param deviceKey
	 * @throws BackendException
	 */
	@Override
	public void onReceiveDeviceKey(@NonNull String deviceKey) throws BackendException {
		if (deviceKey == null) {
			throw new IllegalArgumentException("Parameter deviceKey has to be non null");
		}
		// Storage is written only when no key is held yet or the key changes. Receiving the same
		// key again skips the save.
		if (this.deviceKey.length() == 0 || !this.deviceKey.equals(deviceKey)) {
			this.deviceKey = deviceKey;
			encryptedProperties.setProperty(KEY_DEVICE_KEY, deviceKey);
			persistData();
		}

	}

	/**
	 * sets the user id. throws a {@link BackendWrongUserException} if the user id to be set differs to the savedone and the currently saved user id is not blank.
	 * 
	 * @throws BackendException
	 */
	@Override
	public void onReceiveUserId(String userId) throws BackendException {
		// Both null and the literal text "null" mean no user id.
		if (userId == null || userId.equals("null")) {
			userId = "";
		}

		// The same id changes nothing. If no id is stored yet, the new one is adopted and
		// persisted. If a different, non-empty id is stored, it stays unchanged: the new id (even
		// "") is parked in tempUserId and BackendWrongUserException is thrown.
		if (!userId.equals(this.userId)) {
			if (this.userId == null || this.userId.length() == 0) {

				// first login case
				persistUserId(userId);

			} else {

				// user has to be logged out
				this.tempUserId = userId;
				throw new BackendWrongUserException();
			}
		}
	}

	/**
	 * persist data in encrypted properties
	 * 
	 * @throws BackendException
	 */
	public void persistData() throws BackendException {
		// Callers update their fields before this call. If save fails, memory and file differ
		// until the next successful save.
		encryptedProperties.clearKey();

		try {

			encryptedProperties.save();

		} catch (IOException e) {

			throw new BackendException("Could not write to encrypted properties", e);
		}
	}

	public void persistTempUserId() throws BackendException {
		// Does nothing when no id is parked. persistUserId() clears tempUserId, so a repeated call
		// also does nothing.
		if (tempUserId != null && !"".equals(tempUserId)) {
			persistUserId(tempUserId);
		}
	}

	/**
	 * persist the passed user id
	 * 
	 * @param userId
	 * @throws BackendException
	 */
	private void persistUserId(String userId) throws BackendException {
		this.userId = userId;
		tempUserId = "";
		encryptedProperties.setProperty(KEY_USER_ID, userId);
		persistData();
	}

	/**
	 * persists an empty user id
	 * 
	 * @throws BackendException
	 */
	@Override
	public void resetUserId() throws BackendException {
		persistUserId("");
	}

	@Override
	public boolean isDemoMode() {
		return false;
	}
	
	/**
	 * sets the currently saved adobeId
	 * 
	 * @param adobeId
	 * @throws BackendException
	 */
	public void setAdobeId(String adobeId) throws BackendException {
		if (adobeId == null) {
			throw new IllegalArgumentException("adobe id expected");
		}

		this.adobeId = adobeId;
		encryptedProperties.setProperty(KEY_ADOBE_ID, adobeId);
		persistData();

	}

	/**
	 * save facebook token
	 * 
	 * @param token
	 * @throws BackendException
	 */
	public void setFacebookAccessToken(String token) throws BackendException {
		if (token == null) {
			throw new IllegalArgumentException("expected facebook token not to be null");
		}
		this.facebookAccessToken = token;
		encryptedProperties.setProperty(KEY_FACEBOOK_ACCESS_TOKEN, token);
		persistData();

		if (ApplicationProperties.isDebug()) {
			Logger.d("SET facebook access token");
		}
	}

	/**
	 * save refresh token
	 * 
	 * @param refreshToken
	 * @throws BackendException
	 */
	public void setRefreshToken(@NonNull String refreshToken) throws BackendException {

		if (refreshToken == null) {
			throw new IllegalArgumentException("refreshToken expected");
		}

		this.refreshToken = refreshToken;
		encryptedProperties.setProperty(KEY_REFRESH_TOKEN, refreshToken);
		persistData();

		if (ApplicationProperties.isDebug()) {
			Logger.d("SET refresh token");
		}
	}

	/**
	 * save twitter oauth secret
	 * 
	 * @param token
	 * @throws BackendException
	 */
	public void setTwitterOAuthSecret(String token) throws BackendException {
		if (token == null) {
			throw new IllegalArgumentException("expected twitter secret not to be null");
		}
		this.twitterOAuthSecret = token;
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_SECRET, token);
		persistData();

		if (ApplicationProperties.isDebug()) {
			Logger.d("SET twitter oauth secret");
		}
	}

	/**
	 * save twitter oauth token
	 * 
	 * @param token
	 * @throws BackendException
	 */
	public void setTwitterOAuthToken(String token) throws BackendException {
		if (token == null) {
			throw new IllegalArgumentException("expected twitter secret not to be null");
		}
		this.twitterOAuthToken = token;
		encryptedProperties.setProperty(KEY_TWITTER_OAUTH_TOKEN, token);
		persistData();
		
		if (ApplicationProperties.isDebug()) {
			Logger.d("SET twitter oauth token");
		}
	}

}
