/*
 * Backs a list view of content items arranged under group header rows, and leaves selection
 * storage and scroll overlay text to subclasses. Two lists are kept: allContentList holds every
 * row and contentList holds the rows on screen, which filterBy rebuilds from the full list and
 * deleteItem trims in both. getView picks a header or a child layout for each row. Child rows bind
 * through a ViewHolder whose checkbox, selector and padding follow the multi-selection state. A
 * long click on a row switches multi-selection on through the subclass and records the first
 * selected item.
 */
package com.meldalio.tolino.android.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.GuedaTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.ui.controller.MediaController;
import com.meldalio.tolino.android.ui.views.MenuSliderButton;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ContentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, EnhancedAbsScrollViewContainer.EnhancedAbsScrollViewContainerController {

    private static final  String TAG              = ContentListAdapter.class.getSimpleName();
    /**
     * Rows currently shown; getCount, getItem and getView read only this list. filterBy may point
     * it at a new list or at allContentList itself, and after that both fields can be the same
     * object.
     */
    protected List<ContentAdapterItem> contentList;
    /**
     * Unfiltered rows that filterBy searches and getNumberOfAllNonHeaderItems counts.
     */
    protected List<ContentAdapterItem> allContentList;
    protected ShelfContentMultiSelectionHandler multiSelectionHandler;
    /**
     * When non-null, onItemLongClick does nothing beyond returning true.
     */
    protected MediaFragment       conectedFragment;
    /**
     * Public sort settings recorded by the two updateContentList overloads; these defaults hold
     * until one of them is called.
     */
    public MediaController.SortType sortType = MediaController.SortType.ACTUALITY;
    public OrderBy orderBy = OrderBy.RECENT;
    protected LayoutInflater layoutInflater;
    protected Activity context;
    /**
     * When true, each updateContentList call switches multi-selection on again after the new rows
     * are set.
     */
    protected boolean isShelfInEditMode;
    
    /**
     * Pixel size read once from resources and added on all four sides of each row's download
     * button when the row is inflated.
     */
    private final int downloadButtonTouchExt;

    /**
     * Copies the given rows into two separate lists, so filtering or deletes here do not touch the
     * caller's list; a null list gives an empty adapter.
     */
    public ContentListAdapter(Activity context, List<ContentAdapterItem> contentList,
                              ShelfContentMultiSelectionHandler multiSelectionHandler,
                              MediaFragment conectedFragment, boolean isShelfInEditMode,
                              Shelf shelf) {
        this.context = context;
        if(contentList == null){
            this.contentList = new ArrayList<ContentAdapterItem>();
            this.allContentList = new ArrayList<ContentAdapterItem>();
        } else {
            this.contentList = new ArrayList<ContentAdapterItem>(contentList);
            this.allContentList = new ArrayList<ContentAdapterItem>(contentList);
        }
        this.multiSelectionHandler = multiSelectionHandler;
        this.isShelfInEditMode = isShelfInEditMode;
        this.conectedFragment = conectedFragment;
        this.layoutInflater = context.getLayoutInflater();
        downloadButtonTouchExt = context.getResources().getDimensionPixelSize(R.dimen.music_item_indicator_cloud_touch_extension);
    }

    /**
     * Builds the rows from a map of group name to items. Here allContentList is the same list
     * object as contentList, so clearing or filling one through updateContentList changes the
     * other as well.
     */
    public <T> ContentListAdapter(Activity context, Map<String, List<T>> items,
                                  ShelfContentMultiSelectionHandler multiSelectionHandler,
                                  MediaFragment conectedFragment, MediaController.SortType sortType,
                                  boolean isShelfInEditMode) {
        this.context = context;
        this.contentList = convertToAdapterList(items);
        this.allContentList = this.contentList;
        this.multiSelectionHandler = multiSelectionHandler;
        this.sortType = sortType;
        this.isShelfInEditMode = isShelfInEditMode;
        this.conectedFragment = conectedFragment;
        this.layoutInflater = context.getLayoutInflater();
        downloadButtonTouchExt = context.getResources().getDimensionPixelSize(R.dimen.music_item_indicator_cloud_touch_extension);
    }

    /**
     * Turns each map key into a header row followed by one row per item in that key's list, in the
     * map's own key iteration order. Each value must be a non-null list of ContentItem, because
     * the cast is unchecked and the loop reads every element as ContentItem. Example: {A=[x, y],
     * B=[z]} in that order gives [header A, x(A), y(A), header B, z(B)].
     */
    protected <T> List<ContentAdapterItem> convertToAdapterList(Map<String, List<T>> items) {
        List<ContentAdapterItem> adapterItems = null;
        if(items == null) {
            adapterItems = new ArrayList<ContentAdapterItem>();
        } else {
            adapterItems = new ArrayList<ContentAdapterItem>();
            for (String key : items.keySet()) {
                adapterItems.add(new ContentAdapterItem(key));
                List<ContentItem> valuesPerKey = (List<ContentItem>) items.get(key);
                for (ContentItem ct : valuesPerKey) {
                    adapterItems.add(new ContentAdapterItem(ct, key));
                }
            }
        }
        return adapterItems;
    }

    /**
     * Removes only the first non-header row whose item id equals id and leaves its group header in
     * place, even if that group is now empty. notifyDataSetChanged runs here only when a row was
     * removed.
     */
    protected void deleteFromContentList(List<ContentAdapterItem> contentList, String id) {
        ContentAdapterItem toDelete = null;
        for (ContentAdapterItem item : contentList) {
            if(item.item != null && !item.isGroupHeader && item.item.getId().equals(id)) {
                toDelete = item;
                break;
            }
        }
        if(toDelete != null) {
            contentList.remove(toDelete);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Deletes from the full list first and then from the visible list, so the row stays gone after
     * a later filter reset; when both fields are the same list, the second pass removes a second
     * row with that id only if one exists. The final notify runs even when no row matched.
     */
    public void deleteItem(String id) {
        deleteFromContentList(allContentList, id);
        deleteFromContentList(contentList, id);
        notifyDataSetChanged();
    }

    /** Filter the adapter items by the provided searchTerm
     */
    public void filterBy(String searchTerm) {
        // An empty or null term shows every row again by sharing allContentList, so later in-place
        // changes to contentList also change the full list.
        if(searchTerm == null || searchTerm.length() == 0) {
            contentList = allContentList;
            notifyDataSetChanged();
        } else {
            // A header is added just before the first matching entry of its group, so groups with
            // no match are left out. A non-header entry that comes before any header is added
            // without a header.
            ContentAdapterItem currentGrupHeader = null;
            List<ContentAdapterItem> filteredItems = new ArrayList<ContentAdapterItem>();
            // Reset at each header so that header is added at most once, just before the first
            // kept row of its group.
            boolean headerAdded = false;
            // Rows whose item is null are kept whatever the term. Example: with [H1, a, H2, b, c]
            // where only c matches, a and b are dropped, H1 is never added, and the result is [H2,
            // c].
            for(int i = 0; i < allContentList.size(); i++) {
                if(!allContentList.get(i).isGroupHeader) {
                    if(allContentList.get(i).item != null) {
                        if(allContentList.get(i).item.containsIgnoreCase(searchTerm)) {
                            if(!headerAdded && currentGrupHeader != null) {
                                headerAdded = true;
                                filteredItems.add(currentGrupHeader);
                            }
                            filteredItems.add(allContentList.get(i));
                        }
                    }else {
                        if(!headerAdded && currentGrupHeader != null) {
                            headerAdded = true;
                            filteredItems.add(currentGrupHeader);
                        }
                        filteredItems.add(allContentList.get(i));
                    }
                } else {
                    currentGrupHeader = allContentList.get(i);
                    headerAdded = false;
                }
            }
            contentList = filteredItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Counts header rows too, unlike getNumberOfAllNonHeaderItems.
     */
    public int getAllContentListSize() {
        return allContentList.size();
    }

    /**
     * Binds a child row with the ViewHolder pattern: a fresh row is inflated and its views looked
     * up once, then the holder is stored as the row's tag and reused whenever the row is recycled.
     */
    private View getChildView(final int position, View rowView, ViewGroup parent, ContentAdapterItem adapterItem) {
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.item_content_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.title = (GuedaTextView) rowView.findViewById(R.id.content_item_title);
            viewHolder.subtitle = (GuedaTextView) rowView.findViewById(R.id.content_item_subtitile);
            viewHolder.counter = (TextView) rowView.findViewById(R.id.content_item_counter);
            viewHolder.duration = (GuedaTextView) rowView.findViewById(R.id.content_item_duration);
            viewHolder.addButton = (ImageView) rowView.findViewById(R.id.content_item_add_icon);
            viewHolder.infoButton = (MenuSliderButton) rowView.findViewById(R.id.content_item_info_button);
            viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.content_shelf_list_checkbox);
            viewHolder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.content_item_layout);
            viewHolder.rightLayout = (LinearLayout) rowView.findViewById(R.id.content_item_right_layout);
            viewHolder.selector = (ImageView) rowView.findViewById(R.id.content_multi_selector_bg);
            viewHolder.downloadButton = (LinearLayout) rowView.findViewById(R.id.list_item_download_button);
            // Touch extension is set only at inflation, since recycled rows keep it.
            Utils.extendTouchArea(viewHolder.downloadButton, downloadButtonTouchExt, downloadButtonTouchExt, downloadButtonTouchExt, downloadButtonTouchExt);

            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();

        // Recycled rows may carry visibility from an earlier binding, so these are hidden before
        // setView; the base setView shows the add button again when multi-selection is off, while
        // counter, duration and info button stay hidden unless an override of setView shows them.
        viewHolder.counter.setVisibility(View.GONE);
        viewHolder.duration.setVisibility(View.GONE);
        viewHolder.addButton.setVisibility(View.GONE);
        viewHolder.infoButton.setVisibility(View.GONE);

        ContentAdapterItem item = getItem(position);
        setView(item, viewHolder);
        // A new click listener is set on every bind so the checkbox acts on the item now shown
        // rather than the one the recycled row held before.
        setCheckBoxClickListener(item, viewHolder);

        return rowView;
    }


    @Override
    public int getCount() {
        return contentList.size();
    }

    /**
     * Header rows are inflated without a parent, and this method sets no tag on the view, which
     * getView relies on to tell headers from child rows.
     */
    protected View getGroupView(String groupName, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.content_category_list_group, null);
        }
        TextView groupText = (TextView) convertView.findViewById(R.id.content_category_list_group_text);
        groupText.setText(groupName);

        return convertView;
    }

    @Override
    public ContentAdapterItem getItem(int position) {
        // Returns null for any position at or past the end, including every position when the list
        // is empty; a negative position is passed to List.get and throws.
        if (contentList.size() == 0 || position >= contentList.size()) {
            return null;
        }
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's current index, so it changes when filtering or deletes shift rows.
        return position;
    }

    /**
     * Returns the live visible list, not a copy.
     */
    public List<ContentAdapterItem> getItems() {
        return contentList;
    }

    /**
     * Counts item rows in the full list regardless of any filter, skipping header rows.
     */
    public int getNumberOfAllNonHeaderItems() {
        if(allContentList == null) {
            return 0;
        } else {
            int count = 0;
            for (ContentAdapterItem item : allContentList) {
                if(!item.isGroupHeader) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Same count over the visible list, so it reflects the current filter.
     */
    public int getNumberOfNonHeaderItems() {
        int count = 0;
        for (ContentAdapterItem item : contentList) {
            if(!item.isGroupHeader) {
                count++;
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContentAdapterItem adapterItem = getItem(position);

        View view;
        // A null item, which getItem returns past the end, takes the child branch.
        if(adapterItem != null && adapterItem.isGroupHeader) {
            // only reuse a convertView that is not a child row
            view = convertView != null
                    && (convertView.getTag() == null || convertView.getTag() instanceof ViewHolder == true)
                    ? null : convertView;
            // The expression above keeps convertView only when its tag is non-null and is not a
            // ViewHolder; a view with no tag is dropped and a new header is inflated.
            view = getGroupView(adapterItem.groupName, view, parent);
        } else {
            // only reuse a convertView that holds a ViewHolder
            convertView = convertView != null && convertView.getTag() instanceof ViewHolder ? convertView : null;
            if(ApplicationProperties.isDebug()) Log.i(TAG, "getChildView for position: " + position);
            view = getChildView(position, convertView, parent, adapterItem);
        }
        return view;
    }

    /**
     * Caches a child row's views so rebinding avoids repeated findViewById lookups; one holder is
     * created per inflated row and kept as its tag.
     */
    protected static class ViewHolder {
        public GuedaTextView title;
        public GuedaTextView subtitle;
        public GuedaTextView duration;
        public TextView counter;
        public ImageView addButton;
        public MenuSliderButton infoButton;
        public CheckBox checkbox;
        public RelativeLayout itemLayout;
        public LinearLayout rightLayout;
        public ImageView selector;
        public LinearLayout downloadButton;
    }

    /**
     * Subclasses supply the text shown in the scroll indicator overlay for a row.
     */
    @Override
    public abstract String getScrollIndicatorOverlayTextForPosition(int position);

    @Override
    public boolean isEnabled(int position) {
        // Header rows and out-of-range positions are disabled, so item clicks reach only child
        // rows.
        return getItem(position) != null && getItem(position).isGroupHeader == false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Long click starts multi-selection only when no fragment is connected, the visible list
        // has rows and the mode is not already on.
        if (conectedFragment == null && !getItems().isEmpty()  && !multiSelectionHandler.isMultiSelectionModeActivated(context)) {
            if(position != AdapterView.INVALID_POSITION) {

                // The pressed row is marked at once, before the rebind that notifyDataSetChanged
                // brings, so it shows as checked right away.
                final ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.checkbox.setChecked(true);
                viewHolder.selector.setVisibility(View.VISIBLE);
                int lPadding = context.getResources().getDimensionPixelSize(R.dimen.item_list_view_paddingLeft_with_checbox);
                viewHolder.itemLayout.setPadding(lPadding, 0, 0, 0);

                activateMultiSelectionMode();

                // Only a first item is saved here; if a selection already exists it is kept and
                // the pressed item is not added.
                if (multiSelectionHandler.getSelection().isEmpty()) {
                    saveSelection(getItem(position));
                }
            }

            // Rebinds every visible row so setView shows checkboxes and padding for the new mode.
            notifyDataSetChanged();

            if (SharedPrefsHelper.isFirstTimeUsageMediaSorting(TolinoApplication.getInstance())) {
                // Destroy the popup if the multiSelection mode is active, and the user has not yet used the sorting capability
                FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SORTING);
            }
        }

        // Returning true consumes the long click in all cases, so no ordinary item click follows
        // it.
        return true;
    }

    private void setCheckBoxClickListener(final ContentAdapterItem item, final ViewHolder viewHolder) {
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when this listener runs, so isChecked gives the
                // new state.
                if (viewHolder.checkbox.isChecked()) {
                    saveSelection(item);
                    // The selector appears only if the subclass really recorded the item, so a
                    // refused save leaves the checkbox checked but the row unhighlighted.
                    if(ContentListAdapter.this.isItemSelected(item)) {
                        viewHolder.selector.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Unchecking always removes the item and hides the selector.
                    removeSelection(item);
                    viewHolder.selector.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets the specific view for the item.
     */
    protected void setView(ContentAdapterItem item, ViewHolder viewHolder) {
        // The mode is read from the handler on each bind, so rows follow a mode change after the
        // next notifyDataSetChanged.
        boolean multiSelectionModeActive = multiSelectionHandler.isMultiSelectionModeActivated(context) ;

        viewHolder.checkbox.setVisibility(multiSelectionModeActive ? View.VISIBLE : View.GONE);
        // Checkbox and add button swap places: one is visible exactly when the other is gone.
        viewHolder.addButton.setVisibility(multiSelectionModeActive ? View.GONE : View.VISIBLE);

        int lPadding = 0;
        if (multiSelectionModeActive) {
            lPadding = context.getResources().getDimensionPixelSize(R.dimen.item_list_view_paddingLeft_with_checbox);
        } else {
            lPadding = context.getResources().getDimensionPixelSize(R.dimen.item_list_view_paddingLeft);
            viewHolder.selector.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setPadding(lPadding, 0, 0, 0);

        // Selection state is applied after the branch above, so the selector shows whenever the
        // item is selected, even with the mode off.
        if (isItemSelected(item)) {
            viewHolder.selector.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setChecked(true);
        } else {
            viewHolder.selector.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(false);
        }
    }

    /**
     * Subclass hook that switches multi-selection on; called on long click and after each update
     * in edit mode.
     */
    protected abstract void activateMultiSelectionMode();

    /**
     * Decides whether a row is drawn as selected in setView and whether a checkbox tap shows the
     * selector.
     */
    protected abstract boolean isItemSelected(ContentAdapterItem item);

    /**
     * Called when a checked box is unchecked.
     */
    protected abstract void removeSelection(ContentAdapterItem item);

    /**
     * Called when a box is checked and by long click for the first item.
     */
    protected abstract void saveSelection(ContentAdapterItem item);

    /**
     * Replaces the visible rows in place and records the new order. When contentList is the same
     * object as allContentList, the full list is replaced too; a null list clears the adapter.
     */
    public void updateContentList(List<ContentAdapterItem> filteredContentList, OrderBy orderBy) {
        List<ContentAdapterItem> list = (filteredContentList == null) ? new ArrayList<ContentAdapterItem>() : filteredContentList;

        contentList.clear();
        contentList.addAll(list);
        this.orderBy = orderBy;
        notifyDataSetChanged();
        if (isShelfInEditMode) {
            activateMultiSelectionMode();
        }
    }

    /**
     * Same update as the other overload, but records a sort type instead of an order.
     */
    public void updateContentList(List<ContentAdapterItem> filteredContentList, MediaController.SortType sortType) {
        List<ContentAdapterItem> list = (filteredContentList == null) ? new ArrayList<ContentAdapterItem>() : filteredContentList;

        contentList.clear();
        contentList.addAll(list);
        this.sortType = sortType;
        notifyDataSetChanged();
        if (isShelfInEditMode) {
            activateMultiSelectionMode();
        }
    }
}
