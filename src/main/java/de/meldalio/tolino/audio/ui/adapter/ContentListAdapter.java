/*
 * Backs an Android list of content items grouped under headers. The constructor flattens a map of
 * group name to items into one list in which each header row is followed by its items, and getView
 * draws header rows and item rows from different layouts. Two lists are kept: allContentList holds
 * every row and contentList the rows shown. They are the same list until filterBy builds a
 * filtered copy, and deletions are applied to both. A long click switches to multi-selection,
 * after which rows show a checkbox and a selection background, while subclasses decide what
 * selection means through the abstract save, remove, check and activate methods.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIFlowHelper;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.controller.MediaController;
import de.meldalio.tolino.audio.ui.fragment.MediaFragment;
import de.meldalio.tolino.audio.ui.view.MenuSliderButton;
import de.meldalio.tolino.audio.ui.view.MusicVisualizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for content lists
 *
 */
public abstract class ContentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EnhancedAbsScrollViewContainer.EnhancedAbsScrollViewContainerController {
    /**
     * Caches the child views of an item row and is stored as the row's tag, so a recycled row
     * skips the findViewById lookups; a ViewHolder tag is also how getView tells item rows from
     * header rows.
     */
    protected static class ViewHolder{
        public TelekomTextView title;
        public TelekomTextView subtitle;
        public TextView counter;
        public TelekomTextView duration;
        public MenuSliderButton infoButton;
        public CheckBox checkbox;
        public MusicVisualizer visualizer;
        public RelativeLayout itemLayout;
        public RelativeLayout rightLayout;
        public ImageView selector;
    }

    private final int downloadButtonTouchExt;
    protected LayoutInflater layoutInflater;
    /**
     * Rows currently shown; every method that takes a position indexes into this list.
     */
    protected List<ContentAdapterItem> contentList;
    /**
     * Every row, unfiltered; filterBy reads from it, and an empty filter points contentList back
     * at it.
     */
    protected List<ContentAdapterItem> allContentList;
    protected ShelfContentMultiSelectionHandler multiSelectionHandler;
    protected Activity context;
    protected MediaFragment connectedFragment;

    public MediaController.SortType sortType = MediaController.SortType.ACTUALITY;

    public <T> ContentListAdapter(Activity context, Map<String, List<T>> items, ShelfContentMultiSelectionHandler multiSelectionHandler, MediaFragment connectedFragment) {
        this.context = context;
        contentList = convertToAdapterList(items);
        // Both fields start as the same list object, so until a filter is applied a change made
        // through one is seen through the other.
        allContentList = contentList;
        this.multiSelectionHandler = multiSelectionHandler;
        this.connectedFragment = connectedFragment;
        layoutInflater = context.getLayoutInflater();
        downloadButtonTouchExt = context.getResources().getDimensionPixelSize(R.dimen.music_item_indicator_cloud_touch_extension);
    }

    /**
     * Flattens the map in its key iteration order: each key becomes a header row followed by one
     * row per value, so {A=[x,y], B=[z]} gives A, x, y, B, z. The values are cast to ContentItem
     * without a check, so the lists must hold ContentItem objects or the loop throws
     * ClassCastException. A null map gives an empty list.
     */
    @SuppressWarnings("unchecked")
    protected <T> List<ContentAdapterItem> convertToAdapterList(Map<String, List<T>> items) {
        List<ContentAdapterItem> adapterItems;
        if(items == null) {
            adapterItems = new ArrayList<ContentAdapterItem>();
        } else {
            adapterItems = new ArrayList<>();
            for(String key : items.keySet()) {
                adapterItems.add(new ContentAdapterItem(key));
                List<ContentItem> valuesPerKey = (List<ContentItem>) items.get(key);
                for(ContentItem ct : valuesPerKey) {
                    adapterItems.add(new ContentAdapterItem(ct, key));
                }
            }
        }
        return adapterItems;
    }

