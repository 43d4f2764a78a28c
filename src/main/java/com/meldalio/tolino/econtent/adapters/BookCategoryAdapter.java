/*
 * Fills rows of a book list grouped by category and routes taps on them either to opening a book
 * or its detail page, or to multi-selection handling when edit mode is on. Each row reuses a view
 * holder stored in the view's tag, and every bind resets cover, texts, counter, listeners and
 * checkbox state. Selections are kept in the shared multi-selection handler as ShelfItem pairs of
 * a parent and a child deliverable id. A deliverable with more than one publishing element is
 * expanded, through DataFacade, to every deliverable of its publishing.
 */
package com.meldalio.tolino.econtent.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.adapter.ContentCategoryAdapter;
import com.meldalio.tolino.android.controller.ControllerBookContent;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.ui.menu.interfaces.BookShelfActivityControl;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;
import com.meldalio.tolino.utils.econtent.BookAdapterItemUtils;
import com.meldalio.tolino.utils.econtent.BookBaseAdapter;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.beans.BookItem;

import java.util.List;

/**
 * Adapter for the book list grouped by categories
 */
public class BookCategoryAdapter extends ContentCategoryAdapter implements BookBaseAdapter {

	/**
	 * Used only by the info button listener to show the detail page of the row's deliverable.
	 */
	private final BookShelfActivityControl bookShelfActivityControl;

	/**
	 * List-Constructor
	 * 
	 * @param activity
	 * @param mulitSelectionUtils
	 * @param layout
	 * @param listView
	 * @param inMediaEditMode
	 * @param currentShelf
	 * @param bookShelfActivityControl
	 * @param currentCategoryHeader
	 */
	public BookCategoryAdapter(BaseActivity activity, ShelfContentMultiSelectionHandler mulitSelectionUtils,MediaFragment layout, ListView listView,
			boolean inMediaEditMode, Shelf currentShelf,BookShelfActivityControl bookShelfActivityControl, TextView currentCategoryHeader) {
		// The superclass takes the list view as its last argument, not in this constructor's
		// order.
		super(activity, mulitSelectionUtils, layout, inMediaEditMode, currentShelf, currentCategoryHeader,listView);
		this.bookShelfActivityControl = bookShelfActivityControl;
	}

