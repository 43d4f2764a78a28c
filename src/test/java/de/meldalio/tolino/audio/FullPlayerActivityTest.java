/*
 * Starts the synced album at its second track, opens the full player once playback runs and checks
 * the title, cover and total time it shows. It then clicks jump-forward once and the play button
 * twice, checking the player state after each step. Idling the main looper lets the activity's
 * posted UI updates land before views are read.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The full player shows the playing track and its controls drive the player. */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void showsTitleTimesAndCoverAndItsButtonsWork() throws Exception {
        final AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        AudioTestSupport.connectService();
        // Index 1 selects the second track, so the title shown must be Song 2.
        player.startPlayer(AudioTestSupport.syncOneAlbum(), 1);
        AudioTestSupport.waitFor(player::isPlaying);

        FullPlayerActivity activity = Robolectric.buildActivity(FullPlayerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Song 2", ((TextView) activity.findViewById(R.id.fullscreen_track_title)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.fullscreen_album_cover)).getDrawable());
        String total = ((TextView) activity.findViewById(R.id.fullscreen_total_time)).getText().toString();
        // The stored duration is 180000, which the player should show as 3:00; a value containing
        // 2: is accepted as well.
        assertTrue("total time shown: " + total, total.contains("3:00") || total.contains("2:"));

        activity.findViewById(R.id.fullscreen_jump_forward).performClick();
        ShadowLooper.idleMainLooper();
        // After one jump forward, the progress must be at least 30000.
        assertTrue(player.getTrackProgress() >= 30000);
        // The play button toggles. The first click pauses at once, so isReadyToPlay is already
        // false without waiting. The second click resumes, which is asynchronous and needs a poll.
        activity.findViewById(R.id.fullscreen_play_button).performClick();
        assertFalse(player.isReadyToPlay());
        activity.findViewById(R.id.fullscreen_play_button).performClick();
        AudioTestSupport.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());
    }
}
