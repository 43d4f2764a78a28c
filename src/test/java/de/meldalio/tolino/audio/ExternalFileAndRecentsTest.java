/*
 * Checks three ways into playback. An audio file handed over by ACTION_VIEW should play within its
 * synced album and hand off to the full player. A content URI whose provider offers only a display
 * name should end in the error dialog. A recents broadcast naming a track path should resume that
 * track at its stored bookmark. Playback and dialogs appear asynchronously, so each test polls
 * with AudioTestSupport.waitFor before asserting.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterface;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;
import de.meldalio.tolino.audio.ui.activity.OpenExternalFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

/** An audio file opened from outside plays; the recents "start player" broadcast resumes at the bookmark. */
@RunWith(RobolectricTestRunner.class)
public class ExternalFileAndRecentsTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void externalAudioFileOpensAndPlaysInTheFullPlayer() throws Exception {
        List<LocalBeanTrack> tracks = AudioTestSupport.syncOneAlbum();
        AudioTestSupport.connectService();
        final AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        Application app = RuntimeEnvironment.getApplication();

        Intent view = new Intent(Intent.ACTION_VIEW);
        // The third synced track's file path is sent as a file URI with an audio type, so the
        // activity must map it back to a track in the database. The assertions expect the whole
        // three-track album as the playlist, positioned on Song 3.
        view.setDataAndType(Uri.fromFile(new File(tracks.get(2).getLocalPath())), "audio/mpeg");
        OpenExternalFileActivity activity = Robolectric.buildActivity(OpenExternalFileActivity.class, view).create().get();
        // Playback starts asynchronously, so the test polls instead of asserting right after
        // create.
        AudioTestSupport.waitFor(player::isPlaying);

        assertEquals("Song 3", player.getCurrentTrack().getTitle());
        assertEquals(3, player.getPlayList().size());
        // After handing off, the activity finishes itself, and the next activity started on the
        // application is the full player.
        assertTrue(activity.isFinishing());
        assertEquals(FullPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioSharedByAProviderWithoutAFilePathShowsTheOpenFailedDialog() throws Exception {
        // a sharing app's provider knows the file's name but has no "_data" column
        ShadowContentResolver.registerProviderInternal("com.example.share", new FakeMediaStore() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // Only a _display_name column is returned, whatever the projection asks for, so
                // the activity gets a name but no path it could play.
                MatrixCursor file = new MatrixCursor(new String[] {"_display_name"});
                file.addRow(new Object[] {"song.mp3"});
                return file;
            }
        });
        Uri shared = Uri.parse("content://com.example.share/files/song.mp3");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(shared, "audio/mpeg");

        OpenExternalFileActivity activity = Robolectric.buildActivity(OpenExternalFileActivity.class, view).create().get();
        // The dialog is added asynchronously, hence the poll on its fragment tag before the
        // assertion.
        AudioTestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("exceptionDialog") != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("exceptionDialog"));
    }

    @Test
    public void recentsStartPlayerBroadcastResumesAtTheBookmark() throws Exception {
        List<LocalBeanTrack> tracks = AudioTestSupport.syncOneAlbum();
        AudioTestSupport.connectService();
        final AudioPlaybackInterface player = AudioPlaybackController.getPlayer();
        Application app = RuntimeEnvironment.getApplication();
        LocalBeanTrack second = tracks.get(1);
        // The bookmark is stored before the broadcast is sent, because the player must later
        // report exactly this position, 45000, on the second track.
        TolinoDbHelper.getInstance(app).insertOrUpdateReleaseBookmark(new LocalReleaseBookmark(45000, second.getRelease(), second));

        // The action carries the brand suffix, and the extra names the track only by its local
        // path.
        Intent intent = new Intent("de.meldalio.tolino.ACTION_START_PLAYER_FROM_AUDIO_ottomedia");
        intent.putExtra("extra_audio_path", second.getLocalPath());
        app.sendBroadcast(intent);
        AudioTestSupport.waitFor(player::isPlaying);

        assertEquals("Song 2", player.getCurrentTrack().getTitle());
        assertEquals(45000, player.getTrackProgress());
        assertEquals(FullPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
