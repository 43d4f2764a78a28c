/*
 * Robolectric tests that drive the playback service through the player interface that
 * AudioPlaybackController hands out. Each test resets shared state in setUp and releases it in
 * tearDown. Within a test the order is fixed: sync an album, connect the service, and only then
 * fetch the player. The first test follows one session from start to finish: playing, the
 * notification, the recent-activity row, a seek and pause that store a bookmark, next and
 * previous, wrapping under repeat-list, and shuffle. The second test removes a track that comes
 * before the one playing.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.meldalio.commons.content_provider.RecentActivitiesContract;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The playback service behind AudioPlaybackController plays a track list and keeps its state. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the album sync and the bookmark lookups never see rows left
        // by an earlier test.
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void playsPausesSkipsSeeksShufflesRepeatsAndRecordsTheTrack() throws Exception {
        // The later assertions show the album holds three tracks in order, "Song 1" to "Song 3".
        List<LocalBeanTrack> tracks = AudioTestSupport.syncOneAlbum();
        AudioTestSupport.connectService();
        // The player is fetched after connectService, so it belongs to the connected service.
        final AudioPlaybackInterface player = AudioPlaybackController.getPlayer();

        player.startPlayer(tracks, 0);
        // startPlayer does not finish at once, so waitFor polls isPlaying until playback has
        // begun.
        AudioTestSupport.waitFor(player::isPlaying);
        assertTrue(player.isPlaying());
        assertEquals("Song 1", player.getCurrentTrack().getTitle());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The recent-activities provider should hold a row for the track just started, and its
        // first row carries that track's title.
        Cursor recents = RuntimeEnvironment.getApplication().getContentResolver().query(
                RecentActivitiesContract.RecentActivities.CONTENT_URI, null, null, null, null);
        assertNotNull(recents);
        assertTrue(recents.moveToFirst());
        assertEquals("Song 1", recents.getString(recents.getColumnIndex("title")));
        recents.close();

        player.seekTo(60000);
        // Draining the main looper applies the queued seek before the progress is read back.
        ShadowLooper.idleMainLooper();
        assertEquals(60000, player.getTrackProgress());
        player.pause();
        assertFalse(player.isPlaying());
        final TolinoDbHelper db = TolinoDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // The bookmark for release "ms_1" is written some time after the pause, so the test polls
        // until it exists. It then holds the 60000 ms position from the seek and the current
        // track.
        AudioTestSupport.waitFor(() -> db.selectBookmarkByReleaseId("ms_1", null) != null);
        LocalReleaseBookmark bookmark = db.selectBookmarkByReleaseId("ms_1", null);
        assertEquals(60000, bookmark.getPlaybackProgress());
        assertEquals("Song 1", bookmark.getTrack().getTitle());

        player.play();
        player.playNext();
        AudioTestSupport.waitFor(player::isPlaying);
        assertEquals("Song 2", player.getCurrentTrack().getTitle());
        player.playPrevious(false);
        AudioTestSupport.waitFor(player::isPlaying);
        assertEquals("Song 1", player.getCurrentTrack().getTitle());

        // The repeat mode is passed as the enum's ordinal, not as the enum itself.
        player.setRepeatMode(AudioPlaybackInterface.RepeatMode.MEDIA_PLAYER_REPEAT_LIST.ordinal());
        // Starting from "Song 1", two skips reach "Song 3", the last index. The third skip wraps
        // back to index 0 because repeat-list is on.
        player.playNext();
        player.playNext();
        assertEquals("Song 3", player.getCurrentTrack().getTitle());
        player.playNext();
        assertEquals("repeat list wraps to the first track", "Song 1", player.getCurrentTrack().getTitle());

        assertTrue(player.toggleShuffle());
        assertTrue(player.isShuffleOn());
        assertEquals("the current track stays current when shuffling", "Song 1", player.getCurrentTrack().getTitle());
        // Shuffling reorders the list but keeps all three tracks.
        assertEquals(3, player.getPlayList().size());
    }

    @Test
    public void removingAnEarlierTrackKeepsTheCurrentTrackPlaying() throws Exception {
        List<LocalBeanTrack> tracks = AudioTestSupport.syncOneAlbum();
        AudioTestSupport.connectService();
        final AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        // Playback starts at index 2, "Song 3".
        player.startPlayer(tracks, 2);
        AudioTestSupport.waitFor(player::isPlaying);

        // Removing index 0 ("Song 1") moves the current track to a new position, yet it stays
        // current and keeps playing, and the list drops from 3 to 2.
        player.removeTracksFromPlaylist(tracks.subList(0, 1));
        assertEquals("Song 3", player.getCurrentTrack().getTitle());
        assertTrue(player.isPlaying());
        assertEquals(2, player.getPlayList().size());
    }
}
