/*
 * Drives the navigation screen's sliding side menu under Robolectric. The first-use login
 * preference is cleared before the activity is built. The menu is then opened and each entry
 * clicked, and the test checks the fragment placed in R.id.container or the intent the activity
 * started. The field nav is set by each test before open() reads it, so open() may only be called
 * after the activity is built.
 */
package com.meldalio.tolino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.meldalio.commons.ApplicationPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The navigation screen's side menu opens and closes, and each entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private NavigationActivity nav;

    @Test
    public void menuOpensClosesAndEachEntryOpensItsScreen() {
        // The preference manager is initialised on the test application first, and the flag is
        // cleared before the activity is built, because the activity reads the flag during setup.
        ApplicationPreferencesManager.init(RuntimeEnvironment.getApplication());
        ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(false);
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        SlidingMenu menu = nav.getSlidingMenu();

        assertFalse(menu.isMenuShowing());
        assertFalse(nav.findViewById(R.id.menu_frame).isShown());
        nav.openSlidingMenu();
        assertTrue(menu.isMenuShowing());
        assertTrue(nav.findViewById(R.id.menu_my_library_layout).isShown());

        assertEquals("com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment", open(R.id.menu_my_library_layout));
        assertEquals("de.meldalio.tolino.audio.ui.fragment.MusicShelvesOverviewFragment", open(R.id.menu_listen_layout));
        assertEquals("de.meldalio.tolino.audio.ui.fragment.ClusteredShopsFragment", open(R.id.menu_clustered_shops_layout));
        assertEquals("de.meldalio.tolino.audio.ui.fragment.DetailAccountSettingsFragment", open(R.id.menu_my_accounts_layout));
        assertEquals("com.meldalio.tolino.android.fragment.SettingsFragment", open(R.id.menu_settings_layout));
        assertEquals("com.meldalio.tolino.android.fragment.HelpFragment", open(R.id.menu_help_layout));
        assertEquals("com.meldalio.tolino.recents.fragments.RecentActivityContainerFragment", open(R.id.menu_last_activities_layout));

        nav.findViewById(R.id.input_search_layout).performClick();
        Intent search = shadowOf(nav).getNextStartedActivity();
        assertEquals("de.meldalio.tolino.search.ui.activity.GlobalSearchActivity", search.getComponent().getClassName());

        nav.findViewById(R.id.menu_surfing_layout).performClick();
        // The browser entry is checked through the started intent's selector, which must carry
        // CATEGORY_APP_BROWSER, rather than through a component name.
        assertTrue(shadowOf(nav).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_BROWSER));

        nav.closeSlidingMenu();
        assertFalse(menu.isMenuShowing());
        assertFalse(nav.findViewById(R.id.menu_frame).isShown());
    }

    @Test
    public void watchWithoutAVideoAppKeepsTheNavigationScreenOpen() {
        ApplicationPreferencesManager.init(RuntimeEnvironment.getApplication());
        ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(false);
        nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        nav.openSlidingMenu();

        nav.findViewById(R.id.menu_watch_layout).performClick();
        // With no activity registered to handle the watch entry's intent, the click must not
        // finish the navigation screen.
        assertFalse(nav.isFinishing());
    }

    private String open(int entry) {
        nav.findViewById(entry).performClick();
        // Idling the main looper runs the fragment transaction that the click posted, so
        // findFragmentById sees the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return nav.getFragmentManager().findFragmentById(R.id.container).getClass().getName();
    }
}
