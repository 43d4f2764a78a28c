/*
 * Uses the Robolectric package manager to check which activities of the app's own package resolve
 * given intents. MAIN with LAUNCHER must resolve to exactly the splash screen. Each of four custom
 * actions must resolve to exactly the navigation screen. Limiting every intent to the app's
 * package keeps activities from other packages out of the count.
 */
package com.meldalio.tolino.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void launcherIsTheSplashScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals(SplashScreenActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void navigationActionsReachTheNavigationScreen() {
        Context context = RuntimeEnvironment.getApplication();
        String[] actions = { "de.meldalio.ottomedia.books.START_APPLICATION", "com.meldalio.tolino.books.START_SHOP_ottomedia",
                "com.meldalio.tolino.audio.AUDIO_LIBRARY_ottomedia", "com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_ottomedia" };
        for (String action : actions) {
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(new Intent(action).setPackage(context.getPackageName()), 0);
            // The action string is the assertion message, so a failure names the filter that is
            // missing or matched twice.
            assertEquals(action, 1, found.size());
            assertEquals(NavigationActivity.class.getName(), found.get(0).activityInfo.name);
        }
    }
}
