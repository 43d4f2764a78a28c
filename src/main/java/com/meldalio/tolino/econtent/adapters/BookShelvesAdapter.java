/*
 * Supplies the book-specific parts of the shelf overview adapter: the "add new" cell layout, cover
 * cell size, content type and how a shelf cover is drawn. The constructor passes the moved and
 * second shelf to the superclass, then sets the inherited selection, edit-mode and current-shelf
 * fields and fixes the shelf type to BOOK.
 */
package com.meldalio.tolino.econtent.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.android.adapter.ShelvesAdapter;
import com.meldalio.tolino.android.fragment.ShelfFragmentCallback;

import de.meldalio.epub.R;

import java.util.ArrayList;

/**
 * The adapter used for the shelves fragment for every
 * shelf in the list. This adapter handles shelves
 * of the type Shelf.ShelfType.BOOK.
 */
public class BookShelvesAdapter extends ShelvesAdapter {

    Bitmap defaultBitmap = null;

    public BookShelvesAdapter(Activity context, ShelfFragmentCallback shelfCallback, ArrayList<ShelfItem> selectedItems, boolean isEditMode, boolean includeDefaultShelves, Shelf currentShelf, ArrayList<ShelfItem> currentShelfItems, Shelf movedShelf, ArrayList<ShelfItem> movedItems, Shelf secondShelf) {
        // Only the move-related arguments go to the superclass; the rest are assigned to inherited
        // fields after it returns.
        super(context, shelfCallback, movedShelf, movedItems, secondShelf);

        this.selectedItems = selectedItems;
        this.isShelfInEditMode = isEditMode;
        shelftype = Shelf.ShelfType.BOOK;
        this.includeDefaultShelves = includeDefaultShelves;
        this.currentShelf = currentShelf;
        this.currentShelfItems = currentShelfItems;
    }

    @Override
    protected View getAddNewItemLayoutView(ViewGroup parent) {
        return layoutInflater.inflate(R.layout.book_shelf_add_new_item, parent, false);
    }

    @Override
    protected int getItemLayoutHeight(boolean plusSpacing) {
        Resources r = context.getResources();

        // Cell height is the cover height, with the grid spacing added when plusSpacing is set.
        int height = r.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_height);
        if (plusSpacing)
            height += r.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_spacing);

        return height;
    }

    @Override
    protected int getItemLayoutWidth(boolean plusSpacing) {
        Resources r = context.getResources();

        // Width is three quarters of the cover height, truncated toward zero before spacing is
        // added, for example a height of 201 px gives 150 px.
        int width = (int)(r.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_height) * 0.75);
        if (plusSpacing)
            width += r.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_spacing);

        return width;
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.BOOK;
    }

    @Override
    protected void setShelfCover(Shelf shelf, final ViewHolder caller) {
        // The cover is built from the shelf with fixed false and null arguments, and the caller's
        // ViewHolder is not otherwise changed.
        caller.coverArt.initializeForBookShelfCover(imageProvider, shelf, false, null, null, false);
    }
}
