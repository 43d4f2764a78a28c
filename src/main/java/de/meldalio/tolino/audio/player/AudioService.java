/*
 * Runs as a bound, sticky Android service that owns one media player and a playlist of local
 * tracks, and drives playback for clients that bind through the inner binder. Client calls such as
 * startPlayer, playNext or seekTo change the current index, after which prepare() builds a fresh
 * player and loads it on a background task, and onPrepared starts playback once the service is
 * flagged ready to play. Each state change goes out as a broadcast intent, an empty message on a
 * handler and an event-bus post, and the notification is updated with it. Headset-unplug and
 * video-start broadcasts pause playback, and two worker threads implement press-and-hold seeking
 * by stepping the position every 100 ms.
 */
package de.meldalio.tolino.audio.player;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.MiniPlayerEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentType;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.event.AudioDetailPagePlaylistEvent;
import de.meldalio.tolino.audio.event.MediaPlayerEvent;
import de.meldalio.tolino.audio.player.notificationplayer.MusicPlayerNotificationHandler;
import de.meldalio.tolino.audio.release.tasks.SaveBookmarkTask;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AudioService extends Service implements AudioPlaybackInterface, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Message codes sent as empty Message.what values to the handlers below; onError also forwards
     * raw MediaPlayer error codes through the same handler, so the receiver sees both kinds of
     * value on one channel.
     */
    public static final int SHOW_PROGRESS = 8;
    public static final int PLAYLIST_ENDED = 6;
    public static final int REPEAT_PLAYLIST = 7;
    public static final int HIDE_PROGRESS = 9;
    public static final int NO_MORE_DOWNLOADS_AVAILABLE_DOWNLOAD_ERROR = 11;
    public static final int PROGRESSIVE_DOWNLOAD_ERROR = 10;
    public static final int UPDATE_PROGRESS_PROGRESSIVE_DOWNLOAD = 12;
    public static final int NO_NETWORK_ERROR = 13;

    public static final int START_PLAYLIST = 901;
    /**
     * Needed for the UI messaging system
     */
    public static final String TRACK_PLAY_STARTED_ACTION = "de.meldalio.tolino.audio.player.music.MusicPlayerService.TRACK_PLAY_STARTED_ACTION";
    public static final String TRACK_CHANGED_ACTION = "de.meldalio.tolino.audio.player.music.MusicPlayerService.TRACK_CHANGED_ACTION";
    public static final String TRACK_PAUSED_ACTION = "de.meldalio.tolino.audio.player.music.MusicPlayerService.TRACK_PAUSED_ACTION";
    public static final int TRACK_CHANGED = 4;
    public static final int TRACK_PLAYING = 50;
    public static final int TRACK_PAUSED = 5;
    /**
     * Needed for the UI messaging system
     */
    public static final int UPDATE_PROGRESS = 3;
    public static final String INTENT_VIDEO_PLAYER_STARTED_ACTION = "VideoPlayerStartedAction";
    /**
     * Step used by jumpBack and jumpForward: 30 * 1000 = 30000 ms.
     */
    public static final int JUMP_TIME_MILLISECONDS = 30 * 1000;
    /**
     * Delay between UPDATE_PROGRESS ticks while a ProgressUpdateRunnable chain is scheduled.
     */
    private static final int PROGRESS_UPDATE_DELAY = 900;
    private final IBinder mBinder = new BackgroundAudioServiceBinder();
    /**
     * Receives only the periodic UPDATE_PROGRESS ticks, so stopProgressUpdate can clear its whole
     * queue without touching the state messages sent to handler.
     */
    private final MusicPlayerProgressHandler progressHandler = new MusicPlayerProgressHandler();
    private final MusicPlayerUiUpdateHandler handler = new MusicPlayerUiUpdateHandler();
    /**
     * Hosts the delayed playRunnable; created with the no-arg constructor, so it runs on the
     * looper of the thread that builds the service.
     */
    private final Handler playHandler = new Handler();
    /**
     * Replaced on every prepare() and in startPlayerForFile; the listener callbacks compare their
     * player argument against this field to ignore events from players that were already swapped
     * out.
     */
    private ProxyStreamMediaPlayer mMediaPlayer;
    /**
     * Runnable that starts a delayed playback
     */
    private Runnable playRunnable;
    private HeadsetUnpluggedReceiver mMusicIntentReceiver;
    private VideoStartedReceiver mVideoStartedReceiver;
    /**
     * Ordering may be shuffled, and currentTrackIndex always indexes the list in its current
     * order, so it must be re-derived with indexOf whenever that order changes.
     */
    private ShuffleList<LocalBeanTrack> playlist = new ShuffleList<>();
    private int currentTrackIndex;
    /**
     * True only after onPrepared accepted the current player; position and duration queries read
     * the player only while it is set.
     */
    private boolean prepared = false;
    /**
     * Means playback is wanted, not that audio is running: set by setPlaying, it lets onPrepared
     * and the delayed runnable start the player automatically.
     */
    private boolean isReadyToPlay = false;
    private AudioPlaybackInterface.RepeatMode repeatMode = AudioPlaybackInterface.RepeatMode.MEDIA_PLAYER_REPEAT_NONE;
    /**
     * Set while a delayed play is pending
     */
    private boolean postDelayedPlay = false;
    /**
     * Volatile because the UI thread writes these flags and positions while a seek thread reads
     * and steps them.
     */
    private volatile boolean fastForward;
    private volatile boolean actionUpForward;
    /**
     * The thread used for forwarding in the cover slider
     */
    private FastForwardThread fastForwardThread;
    private volatile int fastForwardFrom;
    private volatile int fastForwardTo;
    private volatile boolean rewind;
    private volatile boolean actionUpRewind;
    private volatile int rewindFrom;
    private volatile int rewindTo;
    /**
     * The track requested in the last startPlayer call
     */
    private LocalBeanTrack trackToPlay;
    private MusicPlayerNotificationHandler musicPlayerNotificationHandler = new MusicPlayerNotificationHandler();
    private Visualizer mVisualizer;
    /**
     * A value of -1 means no stored resume position; play() consumes any other value once and then
     * resets it.
     */
    private int trackProgress = -1;
    private ProgressUpdateRunnable progressUpdateRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after PLAY_DELAY; it plays only if still wanted, and clearing postDelayedPlay first
        // lets the onPrepared that follows prepare() start playback again.
        playRunnable = new Runnable() {
            @Override
            public void run() {
                if (isReadyToPlay()) {
                    postDelayedPlay = false;
                    play();
                }
            }
        };

        destroyMediaPlayer(mMediaPlayer);

        mMediaPlayer = createMediaPlayer();

        registerBroadcastReceivers();

        // Restores the repeat mode saved in shared preferences.
        updateRepeatButton();

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Sticky: the system may restart the service after killing it, possibly with a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void pause() {
        // Cancel a pending delayed play first; otherwise the runnable would restart playback right
        // after this pause.
        playHandler.removeCallbacks(playRunnable);

        // MediaPlayer.pause is only valid in started state, so it is called only on a prepared
        // player that is actually playing.
        if (isPrepared() && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        stopProgressUpdate();
        // Clears the ready flag and leaves the foreground, removing the notification; the final
        // line then shows it again in paused state.
        setPlaying(false);
        sendBroadcast(new Intent(TRACK_PAUSED_ACTION));
        sendMessage(TRACK_PAUSED, handler);
        OttoBusManager.getMusicEventBus().post(new MediaPlayerEvent(MediaPlayerEvent.Action.ACTION_PAUSE_TRACK));
        OttoBusManager.getMusicEventBus().post(new AudioDetailPagePlaylistEvent(AudioDetailPagePlaylistEvent.Action.ACTION_TRACK_PAUSED));
        musicPlayerNotificationHandler.updateMusicPlayerNotification(getCurrentTrack(), isReadyToPlay());

    }

    @Override
    public void onDestroy() {
        setPlaying(false);
        stopProgressUpdate();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        unregisterBroadcastReceivers();
        super.onDestroy();
        // The playback shelf preference is cleared once the service is gone.
        AudioSharedPrefsHelper.setPlaybackStartingShelfId("");
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Restarts the progress tick chain so the UI sees the new position right after a seek.
        updateProgressHandler();
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Completions from a replaced player, or while playback is not wanted, are ignored.
        // Repeat-one wins over repeat-list; e.g. with 3 tracks at index 2 and repeat off, the
        // player pauses, rewinds to 0, sends PLAYLIST_ENDED and removes the notification.
        if (mp == mMediaPlayer && isReadyToPlay()) {
            if (this.isRepeatOneSongOn()) {
                seekTo(0);
                play();
            } else if (this.isRepeatPlaylistOn() && this.isEndOfPlaylist()) {
                this.repeatPlaylist();
            } else if (this.isEndOfPlaylist()) {
                pause();
                seekTo(0);
                sendMessage(PLAYLIST_ENDED, handler);
                musicPlayerNotificationHandler.removeMusicPlayerNotification();
            } else {
                playNext();
            }
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, int what, int extra) {
        // The what code is forwarded to the UI handler as the message code; only errors of the
        // current player are reported.
        if (mp == mMediaPlayer) {
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Logger.w("The server died." + extra);
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    Logger.w("The fie is not valid for progressive playback. " + extra);
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    Logger.w("Media player unknown error. " + extra);
                    break;
            }

            sendMessage(what, handler);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Ensure that we have the right player obj.
        if (mp == mMediaPlayer && !postDelayedPlay) {
            // While a delayed play is pending this is skipped and the player stays unprepared: the
            // runnable's play() then calls prepare() again, and that second onPrepared, with the
            // flag cleared, sets prepared and plays.
            setPrepared(true);

            if (isReadyToPlay()) {
                play();
            }

        }
    }

    private ProxyStreamMediaPlayer createMediaPlayer() {
        // Every player made here reports to this service's four callbacks, which tell stale
        // players apart by identity with mMediaPlayer.
        final ProxyStreamMediaPlayer mediaPlayer = new ProxyStreamMediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        return mediaPlayer;
    }

    /**
     * Stop and release the {@link MediaPlayer}
     *
     * @param player
     */
    public void destroyMediaPlayer(ProxyStreamMediaPlayer player) {
        // Null is accepted; the buffering, error, completion and prepared listeners are cleared
        // before reset and release so those callbacks from this player reach nothing afterwards.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.setOnBufferingUpdateListener(null);
            player.setOnErrorListener(null);
            player.setOnCompletionListener(null);
            player.setOnPreparedListener(null);
            player.reset();
            player.release();
        }
    }

    /**
     * Get the currently playing track object.
     *
     * @return Returns the currently playing track object.
     */
    @Override
    public LocalBeanTrack getCurrentTrack() {
        // Null for an empty list; otherwise currentTrackIndex must lie within the list, since
        // indexOf results such as -1 are used unchecked.
        return playlist.isEmpty() ? null : playlist.get(currentTrackIndex);
    }

    @Override
    public boolean hasPrevious() {
        // With shuffle on both directions always report available, because at the list edges
        // playNext and playPrevious reshuffle instead of stopping.
        return currentTrackIndex >= 1 || isShuffleOn();
    }

    @Override
    public boolean hasNext() {
        return currentTrackIndex < (playlist.size() - 1) || isShuffleOn();
    }

    /**
     * Is the playlist empty.
     *
     * @return True if playlist is empty.
     */
    @Override
    public boolean isPlaylistEmpty() {
        return playlist.isEmpty();
    }

    /**
     * Set the index in the playlist of the current track.
     *
     * @param currentTrackIndex Set the index in the playlist of the current track.
     */
    public void setCurrentTrackIndex(final int currentTrackIndex) {
        // Any index change invalidates the prepared player; the track is loaded later by play() or
        // the delayed runnable.
        this.currentTrackIndex = currentTrackIndex;
        // Indicate we're not setup to play this track yet
        setPrepared(false);

        // Only while playback is wanted: earlier pending plays are removed, so rapid skips
        // collapse into one prepare after PLAY_DELAY, and postDelayedPlay keeps onPrepared from
        // starting a player meanwhile.
        if (isReadyToPlay()) {
            playHandler.removeCallbacks(playRunnable);
            postDelayedPlay = true;
            playHandler.postDelayed(playRunnable, AudioPlaybackController.PLAY_DELAY);
        }

        sendBroadcast(new Intent(TRACK_CHANGED_ACTION));
        sendMessage(TRACK_CHANGED, handler);
    }

    @Override
    public AudioPlaybackInterface.RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    @Override
    public void setRepeatMode(int value) {
        // Any value above the ordinal of MEDIA_PLAYER_REPEAT_SONG falls back to no repeat;
        // negative values are not checked and index values() directly.
        if (value > AudioPlaybackInterface.RepeatMode.MEDIA_PLAYER_REPEAT_SONG.ordinal()) {
            this.repeatMode = AudioPlaybackInterface.RepeatMode.MEDIA_PLAYER_REPEAT_NONE;
        } else {
            repeatMode = AudioPlaybackInterface.RepeatMode.values()[value];
        }
    }

    @Override
    public boolean toggleShuffle() {
        // Shuffle state is read from shared preferences, not from the list, and the preference is
        // written only after the list has been reordered.
        boolean wasShuffleOn = isShuffleOn();

        if (playlist.size() > 0) {
            // keep the current track selected
            LocalBeanTrack currentTrack = getCurrentTrack();

            playlist.setShuffleEnabled(!wasShuffleOn);

            // Reordering moves the current track, so its new position is looked up to keep it
            // selected.
            currentTrackIndex = playlist.indexOf(currentTrack);
        } else {
            playlist.setShuffleEnabled(!wasShuffleOn);
        }
        AudioSharedPrefsHelper.setMusicFullPlayerShufflePreference(!wasShuffleOn);
        return !wasShuffleOn;
    }

    @Override
    public boolean isShuffleOn() {
        return AudioSharedPrefsHelper.getMusicFullPlayerShufflePreference();
    }

    /**
     * Gets duration of current track in milliseconds.
     *
     * @return duration in milliseconds.
     */
    @Override
    public long getTrackDuration() {
        // default duration is zero
        long duration = 0;

        // Result is 0 for an empty playlist, or when the track has no stored duration and the
        // player is not yet prepared.
        if (!this.isPlaylistEmpty()) {
            // get a handle on the current song
            LocalBeanTrack musicTrack = this.getCurrentTrack();

            // first try the track's own duration
            duration = musicTrack.getDuration();

            // if it is not set, ask the prepared media player
            if (duration == 0 && prepared) {
                duration = mMediaPlayer.getDuration();
            }
        }
        return duration;
    }

    /**
     * Gets current playback position within the current track.
     *
     * @return current track playback position in milliseconds.
     */
    @Override
    public int getTrackProgress() {
        int position = 0;

        // get current playback position
        if (mMediaPlayer != null && prepared) {
            // Reading the position of an unprepared player is avoided; 0 is returned instead.
            position = mMediaPlayer.getCurrentPosition();
        }

        return position;
    }

    @Override
    public List<LocalBeanTrack> getPlayList() {
        return playlist.getList();
    }

    @Override
    public boolean isReadyToPlay() {
        return isReadyToPlay;
    }

    /**
     * Indicates if the player is actively playing.
     *
     * @return True if the mediaplayer is currently playing.
     */
    @Override
    public boolean isPlaying() {
        // Unlike isReadyToPlay, this asks the player itself and so is false during preparation and
        // delayed starts.
        return isPrepared() && mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Set playing state.
     *
     * @param isPlaying Set playing state.
     */
    private void setPlaying(final boolean isPlaying) {
        // On true the music notification is started; on false stopForeground(true) leaves the
        // foreground and removes the notification.
        isReadyToPlay = isPlaying;
        if (isPlaying) {
            musicPlayerNotificationHandler.startMusicPlayerNotification(getCurrentTrack());
        } else {
            stopForeground(true);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(final boolean isPrepared) {
        this.prepared = isPrepared;
    }

    private boolean isRepeatOneSongOn() {
        return repeatMode == AudioPlaybackInterface.RepeatMode.MEDIA_PLAYER_REPEAT_SONG;
    }

    private boolean isRepeatPlaylistOn() {
        return repeatMode == AudioPlaybackInterface.RepeatMode.MEDIA_PLAYER_REPEAT_LIST;
    }

    @Override
    public void play() {
        // Indicate we're attempting to play audio now
        setPlaying(true);
        // If track has not been prepared yet then prepare it.
        // Else continue with starting the already prepared track.
        if (mMediaPlayer != null && isPrepared()) {
            if (!mMediaPlayer.isPlaying()) {
                // Start at the stored progress if one is set.

                if (getTrackProgress() == mMediaPlayer.getDuration()) {
                    seekTo(0);
                } else {
                    int trackProgress = this.trackProgress != -1 ? this.trackProgress : getTrackProgress();
                    seekTo(trackProgress);
                }
                // Visualizer setup is attempted on each start, with its failures swallowed inside
                // createVisualizer.
                createVisualizer();
                mMediaPlayer.start();
            } else {
                seekTo(trackProgress);
            }
            //after resume , reset track progress
            resetTrackProgress();
            sendBroadcast(new Intent(TRACK_PLAY_STARTED_ACTION));
            sendMessage(TRACK_PLAYING, handler);
            updateProgressHandler();
            // A null field in the track, such as its artist or release, makes the recent-activity
            // insert throw; it is logged so the rest of the start sequence still runs.
            try {
                this.updateRecentlyViewed();
            } catch (NullPointerException e) {
                Logger.d("ignore " + e.getMessage());
            }
            OttoBusManager.getMusicEventBus().post(new MediaPlayerEvent(MediaPlayerEvent.Action.ACTION_PLAY_TRACK));
            OttoBusManager.getMusicEventBus().post(new AudioDetailPagePlaylistEvent(AudioDetailPagePlaylistEvent.Action.ACTION_TRACK_PLAYING));

            musicPlayerNotificationHandler.updateMusicPlayerNotification(getCurrentTrack(), isReadyToPlay());
        } else {
            // Not prepared yet: load the current track; onPrepared completes the start.
            prepare();
        }
    }

    private void createVisualizer() {
        // Any exception is swallowed so the visualizer can never stop playback from starting.
        try {
            mVisualizer.setEnabled(true);
            mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
            // Largest supported capture size; the listener below is registered at half the maximum
            // rate, for waveform data only.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

            mVisualizer.setDataCaptureListener
                    (new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer,
                                                          byte[] bytes, int samplingRate) {
                            OttoBusManager.getMusicEventBus().post(new MediaPlayerEvent(MediaPlayerEvent.Action.ACTION_PAUSE_TRACK));
                        }

                        public void onFftDataCapture(Visualizer visualizer,
                                                     byte[] bytes, int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
        } catch (Exception e) {

        }
    }


    /**
     * Starts playing the next track in the list. <br/>
     * At the end of the playlist the playlist is repeated, reshuffled or
     * stopped, depending on the repeat and shuffle modes.
     *
     * @return the index of the current track.
     */
    @Override
    public synchronized int playNext() {

        // Synchronized because the seek threads call it from their own thread. Example with 4
        // tracks at index 3, repeat off and shuffle off: stop() is called and the index stays 3.
        if (isEndOfPlaylist() && isRepeatPlaylistOn()) {
            repeatPlaylist();
        } else if (isEndOfPlaylist()) {
            if (isShuffleOn()) {
                // The index is set before reshuffling; with a delayed play the track at position 0
                // is read only after the shuffle.
                setCurrentTrackIndex(0);
                playlist.shuffle();
            } else {
                this.stop();
            }
        } else {
            // Pre-increment updates the field and passes the new value, so the index moves by
            // exactly one.
            setCurrentTrackIndex(++currentTrackIndex);
        }
        musicPlayerNotificationHandler.updateMusicPlayerNotification(getCurrentTrack(), isReadyToPlay());
        return currentTrackIndex;
    }

    private boolean isEndOfPlaylist() {
        return currentTrackIndex == playlist.size() - 1;
    }

    @Override
    public synchronized int playPrevious(final boolean repeatAfterThreeSeconds) {

        // Defaults to 0; the final setCurrentTrackIndex below runs on every branch, so the
        // start-of-list branches that leave it untouched end at index 0.
        int playIndex = 0;

        // With the flag set and more than 3 s played, the same index is set again, which drops the
        // prepared player so the track loads and starts from the beginning.
        if (repeatAfterThreeSeconds && shouldPlayCurrentTrack()) {
            playIndex = currentTrackIndex;
        } else if (isStartOfPlaylist() && isRepeatPlaylistOn()) {
            playIndex = playlist.size() - 1;
        } else if (isStartOfPlaylist()) {
            if (isShuffleOn()) {
                setCurrentTrackIndex(playlist.size() - 1);
                playlist.shuffle();
            } else {
                this.stop();
            }
        } else {
            playIndex = currentTrackIndex - 1;
        }

        setCurrentTrackIndex(playIndex);
        musicPlayerNotificationHandler.updateMusicPlayerNotification(getCurrentTrack(), isReadyToPlay());
        return currentTrackIndex;

    }


    private boolean shouldPlayCurrentTrack() {
        // Restart threshold: more than 3000 ms played and audio currently running.
        return this.getTrackProgress() > 3000 && mMediaPlayer.isPlaying();
    }

    private boolean isStartOfPlaylist() {
        return currentTrackIndex == 0;
    }

    private void registerBroadcastReceivers() {
        // Being notified for headset unplugged.
        mMusicIntentReceiver = new HeadsetUnpluggedReceiver();
        // ACTION_AUDIO_BECOMING_NOISY fires when audio output is about to switch to the speaker,
        // such as on headset unplug; both receivers are unregistered in onDestroy.
        registerReceiver(mMusicIntentReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        mVideoStartedReceiver = new VideoStartedReceiver();
        registerReceiver(mVideoStartedReceiver, new IntentFilter(INTENT_VIDEO_PLAYER_STARTED_ACTION));
    }

    @Override
    public void removeTracksFromPlaylist(final List<LocalBeanTrack> tracks) {
        final ListIterator<LocalBeanTrack> tracksIterator = tracks.listIterator();
        final LocalBeanTrack currentTrack = getCurrentTrack();

        while (tracksIterator.hasNext()) {
            final LocalBeanTrack track = tracksIterator.next();
            // removeAll drops every occurrence of the track, not just the first.
            playlist.removeAll(track);
        }

        // A surviving current track is found again at its shifted position; otherwise selection
        // falls back to index 0.
        if (currentTrack != null && !tracks.contains(currentTrack)) {
            currentTrackIndex = playlist.indexOf(currentTrack);
        } else {
            currentTrackIndex = 0;
        }

        // If the currently playing track was removed, restart from the first track
        if (playlist.size() > 0 && currentTrack != null && tracks.contains(currentTrack)) {
            this.stop();
            setCurrentTrackIndex(0);
            play();
        } else if (getCurrentTrack() == null) {
            this.stop();
        }
    }

    /**
     * Return the player to the top of the playlist.
     */
    private void repeatPlaylist() {
        // Index 0 is set through setCurrentTrackIndex, so a delayed play follows when playback is
        // wanted.
        setCurrentTrackIndex(0);
        sendMessage(REPEAT_PLAYLIST, handler);
    }

    @Override
    public void seekTo(final int msec) {
        // Forward seeks are allowed only for media-store and one other location type, or when the
        // local file is complete (on-disk length equals the track's file size); seeks backward or
        // to the current position always go through. Example: at 5 MB of an expected 8 MB, a
        // forward seek is ignored.
        if (mMediaPlayer != null && getCurrentTrack() != null &&
                getCurrentTrack().getLocalPath() != null) {
            File file = new File(getCurrentTrack().getLocalPath());
            if (getCurrentTrack().getContentLocationAsType() == LocalContentLocation.MEDIA_STORE ||
                    msec <= mMediaPlayer.getCurrentPosition() ||
                    getCurrentTrack().getContentLocationAsType() == LocalContentLocation.SEVEN_DIGITAL ||
                    (file.exists() && file.isFile() && file.length() == getCurrentTrack().getFileSize())) {
                mMediaPlayer.seekTo(msec);
            }
        }
    }

    @Override
    public void setTrackProgress(int trackProgress) {
        // Stored for the next play() call; -1 clears it.
        this.trackProgress = trackProgress;
    }

    /**
     * Jumps back in the current track
     */
    @Override
    public void jumpBack() {
        if (mMediaPlayer != null) {
            // Clamped at 0: from 12000 ms, 12000 - 30000 = -18000 becomes 0.
            final int jumpBack = mMediaPlayer.getCurrentPosition() - JUMP_TIME_MILLISECONDS;
            seekTo(Math.max(0, jumpBack));
        }

    }

    /**
     * Jumps forward in the current track
     */
    @Override
    public void jumpForward() {
        if (mMediaPlayer != null) {
            final int currentPosition = mMediaPlayer.getCurrentPosition();
            final int jumpForward = currentPosition + JUMP_TIME_MILLISECONDS;

            // Not clamped here; the completeness check in seekTo decides whether the jump happens.
            seekTo(jumpForward);
        }
    }

    @Override
    public void startPlayer(List<LocalBeanTrack> playList) {
        startPlayer(playList, 0);
    }

    @Override
    public void startPlayer(List<LocalBeanTrack> playList, int startPos, int progress) {
        // An out-of-range start position is ignored. An automatic bookmark is saved before the
        // playlist can change.
        if (playList.size() > startPos) {

            SaveBookmarkTask.saveAutomaticBookmark();

            final LocalBeanTrack trackToPlay = playList.get(startPos);
            LocalBeanTrack currentTrack = this.getCurrentTrack();

            // Same track as now: it is only resumed if not playing, and the progress argument is
            // not applied.
            if (currentTrack != null && currentTrack.equals(trackToPlay)) {
                if (!isPlaying()) {
                    sendMessage(START_PLAYLIST, handler);
                    play();
                }
            } else {
                setTrackProgress(progress);
                startPlayer(playList, startPos);
            }
        }
    }

    @Override
    public void startPlayer(final List<LocalBeanTrack> playList, final int startPos) {
        // Replaces the whole playlist and applies the stored shuffle preference; the start track
        // is then found with indexOf because shuffling may have moved it.
        if (playList.size() > startPos) {
            LocalBeanTrack currentTrack = this.getCurrentTrack();
            trackToPlay = playList.get(startPos);
            playlist.clear();
            if (playList != null) {
                playlist.addAll(playList);
            }
            playlist.setShuffleEnabled(isShuffleOn());
            boolean isPlayerRunning = isReadyToPlay();

            // An already running track only gets its index updated
            if (trackToPlay != null && trackToPlay.equals(currentTrack) && isPlayerRunning) {
                // The same track already wanted: only its index is fixed, so playback carries on
                // without restarting.
                currentTrackIndex = playlist.indexOf(playList.get(startPos));
            } else {
                setCurrentTrackIndex(playlist.indexOf(playList.get(startPos)));
                sendMessage(START_PLAYLIST, handler);
                play();
            }

        }
    }

    @Override
    public void stop() {
        // Pause and stop the media player
        if (mMediaPlayer != null) {
            // pause() clears the ready flag, so nothing restarts automatically after the stop.
            pause();
            mMediaPlayer.stop();

        }

        musicPlayerNotificationHandler.removeMusicPlayerNotification();

        // The current track is loaded again right away, so a later play() can start it once
        // onPrepared has set prepared.
        prepare();
    }


    private void prepare() {
        // Cleared first, so position and duration queries stop reading the old player.
        setPrepared(false);
        final AsyncTask asyncTask;
        try {
            if (getCurrentTrack() != null) {
                if (getCurrentTrack().hasLocalContent()) {
                    final String dataSourceUri = getCurrentTrack().getLocalPath();
                    File localFile = new File(dataSourceUri);

                    // Only a local file that exists and is non-empty is loaded; other tracks leave
                    // no prepared player.
                    if (localFile.exists() && localFile.isFile() && localFile.length() > 0) {

                        long fileS = getCurrentTrack().getFileSize();
                        Logger.d(" dataSourceUri=" + dataSourceUri
                                + " getCurrentTrack().getFileSize()=" + fileS +
                                " localFile.length()=" + localFile.length());
                        // A missing or non-positive stored size falls back to the on-disk length.
                        if (fileS <= 0) {
                            fileS = localFile.length();
                        }
                        final long fileSize = fileS;
                        sendMessage(HIDE_PROGRESS, handler);
                        // The old player is released and its replacement created on the calling
                        // thread; only the data source and prepareAsync run on the background
                        // task.
                        destroyMediaPlayer(mMediaPlayer);
                        mMediaPlayer = createMediaPlayer();
                        // Captured so the background task works on the player it was created for,
                        // even if a later prepare() has replaced mMediaPlayer meanwhile.
                        final ProxyStreamMediaPlayer player = mMediaPlayer;
                        asyncTask = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                try {
                                    // setDataSource runs off the main thread
                                    if (getCurrentTrack() == null || getCurrentTrack().getContentLocationAsType() == LocalContentLocation.SEVEN_DIGITAL) {
                                        player.setDataSource(dataSourceUri);
                                    } else {
                                        player.setLocalFileDataSource(dataSourceUri, fileSize);
                                    }
                                    player.prepareAsync();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The load error is reported only if this player is still the
                                    // current one.
                                    if (player == mMediaPlayer) {
                                        sendMessage(MediaPlayer.MEDIA_ERROR_UNKNOWN, handler);
                                    }
                                } catch (IllegalStateException e) {
                                    // A later prepare has already released this player.
                                    Logger.d("ignore " + e.getMessage());
                                }
                                return null;
                            }
                        };
                        asyncTask.execute();
                    }
                } else if (getCurrentTrack().getContentLocationAsType() == LocalContentLocation.THALIA) {
                    // For this non-local location type only SHOW_PROGRESS is sent to the UI;
                    // media-store tracks without local content do nothing here.
                    sendMessage(SHOW_PROGRESS, handler);
                } else if (getCurrentTrack().getContentLocationAsType() == LocalContentLocation.MEDIA_STORE) {
                }
            }
        } catch (Exception e) {
            // Any failure while preparing is logged and not rethrown.
            Logger.e("Exception", e);
        }
    }


    /**
     * Sends one tick right away and reposts itself every 900 ms until its callbacks are removed.
     */
    private class ProgressUpdateRunnable implements Runnable {
        @Override
        public void run() {
            sendMessage(UPDATE_PROGRESS, progressHandler);
            progressHandler.postDelayed(this, PROGRESS_UPDATE_DELAY);
        }
    }

    /**
     * Remove all callbacks from progressUpdateRunnable.
     */
    @Override
    public void stopProgressUpdate() {
        progressHandler.removeCallbacks(progressUpdateRunnable);
        // Clearing all messages also drops UPDATE_PROGRESS ticks already queued.
        progressHandler.removeCallbacksAndMessages(null);
    }

    private void unregisterBroadcastReceivers() {
        // Each receiver is unregistered only if it was created.
        if (mVideoStartedReceiver != null) {
            unregisterReceiver(mVideoStartedReceiver);
        }
        if (mMusicIntentReceiver != null) {
            unregisterReceiver(mMusicIntentReceiver);
        }
    }

    @Override
    public void updateProgressHandler() {
        // Stopping first keeps at most one tick chain running.
        stopProgressUpdate();
        progressUpdateRunnable = new ProgressUpdateRunnable();
        progressHandler.post(progressUpdateRunnable);
    }

    /**
     * Update the current progress in the progressHandler.
     */
    public void updateVisualizerHandler() {
        // Same steps as updateProgressHandler: the old chain is cleared and a new one starts at
        // once.
        stopProgressUpdate();
        progressUpdateRunnable = new ProgressUpdateRunnable();
        progressHandler.post(progressUpdateRunnable);
    }


    private class HeadsetUnpluggedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Registered only for this action, the check repeats the filter.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (ApplicationProperties.isDebug()) {
                    Logger.i("HeadsetUnpluggedReceiver");
                }
                pause();
            }
        }
    }

    private class VideoStartedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses only when playback is wanted and a player exists.
            if (isReadyToPlay() && mMediaPlayer != null) {
                pause();
            }
        }
    }

    public class BackgroundAudioServiceBinder extends Binder {
        /**
         * Clients in the same process get the playback interface directly from this binder.
         */
        public AudioPlaybackInterface getService() {
            return AudioService.this;
        }
    }

    /**
     * Each successful play() inserts a row for the current track into the recent activities
     * provider; IllegalArgumentException is ignored, while other exceptions propagate to play().
     */
    private void updateRecentlyViewed() {
        try {
            LocalBeanTrack localTrack = getCurrentTrack();
            final String extra_id = String.valueOf(localTrack.getId());
            final String extra_author = localTrack.getArtist().getName(); // String
            final String extra_title = localTrack.getTitle(); // String
            final String extra_book_type;
            // Audiobooks and music are stored under different content types.
            if (getCurrentTrack().isAudiobook()) {
                extra_book_type = ContentType.AUDIOBOOK.name();
            } else {
                extra_book_type = ContentType.MUSIC.name();
            }
            final String extra_image_url = (localTrack.getRelease()).getImageUrl();
            final String extra_content_path = localTrack.getLocalPath();
            final String extra_book_provider = localTrack.getContentLocationAsType().getIdPrefix();

            final ContentValues values = new ContentValues();

            values.put(RecentActivitiesContract.RecentActivities._ID, extra_id);
            values.put(RecentActivitiesContract.RecentActivities.AUTHOR, extra_author);
            values.put(RecentActivitiesContract.RecentActivities.TITLE, extra_title);
            values.put(RecentActivitiesContract.RecentActivities.MEDIA_TYPE_KEY, extra_book_type);
            values.put(RecentActivitiesContract.RecentActivities.URL, extra_image_url);
            values.put(RecentActivitiesContract.RecentActivities.CONTENT_PATH, extra_content_path);
            values.put(RecentActivitiesContract.RecentActivities.PROVIDER, extra_book_provider);

            getContentResolver().insert(RecentActivitiesContract.RecentActivities.CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    /**
     * Tries to initialize the SharedPreference RepeatMode.
     * Default is set to Don't repeat Mode.
     */
    private void updateRepeatButton() {
        // The saved integer passes through setRepeatMode, so out-of-range values fall back to no
        // repeat.
        setRepeatMode(AudioSharedPrefsHelper.getMusicFullPlayerRepeatPreference());
    }

    /**
     * Check if the MusicService is running.
     *
     * @return true if running and playlist not empty
     */
    @Override
    public boolean isServiceRunning() {
        // Try to get information of running services in the system
        ActivityManager manager = (ActivityManager) TolinoApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // True only if this class appears among running services and the playlist is non-empty;
        // otherwise false.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);

        // Check for the wanted service
        for (ActivityManager.RunningServiceInfo service : serviceList) {
            if (AudioService.class.getName().equals(service.service.getClassName())) {
                // Service is running
                return service != null && !this.isPlaylistEmpty();
            }
        }
        // Service is not running
        return false;
    }

    /**
     * Whether fast forward is active
     */
    @Override
    public boolean isFastForward() {
        return fastForward;
    }

    /**
     * starts forward in the cover slider
     *
     * @param callback
     */
    @Override
    public void startForward(AnimateCoverCallback callback) {
        // Flags are reset first so a thread still in its 200 ms wait sees a hold rather than a
        // release.
        this.actionUpForward = false;
        this.fastForward = true;

        if (fastForwardThread == null) {
            fastForwardThread = new FastForwardThread(callback);
        }

        // A new thread with a fresh start position is made only when the current one is new,
        // runnable or finished; one that is sleeping or blocked keeps running with the reset
        // flags.
        if (fastForwardThread != null
                && (fastForwardThread.getState() == Thread.State.TERMINATED
                || fastForwardThread.getState() == Thread.State.RUNNABLE
                || fastForwardThread.getState() == Thread.State.NEW)) {
            this.fastForwardThread = new FastForwardThread(callback);
            this.fastForwardFrom = getTrackProgress();
            this.fastForwardTo = fastForwardFrom;
            this.fastForwardThread.start();
        }
    }

    /**
     * cancels the forward in the cover slider
     */
    @Override
    public void cancelForward() {
        // Released within the first 200 ms this counts as a tap and skips to the next track; later
        // it just ends the stepping loop.
        this.actionUpForward = true;
        this.fastForward = false;

    }

    /**
     * starts backwards in the cover slider
     *
     * @param callback
     */
    @Override
    public void startRewind(AnimateCoverCallback callback) {
        this.actionUpRewind = false;
        this.rewind = true;
        // A new thread always starts, with the position taken as the start of stepping.
        RewindThread rewindThread = new RewindThread(callback);
        this.rewindFrom = getTrackProgress();
        this.rewindTo = rewindFrom;
        rewindThread.start();
    }

    @Override
    public void cancelRewind() {
        // Same tap-or-hold rule as cancelForward, for the rewind thread.
        this.actionUpRewind = true;
        this.rewind = false;
    }

    /**
     * Overwrite current playlist AND set playIndex that it is not 0 (start of
     * playlist) as otherwise {@link #getCurrentTrack()} does not return the
     * playlist item at index playIndex but the first item in the list.
     *
     * @param tracks  the new playlist
     * @param playIndex
     */
    @Override
    public void setPlaylist(final List<LocalBeanTrack> tracks, final int playIndex) {
        // Only the list and index change; nothing is prepared or played. A playIndex of -1 leaves
        // currentTrackIndex unchanged, and the index is looked up because shuffling may move the
        // track.
        playlist.clear();
        if (tracks != null) {
            playlist.addAll(tracks);
        }
        playlist.setShuffleEnabled(isShuffleOn());
        if (playIndex != -1) {
            currentTrackIndex = playlist.indexOf(tracks.get(playIndex));
        }
    }

    /**
     * Initializes a new MediaPlayer from the file descriptor of a file and
     * replaces the current player with it, keeping the playback position.
     *
     * @param file
     * @param useOwnCompletionListener
     * @throws IOException
     */
    @Override
    public void startPlayerForFile(File file, boolean useOwnCompletionListener) throws IOException {
        ProxyStreamMediaPlayer currentPlayer = this.mMediaPlayer;
        ProxyStreamMediaPlayer newPlayer = createMediaPlayer();
        // Read before the swap because onPrepared will change it for the new player.
        boolean currentPlayerPrepared = this.prepared;

        if (useOwnCompletionListener) {
            newPlayer.setOnCompletionListener(this);
        }
        // The automatic prepared callback is disabled; onPrepared is called by hand below once the
        // swap is done.
        newPlayer.setOnPreparedListener(null);

        // The descriptor may be closed once setDataSource returns, so the stream is closed in
        // finally even if that call fails.
        FileInputStream fis = new FileInputStream(file);
        try {
            newPlayer.setDataSource(fis.getFD());
        } finally {
            fis.close();
        }

        // Synchronous prepare, so this blocks the calling thread until the file is loaded.
        newPlayer.prepare();

        // set progress of the current player
        if (currentPlayer != null) {
            int progress = 0;
            // An unprepared old player gives no valid position, so the new one seeks to 0.
            if (currentPlayerPrepared) {
                progress = currentPlayer.getCurrentPosition();

            }
            newPlayer.seekTo(progress);
        }

        // switch to the new player
        this.mMediaPlayer = newPlayer;

        // clean up previous player
        destroyMediaPlayer(currentPlayer);

        // Runs the normal prepared logic for the new player, which sets prepared and starts
        // playback if wanted, unless a delayed play is pending.
        this.onPrepared(newPlayer);

    }

    public void sendMessage(int what, final Handler handler) {
        // Only the what code is sent; there is no payload.
        handler.sendEmptyMessage(what);
    }

    /**
     * resets the trackProgress bar
     */
    private void resetTrackProgress() {
        trackProgress = -1;
    }

    @Override
    public void stopWhilePlayback() {
        // stop() pauses and reloads the current track before the playlist is emptied; passing -1
        // leaves the index unchanged.
        stop();
        setPlaylist(new ArrayList<LocalBeanTrack>(), -1);
        sendMessage(PLAYLIST_ENDED, handler);
        // Goes to the general bus, not the music bus, so the mini player hides.
        OttoBusManager.getBus().post(new MiniPlayerEvent(MiniPlayerEvent.Action.HIDE_MINI_PLAYER_ON_PLAYED_TRACK_DELETION));
    }

    private class RewindThread extends Thread {

        final private AnimateCoverCallback callback;

        public RewindThread(AnimateCoverCallback callback) {
            this.callback = callback;
        }

        public void run() {
            // Just wait for side effects of User input
            try {
                // A 200 ms wait separates a tap from a hold: cancelRewind within it sets
                // actionUpRewind.
                sleep(200);
            } catch (InterruptedException e) {
                Logger.e("InterruptedException", e);
            }

            if (actionUpRewind) {
                if (callback == null) {
                    // Tap: with more than 3 s played the current track restarts, otherwise the
                    // previous one is chosen.
                    playPrevious(true);
                } else {
                    // With a callback the skip runs inside the cover animation, followed by
                    // animateCoverAfter.
                    callback.animateCoverBefore(new Runnable() {

                        @Override
                        public void run() {
                            playPrevious(true);
                            callback.animateCoverAfter();
                        }
                    });
                }
            } else {
                while (rewind && isReadyToPlay()) {
                    // Each 100 ms step moves FORWARD_REWIND_STEP back from the snapshot, floored
                    // at 0; after n steps the target is max(0, rewindFrom - n *
                    // FORWARD_REWIND_STEP). Stepping stops when cancelled or playback is no longer
                    // wanted.
                    rewindTo = Math.max(0, rewindTo - FORWARD_REWIND_STEP);
                    seekTo(rewindTo);
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        Logger.e("InterruptedException", e);
                    }
                }
            }
        }

    }

    private class FastForwardThread extends Thread {

        final private AnimateCoverCallback callback;

        public FastForwardThread(AnimateCoverCallback callback) {
            this.callback = callback;
        }

        public void run() {
            // Just wait for side effects of User input
            try {
                // Same 200 ms tap-or-hold window as rewinding.
                sleep(200);
            } catch (InterruptedException e) {
                Logger.e("InterruptedException", e);
            }

            if (actionUpForward) {
                if (callback != null) {
                    // With a callback the skip runs inside the cover animation, followed by
                    // animateCoverAfter.
                    callback.animateCoverBefore(new Runnable() {

                        @Override
                        public void run() {
                            playNext();
                            callback.animateCoverAfter();
                        }
                    });
                } else {
                    playNext();
                }
            } else {
                while (fastForward && isReadyToPlay()) {
                    fastForwardTo += FORWARD_REWIND_STEP;
                    // Passing the track's duration cancels stepping and skips to the next track;
                    // cancelForward clears fastForward, so the loop ends after that call.
                    if (fastForwardTo > getTrackDuration()) {
                        cancelForward();
                        playNext();
                    } else {
                        seekTo(fastForwardTo);
                        try {
                            // Steps are 100 ms apart; a seek ahead of an incomplete local file is
                            // dropped by seekTo while the target keeps growing.
                            sleep(100);
                        } catch (InterruptedException e) {
                            Logger.e("InterruptedException", e);
                        }
                    }
                }
            }
        }
    }
}
