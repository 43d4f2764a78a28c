package com.meldalio.tolino.authentication.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.navigation.ReceiverIntentConstants;
import com.meldalio.tolino.util.BuildConfigHolder;

import de.meldalio.oauth2.exception.OAuthException;
import de.meldalio.oauth2.utils.JsonParser;

import java.io.IOException;

/**
 * Static helpers around AccountManager for the brand's account. The first account of ACCOUNT_TYPE
 * is treated as the user's account.
 */
public final class AuthUtils {
	/**
	 * Both constants are evaluated when the class loads, from BuildConfigHolder.BRANDING, so
	 * BRANDING must already be set at that point. The token type and the account type are the same
	 * string.
	 */
	public static final String AUTH_TOKEN_TYPE = "com.meldalio."+BuildConfigHolder.BRANDING+".auth";
	
	public static final String ACCOUNT_TYPE = "com.meldalio."+BuildConfigHolder.BRANDING+".auth";
	
	public static final String RELOGIN_WITH_REFRESH = "RELOGIN_WITH_REFRESH";
	
	public static final String AUTHORIZATION_RESULTS_KEY = "AUTHORIZATION_RESULTS";
	
	public static final String KEY_USERDATA_DEVICEKEY = "KEY_USERDATA_DEVICEKEY";
	
	public static final String KEY_USERDATA_HWREGISTRATION_RESULT = "KEY_USERDATA_HWREGISTRATION_RESULT";
	
	public static final String LOG_TAG = AuthUtils.class.getSimpleName();

	private AuthUtils() {
		//hidden constructor
	}
	
