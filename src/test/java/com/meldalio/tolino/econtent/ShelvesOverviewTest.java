/*
 * One Robolectric test walks through the books shelves overview. It checks the default shelves,
 * creates a shelf, renames it and deletes it in edit mode, runs a sync that must reach the server,
 * and opens the shop. The helpers read state fresh on every call: shown returns the fragment in
 * the container, menu the options menu from the activity's shadow, shelfNames the names in the
 * shelves grid, and tileName the name field of one laid-out tile. After each change the library is
 * opened again through lib.openLibrary(), and the check runs on that new activity.
 */
package com.meldalio.tolino.econtent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.fragment.BookEmptyShelfFragment;
import com.meldalio.tolino.android.ui.activities.CreateShelfFragment;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.econtent.fragments.BookShopFragment;

import de.meldalio.epub.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelves overview of the books library. */
@RunWith(RobolectricTestRunner.class)
public class ShelvesOverviewTest {

    @Test
    public void showsShelvesCreatesRenamesDeletesSyncsAndOpensShop() throws Exception {
        Library lib = new Library().signInAndSync();
        NavigationActivity activity = lib.openLibrary();
        assertTrue(shown(activity) instanceof BookShelvesOverviewFragment);
        List<String> names = shelfNames(activity);
        assertTrue(names.toString(), names.contains(activity.getString(R.string.default_books_shelf_name_all_read_media)));
        assertTrue(names.toString(), names.contains(activity.getString(R.string.default_books_shelf_name_books)));

        // create: the menu's add button, a name, Enter
        menu(activity).findItem(R.id.add_shelf_button).getActionView().performClick();
        lib.settle();
        assertTrue(shown(activity) instanceof CreateShelfFragment);
        EditText name = (EditText) activity.findViewById(R.id.shelf_name_box);
        name.setText("Crime");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Creating a shelf opens it, and since it holds no books yet the empty-shelf fragment is
        // shown.
        lib.until(() -> shown(activity) instanceof BookEmptyShelfFragment);

        // Going back and opening a fresh library activity is what makes the overview list the new
        // shelf.
        activity.onBackPressed();
        lib.settle();
        NavigationActivity library = lib.openLibrary();
        lib.until(() -> shelfNames(library).contains("Crime"));

        // rename in edit mode, then done
        menu(library).findItem(R.id.edit_button).getActionView().performClick();
        lib.settle();
        EditText shelfName = tileName(library, "Crime");
        // requestFocus returns true only if the field took focus, so this checks that the name is
        // editable in edit mode.
        assertTrue(shelfName.requestFocus());
        shelfName.setText("Thrillers");
        // The done button commits the rename, which is read back from a newly opened library.
        library.findViewById(R.id.done_edit_mode).performClick();
        lib.settle();
        assertTrue(shelfNames(lib.openLibrary()).contains("Thrillers"));

        // delete in edit mode, then done
        NavigationActivity again = lib.openLibrary();
        menu(again).findItem(R.id.edit_button).getActionView().performClick();
        lib.settle();
        ((View) tileName(again, "Thrillers").getParent().getParent()).findViewById(R.id.delete_shelf_item_icon).performClick();
        again.findViewById(R.id.done_edit_mode).performClick();
        lib.settle();
        assertFalse(shelfNames(lib.openLibrary()).contains("Thrillers"));

        // sync against the server
        NavigationActivity synced = lib.openLibrary();
        // The request count is taken before the sync. The sync counts as done once the server has
        // seen more requests, and a GET to /mesh must be among them.
        int before = lib.server.requests().size();
        menu(synced).findItem(R.id.sync_button).getActionView().findViewById(R.id.sync_button_image).performClick();
        lib.until(() -> lib.server.requests().size() > before);
        assertNotNull(lib.server.lastRequest("GET", "/mesh"));

        // shop
        lib.settle();
        // The options menu is rebuilt before the shop item's action view is looked up.
        synced.invalidateOptionsMenu();
        lib.settle();
        menu(synced).findItem(R.id.shop_menu_button).getActionView().performClick();
        lib.settle();
        assertTrue(String.valueOf(shown(synced)), shown(synced) instanceof BookShopFragment);
        lib.drain();
    }

    private static Fragment shown(NavigationActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Menu menu(NavigationActivity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    private static List<String> shelfNames(NavigationActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.shelves_grid_view);
        List<String> names = new ArrayList<>();
        // A null grid, which happens when the overview is not shown, gives an empty list.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((Shelf) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static EditText tileName(NavigationActivity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.shelves_grid_view);
        // The grid is laid out at a fixed size because its tiles exist as child views only after
        // layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            EditText text = (EditText) grid.getChildAt(i).findViewById(R.id.shelf_name);
            if (text != null && name.equals(text.getText().toString())) {
                return text;
            }
        }
        // This is reached when no laid-out tile carries the name, including tiles that did not fit
        // into the 1920-pixel height.
        throw new AssertionError("no tile " + name);
    }
}
