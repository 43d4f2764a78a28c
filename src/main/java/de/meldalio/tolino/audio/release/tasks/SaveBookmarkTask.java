/*
 * Persists an audiobook bookmark and then synchronizes its release's bookmarks with the backend,
 * both on a background thread. saveAutomaticBookmark builds a bookmark from the player's current
 * track and progress and submits this task. Tracks whose release content location is SEVEN_DIGITAL
 * are never bookmarked. The backend sync uses the shared TokenManager instance.
 */
package de.meldalio.tolino.audio.release.tasks;

import android.os.AsyncTask;

import com.meldalio.tolino.authentication.client.TokenManager;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.player.AudioPlaybackController;

public class SaveBookmarkTask extends AsyncTask<Void, Void, Void> {
    private LocalReleaseBookmark releaseBookmark;

    public SaveBookmarkTask(LocalReleaseBookmark releaseBookmark) {
        this.releaseBookmark = releaseBookmark;
    }

    @Override
    protected Void doInBackground(Void... v) {
        TolinoDbHelper dbHelper = TolinoDbHelper.getInstance(TolinoApplication.getInstance().getApplicationContext());
        // The local database row is written before the release's bookmarks are synchronized, so
        // the sync call runs after the new position is stored.
        dbHelper.insertOrUpdateReleaseBookmark(releaseBookmark);
        CommandFacade.synchronizeAudiobooksBookmarks(releaseBookmark.getRelease(), TokenManager.getInstance());
        return null;
    }

    public static void saveAutomaticBookmark() {
        LocalBeanTrack track = AudioPlaybackController.getPlayer().getCurrentTrack();
        // Track and progress are read together from the same player at call time, so the bookmark
        // reflects the position at the moment of saving.
        int playbackProgress = AudioPlaybackController.getPlayer().getTrackProgress();

        // Nothing is saved when no track is loaded or the release's content location is
        // SEVEN_DIGITAL.
        if (track != null && !LocalContentLocation.SEVEN_DIGITAL.equals(track.getRelease().getContentLocationAsType())) {
	        LocalReleaseBookmark releaseBookmark = new LocalReleaseBookmark(playbackProgress, track.getRelease(), track);
	        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
	        // queueing on the serial default executor used by execute().
	        new SaveBookmarkTask(releaseBookmark).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
