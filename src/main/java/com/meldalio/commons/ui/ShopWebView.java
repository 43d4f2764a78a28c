/*
 * A WebView with JavaScript on and caching off that exposes a bridge object to page scripts under
 * the name HTML_LISTENER. Scripts pass page HTML to storeHtml, and getLatestHtmlSource returns the
 * last value stored, or an empty string when nothing has been stored yet.
 */
package com.meldalio.commons.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

public class ShopWebView extends ScrollDisabledWebView {

    public static final String SAVE_HTML_SOURCE_JS_INTERFACE_NAME = "HTML_LISTENER";

    /**
     * Volatile because the JavaScript bridge writes it from a thread other than the UI thread that
     * reads it.
     */
    private volatile String latestHtmlSource;

    public ShopWebView(Context context) {
        super(context);
        init();
    }

    public ShopWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopWebView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public String getLatestHtmlSource() {
        // Reads the field once into a local, so the null check and the return use the same value.
        String html = latestHtmlSource;
        return html != null ? html : "";
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void init() {
        @SuppressWarnings("deprecation")
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        // The bridge is registered during construction, so it exists before any page loads.
        this.addJavascriptInterface(new SaveHtmlSourceJavaScriptInterface(), SAVE_HTML_SOURCE_JS_INTERFACE_NAME);

        this.getSettings().setBuiltInZoomControls(false);

        // No content is served from a cache, so each load fetches the page again.
        this.getSettings().setAppCacheEnabled(false);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public class SaveHtmlSourceJavaScriptInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void storeHtml(String html) {
            latestHtmlSource = html;
        }
    }
}
