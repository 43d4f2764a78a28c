/*
 * Runs one app-update flow end to end. After sign-in and sync, the update preferences mark a
 * mandatory update whose file address is served by ReplacementServer.
 * UpdateUtils.startSystemUpdate then fetches the file and passes it to the installer content
 * provider the test registers. The test waits for the installer request, lets the app settle, and
 * checks that the started activities include the splash screen.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.SplashScreenActivity;
import com.meldalio.tolino.utils.business.UpdateUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.installer.InstallerProviderStandIn;
import stubs.server.ReplacementServer;

/** App update: the update file comes from the server, goes to the installer, and its result restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void downloadsTheUpdateHandsItToTheInstallerAndRestartsOnItsResult() throws Exception {
        Library lib = new Library().signInAndSync();
        // REQUESTS is static, so it is cleared before the provider is registered; otherwise a
        // request left by an earlier test would end the wait below at once.
        InstallerProviderStandIn.REQUESTS.clear();
        Robolectric.setupContentProvider(InstallerProviderStandIn.class, InstallerProviderStandIn.AUTHORITY);
        NavigationActivity activity = lib.openLibrary();
        ApplicationPreferencesManager prefs = ApplicationPreferencesManager.getInstance();
        prefs.setPrefUpdateAvailable(true);
        prefs.setPrefUpdateIsOptional(false);
        prefs.setPrefUpdateUrl(ReplacementServer.BASE + ReplacementServer.MESH + "/files/dlv-pdf");
        prefs.setPrefUpdateVersionName("3.3.0");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total, free and available blocks for the storage directory, so a
        // free-space query on that path sees room for the update file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        UpdateUtils.startSystemUpdate(activity, null, null);
        lib.until(() -> !InstallerProviderStandIn.REQUESTS.isEmpty());
        ContentValues request = InstallerProviderStandIn.REQUESTS.get(0);
        // The installer request names the app's own package as the one to install.
        assertEquals("com.meldalio.tolino.android", request.getAsString("package"));
        lib.settle();

        List<String> started = new ArrayList<>();
        Intent next;
        // Takes every started activity off the queue, recording the class name or, for intents
        // without a component, the action, so a failure message lists all of them.
        while ((next = shadowOf(lib.app).getNextStartedActivity()) != null) {
            started.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(SplashScreenActivity.class.getName()));
        lib.drain();
    }
}
