/*
 * Shows the audiobook shop as a web page inside a fragment and bridges it with the app's login,
 * metadata sync and library screens. onActivityCreated checks the network and loads the reseller
 * configuration when needed, and initShop chooses the start URL. startShopView then resets and
 * configures the WebView, and NetworkCheckAsyncTask loads the URL with per-host auth headers.
 * ShopWebViewClient intercepts each navigation: app-action URLs start a re-login or a metadata
 * sync that ends in startLibrary, and other URLs are reloaded with headers. Page JavaScript
 * reaches TolinoAppObject to set header and back flags, toggle the progress dialog and hand over
 * tokens. The inner listeners and the bridge share the fragment's fields, chiefly
 * urlToCallAfterReStart, loginFailUrl, mLeaveShop and mComeFromLoginPage.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ShopWebChromeClient;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.ShopWebView;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.TolinoLastModifiedTimestampManager;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;
import com.meldalio.tolino.util.configuration.providers.DeviceParameterProvider;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.dialog.LoginDialog;
import de.meldalio.tolino.audio.ui.util.DialogUtils;

import java.util.HashMap;

@SuppressLint({"SetJavaScriptEnabled", "ValidFragment"})
public class AudiobookShopFragment extends ShopBaseFragment implements Navigable, BackHandler {
    // Both outcomes set mComeFromLoginPage before calling loadNextUrlAfterBreak, so the next
    // header map sends the force-login header as "false" whether or not the login worked.
    private class LoginListener implements LoginDialog.LoginFinishedListener {
        @Override
        public void onLoginFailed(Throwable fail) {
            mComeFromLoginPage = true;
            loadNextUrlAfterBreak();
        }

        @Override
        public void onLoginFinished() {
            mComeFromLoginPage = true;
            loadNextUrlAfterBreak();
        }

        /**
         * Only dismisses the dialog and raises reloadAfterLoginAddition; no URL is loaded from
         * here.
         */
        @Override
        public void onStartLoginAddition(LoginDialog dialog) {
            dialog.dismiss();
            reloadAfterLoginAddition = true;
        }
    }

    // Checks connectivity off the UI thread and, back on the UI thread, hides the progress dialog
    // and loads the captured URL or shows the no-network dialog.
    private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;

        public NetworkCheckAsyncTask(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // getActivity() is read on the background thread, so a detached fragment passes null
            // to the network check.
            return NetworkUtils.hasNetworkConnection(getActivity(), false);
        }

        @Override
        protected void onPostExecute(Boolean hasNetworkConnection) {
            // The fragment may be detached by the time the check completes, so the dialog is
            // hidden only while an activity is present.
            if (getActivity() != null) {
                ProgressDialogManager.hideProgressDialog(getActivity());
            }
            if (!hasNetworkConnection) {
                showExceptionDialog(new BackendNoNetworkException());
            } else {
                // Headers are built for this exact URL, so the token headers go out only when
                // isShopHost accepts its host.
                webView.loadUrl(url, buildHeaderAuth(url));
                Logger.e("loadUrl" + url);
                // Builds the header map a second time only to log its key names; the values are
                // not logged.
                Logger.e("buildHeaderAuth" + buildHeaderAuth(url).keySet());
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }



    // Both callbacks may arrive off the UI thread, so each posts its work to the activity's UI
    // thread before touching dialogs or the WebView.
    private class ReLoginWithRefreshTokenBusinessServiceListener implements BusinessServiceListener {
        @Override
        public void onCallFailed(Throwable fail) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                    DialogFragment loginDialog = AudioDialogFactory.createLoginDialog(getActivity(), true,
                            new LoginListener());
                    loginDialog.show(getFragmentManager(), null);
                }
            });
        }

        @Override
        public void onCallFinished() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing mLeaveShop and wasMetadataSynchronized lets
                    // shouldOverrideUrlLoading and onPageStarted treat the coming pages as normal
                    // shop navigation again.
                    mLeaveShop = false;
                    wasMetadataSynchronized = false;
                    // With the login flag set, a configured SHOP_LOGIN_URI wraps the remembered
                    // URL as its encoded redirect target, so the reload passes through the shop
                    // login first.
                    urlToCallAfterReStart = buildUrlWithShopLogin(urlToCallAfterReStart, true);
                    webView.loadUrl(urlToCallAfterReStart, buildHeaderAuth(urlToCallAfterReStart));
                }
            });
        }
    }

    // Routes every page event of the shop WebView; shouldOverrideUrlLoading decides whether a URL
    // is an app action, a special URL for WebViewUtils, or a normal page reloaded with auth
    // headers.
    private class ShopWebViewClient extends WebViewClient {

        /**
         * Set when an app-action URL is handled so onPageFinished leaves the progress dialog up
         * while the sync runs; it is cleared again for each intercepted navigation while the shop
         * is not being left.
         */
        private boolean openAppStarted;

        /**
         * tel:, geo: and sms: URLs return false here, which makes shouldOverrideUrlLoading return
         * false and leaves them to the WebView's default handling.
         */
        private boolean canHandleUrl(final String url) {
            boolean result = true;

            if (url.startsWith("tel:") || url.startsWith("geo:") || url.startsWith("sms:")) {
                result = false;
            }
            return result;
        }

        @Override
        public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
            // The brand name is lowercased but the URL is not, so only URLs containing the
            // lowercase form reach the base history update; the back-button state is recomputed
            // for every URL.
            if (url.contains(ApplicationProperties.getInstance().getConfigBrandName().toLowerCase())) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Logger.d(ApplicationProperties.getInstance().getConfigBrandName() + " -- doUpdateVisitedHistory begin url = " + url + "   isReload = "
                        + isReload);
            }
            setBackButtonVisibility();
            Logger.d("doUpdateVisitedHistory begin url = " + url + "   isReload = " + isReload);
        }

        /**
         * Only the two login action types read the target and login-failure query parameters;
         * library actions go straight to loadMetaDataAndStartApp, which handles both kinds.
         */
        private void handleSpecialUrl(String url, String shopURLType) {
            openAppStarted = true;
            if (ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING.equalsIgnoreCase(shopURLType)
                    || ApplicationUrlTypes.URL_OPEN_LOGIN.equalsIgnoreCase(shopURLType)) {
                Bundle params = Utils.extractGetParametersFromUrl(url);
                // A missing parameter leaves the earlier value of urlToCallAfterReStart or
                // loginFailUrl in place instead of clearing it.
                if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL)) {
                    urlToCallAfterReStart = params.getString(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL);
                }

                if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL)) {
                    loginFailUrl = params.getString(ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL);
                }
            }
            loadMetaDataAndStartApp(shopURLType);
        }

        @Override
        public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
            super.onFormResubmission(view, dontResend, resend);
            Logger.d("onFormResubmission begin");
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("onPageFinished: " + url);
            // Any finished page ends the initial-load phase, including pages reached later by
            // navigation.
            isLoadingInitialWebsite = false;
            // While an app action runs, its own listeners hide the dialog once the sync or login
            // completes, so it is kept visible here.
            if (!openAppStarted && getActivity() != null) {
                Log.e(AudiobookShopFragment.class.getSimpleName(), "onPageFinished: hide progress dialog ");
                ProgressDialogManager.hideProgressDialog(getActivity());
            }
            setBackButtonVisibility();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("onPageStarted: " + url);
            // Stored for the host check in setTokens; the field is volatile because the JavaScript
            // bridge reads it from a thread other than the UI thread.
            currentPageUrl = url;
            // After loadMetaDataAndStartApp sets mLeaveShop, starting pages neither show the
            // progress dialog nor reach the base callback.
            if (!mLeaveShop) {
                setBackButtonVisibility();
                if (getActivity() != null) {
                    ProgressDialogManager.showProgressDialog(getActivity(), true);
                }
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            Logger.d("onReceivedError failingUrl = " + failingUrl + "   description = " + description + "  errorCode = "
                    + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host,
                                              final String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            Logger.d("onReceivedHtttpAuthRequest begin");

        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            if (!BuildConfigHolder.ENVIRONMENT.equals("prod")) {
                handler.proceed();
                // On this path the error is only logged after proceeding; the production path
                // cancels the load.
                Logger.d("ssl error: " + error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(final WebView view, final KeyEvent event) {
            Logger.d("shouldOverrideKeyEvent begin");
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Returns true for every URL that canHandleUrl accepts, because each branch below ends
         * with alreadyLoaded set, and false only for tel:, geo: and sms: URLs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean alreadyLoaded = false;
            Logger.d("shouldOverrideUrlLoading with url: " + url);
            if (canHandleUrl(url)) {
                // App-action prefixes are matched against the lowercased URL only while the shop
                // is active; the first matching prefix in this order wins.
                if (mLeaveShop == false) {
                    openAppStarted = false;
                    if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING)) {
                        alreadyLoaded = true;
                        handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING);
                    } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING)) {
                        alreadyLoaded = true;
                        handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING);
                    } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LIBRARY)) {
                        alreadyLoaded = true;
                        handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LIBRARY);
                    } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LOGIN)) {
                        alreadyLoaded = true;
                        handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LOGIN);
                    } else {
                        // A normal shop URL is remembered so that a later restart or re-login
                        // returns to the page the user was on.
                        urlToCallAfterReStart = url;
                    }
                }

                if (!alreadyLoaded) {
                    // WebViewUtils gets the URL only when no app-action branch claimed it; a true
                    // result means it took the URL over.
                    alreadyLoaded = WebViewUtils.handleSpecialUrls(url, getActivity());
                }

                if (!alreadyLoaded) {
                    if (ApplicationProperties.isDebug()) {
                        Logger.d("load url expliziet mit header");
                    }
                    // Reloading through loadUrl attaches the header map; returning true stops the
                    // WebView from loading the same URL a second time without those headers.
                    view.loadUrl(url, buildHeaderAuth(url));
                    alreadyLoaded = true;
                }
            }
            return alreadyLoaded;
        }
    }

    // Reacts to the full metadata sync started by loadMetaDataAndStartApp, whose action type it
    // keeps. On success the audiobook metadata task always runs, and the library opens afterwards
    // only for library actions. On failure, library actions still load audiobook metadata and open
    // the library, while other actions get the exception dialog.
    private class SynchronizeMetadataListener implements BusinessServiceListener {
        private final String actionIdentifier;

        public SynchronizeMetadataListener(String actionIdentifier) {
            this.actionIdentifier = actionIdentifier;
        }

        @Override
        public void onCallFailed(final Throwable fail) {
            Logger.e(fail);
            Runnable runOnFinish = new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                    startLibrary();
                }
            };
            if (ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING.equalsIgnoreCase(actionIdentifier)
                    || ApplicationUrlTypes.URL_OPEN_LIBRARY.equalsIgnoreCase(actionIdentifier)) {
                // Even after a failed sync, a library action runs the audiobook metadata task and
                // then opens the library.
                AudiobooksMetadataLoaderTask.run(false, new SyncListener(runOnFinish));
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.hideProgressDialog(getActivity());
                        showExceptionDialog(fail);
                    }
                });
            }
        }

        @Override
        public void onCallFinished() {
            Runnable runOnFinish = new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                    if (ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING.equalsIgnoreCase(actionIdentifier)
                            || ApplicationUrlTypes.URL_OPEN_LIBRARY.equalsIgnoreCase(actionIdentifier)) {
                        startLibrary();
                    }
                }
            };

            // For non-library actions the runnable only hides the progress dialog once the
            // audiobook metadata task finishes.
            AudiobooksMetadataLoaderTask.run(false, new SyncListener(runOnFinish));
        }
    }

    // Captures the activity when it is built, so the callbacks can still post to it if the
    // fragment is detached later; runOnFinish is run only from onFinish.
    private class SyncListener extends TaskListenerAdapter {
        private Runnable runOnFinish;
        private Activity activity;

        public SyncListener(Runnable runOnFinish) {
            this.runOnFinish = runOnFinish;
            this.activity = getActivity();
        }

        @Override
        public void onFinish() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runOnFinish.run();
                }
            });

        }

        @Override
        public void onError(boolean loginError) {
            // Login errors show no dialog here; any other error shows the sync-failed dialog with
            // a single cancel button.
            if (loginError == false) {
                DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.sync_failed_dialog_title),
                        activity.getString(R.string.sync_failed_dialog_message), activity.getString(android.R.string.cancel),
                        activity.getFragmentManager());
            }
        }

    }

    // Exposed to page JavaScript as "TolinoAppObject". Its methods run off the UI thread, so the
    // progress-dialog methods post to the UI thread while the others only write fields.
    private class TolinoAppObject {
        @JavascriptInterface
        public void hideBackbutton() {
            // setBackButtonVisibility overwrites this flag on the next page start, page finish or
            // history update.
            backEnabled = false;
        }

        @JavascriptInterface
        public void hideNavigationHeader() {
            // Clears both the header title and the header URL, so a later showNavigationHeader
            // sets only a title.
            mHeaderTitleFromShop = null;
            mHeaderUrlFromShop = null;
            mHeaderShouldShow = false;

            if (ApplicationProperties.isDebug()) {
                Logger.d("hideNavigationHeader --> mHeaderTitleFromShop = " + mHeaderTitleFromShop + "  mHeaderUrlFromShop = " + mHeaderUrlFromShop
                        + "   mHeaderShouldShow = " + mHeaderShouldShow);
            }
        }

        @JavascriptInterface
        public void hideProgressDialog() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                }
            });
        }

        @JavascriptInterface
        public String library() {
            return ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING;
        }

        @JavascriptInterface
        public String scheme() {
            return ApplicationUrlTypes.URL_PREFIX_EPUBLISHING.replace("://", "");
        }

        @JavascriptInterface
        public void setNavigationHeaderTitle(String title) {
            mHeaderTitleFromShop = title;
        }

        @JavascriptInterface
        public void setNavigationHeaderUrl(String url) {
            mHeaderUrlFromShop = url;
        }

        @JavascriptInterface
        public void setTokens(final String accessToken, final String refreshToken) {
            // Tokens are accepted only while the current page's host belongs to a configured shop
            // host; otherwise the call is ignored without any error.
            if (!isShopHost(currentPageUrl)) {
                return;
            }
            // Each token is optional and handled on its own; exceptions are logged and never
            // thrown back to the page script.
            if (accessToken != null) {
                try {
                    TokenManager.getInstance().onReceiveAccessToken(accessToken);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }

            if (refreshToken != null) {
                try {
                    TokenManager.getInstance().setRefreshToken(refreshToken);
                } catch (BackendException e) {
                    Logger.e(e);
                }
            }
        }

        @JavascriptInterface
        public void showBackbutton() {
            backEnabled = true;
        }

        @JavascriptInterface
        public void showNavigationHeader(String title) {
            // Sets the title and marks the header as shown, leaving any header URL in place.
            mHeaderTitleFromShop = title;
            mHeaderShouldShow = true;
            if (ApplicationProperties.isDebug()) {
                Logger.d("hideNavigationHeader --> mHeaderTitleFromShop = " + mHeaderTitleFromShop + "  mHeaderUrlFromShop = " + mHeaderUrlFromShop
                        + "   mHeaderShouldShow = " + mHeaderShouldShow);
            }
        }

        @JavascriptInterface
        public void showProgressDialog() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.showProgressDialog(getActivity(), true);
                }
            });
        }
    }

    // Holds the name of a ShopOpenedFrom value; handleArguments defaults it to SHOPS, and
    // finishShop compares against that name.
    private String fragmentOpenedFrom;

    // Last URL reported by onPageStarted, read by setTokens on the JavaScript bridge thread.
    private volatile String currentPageUrl;

    // Replaces the action bar's view with a title and a close button; the close button finishes
    // the whole activity when it was opened from global search and otherwise leaves the shop
    // through finishShop.
    @Override
    public void initActionbar() {
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View actionBarCustomView = inflater.inflate(R.layout.actionbar_title, null);
            actionBar.setCustomView(actionBarCustomView);
            final ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
            UiUtils.extendTouchArea(menuButton, 3);
            menuButton.setBackgroundResource(R.drawable.ic_dialog_close);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (getActivity() != null) {
                        // The keyboard is hidden before leaving so it does not stay open over the
                        // next screen.
                        KeyboardUtils.hideSoftKeyboard(getActivity());
                        Intent intent = getActivity().getIntent();
                        if (intent != null && intent.getBooleanExtra("CALL_FROM_GLOBAL_SEARCH", false)) {
                            getActivity().finish();
                        } else {
                            finishShop();
                        }
                    }
                }
            });

            final TelekomTextView title = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
            title.setText(getString(R.string.menu_shop));
        }
    }

    // Steps back in the web history when possible, but returns false in every case.
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        return false;
    }

    // Picks the library intent action by brand and starts it only if some activity resolves it.
    // The current activity is finished with a slide animation in either case, so the shop closes
    // even when no library activity resolves.
    private void startLibrary() {
        Intent activityIntent;
        if (BrandHelper.isTolino()) {
            activityIntent = new Intent(UIConstants.AUDIO_LIBRARY);
        } else {
            activityIntent = new Intent("com.meldalio.tolino.audio.AUDIO_LIBRARY_" + BuildConfigHolder.BRANDING);
        }

        activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The brand name extra is added only once the application properties have loaded.
        if (ApplicationProperties.getInstance().isLoaded()) {
            activityIntent.putExtra("brand_name", ApplicationProperties.getInstance().getConfigBrandName());
        }

        if (activityIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(activityIntent);
        }

        Activity thisActivity = getActivity();
        if (thisActivity != null) {
            thisActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
            thisActivity.finish();
        }
    }

    // Adds the bearer and access-token headers only for an authenticated user. The force-login
    // header is always present and is the negation of mComeFromLoginPage: after LoginListener sets
    // the flag it reads "false", and after tryToRelogin clears it, "true".
    private HashMap<String, String> buildHeaderAuth() {

        HashMap<String, String> headerAuth = new HashMap<String, String>();

        if (TokenManager.getInstance().isAuthenticated()) {
            headerAuth.put("Authorization", "Bearer " + TokenManager.getInstance().getAccessToken());
            headerAuth.put(ApplicationUrlTypes.SHOP_HEADER_ACCESS_TOKEN, TokenManager.getInstance().getAccessToken());
        }
        headerAuth.put(ApplicationUrlTypes.SHOP_HEADER_FORCE_LOGIN, Boolean.valueOf(!mComeFromLoginPage).toString());

        return headerAuth;
    }

    // For a non-shop host both token headers are removed and only the force-login header is sent.
    private HashMap<String, String> buildHeaderAuth(String url) {
        HashMap<String, String> headerAuth = buildHeaderAuth();
        if (!isShopHost(url)) {
            headerAuth.remove("Authorization");
            headerAuth.remove(ApplicationUrlTypes.SHOP_HEADER_ACCESS_TOKEN);
        }
        return headerAuth;
    }

    private boolean isShopHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        ApplicationProperties props = ApplicationProperties.getInstance();
        String[] configuredUrls = new String[]{props.getConfigUrlShopStartPage(),
                props.getProperty(AppPropertyConstants.SHOP_LOGIN_URI),
                props.getProperty(AppPropertyConstants.SHOP_START_PAGE)};
        for (String configuredUrl : configuredUrls) {
            if (TextUtils.isEmpty(configuredUrl)) {
                continue;
            }
            String configuredHost = Uri.parse(configuredUrl).getHost();
            if (configuredHost == null) {
                continue;
            }
            configuredHost = configuredHost.toLowerCase();
            if (host.equals(configuredHost) || host.endsWith("." + configuredHost)) {
                return true;
            }
        }
        return false;
    }


    // With tryWithLoginUrl and a configured SHOP_LOGIN_URI, the encoded callUrl replaces the
    // redirect placeholder in the login URI; otherwise callUrl is returned unchanged. A non-empty
    // loginFailUrl is then added with "&loginfailureurl=" followed by its encoded value, always
    // joined with "&".
    private String buildUrlWithShopLogin(String callUrl, boolean tryWithLoginUrl) {

        String result = "";
        ApplicationProperties props = ApplicationProperties.getInstance();
        if (tryWithLoginUrl) {
            final String urlShopLogin = props.getProperty(AppPropertyConstants.SHOP_LOGIN_URI);
            if (urlShopLogin != null && urlShopLogin.length() > 0) {
                result = urlShopLogin.replace(ApplicationUrlTypes.URL_REDIRECT_URI_REPLACE, Uri.encode(callUrl));
            } else {
                // When no login URI is configured, loginFailUrl is dropped before the append check
                // below, so no failure parameter is added.
                loginFailUrl = null;
                result = result + callUrl;
            }
        } else {
            result = result + callUrl;
        }

        if (loginFailUrl != null && loginFailUrl.length() > 0) {
            result = result + "&loginfailureurl=" + Uri.encode(loginFailUrl);
        }

        return result;
    }

    private void finishShop() {
        // Only an opening from the shops list returns to ClusteredShopsFragment; any other origin,
        // including a missing one, uses goToPreviousFragment.
        if (ShopOpenedFrom.SHOPS.name().equals(fragmentOpenedFrom)) {
            FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container,
                    new ClusteredShopsFragment(), false);
        } else {
            goToPreviousFragment();
        }
    }

    private void handleArguments() {
        if (getArguments() != null) {
            // A missing extra counts as an opening from the shops list.
            fragmentOpenedFrom = getArguments().getString(UIConstants.EXTRA_FRAGMENT_OPENED_FROM,
                    ShopOpenedFrom.SHOPS.name());
            String deepLink = getArguments().getString(UIConstants.EXTRA_SHOP_DEEP_LINK);
            // A deep link that is null, the literal text "null" or empty is ignored, so initShop
            // falls back to its configured URLs.
            if (deepLink != null && !"null".equals(deepLink) && !"".equals(deepLink)) {
                urlToCallAfterReStart = deepLink;
            }
        }
    }

    // Runs on every startShopView call that finds a changed URL. It clears all cookies, the cache,
    // the history and the form data, so each load starts a new web session and authentication
    // rests on the request headers. It also installs the page client, the JavaScript bridge, the
    // progress handler and the back-key handling.
    private void initShopWebView() {
        webView = (ShopWebView) getView().findViewById(R.id.audiobook_shop_activity_webview);

        String userAgent = webView.getSettings().getUserAgentString() + new DeviceParameterProvider().getCustomUserAgent();
        webView.getSettings().setUserAgentString(userAgent);
        Logger.d("User Agent: " + webView.getSettings().getUserAgentString());

        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        // The sync pushes the cleared cookie state out before the first page load.
        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new ShopWebViewClient());
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        // Long presses are consumed and return true, so the WebView's own long-press behavior is
        // not triggered.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                return true;
            }
        });

        webView.setLongClickable(false);
        TolinoAppObject tolinoAppObject = new TolinoAppObject();
        webView.addJavascriptInterface(tolinoAppObject, "TolinoAppObject");
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setScrollingEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Make sure the web view fetches content as soon as possible
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setWebChromeClient(new ShopWebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                // The progress dialog is hidden once the page reaches 70 percent, before the page
                // has fully loaded.
                if (newProgress >= 70) {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                }
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Only a back-key press with web history is consumed; every other key, and a back
                // press at the start of the history, returns false to reach the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;

                        default:
                            break;
                    }
                }

                return false;
            }
        });
    }

    // Sets wasMetadataSynchronized and mLeaveShop first, so page callbacks stop showing the
    // progress dialog and later navigation is no longer treated as shop navigation. Login actions
    // then start a re-login, and all other actions show a progress dialog and run the full
    // metadata sync.
    private void loadMetaDataAndStartApp(String actionIdentifier) {
        wasMetadataSynchronized = true;
        mLeaveShop = true;
        if (ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING.equalsIgnoreCase(actionIdentifier) || ApplicationUrlTypes.URL_OPEN_LOGIN.equalsIgnoreCase(actionIdentifier)) {
            tryToRelogin();
        } else {
            ProgressDialogManager.showProgressDialog(getActivity(), false);
            DataFacade.synchronizeAllMetaData(new SynchronizeMetadataListener(actionIdentifier),
                    TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);
        }
    }

    // Without a valid login the stored login-failure URL, when set, becomes the next page; with a
    // login the remembered URL is wrapped by the shop login URI, which can append that failure
    // URL. loginFailUrl is cleared in both cases so it is used only once before the shop view
    // restarts.
    @Override
    protected void loadNextUrlAfterBreak() {
        final TokenManager tokenManager = TokenManager.getInstance();

        if (tokenManager.isAuthenticated() == false) {
            //user man eine login fail url, darf nur beim request-auth genutzt werden, daher
            //wenn wir nicht authentifiziert sind, wird der ursprung vom request auth verwendet
            if (loginFailUrl != null && !"".equals(loginFailUrl)) {
                //es muss direkt auf der start seite gestartet werden
                urlToCallAfterReStart = loginFailUrl;
            }
        } else {
            urlToCallAfterReStart = buildUrlWithShopLogin(urlToCallAfterReStart, true);
        }

        loginFailUrl = null;
        startShopView();
    }

    /**
     * Inflates the shop layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here and the attributes
        // of its root that depend on a parent are not applied.
        return inflater.inflate(R.layout.audiobook_shop_activity, null);
    }

    /**
     * Sets up the action bar and arguments, then loads the reseller configuration or the shop
     * when a network connection is available; otherwise shows the no-network dialog.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionbar();

        handleArguments();

        // The environment is set up before the network check and the backend calls below.
        MeshApplication.initEnvironment(new ConnectionInformationProvider());
        if (NetworkUtils.hasNetworkConnection(getActivity(), false)) {
            // The reseller configuration is fetched only when no configuration JSON is stored and
            // BrandHelper.isTolino() is true; the timestamp is reset first, and the saved state
            // goes to LoadResellerConfigListener.
            if (TextUtils.isEmpty(ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON())
                    && BrandHelper.isTolino()) {
                TolinoLastModifiedTimestampManager.resetResellerTimestamp();
                CommandGetResellerConfiguration commandGetResellerConfiguration = new CommandGetResellerConfiguration();
                DataFacade.loadResellerConfiguration(commandGetResellerConfiguration, new LoadResellerConfigListener(savedInstanceState));
            } else {
                initShop(savedInstanceState);
            }
        } else {
            // Any dialog already shown under the exception tag is removed, so only one is shown
            // with that tag.
            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }

            fragment = AudioDialogFactory.createExceptionDialog(new BackendNoNetworkException(""), getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the dialog finishes the activity when it was opened from global
                    // search and otherwise returns to the previous fragment.
                    if (getActivity().getIntent().getBooleanExtra("CALL_FROM_GLOBAL_SEARCH", false)) {
                        getActivity().finish();
                    } else {
                        goToPreviousFragment();
                    }
                    dialog.dismiss();
                }
            });

            fragment.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
        }
    }

    // Chooses the start URL and then either starts a fresh shop view or restores the saved WebView
    // state.
    @Override
    protected void initShop(final Bundle savedInstanceState) {
        if (ApplicationProperties.getInstance().getConfigUrlShopStartPage() != null) {
            // The domain is taken only when a shop start page is configured.
            bookshopDomain = Uri.parse(ApplicationProperties.getInstance().getConfigUrlShopStartPage()).getHost();
        }

        isLoadingInitialWebsite = true;

        // check if we want to load a specific site -> set urlToCallAfterRestart to that --> But remember to use proper
        // redirect Uri in case we want to log in
        String shopLoginUri = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_LOGIN_URI);
        String shopStartPage = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_START_PAGE);
        String shopBase = ApplicationProperties.getInstance().getConfigUrlShopStartPage();

        // A URL already set, such as a deep link, wins; otherwise the order is login URI, start
        // page, then the configured shop start page.
        if (urlToCallAfterReStart == null || TextUtils.isEmpty(urlToCallAfterReStart)) {
            if (TextUtils.isEmpty(shopLoginUri) == false) {
                urlToCallAfterReStart = shopLoginUri;
            } else if (TextUtils.isEmpty(shopStartPage) == false) {
                urlToCallAfterReStart = shopStartPage;
            } else {
                urlToCallAfterReStart = shopBase;
            }
        }

        // Without the login flag this only appends a pending loginFailUrl; the result is also kept
        // as urlToCallAtStart.
        urlToCallAfterReStart = buildUrlWithShopLogin(urlToCallAfterReStart, false);
        urlToCallAtStart = urlToCallAfterReStart;

        Logger.d("urlToCallAfterRestart: " + urlToCallAfterReStart);

        Intent intent = new Intent(UIConstants.CLOSE_SLIDING_MENU_EVENT);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // A restored instance skips the network check and the cookie reset, rewires the clients
        // and the bridge onto the saved WebView, and turns off reloading on resume.
        if (savedInstanceState == null) {
            startShopView();
        } else {
            webView = (ShopWebView) getView().findViewById(R.id.audiobook_shop_activity_webview);
            webView.setWebChromeClient(new ShopWebChromeClient());
            webView.setWebViewClient(new ShopWebViewClient());
            webView.addJavascriptInterface(new TolinoAppObject(), "TolinoAppObject");
            webView.restoreState(savedInstanceState);
            String userAgent = webView.getSettings().getUserAgentString() + new DeviceParameterProvider().getCustomUserAgent();
            webView.getSettings().setUserAgentString(userAgent);
            reloadOnResume = false;
        }
    }

    // Makes backEnabled follow the WebView's own history, overwriting any value set through the
    // JavaScript bridge.
    private void setBackButtonVisibility() {
        if (webView.canGoBack()) {
            backEnabled = true;
        } else {
            backEnabled = false;
        }
    }

    // An unauthorized error opens the login dialog instead of an error message. Other errors use
    // the exception dialog, whose button dismisses it and broadcasts the event that opens the
    // sliding menu. It is shown only when the factory returns one and no dialog with that tag is
    // already showing.
    public void showExceptionDialog(final Throwable throwable) {
        if (throwable instanceof BackendUnauthorizedException) {
            DialogFragment loginDialog = AudioDialogFactory.createLoginDialog(getActivity(), true, new LoginListener());
            loginDialog.show(getFragmentManager(), null);
        } else {
            DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(UIConstants.OPEN_SLIDING_MENU_EVENT);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            };

            final DialogFragment errorDialog = AudioDialogFactory.createExceptionDialog(throwable, getActivity(), negativeClickListener);
            if (errorDialog != null) {
                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
                if (fragment == null) {
                    errorDialog.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
                }
            }
        }
    }

    public void startBrowser(String url) {
        // Hands the URL to any activity that handles a view action for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    // Resets both flags so the coming pages count as shop navigation. The WebView is rebuilt and
    // the network check started only when hasUrlChanged accepts the URL; otherwise the current
    // page stays.
    @Override
    protected void startShopView() {
        mLeaveShop = false;
        wasMetadataSynchronized = false;
        if (hasUrlChanged(urlToCallAfterReStart)) {
            initShopWebView();

            // The thread-pool executor runs the check in parallel, so it does not wait behind
            // other tasks on the serial AsyncTask executor.
            new NetworkCheckAsyncTask(urlToCallAfterReStart).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    // Clearing mComeFromLoginPage makes the next header map send force-login "true". The
    // authentication setup and account creation run on a background thread through execute().
    private void tryToRelogin() {
        mComeFromLoginPage = false;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                reloadAfterLoginAddition = true;
                TolinoApplication.initAuthenticationNeededOnlyDuringArchitectureChange();
                AuthUtils.createAccount(getActivity(), true);
                return null;
            }
        }.execute();
    }

    /**
     * The shop shows no options menu items.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater An inflater to create menu items from resources
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing the menu also removes items added earlier by the activity or by other
        // fragments.
        menu.clear();
    }

}
