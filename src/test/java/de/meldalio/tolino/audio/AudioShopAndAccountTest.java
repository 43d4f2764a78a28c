/*
 * Opens screens inside the navigation activity, either by fragment class name or by tapping
 * through Settings, against AudioWorld's stub server and sign-in. The shared helpers openByName
 * and tap are also used by other screens' flows, and tearDown makes AudioWorld forget its
 * singletons after each test. The tests cover these paths: the shop chooser leading to the
 * audiobook shop web view and its JavaScript object, which must survive activity recreation; the
 * account screen's sync and logout; drawing the title indicator; a first login that stores its
 * tokens in a new account; and the cloud audiobooks screen's sync and restore. Background work is
 * awaited with waitFor, and several polls call runBackendService inside the poll so that queued
 * backend work makes progress.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.fragment.SettingsCloudFragment;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.util.FragmentUtils;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.ui.adapter.ViewFlowAdapter;
import de.meldalio.tolino.audio.ui.dialog.ControllerLogin;
import de.meldalio.tolino.audio.ui.fragment.AudiobookShopFragment;
import de.meldalio.tolino.audio.ui.fragment.UpdateAudioboksContentFragment;
import de.meldalio.tolino.audio.ui.view.TitleFlowIndicator;
import de.meldalio.tolino.audio.ui.view.ViewFlow;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The shop chooser and audiobook shop, and the account screen, as the side menu loads them by
 * name; the cloud audiobooks screen through Settings › Cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioShopAndAccountTest {

    @After
    public void tearDown() {
        // AudioWorld's singletons are forgotten after each test, so the next test builds its own
        // instead of reusing this one's.
        AudioWorld.forgetSingletons();
    }

    /** opens the navigation activity and puts the named screen into its container, as the side menu does */
    static Activity openByName(AudioWorld world, String fragmentName) throws Exception {
        // The fragment is created by reflection from its class name, so it needs a public
        // no-argument constructor.
        Activity activity = world.open(new Intent());
        Fragment screen = (Fragment) Class.forName(fragmentName).newInstance();
        FragmentUtils.replaceFragment(activity.getFragmentManager(), R.id.container, screen, true);
        // Waits until the fragment is resumed, so its views exist before callers look them up.
        AudioWorld.waitFor(() -> screen.isResumed());
        return activity;
    }

    /**
     * Sends a down and an up event at (1,1), with the up 50 ms later, so the view receives raw
     * touch events the way a finger press would deliver them.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void shopChooserOpensTheAudiobookShopWebViewWithTheAppObject() throws Exception {
        AudioWorld world = new AudioWorld().signIn();
        Activity activity = openByName(world, "de.meldalio.tolino.audio.ui.fragment.ClusteredShopsFragment");
        // The regex removes every list entry that contains "subtitle", together with its leading
        // ", ". For example, "[Book shop, Book subtitle, Audiobook shop]" becomes "[Book shop,
        // Audiobook shop]", leaving only the two shop titles.
        assertEquals("[Book shop, Audiobook shop]", AudioWorld.texts(activity.findViewById(R.id.container)).toString().replaceAll(", [^,\\]]*subtitle[^,\\]]*", ""));

        tap(activity.findViewById(R.id.clustered_audiobook_shop_layout));
        // The tap swaps the container's fragment asynchronously, so the test polls until the
        // audiobook shop fragment is shown.
        AudioWorld.waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.container) instanceof AudiobookShopFragment);
        WebView shop = (WebView) activity.findViewById(R.id.audiobook_shop_activity_webview);
        // The URL is loaded after the fragment appears, so the test waits for it to be non-null
        // before comparing.
        AudioWorld.waitFor(() -> shadowOf(shop).getLastLoadedUrl() != null);
        // a signed-in user gets the audiobook start page over https
        assertEquals("https://127.0.0.1:18080/shop/audio", shadowOf(shop).getLastLoadedUrl());
        // The JavaScript interface object is looked up by its registered name. setAccessible lets
        // the reflective call on library() succeed even when that object's class is not public.
        Object appObject = shadowOf(shop).getJavascriptInterface("TolinoAppObject");
        java.lang.reflect.Method library = appObject.getClass().getMethod("library");
        library.setAccessible(true);
        assertEquals("epublishing://library", library.invoke(appObject));
    }

    @Test
    public void theAudiobookShopRecreatedOnRotationStillHasTheAppObject() throws Exception {
        AudioWorld world = new AudioWorld().signIn();
        // The activity is built through Robolectric so the test keeps its controller, which it
        // needs to call recreate.
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class, new Intent()).setup();
        FragmentUtils.replaceFragment(screen.get().getFragmentManager(), R.id.container, new AudiobookShopFragment(), true);
        // The test waits for both the shop fragment and a loaded URL, so the JavaScript interface
        // is in place before the activity is recreated.
        AudioWorld.waitFor(() -> AudioLibraryTest.shown(screen.get()) instanceof AudiobookShopFragment
                && shadowOf((WebView) screen.get().findViewById(R.id.audiobook_shop_activity_webview)).getLastLoadedUrl() != null);

        // Recreating the activity stands in for a rotation. The restored fragment must be resumed
        // before its new web view is checked for the interface.
        screen.recreate();
        AudioWorld.waitFor(() -> AudioLibraryTest.shown(screen.get()) != null && AudioLibraryTest.shown(screen.get()).isResumed());
        WebView shop = (WebView) screen.get().findViewById(R.id.audiobook_shop_activity_webview);
        assertNotNull(shadowOf(shop).getJavascriptInterface("TolinoAppObject"));
    }

    @Test
    public void myAccountShowsTheSignedInAccountSyncsItAndLogoutRemovesItsAudiobooks() throws Exception {
        AudioWorld world = new AudioWorld().signIn().defaultShelves();
        Activity activity = openByName(world, "de.meldalio.tolino.audio.ui.fragment.DetailAccountSettingsFragment");
        View account = activity.findViewById(R.id.settings_account_fragment_books_connection_container);
        // The connection container shows once the signed-in account is known. At that point the
        // login screen is gone and the account name appears among the screen's texts.
        AudioWorld.waitFor(() -> account != null && account.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.settings_account_fragment_books_login_screen).getVisibility());
        assertTrue(AudioWorld.texts(account.getRootView()).contains("ottomedia account"));

        // "sync now": the library's metadata, then the audiobook inventory
        activity.findViewById(R.id.settings_account_fragment_sync_button).performClick();
        // The sync button's work runs in the backend service. Each poll runs it once, then checks
        // whether the query with false now returns exactly one release.
        AudioWorld.waitFor(() -> {
            world.runBackendService();
            return world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).size() == 1;
        });

        activity.findViewById(R.id.settings_account_fragment_logout_button).performClick();
        // After logout each poll runs the backend service until the query with true returns
        // nothing. By then the account is gone and the login screen is visible again.
        AudioWorld.waitFor(() -> {
            world.runBackendService();
            return world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, true).isEmpty();
        });
        assertFalse(AuthUtils.hasAccount(activity));
        AudioWorld.waitFor(() -> activity.findViewById(R.id.settings_account_fragment_books_login_screen).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAccountTitleIndicatorDrawsAFlowOfTwoPages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor receives an attribute set that names the indicator drawable.
        TitleFlowIndicator indicator = new TitleFlowIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator, "@drawable/context_menu_position_indicator_bottom").build());
        ViewFlow flow = new ViewFlow(activity);
        ViewFlowAdapter adapter = new ViewFlowAdapter(activity, Arrays.asList(
                new ViewFlowItem("Books", R.layout.settings_account_fragment_books_audio_lib),
                new ViewFlowItem("Audiobooks", R.layout.settings_account_fragment_books_audio_lib)));
        // The indicator takes its titles from the adapter and is attached to the flow before the
        // adapter is set at position 0.
        indicator.setTitleProvider(adapter);
        flow.setFlowIndicator(indicator);
        flow.setAdapter(adapter, 0);
        // Gives the indicator a 600×60 size to draw in. The scroll of 600 equals one page width,
        // which puts the second page in view. The test passes if drawing throws nothing.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 600, 60);
        // the second page scrolled in: the indicator moves under its title
        indicator.onScrolled(600, 0, 0, 0);
        indicator.draw(new Canvas(Bitmap.createBitmap(600, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void firstAudioLoginStoresTheTokensInANewAccountAndSyncsWithThem() throws Exception {
        // This world is not signed in, so no account exists before the login.
        AudioWorld world = new AudioWorld();
        assertFalse(AuthUtils.hasAccount(world.app));
        // A one-element array lets the anonymous handler record success from inside its callback.
        final boolean[] signedIn = {false};
        ControllerLogin controller = new ControllerLogin();
        controller.setLoginActionHandler(new ControllerLogin.LoginActionHandler() {
            public void onLoginSuccessful() { signedIn[0] = true; }
            public void onCountryChangeRequested() { }
            public void onBackgroundActionStarted(boolean allowBackButton) { }
            public void onBackgroundActionFinished() { }
            public void onLoginAdditionRequested(int type, String targetUrl) { }
            public boolean onUpdateAvailable() { return true; }
            // Any reported error is rethrown as an AssertionError, so a failed login fails the
            // test.
            public void onErrorOccured(Throwable fail) { throw new AssertionError(fail); }
            public void onAuthorisationFinished() { }
        });
        // Logs in with a code the stub server issues for its seeded user. Each poll then runs the
        // backend service until the success callback fires.
        controller.loginAndLoadMetadata(world.server.issueCode(world.server.seededAccount().user));
        AudioWorld.waitFor(() -> {
            world.runBackendService();
            return signedIn[0];
        });

        // The new account must hold a refresh token, stored as its password, that the server
        // accepts. It must also hold an access token equal to the header sent on the inventory
        // delta request.
        Account account = AuthUtils.getAccount(world.app);
        String accessToken = AccountManager.get(world.app).peekAuthToken(account, AuthUtils.AUTH_TOKEN_TYPE);
        assertTrue(world.server.isRefreshTokenValid(AccountManager.get(world.app).getPassword(account)));
        assertEquals(accessToken, world.server.lastRequest("GET", "/mesh/inventory/delta").headers.get("t_auth_token"));
    }

    @Test
    public void settingsCloudAudiobooksSyncsAndRestoresADeletedAudiobookToItsShelf() throws Exception {
        // Covers are switched off for this world, and sign-in and default shelves are set up as in
        // the other tests.
        AudioWorld world = new AudioWorld().signIn().defaultShelves().noCovers();
        Activity activity = world.open(new Intent());
        // Reaches the cloud audiobooks screen the way a user does: Settings, then the cloud entry,
        // then its audiobooks item, waiting for each screen to appear.
        activity.findViewById(R.id.menu_settings_layout).performClick();
        AudioWorld.waitFor(() -> activity.findViewById(R.id.settings_telekom_cloud) != null);
        tap(activity.findViewById(R.id.settings_telekom_cloud));
        AudioWorld.waitFor(() -> AudioLibraryTest.shown(activity) instanceof SettingsCloudFragment);
        tap(activity.findViewById(R.id.settings_cloud_audio_books));
        AudioWorld.waitFor(() -> AudioLibraryTest.shown(activity) instanceof UpdateAudioboksContentFragment);

        // The sync ends by putting the server's inventory on the default audiobook shelf, so the
        // test waits until that shelf holds two items.
        activity.findViewById(R.id.update_audiobooks_content_sync_library_button).performClick();
        // the inventory from the server, put on the Audiobooks shelf as the sync's last step
        AudioWorld.waitFor(() -> world.db().getShelfItems(Core.getInstance().getDefaultShelf(Shelf.ShelfType.DEFAULT_AUDIOBOOK).getId()).size() == 2);
        // the audiobook's tracks marked deleted on this device, with the app's own hide
        String release = world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).get(0).getId();
        // Hides the first release and its tracks through the database helper. After that, the
        // query with false returns nothing.
        world.db().writeRelesesAndRelatedTracksHidden(Collections.singletonList(release), true, LocalContentLocation.THALIA);
        assertTrue(world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).isEmpty());

        // Restore purchases brings the hidden release back. The opened "Audiobooks" shelf grid
        // then lists "Quiet Voices".
        activity.findViewById(R.id.update_audiobooks_content_button_restore_purcases).performClick();
        AudioWorld.waitFor(() -> !world.db().selectReleasesByContentLocation(LocalContentLocation.THALIA, false).isEmpty());
        GridView albums = (GridView) AudioLibraryTest.openShelf(world, "Audiobooks").findViewById(R.id.media_content_grid_grid);
        AudioWorld.waitFor(() -> AudioWorld.texts(albums).contains("Quiet Voices"));
    }
}
