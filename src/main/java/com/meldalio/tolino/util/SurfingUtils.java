/*
 * Opens the device's browser app through a main-selector intent for the browser category; when no
 * app handles it, only a warning is logged.
 */
package com.meldalio.tolino.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.meldalio.commons.logger.Logger;

/**
 * The side menu's "surfing" entry: opens the device's web browser.
 */
public class SurfingUtils {

    private SurfingUtils() {
    }

    public static void launchBrowser(Activity activity) {
        final Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w("no browser installed");
        }
    }
}
