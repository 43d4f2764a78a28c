/*
 * Walks the help screens and the software-information screens through the Screens helper, which
 * signs in, builds NavigationActivity, presses views and polls conditions with waitFor. Documents
 * open by starting OpenReaderActivity with the file path in an extra. Each check therefore reads
 * the started intent and the file name, and the help test also checks that the guide file is not
 * empty.
 */
package com.meldalio.tolino.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.econtent.Screens;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help from the side menu (documents open in the reader, partner contact, feedback that
 * reaches the server) and the software information of the settings hub (version, licence and
 * privacy documents).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Runs after every test, so a reader start recorded by one test does not carry over into the
     * next.
     */
    @After
    public void leaveNoReaderStartBehind() {
        Screens.forgetLastReaderStart();
    }

    @Test
    public void helpOpensTheGuideInTheReaderShowsTheContactAndSendsTheRating() throws Exception {
        Screens screens = new Screens();
        screens.signIn();
        NavigationActivity activity = screens.navigation(new Intent());
        activity.findViewById(R.id.menu_help_layout).performClick();
        // The menu click swaps the container fragment asynchronously, so waitFor polls
        // Screens.shown until HelpFragment is on screen.
        screens.waitFor(() -> Screens.shown(activity) instanceof HelpFragment);
        assertEquals("this brand has no manual", View.GONE, activity.findViewById(R.id.help_manual).getVisibility());

        activity.findViewById(R.id.help_quick_start_guide).performClick();
        // peekNextStartedActivity waits without taking the intent off the queue;
        // getNextStartedActivity then takes it.
        screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenReaderActivity.class.getName(), reader.getComponent().getClassName());
        File guide = new File(reader.getStringExtra("com.meldalio.tolino.application.EXTRA_FILE_PATH"));
        assertEquals("quick_start_quide.pdf", guide.getName());
        // A non-empty file shows that the guide was actually written at the path the reader
        // receives.
        assertTrue(guide.length() > 0);

        activity.findViewById(R.id.help_contact).performClick();
        screens.waitFor(() -> Screens.shown(activity) instanceof PartnerContactFragment);
        assertTrue(((TextView) activity.findViewById(R.id.contact_information)).getText().toString().contains("service@localhost"));
        // Popping the back stack returns from the contact screen to the help screen, so the
        // feedback row can be clicked next.
        activity.getFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.help_give_feedback).performClick();
        screens.waitFor(() -> Screens.shown(activity) instanceof GiveFeedbackFragment);
        activity.findViewById(R.id.feedback_rate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with the app's own package id.
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
        // The rating reaches the server's seeded account only after the click, so the test waits
        // for the account's ratings list to fill.
        screens.waitFor(() -> !screens.server.seededAccount().ratings.isEmpty());
    }

    @Test
    public void softwareInformationShowsTheVersionAndOpensTheLicenceAndPrivacyDocuments() throws Exception {
        Screens screens = new Screens();
        NavigationActivity activity = screens.navigation(new Intent());
        activity.findViewById(R.id.menu_settings_layout).performClick();
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsFragment);
        Screens.press(activity.findViewById(R.id.settings_software_info));
        screens.waitFor(() -> Screens.shown(activity) instanceof SettingsInformationenFragment);

        assertEquals("3.2.3", ((TextView) activity.findViewById(R.id.settings_about_tolino_softwareupdate_currentversion_app_data)).getText().toString());
        activity.findViewById(R.id.license).performClick();
        screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("licence.pdf", new File(reader.getStringExtra("com.meldalio.tolino.application.EXTRA_FILE_PATH")).getName());

        Screens.forgetLastReaderStart(); // the user taps the next row a moment later
        activity.findViewById(R.id.help_thalia_privacy).performClick();
        screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("Datenschutz.pdf", new File(reader.getStringExtra("com.meldalio.tolino.application.EXTRA_FILE_PATH")).getName());
    }
}
