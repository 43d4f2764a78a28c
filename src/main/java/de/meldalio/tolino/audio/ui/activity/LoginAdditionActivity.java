/*
 * Runs a web-based registration or login-addition flow in a WebView and hands the result to the
 * login dialog. The URL to load comes from the intent. A client watches each navigation: a
 * registration-completed URL swaps the WebView for a success screen, an OAuth redirect carrying a
 * code opens the login dialog with that code, and error redirects or load failures show an error
 * dialog that closes the activity. onCreate reads the intent before building the WebView, because
 * the network-check task started there later loads startUrl. Every outcome of the login dialog
 * finishes the activity.
 */
package de.meldalio.tolino.audio.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.WebViewUtils;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.AppPropertyConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;
import com.meldalio.tolino.util.configuration.providers.DeviceParameterProvider;

import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.dialog.LoginDialog;

public class LoginAdditionActivity extends Activity {

	private static final String LOG_TAG = LoginAdditionActivity.class.getSimpleName();

	/**
	 * Starts at 1 and is overwritten from the intent extra, which also defaults to 1 when absent.
	 */
	private int loginAdditionType = 1;

	private WebView webView;
	/**
	 * Holds the URI-decoded target URL. Navigation checks compare against it case-insensitively,
	 * so that loading the start URL itself is never taken as a completion or a redirect.
	 */
	public String startUrl;

	private Button loginButton;
	private Button cancelButton;

	private LinearLayout successScreen;

	private AuthorisationEnvironmentProvider mAuthEnvProvider = new AuthorisationEnvironmentProvider();

