/*
 * Drives an OAuth login through a web view and the backend steps that follow it, reporting
 * progress, prompts and errors to a LoginActionHandler that the caller sets and that may be null
 * (every call to it is guarded). initWebView and loginAndLoadMetadata both check first whether the
 * application properties are loaded on the tolino brand; if not, they run application
 * initialization and InitializationListener resumes the same path afterwards. Once an
 * authorisation code arrives, the listeners form a chain: login, register user, synchronize all
 * metadata, then report success through DataListener. A second chain starts after user data is
 * deleted: register hardware, persist the temporary user id, synchronize metadata. The inner
 * classes share the webView and loginActionHandler fields, so initWebView must have stored a web
 * view before any path reaches it.
 */
package de.meldalio.tolino.audio.ui.dialog;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.exceptions.BackendCheckedException;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoDevicesLeftException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendServerException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.AuthorisationEventListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.mesh.DataFacade;
import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.oauth2.utils.Utils;
import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.ui.listener.LocalContentEventListener;

import java.util.List;

/**
 * ControllerLogin handles the login, registration, some data synchronization and the account change inside the applications.
 *
 */
public class ControllerLogin {

	private static final String LOG_TAG = ControllerLogin.class.getSimpleName();    //$NON-NLS-1$

	/**
	 * Set only by initWebView; NetworkCheckAsyncTask and the URL interception call into it, and
	 * InitializationListener hands it back to initWebView.
	 */
	private OAuthWebView webView;
	private LoginActionHandler loginActionHandler;
	/**
	 * Becomes true only when ListenerDeleteUserData finishes, just before hardware registration
	 * starts; nothing shown resets it.
	 */
	private boolean wasUserChanged = false;
	
	public ControllerLogin() {
		// empty standard constructor
	}

	/**
	 * Resumes the path that was waiting for application initialization: a non-empty code continues
	 * into loginAndLoadMetadata, while a null or empty code (as passed by initWebView) goes back
	 * to initWebView.
	 */
	private class InitializationListener implements BusinessServiceListener {

		private final String authorisationCode;

		public InitializationListener(final String authorisationCode) {
			this.authorisationCode = authorisationCode;
		}

		@Override
		public void onCallFailed(final Throwable fail) {
			Logger.e("", fail);
			// The failure is only forwarded; onBackgroundActionFinished is not called here, so
			// ending the progress state is left to the handler.
			if (loginActionHandler != null) {
				loginActionHandler.onErrorOccured(fail);
			}
		}

		@Override
		public void onCallFinished() {
			final ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();
			// When an update is flagged, the handler decides: returning false stops the login here
			// with no further callback. Without a handler the login continues.
			if (preferencesManager.getPrefUpdateAvailable()) {
				boolean proceedLogin = true;
				if (loginActionHandler != null) {
					proceedLogin = loginActionHandler.onUpdateAvailable();
				}

				if (proceedLogin) {
					proceedLogin();
				}
			} else {
				proceedLogin();
			}
		}

		private void proceedLogin() {
			if (authorisationCode != null && !"".equals(authorisationCode)) {
				loginAndLoadMetadata(authorisationCode);
			} else {
				initWebView(webView);
			}
		}
	}

