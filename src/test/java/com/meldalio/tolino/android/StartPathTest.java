/*
 * Follows the app's start under Robolectric's paused main looper, whose clock moves only when the
 * test idles it. The splash tests move that clock by set amounts, so the hand-over to
 * NavigationActivity must fall after the first 1000 ms of idling and within the next 2500 ms. A
 * splash destroyed early must start nothing. The navigation tests rely on the first-use login
 * flag: the first build shows FTULoginFragment and clears the flag, so a second build shows the
 * recent activities.
 */
package com.meldalio.tolino.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.tolino.android.fragment.FTULoginFragment;
import com.meldalio.tolino.recents.fragments.RecentActivityContainerFragment;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The start, the screens: the launcher's splash shows its logo and fading in, hands on to the navigation
 * screen after its delay, which shows the first-use login on a first start and the recent
 * activities once that flag is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void splashShowsItsLogoAndHandsOnToNavigationAfterTheDelay() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ImageView logo = (ImageView) splash.findViewById(R.id.imgLogo);
        assertEquals(R.drawable.splash_logo, shadowOf(logo.getBackground()).getCreatedFromResId());
        assertTrue(logo.isShown());

        // setup's first frames (the logo's 1 s fade-in) already move the clock on by about 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The splash delay has not yet run out, so nothing may have been started; a start here
        // would mean the delay is shorter than the time idled so far.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashBeforeTheDelayStartsNoNavigation() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.get().onBackPressed();
        // Pausing, stopping and destroying the splash before idling past the delay checks that the
        // pending hand-over is dropped once the activity goes away.
        splash.pause().stop().destroy();
        // 3500 ms covers the whole time after which the previous test sees the navigation start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void theFirstUseLoginHidesTheProgressOnTheMainThreadAndShowsTheRecentActivities() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        final List<Thread> hidden = new ArrayList<>();
        // Otto finds the handler through its @Subscribe annotation, and the handler records the
        // thread each HideProgressBarEvent arrives on.
        Object progressWatcher = new Object() {
            @Subscribe
            public void hidden(HideProgressBarEvent event) {
                hidden.add(Thread.currentThread());
            }
        };
        OttoBusManager.getProgressDialogBus().register(progressWatcher);
        try {
            activity.findViewById(R.id.ftu_login_button).performClick();
            // Work started by the click can run on other threads, so the loop alternates idling
            // the main looper with real 50 ms sleeps. It stops after 100 rounds, about 5 s, or as
            // soon as the container holds RecentActivityContainerFragment.
            for (int i = 0; i < 100 && !(activity.getFragmentManager().findFragmentById(R.id.container) instanceof RecentActivityContainerFragment); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // Unregistering in finally takes the subscriber off the shared bus even when the loop
            // throws.
            OttoBusManager.getProgressDialogBus().unregister(progressWatcher);
        }
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof RecentActivityContainerFragment);
        // Exactly one hide event must have arrived, and it must have arrived on the main looper's
        // thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), hidden);
    }

    @Test
    public void navigationShowsTheFirstUseLoginOnceThenTheRecentActivities() {
        NavigationActivity first = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertTrue(first.getFragmentManager().findFragmentById(R.id.container) instanceof FTULoginFragment);
        // Showing the login once clears the flag, which is why the next build below shows the
        // recent activities.
        assertFalse(ApplicationPreferencesManager.getInstance().getPrefShowFTULogin());

        NavigationActivity later = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = later.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("com.meldalio.tolino.recents.fragments.RecentActivityContainerFragment", shown.getClass().getName());
        assertTrue(shown.isAdded());
    }
}
