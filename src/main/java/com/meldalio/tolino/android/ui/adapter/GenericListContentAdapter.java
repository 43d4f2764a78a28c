/*
 * Backs a list of selectable content rows for elements that are either BeanDeliverable or
 * BeanImportSearchResult, with each row showing a cover thumbnail, title, subtitle, size and a
 * checkbox. getView recycles row views through a ViewHolder kept as the row's tag, then passes the
 * element to the matching fillViewHolder overload. Checkbox changes go through one shared
 * CheckedChangeListener into elementsForAction, which is the selection list. selectAll,
 * deselectAll and updateLocalContentList also change that list, and each checkbox toggle reports
 * to the ItemSelectionChanged callback. cleanUp drops the activity and callback references.
 */
package com.meldalio.tolino.android.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.business.beans.BeanImportSearchResult;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.interfaces.ItemSelectionChanged;
import com.meldalio.tolino.android.ui.views.CoverImageView;
import com.meldalio.tolino.util.FileUtils;

import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Simple generic Adapter for the content list.
 * 
 * @param <T>
 *            the type of the list elements
 */
public class GenericListContentAdapter<T> extends BaseAdapter implements ListAdapter {

	/**
	 * Created once per adapter and shared by every row's cover view, so all thumbnails are loaded
	 * through one provider.
	 */
	private CoverImageProvider<Bitmap> imageProvider;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	/**
	 * Holder for all the views containing the list item data.
	 */
	private static class ViewHolder {

		CheckBox select;
		TextView title;
		TextView subTitle;
		TextView size;
		CoverImageView coverImage;
		View overlay;
	}

	private Activity activity;
	private List<T> localContentList;
	/**
	 * Selected elements in the order they were checked. contains and remove compare by the
	 * elements' equals, and getElementsForAction returns this live list, not a copy.
	 */
	private List<T> elementsForAction = new ArrayList<T>();
	private LayoutInflater inflater;
	private ItemSelectionChanged changeListener;

