/*
 * A WebView that runs an OAuth authorization-code login inside the page. initForAuthorization
 * builds the authorization URL from an AuthorisationParameter by filling ${...} placeholders in a
 * query template, keeps that URL and the redirect URL in fields, and loads the page. The inner
 * client checks each navigation in shouldOverrideUrlLoading. A URL that contains the stored
 * redirect gives the AuthorisationEventListener a code or an error, and the registration-completed
 * URL gives it onRegistrationFinished. All other callbacks go to the optional additional client,
 * or to the base WebViewClient when none is set. Every constructor calls initAndReset, which must
 * run before use.
 */
package de.meldalio.oauth2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.interfaces.AuthorisationEventListener;
import com.meldalio.commons.interfaces.AuthorisationParameter;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.UrlBrandingProtocolConfig;
import com.meldalio.tolino.util.configuration.application.OneResellerConfigProvider;

import de.meldalio.oauth2.utils.Utils;

import java.util.List;
import java.util.Locale;

public class OAuthWebView extends WebView
	{
	private static final String																									LOG_TAG							= OAuthWebView.class.getSimpleName();
	/**
	 * Query keys read from redirect URLs: "code" carries the authorization code, and "error"
	 * carries the reason passed to onAuthorisationFailed.
	 */
	private static final String																									URL_GET_PARAM_OAUTH_KEY_CODE	= "code";

	private static final String																									URL_GET_PARAM_OAUTH_KEY_ERROR	= "error";

	
	/**
	 * Returns the value of the first pair from Utils.extractGetParameterFromURL whose key is
	 * exactly "code", with a case-sensitive match, or null when no pair has that key. If the
	 * parsed pairs are (state, x) and (code, abc), the result is abc.
	 */
	public static String getAuthenticationCodeFromUrl(String url)
		{
		List<Pair<String, String>> getParams = Utils.extractGetParameterFromURL(url);
		
		for (Pair<String, String> param : getParams)
			{
			if (URL_GET_PARAM_OAUTH_KEY_CODE.equals(param.first))
				{
				return param.second;
				
				}
			}
		
		return null;
		}

	/**
	 * Does the same scan as getAuthenticationCodeFromUrl but for the "error" key. A null result
	 * only means that no error pair was found, not that the login succeeded.
	 */
	public static String getErrorFromUrl(String url)
		{
		List<Pair<String, String>> getParams = Utils.extractGetParameterFromURL(url);
		
		for (Pair<String, String> param : getParams)
			{
			if (URL_GET_PARAM_OAUTH_KEY_ERROR.equals(param.first))
				{
				return param.second;
				
				}
			}
		
		return null;
		}

	/**
	 * initAndReset installs this class as the real client. It keeps redirect handling for itself
	 * and forwards the rest to additionalWebviewClient, or to the WebViewClient defaults when none
	 * is set. isPaused and isError track a load that onReceivedError cut short, so that
	 * onPageFinished and onLoadResource can react to it.
	 */
	private class OAuthWebViewClient extends WebViewClient
		{
		/**
		 * Set when onReceivedError stops a load. While it is set, resource-load callbacks are
		 * dropped, and the next error-free onPageFinished stops loading once more and clears it.
		 */
		private boolean	isPaused	= false;
		
		/**
		 * Marks that the page about to finish has failed. onPageFinished consumes it once and
		 * leaves isPaused set, so the finish after that resets the pause.
		 */
		private boolean	isError		= false;
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
			{
			Logger.d("LoginWebViewClient::doUpdateVisitedHistory url=" + url);
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.doUpdateVisitedHistory(view, url, isReload);
				}
			else
				{
				super.doUpdateVisitedHistory(view, url, isReload);
				}
			}
		
		/**
		 * Decides whether a navigation is consumed here. The registration-completed URL stops
		 * loading and reports any code, but returns false, so the caller still passes it on. A URL
		 * that differs from the authorization URL and contains a non-empty redirect returns true
		 * when it carries a code or an error, after the listener is told. A redirect with neither
		 * returns false.
		 */
		private boolean isAuthorizationorRegistrationURLAndHandleURL(String url)
			{
			Logger.d("LoginWebViewClient::isAuthorizationorRegistrationURLAndHandleURL url=" + url);
			// This is an exact string comparison, so any extra query parameter or a trailing slash
			// makes the URL fall through to the other branches.
			if (url.equals(UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_REGISTRATION_COMPLETED)))
				{
				stopLoading();
				String authorisationCode = getAuthenticationCodeFromUrl(url);
				if (authorisationEventListener != null)
					{
					authorisationEventListener.onRegistrationFinished(authorisationCode);
					}
				return false;
				}
			else if (!url.equals(authorisationUrl) && !TextUtils.isEmpty(urlOAuthLoginRedirect) && url.contains(urlOAuthLoginRedirect))
				{
				// contains() is used, so a redirect URL followed by any query string still
				// matches. An empty or null redirect turns this branch off.
				Logger.d("redirect");
				Logger.d("LoginWebViewClient::getAuthenticationCodeFromUrl url=" + url);
				String authorisationCode = getAuthenticationCodeFromUrl(url);
				// A code takes priority: if both a code and an error are present, only
				// onAuthorisationFinished fires.
				if (authorisationCode != null)
					{
					// Halts the load so the redirect target is not left loading once the code has
					// been taken.
					stopLoading();
					if (authorisationEventListener != null)
						{
						authorisationEventListener.onAuthorisationFinished(authorisationCode);
						}
					return true;
					}
				else
					{
					Logger.d("LoginWebViewClient::getErrorFromUrl url=" + url);
					String error = getErrorFromUrl(url);
					if (error != null)
						{
						if (authorisationEventListener != null)
							{
							authorisationEventListener.onAuthorisationFailed(error);
							}
						return true;
						}
					// A redirect hit with neither a code nor an error is left to the delegation in
					// shouldOverrideUrlLoading, so intermediate redirects still load.
					return false;
					}
				}
			else
				{
				Logger.d("none");
				return false;
				}
			}
		
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
			{
			Logger.d("LoginWebViewClient::onFormResubmission ");
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onFormResubmission(view, dontResend, resend);
				}
			else
				{
				super.onFormResubmission(view, dontResend, resend);
				}
			}
		
		@Override
		public void onLoadResource(WebView view, String url)
			{
			Logger.d("LoginWebViewClient::onLoadResource url=" + url);
			// While paused after an error, resource callbacks are dropped entirely and are not
			// passed to the base class either.
			if (!isPaused)
				{
				if (additionalWebviewClient != null)
					{
					additionalWebviewClient.onLoadResource(view, url);
					}
				else
					{
					super.onLoadResource(view, url);
					}
				}
			}
		
		@Override
		public void onPageFinished(WebView view, String url)
			{
			Logger.d("LoginWebViewClient::onPageFinished url=" + url);
			// First finish after a failure: clear the flag and forward it, but keep isPaused so
			// that the next finish still runs the stopLoading below.
			if (isError)
				{
				isError = false;
				
				if (additionalWebviewClient != null)
					{
					additionalWebviewClient.onPageFinished(view, url);
					}
				}
			else
				{
				// Reaching here while paused means the failed page's finish was already consumed,
				// so loading is stopped once more and normal handling resumes.
				if (isPaused)
					{
					stopLoading();
					}
				isPaused = false;
				
				if (additionalWebviewClient != null)
					{
					additionalWebviewClient.onPageFinished(view, url);
					}
				}
			}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
			Logger.d("LoginWebViewClient::onPageStarted url=" + url);
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onPageStarted(view, url, favicon);
				}
			else
				{
				super.onPageStarted(view, url, favicon);
				}
			}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
			// A further error during the same paused load is only forwarded; isError is not set
			// again and stopLoading is not repeated.
			if (isPaused)
				{
				Logger.d("LoginWebViewClient::onReceivedError url=" + failingUrl + " errorCode=" + errorCode + " description=" + description + " but isPaused, everything fine");
				if (additionalWebviewClient != null)
					{
					additionalWebviewClient.onReceivedError(view, errorCode, description, failingUrl);
					}
				}
			else
				{
				Logger.e("LoginWebViewClient::onReceivedError url=" + failingUrl + " errorCode=" + errorCode + " description=" + description);
				// Both flags are set here, so the next onPageFinished takes the error branch and
				// the one after it clears the pause.
				isError = true;
				stopLoading();
				isPaused = true;
				
				if (additionalWebviewClient != null)
					{
					additionalWebviewClient.onReceivedError(view, errorCode, description, failingUrl);
					}
				}
			}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
			{
			Logger.d("LoginWebViewClient::onReceivedHttpAuthRequest ");
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			else
				{
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
			Logger.d("LoginWebViewClient::onReceivedSslError " + error);
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onReceivedSslError(view, handler, error);
				}
			else
				{
				super.onReceivedSslError(view, handler, error);
				}
			}
		
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale)
			{
			Logger.d("LoginWebViewClient::onScaleChanged ");
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onScaleChanged(view, oldScale, newScale);
				}
			else
				{
				super.onScaleChanged(view, oldScale, newScale);
				}
			}
		
		@Override
		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg)
			{
			Logger.d("LoginWebViewClient::onTooManyRedirects ");
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
				}
			else
				{
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
				}
			}
		
		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event)
			{
			Logger.d("LoginWebViewClient::onUnhandledKeyEvent ");
			if (additionalWebviewClient != null)
				{
				additionalWebviewClient.onUnhandledKeyEvent(view, event);
				}
			else
				{
				super.onUnhandledKeyEvent(view, event);
				}
			}
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
			{
			Logger.d("LoginWebViewClient::shouldOverrideKeyEvent ");
			return additionalWebviewClient != null ? additionalWebviewClient.shouldOverrideKeyEvent(view, event) : super.shouldOverrideKeyEvent(view, event);
			}
		
		/**
		 * Redirect handling is applied only here. A true result also stops the view. A false one
		 * hands the URL to the additional client or to the default, which then decides whether the
		 * WebView loads it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
			Logger.d("LoginWebViewClient::shouldOverrideUrlLoading url=" + url);
			if (isAuthorizationorRegistrationURLAndHandleURL(url))
				{
				view.stopLoading();
				return true;
				}
			else
				{
				return additionalWebviewClient != null ? additionalWebviewClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
				}
			}
		}
	
	/**
	 * Receives every callback the inner client does not consume. It is set through
	 * setWebViewClient or setAdditionalWebViewClient, and null means the WebViewClient defaults
	 * apply.
	 */
	private WebViewClient			additionalWebviewClient;
	/**
	 * Set by getAuthorizationUrl. The redirect check skips a URL equal to it, so the initial load
	 * is never taken for a redirect even if it contains the redirect URL.
	 */
	private String					authorisationUrl;
	/**
	 * Written as a side effect of whichever construct method runs. The redirect check compares
	 * each navigation against it using contains().
	 */
	private String					urlOAuthLoginRedirect;
	
	/**
	 * May be null; in that case the inner client still consumes redirects but reports them to no
	 * one.
	 */
	private AuthorisationEventListener	authorisationEventListener;
	
	/**
	 * Each constructor runs initAndReset, so the settings, the cookie setup and the inner client
	 * are in place before any setter is called.
	 */
	public OAuthWebView(Context context)
		{
		super(context);
		initAndReset();
		}
	
	public OAuthWebView(Context context, AttributeSet attrs)
		{
		super(context, attrs);
		initAndReset();
		}
	
	public OAuthWebView(Context context, AttributeSet attrs, int defStyle)
		{
		super(context, attrs, defStyle);
		initAndReset();
		}
	
	public OAuthWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
		{
		super(context, attrs, defStyle);
		initAndReset();
		}
	
	protected String constructAuthUrlFromPieces(String parameter, String urlAuthAuthorization, AuthorisationParameter authorisationParameter)
		{
		String delimiter;
		if (urlAuthAuthorization.contains("?"))
			{
			delimiter = "&";
			}
		else
			{
			delimiter = "?";
			}
		
		String authorisationUrl = urlAuthAuthorization.concat(delimiter + parameter);
		// Client id, scope and redirect must be non-null, because String.replace rejects a null
		// replacement. Each replace swaps every occurrence of the placeholder.
		authorisationUrl = authorisationUrl.replace("${clientId}", authorisationParameter.getOAuthClientId());
		// Only spaces are encoded: the scope "openid profile" becomes openid%20profile, and other
		// reserved characters pass through unchanged.
		authorisationUrl = authorisationUrl.replace("${scope}", authorisationParameter.getOAuthScope().replace(" ", "%20"));
		urlOAuthLoginRedirect = authorisationParameter.getUrlOAuthLoginRedirect();
		authorisationUrl = authorisationUrl.replace("${redirectUri}", urlOAuthLoginRedirect);
		
		// The skin value is chosen by the language code of the device's default locale, such as de
		// or en.
		String language = Locale.getDefault().getLanguage();
		String skinValue = authorisationParameter.getOAuthSkinValue(language);
		String skinKey = authorisationParameter.getOAuthSkinKey();
		
		if (!TextUtils.isEmpty(skinValue) && !TextUtils.isEmpty(skinKey))
			{
			// Skin, mandant, device id and user id each expand to &key=value only when both key
			// and value are non-empty; otherwise the placeholder becomes an empty string.
			authorisationUrl = authorisationUrl.replace("${skin}", "&" + skinKey + "=" + skinValue);
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${skin}", "");
			}
		
		String partnerMandatorIdKey = authorisationParameter.getOAuthPartnerMandatorIdKey();
		String partnerMandatorId = authorisationParameter.getOAuthPartnerMandatorIdValue();
		
		// The partner mandator pair wins over the plain one. The mandator pair is tried only when
		// the partner key or value is null or empty. Example: partner key "" with mandator key m
		// and value 7 gives &m=7.
		if (partnerMandatorIdKey == null
				|| "".equals(partnerMandatorIdKey)
				|| partnerMandatorId == null
				|| "".equals(partnerMandatorId))
			{
			String mandatorIdKey = authorisationParameter.getOAuthMandatorIdKey();
			String mandatorId = authorisationParameter.getOAuthMandatorIdValue();
			
			if (mandatorIdKey == null
					|| "".equals(mandatorIdKey)
					|| mandatorId == null
					|| "".equals(mandatorId))
				{
				authorisationUrl = authorisationUrl.replace("${mandant}", "");
				}
			else
				{
				authorisationUrl = authorisationUrl.replace("${mandant}", "&" + mandatorIdKey + "=" + mandatorId);
				}
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${mandant}", "&" + partnerMandatorIdKey + "=" + partnerMandatorId);
			}
		
		String deviceIdKey = authorisationParameter.getOAuthDeviceIdKey();
		String deviceId = authorisationParameter.getOAuthDeviceIdValue();
		
		if (deviceIdKey == null
				|| "".equals(deviceIdKey)
				|| deviceId == null
				|| "".equals(deviceId))
			{
			authorisationUrl = authorisationUrl.replace("${deviceid}", "");
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${deviceid}", "&" + deviceIdKey + "=" + deviceId);
			}
		
		String userIdKey = authorisationParameter.getOAuthUserIdKey();
		String userId = authorisationParameter.getOAuthUserIdValue();
		
		if (userIdKey == null
				|| "".equals(userIdKey)
				|| userId == null
				|| "".equals(userId))
			{
			authorisationUrl = authorisationUrl.replace("${userid}", "");
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${userid}", "&" + userIdKey + "=" + userId);
			}
		Logger.d("resulting authentication url = " + authorisationUrl);
		
		return authorisationUrl;
		}
	
	/**
	 * Performs the same expansion as constructAuthUrlFromPieces, but for a template without scope
	 * or redirect placeholders. The redirect URL is still stored for the redirect check. An empty
	 * one is only logged, which leaves redirect detection off.
	 */
	protected String constructAuthUrlFromLongURL(String parameter, String urlAuthAuthorization, AuthorisationParameter authorisationParameter)
		{
		String delimiter;
		if (urlAuthAuthorization.contains("?"))
			{
			delimiter = "&";
			}
		else
			{
			delimiter = "?";
			}
		
		String authorisationUrl = urlAuthAuthorization.concat(delimiter + parameter);
		urlOAuthLoginRedirect = authorisationParameter.getUrlOAuthLoginRedirect();
		if (TextUtils.isEmpty(urlOAuthLoginRedirect))
			{
			Logger.e("redirect_uri empty");
			}
		authorisationUrl = authorisationUrl.replace("${clientId}", authorisationParameter.getOAuthClientId());
		
		String language = Locale.getDefault().getLanguage();
		String skinValue = authorisationParameter.getOAuthSkinValue(language);
		String skinKey = authorisationParameter.getOAuthSkinKey();
		
		if (!TextUtils.isEmpty(skinValue) && !TextUtils.isEmpty(skinKey))
			{
			authorisationUrl = authorisationUrl.replace("${skin}", "&" + skinKey + "=" + skinValue);
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${skin}", "");
			}
		
		String partnerMandatorIdKey = authorisationParameter.getOAuthPartnerMandatorIdKey();
		String partnerMandatorId = authorisationParameter.getOAuthPartnerMandatorIdValue();
		
		if (partnerMandatorIdKey == null
				|| "".equals(partnerMandatorIdKey)
				|| partnerMandatorId == null
				|| "".equals(partnerMandatorId))
			{
			String mandatorIdKey = authorisationParameter.getOAuthMandatorIdKey();
			String mandatorId = authorisationParameter.getOAuthMandatorIdValue();
			
			if (mandatorIdKey == null
					|| "".equals(mandatorIdKey)
					|| mandatorId == null
					|| "".equals(mandatorId))
				{
				authorisationUrl = authorisationUrl.replace("${mandant}", "");
				}
			else
				{
				authorisationUrl = authorisationUrl.replace("${mandant}", "&" + mandatorIdKey + "=" + mandatorId);
				}
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${mandant}", "&" + partnerMandatorIdKey + "=" + partnerMandatorId);
			}
		
		String deviceIdKey = authorisationParameter.getOAuthDeviceIdKey();
		String deviceId = authorisationParameter.getOAuthDeviceIdValue();
		
		if (deviceIdKey == null
				|| "".equals(deviceIdKey)
				|| deviceId == null
				|| "".equals(deviceId))
			{
			authorisationUrl = authorisationUrl.replace("${deviceid}", "");
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${deviceid}", "&" + deviceIdKey + "=" + deviceId);
			}
		
		String userIdKey = authorisationParameter.getOAuthUserIdKey();
		String userId = authorisationParameter.getOAuthUserIdValue();
		
		if (userIdKey == null
				|| "".equals(userIdKey)
				|| userId == null
				|| "".equals(userId))
			{
			authorisationUrl = authorisationUrl.replace("${userid}", "");
			}
		else
			{
			authorisationUrl = authorisationUrl.replace("${userid}", "&" + userIdKey + "=" + userId);
			}
		Logger.d("resulting authentication url = " + authorisationUrl);
		
		return authorisationUrl;
		}
	/**
	 * Selects the template. When the OneReseller configuration is in use and both redirect and
	 * scope are present, the short template goes through constructAuthUrlFromLongURL. Otherwise
	 * the full template with response_type=code, scope and redirect_uri goes through
	 * constructAuthUrlFromPieces. The result is stored in authorisationUrl and also returned.
	 */
	private String getAuthorizationUrl(AuthorisationParameter authorisationParameter)
		{
		String urlAuthAuthorization = authorisationParameter.getUrlOAuthAuthorizationBase();
		
		if (OneResellerConfigProvider.isToBeUsed())
			{
			if (!TextUtils.isEmpty(authorisationParameter.getUrlOAuthLoginRedirect()) && !TextUtils.isEmpty(authorisationParameter.getOAuthScope()))
				{
				String parameter = "client_id=${clientId}&${skin}${mandant}${deviceid}${userid}";
				authorisationUrl = constructAuthUrlFromLongURL(parameter, urlAuthAuthorization, authorisationParameter);
				}
			else // fallback
				{
				String parameter = "client_id=${clientId}&response_type=code&scope=${scope}&redirect_uri=${redirectUri}${skin}${mandant}${deviceid}${userid}";
				authorisationUrl = constructAuthUrlFromPieces(parameter, urlAuthAuthorization, authorisationParameter);
				}
			}
		else
			{
			String parameter = "client_id=${clientId}&response_type=code&scope=${scope}&redirect_uri=${redirectUri}${skin}${mandant}${deviceid}${userid}";
			authorisationUrl = constructAuthUrlFromPieces(parameter, urlAuthAuthorization, authorisationParameter);
			}
		
		return authorisationUrl;
		}
	
	/**
	 * Resets the view for a fresh login. JavaScript is on, caching and saved passwords are off,
	 * DOM storage, databases and geolocation are disabled, cookies are accepted, and cache,
	 * history and form data are cleared. The inner client goes through super.setWebViewClient,
	 * because the overridden setWebViewClient only records an additional client.
	 */
	public void initAndReset()
		{
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSavePassword(false);
		settings.setDomStorageEnabled(false);
		settings.setDatabaseEnabled(false);
		settings.setGeolocationEnabled(false);
		settings.setGeolocationDatabasePath(null);
		
		// createInstance comes before CookieSyncManager.getInstance, which needs an instance to
		// exist.
		CookieSyncManager.createInstance(this.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
		
		this.clearCache(true);
		this.clearHistory();
		this.clearFormData();
		
		super.setWebViewClient(new OAuthWebViewClient());
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		}
	
	/**
	 * Builds and stores the authorization URL, applies a custom user agent if one is given, takes
	 * focus and starts the load. initAndReset must already have run, so the inner client sees the
	 * redirect.
	 */
	public void initForAuthorization(AuthorisationParameter authorisationParameter)
		{
		authorisationUrl = getAuthorizationUrl(authorisationParameter);
		
		String customUserAgent = authorisationParameter.getCustomUserAgent();
		
		WebSettings settings = getSettings();
		
		if (customUserAgent != null && !"".equals(customUserAgent))
			{
			// The value is wrapped in double quotes only when it neither starts nor ends with one;
			// a value quoted on just one side is left as it is. Example: MyAgent/1.0 becomes
			// "MyAgent/1.0".
			if (!customUserAgent.startsWith("\"") && !customUserAgent.endsWith("\""))
				{
				customUserAgent = "\"" + customUserAgent + "\"";
				}
			
			settings.setUserAgentString(customUserAgent);
			}
		
		requestFocus();
		
		this.loadUrl(authorisationUrl);
		}
	
	/**
	 * Deletes all cookies so the next login starts without a session, and keeps cookie acceptance
	 * on for that login.
	 */
	public void removeCookies()
		{
		CookieSyncManager.createInstance(this.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
		}
	
	public void setAdditionalWebViewClient(WebViewClient client)
		{
		this.additionalWebviewClient = client;
		}
	
	public void setAuthorisationEventListener(AuthorisationEventListener authorisationEventListener)
		{
		this.authorisationEventListener = authorisationEventListener;
		}
	
	/**
	 * Overridden so that callers cannot replace the inner client. Their client becomes the
	 * additional one and still receives the forwarded callbacks.
	 */
	@Override
	public void setWebViewClient(WebViewClient client)
		{
		this.setAdditionalWebViewClient(client);
		}
	}
