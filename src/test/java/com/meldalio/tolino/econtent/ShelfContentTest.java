/*
 * Robolectric tests that drive the books library of NavigationActivity through a Library helper
 * that signs in and syncs first. They open a shelf from the shelves grid, sort and search its
 * content grid and open a book in the reader. They also switch a newspaper shelf to list mode, and
 * multi-select books to add them to a shelf of one's own and remove them again. Each test builds
 * its own Library and ends with lib.drain(). After each UI action a test calls lib.settle() before
 * reading views, and it passes a condition to lib.until where content shows up later. titles reads
 * book titles from an adapter, and selectTwo enters multi-selection with two books.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.fragment.BookEmptyShelfFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.reader.activities.OpenReaderActivity;
import com.meldalio.tolino.util.SharedPrefsHelper;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BookItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content of a books shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfContentTest {

    @Test
    public void listsSortsSearchesAndOpensABook() throws Exception {
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        GridView shelves = (GridView) activity.findViewById(R.id.shelves_grid_view);
        // all starts at -1 and the loop keeps the last index whose shelf name equals the localized
        // "all read media" name. If no shelf matches it stays -1, and the click below then gets a
        // null child and position -1.
        int all = -1;
        for (int i = 0; i < shelves.getAdapter().getCount(); i++) {
            Shelf shelf = (Shelf) shelves.getAdapter().getItem(i);
            if (activity.getString(R.string.default_books_shelf_name_all_read_media).equals(shelf.getName())) {
                all = i;
            }
        }
        // The index is passed as both position and id. The shelf's fragment then replaces the
        // overview in R.id.container, which is checked next.
        shelves.performItemClick(shelves.getChildAt(all), all, all);
        lib.settle();
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container);
        // The fragment's string is the failure message, so a failing run shows what was in the
        // container instead ("null" if nothing was).
        assertTrue(String.valueOf(shown), shown instanceof EBooksShelfFragment);
        GridView grid = (GridView) activity.findViewById(R.id.media_content_grid_grid);
        // The synced account must yield three books. titles counts only book items, so other
        // adapter entries do not affect the count.
        lib.until(() -> titles(grid.getAdapter()).size() == 3);

        // sort by title through the top menu
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();
        // The sort-by-title button is only reachable once the top menu is open, which is why a
        // settle sits between the two clicks.
        activity.findViewById(R.id.book_content_activity_contextmenu_sorting_button_titel).performClick();
        lib.settle();
        // Expected order is alphabetical by title.
        assertEquals(Arrays.asList("A Small Garden", "Field Notes", "Night Train"), titles(grid.getAdapter()));

        // search the shelf from the action bar
        shadowOf(activity).getOptionsMenu().findItem(R.id.search_button).getActionView().performClick();
        lib.settle();
        ((EditText) activity.findViewById(R.id.actionbar_search_text)).setText("night");
        lib.settle();
        assertEquals(Arrays.asList("Night Train"), titles(grid.getAdapter()));

        // a tap on a book opens it in the reader
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        lib.settle();
        // the book is in the cloud and the test device is on a mobile network: the user agrees
        DialogFragment warning = (DialogFragment) activity.getFragmentManager().findFragmentByTag("networkTypeDialog");
        Library.clickText(warning.getDialog().getWindow().getDecorView(),
                activity.getString(R.string.download_over_mobile_network_warning_dialog_continue_button_text));
        lib.settle();
        // getNextStartedActivity hands back the next intent the activity started. After the
        // dialog, that intent must target the reader.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenReaderActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the deliverable's primary key. The default of -1 makes a missing extra
        // fail the comparison.
        assertEquals(DataFacade.getDeliverable("dlv-epub3").getPrimaryKey(),
                next.getLongExtra("com.meldalio.epub.application.EXTRA_DELIVERABLE_IDENTIFIER", -1));
        lib.drain();
    }

    @Test
    public void aSecondTapOnTheTopMenuSelectorWhileTheMenuClosesKeepsTheShelfOpen() throws Exception {
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        lib.openShelf(activity, activity.getString(R.string.default_books_shelf_name_all_read_media));
        // This first click opens the top menu.
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();

        // The two clicks run with no settle between them, so the second one arrives while the
        // menu's closing from the first is still pending. The check is that the shelf fragment
        // stays in the container.
        activity.findViewById(R.id.top_menu_selector).performClick();
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof EBooksShelfFragment);
        lib.drain();
    }

    @Test
    public void theListButtonOfANewspaperShelfSwitchesToTheListView() throws Exception {
        // The Library is built without syncing so the seeded account can be changed first. Item
        // "dlv-pdf" gets type "EPAPER" before signInAndSync runs, so the sync sees the changed
        // type.
        Library lib = new Library();
        lib.server.seededAccount().items.get("dlv-pdf").type = "EPAPER";
        lib.signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        lib.openShelf(activity, activity.getString(R.string.default_books_shelf_name_newspapers));
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();
        View list = activity.findViewById(R.id.book_content_activity_contextmenu_view_mode_button_list);
        // isShown is true only if the button and all of its ancestors are visible, so this checks
        // that the open menu offers the list mode for this shelf.
        assertTrue(list.isShown());
        list.performClick();
        lib.settle();
        activity.findViewById(R.id.top_menu_selector).performClick();
        lib.settle();
        // The choice is checked through the stored view-mode preference, not through the grid.
        assertEquals(ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST, ApplicationPreferencesManager.getInstance().getPrefBookViewMode());
        lib.drain();
    }

    /** Multi-selection, from a long press: add two books to a shelf of one's own, then remove them from it */
    @Test
    public void selectsTwoBooksAddsThemToAShelfAndRemovesThem() throws Exception {
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        // The shelf is created from the overview's add action; Enter on the name box submits it.
        shadowOf(activity).getOptionsMenu().findItem(R.id.add_shelf_button).getActionView().performClick();
        lib.settle();
        EditText name = (EditText) activity.findViewById(R.id.shelf_name_box);
        name.setText("Crime");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        lib.settle();

        // All books: long press, a second book, "add to other shelf", the new shelf
        NavigationActivity library = lib.openLibrary();
        lib.openShelf(library, library.getString(R.string.default_books_shelf_name_all_read_media));
        selectTwo(lib, library).findViewById(R.id.bottombar_positive_button).performClick();
        lib.settle();
        lib.openShelf(library, "Crime");
        GridView grid = (GridView) library.findViewById(R.id.media_content_grid_grid);
        // The new shelf must hold exactly the two selected books.
        lib.until(() -> titles(grid.getAdapter()).size() == 2);
        // The multi-selection flag kept in shared preferences is off again after the add.
        assertFalse(SharedPrefsHelper.getMultipleSelectionModeForLibrariesContent(library));

        // that shelf: long press, a second book, remove, confirm
        selectTwo(lib, library).findViewById(R.id.bottombar_negative_button).performClick();
        lib.settle();
        // The confirmation dialog is looked up by its tag, and its "from shelf" button removes the
        // books from this shelf only.
        DialogFragment confirm = (DialogFragment) library.getFragmentManager().findFragmentByTag("deleteDialogFragment");
        confirm.getDialog().findViewById(R.id.delete_dialog_from_shelf_button).performClick();
        // With both books gone the shelf is empty, so the container ends up showing the
        // empty-shelf fragment.
        lib.until(() -> library.getFragmentManager().findFragmentById(R.id.container) instanceof BookEmptyShelfFragment);
        assertFalse(SharedPrefsHelper.getMultipleSelectionModeForLibrariesContent(library));
        lib.drain();
    }

    /** a long press on the first book and a tap on the second: edit mode with both selected */
    private static NavigationActivity selectTwo(Library lib, NavigationActivity activity) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.media_content_grid_grid);
        // This waits for at least two titles because children 0 and 1 are used below.
        lib.until(() -> titles(grid.getAdapter()).size() >= 2);
        // The grid is laid out so that it has child views to press.
        Library.layOut(grid);
        grid.getChildAt(0).performLongClick();
        lib.settle();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        lib.settle();
        assertTrue(SharedPrefsHelper.getMultipleSelectionModeForLibrariesContent(activity));
        // The selection title is the localized pattern filled with 2 and the adapter's full count.
        // For example, on the three-book shelf the arguments are 2 and 3.
        assertEquals(MessageFormat.format(activity.getString(R.string.selected_items_no), 2, grid.getAdapter().getCount()),
                ((TextView) activity.findViewById(R.id.topbar_selection_title)).getText().toString());
        // The activity is returned so the caller can click a bottom-bar button on it directly.
        return activity;
    }

    /**
     * Titles are collected in adapter order, only from ContentAdapterItem entries that wrap a
     * BookItem. A null adapter gives an empty list, so an until condition simply stays false until
     * the adapter exists.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ContentAdapterItem && ((ContentAdapterItem) item).item instanceof BookItem) {
                titles.add(((BookItem) ((ContentAdapterItem) item).item).deliverable.getTitle());
            }
        }
        return titles;
    }
}
