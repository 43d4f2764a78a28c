package com.meldalio.tolino.authentication.service;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalio.commons.interfaces.ApplicationUrlTypes;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.UrlBrandingProtocolConfig;

import de.meldalio.oauth2.utils.Utils;

import java.util.List;

/**
 * WebViewClient for the login page. It reports load errors once per page, cancels every SSL error
 * and intercepts app-scheme links.
 */
public abstract class LoginWebViewClient extends WebViewClient {
    private int countLogin = 0;
    private String startUrl = null;

    /**
     * set when an error was received, so that the next onPageFinished() keeps the error state.
     */
    private boolean isError;
    /**
     * Blocks further error reports until a page finishes without an error.
     */
    private boolean isPaused;

    public LoginWebViewClient() {
    }

    /**
     * Called for a received error, once until the next page finished loading without error.
     *
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    protected abstract void handleReceivedError(int errorCode, java.lang.String description, java.lang.String failingUrl);

    @Override
    public void onPageStarted(WebView view, java.lang.String url, android.graphics.Bitmap favicon) {
    }

    /**
     * when a page was loading, but there was an error notification, then we have to be sure that after onPageFinished()
     * is called to not erase the error view again.
     *
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, java.lang.String url) {
        // After an error, the first onPageFinished only clears isError and keeps isPaused, so
        // errors are reported again only after a second finish.
        if (isError) {
            isError = false;
        } else {
            isPaused = false;
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final java.lang.String description, final java.lang.String failingUrl) {
        // further errors are ignored until a page finished loading
        if (!isPaused) {
            isError = true;
            isPaused = true;
            handleReceivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so the page is never shown.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Patterns are compared as returned, against the lowercased url.
        String loginStartPasswordReset = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_START_PASSWORD);
        String loginStartRegistration = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_START_REGISTRATION);
        String registrationCompleted = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_REGISTRATION_COMPLETED);
        String countryChange = UrlBrandingProtocolConfig.get(ApplicationUrlTypes.URL_OAUTH_LOGIN_CHANGE_COUNTRY);

        boolean overrided = false;
        if (url.toLowerCase().contains(loginStartPasswordReset)) {
            overrided = true;
            view.stopLoading();
            startLoginAddition(view, url);
        } else if (url.toLowerCase().contains(loginStartRegistration)) {
            // Remembered so the completion check can tell a later url from the one that started
            // registration.
            startUrl = url;
            overrided = true;
            view.stopLoading();
            startLoginAddition(view, url);
        } else if (url.toLowerCase().contains(countryChange)) {
            overrided = true;
            view.stopLoading();
        } else if (url.toLowerCase().contains(registrationCompleted) && startUrl != null && !url.equalsIgnoreCase(startUrl)) {
            overrided = true;
            Logger.d("registration completed");
        } else {
            overrided = super.shouldOverrideUrlLoading(view, url);
        }
        return overrided;
    }


    /**
     * extracts the parameter "targeturl" from the url and loads it in the web view
     * for password reset or registration.
     *
     * @param view
     * @param url
     */
    private void startLoginAddition(WebView view, String url) {
        // Loads the first "targeturl" parameter, matched case-insensitively; without one nothing
        // loads.
        List<Pair<String, String>> getParams = Utils.extractGetParameterFromURL(url);
        for (Pair<String, String> param : getParams) {
            if (ApplicationUrlTypes.URL_GET_PARAM_TARGET_URL.equalsIgnoreCase(param.first)) {
                view.loadUrl(param.second);
                break;
            }
        }
    }
}
