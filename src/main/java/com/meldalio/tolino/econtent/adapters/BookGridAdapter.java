/*
 * Adapts a list of book items to a grid of cover cells and switches between opening a book on tap
 * and a selection mode in which taps toggle checkboxes. Selection state is kept in the shared
 * multi-selection handler inherited from ContentGridAdapter, keyed by ShelfItems built from the
 * book's deliverable id, and each cell's cover is redrawn with the selected flag.
 * updateContentList hands the new items to the superclass and then recomputes a padded cell count,
 * while activateMultiSelectionMode announces edit mode on the Otto bus with a mode that depends on
 * the current shelf's type.
 */
package com.meldalio.tolino.econtent.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.adapter.ContentGridAdapter;
import com.meldalio.tolino.android.controller.ControllerBookContent;
import com.meldalio.tolino.android.ui.menu.interfaces.BookShelfActivityControl;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;
import com.meldalio.tolino.utils.econtent.BookAdapterItemUtils;

import de.meldalio.epub.R;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for books
 */
public class BookGridAdapter extends ContentGridAdapter {

    /**
     * Padded cell count set by calculateElementCount and then overwritten with its return value in
     * updateContentList.
     */
    private int elementCount;

    private Shelf shelf;

    /**
     * The shelf goes to the superclass and is also kept here, because activateMultiSelectionMode
     * reads its type.
     */
    public BookGridAdapter(BaseActivity activity, List<ContentAdapterItem> contentList, ShelfContentMultiSelectionHandler multiSelectionHandler,
                           GridView gridView, boolean isShelfInEditMode, Shelf currentShelf, BookShelfActivityControl bookShelfActivityCallback) {
        super(activity, contentList, multiSelectionHandler, currentShelf);
        this.gridView = gridView;
        this.shelf = currentShelf;
    }

