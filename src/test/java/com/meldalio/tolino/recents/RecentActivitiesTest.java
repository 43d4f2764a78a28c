/*
 * Exercises the recents content provider through the application's ContentResolver, and the
 * recents InitializationService. Rows with distinct ids are read back newest first as a
 * semicolon-joined title string, then deleted by item URI and by the clear-all URI. Further cases
 * check refused inserts, MIME types and which init service gets started.
 */
package com.meldalio.tolino.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;

import com.meldalio.commons.content_provider.RecentActivitiesContract.RecentActivities;
import com.meldalio.tolino.recents.initservice.AudioAppInitStrategy;
import com.meldalio.tolino.recents.initservice.InitializationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The recents provider (as the manifest registers it) and the recents init service. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivitiesTest {

    private static ContentValues row(String id, String title) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("mediatype", "books");
        v.put("progress", 10);
        return v;
    }

    /**
     * Sorted by last_modified DESC and joined with a trailing ';', so three rows read
     * "third;second;first;" and an empty table reads "".
     */
    private static String titles(ContentResolver resolver) throws InterruptedException {
        Cursor c = resolver.query(RecentActivities.CONTENT_URI, null, null, null, "last_modified DESC");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(c.getColumnIndex("title"))).append(';');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void storesUpdatesOrdersDeletesAndClearsRows() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(RecentActivities.CONTENT_URI, row("1", "first"));
        // The short sleeps space the inserts apart in time, and the newest-first order the
        // assertions expect relies on that.
        Thread.sleep(5);
        resolver.insert(RecentActivities.CONTENT_URI, row("2", "second"));
        Thread.sleep(5);
        resolver.insert(RecentActivities.CONTENT_URI, row("3", "third"));
        assertEquals("third;second;first;", titles(resolver));

        // the same _id again updates the row and makes it the newest
        Thread.sleep(5);
        resolver.insert(RecentActivities.CONTENT_URI, row("1", "first again"));
        assertEquals("first again;third;second;", titles(resolver));

        // Deleting by item URI removes only row 2 and returns the count 1.
        assertEquals(1, resolver.delete(RecentActivities.CONTENT_ID_URI_BASE.buildUpon().appendPath("2").build(), null, null));
        assertEquals("first again;third;", titles(resolver));

        // clear_all ignores the caller's selection
        assertEquals(2, resolver.delete(RecentActivities.CLEAR_ALL_URI, "_id = ?", new String[]{"3"}));
        assertEquals("", titles(resolver));
    }

    @Test
    public void insertOnAnItemUriIsRefusedAndTypesFollowTheUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            // An insert on an item URI must fail with SQLException. fail() sits inside the try,
            // but it throws AssertionError, which the catch does not take.
            resolver.insert(RecentActivities.CONTENT_ID_URI_BASE.buildUpon().appendPath("7").build(), row("7", "x"));
            fail("insert for an id must throw");
        } catch (SQLException expected) {
        }
        assertEquals("vnd.android.cursor.dir/vnd." + com.meldalio.commons.content_provider.RecentActivitiesContract.AUTHORITY
                + ".recent_activities", resolver.getType(RecentActivities.CONTENT_URI));
        // The clear-all URI has no MIME type, so getType returns null.
        assertNull(resolver.getType(RecentActivities.CLEAR_ALL_URI));
    }

    @Test
    public void initServiceStartsTheAppInitServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Started services are cleared first, so the queue holds only what handleIntent starts.
        shadowOf(app).clearStartedServices();
        // The audio init service declares the audio init action in the manifest.
        ComponentName audioInit = new ComponentName(app, "de.meldalio.tolino.audio.initservice.InitializationService");

        Robolectric.buildIntentService(InitializationService.class, new Intent(app, InitializationService.class))
                .create().handleIntent();

        // handleIntent runs onHandleIntent on the test thread, so the audio start is already
        // queued when it is read here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioAppInitStrategy.RUN_AUDIO_INIT_SERVICE_ACTION, started.getAction());
        assertEquals(audioInit, started.getComponent());
        // no video app is installed, so nothing else is started
        assertNull(shadowOf(app).getNextStartedService());
    }
}
