/*
 * Shows a web page in a WebView after registration and watches its URL changes to finish the flow.
 * onCreate reads the target URL from the intent, configures the WebView and starts a background
 * network check. Only when a connection is found is that URL loaded; otherwise an error dialog
 * closes the screen. The WebView client turns a registration-completed URL into a native success
 * screen with a login button. It turns an OAuth redirect URL into a login dialog fed with its
 * authorisation code, or into an error dialog. When login ends, the shop is opened at the success
 * or error URL carried by the intent, if any, and the activity finishes.
 */
package com.meldalio.tolino.android;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.protocol.TolinoProtocolAbstract;
import com.meldalio.tolino.android.protocol.TolinoProtocolNative;
import com.meldalio.tolino.android.protocol.TolinoProtocolWebView;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UrlBrandingProtocolConfig;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;
import com.meldalio.tolino.util.configuration.providers.DeviceParameterProvider;

import de.meldalio.oauth2.ui.OAuthWebView;

/**
 * Activity for the login addition after registration.
 * 
 */
public class LoginAdditionActivity extends BaseActivity {
    
    private static final String LOG_TAG = LoginAdditionActivity.class.getSimpleName();
    
    /**
     * Set in onCreate to a native or WebView shop handler; the login listener uses it to open the
     * shop after login.
     */
    private TolinoProtocolAbstract myProtocolHandler;
    
    /**
     * Decoded target URL from the intent. It is loaded after the network check and compared
     * against intercepted URLs, so the start page itself is never treated as a completion or
     * redirect.
     */
    public String startUrl;
    
    /**
     * Registration is also the fallback that handleIntent uses when the intent lacks the extra.
     */
    private int loginAdditionType = UIConstants.EXTRA_LOGIN_ADDITION_TYPE_REGISTRATION;
    
    private AuthorisationEnvironmentProvider mAuthEnvProvider = new AuthorisationEnvironmentProvider();
    
    private WebView webView;
    
    private LinearLayout successScreen;
    
    private Button loginButton;
    
    private Button cancelButton;
    
    /**
     * Checks connectivity off the UI thread while a progress dialog is shown, then either loads
     * startUrl or reports no network.
     */
    private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(Void... params) {
            return NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
        }
        
        @Override
        protected void onPostExecute(Boolean hasNetworkConnection) {
            // The dialog is hidden here; page loading shows its own through the WebView client's
            // onPageStarted.
            hideProgressDialog();
            if (hasNetworkConnection) {
                WebViewUtils.handleJavascriptUrl(webView, startUrl);
            } else {
                handleError(new BackendNoNetworkException());
            }
        }
        