    /**
     * Update the multisection mode for the listener
     *
     * @param mode
     */
    @Override
    protected void activateMultiSelectionMode(
            ShelfContentMultiSelectionHandler.MultiSelectionMode mode) {
        // The posted mode depends only on the shelf type: the default book shelf gets ADD_TO only,
        // and any other shelf also gets the remove and new-shelf actions.
        if (BooksShelfUtils.isDefaultBookShelf(shelf.getType())) {
            OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO));
        } else {
            OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_NEW_ADD_TO));
        }
    }

    /**
     * In case there are no books, the list is filled with empty items for the empty fragment.
     * For the rows, </br>
     * - the next multiple of <tt>numColumns</tt> is calculated for "elementCount" </br>
     * - for the last row, a row is added, for navigation
     *
     * @param contentLen the number of items in the data
     * @return the number of items for the gridview, i.e. elementCount in case
     * the data has items
     */
    private int calculateElementCount(int contentLen) {

        int elements = 0;

        // An empty list yields a fixed 9 placeholder cells for the empty-state layout, and the
        // column count is not read.
        if (contentLen == 0) {
            elements = 9;
        } else {
            int numColumns = TolinoApplication.getInstance().getResources().getInteger(
                    R.integer.application_content_grid_numColumns);

            elementCount = contentLen;
            // Rounds up to a full row and then adds one row, for example 7 items with 3 columns: 7
            // % 3 = 1, 7 + 2 = 9, 9 + 3 = 12.
            int gridModulo = elementCount % numColumns;

            if (gridModulo != 0) {
                elementCount += numColumns - gridModulo;
            }
            elementCount += numColumns; // add one row for the empty elements to navigate to last row
            elements = elementCount;
        }

        return elements;
    }

    @Override
    public int getCount() {
        return allContentList.size();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.book_content_grid_item;
    }

    @Override
    public String getScrollIndicatorOverlayTextForPosition(int position) {
        // Returns the item's group name as the fast-scroll label, or null when the position has no
        // item.
        ContentAdapterItem contentAdapterItem = getItem(position);
        return contentAdapterItem != null ? contentAdapterItem.groupName : null;
    }

    /**
     * Initialize a new ViewHolder
     *
     * @param holder
     * @param itemView
     */
    @Override
    protected void initViewHolder(ViewHolder holder, View itemView) {

        // The same pixel extension is applied to all four sides of the counter, so the counter can
        // be hit beyond its drawn bounds.
        int counterTouchExt = context.getResources().getDimensionPixelSize(
                R.dimen.application_content_item_counter_touch_extension
        );

        holder.cover = (CoverImageView) itemView.findViewById(R.id.book_content_grid_item_cover);
        holder.checkbox = (CheckBox) itemView.findViewById(R.id.book_cover_checkbox);
        holder.counter = (TelekomTextView) itemView.findViewById(R.id.book_content_grid_item_counter);
        holder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.book_content_layout);
        Utils.extendTouchArea(holder.counter,
                counterTouchExt, counterTouchExt, counterTouchExt, counterTouchExt);

    }

    /**
     * Check if the item is selected
     *
     * @param item the item to check
     * @return true if it is selected
     */
    @Override
    protected boolean isItemSelected(ContentAdapterItem item) {
        if (item == null) {
            return false;
        }

        // Assumes the wrapped object is a BookItem; the deliverable id fills both id fields of the
        // ShelfItem, so selection identity is the deliverable id.
        BookItem book = (BookItem) item.item;
        return multiSelectionHandler.isItemSelected(new ShelfItem(
                book.deliverable.getDeliverableId(),
                book.deliverable.getDeliverableId(), ContentType.BOOK));
    }

    /**
     * Check if the item is valid
     *
     * @param item the item to check
     * @return true if valid
     */
    @Override
    protected boolean isItemValid(ContentAdapterItem item) {
        // A book without a deliverable id counts as invalid.
        BeanDeliverable deliverable = ((BookItem) item.item).deliverable;
        return deliverable.getDeliverableId() != null;
    }

    @Override
    protected void onGridItemClick(View view, int position, ContentAdapterItem item) {
        BeanDeliverable deliverable = ((BookItem) item.item).deliverable;

        // Unless the back cover URL is exactly "DUMMY", a first click dismisses the pending
        // sorting hint popup. The book is opened below in either case.
        if (deliverable.getBackcoverUrl() == null ||
                !deliverable.getBackcoverUrl().equals("DUMMY")
                ) {
            if (SharedPrefsHelper.isFirstTimeUsageMediaSorting
                    (TolinoApplication.getInstance())) {
                FirstTimeUsagePopupFactory.destroy
                        (TolinoApplication.getInstance(),
                        FirstTimeUsagePopupFactory.PopupType.SORTING);
            }
        }

        BookAdapterItemUtils.onChildClick(context, ((BookItem) item.item).deliverable);
    }

    @Override
    protected void onGridItemClickInEditMode(View view, int position,
                                             ContentAdapterItem item, ViewHolder holder) {

        BeanDeliverable book = (((BookItem) item.item).deliverable);
        getAllContentListSize();

        // Books without a deliverable id ignore taps in edit mode, so they can never enter the
        // selection.
        if (book.getDeliverableId() != null) {
            // The checkbox and the handler are flipped together so the visible tick matches the
            // stored selection; notifyDataSetChanged then redraws the cells with the new state.
            if (holder.checkbox.isChecked()) {
                holder.checkbox.setChecked(false);
                multiSelectionHandler.removeSelection(context, new ShelfItem(book.getDeliverableId(),
                        book.getDeliverableId(), ContentType.BOOK));
            } else {
                holder.checkbox.setChecked(true);
                multiSelectionHandler.addSelection(context, new ShelfItem(book.getDeliverableId(),
                        book.getDeliverableId(), ContentType.BOOK));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void populateItem(ViewHolder holder,
                                ContentAdapterItem item, int position) {
        BookItem bookItem = (BookItem) item.item;
        BeanDeliverable deliverable = bookItem.deliverable;

        // Stays empty unless the deliverable has more than one publishing element, for example 3
        // shows "3" and 1 hides the counter.
        String counter = "";

        PublishingType type = PublishingType.BOOK;
        boolean isItemSelected = isItemSelected(item);
        // Both text lines are built with type BOOK and author ordering before type is replaced by
        // the deliverable's own publishing type for the cover.
        String line1 = ControllerBookContent.getContentItemFirstText(deliverable, type, OrderBy.AUTHOR);
        String line2 = ControllerBookContent.getContentItemSecondText(context, deliverable, type, OrderBy.AUTHOR);
        if (deliverable != null) {
            String coverUri = deliverable.getFrontcoverUrl();
            type = deliverable.getPublishingType();
            int counterInt = deliverable.getNumberOfPublishingElements();
            if (counterInt > 1) {
                counter = Integer.toString(counterInt);
            }

            // The cover's sample flag comes from isNew, and it counts as online when there is no
            // local content.
            boolean sampleMode = deliverable.isNew();
            boolean isLastRead = deliverable.isCurrenReading();
            boolean isOnline = !deliverable.hasLocalContent();


            holder.cover.initializeForBookCover(imageProvider, coverUri, type,
                    sampleMode, isLastRead, isOnline, true, line1, line2, isItemSelected);
        }

        // The counter is hidden with GONE whenever it is empty, so a reused cell does not keep an
        // earlier item's count.
        if (!"".equals(counter)) {
            holder.counter.setVisibility(View.VISIBLE);
            holder.counter.setText(counter);
            // Setting a listener makes the counter clickable, so a tap on it is taken by the
            // counter instead of reaching the cell; the listener itself does nothing.
            holder.counter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        } else {
            holder.counter.setVisibility(View.GONE);
        }


    }

    @Override
    protected void saveSelection(ContentAdapterItem selectedItem) {
        // Unlike the other selection paths, the id here comes from the BookItem itself; a null id
        // is not saved.
        String id = (((BookItem) selectedItem.item)).getId();
        if (id != null) {
            multiSelectionHandler.addSelection(context, new ShelfItem(id, id, ContentType.BOOK));
        }
    }

    @Override
    protected void setCheckBoxClickListener(ContentAdapterItem selectedItem, final ViewHolder viewHolder) {

        // With no item, no listener is set and the checkbox keeps whatever listener it already
        // had.
        if(selectedItem == null){
            return;
        }

        final BookItem bookItem = (BookItem) selectedItem.item;
        // The id is captured when the listener is attached, not when it fires.
        final String id = bookItem.deliverable.getDeliverableId();

        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PublishingType type = PublishingType.BOOK;
                String line1 = ControllerBookContent.getContentItemFirstText(bookItem.deliverable, type, OrderBy.AUTHOR);
                String line2 = ControllerBookContent.getContentItemSecondText(context, bookItem.deliverable, type, OrderBy.AUTHOR);

                // CheckBox toggles itself before onClick runs, so isChecked already shows the new
                // state; the handler is updated to match and the cover is redrawn with the
                // selected flag.
                if (viewHolder.checkbox.isChecked()) {
                    multiSelectionHandler.addSelection(context, new ShelfItem(id, id, ContentType.BOOK));
                    // Here the online flag is derived from isOfflineEdata rather than from local
                    // content as in populateItem.
                    viewHolder.cover.initializeForBookCover(imageProvider, bookItem.deliverable.getFrontcoverUrl(),
                            bookItem.deliverable.getPublishingType(), bookItem.deliverable.isNew(), bookItem.deliverable.isCurrenReading(), !bookItem.deliverable.isOfflineEdata(),
                            true, line1, line2, true);
                } else {
                    multiSelectionHandler.removeSelection(context, new ShelfItem(id, id, ContentType.BOOK));
                    viewHolder.cover.initializeForBookCover(imageProvider, bookItem.deliverable.getFrontcoverUrl(),
                            bookItem.deliverable.getPublishingType(), bookItem.deliverable.isNew(), bookItem.deliverable.isCurrenReading(), !bookItem.deliverable.isOfflineEdata(),
                            true, line1, line2, false);
                }
            }
        });
    }

    /**
     * Left empty, so no separate overlay is shown; selection appears through the checkbox and the
     * cover's selected flag.
     */
    @Override
    protected void setSelectionOverlayVisibility(ContentGridAdapter.ViewHolder holder,
                                                 boolean isSelected) {
        // Selection indicator is not needed for books
    }

    @Override
    public void updateContentList(List<ContentAdapterItem> items) {

        // A null list is treated as empty, which leads to the 9 placeholder cells.
        if(items == null){
            items = new ArrayList<>();
        }

        // The superclass receives the items first, and the padded count is computed from the same
        // list afterwards.
        super.updateContentList(items);
        elementCount = calculateElementCount(items.size());
    }

    @Override
    protected void updateRowPadding(int position, View view) {
        // All three paddings read the same cell dimension; only the bottom padding can change
        // below.
        int paddingTop = context.getResources().getDimensionPixelSize(R.dimen.cell_padding_top_bottom);
        int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.cell_padding_top_bottom);
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.cell_padding_top_bottom);

        // Only the last cell gets the larger bottom padding, and only while selection mode is
        // active.
        if (position == getCount() - 1 && multiSelectionHandler.isMultiSelectionModeActivated(context)) {
            paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.grid_last_row_padding_bottom);
        }

        view.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
    }

}
