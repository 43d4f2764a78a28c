/*
 * Syncs one album through AudioTestSupport, deletes rows from its media store and posts a change
 * notification on the external audio URI. It then advances the main looper six seconds so the
 * app's resync can run before the database is polled. The second test edits a release's track list
 * in memory so that its first track no longer belongs to it, and checks that starting that track
 * leaves the playlist empty.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.player.AudioPlaybackController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Media store sync rules: a media store change makes the app sync again, dropping removed tracks and albums
 * from the database; a track that is not in its release starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreChangeTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void removedMediaLeaveTheDatabaseAfterAMediaStoreChange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioTestSupport.syncOneAlbum();
        final TolinoDbHelper db = TolinoDbHelper.getInstance(app);

        // Track 12 is one of the album's three tracks; after the resync, both the database and
        // release ms_1 hold two.
        AudioTestSupport.store.removeTrack(12);
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        // Advances the looper clock instead of sleeping, so delayed work posted after the change
        // notification runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AudioTestSupport.waitFor(() -> db.getCountOfTracks(false) == 2);
        assertEquals(2, db.getCountOfTracks(false));
        assertEquals(2, db.selectReleaseById("ms_1").getTracksAsList(false).size());

        // removeAlbum also deletes the album's remaining audio rows, so release ms_1 and every
        // track must leave the database.
        AudioTestSupport.store.removeAlbum(1);
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AudioTestSupport.waitFor(() -> db.selectReleaseById("ms_1") == null);
        assertNull(db.selectReleaseById("ms_1"));
        assertEquals(0, db.getCountOfTracks(false));
    }

    @Test
    public void aTrackMissingFromItsReleaseStartsNothing() throws Exception {
        List<LocalBeanTrack> tracks = AudioTestSupport.syncOneAlbum();
        AudioTestSupport.connectService();
        LocalBeanTrack stranger = tracks.get(0);
        // Only the in-memory release changes: it now lists just the second track, so the first is
        // not found in its own release.
        stranger.getRelease().setTracks(Collections.singletonList(tracks.get(1)));

        // start must not fill the playlist for a track missing from its release's list.
        AudioPlaybackController.start(stranger, 1000);
        assertTrue(AudioPlaybackController.getPlayer().isPlaylistEmpty());
    }
}
