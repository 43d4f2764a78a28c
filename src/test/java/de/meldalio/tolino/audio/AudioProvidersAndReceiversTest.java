/*
 * Tests the app's content providers through the ContentResolver, and one broadcast receiver. The
 * provider test syncs an album and runs a global-search style join query. It then writes a
 * recommendation row straight into the database and reads it back through its provider. Last, it
 * asks the search-in-shop provider for a count, which is answered by a local stub server. The
 * receiver test first checks that the receiver is registered for the wizard's broadcast, then that
 * it stores the chosen country in preferences.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.AudioContract;
import com.meldalio.commons.content_provider.RecommendationsContract;
import com.meldalio.commons.content_provider.SearchInShopContract;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.receiver.StartupWizardReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

/** The audio, recommendations and search-in-shop providers answer; the startup-wizard receiver stores the chosen country. */
@RunWith(RobolectricTestRunner.class)
public class AudioProvidersAndReceiversTest {

    @Before
    public void setUp() throws Exception {
        AudioTestSupport.freshState();
    }

    @After
    public void tearDown() throws Exception {
        AudioTestSupport.cleanUp();
    }

    @Test
    public void providersAnswerTheirQueries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The synced album supplies the track and release rows that the join query matches.
        AudioTestSupport.syncOneAlbum();

        // the global search's music query
        Cursor tracks = app.getContentResolver().query(AudioContract.Tracks.CONTENT_JOIN_URI,
                new String[]{"tracks.id", "tracks.title", "releases.title", "appearsAs"},
                "(tracks.title LIKE ? OR releases.title LIKE ? OR appearsAs LIKE ?) AND NOT releases.isDeleted",
                new String[]{"%Song 2%", "%Song 2%", "%Song 2%"}, null);
        // All three LIKE arguments are "%Song 2%", so only the track titled "Song 2" matches. The
        // projection order puts the track title in column 1, the release title in column 2 and
        // appearsAs in column 3, which gives "Song 2", "Blue" and "Ann".
        assertTrue(tracks.moveToFirst());
        assertEquals("Song 2", tracks.getString(1));
        assertEquals("Blue", tracks.getString(2));
        assertEquals("Ann", tracks.getString(3));
        tracks.close();

        // The row is inserted with raw SQL through the helper's writable database, so the provider
        // only has to read it back.
        TolinoDbHelper.getInstance(app).getWritableDatabase().execSQL(
                "INSERT INTO recommendations (id, releaseId, url, imageUrl) VALUES (?, ?, ?, ?)",
                new Object[]{"r1", "new_release", "http://127.0.0.1/shop/r1", "http://127.0.0.1/cover/r1.png"});
        Cursor recommendations = app.getContentResolver().query(RecommendationsContract.Recommendations.CONTENT_URI, null, null, null, null);
        assertTrue(recommendations.moveToFirst());
        assertEquals("http://127.0.0.1/shop/r1", recommendations.getString(recommendations.getColumnIndex("url")));
        recommendations.close();

        // Resetting the stub server makes lastRequest report only the request that this query
        // causes.
        ReplacementServer server = ReplacementServer.start();
        server.reset();
        // The search term goes in selectionArgs with a null selection. The test checks that it
        // reaches the count endpoint's query string, and only asks that the returned count is not
        // negative.
        Cursor count = app.getContentResolver().query(Uri.parse("content://" + SearchInShopContract.AUTHORITY + "/search_audiobooks_shop"),
                null, null, new String[]{"tale"}, null);
        assertTrue(count.moveToFirst());
        assertEquals(server.lastRequest("GET", "/shop/audio/search/count").query.contains("tale"), true);
        assertTrue(count.getInt(0) >= 0);
        count.close();
    }

    /**
     * Compares class names, because the shadow returns receiver instances. It returns true when
     * any receiver registered for the intent is of the given class, and it sends nothing.
     */
    private static boolean receives(Application app, Intent intent, Class<? extends BroadcastReceiver> receiver) {
        List<String> names = new ArrayList<>();
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent)) {
            names.add(r.getClass().getName());
        }
        return names.contains(receiver.getName());
    }

    @Test
    public void startupWizardBroadcastIsHandled() {
        Application app = RuntimeEnvironment.getApplication();
        Intent country = new Intent("com.meldalio.tolino.startupwizard.COUNTRY_CHOSEN")
                .putExtra("com.meldalio.tolino.startupwizard.COUNTRY_STRING", "AT");
        // Checking registration first means a failure at the preference assertion cannot come from
        // a receiver that was never registered.
        assertTrue(receives(app, country, StartupWizardReceiver.class));
        app.sendBroadcast(country);
        // The broadcast is delivered on the main looper, so the looper is drained before the
        // preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals("AT", ApplicationPreferencesManager.getInstance().getPrefCountrySelection());

    }
}
