/*
 * Hosts the online shop in a WebView inside a fragment and routes the shop's navigation back into
 * the app. onActivityCreated reads the arguments, checks the network and fetches the reseller
 * configuration when it is missing. initShop then picks a start URL and either restores a saved
 * WebView or calls startShopView, which resets the WebView and loads the page after a background
 * network check. ShopWebViewClient intercepts app-specific URL prefixes and passes them to
 * loadMetaDataAndStartApp, which logs in again, opens a sample, or synchronizes metadata and then
 * opens a book or the library. Page scripts call back through a JavaScript bridge object, requests
 * to the shop's own host carry auth headers from the token manager, and closeShop returns to
 * wherever the shop was opened from.
 */
package com.meldalio.tolino.econtent.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.TolinoLastModifiedTimestampManager;
import com.meldalio.commons.events.OpenSlidingMenuEvent;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.navigation.SlidingMenuNavigationUtil;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.ShopWebView;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.protocol.StartupHandler;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.UrlBrandingProtocolConfig;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.DeviceParameterProvider;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.command.backend.CommandGetResellerConfiguration;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

import java.util.HashMap;

/**
 * encapsulates the webView based tolino shop.
 */
public class BookShopFragment extends ShopBaseFragment implements Navigable, BackHandler {

    /**
     * Holds the name() of the ShopOpenedFrom constant for the screen that opened the shop, and
     * closeShop compares against it to choose where to go on exit. handleArguments sets it and
     * falls back to SHOPS when the argument is absent.
     */
    private String fragmentOpenedFrom;

    /**
     * Created in initShop only on the WebView path and used by startExtract and startReader, so
     * those must run only after initShop took that branch; on the app-integration path it stays
     * null.
     */
    private StartupHandler myStartupHandler = null;

    /**
     * URL of the page that last started loading. onPageStarted writes it on the UI thread, and
     * setTokens reads it on the JavaScript bridge thread, so volatile makes the latest write
     * visible there.
     */
    private volatile String mCurrentPageUrl;

