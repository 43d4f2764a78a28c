/*
 * Drives shelf creation in the navigation activity twice. First it runs with arguments carrying
 * one selected book and expects the new shelf to open with that single item in its grid. Then it
 * uses the add-shelf menu action with no selection and expects the empty-shelf screen, whose shop
 * action opens the book shop. The name helper types a name and presses Enter to confirm, and shown
 * reads the container's fragment, which the waits poll.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.fragment.BookEmptyShelfFragment;
import com.meldalio.tolino.android.ui.activities.CreateShelfFragment;
import com.meldalio.tolino.econtent.fragments.BookShopFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.util.FragmentUtils;

import de.meldalio.epub.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new shelf made from selected books opens with them; a new empty shelf offers the shop. */
@RunWith(RobolectricTestRunner.class)
public class CreateShelfTest {

    @Test
    public void createsAShelfWithTheSelectedItemsAndAnEmptyShelfWithItsShopLink() throws Exception {
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();

        // the arguments the shelves adapter hands on when items are being added to a new shelf
        ArrayList<ShelfItem> selected = new ArrayList<>();
        // dlv-pdf serves as both ids of the item, typed as a book.
        selected.add(new ShelfItem("dlv-pdf", "dlv-pdf", ContentType.BOOK));
        Bundle args = new Bundle();
        args.putSerializable("SHELF_TYPE", Shelf.ShelfType.BOOK);
        // The flag is stored as a Serializable Boolean under the key the fragment reads for edit
        // mode.
        args.putSerializable("IS_SHELF_IN_EDIT_MODE", true);
        args.putSerializable("SELECTED_SHELF_ITEM_IDS", selected);
        Fragment create = new CreateShelfFragment();
        create.setArguments(args);
        FragmentUtils.replaceFragment(activity.getFragmentManager(), R.id.container, create, true);
        lib.settle();
        // Typing alone does not create the shelf; the Enter key sent by name submits it.
        name(activity, "Field trips");
        lib.until(() -> shown(activity) instanceof EBooksShelfFragment);
        GridView grid = (GridView) activity.findViewById(R.id.media_content_grid_grid);
        // The grid's adapter can appear after the fragment is shown, so the wait covers both; a
        // count of 1 is the one selected book.
        lib.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        // a shelf made without items is shown empty, with the shop in its menu
        NavigationActivity library = lib.openLibrary();
        // The click goes to the item's action view, as a tap on it would.
        shadowOf(library).getOptionsMenu().findItem(R.id.add_shelf_button).getActionView().performClick();
        lib.settle();
        name(library, "Later");
        lib.until(() -> shown(library) instanceof BookEmptyShelfFragment);
        // Rebuilds the options menu for the empty-shelf screen so the shop item can be found on
        // it.
        library.invalidateOptionsMenu();
        lib.settle();
        shadowOf(library).getOptionsMenu().findItem(R.id.shop_menu_button).getActionView().performClick();
        lib.settle();
        // On failure, the message names the fragment actually shown.
        assertTrue(String.valueOf(shown(library)), shown(library) instanceof BookShopFragment);
        lib.drain();
    }

    private static void name(NavigationActivity activity, String name) {
        EditText box = (EditText) activity.findViewById(R.id.shelf_name_box);
        box.setText(name);
        // Only the key-down event of Enter is dispatched.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static Fragment shown(NavigationActivity activity) {
        // Returns null when the container holds no fragment.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }
}
