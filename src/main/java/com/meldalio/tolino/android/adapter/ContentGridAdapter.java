/*
 * Abstract grid adapter for shelf content that keeps two lists: allContentList holds everything
 * loaded, and contentList holds the subset the GridView shows. filterBy rebuilds contentList from
 * allContentList, while deleteItem and updateContentList change both lists and then call
 * notifyDataSetChanged. getView inflates a cell or reuses one through the ViewHolder tag, sets the
 * checkbox and selection overlay from the multi-selection handler, and then calls the subclass
 * hooks that fill the cell. Clicks go to one of two subclass handlers depending on whether
 * multi-selection mode is active, and a long press switches that mode on.
 */
package com.meldalio.tolino.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.utils.business.BooksShelfUtils;
import com.meldalio.tolino.utils.econtent.BookBaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ContentGridAdapter extends BaseAdapter implements EnhancedAbsScrollViewContainer.EnhancedAbsScrollViewContainerController, BookBaseAdapter, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * An item whose cover equals this marker counts as a placeholder: filterBy trims such items
     * from the end of allContentList, and getAllContentListSize leaves them out of the count.
     */
    public static final String DUMMY = "DUMMY";
    protected Activity context;
    protected CoverImageProvider<Bitmap> imageProvider;
    /**
     * Backs getCount and getItem, so it always holds exactly what the grid displays;
     * allContentList is the unfiltered source that filterBy reads from.
     */
    protected List<ContentAdapterItem> contentList;
    protected List<ContentAdapterItem> allContentList;
    protected Shelf shelf;
    /**
     * Captured from the parent of the first getView call rather than passed in.
     */
    protected GridView gridView;
    protected int noDummyItems;
    /**
     * Read from resources once per instance; isLastRow uses it to work out where the last row
     * starts.
     */
    protected final int numberOfGridItemsPerLine = TolinoApplication.getInstance().getResources().getInteger(R.integer.application_content_grid_numColumns);
    protected boolean isShelfInEditMode;
    protected ShelfContentMultiSelectionHandler multiSelectionHandler;

    public ContentGridAdapter(Activity c, List<ContentAdapterItem> contentList, ShelfContentMultiSelectionHandler multiSelectionHandler, Shelf shelf) {
        context = c;
        this.multiSelectionHandler = multiSelectionHandler;
        this.imageProvider = new CoverImageProvider<>();
        this.shelf = shelf;
        // Both lists are copies (or new empty lists), so later changes never touch the caller's
        // list, and no other method needs to check for null.
        if (contentList == null) {
            this.contentList = new ArrayList<>();
            this.allContentList = new ArrayList<>();
        } else {
            this.contentList = new ArrayList<>(contentList);
            this.allContentList = new ArrayList<>(contentList);
        }
    }

    /**
     * Removes every entry whose content item id matches, not just the first one; entries with a
     * null item are kept. The id must be non-null because id.equals is called on it.
     */
    private void deleteFromContentList(List<ContentAdapterItem> contentList, String id) {

        final Iterator<ContentAdapterItem> iterator = contentList.iterator();

        synchronized (contentList) {

            while (iterator.hasNext()) {

                final ContentAdapterItem contentAdapterItem = iterator.next();

                if (contentAdapterItem.item != null && id.equals(contentAdapterItem.item.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void deleteItem(String id) {
        // Removing from both lists stops the item from coming back when an empty filter restores
        // contentList from allContentList.
        deleteFromContentList(contentList, id);
        deleteFromContentList(allContentList, id);
        notifyDataSetChanged();
    }

    public void filterBy(String filter) {

        // A null or empty filter means no filtering, so contentList becomes the full list again.
        if (filter == null || filter.length() == 0) {
            contentList.clear();
            contentList.addAll(allContentList);
            notifyDataSetChanged();
        } else {

            // Trims trailing DUMMY placeholders from allContentList itself, so they are gone for
            // good and not just hidden. It stops at the first entry from the end that is not a
            // dummy or has a null item, so [A, B, D, D] becomes [A, B], while [A, D, B] keeps its
            // D.
            while (allContentList.size() > 0 && allContentList.get(allContentList.size() - 1).item != null && allContentList.get(allContentList.size() - 1).item.getCover() != null && allContentList.get(allContentList.size() - 1).item.getCover().equals(DUMMY)) {
                allContentList.remove(allContentList.size() - 1);
            }

            List<ContentAdapterItem> filteredTracks = new ArrayList<>();
            for (int i = 0; i < allContentList.size(); i++) {
                // Matching is left to each item's containsIgnoreCase, and the original order is
                // kept.
                if (allContentList.get(i).containsIgnoreCase(filter)) {
                    filteredTracks.add(allContentList.get(i));
                }
            }

            contentList.clear();
            contentList.addAll(filteredTracks);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list: if a caller changes it, the adapter's data changes without
     * notifyDataSetChanged.
     */
    public List<ContentAdapterItem> getAllContentList() {
        return allContentList;
    }

    /**
     * returns allContentList size without dummies
     */
    public int getAllContentListSize() {

        // If any entry has a null item, the method returns the full size, dummies included. For
        // [A, DUMMY, null-item] the counter reaches 1 at A, skips the dummy, then hits the null
        // item and returns 3.
        int counter = 0;
        for (ContentAdapterItem item : allContentList) {
            if (item.item == null) {
                counter = allContentList.size();
                break;
            }
            if (!DUMMY.equals(item.item.getCover())) {
                counter++;
            }
        }
        return counter;
    }

    public List<ContentItem> getAllItems() {

        // Raw list filled from allContentList, with null items added as they are; getItems does
        // the same for the filtered contentList.
        List result = new ArrayList<>();

        for (ContentAdapterItem contentAdapterItem : allContentList) {
            result.add(contentAdapterItem.item);
        }

        return result;
    }

    public List<ContentAdapterItem> getContentList() {
        return contentList;
    }

    public int getContentListSize() {
        return contentList.size();
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public ContentAdapterItem getItem(int pos) {
        // A position past the end returns null instead of throwing, and getView relies on this.
        return pos >= contentList.size() ? null : contentList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so an item's id changes after filtering or deleting.
        return pos;
    }

    public List<ContentItem> getItems() {

        List result = new ArrayList<>();

        for (ContentAdapterItem contentAdapterItem : contentList) {
            result.add(contentAdapterItem.item);
        }

        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Assumes the parent is a GridView; any other parent type makes the cast throw.
        if (gridView == null) {
            gridView = (GridView) parent;
        }

        View rowView = convertView;
        ContentAdapterItem item = getItem(position);
        ViewHolder viewHolder;

        // reuse views
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            int itemLayout = getItemLayout();
            rowView = inflater.inflate(itemLayout, parent, false);

            // configure view holder
            viewHolder = new ViewHolder();
            initViewHolder(viewHolder, rowView);

            // store the holder with the view.
            rowView.setTag(viewHolder);
        } else {
            // get the holder back...super fast
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Asked for each bound cell, so switching modes shows up after the next
        // notifyDataSetChanged.
        boolean multiSelectionModeActive = multiSelectionHandler.isMultiSelectionModeActivated(context);

        // A cell with no content item is returned without being bound, so a recycled view keeps
        // whatever content it had before.
        if (item != null && item.item != null) {
            // Items the subclass marks as invalid never show the checkbox or the overlay, whatever
            // the mode.
            if (isItemValid(item)) {
                viewHolder.checkbox.setVisibility(multiSelectionModeActive ? View.VISIBLE : View.GONE);
                boolean isSelected = isItemSelected(item);
                viewHolder.checkbox.setChecked(isSelected);

                if (isSelected) {
                    setSelectionOverlayVisibility(viewHolder, true);
                } else {
                    setSelectionOverlayVisibility(viewHolder, false);
                }
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
                setSelectionOverlayVisibility(viewHolder, false);
            }

            populateItem(viewHolder, item, position);
            updateRowPadding(position, rowView);
            setCheckBoxClickListener(item, viewHolder);
        }

        return rowView;
    }

    /**
     * With an empty list, (0 - 1) / n is 0 in Java integer division, so every position counts as
     * the last row.
     */
    protected boolean isLastRow(int position) {
        // With 10 items and 3 columns the last row starts at position 9, so position 9 gives true.
        // Position 8 gives false.
        return position >= ((contentList.size() - 1) / numberOfGridItemsPerLine) * numberOfGridItemsPerLine;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        final ContentAdapterItem item = (ContentAdapterItem) parent.getItemAtPosition(position);
        // The tag is the ViewHolder that getView stored when it inflated this cell.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (multiSelectionHandler.isMultiSelectionModeActivated(context)) {
            onGridItemClickInEditMode(view, position, item, viewHolder);
        } else { // edit mode not active
            onGridItemClick(view, position, item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> av, final View v, final int pos, final long id) {

        // Returning true consumes the long press so no click follows it. Long presses are ignored
        // when there are no items, when selection mode is already on, or on a YOUTUBE shelf.
        if (getAllItems().isEmpty() || multiSelectionHandler.isMultiSelectionModeActivated(context) || Shelf.ShelfType.YOUTUBE.equals(shelf.getType())) {
            return true;
        }

        final ContentAdapterItem item = getItem(pos);
        final ViewHolder holder = (ViewHolder) v.getTag();

        // Default book shelves only get the ADD_TO mode; other shelves also allow removal.
        if (BooksShelfUtils.isDefaultBookShelf(shelf.getType())) {
            activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO);
        } else {
            activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_TO);
        }

        // Only when nothing is selected yet does the pressed item become the first selection,
        // checked and overlaid right away. Activation happens just before this, so the subclass's
        // activateMultiSelectionMode decides whether an earlier selection survives.
        if (multiSelectionHandler.getSelection().isEmpty()) {
            saveSelection(item);
            holder.checkbox.setChecked(true);
            setSelectionOverlayVisibility(holder, true);
            notifyDataSetChanged();
        }

        // A long press counts as having seen the sorting hint, so its first-time popup is closed.
        if (SharedPrefsHelper.isFirstTimeUsageMediaSorting(TolinoApplication.getInstance())) {
            FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SORTING);
        }

        return true;
    }

    protected void setSelectionOverlayVisibility(ViewHolder viewHolder, boolean visible) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so cells do not
        // resize when selection changes.
        viewHolder.selectionOverlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both lists get the same contents, which drops any active filter. The existing list objects
     * are refilled, so references returned earlier by getContentList stay valid.
     */
    public void updateContentList(List<ContentAdapterItem> contentList) {
        this.contentList.clear();
        this.contentList.addAll(contentList);
        this.allContentList.clear();
        this.allContentList.addAll(contentList);
        notifyDataSetChanged();
    }

    protected abstract void activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode);

    protected abstract int getItemLayout();

    @Override
    public abstract String getScrollIndicatorOverlayTextForPosition(int position);

    /**
     * Decides whether a cell takes part in selection at all; getView hides the checkbox and
     * overlay when this returns false.
     */
    protected abstract boolean isItemValid(ContentAdapterItem item);

    protected abstract boolean isItemSelected(ContentAdapterItem item);

    protected abstract void initViewHolder(ViewHolder viewHolder, View rowView);

    protected abstract void saveSelection(ContentAdapterItem item);

    /**
     * Called for each bound cell after populateItem; isLastRow is available for padding that
     * depends on the row.
     */
    protected abstract void updateRowPadding(final int position, final View rowView);

    protected abstract void populateItem(ViewHolder viewHolder, ContentAdapterItem item, int position);

    protected abstract void onGridItemClickInEditMode(View view, int position, ContentAdapterItem item, ViewHolder viewHolder);

    protected abstract void onGridItemClick(View view, int position, ContentAdapterItem item);

    protected abstract void setCheckBoxClickListener(ContentAdapterItem item, ViewHolder viewHolder);

    /**
     * Filled once per inflated cell by initViewHolder and stored as the cell's tag, so reused
     * cells skip the view lookups.
     */
    protected static class ViewHolder {

        public TextView title;
        public TextView subTitle;
        public CoverImageView cover;
        public String url;
        public TelekomTextView counter;
        public CheckBox checkbox;
        public LinearLayout downloadButton;
        public FrameLayout coverShadow;
        public RelativeLayout itemLayout;
        public ImageView selectionOverlay;
    }
}
