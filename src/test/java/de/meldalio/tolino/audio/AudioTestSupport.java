package de.meldalio.tolino.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.mediastore.receiver.MusicContentObserver;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanTrack;
import de.meldalio.tolino.audio.initservice.InitializationService;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioService;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the audio tests: a synced media store and a bound playback service. */
final class AudioTestSupport {

    /** the media store of the last syncOneAlbum */
    static FakeMediaStore store;

    private AudioTestSupport() {
    }

    /**
     * The audio singletons (Core, the database helper, the playback controller) are static and
     * outlive one test's application in Robolectric's shared sandbox. Before a test they are pointed
     * at this test's application; after it they are dropped.
     */
    static void freshState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        closeDb();
        setStatic(Core.class, "instance", null);
        Core.init(app, CommandUIRunner.getInstance());
    }

    static void cleanUp() throws Exception {
        Object controller = getStatic(AudioPlaybackController.class, "INSTANCE");
        if (controller != null) {
            OttoBusManager.getMusicEventBus().unregister(controller);
        }
        setStatic(AudioPlaybackController.class, "INSTANCE", null);
        setStatic(MusicContentObserver.class, "instance", null);
        closeDb();
        setStatic(Core.class, "instance", null);
    }

    private static void closeDb() throws Exception {
        TolinoDbHelper db = (TolinoDbHelper) getStatic(TolinoDbHelper.class, "instance");
        if (db != null) {
            db.close();
        }
        setStatic(TolinoDbHelper.class, "instance", null);
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** One album "Blue" by Ann with three 3-minute tracks in the Music folder, synced into the audio database. */
    static List<LocalBeanTrack> syncOneAlbum() throws Exception {
        store = FakeMediaStore.install();
        File music = Environment.getExternalStoragePublicDirectory("Music");
        store.addAlbum(1, "Blue", "Ann", 3);
        for (int i = 1; i <= 3; i++) {
            File f = store.addTrack(10 + i, 1, "Song " + i, "Ann", i, new File(music, "Blue/" + i + ".mp3"), 10);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Robolectric.buildIntentService(InitializationService.class, new Intent()).handleIntent();
        waitFor(() -> AudioSharedPrefsHelper.getInitServiceState() == AudioSharedPrefsHelper.InitServiceState.FINISHED);
        return TolinoDbHelper.getInstance(RuntimeEnvironment.getApplication()).selectReleaseById("ms_1").getTracksAsList(false);
    }

    /** Creates the playback service and hands its binder to the connection the audio delegate bound at start. */
    static AudioService connectService() {
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        connections.get(0).onServiceConnected(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
        // the system's list of running services, which AudioService.isServiceRunning reads
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AudioService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return service;
    }
}
