package com.meldalio.commons.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * <p>
 * Helper to open shop activity from audio application
 */
public final class SlidingMenuNavigationUtil {

    /**
     * Constructs an instance.
     */
    private SlidingMenuNavigationUtil() {
    }

    /**
     * Navigate to the shops from the audio application.
     *
     * @param activity     the activity calling
     * @param slideInRight slide in right animation
     * @param slideOutLeft slide out left animation
     */
    public static void launchShopsFragmentFromAudio(final Activity activity, final int slideInRight, final int slideOutLeft) {
        Intent intent = new Intent("de.meldalio.tolino.audio.START_APPLICATION");
        intent.putExtra("EXTRA_SHOPS", true);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Without a resolving activity the intent is not sent, since startActivity would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
        // The transition is applied even when no activity was started.
        activity.overridePendingTransition(slideInRight, slideOutLeft);
    }

}
