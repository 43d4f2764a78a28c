/*
 * Opens the publishing archive for deliverable dlv-epub3 through startCollectionFor, which must
 * start EBooksCollectionActivity, then builds that activity from the recorded intent. The first
 * test expects one issue titled "Night Train" in its list. The second switches the view mode with
 * the category button and checks that the button is selected and the same issue still heads the
 * list.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.econtent.activities.EBooksCollectionActivity;
import com.meldalio.tolino.utils.econtent.BookAdapterItemUtils;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The publishing archive lists the issues of a publishing. */
@RunWith(RobolectricTestRunner.class)
public class PublishingArchiveTest {

    @Test
    public void listsTheIssuesOfThePublishing() throws Exception {
        Library lib = new Library().signInAndSync();
        BeanDeliverable issue = DataFacade.getDeliverable("dlv-epub3");
        // A new shelf with a random id and type ALL_READ_MEDIA serves as the shelf the archive is
        // opened from.
        Shelf all = new Shelf(UUID.randomUUID().toString(), "All", Shelf.ShelfType.ALL_READ_MEDIA);
        BookAdapterItemUtils.startCollectionFor(lib.app, issue, all);
        // Robolectric records the started intent instead of launching it; a null here would fail
        // on getComponent below.
        Intent started = shadowOf(lib.app).getNextStartedActivity();
        assertEquals(EBooksCollectionActivity.class.getName(), started.getComponent().getClassName());

        EBooksCollectionActivity archive = Robolectric.buildActivity(EBooksCollectionActivity.class, started).setup().get();
        ListView issues = (ListView) archive.findViewById(R.id.content);
        // The list's adapter may not be set yet when setup returns, so the test waits for it
        // before counting.
        lib.until(() -> issues.getAdapter() != null);
        assertEquals(1, issues.getAdapter().getCount());
        // Each item of the adapter is the issue's title string.
        assertEquals("Night Train", issues.getAdapter().getItem(0));
        lib.drain();
    }

    @Test
    public void anotherViewModeKeepsTheIssuesListed() throws Exception {
        Library lib = new Library().signInAndSync();
        Shelf all = new Shelf(UUID.randomUUID().toString(), "All", Shelf.ShelfType.ALL_READ_MEDIA);
        BookAdapterItemUtils.startCollectionFor(lib.app, DataFacade.getDeliverable("dlv-epub3"), all);
        Intent started = shadowOf(lib.app).getNextStartedActivity();
        EBooksCollectionActivity archive = Robolectric.buildActivity(EBooksCollectionActivity.class, started).setup().get();
        ListView issues = (ListView) archive.findViewById(R.id.content);
        lib.until(() -> issues.getAdapter() != null);

        // the screen opens in the grid mode; the category button switches away from it
        archive.findViewById(R.id.book_content_activity_contextmenu_view_mode_button_category).performClick();
        // Runs the work the click posted to the main looper before the selection state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(archive.findViewById(R.id.book_content_activity_contextmenu_view_mode_button_category).isSelected());
        // Reads the list's current adapter, so a mode switch that replaced it would be checked
        // too.
        assertEquals("Night Train", issues.getAdapter().getItem(0));
        lib.drain();
    }
}
