/*
 * Hosts an embedded web app that either links the user's bookseller account (handshake) or manages
 * registered devices; an intent extra picks which one. The page URL is the configured handshake
 * URL plus partner query parameters and a #handshake or #devices fragment. Once a handshake page
 * finishes loading, a script injects the access token, skin, device id and two custom jump links;
 * a JavaScript bridge reports the page's AngularJS state back for back-key handling. Jump links,
 * back presses and load errors end the activity: a handshake first sets a success result and
 * starts a metadata sync, and an unauthorized sync triggers account creation, whose outcome
 * onResume checks.
 */
package com.meldalio.tolino.econtent.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthorisationParameter;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.environment.EnvironmentConstants;
import com.meldalio.tolino.util.configuration.environment.EnvironmentProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.util.Locale;

public class BookSellersHandshakeActivity extends BaseActivity {

    public static final int HANDSHAKE_CANCELLED_RESULT_CODE = 1234;
    /**
     * Handed to the caller through setResult: the handshake code when the user leaves or jumps out
     * of the handshake page, the device management code only for a jump link when the activity was
     * opened from login.
     */
    public static final int HANDSHAKE_SUCCESSFUL_RESULT_CODE = 4321;
    public static final int DEVICE_MANAGEMENT_SUCCESSFUL_RESULT_CODE = 1000;
    /**
     * Value of the where-to-go extra that selects the handshake page; like the device management
     * value, it is compared ignoring case.
     */
    public static final String INTENT_LIBRARY_HANDSHAKE = "LibraryHandshake";
    private static final String SCREEN_CONTROLLER_LOG_TAG = ScreenController.class.getSimpleName();
    private static final String ACTIVITY_LOG_TAG = BookSellersHandshakeActivity.class.getName();
    /**
     * Fragments added after the query string; handleBackPressed also searches the current URL for
     * them when the page has not reported a state.
     */
    private static final String STR_HANDSHAKE = "#handshake";
    private static final String STR_DEVICE_M = "#devices";
    public static final String INTENT_START_FROM_LOGIN = "startFromLogin";
    private final static String NAME_DATABASE_WEBAPP = "database_webapp";
    /**
     * Static, so every instance shares it; initHandshakeUrl must set it before goToAppropriatePage
     * builds URLs or onPageFinished matches against it.
     */
    private static String PROD_HANDSHAKE_URL;
    /**
     * Passed to the page in the injected config and caught in shouldOverrideUrlLoading, together
     * with LINK_JUMPTOLIB, to leave the web app.
     */
    private static final String LINK_JUMPTOAPP = "pageplace://jumptoapp";

    /**
     * Taken from the "authtoken" extra; if that is absent, callJavascriptSSOFunction fetches it
     * from TokenManager on first use and keeps it.
     */
    private String accessToken;

    private final static String LOGIN_DEVICE_LIMIT = "&action=logindevicelimit";
    public static final String LINK_JUMPTOLIB = "pageplace://libjump";
    private String viewToLoad;
    private String baseUrl;
    private WebView webView;

    private JavascriptClientStateBridge javascriptClientStateBridge = null;
    /**
     * Written only on the UI thread, by the bridge callback or by handleBackPressed; stays UNKNOWN
     * until the page reports a state or the URL reveals one.
     */
    private JavascriptClientState javascriptClientState = JavascriptClientState.UNKNOWN;

    private boolean backButtonPressed = false;
    private boolean startFromLogin = false;
    /**
     * Set by login() and consumed once by the next onResume, which then reloads or leaves
     * depending on whether authentication succeeded.
     */
    private boolean authenticationStarted = false;

