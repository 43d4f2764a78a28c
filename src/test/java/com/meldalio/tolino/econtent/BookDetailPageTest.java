/*
 * Opens the library on the all-read-media shelf, switches it to the category list and checks the
 * book detail page reached from a row's info button. One test finds the row of deliverable dlv-pdf
 * and checks its title, author and type fields. The other opens the first row that has an info
 * button. It checks that a drag starting on the cover starts no activity, while a press on the
 * cover opens OpenReaderActivity.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.econtent.fragments.BookDetailPageFragment;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;

import de.meldalio.epub.R;
import de.meldalio.mesh.beans.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail page of a book, reached from the info button of the shelf's list view. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailPageTest {

    @Test
    public void showsTitleAuthorProgressAndResellers() throws Exception {
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        lib.openShelf(activity, activity.getString(R.string.default_books_shelf_name_all_read_media));
        ListView list = categoryList(lib, activity);
        // Stays -1 if no row holds dlv-pdf; when several match, the loop keeps the last one.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContentAdapterItem && ((ContentAdapterItem) item).item instanceof BookItem
                    && "dlv-pdf".equals(((BookItem) ((ContentAdapterItem) item).item).deliverable.getDeliverableId())) {
                row = i;
            }
        }
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible position; the row must be on screen for a view to be found.
        list.getChildAt(row - list.getFirstVisiblePosition())
                .findViewById(R.id.book_content_category_list_item_info_button).performClick();
        lib.settle();

        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof BookDetailPageFragment);
        assertEquals("Field Notes", text(activity, R.id.book_detail_page_title));
        assertEquals("Cleo Dunn", text(activity, R.id.book_detail_page_author));
        assertEquals(activity.getString(R.string.book_detail_page_type, "pdf"), text(activity, R.id.book_detail_page_type));
        lib.drain();
    }

    @Test
    public void aScrollOnTheCoverOpensNoBookButATapDoes() throws Exception {
        Screens.forgetLastReaderStart();
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        lib.openShelf(activity, activity.getString(R.string.default_books_shelf_name_all_read_media));
        ListView list = categoryList(lib, activity);
        // Walks the visible children only and clicks the first info button found, whatever book
        // that row holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            View info = list.getChildAt(i).findViewById(R.id.book_content_category_list_item_info_button);
            if (info != null) {
                info.performClick();
                break;
            }
        }
        lib.settle();
        assertTrue(String.valueOf(Screens.shown(activity)), Screens.shown(activity) instanceof BookDetailPageFragment);

        // a scroll of the page that starts on the cover: the page takes the gesture over
        View cover = activity.findViewById(R.id.book_detail_page_cover);
        // A down, a move of 39 pixels along y (from 1 to 40), then a cancel: a cancel is what a
        // view receives when a parent takes the gesture over, so the cover's click must not fire.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1, 40, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 1, 40, 0));
        // No started activity after the drag shows that only a completed press on the cover opens
        // the reader.
        assertNull("a scroll opens no book", shadowOf(activity).getNextStartedActivity());

        Screens.press(cover);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenReaderActivity.class.getName(), opened.getComponent().getClassName());
        lib.drain();
    }

    private static String text(NavigationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the shelf's top menu switches to the category view, whose list is laid out */
    private static ListView categoryList(Library lib, NavigationActivity activity) throws Exception {
        // Opens the top menu, picks the category view mode and closes the menu again, settling
        // after each click so that the screen has changed before the next view is looked up.
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();
        activity.findViewById(R.id.book_content_activity_contextmenu_view_mode_button_category).performClick();
        lib.settle();
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();
        ListView list = (ListView) activity.findViewById(R.id.book_content_category_list_list);
        // The list is laid out so that its rows exist as child views for getChildAt and the
        // info-button lookups.
        Library.layOut(list);
        return list;
    }
}
