/*
 * Opens the full-screen player for an audio file named in a broadcast, resuming at its saved
 * bookmark. Once the playback service is available, it synchronizes the media store, looks up the
 * track by the path carried in the intent, loads its bookmark in the background, starts playback
 * from that position and opens the full player activity. Each step is started from the previous
 * step's callback, so the order is fixed: service start, media store sync, bookmark fetch, then
 * playback. The intent from onReceive is kept in a field because the later callbacks read it after
 * onReceive has returned.
 */
package de.meldalio.tolino.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.UIConstants;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalReleaseBookmark;
import de.meldalio.tolino.audio.initservice.InitializationService;
import de.meldalio.tolino.audio.initservice.SynchronizeMediaStore;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioServiceAvailableCallback;
import de.meldalio.tolino.audio.release.listener.AsyncResultListener;
import de.meldalio.tolino.audio.release.tasks.FetchBookmarksTask;
import de.meldalio.tolino.audio.ui.activity.FullPlayerActivity;

public class RecentActivitiesBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive and read later by the callback chain, since those steps run after
     * onReceive returns.
     */
    private Context context;
    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        // The expected action carries the build's branding suffix, and any other action is
        // ignored.
        if (("de.meldalio.tolino.ACTION_START_PLAYER_FROM_AUDIO_" + BuildConfigHolder.BRANDING)
                .equals(intent.getAction())) {
            AudioPlaybackController.start(new AudioServiceAvailableCallback() {
                @Override
                public void onServiceAvailable() {
                    startFullscreenPlayer();
                }
            });
        }
    }

    private void startFullscreenPlayer() {
        InitializationService.synchronizeMediaStore(new SynchronizationListener());
    }

    private void fetchBookmarks() {
        // If no stored track matches the path, the chain stops here and no player is opened.
        LocalBeanTrack receivedTrack = getTrackFromIntent(intent);

        if (receivedTrack != null) {
            String trackId = receivedTrack.getIdAsString();
            String releaseId = receivedTrack.getRelease().getId();
            FetchBookmarksTask task = new FetchBookmarksTask(releaseId, trackId);
            task.setOnResultListener(new BookmarkFetchListener(receivedTrack));
            task.execute();
        }
    }

    private LocalBeanTrack getTrackFromIntent(Intent intent) {
        String path = intent.getStringExtra(UIConstants.EXTRA_AUDIO_PATH);
        return LocalContentFacade.getTrackByPath(path);
    }


    public void startPlayingAudio(LocalBeanTrack track, int playbackProgress) {
        // Playback is restarted only when there is no current track, the player is not ready, or a
        // different local path is loaded; if the same track is already ready, it keeps playing and
        // only the UI is opened.
        if (AudioPlaybackController.getPlayer().getCurrentTrack() == null ||
                !AudioPlaybackController.getPlayer().isReadyToPlay() ||
                !AudioPlaybackController.getPlayer().getCurrentTrack().getLocalPath().equals(track.getLocalPath())) {
            AudioPlaybackController.start(track, playbackProgress);
        }

        Context context = TolinoApplication.getInstance().getApplicationContext();

        Intent musicPlayerIntent = new Intent(context, FullPlayerActivity.class);
        // This flag is needed because the activity is started from the application context rather
        // than from an activity.
        musicPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(
                musicPlayerIntent);
    }

    private class SynchronizationListener implements SynchronizeMediaStore.SynchronizeMediaStoreCallback {
        @Override
        public void onStarted() {
        }

        @Override
        public void onFinished() {
            fetchBookmarks();
        }

        /**
         * Any two SynchronizationListener instances compare equal, whichever receiver created
         * them.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof SynchronizationListener;
        }
    }

    private class BookmarkFetchListener implements AsyncResultListener<LocalReleaseBookmark> {
        private LocalBeanTrack track;

        private BookmarkFetchListener(LocalBeanTrack track) {
            this.track = track;
        }

        @Override
        public void onFinished(LocalReleaseBookmark releaseBookmark) {
            // With no saved bookmark, the progress stays 0 and playback starts from the beginning.
            int playbackProgress = 0;

            if (releaseBookmark != null) {
                playbackProgress = releaseBookmark.getPlaybackProgress();
            }

            startPlayingAudio(track, playbackProgress);
        }
    }
}
