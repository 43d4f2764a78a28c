/*
 * Fills a freshly installed FakeMediaStore with two albums and a Rock genre that holds the two
 * music tracks. The album's track files lie under the public Music and Audiobooks folders. The
 * test then runs the initialization service once and polls until it reports FINISHED. Finally it
 * checks the database for the releases, the carried-over artist and genre, the track order and the
 * item counts on three default shelves.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;

import com.meldalio.commons.model.Shelf;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.initservice.InitializationService;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The audio init service syncs the media store into the audio database and builds the default shelves. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreSyncTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void initServiceSyncsMediaStoreAndBuildsTheDefaultShelves() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // The expected shelf counts below match these folders: two track files under Music and one
        // under Audiobooks.
        File music = Environment.getExternalStoragePublicDirectory("Music");
        File books = Environment.getExternalStoragePublicDirectory("Audiobooks");
        store.addAlbum(1, "Blue", "Ann", 2);
        store.addTrack(11, 1, "One", "Ann", 1, new File(music, "Blue/1.mp3"), 10);
        store.addTrack(12, 1, "Two", "Ann", 2, new File(music, "Blue/2.mp3"), 10);
        store.addAlbum(2, "Tale", "Bob", 1);
        store.addTrack(21, 2, "Chapter", "Bob", 1, new File(books, "Tale/1.mp3"), 10);
        // Genre 5 lists audio ids 11 and 12, both tracks of album 1, so Blue must get Rock as its
        // genre.
        store.addGenre(5, "Rock", 11, 12);

        // handleIntent calls the service's onHandleIntent directly; the test still polls for the
        // FINISHED state.
        Robolectric.buildIntentService(InitializationService.class, new Intent()).handleIntent();
        AudioTestSupport.waitFor(() -> AudioSharedPrefsHelper.getInitServiceState() == AudioSharedPrefsHelper.InitServiceState.FINISHED);

        TolinoDbHelper db = TolinoDbHelper.getInstance(RuntimeEnvironment.getApplication());
        List<LocalBeanRelease> releases = db.selectAllReleases(null, -1, -1, false);
        assertEquals(2, releases.size());
        // Media store album 1 becomes release id ms_1.
        LocalBeanRelease blue = db.selectReleaseById("ms_1");
        assertEquals("Blue", blue.getTitle());
        assertEquals("Ann", blue.getArtist().getAppearsAs());
        assertEquals("Rock", blue.getGenre().getName());
        List<LocalBeanTrack> tracks = blue.getTracksAsList(false);
        assertEquals(2, tracks.size());
        // Track number 1 must come first.
        assertEquals("One", tracks.get(0).getTitle());
        assertEquals(3, db.getCountOfTracks(false));

        // The expected counts are all three for all audio media, the two under Music for music and
        // the one under Audiobooks for audiobooks.
        assertEquals(3, db.getShelfItems(db.getShelfByType(Shelf.ShelfType.ALL_AUDIO_MEDIA).getId()).size());
        assertEquals(2, db.getShelfItems(db.getShelfByType(Shelf.ShelfType.DEFAULT_MUSIC).getId()).size());
        assertEquals(1, db.getShelfItems(db.getShelfByType(Shelf.ShelfType.DEFAULT_AUDIOBOOK).getId()).size());
    }
}