	/**
	 * One instance serves both success-screen buttons and tells them apart by comparing the view's
	 * identity with the stored button fields.
	 */
	private class SuccessScreenButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v == loginButton) {
				final LoginListener listener = new LoginListener();
				final DialogFragment loginDialog = AudioDialogFactory.createLoginDialog(LoginAdditionActivity.this, true,
						listener);
				loginDialog.show(getFragmentManager(), null);
			} else if (v == cancelButton) {
				finish();
			}
		}
	}

	/**
	 * Every outcome of the login dialog (hand-off, failure or success) finishes this activity, so
	 * it never stays behind the login.
	 */
	private class LoginListener implements LoginDialog.LoginFinishedListener {

		@Override
		public void onStartLoginAddition(final LoginDialog loginDialog) {
			finish();
		}

		@Override
		public void onLoginFailed(final Throwable fail) {
			finish();
		}

		@Override
		public void onLoginFinished() {
			finish();
		}
	}

	private class LoginAdditionWebViewClient extends WebViewClient {

		/**
		 * After a load error both flags are set. The next onPageFinished only clears isError. The
		 * following page then starts and finishes without showing or hiding the progress dialog,
		 * and only that finish clears isPaused.
		 */
		private boolean isError, isPaused;

		@Override
		public void onPageFinished(final WebView view, final String url) {
			if (isError) {
				isError = false;
			} else {
				if (!isPaused)
					ProgressDialogManager.hideProgressDialog(LoginAdditionActivity.this);
				
				isPaused = false;
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			if (!isPaused)
				ProgressDialogManager.showProgressDialog(LoginAdditionActivity.this, true);
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description,
				final String failingUrl) {
			// The isPaused guard means only the first error in a paused stretch stops loading and
			// raises an error dialog; later errors in the same stretch are ignored.
			if (!isPaused) {
				isError = true;
				webView.stopLoading();
				ProgressDialogManager.hideProgressDialog(LoginAdditionActivity.this);
				isPaused = true;
				LoginAdditionActivity.this.handleError(new BackendNoNetworkException("WebView error: url=" + failingUrl
						+ " errorCode=" + errorCode + " description=" + description));
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts the load on any SSL error; it is only logged, and no error dialog
			// is shown.
			handler.cancel();
			Logger.d("ssl error: " + error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

			// true means the WebView does not load the URL itself. It stays true on every path
			// that handles the URL here.
			boolean result = true;

			if (url.toLowerCase().contains(ApplicationUrlTypes.URL_REGISTRATION_COMPLETED) && !url.equalsIgnoreCase(startUrl)) {
				// Success
				Logger.d("registration completed");
				showSuccessScrren();
			} else if (url.toLowerCase().contains(mAuthEnvProvider.getUrlOAuthLoginRedirect())
					&& !url.equalsIgnoreCase(startUrl)) {

				Logger.d("authorize");
				// Reads the authorization code from the redirect URL; a null result means the
				// redirect carried no code.
				final String authorisationCode = OAuthWebView.getAuthenticationCodeFromUrl(url);

				if (authorisationCode != null) {
					// successful login
					webView.stopLoading();
					final LoginListener listener = new LoginListener();
					final LoginDialog.LoginDialogFragment loginDialog = AudioDialogFactory.createLoginDialog(
							LoginAdditionActivity.this, true, listener);
					// The code is handed to the dialog before it is shown, so the dialog starts
					// from this code.
					loginDialog.initWithAuthorisationCode(authorisationCode);
					loginDialog.show(getFragmentManager(), null);
				} else {
					// login failed
					final String error = OAuthWebView.getErrorFromUrl(url);
					if (error != null) {
						// Only the server-error value maps to BackendServerException; any other
						// error value is reported as unauthorized.
						if (ApplicationUrlTypes.URL_GET_PARAM_OAUTH_VALUE_ERROR_SERVER.equalsIgnoreCase(error)) {
							handleError(new BackendServerException(error));
						} else {
							handleError(new BackendUnauthorizedException());
						}
					} else {
						// A redirect URL with neither a code nor an error is treated like any
						// unmatched URL.
						if (!WebViewUtils.handleSpecialUrls(url, LoginAdditionActivity.this)) {
							// WebViewClient's default returns false here, so the WebView loads the
							// URL itself.
							result = super.shouldOverrideUrlLoading(view, url);
						}
					}
				}

			} else {
				if (!WebViewUtils.handleSpecialUrls(url, LoginAdditionActivity.this)) {
					result = super.shouldOverrideUrlLoading(view, url);
				}
			}

			return result;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_addition_activity);

		if (ApplicationProperties.getInstance()
				.getProperty(AppPropertyConstants.SHOP_INTEGRATION_TYPE).equalsIgnoreCase("APP")) {

		}

		// Must run before initWebView, because the network task started there loads startUrl.
		handleIntent(getIntent());

		final TextView topBarTitle = (TextView) findViewById(R.id.login_addition_activity_top_bar_title);
		topBarTitle.setText(ConfigurationUtils.getBrandSpecifiedText(getString(R.string.login_addition_activity_top_bar_title_books)));

		initWebView();
		initSuccessScreen();

	}

	private void initSuccessScreen() {
		successScreen = (LinearLayout) findViewById(R.id.login_addition_activity_success_screen);
		loginButton = (Button) findViewById(R.id.login_addition_activity_success_screen_login_button);
		cancelButton = (Button) findViewById(R.id.login_addition_activity_success_screen_cancel_button);

		final SuccessScreenButtonListener successScreenButtonListener = new SuccessScreenButtonListener();

		loginButton.setText(ConfigurationUtils
				.getBrandSpecifiedText(getString(R.string.login_addition_activity_registration_success_screen_login_button_text)));
		loginButton.setOnClickListener(successScreenButtonListener);
		cancelButton.setOnClickListener(successScreenButtonListener);

		ConfigurationUtils.initResellerLogo(this,
				(ImageView) findViewById(R.id.application_dialog_reseller_footer_icon),
				(TextView) findViewById(R.id.application_dialog_reseller_footer_name), getString(R.string.app_name));
	}

	private void showSuccessScrren() {
		webView.setVisibility(View.GONE);
		successScreen.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks connectivity off the main thread. A progress dialog is shown before the check and
	 * hidden after it; then either the start URL is loaded or the no-network error dialog is
	 * raised.
	 */
	private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			return NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
		}

		@Override
		protected void onPostExecute(final Boolean hasNetworkConnection) {
			ProgressDialogManager.hideProgressDialog(LoginAdditionActivity.this);
			if (hasNetworkConnection) {
				WebViewUtils.handleJavascriptUrl(webView, startUrl);
			} else {
				handleError(new BackendNoNetworkException());
			}
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogManager.showProgressDialog(LoginAdditionActivity.this, false);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		webView = (WebView) findViewById(R.id.login_addition_activity_webview);
		webView.setWebViewClient(new LoginAdditionWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);

		// Appends a device-specific suffix to the WebView's default user agent, so the pages
		// receive the device parameters with every request.
		webView.getSettings().setUserAgentString(
				webView.getSettings().getUserAgentString() + new DeviceParameterProvider().getCustomUserAgent());

		// Running on the thread-pool executor keeps this check from queueing behind other
		// AsyncTasks on the default serial executor.
		new NetworkCheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			startUrl = intent.getStringExtra(UIConstants.EXTRA_TARGET_URL);
			startUrl = Uri.decode(startUrl);
			loginAdditionType = intent.getIntExtra(UIConstants.EXTRA_LOGIN_ADDITION_TYPE, 1);
		}
	}

	/**
	 * Hides any progress dialog first. A no-network failure gets the dedicated dialog; any other
	 * throwable gets the generic exception dialog. Every button closes the dialog and finishes the
	 * activity.
	 */
	private void handleError(final Throwable fail) {

		ProgressDialogManager.hideProgressDialog(this);

		// dismiss the dialog and close the activity on click
		final DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				finish();
			}
		};

		android.app.DialogFragment dialog;
		if (fail instanceof BackendNoNetworkException) {
			dialog = AudioDialogFactory.createNoNetworkExceptionDialog(this, closeDialogListener, closeDialogListener,
					AudioDialogFactory.WIFI_REQUEST_CODE_UNDEFINED);
		} else {
			dialog = AudioDialogFactory.createExceptionDialog(fail, this, closeDialogListener);
		}

		// The tag lookup keeps a second error, for example a WebView failure followed by a
		// redirect error, from stacking another dialog on one already shown.
		if (!isFinishing()) {
			DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
			if (exceptionDialog == null)
				dialog.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
		}
	}

}
