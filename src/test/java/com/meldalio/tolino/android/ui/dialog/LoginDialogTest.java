package com.meldalio.tolino.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.tolino.android.LoginAdditionActivity;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.listener.BooksShopUtil;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.econtent.Screens;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.oauth2.ui.OAuthWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/**
 * The login dialog, shown when the shop's session has expired, runs the sign-in page of the
 * sign-in stand-in and hands its code to the login; a refused code ends in the error dialog; the
 * sign-in page's registration link opens the login addition screen up to its completed step; its
 * change-country link shows the country screen, whose Cancel and OK return to the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void theSignInPageHandsItsCodeToTheLogin() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = expiredSessionInTheShop(screens);
        // The token held before the login is kept, so the test can show that the login stored a
        // different one.
        String earlier = AccountManager.get(screens.app).peekAuthToken(AuthUtils.getAccount(screens.app), AuthUtils.AUTH_TOKEN_TYPE);
        OAuthWebView oauth = signInPage(screens, activity);
        assertTrue(shadowOf(oauth).getLastLoadedUrl().startsWith(ReplacementServer.BASE + "/auth/oauth2/authorize?"));

        // The server answers the posted form with a redirect that carries a code parameter, and
        // the web view client must intercept it by returning true.
        String redirect = signIn(shadowOf(oauth).getLastLoadedUrl(), "reader");
        assertTrue(shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth, redirect));
        screens.waitFor(() -> screens.server.lastRequest("POST", "/auth/oauth2/token") != null);
        String exchange = screens.server.lastRequest("POST", "/auth/oauth2/token").body;
        // The code is everything after code= (five characters), so for a redirect ending in
        // ?code=abc the token request body must contain code=abc.
        assertTrue(exchange, exchange.contains("code=" + redirect.substring(redirect.indexOf("code=") + 5)));
        LoginDialog dialog = (LoginDialog) login(activity).getDialog();
        // While the exchange runs, the dialog switches to its sync screen.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lightbox_login_dialog_sync_screen).getVisibility());

        // the login ends signed in with the new tokens and synced: the dialog closes
        screens.waitFor(() -> !dialog.isShowing());
        Account account = AuthUtils.getAccount(screens.app);
        String accessToken = AccountManager.get(screens.app).peekAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE);
        assertTrue(exchange, accessToken != null && !accessToken.equals(earlier));
        // The inventory delta request made after the login must already carry the new access token
        // in its t_auth_token header.
        assertEquals(accessToken, screens.server.lastRequest("GET", "/mesh/inventory/delta").headers.get("t_auth_token"));
        // The account's password field holds the refresh token, and the server must still accept
        // it.
        assertTrue(screens.server.isRefreshTokenValid(AccountManager.get(screens.app).getPassword(account)));
    }

    @Test
    public void aRefusedCodeEndsInTheErrorDialog() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = expiredSessionInTheShop(screens);
        OAuthWebView oauth = signInPage(screens, activity);

        // A code the server never issued is handed straight to the client, without going through
        // the form.
        shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth, "epublishing://login?code=not-handed-out");
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") != null);
        // The token request must have sent the refused code.
        assertTrue(screens.server.lastRequest("POST", "/auth/oauth2/token").body.contains("code=not-handed-out"));
    }

    @Test
    public void theRegistrationLinkOpensTheRegistrationUpToItsCompletedStep() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = expiredSessionInTheShop(screens);
        OAuthWebView oauth = signInPage(screens, activity);
        // The registration link is taken from the sign-in page's HTML, fetched without extra
        // headers.
        String register = Screens.link(Screens.fetch(shadowOf(oauth).getLastLoadedUrl(), null), "epublishing://openregistration");

        shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth, register);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginAdditionActivity.class.getName(), started.getComponent().getClassName());
        LoginAdditionActivity addition = Robolectric.buildActivity(LoginAdditionActivity.class, started).setup().get();
        WebView web = (WebView) addition.findViewById(R.id.login_addition_activity_webview);
        screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(ReplacementServer.BASE + "/account/register", shadowOf(web).getLastLoadedUrl());

        String done = Screens.link(Screens.fetch(shadowOf(web).getLastLoadedUrl(), null), "epublishing://registration_completed");
        // The completed link must be intercepted and must swap the web view for the success
        // screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done));
        assertEquals(View.VISIBLE, addition.findViewById(R.id.login_addition_activity_success_screen).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void theChangeCountryLinkShowsTheCountryScreenWhoseOkStoresTheCountry() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = expiredSessionInTheShop(screens);
        OAuthWebView oauth = signInPage(screens, activity);
        // The country before the change is kept, so the test can show that Cancel leaves it as it
        // was.
        String country = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
        String change = Screens.link(Screens.fetch(shadowOf(oauth).getLastLoadedUrl(), null), "epublishing://change_country");
        Dialog dialog = login(activity).getDialog();
        View countryScreen = dialog.findViewById(R.id.application_change_country_screen);

        assertTrue(shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth, change));
        screens.waitFor(() -> countryScreen.getVisibility() == View.VISIBLE && oauth.getVisibility() == View.GONE);
        dialog.findViewById(R.id.application_change_country_screen_button_cancel).performClick();
        screens.waitFor(() -> countryScreen.getVisibility() == View.GONE && oauth.getVisibility() == View.VISIBLE);
        assertEquals(country, ApplicationPreferencesManager.getInstance().getPrefCountrySelection());

        shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth, change);
        screens.waitFor(() -> countryScreen.getVisibility() == View.VISIBLE);
        // The code stores the country as "at" synchronously when the row labelled Österreich is
        // selected and OK pressed, as the assertion straight after the click shows.
        Screens.withText(countryScreen, "Österreich").performClick();
        dialog.findViewById(R.id.application_change_country_screen_button_activate).performClick();
        assertEquals("at", ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
        screens.waitFor(() -> countryScreen.getVisibility() == View.GONE && oauth.getVisibility() == View.VISIBLE);
        // OK also asks the server for the reseller configuration with the query country=at, and
        // the sign-in page is loaded again.
        assertTrue(screens.server.requests().stream().anyMatch(r -> r.path.startsWith("/mesh/resellerconfig/") && "country=at".equals(r.query)));
        assertTrue(shadowOf(oauth).getLastLoadedUrl().startsWith(ReplacementServer.BASE + "/auth/oauth2/authorize?"));
    }

    @Test
    public void withoutNetworkTheCountryScreensOkKeepsTheStoredCountry() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = expiredSessionInTheShop(screens);
        OAuthWebView oauth = signInPage(screens, activity);
        String country = ApplicationPreferencesManager.getInstance().getPrefCountrySelection();
        Dialog dialog = login(activity).getDialog();
        View countryScreen = dialog.findViewById(R.id.application_change_country_screen);
        shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth,
                Screens.link(Screens.fetch(shadowOf(oauth).getLastLoadedUrl(), null), "epublishing://change_country"));
        screens.waitFor(() -> countryScreen.getVisibility() == View.VISIBLE);

        // Going offline only after the country screen is up makes the OK press fail while the
        // earlier selection is still stored.
        screens.offline();
        Screens.withText(countryScreen, "Österreich").performClick();
        dialog.findViewById(R.id.application_change_country_screen_button_activate).performClick();
        screens.waitFor(() -> Screens.dialog(activity, "exceptionDialog") != null);
        assertEquals(country, ApplicationPreferencesManager.getInstance().getPrefCountrySelection());
    }

    /** the shop's next sync finds the session expired: the shop asks for the login */
    private static NavigationActivity expiredSessionInTheShop(Screens screens) throws Exception {
        screens.signIn();
        // the authenticator's sign-in also registered the device and kept its key in the account
        screens.server.seededAccount().devices.put(CommunicationProperties.getInstance().getUniqueDeviceId(), "dk-signed-in");
        // The same device key is set on the server's seeded account and in the local account's
        // user data, so the two agree.
        AccountManager.get(screens.app).setUserData(AuthUtils.getAccount(screens.app), AuthUtils.KEY_USERDATA_DEVICEKEY, "dk-signed-in");
        NavigationActivity activity = screens.navigation(new Intent());
        BooksShopUtil.openBooksShop(activity, ShopBaseFragment.ShopOpenedFrom.SHELVES);
        WebView web = screens.shopPage(activity);
        // The shop page is fetched with the headers the web view sent, so its links match what the
        // shop showed.
        String page = Screens.fetch(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastAdditionalHttpHeaders());
        // Tokens expire only after the shop page has loaded, so following the open-book link is
        // the first step to meet the expired session.
        screens.server.expireAccessTokens();
        web.getWebViewClient().shouldOverrideUrlLoading(web, Screens.link(page, "epublishing://openbook"));
        screens.waitFor(() -> login(activity) != null);
        return activity;
    }

    /** the login dialog's web view once it was told to load the sign-in page */
    private static OAuthWebView signInPage(Screens screens, Activity activity) throws Exception {
        // This relies on login(activity) being non-null, which expiredSessionInTheShop has already
        // waited for.
        screens.waitFor(() -> login(activity).getDialog() != null);
        ViewGroup container = (ViewGroup) login(activity).getDialog().findViewById(R.id.login_webview_container);
        OAuthWebView oauth = (OAuthWebView) container.getChildAt(0);
        screens.waitFor(() -> shadowOf(oauth).getLastLoadedUrl() != null);
        return oauth;
    }

    /**
     * Scans the activity's fragments and returns the first login dialog fragment, or null while
     * none is added; that null lets waitFor poll on it.
     */
    private static LoginDialog.LoginDialogFragment login(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof LoginDialog.LoginDialogFragment) {
                return (LoginDialog.LoginDialogFragment) f;
            }
        }
        return null;
    }

    /** the sign-in page's form sent as the user fills it in: the redirect with the code */
    private static String signIn(String authorize, String user) throws Exception {
        // The regex pulls the redirect_uri value out of the authorize page's form, and find()
        // failing fails the test.
        Matcher field = Pattern.compile("name=\"redirect_uri\" value=\"([^\"]*)\"").matcher(Screens.fetch(authorize, null));
        assertTrue(field.find());
        HttpURLConnection post = (HttpURLConnection) new URL(ReplacementServer.BASE + "/auth/oauth2/authorize").openConnection();
        // Redirects are not followed, so the 302 and its Location header, the redirect with the
        // code, can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // The body is the redirect_uri value, URL-encoded as UTF-8, followed by the user name, for
        // example redirect_uri=...&user=reader.
        post.getOutputStream().write(("redirect_uri=" + URLEncoder.encode(field.group(1), "UTF-8") + "&user=" + user)
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        String location = post.getHeaderField("Location");
        assertNotNull(location);
        return location;
    }
}
