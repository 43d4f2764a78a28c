/*
 * Declares the playback operations the UI drives, covering starting a track list, transport,
 * seeking, repeat, shuffle and playlist changes. AudioPlaybackInterfaceAdapter implements it by
 * forwarding to whichever implementation is set, which AudioPlaybackController takes from the
 * bound AudioService.
 */
package de.meldalio.tolino.audio.player;

import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Interface class for the media player utility class. Used for representing
 * its functions
 *
 */
public interface AudioPlaybackInterface
{
    /**
     * Times are in milliseconds, so FORWARD_REWIND_STEP is 3 × 1000 = 3000 ms.
     */
    int SECOND = 1000;
    int FORWARD_REWIND_STEP = 3 * SECOND; // 3 secs

    enum RepeatMode {
        MEDIA_PLAYER_REPEAT_NONE, MEDIA_PLAYER_REPEAT_LIST, MEDIA_PLAYER_REPEAT_SONG
    }

    void startPlayer(List<LocalBeanTrack> tracks);

    void startPlayer(List<LocalBeanTrack> newSongList, int startPosition, int trackProgress);

    void startPlayer( List<LocalBeanTrack> newSongList, int startPosition );

    void play();

    void pause();

    void stop();

    boolean isReadyToPlay();

    boolean isPlaying();

    boolean hasNext();

    int playNext();

    boolean hasPrevious();

    int playPrevious( boolean performAction );

    void jumpForward();

    void jumpBack();

    boolean isPlaylistEmpty();

    LocalBeanTrack getCurrentTrack();

    List<LocalBeanTrack> getPlayList();

    RepeatMode getRepeatMode();

    /**
     * Repeat mode is set as an int although getRepeatMode returns the enum; how an int maps to a
     * RepeatMode value is left to the implementation.
     */
    void setRepeatMode( int iRepeatMode );

    boolean toggleShuffle();

    boolean isShuffleOn();

    long getTrackDuration();

    int getTrackProgress();

    void setTrackProgress(int trackProgress);

    void stopWhilePlayback();

    void removeTracksFromPlaylist( List<LocalBeanTrack> tracks );

    void updateProgressHandler();

    void stopProgressUpdate();

    void seekTo( int iTime );

    boolean isServiceRunning();

    boolean isFastForward();

    void startForward( AnimateCoverCallback animateCoverCallback );

    void cancelForward();

    void startRewind( AnimateCoverCallback animateCoverCallback );

    void cancelRewind();

    void setPlaylist( List<LocalBeanTrack> tracks, int startPosition );

    void startPlayerForFile( File trackFile, boolean useOwnCompletionListener ) throws IOException;
}
