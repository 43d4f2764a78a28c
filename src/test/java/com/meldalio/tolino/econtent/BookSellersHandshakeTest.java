package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.meldalio.tolino.android.R;
import com.meldalio.tolino.econtent.activities.BookSellersHandshakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import stubs.server.ReplacementServer;

/**
 * The library handshake and the device management web app (a page of the replacement server)
 * in BookSellersHandshakeActivity, with the results it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSellersHandshakeTest {

    @Test
    public void libraryHandshakeLoadsTheWebAppAndItsLibraryLinkSyncsAndReportsSuccess() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        // as the account settings screen asks for it
        Intent intent = resolved(screens, new Intent("action_start_handshake_activity_ottomedia").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("whereToGoToDeviceManagement", "LibraryHandshake"));

        BookSellersHandshakeActivity handshake = Robolectric.buildActivity(BookSellersHandshakeActivity.class, intent).setup().get();
        WebView web = (WebView) handshake.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the two ends of the address are fixed: partner=1 after the handshake path, and the
        // embed and platform parameters with the #handshake fragment at the end.
        assertTrue(url, url.startsWith(ReplacementServer.BASE + "/handshake?partner=1&"));
        assertTrue(url, url.endsWith("&embed=true&platform=aos#handshake"));

        String page = Screens.fetch(url, null);
        // A true return means the client handled the pageplace link itself instead of letting the
        // web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Screens.link(page, "pageplace://libjump")));
        assertEquals(BookSellersHandshakeActivity.HANDSHAKE_SUCCESSFUL_RESULT_CODE, shadowOf(handshake).getResultCode());
        assertTrue(handshake.isFinishing());
        // The library link also starts a sync; the wait ends once the server has seen an inventory
        // request.
        screens.waitFor(() -> screens.server.lastRequest("GET", "/mesh/inventory") != null);
    }

    @Test
    public void backOnTheHandshakePageShowsTheSyncProgressAndClosesWhenTheSyncIsDone() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        Intent intent = resolved(screens, new Intent("action_start_handshake_activity_ottomedia").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("whereToGoToDeviceManagement", "LibraryHandshake"));
        BookSellersHandshakeActivity handshake = Robolectric.buildActivity(BookSellersHandshakeActivity.class, intent).setup().get();

        handshake.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back already sets the success code, but the activity stays open until the sync it waits
        // for is done.
        assertEquals(BookSellersHandshakeActivity.HANDSHAKE_SUCCESSFUL_RESULT_CODE, shadowOf(handshake).getResultCode());
        // the screen stays with its progress dialog while the library syncs
        assertFalse(handshake.isFinishing());
        assertNotNull(Screens.dialog(handshake, "progress_dialog"));
        screens.waitFor(handshake::isFinishing);
        // Once the activity finishes, the sync must have reached the server's inventory endpoint.
        assertNotNull(screens.server.lastRequest("GET", "/mesh/inventory"));
    }

    @Test
    public void deviceManagementStartedByItsActionReturnsToTheLoginWithItsResult() throws Exception {
        Screens screens = new Screens();
        // The first token from the sign-in goes into the intent as authtoken, along with the flag
        // that the start comes from the login.
        String[] tokens = screens.signIn();
        // as the sign-in asks for it when the account has no devices left
        Intent intent = resolved(screens, new Intent("action_start_handshake_activity_ottomedia").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("whereToGoToDeviceManagement", "DeviceManagement").putExtra("authtoken", tokens[0])
                .putExtra(BookSellersHandshakeActivity.INTENT_START_FROM_LOGIN, true));

        BookSellersHandshakeActivity devices = Robolectric.buildActivity(BookSellersHandshakeActivity.class, intent).setup().get();
        WebView web = (WebView) devices.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("#devices"));

        // the web app reports its state to the app's bridge
        Object bridge = shadowOf(web).getJavascriptInterface("clientStateHandler");
        // The bridge is fetched by its registered name and its method is called by reflection,
        // because only an Object is at hand here, much as the page's script calls it by name.
        Method report = bridge.getClass().getMethod("setJavascriptClientState", String.class);
        report.invoke(bridge, "devices");
        shadowOf(Looper.getMainLooper()).idle();

        String page = Screens.fetch(url, null);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Screens.link(page, "pageplace://jumptoapp")));
        assertEquals(BookSellersHandshakeActivity.DEVICE_MANAGEMENT_SUCCESSFUL_RESULT_CODE, shadowOf(devices).getResultCode());
        assertTrue(devices.isFinishing());
    }

    /** the intent as the system delivers it: to the activity its action resolves to */
    private static Intent resolved(Screens screens, Intent intent) {
        // MATCH_DEFAULT_ONLY with CATEGORY_DEFAULT matches the way an implicit startActivity
        // resolves; setting the class name afterwards makes the intent explicit for buildActivity.
        ResolveInfo target = screens.app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull(target);
        assertEquals(BookSellersHandshakeActivity.class.getName(), target.activityInfo.name);
        return intent.setClassName(screens.app, target.activityInfo.name);
    }
}
