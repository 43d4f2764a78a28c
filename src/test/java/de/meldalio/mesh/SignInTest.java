/*
 * Exercises sign-in end to end. AccountAuthenticator hands out the login intent, and
 * AuthenticatorActivity's OAuth web view loads the server's authorize page. The redirect carrying
 * a code is fed back to the web view client, and the exchanged tokens land in the Android
 * AccountManager, where AuthUtils and TokenManager read them. Further tests cover refresh on an
 * expired access token, the route through a bound authenticator service via the
 * SystemAccountManager shadow, logout, the ControllerLogin code flow, and AccountService turning
 * down an unknown caller. The ReplacementServer behind Backend issues codes and tokens and can
 * expire or revoke them, which is how the failure paths are reached.
 */
package de.meldalio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Looper;
import android.os.RemoteException;
import android.webkit.WebView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.DeviceManagementEvent;
import com.meldalio.tolino.android.protocol.AccountService;
import com.meldalio.tolino.android.ui.controller.ControllerLogin;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.authentication.service.AccountAuthenticator;
import com.meldalio.tolino.authentication.service.AuthenticatorActivity;
import com.meldalio.tolino.authentication.service.AuthenticatorService;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.business.command.login.CommandLogout;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import stubs.server.ReplacementServer;

/** Sign-in through the account authenticator and the OAuth web view, refresh and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInFromTheWebViewStoresTheAccountAndSyncs() throws Exception {
        Backend backend = new Backend();
        AccountManager accounts = AccountManager.get(backend.app);
        AccountAuthenticator authenticator = new AccountAuthenticator(backend.app);
        // addAccount with no response or options must return a bundle whose KEY_INTENT opens
        // AuthenticatorActivity.
        Intent login = authenticator.addAccount(null, AuthUtils.ACCOUNT_TYPE, AuthUtils.AUTH_TOKEN_TYPE, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());

        // setup() drives the activity to resumed, by which time the web view has loaded the
        // authorize URL. Its redirect_uri parameter is where the server sends the browser back.
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.oauthwebview);
        // the user signs in on the page the web view loaded; the server redirects to the app's redirect URI
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        // signInOnPage posts the page's form over HTTP as the user would. The returned Location
        // goes to shouldOverrideUrlLoading, which must claim it (return true) and start the token
        // exchange.
        String redirect = signInOnPage(Uri.parse(authorizeUrl).getQueryParameter("redirect_uri"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        // The exchange completes asynchronously, so the test polls until the account exists.
        Backend.waitFor(() -> AuthUtils.hasAccount(backend.app));

        Account account = AuthUtils.getAccount(backend.app);
        // The access token is the account's auth token and the refresh token is its password; both
        // must be the ones the server issued.
        String accessToken = accounts.peekAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE);
        assertEquals(accessToken, AuthUtils.getAccessToken(backend.app, false));
        assertTrue(backend.server.isRefreshTokenValid(accounts.getPassword(account)));
        String hardwareId = CommunicationProperties.getInstance().getUniqueDeviceId();
        // The stored device key must equal the server's record for this hardware id, which shows
        // device registration ran during sign-in.
        assertEquals(backend.server.seededAccount().devices.get(hardwareId), AuthUtils.getDeviceKey(backend.app));
        // the authenticator now hands out the stored token
        Bundle token = authenticator.getAuthToken(null, account, AuthUtils.AUTH_TOKEN_TYPE, null);
        assertEquals(accessToken, token.getString(AccountManager.KEY_AUTHTOKEN));

        Backend.Result<Void> synced = new Backend.Result<>();
        // A full sync after sign-in must load the three deliverables and send this same access
        // token in the t_auth_token header.
        DataFacade.synchronizeAllMetaData(synced, TokenManager.getInstance(), new LocalContentEventListener(), false, false, 5);
        backend.serve(synced);
        assertEquals(3, DataFacade.getAllDeliverables().size());
        assertEquals(accessToken, backend.server.lastRequest("GET", "/mesh/inventory/delta").headers.get("t_auth_token"));
    }

    @Test
    public void failedTokenExchangeTakesTheProgressAwayFromTheLoginScreen() throws Exception {
        Backend backend = new Backend();
        Intent login = new AccountAuthenticator(backend.app).addAccount(null, AuthUtils.ACCOUNT_TYPE, AuthUtils.AUTH_TOKEN_TYPE, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.oauthwebview);
        String redirectUri = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // a code the server never issued: the token exchange fails
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectUri + "?code=unknown"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("progress_dialog0"));
        Backend.waitFor(() -> activity.getFragmentManager().findFragmentByTag("progress_dialog0") == null);
        assertFalse(activity.isFinishing());
        assertFalse(AuthUtils.hasAccount(backend.app));
    }

    @Test
    public void loginScreenPausedAndResumedAndThenClosedNoLongerTakesDeviceManagementEvents() throws Exception {
        Backend backend = new Backend();
        Intent login = new AccountAuthenticator(backend.app).addAccount(null, AuthUtils.ACCOUNT_TYPE, AuthUtils.AUTH_TOKEN_TYPE, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        ActivityController<AuthenticatorActivity> screen = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup();
        // the user switches to another app and back
        screen.pause().stop().restart().start().resume();
        screen.pause().stop().destroy();
        OttoBusManager.getBus().post(new DeviceManagementEvent());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void authenticatorAsksForTheLoginWithoutAStoredToken() throws Exception {
        Backend backend = new Backend();
        // The account has no password and no auth token. getAuthToken must give no token but a
        // login intent. Its ARG_IS_ADDING_NEW_ACCOUNT must be false; the default of true makes a
        // missing extra fail too.
        Account account = new Account("reader", AuthUtils.ACCOUNT_TYPE);
        AccountManager.get(backend.app).addAccountExplicitly(account, null, null);
        Bundle answer = new AccountAuthenticator(backend.app).getAuthToken(null, account, AuthUtils.AUTH_TOKEN_TYPE, null);
        assertNull(answer.getString(AccountManager.KEY_AUTHTOKEN));
        Intent login = answer.getParcelable(AccountManager.KEY_INTENT);
        assertFalse(login.getBooleanExtra(AuthenticatorActivity.ARG_IS_ADDING_NEW_ACCOUNT, true));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        // After the server expires access tokens, the sync must still load three deliverables. It
        // must end with a different access token and must have posted to the token endpoint.
        Backend backend = new Backend().signIn();
        String first = backend.tokens.getAccessToken();
        backend.server.expireAccessTokens();
        backend.synced();
        assertEquals(3, DataFacade.getAllDeliverables().size());
        assertFalse(first.equals(backend.tokens.getAccessToken()));
        assertNotNull(backend.server.lastRequest("POST", "/auth/oauth2/token"));
    }

    @Test
    @Config(shadows = SystemAccountManager.class)
    public void libraryResyncRefreshesAnExpiredSignInAndAsksForTheLoginOnceTheRefreshIsRevoked() throws Exception {
        Backend backend = new Backend();
        // the system, which holds ACCOUNT_MANAGER, binds the manifest's authenticator service
        shadowOf(backend.app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(backend.app.getPackageName());
        assertEquals(AuthenticatorService.class.getName(), backend.app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        SystemAccountManager.authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));
        // issueTokens returns the access token at index 0 and the refresh token at 1; they become
        // the account's auth token and password.
        String[] tokens = backend.server.issueTokens(backend.server.seededAccount().user);
        Account account = new Account("reader", AuthUtils.ACCOUNT_TYPE);
        AccountManager.get(backend.app).addAccountExplicitly(account, tokens[1], null);
        AccountManager.get(backend.app).setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, tokens[0]);

        // the library's sync, with the access token expired on the server: refreshed, no login
        backend.server.expireAccessTokens();
        Backend.Result<Void> synced = new Backend.Result<>();
        // With the access token expired, the token request must use grant_type=refresh_token. The
        // sync must complete, the refresh token now held must be valid, and no activity may start.
        DataFacade.synchronizeAllMetaData(synced, TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
        backend.serve(synced);
        assertTrue(backend.server.lastRequest("POST", "/auth/oauth2/token").body.contains("grant_type=refresh_token"));
        assertEquals(3, DataFacade.getAllDeliverables().size());
        assertTrue(backend.server.isRefreshTokenValid(TokenManager.getInstance().getRefreshToken(false)));
        assertNull(shadowOf(backend.app).getNextStartedActivity());

        // with the refresh token revoked too, the login screen comes
        backend.server.expireAccessTokens();
        backend.server.revokeRefreshTokens();
        // With both tokens invalid, the sync is not awaited. Instead the loop runs the service
        // until an activity start is queued. peekNextStartedActivity leaves that intent in place
        // for the getNextStartedActivity check, which must find AuthenticatorActivity.
        DataFacade.synchronizeAllMetaData(new Backend.Result<Void>(), TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
        Backend.waitFor(() -> {
            backend.runService();
            return shadowOf(backend.app).peekNextStartedActivity() != null;
        });
        assertEquals(AuthenticatorActivity.class.getName(), shadowOf(backend.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system's account manager: a token request goes to the bound authenticator service's binder. */
    @Implements(AccountManager.class)
    public static class SystemAccountManager extends ShadowAccountManager {
        /**
         * Set by the test before any token request. It is static so the shadow instance
         * Robolectric creates can reach it.
         */
        static IAccountAuthenticator authenticator;

        @Implementation
        @SuppressWarnings("unchecked")
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            // A one-element array lets the anonymous callback store the result that the future
            // later returns.
            final Bundle[] answer = new Bundle[1];
            try {
                authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
                    public void onResult(Bundle result) {
                        answer[0] = result;
                    }

                    public void onRequestContinued() {
                    }

                    // An authenticator error becomes a test failure instead of an empty result.
                    public void onError(int code, String message) {
                        throw new AssertionError(message);
                    }
                }, account, authTokenType, options);
            } catch (RemoteException e) {
                // RemoteException is wrapped because the shadowed method declares no checked
                // exceptions.
                throw new IllegalStateException(e);
            }
            // The proxy answers getResult with the stored bundle, or null if onResult has not run.
            // Every other future method gets Boolean.TRUE, so isDone and similar checks report a
            // finished request.
            return (AccountManagerFuture<Bundle>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AccountManagerFuture.class},
                    (proxy, method, args) -> method.getName().equals("getResult") ? answer[0] : Boolean.TRUE);
        }
    }

    @Test
    public void logoutRevokesTheRefreshToken() throws Exception {
        Backend backend = new Backend().signIn().synced();
        String refresh = backend.tokens.getRefreshToken();
        Backend.Result<Void> loggedOut = new Backend.Result<>();
        // Logout is queued on ServiceHelper and then executed. Afterwards the server must reject
        // the old refresh token and TokenManager must hold none.
        ServiceHelper.getInstance().addRequest(new CommandLogout(), loggedOut, true);
        ServiceHelper.getInstance().execute();
        backend.serve(loggedOut);
        assertFalse(backend.server.isRefreshTokenValid(refresh));
        assertFalse(backend.tokens.hasRefreshToken());
    }

    @Test
    public void loginDialogCodeLeadsToTokensAccountRegistrationAndSync() throws Exception {
        // the first sign-in on this device: no account yet
        Backend backend = new Backend();
        assertFalse(AuthUtils.hasAccount(backend.app));

        ControllerLogin controller = new ControllerLogin();
        final Backend.Result<Void> outcome = new Backend.Result<>();
        // Only onErrorOccured and onLoginSuccessful report to outcome; serve(outcome) ends the
        // login run with either a failure or a finish.
        controller.setLoginActionHandler(new ControllerLogin.LoginActionHandler() {
            public void onBackgroundActionStarted(boolean waitForPageStart) { }
            public void onBackgroundActionFinished() { }
            public void onErrorOccured(Throwable throwable) { outcome.onCallFailed(throwable); }
            public boolean onUpdateAvailable() { return true; }
            public void onAuthorisationFinished() { }
            public void onLoginSuccessful() { outcome.onCallFinished(); }
            public void onCountryChangeRequested() { }
            public void onLoginAdditionRequested(int additionType, String url) { }
        });
        // The server accepts this code. The token request body must carry it, and the account must
        // hold the exchanged tokens. The user id and device key must match the server's account,
        // and the sync must load three deliverables.
        String code = backend.server.issueCode("reader");
        controller.loginAndLoadMetadata(code);
        backend.serve(outcome);

        assertTrue(backend.server.lastRequest("POST", "/auth/oauth2/token").body.contains("code=" + code));
        // the account holds the exchanged tokens, where the app's token manager reads them
        Account account = AuthUtils.getAccount(backend.app);
        assertTrue(backend.server.isRefreshTokenValid(AccountManager.get(backend.app).getPassword(account)));
        assertTrue(TokenManager.getInstance().hasRefreshToken());
        String accessToken = TokenManager.getInstance().getAccessToken();
        assertEquals(accessToken, backend.server.lastRequest("GET", "/mesh/inventory/delta").headers.get("t_auth_token"));
        // the user and the device are registered
        assertEquals(backend.server.seededAccount().userId, TokenManager.getInstance().getUserId());
        String hardwareId = CommunicationProperties.getInstance().getUniqueDeviceId();
        assertEquals(backend.server.seededAccount().devices.get(hardwareId), AuthUtils.getDeviceKey(backend.app));
        assertEquals(3, DataFacade.getAllDeliverables().size());
    }

    @Test
    public void accountServiceRefusesAnUntrustedCaller() throws Exception {
        Backend backend = new Backend();
        String[] tokens = backend.server.issueTokens("reader");
        Account account = new Account("reader", AuthUtils.ACCOUNT_TYPE);
        AccountManager.get(backend.app).addAccountExplicitly(account, tokens[1], null);
        AccountManager.get(backend.app).setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, tokens[0]);
        // AccountService is created without the system's binding and reached through a Messenger
        // wrapping its binder. The reply handler on the main looper records any answer.
        Messenger service = new Messenger(Robolectric.buildService(AccountService.class).create().get().onBind(new Intent()));
        final Bundle[] reply = new Bundle[1];
        Message request = Message.obtain(null, 1337);
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                reply[0] = message.getData();
            }
        });

        // the calling app is not one of the trusted ones
        try {
            // Sending the request must raise SecurityException, and no reply may have been
            // recorded.
            service.send(request);
            throw new AssertionError("an unknown caller must be refused");
        } catch (SecurityException expected) {
            assertNull(reply[0]);
        }

        // (a trusted caller's certificate check needs the platform's javax.security.cert, which the JVM host lacks)
    }

    /** posts the sign-in form of the server's authorize page and returns where it redirects */
    private static String signInOnPage(String redirectUri) throws Exception {
        // Redirects are not followed, so the 302's Location, which points at the app's redirect
        // URI, can be returned. The redirect_uri is URL-encoded so its own query characters
        // survive inside the form body.
        HttpURLConnection connection = (HttpURLConnection) new URL(ReplacementServer.BASE + "/auth/oauth2/authorize").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.getOutputStream().write(("user=reader&redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8")).getBytes("UTF-8"));
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
