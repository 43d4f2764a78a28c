/*
 * Serves the account manager for this app's account type. Tokens live in AccountManager: the
 * access token as the auth token of the requested type, the refresh token as the account password,
 * and both as a JSON object in the user data under AuthUtils.AUTHORIZATION_RESULTS_KEY. When no
 * token is cached, getAuthToken refreshes with the password. Every case that needs the user
 * returns a bundle whose KEY_INTENT opens AuthenticatorActivity.
 */
package com.meldalio.tolino.authentication.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.oauth2.BeanToken;
import de.meldalio.oauth2.LoginFacade;
import de.meldalio.oauth2.exception.OAuthException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account authenticator behind {@link AuthUtils}: adding an account hands back the intent of
 * {@link AuthenticatorActivity}; an auth token request returns the stored token, else one got with
 * the refresh token kept as the account password, or that intent when the refresh is refused.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The response rides in the intent so the activity can answer the original caller;
     * addingNewAccount is true only when called from addAccount.
     */
    private Bundle loginIntentBundle(AccountAuthenticatorResponse response, String accountType, String authTokenType, boolean addingNewAccount) {
        final Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AuthenticatorActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(AuthenticatorActivity.ARG_AUTH_TYPE, authTokenType);
        intent.putExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, addingNewAccount);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return loginIntentBundle(response, accountType, authTokenType, true);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        final AccountManager am = AccountManager.get(context);
        // peekAuthToken reads the cached token without a network call; a null or empty value, for
        // example after the token was invalidated, leads to a refresh.
        String authToken = am.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            // the refresh token kept as the password gets new tokens, stored as AuthenticatorActivity
            // stores them; a missing or refused refresh token leaves the login intent
            try {
                final BeanToken token = LoginFacade.loginWithRefreshToken(new AuthorisationEnvironmentProvider(), am.getPassword(account));
                // The new refresh token replaces the stored password, so the next refresh uses it.
                am.setPassword(account, token.getRefreshToken());
                am.setAuthToken(account, authTokenType, token.getAccessToken());
                am.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY, new JSONObject().put("access_token", token.getAccessToken())
                        .put("refresh_token", token.getRefreshToken()).toString());
                authToken = token.getAccessToken();
            } catch (OAuthException | JSONException e) {
                Logger.v(e.getMessage());
            }
        }
        // Account name, account type and token under these keys form the account manager's token
        // result.
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        // Reached when the token is still empty after the refresh attempt; the flag is false
        // because the account already exists.
        return loginIntentBundle(response, account.type, authTokenType, false);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // New credentials are entered on the same login screen, for the existing account.
        return loginIntentBundle(response, account.type, authTokenType, false);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Every feature query is answered with false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
