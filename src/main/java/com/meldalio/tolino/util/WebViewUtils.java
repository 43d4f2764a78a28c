package com.meldalio.tolino.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.meldalio.commons.logger.Logger;

/**
 * Helpers for the app's web views: links that leave the web view (mail, phone) and JavaScript
 * calls into the loaded page.
 */
public class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * An intent that lets the user write an email; empty values are left out of the mail.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (address != null && address.length() > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        }
        if (cc != null && cc.length() > 0) {
            intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * Runs a "javascript:" URL in the page (evaluateJavascript, so the page is not replaced);
     * any other URL is loaded.
     */
    public static void handleJavascriptUrl(WebView webView, String url) {
        if (webView == null || url == null) {
            return;
        }
        if (url.startsWith("javascript:") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Hands "mailto:" links to a mail app and "tel:" links to the dialer.
     *
     * @return true if the URL was one of these and was handed on, false if the web view should
     *         handle it
     */
    public static boolean handleSpecialUrls(String url, Context context) {
        if (url == null || context == null) {
            return false;
        }
        Intent intent = null;
        if (url.startsWith(MailTo.MAILTO_SCHEME)) {
            final MailTo mailTo = MailTo.parse(url);
            intent = newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        }
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("no activity for " + url);
        }
        return true;
    }
}
