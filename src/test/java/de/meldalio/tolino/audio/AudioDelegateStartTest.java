/*
 * Checks that starting the application under Robolectric makes the audio delegate bind
 * AudioService. Connecting that binding must hand the service to AudioPlaybackController's player.
 * AudioTestSupport resets state before each test and cleans up after it.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.player.AudioPlaybackInterfaceAdapter;
import de.meldalio.tolino.audio.player.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The books Application runs the audio delegate's onCreate, which binds the playback service. */
@RunWith(RobolectricTestRunner.class)
public class AudioDelegateStartTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void booksApplicationStartsAudioDelegateWhichBindsThePlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(TolinoApplication.getInstance());

        // Robolectric records the binding instead of connecting it. The test completes the first
        // recorded connection with a created AudioService's binder, and the player adapter must
        // then return that same service instance.
        List<ServiceConnection> connections = shadowOf(app).getBoundServiceConnections();
        assertTrue("the delegate binds the audio service", !connections.isEmpty());

        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        connections.get(0).onServiceConnected(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
        assertSame(service, ((AudioPlaybackInterfaceAdapter) AudioPlaybackController.getPlayer()).getAudioService());
    }
}