    /**
     * Opens the books application through an implicit intent and always finishes this activity.
     */
    private void startLibrary() {
        Intent i = new Intent(UIConstants.BOOKS_APPLICATION);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // Pass the brand name along if the application properties were loaded
        if(ApplicationProperties.getInstance().isLoaded()) {
            i.putExtra(UIConstants.INTENT_BRAND_NAME, ApplicationProperties.getInstance().getConfigBrandName());
        }

        // The activity is only started when some component resolves the intent; otherwise the user
        // simply drops back to the previous screen.
        if (i.resolveActivity(getPackageManager()) != null)
            startActivity(i);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Appends the partner query string, taking the partner value from the m_id property in either
     * branch. Example: "base" with m_id 42 becomes "base?partner=42&embed=true&platform=aos", to
     * which callers then add "#handshake" or "#devices".
     */
    private String appendUrlGetParameters(String url) {

        if(BrandHelper.isThalia_dach()) {
            ApplicationProperties.getInstance().getProperty(AppPropertyConstants.MANDANT_ID_KEY);
            String m_id_key_value = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id);
            url = url.concat("?partner=" + m_id_key_value + "&embed=true&platform=aos");
        } else {
            url = url.concat("?partner="+  ApplicationProperties.getInstance().getProperty(AppPropertyConstants.m_id) + "&embed=true&platform=aos");

        }
        return url;
    }
    /**
     * Runs a javascript: URL that sets window.handshake_config for the page to read: the access
     * token, the locale-dependent skin, the unique device id and both jump links. It is only
     * called from onPageFinished for URLs containing the handshake URL.
     */
    private void callJavascriptSSOFunction() {
        if(accessToken == null) {
            accessToken = TokenManager.getInstance().getAccessToken();
        }
        final String jsFunc = "javascript:(function() {window.handshake_config={wdycf:'pageplace://jumptoapp', token:'" + accessToken + "', skin:'" + getSkin(new AuthorisationEnvironmentProvider())
                        + "', deviceid:'" + (new ConnectionInformationProvider()).getUniqueDeviceId() + "', libjump:'pageplace://libjump'}}())";
        Logger.d("Calling JS function: window.handshake_config");
        WebViewUtils.handleJavascriptUrl(webView, jsFunc);
    }

    /**
     * Picks the German OAuth skin when the default locale's language is German and the English one
     * for every other language; a "de" locale gets the De value, "fr" or "en" gets the En value.
     */
    private String getSkin(final AuthorisationParameter authorisationParameter) {
        String skinValue;
        final String currentUserLanguage = Locale.getDefault().getLanguage();
        if(currentUserLanguage.equals(Locale.GERMAN.getLanguage())) {
            skinValue = authorisationParameter.getOAuthSkinValueDe();
        } else {
            skinValue = authorisationParameter.getOAuthSkinValueEn();
        }
        return skinValue;
    }

    /**
     * Needs viewToLoad already set, so onCreate runs it after goToAppropriatePage; the title shows
     * device management only for that view, and the handshake title otherwise.
     */
    public void initActionbar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setCustomView(de.meldalio.epub.R.layout.actionbar_title);