	/**
	 * Checks connectivity in the background; onPreExecute and onPostExecute run on the main
	 * thread, so the web view and handler are touched only there.
	 */
	private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
		}

		@Override
		protected void onPostExecute(final Boolean hasNetworkConnection) {
			if (hasNetworkConnection) {
				webView.initForAuthorization(new AuthorisationEnvironmentProvider());
			} else {
				if (loginActionHandler != null) {
					// Ends the background state before reporting BackendNoNetworkException, so the
					// handler does not stay in progress mode behind the error.
					loginActionHandler.onBackgroundActionFinished();
					loginActionHandler.onErrorOccured(new BackendNoNetworkException());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (loginActionHandler != null) {
				loginActionHandler.onBackgroundActionStarted(false);
			}
		}

	}

	/**
	 * isPaused holds back progress callbacks while a login or an error is being handled,
	 * countLogin lets only one authorisation code through, and isError makes the next
	 * onPageFinished skip its usual handling once.
	 */
	private class LoginWebViewClient extends WebViewClient implements AuthorisationEventListener {

		private boolean isPaused;
		private int countLogin = 0;
		private boolean isError;

		@Override
		public void onAuthorisationFailed(final String error) {
			// Only the server error value, compared case-insensitively, maps to
			// BackendServerException; any other string, including null, becomes
			// BackendUnauthorizedException.
			if (ApplicationUrlTypes.URL_GET_PARAM_OAUTH_VALUE_ERROR_SERVER.equalsIgnoreCase(error)) {
				handleErrors(new BackendServerException(error));
			} else {
				handleErrors(new BackendUnauthorizedException());
			}
		}

		@Override
		public void onRegistrationFinished(final String authorisationCode) {
			if (authorisationCode != null && authorisationCode.length() > 0) {
				onAuthorisationFinished(authorisationCode);
			}
		}

		@Override
		public void onAuthorisationFinished(final String authorisationCode) {
			// The first code raises countLogin to 1 and starts the login; any later code on this
			// client is dropped. Each initWebView call installs a new client, which starts again
			// at 0.
			if (countLogin < 1) {
				countLogin++;
				// Keeps the page loads that follow from starting progress callbacks until the next
				// onPageFinished clears the flag.
				isPaused = true;
				loginAndLoadMetadata(authorisationCode);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!isPaused && loginActionHandler != null) {
				loginActionHandler.onBackgroundActionStarted(true);
			}
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// After an error, the first finished page only clears isError; isPaused stays true
			// from onReceivedError until the next finished page resets it.
			if (isError) {
				isError = false;
			} else {
				if (!isPaused) {
					if (loginActionHandler != null) {
						loginActionHandler.onBackgroundActionFinished();
					}
				}
				isPaused = false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Returning true stops the web view from loading the three intercepted kinds of link;
			// every other URL is left to the default behaviour.
			boolean overridden = true;
			// Links with the app scheme are intercepted by a case-insensitive substring match.
			if (url.toLowerCase().contains(ApplicationUrlTypes.URL_OAUTH_LOGIN_START_PASSWORD)) {
				if (ApplicationProperties.isDebug()) {
					Log.d(LOG_TAG, "password");
				}
				// Loading is stopped before the handler is asked to show the password or
				// registration screen, so the web view does not keep navigating underneath it.
				webView.stopLoading();
				startLoginAddition(UIConstants.EXTRA_LOGIN_ADDITION_TYPE_PASSWORD, url);
			} else if (url.toLowerCase().contains(ApplicationUrlTypes.URL_OAUTH_LOGIN_START_REGISTRATION)) {
				if (ApplicationProperties.isDebug()) {
					Log.d(LOG_TAG, "registration");
				}
				webView.stopLoading();
				startLoginAddition(UIConstants.EXTRA_LOGIN_ADDITION_TYPE_REGISTRATION, url);
			} else if (url.toLowerCase().contains(ApplicationUrlTypes.URL_OAUTH_LOGIN_CHANGE_COUNTRY)) {
				webView.stopLoading();
				if (loginActionHandler != null) {
					loginActionHandler.onCountryChangeRequested();
				}
			} else {
				overridden = super.shouldOverrideUrlLoading(view, url);
			}
			return overridden;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			// only react on first error
			if (!isPaused) {
				isError = true;

				Log.e(LOG_TAG, "LoginWebViewClient::onReceivedError" + " url=" + failingUrl + " errorCode=" + errorCode + " description=" + description);

				if (loginActionHandler != null) {
					loginActionHandler.onBackgroundActionFinished();
				}

				// Blocks further error handling and progress callbacks until a page finishes
				// loading.
				isPaused = true;
				handleErrors(new BackendNoNetworkException("WebView error:" + " url=" + failingUrl + " errorCode=" + errorCode + " description=" + description));
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load; the user is not asked, and only debug builds
			// log the error.
			handler.cancel();
			if (ApplicationProperties.isDebug()) {
				Log.d(LOG_TAG, "ssl error: " + error);
			}
		}

		private void startLoginAddition(int type, String url) {
			// Every query parameter whose name matches the target-URL key case-insensitively
			// triggers one callback, so a repeated key gives several calls and a missing key gives
			// none.
			List<Pair<String, String>> getParams = Utils.extractGetParameterFromURL(url);
			for (Pair<String, String> current : getParams) {
				if (ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL.equalsIgnoreCase(current.first)) {
					if (loginActionHandler != null) {
						loginActionHandler.onLoginAdditionRequested(type, current.second);
					}
				}
			}
		}

	}
	
	/**
	 * Second step of the login chain: after the user is registered, runs the full metadata
	 * synchronization and reports to the wrapped listener, which is the DataListener from
	 * loginAndLoadMetadata.
	 */
	private class UserIdRegisteredAfterFinishedLoginListener implements BusinessServiceListener {

		private final BusinessServiceListener listener;

		public UserIdRegisteredAfterFinishedLoginListener(final BusinessServiceListener listener) {
			this.listener = listener;
		}

		@Override
		public void onCallFailed(final Throwable fail) {
			handleErrors(fail);
		}

		@Override
		public void onCallFinished() {
			DataFacade.synchronizeAllMetaData(listener, TokenManager.getInstance(), new LocalContentEventListener(), false, true, false, 10);
		}

	}
	
	/**
	 * Final step when DataListener was created with userIdRequired true: the user is registered
	 * after synchronization, and success is reported only then.
	 */
	private class UserIdRegisteredAfterFinishedDataListener implements BusinessServiceListener {

		@Override
		public void onCallFailed(final Throwable fail) {
			handleErrors(fail);
		}

		@Override
		public void onCallFinished() {
			if (loginActionHandler != null) {
				loginActionHandler.onBackgroundActionFinished();
				loginActionHandler.onLoginSuccessful();
			}
		}

	}
	
	/**
	 * First step of the chain in loginAndLoadMetadata. A login failure goes straight to the client
	 * listener (there DataListener, which calls handleErrors); a success registers the user.
	 */
	private class LoginListener implements BusinessServiceListener {

		private BusinessServiceListener clientListener = null;

		public LoginListener(final BusinessServiceListener clientListener) {
			this.clientListener = clientListener;
		}

		@Override
		public void onCallFailed(final Throwable fail) {
			this.clientListener.onCallFailed(fail);
		}

		@Override
		public void onCallFinished() {
			if (ApplicationProperties.isDebug()) {
				Log.d(LOG_TAG, "LoginListener - register user...");
			}
			DataFacade.registerUser(new UserIdRegisteredAfterFinishedLoginListener(clientListener), false, TokenManager.getInstance());
		}

	}

	/**
	 * Reports the failure given at construction whether the call it listens to succeeds or fails;
	 * that call's own exception is ignored.
	 */
	private class LogoutListener implements BusinessServiceListener {

		private final Throwable fail;

		public LogoutListener(final Throwable fail) {
			this.fail = fail;
		}

		@Override
		public void onCallFailed(final Throwable exception) {
			showError();
		}

		@Override
		public void onCallFinished() {
			showError();
		}

		private void showError() {
			if (loginActionHandler != null) {
				loginActionHandler.onErrorOccured(this.fail);
			}
		}
	}

	private class HardwareRegisteredListener implements BusinessServiceListener {

		@Override
		public void onCallFailed(final Throwable fail) {
			handleErrors(fail);
		}

		@Override
		public void onCallFinished() {
			try {
				// The temporary user id is persisted before synchronizing; if this throws
				// BackendException, synchronization does not start.
				TokenManager.getInstance().persistTempUserId();
				DataFacade.synchronizeAllMetaData(new DataListener(false), TokenManager.getInstance(), new LocalContentEventListener(), false,
						true, false, 10);
			} catch (BackendException e) {
				Logger.e("", e);
				if (loginActionHandler != null) {
					loginActionHandler.onBackgroundActionFinished();
				}
				handleErrors(e);
			}
		}
	}

	private class DataListener implements BusinessServiceListener {

		private final boolean userIdRequired;

		public DataListener(final boolean userIdRequired) {
			this.userIdRequired = userIdRequired;
		}

		@Override
		public void onCallFailed(final Throwable fail) {
			handleErrors(fail);
		}

		@Override
		public void onCallFinished() {
			// Stores the sync time in epoch milliseconds before branching, so it is recorded even
			// if the later user registration fails.
			ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());

			if (userIdRequired) {
				if (ApplicationProperties.isDebug()) {
					Log.d(LOG_TAG, "register user...");
				}
				DataFacade.registerUser(new UserIdRegisteredAfterFinishedDataListener(), false, TokenManager.getInstance());
			} else {
				if (ApplicationProperties.isDebug()) {
					Log.d(LOG_TAG, "onLoginSuccessful...");
				}
				if (loginActionHandler != null) {
					loginActionHandler.onBackgroundActionFinished();
					loginActionHandler.onLoginSuccessful();
				}
			}
		}
	}

	/**
	 * After user data is deleted, marks the user as changed and continues into hardware
	 * registration, whose listener then persists the id and synchronizes.
	 */
	private final class ListenerDeleteUserData implements BusinessServiceListener {

		@Override
		public void onCallFailed(final Throwable fail) {
			handleErrors(fail);
		}

		@Override
		public void onCallFinished() {
			wasUserChanged = true;
			DataFacade.registerHardware(new HardwareRegisteredListener(), TokenManager.getInstance());
		}
	}

	/**
	 * Creates a listener that persists the temporary user id and synchronizes
	 * all metadata once the hardware is registered.
	 */
	public HardwareRegisteredListener createHardwareRegisteredListener() {
		return new HardwareRegisteredListener();
	}

	/**
	 * Logs every failure, then forwards it to the handler unless it is
	 * BackendNoDevicesLeftException while a refresh token exists; that case is only logged. The
	 * background state is not ended here.
	 */
	private void handleErrors(final Throwable fail) {
		if (fail instanceof BackendCheckedException) {
			Log.e(LOG_TAG, "While logging in?: ", (BackendCheckedException) fail);
		} else {
			Logger.e("", fail);
		}

		if (!(fail instanceof BackendNoDevicesLeftException && TokenManager.getInstance().hasRefreshToken())) {
			if (loginActionHandler != null) {
				loginActionHandler.onErrorOccured(fail);
			}
		}
	}

	/**
	 * Initializes the webview for the registration and login process.<br/>
	 * This process also includes the synchronization of the application properties.
	 */
	public void initWebView(final OAuthWebView webView) {
		if (webView == null) {
			throw new IllegalArgumentException("web view is not allowed to be null");
		}
		this.webView = webView;

		// When initialization is needed, the web view client is not installed yet:
		// InitializationListener(null) calls initWebView again once initialization finishes.
		if (!ApplicationProperties.getInstance().isLoaded() && BrandHelper.isTolino()) {
			if (loginActionHandler != null) {
				loginActionHandler.onBackgroundActionStarted(true);
			}

			CommandFacade.initializeApplicationWithMesh(new InitializationListener(null), true);
		} else {
			final LoginWebViewClient client = new LoginWebViewClient();
			webView.setAdditionalWebViewClient(client);
			webView.setAuthorisationEventListener(client);
			webView.initAndReset();

			// The network check starts only after the client is attached and the web view reset,
			// so authorization begins with the listeners in place.
			new NetworkCheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	/**
	 * Logins with the specified authorization code and fetches the metadata.<br/>
	 * This process also includes the synchronization of the application properties.
	 */
	public void loginAndLoadMetadata(final String authorisationCode) {
		// Same initialization check as initWebView; the code is kept in InitializationListener and
		// passed back here afterwards.
		if (!ApplicationProperties.getInstance().isLoaded() && BrandHelper.isTolino()) {
			if (loginActionHandler != null) {
				loginActionHandler.onBackgroundActionStarted(false);
			}

			CommandFacade.initializeApplicationWithMesh(new InitializationListener(authorisationCode), true);
		} else {
			if (loginActionHandler != null) {
				loginActionHandler.onAuthorisationFinished();
				loginActionHandler.onBackgroundActionStarted(false);
			}

			// With userIdRequired false, success is reported right after synchronization; the user
			// was already registered by LoginListener.
			final DataListener dataListener = new DataListener(false);
			final LoginListener loginListener = new LoginListener(dataListener);

			Logger.d("login with authorisation code...");
			Core.getInstance().loginWithAuthorisationCode(authorisationCode, loginListener);
		}
	}

	/**
	 * Starts the user change by notifying the handler about a running background action.
	 */
	public void proceedUserChange() {
		if (ApplicationProperties.isDebug()) {
			Log.i("EPUB", "Delete all data(content, images, metadata)!");
		}

		if (loginActionHandler != null) {
			// Passes false for allowBackButton; the handler receives no matching finish call from
			// this method.
			loginActionHandler.onBackgroundActionStarted(false);
		}


	}

	public void setLoginActionHandler(LoginActionHandler handler) {
		loginActionHandler = handler;
	}

	/**
	 * Receives every callback from the login flow. onUpdateAvailable is the only one whose return
	 * value matters: it decides whether the login continues.
	 */
	public interface LoginActionHandler {
		void onLoginSuccessful();

		void onCountryChangeRequested();

		void onBackgroundActionStarted(boolean allowBackButton);

		void onBackgroundActionFinished();

		void onLoginAdditionRequested(int type, String targetUrl);

		boolean onUpdateAvailable();

		void onErrorOccured(Throwable fail);

		void onAuthorisationFinished();
	}

	/**
	 * True once the user-data deletion chain has reached hardware registration, even if a later
	 * step fails.
	 */
	public boolean wasUserChanged() {
		return wasUserChanged;
	}
}
