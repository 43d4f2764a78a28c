/*
 * Checks LocalBeanRelease on releases built by hand, without a database. It covers track ordering
 * and the hiding of deleted tracks, duplicate removal and the all-deleted check. It also covers
 * whether the track files on disk count as local or synced, and the stripping of id prefixes.
 * Track files are written into a JUnit temporary folder, so their existence and length are real.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The release rules the player, the shelves and the syncs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocalBeanReleaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a track bound to the given release; hidden sets the deleted flag, which is how these
     * tests hide a track.
     */
    private static LocalBeanTrack track(LocalBeanRelease release, int no, String title, String artistName, boolean hidden) {
        LocalBeanArtist artist = new LocalBeanArtist();
        artist.setName(artistName);
        LocalBeanTrack t = new LocalBeanTrack(release);
        t.setTrackNo(no);
        t.setTitle(title);
        t.setArtist(artist);
        t.setDeleted(hidden);
        return t;
    }

    /**
     * Writes size zero bytes, so the file's length on disk is exactly size.
     */
    private File file(String name, int size) throws Exception {
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    @Test
    public void tracksComeInTrackOrderWithoutHiddenOnesAndUniqueTracksDropRepeats() {
        LocalBeanRelease release = new LocalBeanRelease();
        LocalBeanTrack three = track(release, 3, "C", "Ann", false);
        LocalBeanTrack one = track(release, 1, "A", "Ann", false);
        LocalBeanTrack hidden = track(release, 2, "B", "Ann", true);
        LocalBeanTrack again = track(release, 4, "A", "Ann", false);
        // The tracks are handed over out of order, so the getters must sort them by track number.
        release.setTracks(Arrays.asList(three, one, hidden, again));

        // With false the hidden track 2 is left out; with true it is kept in its place.
        assertEquals(Arrays.asList(one, three, again), release.getTracksAsList(false));
        assertEquals(Arrays.asList(one, hidden, three, again), release.getTracksAsList(true));
        // again repeats one's title A and artist Ann under a higher number, so only the earlier
        // track, one, stays.
        List<LocalBeanTrack> unique = release.getUniqueTracksAsList(false);
        assertEquals(Arrays.asList(one, three), unique);
        assertFalse(release.hasAllTracksDeleted());

        one.setDeleted(true);
        three.setDeleted(true);
        again.setDeleted(true);
        // The check turns true only once every track, including the already hidden one, is
        // deleted; an empty release counts as not all deleted.
        assertTrue(release.hasAllTracksDeleted());
        assertFalse("no tracks, nothing deleted", new LocalBeanRelease().hasAllTracksDeleted());
    }

    @Test
    public void localContentAndSyncStateFollowTheFilesOnDisk() throws Exception {
        LocalBeanRelease release = new LocalBeanRelease();
        LocalBeanTrack done = track(release, 1, "A", "Ann", false);
        // done's 10-byte file matches its size of 10, partial's file holds 4 of its 10 bytes, and
        // missing has a path but no file.
        done.setLocalPath(file("a.mp3", 10).getPath());
        done.setFileSize(10);
        LocalBeanTrack partial = track(release, 2, "B", "Ann", false);
        partial.setLocalPath(file("b.mp3", 4).getPath());
        partial.setFileSize(10);
        LocalBeanTrack missing = track(release, 3, "C", "Ann", false);
        missing.setLocalPath(new File(folder.getRoot(), "c.mp3").getPath());
        release.setTracks(Arrays.asList(done, partial, missing));

        // Some file exists, so there is some local content; but not every visible track has a
        // file, so neither full local content nor sync holds.
        assertTrue(release.hasAnyLocalContent(false));
        assertFalse(release.hasLocalContent(false));
        assertFalse(release.isSynced(false));

        missing.setDeleted(true);
        // With missing hidden, every visible track has a file, but partial's 4-byte file still
        // falls short of its stored 10 bytes.
        assertTrue(release.hasLocalContent(false));
        assertFalse("the partly downloaded track is not synced", release.isSynced(false));
        partial.setDeleted(true);
        // Hiding partial leaves only done, whose file length equals its size.
        assertTrue(release.isSynced(false));
        assertFalse("a release without tracks is not synced", new LocalBeanRelease().isSynced(false));
    }

    @Test
    public void idWithoutPrefixStripsTheLocationPrefix() {
        LocalBeanRelease release = new LocalBeanRelease();
        release.setContentLocationAsType(LocalContentLocation.THALIA);
        // th_4711 loses th_ and ms_12 loses ms_, each after its id is set under the matching
        // content location.
        release.setId("th_4711");
        assertEquals("4711", release.getIdWithoutPrefix());
        release.setContentLocationAsType(LocalContentLocation.MEDIA_STORE);
        release.setId("ms_12");
        assertEquals("12", release.getIdWithoutPrefix());
    }
}
