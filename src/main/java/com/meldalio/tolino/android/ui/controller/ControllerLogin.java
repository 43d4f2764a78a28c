/*
 * Drives an OAuth login in a web view and the chain of backend calls that follows it, reporting
 * progress, errors and success to a LoginActionHandler. initWebView installs a web view client
 * that tracks page loads and intercepts password, registration and country-change links, then a
 * background network check either starts authorisation or reports that there is no network. When
 * the web view delivers an authorisation code, loginAndLoadMetadata queues the login command, and
 * the listeners chain from there: tokens are stored in the Android account, the user is
 * registered, metadata is synchronized and DataListener signals success. All inner listeners share
 * the handler, the web view and wasUserChanged, and failures mostly funnel into handleErrors.
 */
package com.meldalio.tolino.android.ui.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UrlBrandingProtocolConfig;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.providers.AuthorisationEnvironmentProvider;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.command.login.CommandLoginWithAuthorisationCode;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.oauth2.ui.OAuthWebView;
import de.meldalio.oauth2.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerLogin {
  private static final String LOG_TAG = ControllerLogin.class.getSimpleName();
  /**
   * Set to true only by ListenerDeleteUserData.onCallFinished; nothing in this class sets it back
   * to false.
   */
  private boolean                   wasUserChanged = false;
  /**
   * May be null: every use checks it first, so progress, errors and success are silently dropped
   * until setLoginActionHandler is called.
   */
  private LoginActionHandler        loginActionHandler;
  /**
   * Assigned by initWebView and later used by the network check, by URL interception and by
   * InitializationListener.proceedLogin, so initWebView must run before any of them.
   */
  private OAuthWebView              webView;

  /**
   * Handle all errors, that can come during registration or login process. If no devices are left
   * but the user still has a refresh token, the error is not reported.
   * 
   * @param fail The failure
   */
  private void handleErrors(Throwable fail) {
    // Rethrowing lets typed catch blocks pick the logger: BackendCheckedException subtypes go to
    // the Android log with this class's tag, and anything else goes to Logger.
    try {
      throw fail;
    } catch (BackendCheckedException backendException) {
      Log.e(LOG_TAG, "While logging in?: ", backendException);
    } catch (Throwable throwable) {
      Logger.e("", throwable);
    }

    // if the user has a valid refresh token, and no more devices left,
    // then ignore this error.
    if(  !((fail instanceof BackendNoDevicesLeftException) && TokenManager.getInstance().hasRefreshToken()) ) {
      if (loginActionHandler != null) {
        loginActionHandler.onErrorOccured(fail);
      }
    }

  }

  /**
   * Initialize WebView for login
   * 
   * @param loginView to display the web view
   */
  public void initWebView(OAuthWebView loginView) {
    if (loginView == null) {
      throw new IllegalArgumentException("web view is not allowed to be null");
    }

    this.webView = loginView;

    // The login UI is only set up when application properties are loaded or the brand is not
    // Tolino; otherwise the handler is merely told a background action started, with
    // waitForPageStart true, and the web view stays untouched.
    if (ApplicationProperties.getInstance().isLoaded() || !BrandHelper.isTolino()) {
      LoginWebViewClient loginWebViewClient = new LoginWebViewClient();
      // One client instance serves both roles so page events and authorisation callbacks share its
      // isPaused, isError and countLogin state; a new instance per call also resets the one-login
      // cap.
      loginView.setAdditionalWebViewClient(loginWebViewClient);
      loginView.setAuthorisationEventListener(loginWebViewClient);

      // The view is reset here, but the authorisation page is only loaded later, in
      // NetworkCheckAsyncTask.onPostExecute, once a connection is confirmed.
      loginView.initAndReset();

      // Check the network connection in the background.
      new NetworkCheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    } else {
      if (loginActionHandler != null) {
        loginActionHandler.onBackgroundActionStarted(true);
      }
    }
  }

  public void loginAndLoadMetadata(String authorisationCode) {
    // Same gate as initWebView; when it fails, the authorisation code is dropped and the handler
    // only sees a background action start.
    if (ApplicationProperties.getInstance().isLoaded() || !BrandHelper.isTolino()) {
      if (loginActionHandler != null) {
        loginActionHandler.onAuthorisationFinished();
        loginActionHandler.onBackgroundActionStarted(false);
      }

      final ServiceHelper serviceHelper = ServiceHelper.getInstance();
      // Success path: LoginListener stores tokens and registers the user,
      // UserIdRegisteredAfterFinishedLoginListener synchronizes metadata, and DataListener(false)
      // stamps the sync date and reports success; a login failure goes from LoginListener to
      // DataListener and then to handleErrors.
      serviceHelper.addRequest(new CommandLoginWithAuthorisationCode(authorisationCode), new LoginListener(new DataListener(false)), true);
      Logger.d("login with authorisation code...");
      // The request is only queued by addRequest; execute starts processing it.
      serviceHelper.execute();
    } else {
      if (loginActionHandler != null) {
        loginActionHandler.onBackgroundActionStarted(false);
      }
    }
  }

  public void proceedUserChange() {
    // Apart from this debug-only log line, the only effect is telling the handler that a
    // background action started.
    if (ApplicationProperties.isDebug()) {
      Log.i("EPUB", "Delete all data(content, images, metadata)!");
    }
    if (loginActionHandler != null) {
      loginActionHandler.onBackgroundActionStarted(false);
    }
  }


  /**
   * @param loginActionHandler the loginActionHandler to set
   */
  public void setLoginActionHandler(LoginActionHandler loginActionHandler) {
    this.loginActionHandler = loginActionHandler;
  }

  /**
   * @return the wasUserChanged
   */
  public boolean wasUserChanged() {
    return wasUserChanged;
  }



  /**
   * Async task to check device for network connection.
   */
  private class NetworkCheckAsyncTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      if (loginActionHandler != null) {
        loginActionHandler.onBackgroundActionStarted(false);
      }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      return NetworkUtils.hasNetworkConnection(TolinoApplication.getInstance(), false);
    }

    @Override
    protected void onPostExecute(Boolean hasNetworkConnection) {
      if (hasNetworkConnection) {
        webView.initForAuthorization(new AuthorisationEnvironmentProvider());
      } else if (loginActionHandler != null) {
        loginActionHandler.onBackgroundActionFinished();
        loginActionHandler.onErrorOccured(new BackendNoNetworkException());
      }
    }
  }

  /**
   * isPaused mutes progress callbacks after a login starts or an error is shown, isError swallows
   * the page finish that follows an error, and countLogin allows at most one login per client
   * instance.
   */
  private class LoginWebViewClient extends WebViewClient implements AuthorisationEventListener {
    private boolean isPaused;
    private boolean isError;
    private int     countLogin = 0;

    @Override
    public void onAuthorisationFailed(String errorString) {
      // first check, if its a backend error
      if (ApplicationUrlTypes.URL_GET_PARAM_OAUTH_VALUE_ERROR_SERVER.equalsIgnoreCase(errorString)) {
        handleErrors(new BackendServerException(errorString));
      } else {
        handleErrors(new BackendUnauthorizedException());
      }
    }

    @Override
    public void onRegistrationFinished(String authorisationCode) {
      // Null or empty codes are ignored; others pass through the same once-only gate as a normal
      // authorisation.
      if (authorisationCode != null && authorisationCode.length() > 0) onAuthorisationFinished(authorisationCode);
    }

    @Override
    public void onAuthorisationFinished(String authorisationCode) {
      // If both registration and authorisation deliver a code to this client, only the first
      // starts a login; isPaused then hides the next page load from the handler.
      if (countLogin < 1) {
        countLogin++;
        isPaused = true;
        loginAndLoadMetadata(authorisationCode);
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // Trace after an error: isPaused and isError are true, so the next finish only clears
      // isError, the following start is muted, and the finish after it reports nothing and clears
      // isPaused; one full page load stays silent.
      if (isError) {
        isError = false;
      } else {
        if (!isPaused && loginActionHandler != null) {
          loginActionHandler.onBackgroundActionFinished();
        }
        isPaused = false;
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Web view page loads report their start with waitForPageStart true, unlike the login and
      // network-check paths, which pass false.
      if (!isPaused && loginActionHandler != null) {
        loginActionHandler.onBackgroundActionStarted(true);
      }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Only the first error while not paused is handled; setting isPaused afterwards suppresses
      // further errors until a page finishes without one.
      if (!isPaused) {
        isError = true;
        Log.e(LOG_TAG, "LoginWebViewClient::onReceivedError url=" + failingUrl + " errorCode=" + errorCode + " description=" + description);

        if (loginActionHandler != null) {
          loginActionHandler.onBackgroundActionFinished();
        }
        // Show error only once.
        isPaused = true;
        handleErrors(new BackendNoNetworkException("WebView error: url=" + failingUrl + " errorCode=" + errorCode + " description=" + description));
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Any certificate problem cancels the load, so such a page never displays; the error detail
      // is logged only in debug builds.
      handler.cancel();
      if (ApplicationProperties.isDebug()) {
        Log.d(LOG_TAG, "ssl error: " + error);
      }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true for the three intercepted URLs keeps the web view from loading them;
      // everything else gets the default WebViewClient decision.
      boolean urlHandled = true;


      // Looked up on every navigation; the match is a substring test on the lowercased URL, so
      // only lowercase configured values can match, and password is tested before registration and
      // country change.
      final String URL_OAUTH_LOGIN_START_PASSWORD = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_START_PASSWORD);
      final String URL_OAUTH_LOGIN_START_REGISTRATION = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_START_REGISTRATION);
      final String URL_OAUTH_LOGIN_CHANGE_COUNTRY = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_CHANGE_COUNTRY);

      if (url.toLowerCase().contains(URL_OAUTH_LOGIN_START_PASSWORD)) {
        if (ApplicationProperties.isDebug())
          Log.d(LOG_TAG, "password");
        // Stops the stored webView field rather than the view argument passed to this callback.
        webView.stopLoading();
        // The type is passed unchanged to onLoginAdditionRequested.
        startLoginAddition(UIConstants.EXTRA_LOGIN_ADDITION_TYPE_PASSWORD, url);
      } else if (url.toLowerCase().contains(URL_OAUTH_LOGIN_START_REGISTRATION)) {
        if (ApplicationProperties.isDebug())
          Log.d(LOG_TAG, "registration");
        webView.stopLoading();
        startLoginAddition(UIConstants.EXTRA_LOGIN_ADDITION_TYPE_REGISTRATION, url);
      } else if (url.toLowerCase().contains(URL_OAUTH_LOGIN_CHANGE_COUNTRY)) {
        webView.stopLoading();
        if (loginActionHandler != null) {
          loginActionHandler.onCountryChangeRequested();
        }
      } else {
        urlHandled = super.shouldOverrideUrlLoading(view, url);
      }

      return urlHandled;
    }

    // Navigate to the registration or password reset webpage.
    private void startLoginAddition(int type, String url) {
      // Each parameter whose name matches the target-URL parameter, ignoring case, produces one
      // handler call, e.g. a URL carrying it once with value X yields
      // onLoginAdditionRequested(type, X); with no such parameter, nothing is called.
      List<Pair<String, String>> params = Utils.extractGetParameterFromURL(url);
      for (Pair<String, String> pair : params) {
        if (ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL.equalsIgnoreCase(pair.first) && loginActionHandler != null) {
          loginActionHandler.onLoginAdditionRequested(type, pair.second);
        }
      }
    }
  }

  /**
   * Reports the failure given at construction whether the call succeeds or fails; the exception
   * passed to onCallFailed is ignored.
   */
  private class LogoutListener implements BusinessServiceListener {
    private final Throwable fail;

    public LogoutListener(Throwable fail) {
      this.fail = fail;
    }

    @Override
    public void onCallFailed(Throwable exception) {
      showError();
    }

    @Override
    public void onCallFinished() {
      showError();
    }

    private void showError() {
      if (loginActionHandler != null) {
        loginActionHandler.onErrorOccured(fail);
      }
    }
  }

  private class LoginListener implements BusinessServiceListener {
    private BusinessServiceListener clientListener = null;

    public LoginListener(BusinessServiceListener listener) {
      this.clientListener = listener;
    }

    @Override
    public void onCallFailed(Throwable fail) {
      // The client listener here is DataListener, so a login command failure ends in handleErrors.
      clientListener.onCallFailed(fail);
    }

    @Override
    public void onCallFinished() {
      if (ApplicationProperties.isDebug())
        Log.d(LOG_TAG, "LoginListener - register user...");
      // The login command keeps the new tokens in the mesh TokenManager, while TokenManager reads
      // them from the account: store them there as AuthenticatorActivity.finishLoginWebView does.
      de.meldalio.mesh.business.TokenManager tokens = de.meldalio.mesh.business.TokenManager.getInstance();
      storeTokensInAccount(tokens.getAccessToken(), tokens.getRefreshToken());
      // The wrapped client listener is passed on and runs only after registration and the metadata
      // sync that follows it.
      DataFacade.registerUser(new UserIdRegisteredAfterFinishedLoginListener(clientListener), false, TokenManager.getInstance());
    }

  }
  
  /**
   * The Class InitializationListener.
   *
   */
  private class InitializationListener implements BusinessServiceListener {

    /**
     * An empty or null code means login has not been authorised yet, so proceedLogin falls back to
     * showing the web view.
     */
    private final String authorisationCode;

    public InitializationListener(String authorisationCode) {
      this.authorisationCode = authorisationCode;
    }

    @Override
    public void onCallFailed(Throwable fail) {
      // Reported directly to the handler, bypassing the no-devices filter in handleErrors.
      Logger.e("", fail);
      if (loginActionHandler != null) {
        loginActionHandler.onErrorOccured(fail);
      }
    }

    @Override
    public void onCallFinished() {
      ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();

      if (preferencesManager.getPrefUpdateAvailable()) {
        boolean proceedLogin = true;
        if (loginActionHandler != null) {
          // Without a handler the login proceeds; a handler returning false stops it, and nothing
          // in this class resumes it.
          proceedLogin = loginActionHandler.onUpdateAvailable();
        }
        if (proceedLogin) {
          proceedLogin();
        }
      } else {
        proceedLogin();
      }
    }

    // Proceed Initialization.
    private void proceedLogin() {
      if (authorisationCode != null && !"".equals(authorisationCode))
        loginAndLoadMetadata(authorisationCode);
      else
        initWebView(webView);
    }
  }
  
  /**
   * The Class DataListener.
   */
  private class DataListener implements BusinessServiceListener {
    
    /**
     * True inserts a user registration between the sync and the success report; every construction
     * shown passes false.
     */
    private final boolean userIdRequired;

    public DataListener(boolean userIdRequired) {
      this.userIdRequired = userIdRequired;
    }

    @Override
    public void onCallFailed(Throwable fail) {
      handleErrors(fail);
    }

    @Override
    public void onCallFinished() {
      // setz lastSync auf now

      ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());

      if (userIdRequired) {
        if (ApplicationProperties.isDebug()) Log.d(LOG_TAG, "register user...");
        DataFacade.registerUser(new UserIdRegisteredAfterFinishedDataListener(), false, TokenManager.getInstance());
      }
      else {
        if (ApplicationProperties.isDebug()) Log.d(LOG_TAG, "onLoginSuccessful...");
        if (loginActionHandler != null) {
          loginActionHandler.onBackgroundActionFinished();
          // notify registration/login process is finished
          loginActionHandler.onLoginSuccessful();
        }
      }
    }
  }

  // user id registration after login has finished, synchronize the metadata now
  /**
   * The Class UserIdRegisteredAfterFinishedLoginListener.
   */
  private class UserIdRegisteredAfterFinishedLoginListener implements BusinessServiceListener {

    private final BusinessServiceListener listener;

    public UserIdRegisteredAfterFinishedLoginListener(BusinessServiceListener listener) {
      this.listener = listener;
    }
    
    @Override
    public void onCallFailed(Throwable fail) {
      handleErrors(fail);
    }

    @Override
    public void onCallFinished() {
      // The wrapped listener receives the sync result, which in the login chain is
      // DataListener(false), finishing the login.
      DataFacade.synchronizeAllMetaData(listener, TokenManager.getInstance(), new LocalContentEventListener(), false, true, false,
          10);
    }
  }

  
  // user id registration after data sync has finished, notify login success now
  /**
   * The Class UserIdRegisteredAfterFinishedDataListener.
   */
  private class UserIdRegisteredAfterFinishedDataListener implements BusinessServiceListener {

    @Override
    public void onCallFailed(Throwable exception) {
      handleErrors(exception);
    }

    @Override
    public void onCallFinished() {
      if (loginActionHandler != null) {
        loginActionHandler.onBackgroundActionFinished();
        loginActionHandler.onLoginSuccessful(); // trigger login success if everything is ok
      }
    }
    
  }
  

  /**
   * The Class HardwareRegisteredListener.
   */
  private class HardwareRegisteredListener implements BusinessServiceListener {

    @Override
    public void onCallFailed(Throwable fail) {
      handleErrors(fail);
    }

    @Override
    public void onCallFinished() {
      // persistTempUserId can throw BackendException; then the sync is skipped, progress is ended
      // and the failure goes through handleErrors.
      try {
        TokenManager.getInstance().persistTempUserId();
        DataFacade.synchronizeAllMetaData(new DataListener(false), TokenManager.getInstance(), new LocalContentEventListener(), false, true, false, 10);

      } catch (BackendException exception) {
        Logger.e("", exception);
        if (loginActionHandler != null) {
          loginActionHandler.onBackgroundActionFinished();
        }
        handleErrors(exception);
      }

    }

  }

  /**
   * Lets code outside this class obtain the listener that, after hardware registration, persists
   * the temporary user id and synchronizes metadata.
   */
  public HardwareRegisteredListener createHardwareRegisteredListener() {
    return new HardwareRegisteredListener();
  }

  /**
   * The Interface LoginActionHandler.
   */
  public interface LoginActionHandler {

    /**
     * True from web view setup and page starts, false from the login and network-check paths.
     */
    void onBackgroundActionStarted(boolean waitForPageStart);

    void onBackgroundActionFinished();

    /**
     * Receives failures from handleErrors, which filters no-devices errors when a refresh token
     * exists, and from paths that report directly.
     */
    void onErrorOccured(Throwable throwable);

    /*
     * Called if an update was found. Returns whether the login should proceed.
     */
    boolean onUpdateAvailable();

    // Called if OAuth process has finished, before the truly login process starts.
    void onAuthorisationFinished();

    /**
     * Called after the last step of a chain, right after onBackgroundActionFinished.
     */
    void onLoginSuccessful();

    void onCountryChangeRequested();

    /**
     * additionType is the password or registration constant from UIConstants, and url is the
     * target parameter value from the intercepted link.
     */
    void onLoginAdditionRequested(int additionType, String url);
  }

  private final class ListenerDeleteUserData implements BusinessServiceListener {

    @Override
    public void onCallFailed(Throwable fail) {
      handleErrors(fail);
    }

    @Override
    public void onCallFinished() {
      // Marks the user change before registering hardware, whose listener then persists the user
      // id and synchronizes metadata.
      wasUserChanged = true;

      DataFacade.registerHardware(new HardwareRegisteredListener(), TokenManager.getInstance());

    }
  }

  /**
   * Stores the tokens of a login in the account, where TokenManager reads them, as
   * AuthenticatorActivity.finishLoginWebView does: the account is added when there is none.
   */
  public static void storeTokensInAccount(String accessToken, String refreshToken) {
    AccountManager am = AccountManager.get(TolinoApplication.getInstance());
    Account account = AuthUtils.getAccount(TolinoApplication.getInstance());
    // A new account takes the refresh token as its password and an empty device key.
    if (account == null) {
      account = new Account(TolinoApplication.getInstance().getString(R.string.account_name), AuthUtils.ACCOUNT_TYPE);
      am.addAccountExplicitly(account, refreshToken, null);
      // no device key yet: the user registration that follows registers the device
      am.setUserData(account, AuthUtils.KEY_USERDATA_DEVICEKEY, "");
    }
    // Also runs for existing accounts, so a repeat login overwrites the stored refresh and access
    // tokens.
    am.setPassword(account, refreshToken);
    am.setAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE, accessToken);
    try {
      // Stored as a JSON object with access_token and refresh_token; JSONObject.put with a null
      // value removes the key, so a null token is left out.
      am.setUserData(account, AuthUtils.AUTHORIZATION_RESULTS_KEY, new JSONObject().put("access_token", accessToken)
          .put("refresh_token", refreshToken).toString());
    } catch (JSONException e) {
      Logger.e("", e);
    }
  }
}