    /**
     * Shows the action bar with a custom title layout and turns the home button into a close icon
     * that calls closeShop. The button's touch area is enlarged by a factor of 3.0. Nothing is set
     * up when the activity has no action bar.
     */
    @Override
    public void initActionbar() {
        setHasOptionsMenu(true);
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setCustomView(R.layout.actionbar_title);

            ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.home_button);
            UiUtils.extendTouchArea(menuButton, 3.0);
            menuButton.setBackgroundResource(R.drawable.ic_dialog_close);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeShop();
                }
            });

            TelekomTextView title = (TelekomTextView) getActivity().findViewById(R.id.title);

            title.setText(getString(de.meldalio.epub.R.string.menu_shop));
        }
    }

    /**
     * Back first walks the WebView's history, and only when there is no earlier page does it leave
     * the shop through closeShop. It returns false in both cases.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            Log.e(BookShopFragment.class.getSimpleName(), "onbackpressed");
            webView.goBack();
        } else {
            Log.e(BookShopFragment.class.getSimpleName(), "close shop");
            closeShop();
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added by the superclass or the activity, so the shop screen shows no
        // options menu entries.
        menu.clear();
    }

    /**
     * Leaves the shop according to fragmentOpenedFrom. Shelves gets a fresh shelves overview in
     * the container, recommendations goes to the recents screen, global search just finishes the
     * activity, and shops returns to the clustered shops list. Any other value falls back to
     * goToPreviousFragment. The soft keyboard is hidden first so it does not stay over the next
     * screen.
     */
    public void closeShop() {
        KeyboardUtils.hideSoftKeyboard(getActivity());

        if (fragmentOpenedFrom.equals(ShopOpenedFrom.SHELVES.name())) {
            Fragment fragment = new BookShelvesOverviewFragment();
            fragment.setArguments(new Bundle());
            FragmentUtils.replaceFragment(getFragmentManager(), de.meldalio.epub.R.id.container, fragment, false);
        } else if (fragmentOpenedFrom.equals(ShopOpenedFrom.RECOMMENDATIONS.name())) {
            if (BrandHelper.isTolino()) {
                Intent intent = new Intent(UIConstants.RECENTS_APPLICATION);
                // The recents activity starts only when some activity resolves the intent; if none
                // does, nothing happens and the shop stays open.
                if (intent != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                    getActivity().overridePendingTransition(de.meldalio.epub.R.anim.slide_in_from_right, de.meldalio.epub.R.anim.slide_out_left);
                    getActivity().finish();
                }
            } else {
                startRecentsFragment();
            }
        } else if (fragmentOpenedFrom.equals(ShopOpenedFrom.GLOBAL_SEARCH.name()) ||
                getActivity().getIntent().getBooleanExtra(GlobalSearchActivity.CALL_FROM_GLOBAL_SEARCH, false)) {
            // This branch runs when the shop was opened from global search, and also when the
            // launching intent carries the global-search flag, whatever fragmentOpenedFrom says.
            getActivity().finish();
        } else if (fragmentOpenedFrom.equals(ShopOpenedFrom.SHOPS.name())) {
            if (BrandHelper.isTolino()) {
                // For one brand the shops list opens as its own activity and this one finishes;
                // otherwise the list replaces this fragment in the container.
                SlidingMenuNavigationUtil.launchShopsFragmentFromAudio(getActivity(), 0, 0);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                // The clustered shops fragment is loaded by class name through reflection, so this
                // class holds no compile-time reference to it, and renaming that class is not
                // caught by the compiler.
                FragmentUtils.startFragmentThroughReflection(getFragmentManager(), de.meldalio.epub.R.id.container, "de.meldalio.tolino.audio.ui.fragment.ClusteredShopsFragment", UIConstants.CLUSTERED_SHOP_TAG);
            }
        } else {
            goToPreviousFragment();
        }
    }

    private void startRecentsFragment() {
        try {
            // Same reflective pattern for the recents fragment. Any failure to find or instantiate
            // the class is only printed, and the current screen stays in place.
            Class<?> recentActivityContainerFragmenrClass = Class.forName("com.meldalio.tolino.recents.fragments.RecentActivityContainerFragment");
            Object instance = recentActivityContainerFragmenrClass.newInstance();
            FragmentUtils.replaceFragment(getFragmentManager(), de.meldalio.epub.R.id.container, (Fragment) instance, false, UIConstants.RECENTS_APPLICATION);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the extra request headers for shop pages. When a token is present it is sent twice,
     * as a bearer Authorization header and under the shop's own access-token header. The
     * force-login header is the negation of mComeFromLoginPage: after the login dialog it is
     * "false", and after tryToRelogin it is "true".
     */
    private HashMap<String, String> buildHeaderAuth() {
        HashMap<String, String> tokenMap = new HashMap<>();
        if (TokenManager.getInstance().isAuthenticated()) {
            tokenMap.put("Authorization", "Bearer " + TokenManager.getInstance().getAccessToken());
            tokenMap.put(ApplicationUrlTypes.SHOP_HEADER_ACCESS_TOKEN, TokenManager.getInstance().getAccessToken());
        }
        tokenMap.put(ApplicationUrlTypes.SHOP_HEADER_FORCE_LOGIN, Boolean.valueOf(!mComeFromLoginPage).toString());
        return tokenMap;
    }

    private HashMap<String, String> authHeadersFor(String url) {
        // Only URLs whose host belongs to the shop get headers; any other host gets an empty map,
        // so tokens are not sent there.
        return isShopHost(url) ? buildHeaderAuth() : new HashMap<String, String>();
    }

    /**
     * Decides whether a URL's host matches one of the three configured shop URLs, either exactly
     * or as a subdomain, with both sides lower-cased first. Because the suffix test includes a
     * leading dot, a host that merely ends in the same letters does not count: with a configured
     * host shop.x, m.shop.x matches but myshop.x does not. A null URL, a URL without a host, and a
     * configured value that is null or has no host are all skipped.
     */
    private boolean isShopHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        ApplicationProperties appProps = ApplicationProperties.getInstance();
        // These are the configured start page, the login URI and the start-page property; any of
        // them may be null and is then passed over in the loop.
        String[] shopUrls = {appProps.getConfigUrlShopStartPage(),
                appProps.getProperty(AppPropertyConstants.SHOP_LOGIN_URI),
                appProps.getProperty(AppPropertyConstants.SHOP_START_PAGE)};
        for (String shopUrl : shopUrls) {
            String shopHost = shopUrl == null ? null : Uri.parse(shopUrl).getHost();
            if (shopHost != null) {
                shopHost = shopHost.toLowerCase();
                if (host.equals(shopHost) || host.endsWith("." + shopHost)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * wraps the url for the user login
     *
     */
    private String buildUrlWithShopLogin(String pCallUrl, boolean pUseLoginURI) {
        // With pUseLoginURI, the target is URL-encoded and put in place of the redirect
        // placeholder in the login URI, so the shop login is followed by a redirect to it. A null
        // or empty target uses the start page instead, and without a start page the login URI is
        // used unchanged. Without pUseLoginURI the target URL itself is kept, and any placeholder
        // inside it is replaced by the start page, or removed when that property is null.
        ApplicationProperties appProps = ApplicationProperties.getInstance();
        String newUrl = "";
        if (pUseLoginURI) {
            String loginProp = appProps.getProperty(AppPropertyConstants.SHOP_LOGIN_URI);
            if (loginProp != null && loginProp.length() > 0) {
                String callUrlEncoded = Uri.encode(pCallUrl);
                String startPageTemp = appProps.getProperty(AppPropertyConstants.SHOP_START_PAGE);
                if (!TextUtils.isEmpty(callUrlEncoded)) {
                    newUrl = loginProp.replace(ApplicationUrlTypes.URL_REDIRECT_URI_REPLACE, callUrlEncoded);
                } else if (startPageTemp != null) {
                    newUrl = loginProp.replace(ApplicationUrlTypes.URL_REDIRECT_URI_REPLACE, startPageTemp);
                } else {
                    newUrl = loginProp;
                }
            } else {
                // Without a login URI there is no login step to fail, so the fail URL is dropped
                // and not appended below.
                loginFailUrl = null;
                // newUrl is still empty at this point, so this takes the target URL as it is.
                newUrl = newUrl + pCallUrl;
            }
        } else {
            newUrl = newUrl + pCallUrl;
            newUrl = newUrl.replace(ApplicationUrlTypes.URL_REDIRECT_URI_REPLACE, (appProps.getProperty(AppPropertyConstants.SHOP_START_PAGE) == null) ? "" : appProps.getProperty(AppPropertyConstants.SHOP_START_PAGE));
        }
        // A pending login-fail URL is encoded and appended with "&" as one more query parameter,
        // passing the shop the page to show when login fails.
        if (loginFailUrl != null && loginFailUrl.length() > 0) {
            newUrl = newUrl + "&" + ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL + "=" + Uri.encode(loginFailUrl);
        }
        return newUrl;
    }


    /**
     * A deep link in the arguments becomes the first URL to load unless it is null, empty or the
     * literal text "null". Without any arguments neither field is touched here.
     */
    private void handleArguments() {

        if (getArguments() != null) {
            String shopDeepLink = getArguments().getString(UIConstants.EXTRA_SHOP_DEEP_LINK);
            if (shopDeepLink != null && !"null".equals(shopDeepLink) && !"".equals(shopDeepLink)) {
                urlToCallAfterReStart = shopDeepLink;
            }
            fragmentOpenedFrom = getArguments().getString(UIConstants.EXTRA_FRAGMENT_OPENED_FROM);

            if (fragmentOpenedFrom == null) {
                fragmentOpenedFrom = ShopOpenedFrom.SHOPS.name();
            }
        }
    }

    /**
     * Prepares the WebView for a fresh session. It appends the device's custom agent to the user
     * agent, accepts cookies but deletes all existing ones, clears cache, history and form data,
     * and turns off the app cache and zoom. It also installs the shop client, the JavaScript
     * bridge, a chrome client and a back-key handler. It does nothing while the fragment has no
     * view.
     */
    private void initShopWebView() {
        if (getView() != null) {
            webView = (ShopWebView) getView().findViewById(de.meldalio.epub.R.id.book_shop_activity_webview);

            String customUserAgent = new DeviceParameterProvider().getCustomUserAgent();

            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + customUserAgent);
            Logger.d("User Agent: " + webView.getSettings().getUserAgentString());

            // Cookies are wiped each time a shop view is set up, so sign-in has to come from the
            // auth headers rather than from an earlier session. The sync manager instance is
            // created first because getInstance needs it to exist.
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();

            webView.setWebViewClient(new ShopWebViewClient());
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.requestFocus();

            // Returning true consumes long presses; together with setLongClickable(false), this
            // keeps the WebView's own long-press handling from running.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            webView.setLongClickable(false);

            TolinoAppObject tolinoAppObject = new TolinoAppObject();
            // Exposes the bridge object to page scripts under this name, so the shop's JavaScript
            // can call its annotated methods.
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
            webView.getSettings().setDatabaseEnabled(true);

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            webView.setWebChromeClient(new ShopWebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The progress dialog is hidden once loading reaches 70 percent rather than
                    // waiting for onPageFinished. The activity check avoids touching a detached
                    // fragment.
                    if (newProgress >= 70 && getActivity() != null) {
                        ProgressDialogManager.hideProgressDialog(getActivity());
                    }
                }

            });

            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Only key-down events are handled, so the matching key-up does not trigger a
                    // second goBack. Back steps through web history when it can and otherwise
                    // returns false, leaving the key to the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        WebView webView = (WebView) view;

                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                    return true;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Checks connectivity off the main thread, then loads the given URL on the main thread.
     * Without a network, an error dialog is shown instead of loading.
     */
    private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;
        private Activity activity;

        public NetworkCheckAsyncTask(String url, Activity activity) {
            this.url = url;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return NetworkUtils.hasNetworkConnection(activity, false);
        }

        /**
         * Any non-empty multimarket setting counts as multimarket, whatever its content; null or
         * empty means single market.
         */
        protected boolean is_multimarket() {
            String multimarket = ApplicationProperties.getInstance().getConfigIsMultimarket();
            if (multimarket == null || multimarket.length() <= 0) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean hasInternet) {
            // Hides any dialog shown before the check started. onPostExecute runs on the main
            // thread, so it can touch the WebView here.
            ProgressDialogManager.hideProgressDialog(getActivity());
            if (!hasInternet) {
                showExceptionDialog(new BackendNoNetworkException());
            } else {
                // When opened from recommendations on a single-market setup, the page loads
                // without extra headers. Every other case goes through authHeadersFor, which still
                // adds headers only for shop hosts.
                if (ShopOpenedFrom.RECOMMENDATIONS.name().equals(fragmentOpenedFrom) && !is_multimarket()) {
                    webView.loadUrl(url);
                } else {
                    webView.loadUrl(url, authHeadersFor(url));
                }
            }
        }
    }

    /**
     * relogin, open the extract or synchronize the metadata, depending on the shop action
     */
    private void loadMetaDataAndStartApp(String pActionIdentifier) {
        // Both flags are set before branching. wasMetadataSynchronized keeps onDestroyView from
        // resetting the last sync date, and mLeaveShop makes onPageStarted skip its work while the
        // app action runs.
        wasMetadataSynchronized = true;
        mLeaveShop = true;

        if (ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING.equalsIgnoreCase(pActionIdentifier)
                || ApplicationUrlTypes.URL_OPEN_LOGIN.equalsIgnoreCase(pActionIdentifier)) {
            tryToRelogin();
        } else if (ApplicationUrlTypes.URL_OPEN_EXTRACT.equalsIgnoreCase(pActionIdentifier)
                || ApplicationUrlTypes.URL_OPEN_EXTRACT_EPUBLISHING.equalsIgnoreCase(pActionIdentifier)) {
            startExtract();
        } else {
            // Every action other than login and extract, such as opening a book or the library,
            // first synchronizes all metadata behind a progress dialog.
            // SynchronizeMetadataListener then acts on the identifier once the sync ends.
            ProgressDialogManager.showProgressDialog(getActivity(), false);

            SynchronizeMetadataListener listener = new SynchronizeMetadataListener(pActionIdentifier);

            LocalContentEventListener lcel = new LocalContentEventListener();
            DataFacade.synchronizeAllMetaData(listener, TokenManager.getInstance(), lcel, false, false, false, 10);
        }
    }

    /**
     * Resumes the shop after the login dialog. If the user is still not signed in, it moves to the
     * fail URL the shop supplied, if there is one. If signed in, it wraps the stored target in the
     * login URI, which also appends any pending fail URL. The fail URL is then cleared so later
     * URL builds do not append it again.
     */
    @Override
    protected void loadNextUrlAfterBreak() {

        TokenManager tokenMgr = TokenManager.getInstance();
        if (!tokenMgr.isAuthenticated()) {
            if (loginFailUrl != null && !"".equals(loginFailUrl)) {
                urlToCallAfterReStart = loginFailUrl;
            }
        } else {
            urlToCallAfterReStart = buildUrlWithShopLogin(urlToCallAfterReStart, true);
        }
        loginFailUrl = null;
        startShopView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the container's layout parameters are not applied to the
        // layout's root view.
        return inflater.inflate(de.meldalio.epub.R.layout.book_shop_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // handleArguments must run before anything can call closeShop, because closeShop reads
        // fragmentOpenedFrom.
        super.onActivityCreated(savedInstanceState);
        initActionbar();
        handleArguments();

        if (NetworkUtils.hasNetworkConnection(getActivity(), false)) {
            // For one brand, a missing cached reseller configuration is fetched first, after its
            // timestamp is reset, and LoadResellerConfigListener continues from there with the
            // saved state. In every other case the shop starts at once.
            if (BrandHelper.isTolino() && TextUtils.isEmpty(
                    ApplicationPreferencesManager.getInstance().getPrefResellerConfigurationJSON())) {
                TolinoLastModifiedTimestampManager.resetResellerTimestamp();
                CommandGetResellerConfiguration resellerConfigurationCommand = new CommandGetResellerConfiguration();
                DataFacade.loadResellerConfiguration(resellerConfigurationCommand, new LoadResellerConfigListener(savedInstanceState));
            } else {
                initShop(savedInstanceState);
            }
        } else {
            // Any exception dialog already shown under the shared tag is removed first, so only
            // one appears. Confirming the new dialog closes the shop.
            DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
            if (exceptionDialog != null) {
                getFragmentManager().beginTransaction().remove(exceptionDialog).commit();
            }
            exceptionDialog = BooksDialogFactory.createExceptionDialog(new BackendNoNetworkException(""), getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeShop();
                    dialog.dismiss();
                }
            });
            exceptionDialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
        }
    }

    @Override
    protected void initShop(Bundle savedInstanceState) {
        // bookshopDomain is updated only when a start page is configured; otherwise it keeps its
        // earlier value.
        if (ApplicationProperties.getInstance().getConfigUrlShopStartPage() != null) {
            bookshopDomain = Uri.parse(ApplicationProperties.getInstance().getConfigUrlShopStartPage()).getHost();
        }

        isLoadingInitialWebsite = true;

        String shopLoginUri = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_LOGIN_URI);
        String shopStartPage = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_START_PAGE);
        String shopBase = ApplicationProperties.getInstance().getConfigUrlShopStartPage();

        // The start URL is chosen in this order: the deep link from the arguments, then the login
        // URI, then the start-page property, then the configured start page.
        if (urlToCallAfterReStart == null || TextUtils.isEmpty(urlToCallAfterReStart)) {
            if (!TextUtils.isEmpty(shopLoginUri)) {
                urlToCallAfterReStart = shopLoginUri;
            } else if (!TextUtils.isEmpty(shopStartPage)) {
                urlToCallAfterReStart = shopStartPage;
            } else {
                urlToCallAfterReStart = shopBase;
            }
        }

        // pUseLoginURI is false here, so the URL is kept and any redirect placeholder in it is
        // filled with the start page. The result is also remembered as urlToCallAtStart.
        urlToCallAfterReStart = buildUrlWithShopLogin(urlToCallAfterReStart, false);
        urlToCallAtStart = urlToCallAfterReStart;
        Logger.d("urlToCallAfterRestart: " + urlToCallAfterReStart);

        // In app-integration mode the shop is opened through StartupHandler with the stored deep
        // link, and this fragment loads no page itself.
        if (APP_INTEGRATION_TYPE.equals(ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_INTEGRATION_TYPE))) {
            StartupHandler startupHandler = new StartupHandler((BaseActivity) getActivity());
            startupHandler.openShop(null, SharedPrefsHelper.getBooksMallDeepLink(getActivity()));
        } else {

            if (getActivity() instanceof NavigationActivity) {
                // close sliding menu
                ((NavigationActivity) getActivity()).closeSlidingMenu();

            }

            myStartupHandler = new StartupHandler((BaseActivity) getActivity());


            // Without saved state, a fresh WebView session is prepared and loaded. With saved
            // state, the existing WebView gets new clients, a new bridge and a new key handler,
            // its history is restored, and the current URL is reloaded with headers. Unlike
            // initShopWebView, this path does not clear cookies, cache or history.
            if (savedInstanceState == null) {
                startShopView();
            } else {
                webView = (ShopWebView) getView().findViewById(de.meldalio.epub.R.id.book_shop_activity_webview);
                webView.setWebChromeClient(new ShopWebChromeClient());
                webView.setWebViewClient(new ShopWebViewClient());
                webView.addJavascriptInterface(new TolinoAppObject(), "TolinoAppObject");
                webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                                && ((WebView) view).canGoBack()) {
                            ((WebView) view).goBack();
                            return true;
                        }
                        return false;
                    }
                });
                webView.restoreState(savedInstanceState);

                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

                CookieManager.getInstance().setAcceptCookie(true);

                // set browser (webview) userAgent
                String customUserAgent = new DeviceParameterProvider().getCustomUserAgent();
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + customUserAgent);

                // Reloads the restored page so the request carries current auth headers, and
                // clears reloadOnResume afterwards.
                webView.loadUrl(webView.getUrl(), authHeadersFor(webView.getUrl()));

                reloadOnResume = false;
            }
        }
    }

    /**
     * If the shop is left without a metadata sync having been started, the stored last book sync
     * date is reset to 0.
     */
    @Override
    public void onDestroyView() {
        if (!wasMetadataSynchronized) {
            ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(0L);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // All WebView cookies are removed when the fragment is destroyed, in line with the wipe
        // done when a shop view is set up.
        super.onDestroy();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void setBackButtonVisibility() {
        // backEnabled mirrors whether the WebView has history to go back to. It is refreshed on
        // history updates, page start and page finish, and the bridge can also set it directly.
        backEnabled = webView.canGoBack();
    }

    /**
     * Tracks page loading for the progress dialog and the back state, and reroutes app-specific
     * URLs. openAppStarted is set when a special URL hands control to the app and cleared on every
     * other handled navigation, so onPageFinished leaves the dialog up while an app action is
     * running.
     */
    private class ShopWebViewClient extends WebViewClient {

        private boolean openAppStarted;

        private boolean canHandleUrl(String url) {
            // Telephone, map and SMS links are left to the WebView's default handling, because
            // shouldOverrideUrlLoading then returns false.
            return !(url.startsWith("tel:") || url.startsWith("geo:") || url.startsWith("sms:"));
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // History is passed to the superclass only for URLs that contain the lower-cased brand
            // name; the back state is refreshed for every URL.
            if (url.contains(ApplicationProperties.getInstance().getConfigBrandName().toLowerCase())) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Logger.d(ApplicationProperties.getInstance().getConfigBrandName() + " -- doUpdateVisitedHistory begin url = " + url + "   isReload = " + isReload);
            }
            setBackButtonVisibility();
            Logger.d("doUpdateVisitedHistory begin url = " + url + "   isReload = " + isReload);
        }

        /**
         * Copies parameters from a special URL into shared fields, then runs
         * loadMetaDataAndStartApp with the URL type. Login URLs may carry a book id, a target URL
         * and a fail URL; extract URLs are stored whole for startExtract; e-publishing book URLs
         * may carry a book id. Browser URLs open their target outside the app and return early, so
         * no metadata step follows.
         */
        private void handleSpecialUrl(String theUrl, String theShopURLType) {
            openAppStarted = true;

            if (ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING.equalsIgnoreCase(theShopURLType)
                    || ApplicationUrlTypes.URL_OPEN_LOGIN.equalsIgnoreCase(theShopURLType)) {
                Bundle params = Utils.extractGetParametersFromUrl(theUrl);
                // A field is overwritten only when its key is present in the query, so a value
                // from an earlier URL remains when the key is missing.
                if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_DELIVERABLE_ID)) {
                    bookToOpen = params.getString(ApplicationUrlTypes.URL_GET_PARAM_DELIVERABLE_ID);
                }
                if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL)) {
                    urlToCallAfterReStart = params.getString(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL);
                }
                if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL)) {
                    loginFailUrl = params.getString(ApplicationUrlTypes.URL_GET_PARAM_LOGIN_FAIL_URL);
                }
            } else if (ApplicationUrlTypes.URL_OPEN_EXTRACT.equalsIgnoreCase(theShopURLType)
                    || ApplicationUrlTypes.URL_OPEN_EXTRACT_EPUBLISHING.equalsIgnoreCase(theShopURLType)) {
                extractURL = theUrl;
            } else if (ApplicationUrlTypes.URL_OPEN_BROWSER.equalsIgnoreCase(theShopURLType)) {
                Bundle params = Utils.extractGetParametersFromUrl(theUrl);
                String browserURLStr = params.getString(ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL);
                startBrowser(browserURLStr);
                return;
            } else if (ApplicationUrlTypes.URL_OPEN_BOOK_EPUBLISHING.equalsIgnoreCase(theShopURLType)) {
                Bundle params = Utils.extractGetParametersFromUrl(theUrl);

                if (!params.isEmpty() && params.containsKey(ApplicationUrlTypes.URL_GET_PARAM_DELIVERABLE_ID)) {
                    bookToOpen = params.getString(ApplicationUrlTypes.URL_GET_PARAM_DELIVERABLE_ID);
                }
            }

            loadMetaDataAndStartApp(theShopURLType);

        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
            Logger.d("onFormResubmission begin");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("onPageFinished: " + url);
            // The first finished page ends the initial-load phase, after which onPageStarted no
            // longer shows the progress dialog.
            isLoadingInitialWebsite = false;
            if (!openAppStarted && getActivity() != null) {
                ProgressDialogManager.hideProgressDialog(getActivity());
            }
            setBackButtonVisibility();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("onPageStarted: " + url);
            mCurrentPageUrl = url;

            // While an app action runs (mLeaveShop), page starts are ignored entirely, including
            // the superclass call. The dialog is shown only during the initial load and while the
            // fragment is attached.
            if (!mLeaveShop) {
                setBackButtonVisibility();

                if (isLoadingInitialWebsite && getActivity() != null && isAdded()) {
                    ProgressDialogManager.showProgressDialog(getActivity(), true);
                }

                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.d("onReceivedError failingUrl = " + failingUrl + "   description = " + description + "  errorCode = " + errorCode);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            Logger.d("onReceivedHtttpAuthRequest begin");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (!BuildConfigHolder.ENVIRONMENT.equals("prod")) {
                handler.proceed();
                Logger.d("ssl error: " + error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            Logger.d("shouldOverrideKeyEvent begin");
            return super.shouldOverrideKeyEvent(view, event);
        }

        /**
         * Routes every URL the page navigates to. Each prefix is compared against the lower-cased
         * URL and the first match wins, so the order of these checks decides the handler whenever
         * one prefix begins with another. Recognized prefixes go to handleSpecialUrl, and the
         * close-shop prefix hides the WebView and opens the sliding menu. Any other URL is
         * remembered, offered to WebViewUtils, and otherwise loaded here with auth headers. Every
         * case except tel:, geo: and sms: returns true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("shouldOverrideUrlLoading with url: " + url);
            boolean handled = false;
            if (canHandleUrl(url)) {
                openAppStarted = false;
                if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LOGIN_EPUBLISHING);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_BOOK_EPUBLISHING)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_BOOK_EPUBLISHING);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_EXTRACT_EPUBLISHING)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_EXTRACT_EPUBLISHING);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_BOOK)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_BOOK);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LIBRARY)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LIBRARY);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_LOGIN)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_LOGIN);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_EXTRACT)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_EXTRACT);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_OPEN_BROWSER)) {
                    handleSpecialUrl(url, ApplicationUrlTypes.URL_OPEN_BROWSER);
                    handled = true;
                } else if (url.toLowerCase().startsWith(ApplicationUrlTypes.URL_CLOSE_SHOP)) {
                    view.setVisibility(View.GONE);
                    ((NavigationActivity) getActivity()).openSlidingMenu();
                    handled = true;
                } else {
                    // Stored before anything else, so a later restart or login returns to this
                    // page even when WebViewUtils takes the URL.
                    urlToCallAfterReStart = url;
                    if (WebViewUtils.handleSpecialUrls(url, getActivity())) {
                        handled = true;
                    } else {
                        // Loading through view.loadUrl instead of returning false lets the request
                        // carry auth headers when the host belongs to the shop.
                        view.loadUrl(url, authHeadersFor(url));
                        handled = true;
                    }
                }
            }
            return handled;
        }
    }

    /**
     * Methods that page scripts call. The WebView runs them on its own background thread rather
     * than the main thread, so the methods that touch the dialog post their work to the UI thread,
     * while the others only set shared fields.
     */
    private class TolinoAppObject {

        @JavascriptInterface
        public void hideBackbutton() {
            backEnabled = false;
        }

        @JavascriptInterface
        public void hideNavigationHeader() {
            mHeaderTitleFromShop = null;
            mHeaderUrlFromShop = null;
            mHeaderShouldShow = false;
            if (ApplicationProperties.isDebug()) {
                Logger.d("hideNavigationHeader --> mHeaderTitleFromShop = " + mHeaderTitleFromShop +
                        "  mHeaderUrlFromShop = " + mHeaderUrlFromShop + "   mHeaderShouldShow = " + mHeaderShouldShow);
            }
        }

        @JavascriptInterface
        public void hideProgressDialog() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                }
            });
        }

        @JavascriptInterface
        public String library() {
            // Gives the page the branded form of the e-publishing library action URL.
            String URL_OPEN_LIBRARY = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING);
            return URL_OPEN_LIBRARY;
        }

        @JavascriptInterface
        public String scheme() {
            return ApplicationUrlTypes.URL_PREFIX_EPUBLISHING.replace("://", "");
        }

        @JavascriptInterface
        public void setNavigationHeaderTitle(String navigationTitle) {
            mHeaderTitleFromShop = navigationTitle;
        }

        @JavascriptInterface
        public void setNavigationHeaderUrl(String navigationUrl) {
            mHeaderUrlFromShop = navigationUrl;
        }

        @JavascriptInterface
        public void setTokens(String accessToken, String refreshToken) {
            // Tokens are accepted only while the page that last started loading is on a shop host;
            // calls made from any other page are ignored. Each token is stored separately, and a
            // failure storing one is logged without stopping the other.
            if (!isShopHost(mCurrentPageUrl)) {
                return;
            }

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
        public void showNavigationHeader(String navigationTitle) {

            mHeaderTitleFromShop = navigationTitle;
            mHeaderShouldShow = true;
            if (ApplicationProperties.isDebug()) {
                Logger.d("hideNavigationHeader --> mHeaderTitleFromShop = " + mHeaderTitleFromShop +
                        "  mHeaderUrlFromShop = " + mHeaderUrlFromShop + "   mHeaderShouldShow = " + mHeaderShouldShow);
            }
        }

        @JavascriptInterface
        public void showProgressDialog() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ProgressDialogManager.showProgressDialog(getActivity(), true);
                }
            });
        }
    }

    /**
     * Unauthorized errors open the login dialog, whose LoginListener resumes the shop afterwards.
     * Every other error shows an exception dialog whose button opens the sliding menu through the
     * event bus. No second exception dialog is shown while one with the shared tag is present, and
     * a null dialog from the factory is ignored.
     */
    public void showExceptionDialog(Throwable pExceptionType) {

        DialogFragment exceptionDialog;

        if (pExceptionType instanceof BackendUnauthorizedException) {
            exceptionDialog = BooksDialogFactory.createLoginDialog(getActivity(), true, new LoginListener());
            exceptionDialog.show(getFragmentManager(), null);
        } else {

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    OttoBusManager.getOpenSlidingMenuBus().post(new OpenSlidingMenuEvent());
                }
            };

            exceptionDialog = BooksDialogFactory.createExceptionDialog(pExceptionType, getActivity(), clickListener);

            if (exceptionDialog != null) {
                DialogFragment shownDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                if (shownDialog == null) {
                    exceptionDialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                }
            }
        }
    }


    /**
     * Receives the result of the metadata sync started in loadMetaDataAndStartApp and acts on the
     * action identifier it was created with. Both callbacks return early when the fragment has no
     * activity and otherwise post their work to the UI thread.
     */
    private class SynchronizeMetadataListener implements BusinessServiceListener {

        private final String actionIdentifier;

        public SynchronizeMetadataListener(String pActionIdentifier) {
            actionIdentifier = pActionIdentifier;
        }


        @Override
        public void onCallFailed(final Throwable fail) {
            Logger.e(fail);
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ProgressDialogManager.hideProgressDialog(activity);
                    // A library action still opens the library when the sync fails; any other
                    // action shows the error instead.
                    if (ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING.equalsIgnoreCase(actionIdentifier)
                            || ApplicationUrlTypes.URL_OPEN_LIBRARY.equalsIgnoreCase(actionIdentifier)) {
                        startLibrary();
                    } else {
                        showExceptionDialog(fail);
                    }
                }
            });

        }

        @Override
        public void onCallFinished() {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ProgressDialogManager.hideProgressDialog(activity);
                                                // A book action needs a non-empty bookToOpen.
                                                // Without one, or for an action that is neither book
                                                // nor library, the dialog just closes.
                                                if ((ApplicationUrlTypes.URL_OPEN_BOOK_EPUBLISHING.equalsIgnoreCase(actionIdentifier)
                                                                || ApplicationUrlTypes.URL_OPEN_BOOK.equalsIgnoreCase(actionIdentifier))
                                                        && (bookToOpen != null && !bookToOpen.equals(""))) {
                                                    startReader(bookToOpen);
                                                } else if (ApplicationUrlTypes.URL_OPEN_LIBRARY_EPUBLISHING.equalsIgnoreCase(actionIdentifier)
                                                        || ApplicationUrlTypes.URL_OPEN_LIBRARY.equalsIgnoreCase(actionIdentifier)) {
                                                    startLibrary();
                                                }
                                            }
                                        }
            );
        }
    }

    /**
     * Both outcomes mark that the user came from the login page, which turns the force-login
     * header to "false". Both then resume the shop through loadNextUrlAfterBreak, which checks by
     * itself whether the login succeeded.
     */
    private class LoginListener implements LoginDialog.LoginFinishedListener {

        @Override
        public void onLoginFailed(Throwable throwable) {
            mComeFromLoginPage = true;
            loadNextUrlAfterBreak();
        }

        @Override
        public void onLoginFinished() {
            mComeFromLoginPage = true;
            loadNextUrlAfterBreak();
        }

        @Override
        public void onStartLoginAddition(LoginDialog dialog) {
            dialog.dismiss();
            // Closes the dialog and sets reloadAfterLoginAddition instead of resuming the shop at
            // once.
            reloadAfterLoginAddition = true;
        }
    }

    /**
     * opens the url in an external browser
     */
    public void startBrowser(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }


    /**
     * opens the sample of the extract url
     */
    private void startExtract() {
        // extractURL comes from handleSpecialUrl, and myStartupHandler must already exist;
        // reloadOnResume is set before leaving for the sample.
        reloadOnResume = true;
        myStartupHandler.openSample(extractURL);
    }

    private void startLibrary() {
        // Opens the library as a separate activity and adds the brand name when the properties are
        // loaded. The intent starts only if some activity resolves it, but the current activity is
        // finished either way.
        Intent libraryIntent = new Intent(UIConstants.BOOKS_APPLICATION);
        libraryIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if (ApplicationProperties.getInstance().isLoaded())
            libraryIntent.putExtra(UIConstants.INTENT_BRAND_NAME, ApplicationProperties.getInstance().getConfigBrandName());
        if (libraryIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(libraryIntent);
        }
        Activity thisActivity = getActivity();
        if (thisActivity != null) {
            thisActivity.overridePendingTransition(de.meldalio.epub.R.anim.slide_in_from_right, de.meldalio.epub.R.anim.slide_out_left);
            thisActivity.finish();
        }
    }

    private void startReader(String bookToOpen) {
        myStartupHandler.openBook(bookToOpen);
    }

    @Override
    protected void startShopView() {
        // Both flags are reset on every shop start, so an earlier app action no longer suppresses
        // page events or the sync-date reset.
        mLeaveShop = false;
        wasMetadataSynchronized = false;

        // Nothing reloads when hasUrlChanged reports no change. Otherwise the WebView is reset and
        // the load waits for the background network check. The thread-pool executor lets the check
        // run alongside other AsyncTasks instead of queueing behind them.
        if (hasUrlChanged(urlToCallAfterReStart)) {
            initShopWebView();

            new NetworkCheckAsyncTask(urlToCallAfterReStart, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    private void tryToRelogin() {
        // Clearing mComeFromLoginPage makes later shop requests send force-login as "true".
        // Account creation runs on a new thread, off the main thread, and any exception is only
        // logged.
        mComeFromLoginPage = false;
        final Activity activity = getActivity();

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    reloadAfterLoginAddition = true;
                    AuthUtils.createAccount(activity, true);

                } catch (Exception ignore) {
                    Logger.d("can't create Account" + ignore.getMessage());
                }
            }
        };
        t.start();
    }

}
