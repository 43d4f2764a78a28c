/*
 * Drives NavigationActivity's recents home against rows put into the recents provider and against
 * ReplacementServer. Rows are inserted oldest first, so the book "Quiet Sea" is the newest: it is
 * shown in the stats area and centred in the CoverFlow. Taps on the cover flow, on a
 * recommendation and on the library link are checked through the intents and broadcasts
 * Robolectric records. A deleted file followed by a media scan must drop its row, while waitFor
 * and the tap loop turn the main looper until background loading finishes.
 */
package com.meldalio.tolino.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.RecentActivitiesContract.RecentActivities;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.recents.lib.R;
import com.meldalio.tolino.recents.ui.views.CoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.ReplacementServer;

/** The recent activities home as the navigation opens it, with its recommendations strip. */
@RunWith(RobolectricTestRunner.class)
public class RecentsHomeTest {

    /**
     * Creates an empty file; only its existence matters, since a row whose content path is missing
     * gets dropped.
     */
    private static String file(Application app, String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        new FileOutputStream(f).close();
        return f.getPath();
    }

    /**
     * Every row gets the same author and provider. The 5 ms sleep after the insert spaces the next
     * insert apart in time, so later rows are newer.
     */
    private static void row(ContentResolver resolver, String id, String title, String type, String path, int progress) throws Exception {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("author", "Ann Sea");
        v.put("mediatype", type);
        v.put("contentpath", path);
        v.put("provider", "ms_");
        v.put("progress", progress);
        resolver.insert(RecentActivities.CONTENT_URI, v);
        Thread.sleep(5);
    }

    /**
     * Checks the condition before each of at most 500 rounds, each sleeping 20 ms and moving the
     * looper 100 ms. The final assertTrue calls it once more, so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /**
     * Unlike ReaderKit.tap, this does not idle afterwards; callers run the looper themselves.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheLastItemsAndOpensThem() throws Exception {
        ReplacementServer.start().reset();
        final Application app = RuntimeEnvironment.getApplication();
        ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(false);
        ContentResolver resolver = app.getContentResolver();
        // "gone" points at a path never created, "a1" is audio with progress -1, and "7" is a book
        // at 40; inserted last, "7" is the newest row.
        row(resolver, "gone", "Lost Book", "books", new File(app.getFilesDir(), "missing.epub").getPath(), 10);
        row(resolver, "a1", "Train Songs", "audio", file(app, "track.mp3"), -1);
        row(resolver, "7", "Quiet Sea", "books", file(app, "sea.epub"), 40);

        final Activity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.stat_title) != null
                && "Quiet Sea".equals(((TextView) activity.findViewById(R.id.stat_title)).getText().toString()));
        assertEquals("Ann Sea", ((TextView) activity.findViewById(R.id.stat_sub_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stats_progress).getVisibility());

        // a row whose file is gone is dropped from the provider
        Cursor c = resolver.query(RecentActivities.CONTENT_URI, null, null, null, null);
        // Of the three rows, only the two with existing files remain.
        assertEquals(2, c.getCount());
        c.close();

        // tapping the centred cover (the newest item, a book) opens it in the reader
        final CoverFlow coverFlow = (CoverFlow) activity.findViewById(R.id.coverFlow);
        // Measured and laid out by hand at 480x320, so the centre point 240,160 used by the taps
        // lies on the centred cover.
        coverFlow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        coverFlow.layout(0, 0, 480, 320);
        Intent reader = null;
        // the covers load in the background; the tap hits only once they are drawn
        for (int i = 0; i < 200 && reader == null; i++) {
            // Each try idles, draws and taps once. Up to 200 tries give the background cover
            // loading time, and the loop ends at the first started activity.
            shadowOf(Looper.getMainLooper()).idle();
            coverFlow.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
            tap(coverFlow, 240, 160);
            reader = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals("ACTION_START_READER_FROM_DELIVERABLE_ottomedia", reader.getAction());
        // The row's _id "7" arrives in the reader intent as the long 7.
        assertEquals(7, reader.getLongExtra("com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER", -1));

        // the next item, a track, is played by the audio player
        coverFlow.setPosition(1);
        coverFlow.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        tap(coverFlow, 240, 160);
        // The audio player is started by a broadcast, not an activity, so the most recent
        // broadcast is the one checked.
        Intent play = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("de.meldalio.tolino.ACTION_START_PLAYER_FROM_AUDIO_ottomedia", play.getAction());
        assertEquals(new File(app.getFilesDir(), "track.mp3").getPath(), play.getStringExtra("extra_audio_path"));

        // the strip shows the book recommendations the app fetched from the server
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.recomms)).getChildCount() == 2);
        assertEquals("Recommended by eBooks", ((TextView) activity.findViewById(R.id.recommendation_title)).getText().toString());

        // a tapped recommendation opens the book shop on its page
        tap(((ViewGroup) activity.findViewById(R.id.recomms)).getChildAt(0).findViewById(R.id.recomm_cover), 5, 5);
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meldalio.tolino.books.START_SHOP_ottomedia", shop.getAction());
        // getNextStartedActivity now returns the shop intent, because the reader intent was
        // already taken from the queue. Its url lies under the server's product pages.
        assertTrue(shop.getStringExtra("url").startsWith(ReplacementServer.BASE + "/shop/product/"));

        // the library link leaves the home screen for the library
        activity.findViewById(R.id.ebook_library_link).performClick();
        Intent library = shadowOf(app).getNextStartedActivity();
        assertEquals("de.meldalio.ottomedia.books.START_APPLICATION", library.getAction());
        assertEquals("launch_books_all_content_shelf", library.getStringExtra("launch_books_all_content_shelf"));
        // Leaving for the library also finishes the home activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookDeletedWhileShownLeavesOnTheMediaScan() throws Exception {
        ReplacementServer.start().reset();
        final Application app = RuntimeEnvironment.getApplication();
        ApplicationPreferencesManager.getInstance().setPrefShowFTULogin(false);
        ContentResolver resolver = app.getContentResolver();
        row(resolver, "a1", "Train Songs", "audio", file(app, "track.mp3"), -1);
        row(resolver, "7", "Quiet Sea", "books", file(app, "sea.epub"), 40);

        final Activity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.stat_title) != null
                && "Quiet Sea".equals(((TextView) activity.findViewById(R.id.stat_title)).getText().toString()));

        // the shown book is deleted, and the media scanner then reports its folder
        assertTrue(new File(app.getFilesDir(), "sea.epub").delete());
        // The broadcast carries the files directory, the folder that held the deleted book, as its
        // data URI; the home then shows the audio row instead.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(app.getFilesDir())));
        waitFor(() -> "Train Songs".equals(((TextView) activity.findViewById(R.id.stat_title)).getText().toString()));
        Cursor c = resolver.query(RecentActivities.CONTENT_URI, null, null, null, null);
        // Only the audio row is left in the provider.
        assertEquals(1, c.getCount());
        c.close();
    }
}