    /**
     * Removes the first non-header row whose content id equals id and notifies only when something
     * was removed; the comparison calls equals on the row's id, so that id must not be null.
     */
    protected void deleteFromContentList(List<ContentAdapterItem> contentList, String id) {
        ContentAdapterItem toDelete = null;
        for(ContentAdapterItem item : contentList) {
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
     * Deletes from both lists because they differ once a filter is active; with no filter they are
     * the same object, so the second call finds nothing left and the row is removed once.
     */
    public void deleteItem(String id) {
        deleteFromContentList(allContentList, id);
        deleteFromContentList(contentList, id);
        notifyDataSetChanged();
    }

    /**
     * Keeps each non-header row whose content matches through containsIgnoreCase, plus every row
     * without content, each preceded once by the header of its group, and drops the header of a
     * group with no kept rows. With all rows [H1, a, b, H2, c] and only b matching, the result is
     * [H1, b]. A null or empty filter restores the full list.
     */
    public void filterBy(String filter){
        if (filter == null || filter.length() == 0){
            contentList = allContentList;
            notifyDataSetChanged();
            return;
        }

        ContentAdapterItem currentGrupHeader = null;
        // Reset at each header, so the group's header is added before its first kept row and not
        // again.
        boolean headerAdded = false;
        List<ContentAdapterItem> filteredItems = new ArrayList<>();
        for (int i = 0 ; i < allContentList.size(); i++){
            if (!allContentList.get(i).isGroupHeader){
                if(allContentList.get(i).item != null) {
                    if(allContentList.get(i).item.containsIgnoreCase(filter)) {
                        if(!headerAdded) {
                            headerAdded = true;
                            filteredItems.add(currentGrupHeader);
                        }
                        filteredItems.add(allContentList.get(i));
                    }
                } else {
                    // entries without a content item are always kept
                    if(!headerAdded) {
                        headerAdded = true;
                        filteredItems.add(currentGrupHeader);
                    }
                    filteredItems.add(allContentList.get(i));
                }
            }else {
                currentGrupHeader = allContentList.get(i);
                headerAdded = false;
            }
        }

        contentList = filteredItems;
        notifyDataSetChanged();
    }

    /**
     * Inflates a row and fills a ViewHolder only when no reusable view is given, then binds the
     * item at position.
     */
    private View getChildView(int position, View rowView, ViewGroup parent, ContentAdapterItem adapterItem) {
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.item_content_list_item_audio_lib, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TelekomTextView) rowView.findViewById(R.id.content_item_title);
            viewHolder.subtitle = (TelekomTextView) rowView.findViewById(R.id.content_item_subtitile);
            viewHolder.counter = (TextView) rowView.findViewById(R.id.content_item_counter);
            viewHolder.duration = (TelekomTextView) rowView.findViewById(R.id.content_item_duration);
            viewHolder.infoButton = (MenuSliderButton) rowView.findViewById(R.id.content_item_info_button);
            viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.content_shelf_list_checkbox);
            viewHolder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.content_item_layout);
            viewHolder.rightLayout = (RelativeLayout) rowView.findViewById(R.id.content_item_right_layout);
            viewHolder.selector = (ImageView) rowView.findViewById(R.id.content_multi_selector_bg);
            rowView.setTag(viewHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        // These three are hidden on every bind so a recycled row does not keep them from its
        // earlier item; a setView override can show them again.
        viewHolder.counter.setVisibility(View.GONE);
        viewHolder.duration.setVisibility(View.GONE);
        viewHolder.infoButton.setVisibility(View.GONE);
        final ContentAdapterItem item = getItem(position);

        setView(item, viewHolder);
        // The listener is replaced on every bind so it acts on this row's current item, not on the
        // item the recycled view showed before.
        setCheckBoxClickListener(item, viewHolder);

        return rowView;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    public List<ContentAdapterItem> getContentList() {
        return contentList;
    }

    /**
     * Inflated without a parent and with no tag set, so getView never passes such a view on to
     * getChildView.
     */
    protected View getGroupView(String groupName, View v, ViewGroup parent) {
        if (null == v) {
            v = layoutInflater.inflate(R.layout.content_category_list_group, null);
        }
        TextView viewElement = (TextView) v.findViewById(R.id.content_category_list_group_text);
        viewElement.setText(groupName);
        return v;
    }

    @Override
    public ContentAdapterItem getItem(int position) {
        return contentList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever filtering or deleting moves rows.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ContentAdapterItem> getItems() {
        return contentList;
    }

    /**
     * Counts item rows in the unfiltered list, while getNumberOfNonHeaderItems counts only those
     * the current filter leaves.
     */
    public int getNumberOfAllNonHeaderItems() {
        int count = 0;
        if (allContentList == null) {
            count = 0;
        } else {
            for (ContentAdapterItem item :allContentList) {
                if (!item.isGroupHeader) {
                    ++count;
                }
            }
        }
        return count;
    }

    public int getNumberOfNonHeaderItems() {
        int count = 0;
        for (ContentAdapterItem item : contentList) {
            if (!item.isGroupHeader) {
                ++count;
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;

        // Picks the layout by row kind and reuses convertView only when its tag fits: item rows
        // need a ViewHolder tag. Header views get no tag in getGroupView, so the header branch
        // drops them too and each header is inflated anew.
        ContentAdapterItem adapterItem = getItem(position);
        if (adapterItem != null && adapterItem.isGroupHeader) {
            if (convertView != null && (convertView.getTag() == null || convertView.getTag() instanceof ViewHolder)) {
                convertView = null;
            }
            result = getGroupView(adapterItem.groupName, convertView, parent);
        } else {
            if (convertView != null && (convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder))) {
                convertView = null;
            }
            result = getChildView(position, convertView, parent, adapterItem);
        }
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows and null rows cannot be clicked.
        return getItem(position) != null && !getItem(position).isGroupHeader;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts multi-selection only when the volume controls are hidden, the list is not empty
        // and the mode is not already on. Returns true in every case, which tells the list the
        // long click was consumed.
        if(!UIFlowHelper.getInstance().isVolumeControlActive() && !getItems().isEmpty() && // only start the long click action, once the volume control elements are not visible
                !multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext())){
            ViewHolder holder = (ViewHolder) view.getTag();
            activateMultiSelectionMode();

            // Only a long click with nothing selected seeds the selection, and the row's checkbox,
            // background and padding are set directly so it shows as selected at once; an existing
            // selection is kept and nothing is added.
            if (multiSelectionHandler.getSelection().isEmpty()) {
                saveSelection(getItem(position-1));
                holder.checkbox.setChecked(true);
                holder.selector.setVisibility(View.VISIBLE);
                int itemLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.item_list_view_paddingLeft_with_checbox);
                holder.itemLayout.setPadding(itemLeftPadding,0,0,0);
                notifyDataSetChanged();
            }

            // If the first-time sorting hint is still pending, its popup is destroyed once a long
            // click has happened.
            if(SharedPrefsHelper.isFirstTimeUsageMediaSorting(TolinoApplication.getInstance())) {
                FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SORTING);
            }
        }
        return true;
    }