        TelekomTextView tv = (TelekomTextView) findViewById(de.meldalio.epub.R.id.title);
        if (viewToLoad.equalsIgnoreCase(UIConstants.INTENT_DEVICE_MANAGEMENT)) {
            tv.setText(getString(de.meldalio.epub.R.string.settings_account_fragment_device_management));
        } else {
            tv.setText(getString(de.meldalio.epub.R.string.settings_account_fragment_handshake_format));
        }
        final ImageButton menuButton = (ImageButton) actionBar.getCustomView().findViewById(de.meldalio.epub.R.id.home_button);
        menuButton.setBackgroundResource(de.meldalio.epub.R.drawable.ab_back_stateful);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action bar's back button follows the same state-driven path as the hardware
                // back key.
                handleBackPressed();
            }

        });
    }

    /**
     * Reads the intent extras again on each call and loads the chosen page; the where-to-go extra
     * must be present, because equalsIgnoreCase is called on it directly. If it names neither
     * view, no page is loaded.
     */
    private void goToAppropriatePage() {

        // Logs the partner query string by appending it to a fixed label.
        Logger.d(appendUrlGetParameters("partner brand is "));
        final Intent intent = getIntent();
        viewToLoad = intent.getStringExtra(UIConstants.INTENT_WHERE_TO_GO_TO_DEVICE_MANAGEMENT);
        accessToken = intent.getStringExtra("authtoken");
        startFromLogin = intent.getBooleanExtra(INTENT_START_FROM_LOGIN, false);

        if (viewToLoad.equalsIgnoreCase(INTENT_LIBRARY_HANDSHAKE)) { //Construct the URL of the handshake page and load it
            Logger.d("Supposed to go to library link/handshake page");
            baseUrl = appendUrlGetParameters(PROD_HANDSHAKE_URL) + STR_HANDSHAKE;
            webView.loadUrl(baseUrl);
        } else if (viewToLoad.equalsIgnoreCase(UIConstants.INTENT_DEVICE_MANAGEMENT)) {
            Logger.d("Supposed to go to device management page");
            baseUrl = appendUrlGetParameters(PROD_HANDSHAKE_URL) + STR_DEVICE_M;
            webView.loadUrl(baseUrl);
        }
    }

    /**
     * Decides how to leave from the current client state, using the URL only while the page has
     * not reported a state.
     */
    private void handleBackPressed() {
        Logger.d("webview history current index = " + webView.copyBackForwardList().getCurrentIndex());
        Logger.i("back pressed " + webView.getUrl ());
        Logger.i("back pressed " + javascriptClientState.name());
        if( javascriptClientState == JavascriptClientState.UNKNOWN ) {
            // A null URL counts as the handshake. Example: a URL ending in "#devices" with no
            // reported state becomes DEVICE_MANAGEMENT and the activity finishes; a URL with
            // neither fragment stays UNKNOWN and the page is reloaded.
            if( webView.getUrl() == null || webView.getUrl().contains(BookSellersHandshakeActivity.STR_HANDSHAKE)) {
                javascriptClientState = JavascriptClientState.HANDSHAKE;
            } else if(webView.getUrl().contains(BookSellersHandshakeActivity.STR_DEVICE_M)){
                javascriptClientState = JavascriptClientState.DEVICE_MANAGEMENT;
            }
        }
        // Leaving the handshake reports success and starts a metadata sync. The sync listener
        // finishes the activity when the sync completes or when its error dialog is dismissed.
        if( javascriptClientState == JavascriptClientState.HANDSHAKE ) {
            setResult(HANDSHAKE_SUCCESSFUL_RESULT_CODE);
            // Cache and history are cleared before leaving, so the web app does not reopen on an
            // old page.
            webView.clearCache(true);
            webView.clearHistory();
            backButtonPressed = true;
            syncData();
        } else if( javascriptClientState == JavascriptClientState.DEVICE_MANAGEMENT) {
            webView.clearCache(true);
            webView.clearHistory();
            finish();
        } else {
            // With no known state the back key does not leave; it reloads the configured page from
            // scratch.
            initHandshakeUrl();
            goToAppropriatePage();
        }
    }

    /**
     * The Tolino brand reads the handshake URL from environment properties; every other brand
     * takes it from the application properties.
     */
    private void initHandshakeUrl() {
        if( BrandHelper.isTolino()) {
            PROD_HANDSHAKE_URL = EnvironmentProperties
                    .getInstance(TolinoApplication.getInstance().getApplicationContext()).getProperty(EnvironmentConstants.URL_HANDSHAKE);
        } else {
            PROD_HANDSHAKE_URL = ApplicationProperties.getInstance().getUrlHandshake();
        }

    }

    private void initAppLayout() {
        webView = (WebView) findViewById(R.id.web_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewParameters() {
        final WebSettings webAppSettings = webView.getSettings();
        webAppSettings.setJavaScriptEnabled(true);
        webAppSettings.setSaveFormData(false);
        webAppSettings.setSavePassword(false);

        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();

        webAppSettings.setDatabaseEnabled(true);
        webAppSettings.setDomStorageEnabled(true);
        final String databasePath = this.getApplicationContext()
                .getDir(NAME_DATABASE_WEBAPP, Context.MODE_PRIVATE).getPath();
        webAppSettings.setDatabasePath(databasePath);

        webAppSettings.setLoadWithOverviewMode(true);
        webAppSettings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebViewClient(new ManagementWebAppWebClient());
        webView.setWebChromeClient(new ManagementWebAppChromeClient());
        // Exposes toggle methods to the page as window.screenController.
        webView.addJavascriptInterface(new ScreenController(),
                "screenController");
        // Creating the bridge registers it as window.clientStateHandler and immediately asks the
        // page for its state; onPageFinished asks again after every load.
        javascriptClientStateBridge = new JavascriptClientStateBridge(webView, new JavascriptClientStateCallback() {
            @Override
            public void onJavascriptClientStateChanged(final JavascriptClientState javascriptClientState) {
                Logger.d("back onJavascriptClientStateChanged" + javascriptClientState.name());
                BookSellersHandshakeActivity.this.javascriptClientState = javascriptClientState;
            }
        });
    }

    /**
     * Methods called from page JavaScript. These run on a WebView background thread, so anything
     * touching the UI is posted to the UI thread.
     */
    private class ScreenController {

        @JavascriptInterface
        public void toogleNativeHeader(final boolean enable) {
            Logger.d(SCREEN_CONTROLLER_LOG_TAG + " - toogleNativeHeader: "
                    + enable);
        }

        @JavascriptInterface
        public void toogleProgressDialog(final boolean showProgressDialog) {
            Logger.d(SCREEN_CONTROLLER_LOG_TAG
                    + " - toogleProgressDialog: " + showProgressDialog);
            BookSellersHandshakeActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (showProgressDialog) {
                        showProgressDialog(true, true);
                    } else {
                        hideProgressDialog();
                    }

                }
            });

        }
    }

    /**
     * Gives the web app more local storage when it asks for it.
     */
    private class ManagementWebAppChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(final String url,
                                            final String databaseIdentifier, final long currentQuota,
                                            final long estimatedSize, final long totalUsedQuota,
                                            final WebStorage.QuotaUpdater quotaUpdater) {
            Logger.d("onExceededDatabaseQuota");
            // Every time the quota is exceeded it is set to 5 * 1024 * 1024 = 5,242,880 bytes, a
            // fixed amount rather than one derived from the estimated size.
            quotaUpdater.updateQuota(5 * 1024 * 1024);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded,
                                             long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            Logger.d("onReachedMaxAppCacheSize");
            super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
        }
    }

    /**
     * Maps the page's AngularJS state names to the screens handled natively.
     */
    public static  enum JavascriptClientState {
        UNKNOWN ( ""), HANDSHAKE ("handshake"),  DEVICE_MANAGEMENT ("devices");
        private final String clientStateName;
        private JavascriptClientState(final String clientStateName) {
            this.clientStateName = clientStateName;
        }

        /**
         * Linear search over the constants by exact name; a null or unmatched name gives UNKNOWN.
         * Example: "devices" gives DEVICE_MANAGEMENT, "login" gives UNKNOWN.
         */
        public static JavascriptClientState fromString(final String clientStateName) {
            JavascriptClientState result =UNKNOWN;
            for (JavascriptClientState javascriptClientState : JavascriptClientState.values()) {
                if(javascriptClientState.clientStateName.equals(clientStateName)) {
                    result = javascriptClientState;
                    break;
                }
            }
            return result;
        }

    }

    public interface JavascriptClientStateCallback {
        public void onJavascriptClientStateChanged(final JavascriptClientState javascriptClientState);
    }

    /**
     * Two-way link that lets native code ask the page for its current AngularJS state and receive
     * the answer.
     */
    public class JavascriptClientStateBridge {
        private final static String JAVASCRIPT_NAME = "clientStateHandler";
        private JavascriptClientStateCallback callback = null;

        /**
         * Registers this object on the WebView before checking the callback, then starts the first
         * query.
         */
        public JavascriptClientStateBridge(final WebView webView, final JavascriptClientStateCallback javascriptClientStateCallback) {
            webView.addJavascriptInterface(this, JAVASCRIPT_NAME);
            if( javascriptClientStateCallback == null) {
                throw new IllegalArgumentException("Argument 'callback' must not be null.");
            }
            callback = javascriptClientStateCallback;
            queryAsync();
        }

        @JavascriptInterface
        public void setJavascriptClientState(final String clientStateName) {
            final JavascriptClientState javascriptClientState = JavascriptClientState.fromString(clientStateName);
            if(callback != null) {
                BookSellersHandshakeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onJavascriptClientStateChanged(javascriptClientState);
                    }
                });
            }
        }

        /**
         * The answer comes back asynchronously through setJavascriptClientState. It relies on the
         * page being an AngularJS app with a $state service; if it is not, the script fails in the
         * page and the state stays unchanged.
         */
        public void queryAsync() {
            final String javascript ="javascript:window." + JAVASCRIPT_NAME + ".setJavascriptClientState("
                    + " angular.element(document.querySelector('html')).injector().get('$state').current.name)";
            WebViewUtils.handleJavascriptUrl(webView, javascript);
        }
    }

    private class ManagementWebAppWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("Page finished: " + url);
            if (url.contains(PROD_HANDSHAKE_URL)) {
                callJavascriptSSOFunction();
            }
            if(javascriptClientStateBridge != null) {
                javascriptClientStateBridge.queryAsync();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            Logger.d("onPageStarted with url " + url);

            if (url.contains(LINK_JUMPTOAPP) || url.contains(LINK_JUMPTOLIB)) {
                // A library handshake jump sets success, starts the metadata sync and opens the
                // library; startLibrary finishes the activity, and the sync listener finishes it
                // again when the sync ends.
                if (BookSellersHandshakeActivity.this.viewToLoad.equalsIgnoreCase(INTENT_LIBRARY_HANDSHAKE)) {
                    setResult(HANDSHAKE_SUCCESSFUL_RESULT_CODE);
                    syncData();
                    startLibrary();
                    return result;
                }
                if (BookSellersHandshakeActivity.this.viewToLoad.equalsIgnoreCase(UIConstants.INTENT_DEVICE_MANAGEMENT)) {
                    // The device management result code is only reported when the activity was
                    // started from login; otherwise the caller keeps the default result.
                    if (startFromLogin) {
                        setResult(DEVICE_MANAGEMENT_SUCCESSFUL_RESULT_CODE);
                    }
                    finish();
                    overridePendingTransition(0, R.anim.right_slide_out_mediumanimtime);
                    return result;
                }
            }
            // Any other URL is left to WebViewUtils, whose return value decides whether the
            // WebView loads it.
            result = WebViewUtils.handleSpecialUrls(url, BookSellersHandshakeActivity.this);
            return result;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            hideProgressDialog();
            BookSellersHandshakeActivity.this.finish();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogFragment networkDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.NO_INTERNET_CONNECTION);
                    if (networkDialog != null) {
                        getFragmentManager().beginTransaction().remove(networkDialog).commit();
                    }
                    networkDialog = BooksDialogFactory.createNoNetworkExceptionDialog(BookSellersHandshakeActivity.this, null, null, -1);
                    networkDialog.show(getFragmentManager(), BooksDialogFactory.NO_INTERNET_CONNECTION);
                }
            });
        }
    }

    @Override
    protected void onProgressDialogCancel() {
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_sellers_handshake);

        initAppLayout();
        initHandshakeUrl();
        goToAppropriatePage();
        initWebViewParameters();
        initActionbar();
    }

    @Override
    protected void onResume() {
        if(authenticationStarted) {
            authenticationStarted = false;
            if(TokenManager.getInstance().isAuthenticated() ) {
                goToAppropriatePage();
            } else {
                finish();
                overridePendingTransition(0, R.anim.right_slide_out_mediumanimtime);
            }
        }
        super.onResume();
    }

    /**
     * Reached when the sync reports an unauthorized backend. It hides the progress dialog on the
     * UI thread, then sets up the authorisation environment and creates the account off the main
     * thread.
     */
    private void login() {
        authenticationStarted = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        final AuthorisationEnvironmentProvider libauthorisationEnvironmentProvider = new AuthorisationEnvironmentProvider();
                        final ApplicationProperties libApplicationProperties = ApplicationProperties.getInstance(BrandHelper.isTolino(), BuildConfigHolder.DEBUG);
                        TolinoApplication.setEnvironmentNeededOnlyDuringArchitectureChange(libauthorisationEnvironmentProvider, libApplicationProperties);
                        AuthUtils.createAccount(BookSellersHandshakeActivity.this, true);
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * Receives the outcome of syncData and closes the activity in every outcome except an
     * unauthorized failure.
     */
    private class DataListener implements BusinessServiceListener {
        public void onCallFailed(final Throwable fail) {
            Logger.e("", fail);
            // An unauthorized backend starts re-authentication instead of an error dialog; every
            // other failure shows the exception dialog, which finishes the activity when
            // dismissed.
            if(fail instanceof BackendUnauthorizedException) {
                login();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgressDialog();
                        showExceptionDialog(fail, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BookSellersHandshakeActivity.this.finish();
                                BookSellersHandshakeActivity.this.overridePendingTransition(0, R.anim.right_slide_out_mediumanimtime);
                            }
                        });
                    }
                });
            }
        }

        /**
         * On success, records the current time as the last book sync date, then hides the progress
         * dialog and finishes.
         */
        public void onCallFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());
                    hideProgressDialog();
                    BookSellersHandshakeActivity.this.finish();
                    BookSellersHandshakeActivity.this.overridePendingTransition(0, R.anim.right_slide_out_mediumanimtime);
                }
            });

        }

    }

    /**
     * Shows a progress dialog and starts a full metadata sync with a fresh DataListener; that
     * listener owns closing the activity afterwards.
     */
    private void syncData() {
        showProgressDialog(true, false);
        DataFacade.synchronizeAllMetaData(new DataListener(), TokenManager.getInstance(), new LocalContentEventListener(), false, false, false, 10);

    }

}