	/**
	 * True when at least one account of ACCOUNT_TYPE exists.
	 */
	public static boolean hasAccount(Context context) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
		return accounts != null && accounts.length != 0;
	}
	
	/**
	 * see also {@link #getAuthToken(Context, boolean)}
	 */
	public static String getAuthToken(Activity activity, Account account, boolean restartLoginActivity) throws AuthenticatorException, OperationCanceledException, IOException {
		// future.getResult blocks until the authenticator answers, so calls from the main thread
		// are refused up front.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new IllegalAccessError("Must not be called on the main thread.");
		}
		
		AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
		String authToken = null;
		
		if(account!= null){
			// Because an activity is passed, AccountManager itself starts any intent the
			// authenticator returns.
			AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, activity, null, null);
			authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			final Intent loginIntent = (Intent) future.getResult().getParcelable(AccountManager.KEY_INTENT);
			if (restartLoginActivity && loginIntent != null) {
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(loginIntent);
			}
		}
		return authToken;
	}
	
	
	/**
	 * Synchronously requests the auth token for the tolino account of the user. This method will
	 * block until the returning was successful, the user credentials are invalid or
	 * the operation was cancelled.
	 * 
	 * If there hasn't been any account created yet, {@link #createAccount(Context, boolean)} is called
	 * and <i>null</i> is returned.
	 * 
	 * @param restartLoginActivity Specify whether you want the login activity to restart in order to retrieve an auth token in case of credential invalidation.
	 * @return The auth token
	 * @throws AuthenticatorException The AccountAuthenticator encountered an error when attempting to respond.
	 * @throws OperationCanceledException	The operation was canceled for some reason, possibly at the user's request.
	 * @throws IOException Signals a general exception between the client device and the backend.
	 */
	public static String getAuthToken(Context context, boolean restartLoginActivity) throws AuthenticatorException, OperationCanceledException, IOException {
		// Because notifyAuthFailure is false, AccountManager posts no notification, and the intent
		// from the bundle is started here instead. A null return after that means the login screen
		// was launched.
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		String authToken = null;
		Account account = getAccount(context);
		if (account != null) {
			AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, false, null, null);
			
			authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
			final Intent loginIntent = (Intent) future.getResult().getParcelable(AccountManager.KEY_INTENT);
			if (restartLoginActivity && loginIntent != null) {
				authToken = null;
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(loginIntent);
			}
		} else {
			// With no account, a new one is created and null is returned. createAccount throws on
			// the main thread, so this path must also run off it.
			createAccount(context, restartLoginActivity);
		}
		return authToken;
	}
	
	/**
	 * Returns the currently cached access token. This method will not request a new token in
	 * case no token is found. To request a token, see {@link #getAccessToken(Context, boolean)}.
	 * @param context Application context.
	 * @return Current access token or <i>null</i>.
	 */
	public static String getAccessTokenFromCache(Context context){
		String accesstoken = null;
		if(context!=null){
			Account account = getAccount(context);
			if(account!=null){
				AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
				String authorizationResponse = accountManager.getUserData(account,AuthUtils.AUTHORIZATION_RESULTS_KEY);
				if(authorizationResponse!=null){
					try {
						accesstoken = JsonParser.parseAccessTokenResponse(authorizationResponse);
					} catch (OAuthException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return accesstoken;
	}
	
	public static String getAuthToken(Context context){
		if(context!=null){
			Account account = getAccount(context);
			if(account!=null){
				AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
				// peekAuthToken returns only the cached token. It never blocks and never starts a
				// login.
				return accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
			}
		}
		return null;
	}
	
	/**
	 * Returns the currently cached refresh token. This method will return <i>null</i>, in case
	 * the refresh token has not been requested before. To request the refresh token,
	 * see {@link #getRefreshToken(Context, boolean)}. 
	 * @param context Application context.
	 * @return Refresh token, or <i>null</i> if not available.
	 */
	public static String getRefreshTokenFromCache(Context context) {
		String refreshToken = null;
		if(context!=null){
			Account account = getAccount(context);
			if(account!=null){
				AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
				String authorizationResponse = accountManager.getUserData(account,AuthUtils.AUTHORIZATION_RESULTS_KEY);
				try {
					// The refresh token is parsed from the same stored response that holds the
					// access token.
					refreshToken = JsonParser.parseRefreshTokenResponse(authorizationResponse);
				} catch (OAuthException e) {
					e.printStackTrace();
				}
			}
		}
		return refreshToken;
	}
	
	/**
	 * Synchronously requests the refresh token for the tolino account of the user. This method will
	 * block until the returning was successful, the user credentials are invalid or
	 * the operation was cancelled. You must not call this method from the main application thread
	 * otherwise an {@link IllegalAccessError} will be thrown.
	 * @param restartLoginActivity Specify whether the login activity should be started if the authenticator asks for it.
	 * @return The refresh token
	 * @throws AuthenticatorException The AccountAuthenticator encountered an error when attempting to respond.
	 * @throws OperationCanceledException The operation was canceled for some reason, possibly at the user's request.
	 * @throws IOException Signals a general exception between the client device and the backend.
	 */
	public static String getRefreshToken(Activity activity,Account account, boolean restartLoginActivity) throws AuthenticatorException, OperationCanceledException, IOException {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new IllegalAccessError("Must not be called on the main thread.");
		}
		String refreshToken=null;
		if(account!= null){
			
			AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
			// This overload returns the account password as the refresh token.
			refreshToken = accountManager.getPassword(account);
			// The auth token request serves only to find out whether the authenticator wants a
			// login. If it does, the cached value is discarded.
			if (restartLoginActivity) {
				AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, activity, null, null);
				
				final Intent loginIntent = (Intent) future.getResult().getParcelable(AccountManager.KEY_INTENT);
				if (loginIntent != null) {
					refreshToken = null;
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(loginIntent);
				}
			}
		}
		return refreshToken;
    }
	
	/**
	 * Reads the cached access token for the tolino account of the user. If no token is found and
	 * a relogin is requested, the login activity is started in the background.
	 * 
	 * If there hasn't been any account created yet you need to call {@link #createAccount(Context, boolean)}
	 * before calling this method.
	 * 
	 * @param showReloginDialog Specify whether you want a relogin dialog to show up in case of credential
	 * 							invalidation. 
	 * @return The access token or <code>null</code> if there was an exception.
	 */
	public static String getAccessToken(final Context context, boolean showReloginDialog) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		String accessToken = null;
		Account accont = getAccount(context);
		if (accont != null) {

			// try to get access token
			String authorizationResponse = accountManager.getUserData(accont, AUTHORIZATION_RESULTS_KEY);
			if(authorizationResponse!=null){
				try {
					accessToken = JsonParser.parseAccessTokenResponse(authorizationResponse);
				} catch (OAuthException ex) {
					ex.printStackTrace();
				}	
			}
			
			// if show relogin is true and there is no token start the relogin activity.
			if (accessToken == null && showReloginDialog) {
				// addAccount without an activity hands back the login intent in the bundle.
				// getResult blocks, so the bundle is read on an AsyncTask. The intent gets
				// NEW_TASK because the context need not be an Activity.
				final AccountManagerFuture<Bundle> accountManagerFuture = accountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, null, null, null);
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								Intent loginIntent = (Intent) accountManagerFuture.getResult().getParcelable(AccountManager.KEY_INTENT);
								if (loginIntent != null) {
									loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(loginIntent);
								}
								
							} catch (AuthenticatorException e) {
								e.printStackTrace();
							} catch (OperationCanceledException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						return null;
						}
					}.execute();
			}
		}
		return accessToken;
	}
	
	/**
	 * Reads the cached refresh token from the account manager. If no token is found and
	 * a relogin is requested, the login activity is started in the background.
	 * 
	 * If there hasn't been any account created yet you need to call {@link #createAccount(Context, boolean)}
	 * before calling this method.
	 * 
	 * @param showReloginDialog Specify whether you want a relogin dialog to show up in case of credential
	 * 							invalidation. 
	 * @return The refresh token or <code>null</code> if there was an exception.
	 * @throws AuthenticatorException The AccountAuthenticator encountered an error when attempting to respond.
	 * @throws OperationCanceledException	The operation was canceled for some reason, possibly at the user's request.
	 * @throws IOException Signals a general exception between the client device and the backend.
	 */
	public static String getRefreshToken(final Context context, boolean showReloginDialog) throws AuthenticatorException, OperationCanceledException, IOException {
		String refreshToken = null;
		if(context!=null){
			AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
			Account accont = getAccount(context);
			if (accont != null) {
				String authorizationResponse = accountManager.getUserData(accont, AuthUtils.AUTHORIZATION_RESULTS_KEY);
				if(authorizationResponse!=null){
					try {
						refreshToken = JsonParser.parseRefreshTokenResponse(authorizationResponse);
					} catch (OAuthException ex) {
						ex.printStackTrace();
					}	
				}
				// if there is no token and show relogin is needed start the relogin activity.
				if (refreshToken == null && showReloginDialog) {
						final AccountManagerFuture<Bundle> accountManagerFuture = accountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, null, null, null);
						
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									Intent loginIntent = (Intent) accountManagerFuture.getResult().getParcelable(AccountManager.KEY_INTENT);
									if (loginIntent != null) {
										loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(loginIntent);
									}
									
								} catch (AuthenticatorException e) {
									e.printStackTrace();
								} catch (OperationCanceledException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							return null;
							}
						}.execute();
				}
			}
		}
		return refreshToken;
	}
	

    /**
     * Method to create an account for the tolino account manager.
     * An existing account is removed first. This method forces only the creating of an account.
     * You must not call this method from the main application thread
     * otherwise an {@link IllegalAccessError} will be thrown.
     * @param context Android context to use during operation.
     * @param showLogin <code>true</code> if you want to show the login activity, otherwise <code>false</code>.
     */
    public static void createAccount(final Context context, boolean showLogin) {    	
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new IllegalAccessError("Must not be called on the main thread.");
		}
		// Removal of an existing account is only requested, and its future is not awaited before
		// the new account is added.
		Account account = getAccount(context);
		
		if (account != null) {
			removeAccount(context);
		} 
		
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		AccountManagerFuture<Bundle> accountCreateFuture = accountManager.addAccount(ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, null, null, null, null);
		try {
			final Bundle accountCreateBundle = accountCreateFuture.getResult();
			// The login screen starts only when showLogin is set and the authenticator returned an
			// intent.
			if (accountCreateBundle.containsKey(AccountManager.KEY_INTENT) && showLogin) {
				final Intent launchIntent = (Intent) accountCreateBundle.getParcelable(AccountManager.KEY_INTENT);
				// NEW_TASK is required when the context is not an Activity, for example the
				// application context.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchIntent);
			}
		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		}
    }
    
    public static void removeAccount(Context context) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account account = getAccount(context);
		if (account != null) {
			try {
				accountManager.removeAccount(account, null, null);
				// The removal broadcast carries the removed account as an extra and is sent right
				// after removal is requested. Any exception is logged, not thrown.
				Intent removed = new Intent(ReceiverIntentConstants.ACCOUNT_REMOVED_ACTION);
				removed.putExtra(ReceiverIntentConstants.ACCOUNT_BUNDLE_KEY, account);
				context.sendBroadcast(removed);
			} catch (Exception ex) {
				Logger.e(LOG_TAG, ex);
			}
		}
	}
    
    public static void invalidateAuthToken(Context context) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account account = getAccount(context);
		if (account != null) {
			try {
				// invalidateAuthToken needs the token value itself, so the current token is
				// fetched first. Nothing happens when no token exists.
				AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, AUTH_TOKEN_TYPE, null, false, null, null);
				String authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				if (authToken != null) {
					accountManager.invalidateAuthToken(ACCOUNT_TYPE, authToken);
				}
			} catch (Exception ex) {
				Logger.e(LOG_TAG, ex);
			}
		}
	}
	
	public static Account getAccount(Context context) {
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
		// Only the first account is used, and any further accounts of the type are ignored.
		if (accounts != null && accounts.length > 0) {
			return accounts[0];
		}
		return null;
	}
	
	/**
	 * Returns the current signed in deviceKey received during a <i>Registration</i>
	 * of the device which occurred during the authentication process.
	 * @param context Application context.
	 * @return Current device registration key or <i>null</i> if not available.
	 */
	public static String getDeviceKey(Context context) {
		// The device key comes from the device registration and is stored in the account user
		// data. It is null when no account exists.
		AccountManager _AccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		String _DeviceKey = null;

		Account _Account = getAccount(context);
		if (_Account != null) {
			_DeviceKey = _AccountManager.getUserData(_Account,KEY_USERDATA_DEVICEKEY);
		}

		return _DeviceKey;
	}
	
	/**
	 * Blocks on AccountManager through getAuthToken, and any Exception counts as not
	 * authenticated.
	 */
	public static boolean isAuthenticated(Context context) {
		boolean result = false;
		try {
			if (AuthUtils.getAuthToken(context, false) != null) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