    private void setCheckBoxClickListener(final ContentAdapterItem item, final ViewHolder viewHolder) {
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.checkbox.isChecked()) {
                    saveSelection(item);
                    // The selector is shown only when isItemSelected reports the item as selected
                    // after saveSelection.
                    if (isItemSelected(item)) {
                        viewHolder.selector.setVisibility(View.VISIBLE);
                    }
                } else {
                    removeSelection(item);
                    viewHolder.selector.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Set the content based on the item state. Can be overwritten to add customized items.
     */
    protected void setView(ContentAdapterItem item, final ViewHolder viewHolder) {
        // Multiselect
        boolean multiSelectionModeActive = multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext());
        // In multi-selection the wider left padding makes room for the checkbox; outside it the
        // selector is hidden.
        viewHolder.checkbox.setVisibility(multiSelectionModeActive ? View.VISIBLE : View.GONE);
        int itemLeftPadding;
        if (multiSelectionModeActive) {
            itemLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.item_list_view_paddingLeft_with_checbox);
        } else {
            itemLeftPadding = context.getResources().getDimensionPixelSize(R.dimen.item_list_view_paddingLeft);
            viewHolder.selector.setVisibility(View.GONE);
        }
        viewHolder.itemLayout.setPadding(itemLeftPadding, 0, 0, 0);

        // Selection state is reapplied from the subclass on every bind, because a recycled row's
        // checkbox and selector still show the state of its earlier item.
        if (isItemSelected(item)) {
            viewHolder.selector.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setChecked(true);
        } else {
            viewHolder.selector.setVisibility(View.GONE);
            viewHolder.checkbox.setChecked(false);
        }
    }

    /**
     * Called from onItemLongClick before the first item is saved.
     */
    protected abstract void activateMultiSelectionMode();

    @Override
    public abstract String getScrollIndicatorOverlayTextForPosition(int position);

    /**
     * The selection store behind these methods belongs to the subclass; this class calls them from
     * long clicks, checkbox clicks and setView.
     */
    protected abstract boolean isItemSelected(ContentAdapterItem item);

    protected abstract void removeSelection(ContentAdapterItem item);

    protected abstract void saveSelection(ContentAdapterItem item);
}
