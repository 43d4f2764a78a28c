/*
 * Starts the synced album at its first track and then drives the player only from outside the
 * app's screens. It uses the notification's next and play-pause broadcasts, the lock-screen
 * widget's play and previous broadcasts, and the proxy activity that opens the full player. Each
 * broadcast goes through the PendingIntent the app registered, looked up with request code 0 and
 * FLAG_NO_CREATE, so the test also checks that those intents exist. Each step waits for the player
 * state the previous action should produce before the next one runs.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.player.notificationplayer.receiver.NotificationPlayerReceiver;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;
import de.meldalio.tolino.audio.widget.LockScreenMusicPlayerWidget;
import de.meldalio.tolino.audio.widget.LockScreenProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification's buttons, the lock-screen widget and its proxy drive the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent already
     * exists, so null here means the app never created that button's intent.
     */
    private static void send(PendingIntent pendingIntent) throws Exception {
        assertNotNull("the player registered this button", pendingIntent);
        pendingIntent.send();
    }

    @Test
    public void notificationButtonsWidgetAndProxyDriveThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        AudioTestSupport.connectService();
        // Index 0 starts the album on Song 1.
        player.startPlayer(AudioTestSupport.syncOneAlbum(), 0);
        AudioTestSupport.waitFor(player::isPlaying);

        // Next moves from Song 1 to Song 2 and keeps playing.
        send(PendingIntent.getBroadcast(app, 0, new Intent(NotificationPlayerReceiver.ACTION_NEXT), PendingIntent.FLAG_NO_CREATE));
        AudioTestSupport.waitFor(() -> "Song 2".equals(player.getCurrentTrack().getTitle()) && player.isPlaying());
        assertEquals("Song 2", player.getCurrentTrack().getTitle());
        send(PendingIntent.getBroadcast(app, 0, new Intent(NotificationPlayerReceiver.ACTION_PLAY_PAUSE), PendingIntent.FLAG_NO_CREATE));
        // Play-pause pauses, which the player reports through isReadyToPlay turning false.
        AudioTestSupport.waitFor(() -> !player.isReadyToPlay());
        assertFalse(player.isPlaying());

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The shadow widget manager creates the widget and inflates its layout, so the test can
        // read the title the widget shows for the paused Song 2.
        int widgetId = shadowOf(widgets).createWidget(LockScreenMusicPlayerWidget.class, R.layout.widget_lock_screen_music_player);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("Song 2", ((TextView) widget.findViewById(R.id.widget_lock_screen_music_player_tracktitle)).getText().toString());
        // The widget's intents name the widget class as their component, so the lookup must set
        // the same component to match the registered intent.
        send(PendingIntent.getBroadcast(app, 0, new Intent(app, LockScreenMusicPlayerWidget.class).setAction(LockScreenMusicPlayerWidget.ACTION_PLAY), PendingIntent.FLAG_NO_CREATE));
        AudioTestSupport.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());
        // Previous goes back from Song 2 to Song 1.
        send(PendingIntent.getBroadcast(app, 0, new Intent(app, LockScreenMusicPlayerWidget.class).setAction(LockScreenMusicPlayerWidget.ACTION_PREV), PendingIntent.FLAG_NO_CREATE));
        AudioTestSupport.waitFor(() -> "Song 1".equals(player.getCurrentTrack().getTitle()));
        assertEquals("Song 1", player.getCurrentTrack().getTitle());

        // The proxy is expected to start the full player and finish itself at once.
        LockScreenProxy proxy = Robolectric.buildActivity(LockScreenProxy.class,
                new Intent(LockScreenMusicPlayerWidget.ACTION_OPEN_PLAYER)).create().get();
        assertTrue(proxy.isFinishing());
        assertEquals(FullPlayerActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
    }
}