	public GenericListContentAdapter(Activity activity, List<T> elements,
			ItemSelectionChanged selectionChanged) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.localContentList = elements;
		checkedChangeListener = new CheckedChangeListener();
		this.imageProvider = new CoverImageProvider<Bitmap>();
		this.changeListener = selectionChanged;
	}

	/**
	 * Releases only the activity and the selection callback; the content list and the selection
	 * are kept.
	 */
	public void cleanUp() {
		activity = null;
		changeListener = null;
	}

	/**
	 * Only empties the selection, with no view refresh or callback, so rows already on screen keep
	 * their checkbox state until they are bound again.
	 */
	public void deselectAll() {
		elementsForAction.clear();
	}

	private void fillViewHolder(ViewHolder holder, BeanDeliverable deliverable) {
		holder.title.setText(deliverable.getTitle());

		// Books show the trimmed author string, fall back to the numeric publication date, and
		// show an empty subtitle when neither exists. Every other or missing type shows the date,
		// which is empty when it is zero or negative.
		if ((deliverable.getPublishingType() != null)
				&& (deliverable.getPublishingType() == PublishingType.BOOK)) {
			String authorName = deliverable.getAuthorString();
			if ((authorName != null) && (authorName.length() > 0)) {
				authorName = authorName.trim();
				holder.subTitle.setText(authorName);
			} else {
				if (deliverable.getPublicationDate() > 0) {
					long pd = deliverable.getPublicationDate();
					String date = (pd <= 0) ? "" : DateUtils.formatDateTime(
							activity, pd, DateUtils.FORMAT_NUMERIC_DATE);
					holder.subTitle.setText(date);
				} else {
					holder.subTitle.setText("");
				}
			}
		} else {
			long pd = deliverable.getPublicationDate();
			String date = (pd <= 0) ? "" : DateUtils.formatDateTime(activity,
					pd, DateUtils.FORMAT_NUMERIC_DATE);
			holder.subTitle.setText(date);
		}
		// The size text set here is replaced below: it is shown formatted when the deliverable has
		// local content, and the size view is hidden otherwise.
		setViewHolderSize(holder, deliverable.getFileSize());
		// The listener is detached first because restoring the checked state on a recycled row
		// would otherwise fire it, adding or removing this element from the selection and
		// notifying the callback.
		holder.select.setOnCheckedChangeListener(null);
		holder.select.setChecked(elementsForAction.contains(deliverable));
		// The overlay marks selected rows and is set both ways because the row may have been
		// recycled from another element.
		if (elementsForAction.contains(deliverable)) {
			holder.overlay.setVisibility(View.VISIBLE);
		} else {
			holder.overlay.setVisibility(View.GONE);
		}
		// The tag tells the shared listener which element this checkbox belongs to.
		holder.select.setTag(deliverable);
		holder.select.setOnCheckedChangeListener(checkedChangeListener);

		// The scaled cover is preferred, with the front cover as fallback; url may still be null
		// when both are missing.
		String url = deliverable.getScaledcoverUrl();

		if (url == null) {
			url = deliverable.getFrontcoverUrl();
		}
		if (deliverable.hasLocalContent()) {
			holder.size.setVisibility(View.VISIBLE);
			holder.size.setText(FileUtils
					.formatFileSize(deliverable.getFileSize()));
		} else {
			holder.size.setVisibility(View.GONE);
		}
		boolean onlyRow = !deliverable.isOfflineEdata();
		// Thumbnail size comes from the default cover thumbnail dimension resources read through
		// the activity.
		holder.coverImage.initializeForBookThumbnail(imageProvider, url,
				deliverable.getPublishingType(), false, false, onlyRow, false,
				activity.getResources().getDimensionPixelSize(
						R.dimen.default_cover_thumbnail_width), activity
						.getResources().getDimensionPixelSize(
								R.dimen.default_cover_thumbnail_height));

	}

	private void fillViewHolder(ViewHolder holder,
			BeanImportSearchResult searchResult) {

		holder.title.setText(searchResult.getStrippedTitle());
		holder.subTitle.setText(searchResult.getSubTitle());

		setViewHolderSize(holder, searchResult.getFileSize());
		holder.select.setOnCheckedChangeListener(null);
		holder.select.setChecked(elementsForAction.contains(searchResult));
		holder.select.setTag(searchResult);
		holder.select.setOnCheckedChangeListener(checkedChangeListener);

		// Search results never load a cover: the URL stays null and the type is fixed to EXTRACT.
		// Unlike deliverables, the overlay visibility is not touched.
		String url = null;
		// do not attempt to use an empty URL
		holder.coverImage.initializeForBookThumbnail(imageProvider, url,
				PublishingType.EXTRACT, false, false, false, false, activity
						.getResources().getDimensionPixelSize(
								R.dimen.default_cover_thumbnail_width),
				activity.getResources().getDimensionPixelSize(
						R.dimen.default_cover_thumbnail_height));

	}

	@Override
	public int getCount() {
		return localContentList.size();
	}

	public List<T> getElementsForAction() {
		return elementsForAction;
	}

	@Override
	public Object getItem(int position) {
		return localContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID refers to a different element after the list
		// changes.
		return position;
	}

	public int getSelectedCount() {
		return elementsForAction.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.offline_content_list_item,
					null);

			// Creates a ViewHolder and stores references to the child views
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.offline_content_list_item_title);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.offline_content_list_item_author);
			holder.size = (TextView) convertView
					.findViewById(R.id.offline_content_list_item_size);
			holder.coverImage = (CoverImageView) convertView
					.findViewById(R.id.offline_content_list_item_icon);
			holder.select = (CheckBox) convertView
					.findViewById(R.id.offline_content_list_item_checkbox);
			holder.overlay = convertView.findViewById(R.id.book_cover_overlay);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}
		// check the type of the current element in the list and populate the
		// list item accordingly.
		T listElement = localContentList.get(position);
		// Elements of any other type leave the row's views holding whatever they showed before.
		if (listElement instanceof BeanDeliverable) {
			BeanDeliverable deliverable = (BeanDeliverable) listElement;
			fillViewHolder(holder, deliverable);
		} else if (listElement instanceof BeanImportSearchResult) {
			BeanImportSearchResult searchResult = (BeanImportSearchResult) listElement;
			fillViewHolder(holder, searchResult);
		}
		return convertView;
	}

	public boolean isAllSelected() {
		// Compares counts only. For example, three selected out of three listed gives true, and an
		// empty list with no selection also gives true.
		return elementsForAction.size() == localContentList.size();
	}

	public void selectAll() {
		// Clearing first keeps duplicates out, so afterwards the selection mirrors the list order.
		deselectAll();
		elementsForAction.addAll(localContentList);
	}

	private void setViewHolderSize(ViewHolder holder, long size) {
		// A zero or negative size gives empty text rather than a formatted value.
		if (size > 0) {
			holder.size.setText(FileUtils.formatFileSize(size));
		} else {
			holder.size.setText("");
		}
	}

	/**
	 * The view must be a row inflated by getView. Flipping the checkbox fires the attached shared
	 * listener, which updates elementsForAction and calls the callback; the overlay is flipped
	 * separately, based on whether it is currently shown.
	 */
	public void toggleListItemSelection(View list_item_view) {
		ViewGroup item = (ViewGroup) list_item_view;
		View overLay = item.findViewById(R.id.book_cover_overlay);
		CheckBox box = (CheckBox) item
				.findViewById(R.id.offline_content_list_item_checkbox);
		box.setChecked(!box.isChecked());
		overLay.setVisibility(overLay.isShown() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Updates the list. Any selection is removed in the process and the
	 * initialized {@link ItemSelectionChanged} is called.
	 * 
	 * @param newItems
	 *            the updated items representing the new list
	 */
	public void updateLocalContentList(List<T> newItems) {
		// A null list becomes an empty one, so getCount and getView keep working.
		localContentList = newItems == null ? new ArrayList<T>() : newItems;
		elementsForAction.clear();
		if (changeListener != null) {
			changeListener.itemSelectionChanged();
		}
		notifyDataSetChanged();
	}

	/**
	 * Listener listening to any item selection. This is called when the
	 * checkbox of an item is checked or unchecked.
	 */
	private class CheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		@SuppressWarnings("unchecked")
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// fillViewHolder set the tag to the row's element, so the cast matches the list's
			// element type.
			T tag = (T) buttonView.getTag();
			if (tag != null) {
				if (isChecked) {
					elementsForAction.add(tag);
				} else {
					// Removes the first equal element; unchecking an element that was never added
					// leaves the selection unchanged.
					elementsForAction.remove(tag);
				}
				changeListener.itemSelectionChanged();
			} else {
				Logger.w("Deliverable not set in view!");
			}
		}
	}
}
