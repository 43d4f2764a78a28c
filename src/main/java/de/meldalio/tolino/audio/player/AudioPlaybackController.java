/*
 * Connects the UI to AudioService through one lazily created instance. start(callback) binds the
 * service and hands the service from its binder to an AudioPlaybackInterfaceAdapter, which the UI
 * reaches through getPlayer(); until then, calls on the adapter do nothing. The instance also
 * listens on the music event bus: a play event requests audio focus, and a pause event saves a
 * bookmark and gives focus back. Focus changes in turn play or pause the adapter. start(track,
 * time) plays a whole release from a chosen track.
 */
package de.meldalio.tolino.audio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.event.MediaPlayerEvent;
import de.meldalio.tolino.audio.release.tasks.SaveBookmarkTask;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class serves as an interface between the UI and the {@link AudioService}.
 */
public class AudioPlaybackController {

    /**
     * Created on the first get() call; nothing here clears it, so the bus registration in the
     * constructor happens once.
     */
    private static AudioPlaybackController INSTANCE;

    public static final int PLAY_DELAY = 0;

    /**
     * Our application context
     */
    private final Context context;

    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;

    private MusicPlayerListenerUpdater musicPlayerListenerUpdater;
    private AudioPlaybackInterfaceAdapter playerAdapter;

    private AudioPlaybackController() {
        this.context = TolinoApplication.getInstance().getApplicationContext();

        this.musicPlayerListenerUpdater = new MusicPlayerListenerUpdater();
        this.playerAdapter = new AudioPlaybackInterfaceAdapter();
        initAudioManager();

        // register for Music player state changes
        OttoBusManager.getMusicEventBus().register(this);
    }

    private static AudioPlaybackController get() {
        if (INSTANCE == null) {
            INSTANCE = new AudioPlaybackController();
        }

        return INSTANCE;
    }

    /**
     * Access to the player part of this class
     *
     * @return A functional interface to the media player
     */
    public static AudioPlaybackInterface getPlayer() {
        return get().playerAdapter;
    }


    public static MusicPlayerListenerUpdater getUiNotifier() {
        return get().musicPlayerListenerUpdater;
    }


    public static void start(final AudioServiceAvailableCallback callback) {
        // A new binding is made only while no service is set; once one is set, the callback runs
        // at once instead.
        if (get().playerAdapter.getAudioService() == null) {
            ServiceConnection connection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (binder instanceof AudioService.BackgroundAudioServiceBinder) {
                        // Read before the service is set, so the callback fires only if no service
                        // was present at that moment; a connection arriving while one is already
                        // set does not repeat it.
                        boolean callCallback = AudioPlaybackController.get().playerAdapter.getAudioService() == null;
                        AudioPlaybackController.get().playerAdapter.setAudioService(
                                ((AudioService.BackgroundAudioServiceBinder) binder).getService());

                        if (callCallback && callback != null) {
                            callback.onServiceAvailable();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the service turns every adapter call back into a no-op until the
                    // next onServiceConnected.
                    AudioPlaybackController.get().playerAdapter.setAudioService(null);
                }
            };

            final Context context = TolinoApplication.getInstance().getApplicationContext();
            final Intent serviceIntent = new Intent(context, AudioService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected runs
            // later, so the callback is delivered asynchronously.
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } else if (callback != null) {
            callback.onServiceAvailable();
        }
    }

    @Subscribe
    public void handleMediaPlayerEvents(final MediaPlayerEvent event) {
        switch (event.getCurrentAction()) {
            case ACTION_PLAY_TRACK:
                // Focus is requested on each play event; the same listener object is later passed
                // to abandonAudioFocus so Android can match the two calls.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                break;
            case ACTION_PAUSE_TRACK:
                SaveBookmarkTask.saveAutomaticBookmark();
                audioManager.abandonAudioFocus(audioFocusListener);
                break;
            default:
                break;
        }
    }

    /**
     * Prepare {@link #audioManager} and {@link #audioFocusListener}.
     */
    private void initAudioManager() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
    }

    /**
     * Listener for changes of the {@link AudioManager}'s audio focus
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener
        {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (!playerAdapter.isReadyToPlay())
                    {
                        playerAdapter.play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Only permanent focus loss pauses; other changes, such as transient loss,
                    // fall to default and are ignored.
                    playerAdapter.pause();
                    break;
                default:
                    break;
            }
        }

    }

    public static void start(LocalBeanTrack track, int trackStartTime) {
        Collection<LocalBeanTrack> tracks = track.getRelease().getTracks();
        LocalBeanTrack[] tracksArray = tracks.toArray(new LocalBeanTrack[tracks.size()]);

        int i = 0;
        // Stays -1 if no track in the release has the same id; then nothing is started.
        int index = -1;

        Iterator<LocalBeanTrack> iterator = tracks.iterator();
        while (iterator.hasNext()) {
            // Tracks are matched by id; i counts positions, so index is the track's place in the
            // release's iteration order, e.g. the third track gives 2.
            if (iterator.next().getId() == track.getId()) {
                index = i;
                break;
            }
            i++;
        }

        if (index < 0) {
            return;
        }
        // The start time is handed over first, then the whole release list with index as the start
        // position.
        AudioPlaybackController.getPlayer().setTrackProgress(trackStartTime);
        AudioPlaybackController.getPlayer().startPlayer(Arrays.asList(tracksArray), index);
    }
}
