/*
 * Drives the global search activity against an AudioWorld that is signed in, has the default
 * shelves and has synced the cloud audiobooks, searching for voices. The first test follows the
 * listen tab from the result count to the shop count request, the one-section list and the detail
 * page intent. The second test clears every cover URL and checks what the release row still shows.
 * Singletons are dropped after each test.
 */
package de.meldalio.tolino.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The global search, listen tab: an audiobook synced from the cloud is found by the global search. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchAudioTest {

    @After
    public void tearDown() {
        AudioWorld.forgetSingletons();
    }

    @Test
    public void anAudiobookIsFoundInTheListenTabWithTheShopCountAndOpensItsDetailPage() {
        final AudioWorld world = new AudioWorld().signIn().defaultShelves();
        AudiobookCloudTest.sync();

        // brand_name selects the ottomedia brand, which also suffixes the detail page action
        // checked below.
        final GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(world.app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search_box);
        box.setText("voices");
        // Enter is sent as a key down followed by a key up, the way a real key press arrives.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        final TextView musicCount = (TextView) activity.findViewById(R.id.search_results_header_music_count);
        // The music count is shown in brackets, so [1] means one match in the music results.
        AudioWorld.waitFor(() -> "[1]".equals(musicCount.getText().toString()));

        activity.findViewById(R.id.search_results_header_music_button).performClick();
        // The shop count request and the shop prompt text both appear asynchronously after the tab
        // opens, so the test polls for both together.
        AudioWorld.waitFor(() -> world.server.lastRequest("GET", "/shop/audio/search/count") != null
                && AudioWorld.texts(activity.findViewById(R.id.container)).contains("Search for \"voices\" in the shop"));
        assertEquals("q=voices", world.server.lastRequest("GET", "/shop/audio/search/count").query);

        // one audiobook section: its header and the release
        ListView list = (ListView) activity.findViewById(R.id.category_list_view);
        ListAdapter adapter = list.getAdapter();
        // Footer views are subtracted, which leaves the section header at position 0 and the
        // release at position 1.
        assertEquals(2, adapter.getCount() - list.getFooterViewsCount());
        assertEquals("Audiobooks", adapter.getItem(0));

        // Position 1 is the release row. Clicking it should start the detail page, flagged as
        // called from global search and naming by id the first release stored with the THALIA
        // location.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        Intent detail = shadowOf(world.app).getNextStartedActivity();
        assertEquals("com.meldalio.tolino.audio.AUDIO_DETAIL_PAGE_ottomedia", detail.getAction());
        assertEquals(true, detail.getBooleanExtra("CALL_FROM_GLOBAL_SEARCH", false));
        assertEquals(world.db().selectReleasesByContentLocation(
                de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation.THALIA, false).get(0).getId(),
                detail.getStringExtra("RELEASE_ID"));
    }

    @Test
    public void anAudiobookWithoutCoverIsListedWithItsTitle() {
        final AudioWorld world = new AudioWorld().signIn().defaultShelves();
        AudiobookCloudTest.sync();
        ContentValues noCover = new ContentValues();
        noCover.putNull("imageUrl");
        // A null where clause updates every row of releases, so no release keeps an image URL.
        world.db().getDatabase().update("releases", noCover, null, null);

        final GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(world.app, GlobalSearchActivity.class).putExtra("brand_name", "ottomedia")).setup().get();
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search_box);
        box.setText("voices");
        // Only a key up is sent here, and the search is still expected to run.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        final TextView musicCount = (TextView) activity.findViewById(R.id.search_results_header_music_count);
        AudioWorld.waitFor(() -> "[1]".equals(musicCount.getText().toString()));
        activity.findViewById(R.id.search_results_header_music_button).performClick();
        // The list view and its adapter may not exist yet, so the poll checks both for null before
        // reading the header.
        AudioWorld.waitFor(() -> {
            ListView shown = (ListView) activity.findViewById(R.id.category_list_view);
            return shown != null && shown.getAdapter() != null && "Audiobooks".equals(shown.getAdapter().getItem(0));
        });

        ListView list = (ListView) activity.findViewById(R.id.category_list_view);
        View row = list.getAdapter().getView(1, null, list);
        // Without a cover, the row's only visible text must be this single string.
        assertEquals("[Quiet Voices Dora Ellis]", AudioWorld.texts(row).toString());
    }
}