	/**
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#activateMultiSelectionMode()
	 */
	@Override
	protected void activateMultiSelectionMode() {
		// The default book shelf only offers the ADD_TO selection mode; any other shelf gets the
		// mode that also allows remove and add-new. The mode change is posted on the shared Otto
		// bus rather than applied here.
		if (BooksShelfUtils.isDefaultBookShelf(shelf.getType())) {
			OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO));
		} else {
			OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_NEW_ADD_TO));
		}
	}

	/**
	 * @see com.meldalio.tolino.utils.econtent.BookBaseAdapter#deleteItem(java.lang.String)
	 */
	@Override
	public void deleteItem(String deliverableId) {

		// Counts positions until a matching deliverable id is found. With no match the loop ends
		// with index equal to the list size, so nothing is removed; for example, a match in the
		// second entry gives index 1. Entries whose item is null are skipped but still counted.
		// deliverableId must not be null because equals is called on it.
		int index = 0;
		synchronized (contentList) {
			for (ContentAdapterItem book : contentList) {
				BookItem bookItem = (BookItem) book.item;
				if (bookItem != null && deliverableId.equals(bookItem.deliverable.getDeliverableId())) {
					break;
				}
				index++;
			}
		}

		// An index equal to the size means no entry matched.
		if (index < contentList.size()) {
			contentList.remove(index);
		}
	}

	public int getAllShelfItemsSize() {
		return contentList.size();
	}

	/**
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#getChildView(int, android.view.View, android.view.ViewGroup,
	 *      com.meldalio.commons.model.ContentAdapterItem)
	 */
	@Override
	protected View getChildView(int groupPosition, View convertView, ViewGroup parent, ContentAdapterItem bookAdapterItem) {
		final CategoryViewHolder viewHolder;
		// A null convertView means no recycled row exists, so the layout is inflated and its child
		// views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.book_content_category_list_item, parent, false);

			viewHolder = getNewViewHolder();
			viewHolder.firstLine = (TelekomTextView) convertView.findViewById(R.id.book_content_category_list_item_first_line);
			viewHolder.secondLine = (TelekomTextView) convertView.findViewById(R.id.book_content_category_list_item_second_line);
			viewHolder.counter = (TelekomTextView) convertView.findViewById(R.id.book_content_category_list_item_counter);
			viewHolder.infoButton = (ImageView) convertView.findViewById(R.id.book_content_category_list_item_info_button);
			viewHolder.coverImage = (CoverImageView) convertView.findViewById(R.id.book_content_category_list_item_cover);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.book_cover_checkbox);
			viewHolder.selectionOverlay = (ImageView) convertView.findViewById(R.id.book_cover_overlay);
			viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.book_item_layout);

			// Enlarges the counter's tap area by counterTouchExt on all four sides.
			Utils.extendTouchArea(viewHolder.counter, counterTouchExt, counterTouchExt, counterTouchExt, counterTouchExt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}

		// These defaults stay in place when the row has no deliverable: no cover, empty texts and
		// BOOK type.
		String coverUrl = null;
		boolean isNew = false;
		boolean isLastRead = false;
		boolean displayOverlay = false;
		String itemCount = "";
		String firstText = "";
		String secondText = "";
		PublishingType publishingType = PublishingType.BOOK;

		boolean inEditMode = multiSelectionHandler.isMultiSelectionModeActivated(activity);
		boolean itemSelected = isItemSelected(bookAdapterItem);

		// bookAdapterItem may be null, and its item is cast to BookItem.
		final BeanDeliverable deliverable = bookAdapterItem != null ? ((BookItem) bookAdapterItem.item).deliverable : null;

		if (deliverable != null) {
			// Prefers the scaled cover and falls back to the front cover when no scaled URL
			// exists.
			coverUrl = deliverable.getScaledcoverUrl();
			if (coverUrl == null) {
				coverUrl = deliverable.getFrontcoverUrl();
			}

			publishingType = deliverable.getPublishingType();

			int size = deliverable.getNumberOfPublishingElements();
            // The counter text is set only for more than one element: 3 gives "3", while 1 or 0
            // gives "".
            itemCount = size > 1 ? Integer.toString(size) : "";
			isNew = deliverable.isNew();
			isLastRead = deliverable.isCurrenReading();
			// The overlay is shown when the book has no local content.
			displayOverlay = !deliverable.hasLocalContent();

            firstText = ControllerBookContent.getContentItemFirstText(deliverable, publishingType, orderBy);
            secondText = ControllerBookContent.getContentItemSecondText(activity, deliverable, publishingType, orderBy);

			viewHolder.coverImage.initializeForBookThumbnail(imageProvider, coverUrl, publishingType, isNew, isLastRead,
					displayOverlay, true,
					activity.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width),
					activity.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height));

			// Set on every bind because rows are recycled; the listener captures this row's
			// deliverable.
			viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ControllerBookContent.openBook(activity, deliverable);
				}
			});
		} else {
			viewHolder.coverImage.initializeForBookThumbnail(null, null, null, isNew, isLastRead,
					displayOverlay, false,
					activity.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_width),
					activity.getResources().getDimensionPixelSize(R.dimen.default_cover_thumbnail_height));
			// Cleared so a recycled row does not open the book it showed before.
			viewHolder.coverImage.setOnClickListener(null);
		}

		// The counter is visible only when it has text. Setting a listener, even an empty one,
		// makes the counter clickable, so a tap on it runs no action.
		if (!"".equals(itemCount)) {
			viewHolder.counter.setVisibility(View.VISIBLE);
			viewHolder.counter.setText(itemCount);
			viewHolder.counter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			viewHolder.counter.setVisibility(View.GONE);
			// With the counter hidden, the info button's tap area is enlarged instead.
			Utils.extendTouchArea(viewHolder.infoButton, counterTouchExt, counterTouchExt, counterTouchExt, counterTouchExt);
		}

		viewHolder.firstLine.setText(firstText);
		viewHolder.secondLine.setText(secondText);
		
		// Set even when deliverable is null, in which case null is passed to the detail page call.
		viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bookShelfActivityControl.showBookDetailPage(deliverable);
			}
		});

		// The checkbox appears only in edit mode and only for real items; the selection overlay
		// only for selected items in edit mode.
		viewHolder.checkbox.setVisibility(inEditMode && bookAdapterItem != null ? View.VISIBLE : View.GONE);
		viewHolder.selectionOverlay.setVisibility(inEditMode && itemSelected ? View.VISIBLE : View.GONE);
		viewHolder.checkbox.setChecked(itemSelected);
		// Rebinds the checkbox listener so that it refers to this row's item, not to a recycled
		// one.
		setCheckBoxClickListener(bookAdapterItem, convertView);
		return convertView;
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Returns 0 while contentList is null.
		return contentList != null ? contentList.size() : 0;
	}

	/**
	 * 
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#isItemSelected(ContentAdapterItem)
	 */
	@Override
	protected boolean isItemSelected(ContentAdapterItem contentAdapterItem) {

		// Checks the ShelfItem that uses the deliverable id as both parent and child id, the same
		// form saveSelection stores for a deliverable with one publishing element; null items
		// count as not selected.
		return contentAdapterItem == null ? false : multiSelectionHandler.isItemSelected(new ShelfItem(
                ((BookItem) contentAdapterItem.item).deliverable.getDeliverableId(),
                ((BookItem) contentAdapterItem.item).deliverable.getDeliverableId(), ContentType.BOOK));

	}

	/**
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Dispatch order: group headers first, then edit-mode selection, then the normal open
		// action; a null item is ignored.
		ContentAdapterItem item = getItem(position);
		if (item != null) {
			if (item.isGroupHeader) {
				BookAdapterItemUtils.onGroupClick(item.groupName, view, position);
			} else if (multiSelectionHandler.isMultiSelectionModeActivated(activity)) {
				onItemClickInEditMode(view, position, item);
			} else {
				onItemClick(view, position, item);
			}
		}
	}

	/**
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#onItemClick(android.view.View, int, com.meldalio.commons.model.ContentAdapterItem)
	 */
	@Override
	protected void onItemClick(View view, int pos, ContentAdapterItem item) {
		// Delegates the normal tap to the shared helper with the row's deliverable.
		BookAdapterItemUtils.onChildClick(activity, ((BookItem) item.item).deliverable);
	}

	/**
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#removeSelection(com.meldalio.commons.model.ContentAdapterItem)
	 */
	@Override
	protected void removeSelection(ContentAdapterItem item) {
		if (item != null) {
			BeanDeliverable currentDeliverable = ((BookItem) item.item).deliverable;

			// With more than one element, the publishing is loaded through the foreign key and
			// every deliverable of it is removed as a (parent id, child id) pair. For example,
			// parent P with children A and B removes (P, A) and (P, B). Children without an id are
			// skipped.
			if (currentDeliverable.getNumberOfPublishingElements() > 1) {
				BeanPublishing publi = DataFacade.getPublishingById(currentDeliverable.getFKeyPublishing());
				List<BeanDeliverable> programs = DataFacade.getDeliverablesForPublishing(publi.getPrimaryKey());

				for (BeanDeliverable child : programs) {
					if (child.getDeliverableId() != null) {
						multiSelectionHandler.removeSelection(activity,new ShelfItem( 
								currentDeliverable.getDeliverableId(), child.getDeliverableId(), ContentType.BOOK));
					}
				}
			} else {
				// One element: removes the (id, id) pair, or nothing when the id is null.
				String deliverableId = currentDeliverable.getDeliverableId();
				if (deliverableId != null) {
					multiSelectionHandler.removeSelection(activity, new ShelfItem(deliverableId, deliverableId, ContentType.BOOK));
				}
			}
		}
	}

	/**
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#saveSelection(com.meldalio.commons.model.ContentAdapterItem)
	 */
	@Override
	protected void saveSelection(ContentAdapterItem item) {
		if (item != null) {
			BeanDeliverable currentDeliverable = ((BookItem) item.item).deliverable;

			// Mirrors removeSelection but adds the pairs: a multi-element deliverable P with
			// children A and B adds (P, A) and (P, B).
			if (currentDeliverable.getNumberOfPublishingElements() > 1) {
				BeanPublishing publi = DataFacade.getPublishingById(currentDeliverable.getFKeyPublishing());
				List<BeanDeliverable> programs = DataFacade.getDeliverablesForPublishing(publi.getPrimaryKey());

				for (BeanDeliverable child : programs) {
					if (child.getDeliverableId() != null) {
						multiSelectionHandler.addSelection(activity, new ShelfItem(
                                currentDeliverable.getDeliverableId(), child.getDeliverableId(), ContentType.BOOK));
					}
				}
			} else {
				// One element: adds the (id, id) pair that isItemSelected looks up.
				String deliverableId = currentDeliverable.getDeliverableId();
				if (deliverableId != null) {
					multiSelectionHandler.addSelection(activity, new ShelfItem(deliverableId, deliverableId, ContentType.BOOK));
				}
			}
		}
	}

	/**
	 * @see com.meldalio.tolino.android.adapter.ContentCategoryAdapter#setCheckBoxClickListener(com.meldalio.commons.model.ContentAdapterItem,
	 *      android.view.View)
	 */
	@Override
	protected void setCheckBoxClickListener(final ContentAdapterItem item, View viewHolder) {

		// Null items get no listener. The holder comes from the tag set in getChildView, so that
		// method must have tagged the view first.
		if (item != null) {
			final BookItem currentItem = (BookItem) item.item;
			final CategoryViewHolder holder = (CategoryViewHolder) viewHolder.getTag();
			final String id = currentItem.deliverable.getDeliverableId();
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is captured at bind time and handed to the inherited checkbox
					// handling.
					setCheckBoxListener(holder, id, item);
				}
			});
		}

	}
}