        @Override
        protected void onPreExecute() {
            showProgressDialog(true, false);
        }
    }
    
    /**
     * Keeps the progress dialog in step with page loads and intercepts navigations that end
     * registration or carry an OAuth result.
     */
    private class LoginAdditionWebViewClient extends WebViewClient {
        
        /**
         * True if page is considered error page from previous onReceivedError call
         */
        private boolean isError;
        
        /**
         * True after a received error, so that the progress dialog is not shown again
         */
        private boolean isPaused;
        
        @Override
        public void onPageFinished(WebView view, String url) {
            
            // After onReceivedError, the next finish belongs to the failed page and only clears
            // isError, while isPaused stays set. Example: an error on page A sets both flags and
            // A's finish clears isError. The next page's start then shows no dialog, and its
            // finish hides nothing but clears isPaused.
            if (isError) {
                isError = false;
            } else {
                if (!isPaused) {
                    hideProgressDialog();
                }
                isPaused = false;
            }
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isPaused) {
                showProgressDialog(true, true);
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Further errors are ignored until a normal page finish clears isPaused, so several
            // errors from one load raise one dialog.
            if (!isPaused) {
                isError = true;
                webView.stopLoading();
                hideProgressDialog();
                isPaused = true;
                handleError(new BackendNoNetworkException("WebView error: url=" + failingUrl + " errorCode=" + errorCode
                    + " description=" + description));
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // reject pages with invalid certificates
            handler.cancel();
            Logger.d("ssl error: " + error);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True tells the WebView not to load the URL itself. It stays true for every case
            // handled here, so completion and OAuth redirect pages are never displayed.
            boolean result = true;
            String URL_REGISTRATION_COMPLETED = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_REGISTRATION_COMPLETED);
            // The URL is lowercased before the contains test. The start URL is excluded even if it
            // holds the marker, so it still loads normally.
            if (url.toLowerCase().contains(URL_REGISTRATION_COMPLETED) && !url.equalsIgnoreCase(startUrl)) {
                Logger.d("registration completed");
                showSuccessScrren();
            } else {
                // An OAuth redirect carrying neither a code nor an error falls through to the
                // special-URL handling below.
                if (url.toLowerCase().contains(mAuthEnvProvider.getUrlOAuthLoginRedirect())
                    && !url.equalsIgnoreCase(startUrl)) {
                    Logger.d("authorize");
                    // obtain authorisation code from URL query string.
                    String authorisationCode = OAuthWebView.getAuthenticationCodeFromUrl(url);
                    if (authorisationCode != null) {
                        // Loading stops and the code is handed to a login dialog, which reports
                        // back to a LoginListener.
                        webView.stopLoading();
                        LoginListener loginListener = new LoginListener();
                        LoginDialog.LoginDialogFragment loginDlg = BooksDialogFactory.createLoginDialog(LoginAdditionActivity.this,
                            true, loginListener);
                        loginDlg.initWithAuthorisationCode(authorisationCode);
                        loginDlg.show(getFragmentManager(), null);
                        return result;
                    }
                    // obtain an error code if occurred.
                    String errorCode = OAuthWebView.getErrorFromUrl(url);
                    if (errorCode != null) {
                        // handle error code
                        if (ApplicationUrlTypes.URL_GET_PARAM_OAUTH_VALUE_ERROR_SERVER.equalsIgnoreCase(errorCode)) {
                            handleError(new BackendServerException(errorCode));
                        } else {
                            handleError(new BackendUnauthorizedException());
                        }
                        return result;
                    }
                }
                // URLs not claimed by WebViewUtils go to the base class, which by default lets the
                // WebView load them.
                if (!WebViewUtils.handleSpecialUrls(url, LoginAdditionActivity.this)) {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return result;
        }
    }
    
    /**
     * Opens the shop at the URL stored in the intent for the outcome, if present, and closes this
     * activity in every callback.
     */
    private class LoginListener implements LoginDialog.LoginFinishedListener {
        
        @Override
        public void onLoginFailed(Throwable fail) {
            
            final Intent intent = getIntent();
            if (intent != null && intent.hasExtra(UIConstants.EXTRA_LOGIN_ERROR_URL)) {
                // runOnUiThread runs the action at once when already on the UI thread and posts it
                // otherwise; finish is called either way, whether or not the extra is present.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProtocolHandler.startShop(intent.getStringExtra(UIConstants.EXTRA_LOGIN_ERROR_URL));
                    }
                });
            }
            finish();
        }
        
        @Override
        public void onLoginFinished() {
            
            final Intent intent = getIntent();
            if (intent != null && intent.hasExtra(UIConstants.EXTRA_LOGIN_SUCCESS_URL)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProtocolHandler.startShop(intent.getStringExtra(UIConstants.EXTRA_LOGIN_SUCCESS_URL));
                    }
                });
            }
            finish();
        }
        
        @Override
        public void onStartLoginAddition(LoginDialog dialog) {
            finish();
        }
        
    }
    
    /**
     * One instance serves both success-screen buttons, told apart by view identity.
     */
    private class SuccessScreenButtonListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            if (v == loginButton) {
                LoginListener loginListener = new LoginListener();
                DialogFragment loginDialog = BooksDialogFactory.createLoginDialog(LoginAdditionActivity.this, true,
                    loginListener);
                loginDialog.show(getFragmentManager(), null);
            } else if (v == cancelButton) {
                finish();
            }
        }
        
    }
    
    /**
     * Both dialog buttons dismiss the dialog and finish the activity, so any error ends the
     * screen.
     */
    private void handleError(Throwable fail) {
        
        hideProgressDialog();
        
        DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        
        DialogFragment dialog = null;
        // No-network errors get their own dialog; every other throwable goes to the generic
        // exception dialog.
        if (fail instanceof BackendNoNetworkException) {
            dialog = BooksDialogFactory.createNoNetworkExceptionDialog(this, closeDialogListener, closeDialogListener,
                BooksDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
        } else {
            dialog = BooksDialogFactory.createExceptionDialog(fail, this, closeDialogListener);
        }
        // The dialog is shown only while the activity is not finishing and no dialog with the
        // exception tag is present. Overlapping errors, such as a WebView error arriving while a
        // no-network dialog is open, therefore produce a single dialog.
        if (!this.isFinishing()) {
            DialogFragment existingDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
            if (existingDialog == null) {
                dialog.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
            }
        }
    }
    
    private void handleIntent(Intent intent) {
        
        if (intent != null) {
            startUrl = intent.getStringExtra(UIConstants.EXTRA_TARGET_URL);
            startUrl = Uri.decode(startUrl);
            loginAdditionType = intent.getIntExtra(UIConstants.EXTRA_LOGIN_ADDITION_TYPE, UIConstants.EXTRA_LOGIN_ADDITION_TYPE_REGISTRATION);
        }
    }
    
    /**
     * Binds the success screen and its buttons; showSuccessScrren later swaps this screen in for
     * the WebView.
     */
    private void initSuccessScreen() {
        successScreen = (LinearLayout) findViewById(R.id.login_addition_activity_success_screen);
        loginButton = (Button) findViewById(R.id.login_addition_activity_success_screen_login_button);
        cancelButton = (Button) findViewById(R.id.login_addition_activity_success_screen_cancel_button);
        SuccessScreenButtonListener listener = new SuccessScreenButtonListener();
        loginButton.setText(ConfigurationUtils.getBrandSpecifiedText(getString(R.string.login_addition_activity_registration_success_screen_login_button_text)));
        loginButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        
        // init reseller logo
        ConfigurationUtils.initResellerLogo(this, (ImageView) findViewById(R.id.application_dialog_reseller_footer_icon),
            (TextView) findViewById(R.id.application_dialog_reseller_footer_name), getString(R.string.app_name));
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.login_addition_activity_webview);
        webView.setWebViewClient(new LoginAdditionWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Stops the WebView from offering to store passwords typed into the login form.
        webView.getSettings().setSavePassword(false);
        
        // set modified user agent
        webView.getSettings().setUserAgentString(
            webView.getSettings().getUserAgentString() + new DeviceParameterProvider().getCustomUserAgent());
        
        // Runs on the thread pool executor rather than AsyncTask's serial default, so it does not
        // wait behind other queued tasks. Its result, and so the first page load, arrives only
        // after onCreate returns, by which point the success screen is bound.
        new NetworkCheckAsyncTask().executeOnExecutor(NetworkCheckAsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    
    @Override
    public void onBackPressed() {
        // Back always closes the screen; it does not step back through the WebView's history.
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_addition_activity);
        
        // Only APP, in any letter case, selects the native shop handler; any other value uses the
        // WebView one.
        boolean nativeImpl = ApplicationProperties.getInstance().getProperty(AppPropertyConstants.SHOP_INTEGRATION_TYPE).equalsIgnoreCase("APP");
        if (nativeImpl) {
            myProtocolHandler = new TolinoProtocolNative(this);
        } else {
            myProtocolHandler = new TolinoProtocolWebView(this);
        }
        
        // The intent must be read before initWebView, whose network check loads startUrl.
        handleIntent(getIntent());

        TextView topBarTitle = (TextView) findViewById(R.id.login_addition_activity_top_bar_title);
        topBarTitle.setText(ConfigurationUtils.getBrandSpecifiedText(getString(R.string.login_addition_activity_top_bar_title_books)));
        
        initWebView();
        
        initSuccessScreen();
    }
    
    @Override
    protected void onProgressDialogCancel() {
        // Cancelling the progress dialog abandons the whole flow.
        finish();
    }
    
    private void showSuccessScrren() {
        // Called from the WebView client when the registration-completed URL is intercepted.
        webView.setVisibility(View.GONE);
        successScreen.setVisibility(View.VISIBLE);
    }
}
