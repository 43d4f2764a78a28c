/*
 * Checks that the books init service, run once through Robolectric's intent service builder on a
 * fresh Library, broadcasts its states on the local action "bookinitreceiver". The test expects
 * "started" first and "stopped" at the end, marks book initialization as done, and leaves the demo
 * deliverable in the library. A receiver registered before the service runs collects each STATE
 * extra in arrival order.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.meldalio.tolino.android.services.BooksInitService;
import com.meldalio.tolino.app.TolinoApplication;

import de.meldalio.mesh.DataFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The books init service runs its init and demo-content steps and broadcasts its state. */
@RunWith(RobolectricTestRunner.class)
public class BooksInitServiceTest {

    @Test
    public void initAndDemoContentBroadcastTheirState() throws Exception {
        Library lib = new Library();
        final List<String> states = new ArrayList<>();
        // LocalBroadcastManager only reaches receivers already registered, so this must come
        // before handleIntent or the "started" state would be lost.
        LocalBroadcastManager.getInstance(lib.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("STATE"));
            }
        }, new IntentFilter("bookinitreceiver"));

        Intent start = new Intent(lib.app, BooksInitService.class);
        Robolectric.buildIntentService(BooksInitService.class, start).create().handleIntent();
        // until pumps queued BackendService starts and the main looper, up to 200 rounds with 50
        // ms pauses, and fails after about 10 s if "stopped" never arrives.
        lib.until(() -> states.contains("stopped"));

        assertEquals("started", states.get(0));
        assertTrue(TolinoApplication.getInstance().isBookInitializationDone());
        // the demo step put the demo account's book in the library
        assertEquals("A Small Garden", DataFacade.getDeliverable("dlv-epub2").getTitle());
        // Waits for AsyncTask's serial executor to empty, so no task is left on the next test's
        // main looper.
        lib.drain();
    }
}
