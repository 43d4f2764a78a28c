package com.meldalio.commons;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the shop web views; the shop fragments override onProgressChanged to hide their
 * progress dialog once the page has mostly loaded.
 */
public class ShopWebChromeClient extends WebChromeClient {
}
