/*
 * Backs a list view whose rows are content items grouped under header rows, keeping a separate
 * header label above the list in step with the scroll position. updateContentList copies the
 * incoming rows into both the shown list and an unfiltered backup. The text filter rebuilds the
 * shown list from that backup. getView draws header rows itself and hands member rows to the
 * subclass, which also supplies click handling, selection storage and edit-mode activation. Clicks
 * and long-clicks are routed by whether the shared multi-selection handler reports selection mode
 * active, and selection mode is switched on by posting an event on the Otto bus.
 */
package com.meldalio.tolino.android.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.GuedaTextView;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The base adapter for categorized content items
 */
public abstract class ContentCategoryAdapter extends BaseAdapter implements EnhancedAbsScrollViewContainer.EnhancedAbsScrollViewContainerController,
        Filterable, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * View type ids returned by getItemViewType; ITEM_TYPE_COUNT must match the number of distinct
     * ids so that ListView recycling keeps one pool per type.
     */
    private static final int ITEM_TYPE_GROUP = 0;
    private static final int ITEM_TYPE_MEMBER = 1;
    private static final int ITEM_TYPE_COUNT = 2;

    /**
     * Created lazily by getFilter and reused afterwards.
     */
    private ContentFilter contentListFilter;
    /**
     * Rows currently shown, including header rows; after filtering this may be a subset of
     * contentListOriginal.
     */
    protected List<ContentAdapterItem> contentList = new ArrayList<>();
    /**
     * Full unfiltered rows from the last updateContentList call, which the filter reads from; it
     * stays null until that call.
     */
    private List<ContentAdapterItem> contentListOriginal;
    /**
     * Refilled by getAllItems with every non-header row of contentList.
     */
    private ArrayList<ContentAdapterItem> contentListWithoutHeaders = new ArrayList<>();
    protected final BaseActivity activity;
    protected LayoutInflater layoutInflater;
    protected OrderBy orderBy;
    protected CoverImageProvider<Bitmap> imageProvider;
    protected int counterTouchExt;
    /**
     * Shared selection state; its isMultiSelectionModeActivated result decides how clicks are
     * handled.
     */
    protected ShelfContentMultiSelectionHandler multiSelectionHandler;
    protected final MediaFragment connectedFragment;
    protected final boolean isShelfInEditMode;
    protected Shelf shelf;
    /**
     * Label shown above the list naming the group at the top; the scroll listener and
     * initStickyHeader update it.
     */
    private TextView currentCategoryHeader;

    public ContentCategoryAdapter(BaseActivity activity,
                                  ShelfContentMultiSelectionHandler multiSelectionHandler,
                                  MediaFragment mediaFragment,
                                  boolean isShelfInEditMode, Shelf shelf,
                                  TextView currentCategoryHeader, ListView listView) {
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        this.orderBy = OrderBy.RECENT;
        this.imageProvider = new CoverImageProvider<>();
        // Converted from a dimension resource to whole pixels for the current screen density.
        this.counterTouchExt = activity.getResources().getDimensionPixelSize(
                R.dimen.application_content_item_counter_touch_extension);
        this.multiSelectionHandler = multiSelectionHandler;
        this.connectedFragment = mediaFragment;
        this.isShelfInEditMode = isShelfInEditMode;
        this.shelf = shelf;
        this.currentCategoryHeader = currentCategoryHeader;
        // Replaces any scroll listener already set on the list view, so the sticky header works
        // only while this adapter's listener stays installed.
        setStickyHeader(currentCategoryHeader, listView);
    }

    /**
     * Installs a scroll listener that detects direction by comparing the first visible position
     * with the previous call's value, then updates the sticky header text.
     */
    private void setStickyHeader(final TextView currentCategoryHeader, ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0, so the first callback at position 0 counts as neither up nor down.
            private int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                          int totalItemCount) {
                int pos = view.getFirstVisiblePosition();
                // Casts the list's adapter, which assumes the list is backed by this adapter type;
                // a null adapter skips both branches.
                ContentCategoryAdapter adapter = (ContentCategoryAdapter) view.getAdapter();
                    // Scrolling down: the header text changes only when the new top row is itself
                    // a header, so it switches as the next group's header reaches the top.
                    if (lastFirstVisibleItem < firstVisibleItem) {
                        Logger.d("Scrolling down...");
                        if (adapter != null) {
                            ContentAdapterItem adapterItem = adapter.getItem(pos);
                            if (adapterItem != null && adapterItem.isGroupHeader){
                                currentCategoryHeader.setText(adapterItem.groupName);
                            }
                        }
                    }
                    // Scrolling up: if the top row is a member, the text is taken from the row
                    // just above it. For example, with rows [H-A, a1, H-B, b1], scrolling back so
                    // that a1 is on top reads H-A's group name.
                    if (lastFirstVisibleItem > firstVisibleItem) {
                        Logger.i("Scrolling up...");
                        if (adapter != null) {
                            ContentAdapterItem adapterItem = adapter.getItem(pos);
                            if (adapterItem != null && !adapterItem.isGroupHeader){
                                int prevHeaderPos = view.getFirstVisiblePosition()-1;
                                if(prevHeaderPos>=0) {
                                    adapterItem = adapter.getItem(prevHeaderPos);
                                    if (adapterItem != null) {
                                        currentCategoryHeader.setText(adapterItem.groupName);
                                    }
                                }
                            }
                        }
                    }
                 // Stored after both checks so the next callback compares against this position.
                 lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    public List<ContentAdapterItem> getAllItems() {
        contentListWithoutHeaders.clear();
        for (int i = 0; i < contentList.size(); i++) {
            if (!contentList.get(i).isGroupHeader) {
                contentListWithoutHeaders.add(contentList.get(i));
            }
        }
        // Returns the full list with headers; the header-free copy is only kept in the field.
        return contentList;
    }

    /**
     * @return The number of content items, including group headers
     */
    public int getContentListSize() {
        return contentList.size();
    }

    @Override
    public int getCount() {
        // Reports one row more than contentList holds; at that last position getItem returns null
        // and the row is drawn as a member with a null item.
        return contentList.size() + 1;
    }

    @Override
    public Filter getFilter() {
        if (contentListFilter == null) {
            contentListFilter = new ContentFilter();
        }
        return contentListFilter;
    }

    /**
     * Reuses the given view when one is passed, otherwise inflates the group layout, then sets
     * only the group text.
     */
    protected View getGroupView(String groupName, View groupView, ViewGroup parent) {
        if (groupView == null) {
            groupView = layoutInflater.inflate(R.layout.content_category_list_group, null);
        }
        TextView groupText = (TextView) groupView.findViewById(R.id.content_category_list_group_text);
        groupText.setText(groupName);
        return groupView;
    }

    @Override
    public ContentAdapterItem getItem(int position) {
        // Returns null when the list is null or the position is past its end, which covers the
        // extra row counted by getCount.
        return contentList != null && position < contentList.size() ? contentList.get(position) : null;

    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever filtering or an update shifts the
        // rows.
        return position;
    }


    /**
     * @return The list of content items without group headers
     */
    public List<ContentAdapterItem> getItemsWithoutHeaders() {
        // Builds a new list on every call, so callers may change it without affecting the adapter.
        List<ContentAdapterItem> list = new ArrayList<>();
        for (ContentAdapterItem item : contentList) {
            if (!item.isGroupHeader) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        ContentAdapterItem item = getItem(position);
        // A null item, such as the extra last row, is treated as a member row.
        return (item != null && item.isGroupHeader) ? ITEM_TYPE_GROUP : ITEM_TYPE_MEMBER;
    }

    @Override
    public String getScrollIndicatorOverlayTextForPosition(int position) {
        ContentAdapterItem item = getItem(position);
        // Member rows carry a groupName as well, so any position can name its group for the scroll
        // overlay.
        return item != null ? item.groupName : null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentAdapterItem item = getItem(position);
        if (item != null && item.isGroupHeader) {
            if (convertView != null) {
                // A recycled view is kept only if its tag's class is assignable from
                // CategoryViewHolder; otherwise it is dropped so getGroupView inflates a new one.
                if (convertView.getTag() != null && convertView.getTag().getClass().isAssignableFrom(CategoryViewHolder.class)) {
                } else {
                    convertView = null;
                }
            }
            convertView = getGroupView(item.groupName, convertView, parent);
        } else {
            if (convertView != null) {
                // The same tag test applies to member rows before the subclass builds or fills the
                // view.
                if (convertView.getTag() != null && convertView.getTag().getClass().isAssignableFrom(CategoryViewHolder.class)) {
                } else {
                    convertView = null;
                }
            }
            convertView = getChildView(position, convertView, parent, item);
        }
        return convertView;
    }

    protected abstract View getChildView(int position, View convertView, ViewGroup parent, ContentAdapterItem item);

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentAdapterItem contentAdapterItem = getItem(position);
        // Selection mode is checked on every click, so the same row toggles its selection in edit
        // mode and opens normally otherwise.
        if (multiSelectionHandler.isMultiSelectionModeActivated(activity)) {
            onItemClickInEditMode(view, position, contentAdapterItem);
        } else {
            onItemClick(view, position, contentAdapterItem);
        }
    }

    protected void onItemClickInEditMode(View view, int position, ContentAdapterItem contentAdapterItem) {
        int totalNumberOfItems = getItemsWithoutHeaders().size();
        // Requires the clicked view's tag to be a CategoryViewHolder with a checkbox, as set up by
        // the subclass.
        CategoryViewHolder viewHolder = (CategoryViewHolder) view.getTag();
        // uncheck
        if (viewHolder.checkbox.isChecked()) {
            viewHolder.checkbox.setChecked(false);
            showItemSelectionOverlay(viewHolder, false);
            removeSelection(contentAdapterItem);
        } else { // check
            showItemSelectionOverlay(viewHolder, true);
            viewHolder.checkbox.setChecked(true);
            saveSelection(contentAdapterItem);
        }
        // Rebinds every visible row so that other views reflect the changed selection.
        notifyDataSetChanged();

    }

    protected abstract void onItemClick(View view, int position, ContentAdapterItem contentAdapterItem);

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Long-press starts selection mode only when it is not already active and the shelf is not
        // a YouTube shelf; in every case the event is reported as consumed.
        if (!multiSelectionHandler.isMultiSelectionModeActivated(activity) && !Shelf.ShelfType.YOUTUBE.equals(shelf.getType())) {
            ContentAdapterItem contentAdapterItem = getItem(position);
            CategoryViewHolder viewHolder = (CategoryViewHolder) view.getTag();
            // switch on multi-selection mode
            activateMultiSelectionMode();
            // save selection of book
            if (multiSelectionHandler.getSelection().isEmpty()) {
                if(viewHolder.checkbox!=null){
                    saveSelection(contentAdapterItem);
                    viewHolder.checkbox.setChecked(true);
                    showItemSelectionOverlay(viewHolder, true);
                    notifyDataSetChanged();
                }
            }
            // Dismisses the first-use sorting popup once the user has long-pressed into selection
            // mode.
            if (SharedPrefsHelper.isFirstTimeUsageMediaSorting(TolinoApplication.getInstance())) {
                FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(),
                        FirstTimeUsagePopupFactory.PopupType.SORTING);
            }
        }
        return true;

    }

    /**
     * Saves the selection of a content item
     */
    protected abstract void saveSelection(ContentAdapterItem item);

    protected abstract void removeSelection(ContentAdapterItem item);

    protected abstract boolean isItemSelected(ContentAdapterItem item);

    protected abstract void setCheckBoxClickListener(ContentAdapterItem item, View convertView);

    /**
     * Runs after the checkbox state has changed and mirrors it into the selection and overlay;
     * only the removal path refreshes the list.
     */
    protected void setCheckBoxListener(CategoryViewHolder viewHolder, String id, ContentAdapterItem item) {
        if (viewHolder.checkbox.isChecked()) {
            // save ID in selection
            saveSelection(item);
            showItemSelectionOverlay(viewHolder, true);
        } else {
            // remove ID from selection
            removeSelection(item);
            showItemSelectionOverlay(viewHolder, false);
            notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the selection overlay
     */
    protected void showItemSelectionOverlay(CategoryViewHolder holder, boolean selected) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so the row size does
        // not change when selection toggles.
        holder.selectionOverlay.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Updates the contentList and invokes notifyDataSetChanged().
     *
     * @param list a list of {@link ContentAdapterItem} items to replace current list
     */
    public void updateContentList(List<ContentAdapterItem> list,
                                  OrderBy orderBy, Shelf previousShelf, boolean isSearchModeOn) {
        // Copies the list twice so that later filtering replaces only contentList and can still
        // restore the full set from contentListOriginal.
        this.contentList = new ArrayList<>();
        this.contentList.addAll(list);
        this.contentListOriginal = new ArrayList<>();
        this.contentListOriginal.addAll(list);
        if (this.isShelfInEditMode) {
            // The stored mode name goes through enum valueOf, which throws if the string is null
            // or not a constant name.
            String editModeTypeString = SharedPrefsHelper.getEditModeTypeString(TolinoApplication.getInstance());
            ShelfContentMultiSelectionHandler.MultiSelectionMode editModeType =
                    ShelfContentMultiSelectionHandler.MultiSelectionMode.valueOf(editModeTypeString);
            // When a previous shelf is given, the ADD mode is used instead of the stored mode.
            if (previousShelf != null) {
                activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD);
            } else {
                activateMultiSelectionMode(editModeType);
            }
            // The total excludes header rows, so the handler counts only real items.
            this.multiSelectionHandler.setTotalNumberOfItems(activity, getItemsWithoutHeaders().size());
        }
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the header and the no-results message match the new
        // rows.
        initStickyHeader(isSearchModeOn);
    }

    private void initStickyHeader(boolean isSearchModeOn) {
        // Two rows are the minimum for one header plus one item; then the header shows the first
        // row's group name, and in search mode the no-results message is hidden.
        if (this.contentList.size() >= 2) {
            this.currentCategoryHeader.setVisibility(View.VISIBLE);
            this.currentCategoryHeader.setText(contentList.get(0).groupName);
            if (isSearchModeOn) {
                this.connectedFragment.getNoSearchResultsFound().setVisibility(View.GONE);
            }
        } else {
            // With zero or one row the header is hidden and, in search mode, the no-results
            // message is shown.
            this.currentCategoryHeader.setVisibility(View.GONE);
            if (isSearchModeOn) {
                this.connectedFragment.getNoSearchResultsFound().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Activates the multi-selection mode
     *
     * @param multiSelectionMode the mode to activate
     */
    private void activateMultiSelectionMode(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode) {
        // Posts on the shared Otto bus; whatever subscribes to ActivateEditModeEvent does the
        // switching.
        OttoBusManager.getBus().post(new ActivateEditModeEvent(multiSelectionMode));
    }

    protected abstract void activateMultiSelectionMode();

    /**
     * Per-row view references stored in a row's tag so getView can recognise reusable views and
     * click handlers can reach the checkbox and overlay.
     */
    protected static class CategoryViewHolder {
        public TelekomTextView firstLine;
        public GuedaTextView textRight;
        public TelekomTextView secondLine;
        public TelekomTextView counter;
        public CoverImageView coverImage;
        public RelativeLayout coverLayout;
        public RelativeLayout itemLayout;
        public ImageView infoButton;
        public ImageView selectionOverlay;
        public LinearLayout downloadButton;
        public CheckBox checkbox;
        public String coverUrl;
    }

    public abstract void deleteItem(String id);

    /**
     * Subclasses can override this to supply their own holder instances.
     */
    protected CategoryViewHolder getNewViewHolder() {
        return new CategoryViewHolder();
    }

    private class ContentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                // An empty constraint returns the backup list object itself, so after publishing,
                // contentList and contentListOriginal refer to the same list.
                results.values = contentListOriginal;
                results.count = contentListOriginal.size();
            } else {
                List<ContentAdapterItem> resultList = new ArrayList<>();
                List<ContentAdapterItem> groupFilteredList = new LinkedList<>();

                // Collects each group in groupFilteredList, starting with its header, and flushes
                // it when the next header appears.
                for (ContentAdapterItem item : contentListOriginal) {
                    if (item.isGroupHeader) {
                        if (!groupFilteredList.isEmpty()) {
                            // Check, if last group was a result
                            if (groupFilteredList.size() > 1) {
                                resultList.addAll(groupFilteredList);
                            }
                        }
                        groupFilteredList = new LinkedList<>();
                        groupFilteredList.add(item);
                    } else {
                        // Member rows before the first header are kept only if matching, and are
                        // emitted with the first group's flush, or at the end if no header
                        // follows.
                        if (item.containsIgnoreCase(constraint.toString())) {
                            groupFilteredList.add(item);
                        }
                    }
                }
                // Check, if last group was a result
                if (!groupFilteredList.isEmpty()) {
                    if (groupFilteredList.size() > 1) {
                        resultList.addAll(groupFilteredList);
                    }
                }

                results.count = resultList.size();
                results.values = resultList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // Replaces the shown rows with the filter result; the cast holds because both
                // possible results are ArrayLists.
                contentList = (ArrayList<ContentAdapterItem>) results.values;
                notifyDataSetChanged();
                // Lets the fragment show or hide its no-results message based on the filtered
                // list.
                connectedFragment.setNoSearchResultsMessageVisibility(contentList);
            }
        }
    }
}
