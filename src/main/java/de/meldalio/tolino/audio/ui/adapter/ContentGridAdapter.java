/*
 * Base grid adapter for shelf content that keeps two lists: allContentList holds every item and
 * contentList holds the subset currently shown. Deletes and full updates change both lists, while
 * filterBy rebuilds contentList from allContentList. getView detaches any download listener left
 * on a recycled cell and inflates a new cell every time. It sets the checkbox and selection
 * overlay from the multi-selection state, then hands population, padding and click wiring to
 * subclasses. Clicks go to the edit-mode or the normal handler depending on whether
 * multi-selection is active, and a long click enters multi-selection and preselects the pressed
 * item.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIFlowHelper;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.view.CoverImageView;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;
import de.meldalio.tolino.audio.ui.view.ProgressOverlayView;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ContentGridAdapter extends BaseAdapter implements EnhancedAbsScrollViewContainer.EnhancedAbsScrollViewContainerController, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String EXIT_APP_ON_BACK = "EXIT_APP_ON_BACK";

    protected CoverImageProvider<Bitmap> imageProvider;

    protected Shelf shelf;
    /**
     * These are the items currently displayed, a filtered subset of allContentList or all of it.
     */
    protected List<ContentAdapterItem> contentList;
    /**
     * This unfiltered list is the source for filterBy, getAllItems and getAllContentListSize.
     */
    protected List<ContentAdapterItem> allContentList;
    protected Activity context;

    protected ShelfContentMultiSelectionHandler multiSelectionHandler;

    /**
     * This is taken from the first getView parent and kept after that.
     */
    protected GridView gridView;

    public ContentGridAdapter(final Activity context, final List<ContentAdapterItem> contentItems,
                              final ShelfContentMultiSelectionHandler multiSelectionHandler, final Shelf shelf) {

        this.context = context;
        this.multiSelectionHandler = multiSelectionHandler;
        imageProvider = new CoverImageProvider<Bitmap>();
        this.shelf = shelf;
        // Both lists are separate shallow copies of the input, so filtering contentList never
        // shrinks allContentList. A null input gives two empty lists.
        if (contentItems == null) {
            contentList = new ArrayList<>();
            allContentList = new ArrayList<>();
        } else {
            contentList = new ArrayList<>(contentItems);
            allContentList = new ArrayList<>(contentItems);
        }
    }

    /**
     * Deletes any occurrences of 'id' from the provided 'contentList'
     */
    private void deleteFromContentList(final List<ContentAdapterItem> contentList, final String id) {
        // Removes every entry whose item id equals id and skips entries with a null item. id must
        // be non-null because equals is called on it.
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

    /**
     * Deleting from both lists keeps the item from reappearing when the filter is cleared.
     */
    public void deleteItem(final String id) {
        //Remove from the content list
        deleteFromContentList(contentList, id);

        //Delete the item from the unfiltered content list also
        deleteFromContentList(allContentList, id);

        //Notify
        notifyDataSetChanged();
    }

    public void filterBy(final String filter) {
        // A null or empty filter restores every item. Otherwise contentList becomes the entries of
        // allContentList whose containsIgnoreCase matches, kept in their original order.
        if (filter == null || filter.length() == 0) {
            contentList.clear();
            contentList.addAll(allContentList);
            notifyDataSetChanged();
        } else {
            final List<ContentAdapterItem> filteredTracks = new ArrayList<ContentAdapterItem>();
            if (allContentList.size() > 0 && allContentList.get(allContentList.size() - 1).item != null && allContentList.get(allContentList.size() - 1).item.getCover() != null) {
            }
            for (int i = 0; i < allContentList.size(); i++) {
                if (allContentList.get(i).containsIgnoreCase(filter)) {
                    filteredTracks.add(allContentList.get(i));
                }
            }
            contentList.clear();
            contentList.addAll(filteredTracks);
            notifyDataSetChanged();
        }
    }

    public int getAllContentListSize() {
        // Counts entries until the first one with a null item and then takes the full size. For
        // example, [A, B, null] gives 3, and [A, B] gives 2 from the loop itself.
        int lastIndex = 0;
        for (final ContentAdapterItem contentAdapterItem : allContentList) {
            if (contentAdapterItem.item == null) {
                lastIndex = allContentList.size();
                break;
            } else {
                lastIndex++;
            }
        }
        return lastIndex;
    }

    /**
     * Retrieve all items attached to this adapter.
     */
    public List<ContentItem> getAllItems() {

        // This mirrors allContentList, including null for entries that carry no item.
        List<ContentItem> all = new ArrayList<>();

        for (final ContentAdapterItem contentAdapterItem : allContentList) {
            all.add(contentAdapterItem.item);
        }

        return all;
    }

    @Override
    public abstract String getScrollIndicatorOverlayTextForPosition(final int position);

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public ContentAdapterItem getItem(final int pos) {
        // Positions at or past the end give null instead of an exception, while a negative
        // position still throws.
        return (pos >= contentList.size()) ? null : contentList.get(pos);
    }

    @Override
    public long getItemId(final int pos) {
        return pos;
    }

    /**
     * Retrieve the items currently shown by the adapter.
     */
    public List<ContentItem> getItems() {
        // Unlike getAllItems, this reflects the active filter.
        List<ContentItem> items = new ArrayList<>();

        for (final ContentAdapterItem contentAdapterItem : contentList) {
            items.add(contentAdapterItem.item);
        }

        return items;
    }

    @Override
    public View getView(int position, View contextView, final ViewGroup parent) {
        // The parent is assumed to be a GridView and is captured once.
        if (gridView == null) {
            gridView = (GridView) parent;
        }
        View grid = contextView;
        final ContentAdapterItem adapterItem = getItem(position);

        /** release a no longer used view */
        if (grid != null) {
            // A recycled cell's holder may still hold a download listener for another release. It
            // is unregistered from the DownloadManager so progress updates stop reaching that
            // view.
            final ViewHolder viewHolder = (ViewHolder) grid.getTag();
            if (viewHolder.downloadListenerTh != null) {
                DownloadManager.get().removeListener(viewHolder.downloadListenerTh.getReleaseId(), viewHolder.downloadListenerTh);
                viewHolder.downloadListenerTh = null;
            }
        }

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated even when a recycled one was passed, so the recycled view is used
        // only for the listener cleanup above.
        grid = layoutInflater.inflate(getItemLayout(), null);

        final ViewHolder viewHolder = new ViewHolder();
        initViewHolder(viewHolder, grid);

        grid.setTag(viewHolder);

        // The mode is read once per cell, so every cell drawn in one pass sees the same mode.
        final boolean multiSelectionModeActive = multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext());

        // Positions past the end and placeholder entries without an item return an unpopulated
        // cell with no listeners.
        if (adapterItem != null && adapterItem.item != null) {
            // Valid items show the checkbox only in multi-selection mode, and the checkbox and
            // overlay mirror the selection. Invalid items never show either.
            if (isItemValid(adapterItem)) {
                viewHolder.checkbox.setVisibility(multiSelectionModeActive ? View.VISIBLE : View.GONE);
                final boolean isItemSelected = isItemSelected(adapterItem);
                viewHolder.checkbox.setChecked(isItemSelected);
                if (isItemSelected) {
                    setSelectionOverlayVisibility(viewHolder, true);
                } else {
                    setSelectionOverlayVisibility(viewHolder, false);
                }
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
                setSelectionOverlayVisibility(viewHolder, false);
            }
            populateItem(viewHolder, adapterItem, position);
            updateRowPadding(position, grid);
            setCheckBoxClickListener(adapterItem, viewHolder);
        }
        return grid;
    }

    abstract protected void updateRowPadding(int position, View grid);

    abstract protected void setCheckBoxClickListener(ContentAdapterItem adapterItem, ViewHolder viewHolder);

    abstract protected boolean isItemSelected(ContentAdapterItem adapterItem);

    abstract protected boolean isItemValid(ContentAdapterItem adapterItem);

    abstract protected void populateItem(ViewHolder viewHolder, ContentAdapterItem adapterItem, int position);

    abstract protected void initViewHolder(final ViewHolder viewHolder, final View grid);

    abstract protected int getItemLayout();

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The holder is the one getView stored on this cell, and the item comes from the grid's
        // own lookup.
        final ContentAdapterItem adapterItem = (ContentAdapterItem) parent.getItemAtPosition(position);
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        final boolean multiSelectionModeActive = multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext());
        if (multiSelectionModeActive) {
            onGridItemClickInEditMode(view, position, adapterItem, viewHolder);
        } else {
            onGridItemClick(view, position, adapterItem);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final boolean volumeControlActive = UIFlowHelper.getInstance().isVolumeControlActive();
        // The long press is ignored while volume control is active or the adapter has no items. It
        // still returns true, so the long press is consumed either way.
        if (!volumeControlActive && !getAllItems().isEmpty()) {

            final boolean multiSelectionModeActive = multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext());
            if (!multiSelectionModeActive) {

                final ContentAdapterItem bookAtPosition = getItem(position);
                final ViewHolder selectedViewHolder = (ViewHolder) view.getTag();

                // The all-media shelf only allows adding to other shelves, while any other shelf
                // allows removing and adding.
                activateMultiSelectionMode(AudioShelfUtils.isAllMediaContentShelf(shelf) ? ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO :
                        ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_TO);

                // The pressed item is preselected only when activation left the selection empty,
                // and the cell is updated directly before the refresh redraws the grid.
                if (multiSelectionHandler.getSelection().isEmpty()) {
                    saveSelection(bookAtPosition);
                    selectedViewHolder.checkbox.setChecked(true);
                    setSelectionOverlayVisibility(selectedViewHolder, true);
                    notifyDataSetChanged();
                }
                // destroy popup if still showing
                if (SharedPrefsHelper.isFirstTimeUsageMediaSorting(TolinoApplication.getInstance())) {
                    FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SORTING);
                }
            }
        }
        return true;
    }

    protected void setSelectionOverlayVisibility(final ViewHolder selectedViewHolder, final boolean visible) {
        // Hidden overlays keep their layout space.
        selectedViewHolder.selectionOverlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    abstract protected void activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode);

    abstract protected void onGridItemClick(View view, int position, ContentAdapterItem adapterItem);

    protected abstract void onGridItemClickInEditMode(View view, int position, ContentAdapterItem adapterItem, ViewHolder viewHolder);

    abstract protected void saveSelection(ContentAdapterItem adapterItem);

    protected static class ViewHolder {
        /**
         * This is the download listener registered for this cell, removed by getView when the cell
         * is recycled.
         */
        public DownloadManager.Listener downloadListenerTh;
        public CoverImageView cover;
        public FrameLayout coverShadow;
        public TextView title;
        public TextView subTitle;
        public LinearLayout downloadButton;
        public TelekomTextView counter;
        public CheckBox checkbox;
        public ImageView selectionOverlay;

        // downloading
        public boolean isDownloadStarted;
        public String url;

        // download progress
        public ProgressOverlayView downloadOverlay;
        public RelativeLayout itemLayout;
        public MusicVisualizer visualizer;
    }

    public void updateContentList(final List<ContentAdapterItem> content) {
        // Both lists get the same content, which drops any active filter until filterBy runs
        // again. The lists change on the calling thread, while the refresh is posted to the UI
        // thread.
        contentList.clear();
        contentList.addAll(content);
        allContentList.clear();
        allContentList.addAll(content);
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ContentGridAdapter.this.notifyDataSetChanged();
            }
        });
    }
}
