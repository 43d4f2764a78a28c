/*
 * Forwards every AudioPlaybackInterface call to a held implementation and absorbs calls made while
 * none is set. AudioPlaybackController sets that implementation when the service connects and
 * clears it on disconnect. Without an implementation, commands do nothing and queries return fixed
 * defaults: false, 0, null, true for an empty playlist, or REPEAT_NONE. Callers can therefore use
 * the adapter before the service is ready without null checks.
 */
package de.meldalio.tolino.audio.player;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Adapter for {@link AudioPlaybackInterface}
 *
 */
public class AudioPlaybackInterfaceAdapter implements AudioPlaybackInterface {

    /**
     * Null until AudioPlaybackController receives a service binder, and null again after
     * disconnect; each method checks it before use.
     */
    private AudioPlaybackInterface audioService;

    /**
     * AudioPlaybackController reads this to decide whether to bind the service and whether to fire
     * its ready callback.
     */
    public AudioPlaybackInterface getAudioService() {
        return audioService;
    }

    public void setAudioService(AudioPlaybackInterface audioService) {
        this.audioService = audioService;
    }

    @Override
    public void startPlayer( List<LocalBeanTrack> newSongList )
    {
        // Without a service the list is dropped and nothing is queued, so calls made before the
        // service connects have no later effect.
        if (audioService != null) {
            audioService.startPlayer( newSongList );
        }
    }

    @Override
    public void startPlayer(List<LocalBeanTrack> newSongList, int startPosition, int trackProgress) {
        if (audioService != null) {
            audioService.startPlayer( newSongList, startPosition, trackProgress);
        }
    }

    @Override
    public void startPlayer( List<LocalBeanTrack> newSongList, int startPosition )
    {
        if (audioService != null) {
            audioService.startPlayer( newSongList, startPosition );
        }
    }

    @Override
    public void play() {
        if (audioService != null) {
            audioService.play();
        }
    }

    @Override
    public void pause() {
        if (audioService != null) {
            audioService.pause();
        }
    }

    @Override
    public void stop() {
        if (audioService != null) {
            audioService.stop();
        }
    }

    @Override
    public boolean isReadyToPlay() {
        // Reports false without a service; AudioPlaybackController's focus listener then calls
        // play, which is itself a no-op here.
        return (audioService != null) ? audioService.isReadyToPlay() : false;
    }

    @Override
    public boolean isPlaying() {
        return (audioService != null) ? audioService.isPlaying() : false;
    }

    @Override
    public boolean hasNext() {
        return (audioService != null) ? audioService.hasNext() : false;
    }

    @Override
    public int playNext() {
        // Without a service 0 is returned; callers cannot tell this from a real result of 0.
        return (audioService != null) ? audioService.playNext() : 0;
    }

    @Override
    public boolean hasPrevious() {
        return (audioService != null) ? audioService.hasPrevious() : false;
    }

    @Override
    public int playPrevious(boolean performAction) {
        // performAction is passed through unchanged; without a service 0 is returned.
        return (audioService != null) ? audioService.playPrevious(performAction) : 0;
    }

    @Override
    public void jumpForward() {
        if (audioService != null) {
            audioService.jumpForward();
        }
    }

    @Override
    public void jumpBack() {
        if (audioService != null) {
            audioService.jumpBack();
        }
    }

    @Override
    public boolean isPlaylistEmpty() {
        // The one boolean default that is true: with no service, the playlist counts as empty.
        return (audioService != null) ? audioService.isPlaylistEmpty() : true;
    }

    @Override
    public LocalBeanTrack getCurrentTrack() {
        return (audioService != null) ? audioService.getCurrentTrack() : null;
    }

    @Override
    public List<LocalBeanTrack> getPlayList() {
        // Unlike isPlaylistEmpty, this returns null rather than an empty list when no service is
        // set, so callers must null-check it.
        return (audioService != null) ? audioService.getPlayList() : null;
    }

    @Override
    public RepeatMode getRepeatMode() {
        return (audioService != null) ?
                audioService.getRepeatMode() : RepeatMode.MEDIA_PLAYER_REPEAT_NONE;
    }

    @Override
    public void setRepeatMode(int iRepeatMode) {
        if (audioService != null) {
            audioService.setRepeatMode(iRepeatMode);
        }
    }

    @Override
    public boolean toggleShuffle() {
        // Without a service this returns false, the same value that means shuffle is off.
        return (audioService != null) ? audioService.toggleShuffle() : false;
    }

    @Override
    public boolean isShuffleOn() {
        return (audioService != null) ? audioService.isShuffleOn() : false;
    }

    @Override
    public long getTrackDuration()
    {
        // Duration and progress both fall back to 0 without a service.
        return (audioService != null) ? audioService.getTrackDuration() : 0;
    }

    @Override
    public int getTrackProgress()
    {
        return (audioService != null) ? audioService.getTrackProgress() : 0;
    }

    @Override
    public void setTrackProgress(int trackProgress) {
        if (audioService != null) {
            audioService.setTrackProgress(trackProgress);
        }
    }

    @Override
    public void stopWhilePlayback() {
        if (audioService != null) {
            audioService.stopWhilePlayback();
        }
    }

    @Override
    public void removeTracksFromPlaylist(List<LocalBeanTrack> tracks) {
        if (audioService != null) {
            audioService.removeTracksFromPlaylist(tracks);
        }
    }

    @Override
    public void seekTo(int iTime) {
        if (audioService != null) {
            audioService.seekTo(iTime);
        }
    }

    @Override
    public void stopProgressUpdate() {
        if (audioService != null) {
            audioService.stopProgressUpdate();
        }
    }

    @Override
    public void updateProgressHandler() {
        if (audioService != null) {
            audioService.updateProgressHandler();
        }
    }

    @Override
    public boolean isServiceRunning() {
        // False here means either no service is set or the set service reports itself not running.
        return (audioService != null) ? audioService.isServiceRunning() : false;
    }

    @Override
    public boolean isFastForward() {
        return (audioService != null) ? audioService.isFastForward() : false;
    }

    @Override
    public void startForward(AnimateCoverCallback animateCoverCallback) {
        if (audioService != null) {
            audioService.startForward(animateCoverCallback);
        }
    }

    @Override
    public void cancelForward() {
        if (audioService != null) {
            audioService.cancelForward();
        }
    }

    /**
     * The callback is passed on as is; without a service it is never invoked, so its animation
     * hooks do not run.
     */
    @Override
    public void startRewind(AnimateCoverCallback animateCoverCallback) {
        if (audioService != null) {
            audioService.startRewind(animateCoverCallback);
        }
    }

    @Override
    public void cancelRewind() {
        if (audioService != null) {
            audioService.cancelRewind();
        }
    }

    @Override
    public void setPlaylist( List<LocalBeanTrack> tracks, int startPosition )
    {
        if (audioService != null) {
            audioService.setPlaylist(tracks, startPosition);
        }
    }

    /**
     * The IOException can only come from the service; without one the file is ignored and nothing
     * is thrown.
     */
    @Override
    public void startPlayerForFile( File trackFile, boolean useOwnCompletionListener ) throws IOException
    {
        if (audioService != null) {
            audioService.startPlayerForFile( trackFile, useOwnCompletionListener );
        }
    }
}
