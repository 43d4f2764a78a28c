/*
 * Tracks which shelf items the user has picked in a multi-selection mode and keeps the activity's
 * bottom bar in step with that choice. activateMultiSelectionMode stores the view type, edit mode
 * and counter text view, then shows the container; addSelection, removeSelection, setSelection and
 * setTotalNumberOfItems change the stored selection and count, and each then calls updateAll.
 * updateAll redraws the buttons, the counter text and the select-all checkbox on the UI thread.
 * Button clicks and checkbox toggles are passed to the Listener, which does the real work and
 * usually calls back with setSelection. Whether the mode is on is kept in shared preferences
 * rather than in a field here.
 */
package com.meldalio.commons.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.logger.R;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ViewType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ShelfContentMultiSelectionHandler<T> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private TextView selectedItemsNumberText;

	private Listener listener;

	private int totalNumberOfItems = 0;
	/**
	 * Kept apart from the lists and changed by plus or minus one per call, so it matches the list
	 * size only if callers add each item once and remove only selected items.
	 */
	private int selectedNumberOfItems = 0;

	/**
	 * One list per content kind; only the list that matches viewType is read or written.
	 */
	private ArrayList<T> selectedAlbums = new ArrayList<T>();
	private ArrayList<T> selectedTracks = new ArrayList<T>();
	private ArrayList<T> selectedBooks = new ArrayList<T>();
	private ArrayList<T> selectedVideos = new ArrayList<T>();

	private ViewType viewType = null;
	
	private Button bottomBarPositiveButton;
	private Button bottomBarNegativeButton;
	private CheckBox selectAllCheckbox;
	
	private RelativeLayout container;

	private MultiSelectionMode editModeType;

	public interface Listener {
		public void onSelectAll();
		public void onDeselectAll();
		public void onPositiveButtonPressed(MultiSelectionMode editModeType);
		public void onNegativeButtonPressed();
	}

	public enum MultiSelectionMode {
		ADD,
		ADD_TO,
		REMOVE_ADD_TO,
		REMOVE,
		REMOVE_ADD_NEW,
		REMOVE_ADD_NEW_ADD_TO
	}

	/**
	 * The buttons and checkbox are looked up in the activity's layout; if the positive button is
	 * missing, no listeners are attached. If it is found, the negative button and the checkbox
	 * must also exist.
	 */
	public ShelfContentMultiSelectionHandler(Activity context, RelativeLayout container, Listener listener) {
		this.listener = listener;
		this.container = container;
		bottomBarPositiveButton = (Button) context.findViewById(R.id.bottombar_positive_button);
		bottomBarNegativeButton = (Button) context.findViewById(R.id.bottombar_negative_button);
		selectAllCheckbox = (CheckBox) context.findViewById(R.id.bottombar_select_all_checkbox);
		if(bottomBarPositiveButton != null){
			bottomBarPositiveButton.setOnClickListener(this);
			bottomBarNegativeButton.setOnClickListener(this);
			selectAllCheckbox.setOnCheckedChangeListener(this);
		}
	}
	
	/**
	 * Must run before add, remove or set calls, because it sets viewType and the mode that those
	 * calls and the button redraw depend on.
	 */
	public void activateMultiSelectionMode(Activity context, final MultiSelectionMode editMode, TextView tv,
			ViewType viewType) {
		this.viewType = viewType;
		this.editModeType = editMode;
		this.selectedItemsNumberText = tv;
		container.setVisibility(View.VISIBLE);
		SharedPrefsHelper.setMultipleSelectionModeForLibrariesContent(context, true);
		updateAll(context);
	}

	/**
	 * Resets the selection and hides the bar but does not call updateAll and keeps
	 * totalNumberOfItems, so the old counter text stays until the next activation redraws it.
	 */
	public void deactivateMultiSelectionMode(Context context) {
		selectedBooks.clear();
		selectedAlbums.clear();
		selectedTracks.clear();
		selectedVideos.clear();
		selectedNumberOfItems = 0;
		
		container.setVisibility(View.GONE);
		SharedPrefsHelper.setMultipleSelectionModeForLibrariesContent(context, false);
	}

	/**
	 * For a known view type this returns the internal list itself, not a copy, so changing the
	 * result changes the selection; with no view type a new empty list is returned.
	 */
	public ArrayList<T> getSelection() {
		ArrayList<T> selectedItems = new ArrayList<T>();
		if (viewType == null)
			return selectedItems;
		switch (viewType) {
			case BOOKS:
				selectedItems = selectedBooks;
				break;
			case ALBUMS:
				selectedItems = selectedAlbums;
				break;
			case TRACKS:
				selectedItems = selectedTracks;
				break;
			case VIDEOS:
				selectedItems = selectedVideos;
				break;
			default:
				break;
		}

		return selectedItems;
	}

	/**
	 * All four lists are cleared first, so a selection from an earlier view type does not remain.
	 * Example: three items with viewType TRACKS leave selectedTracks with three entries and a
	 * count of 3.
	 */
	public void setSelection(Activity context, List<T> selectedItems) {
		selectedAlbums.clear();
		selectedTracks.clear();
		selectedBooks.clear();
		selectedVideos.clear();
		if (selectedItems != null && viewType != null) {
			selectedNumberOfItems = selectedItems.size();
			switch (viewType) {
				case BOOKS: selectedBooks.addAll(selectedItems); break;
				case ALBUMS: selectedAlbums.addAll(selectedItems); break;
				case TRACKS: selectedTracks.addAll(selectedItems);  break;
				case VIDEOS: selectedVideos.addAll(selectedItems);  break;
				default: 
					break;
			}
		} else {
			selectedNumberOfItems = 0;
		}
		updateAll(context);
	}

	public boolean isItemSelected(T item) {
		boolean isItemSelected = false;		
		if (viewType != null) {
			switch (viewType) {
				case BOOKS:
					isItemSelected = selectedBooks.contains(item);
					break;
				case ALBUMS:
					isItemSelected = selectedAlbums.contains(item);
					break;
				case TRACKS:
					isItemSelected = selectedTracks.contains(item);
					break;
				case VIDEOS:
					isItemSelected = selectedVideos.contains(item);
					break;
				default:
					break;
			}
		}
		return isItemSelected;
	}

	/**
	 * Read from shared preferences, so the answer depends on the last activate or deactivate call,
	 * including one made by another instance.
	 */
	public boolean isMultiSelectionModeActivated(Context context) {
		return SharedPrefsHelper.getMultipleSelectionModeForLibrariesContent(context);
	}

	/**
	 * viewType must be set first, because a switch on a null enum throws a NullPointerException.
	 */
	public void removeSelection(Activity context, T item) {
		switch (viewType) {
			case BOOKS:
				selectedBooks.remove(item);
				break;
			case ALBUMS:
				selectedAlbums.remove(item);
				break;
			case TRACKS:
				selectedTracks.remove(item);
				break;
			case VIDEOS:
				selectedVideos.remove(item);
				break;
			default:
				break;
		}
		// Decremented even if the item was not in the list, so call this only for selected items.
		selectedNumberOfItems--;
		updateAll(context);
	}

	/**
	 * Items are appended without a duplicate check, so adding the same item twice counts it twice.
	 */
	public void addSelection(Activity context, T selectedItem) {
		switch (viewType) {
			case BOOKS:
				selectedBooks.add(selectedItem);
				break;
			case ALBUMS:
				selectedAlbums.add(selectedItem);
				break;
			case TRACKS:
				selectedTracks.add(selectedItem);
				break;
			case VIDEOS:
				selectedVideos.add(selectedItem);
				break;
			default:
				break;
		}
		selectedNumberOfItems++;
		updateAll(context);
	}

	public int getTotalNumberOfItems() {
		return totalNumberOfItems;
	}

	public void setTotalNumberOfItems(Activity context, int totalNumberOfItems) {
		this.totalNumberOfItems = totalNumberOfItems;
		updateAll(context);
	}

	/**
	 * Posting to the UI thread lets the add, remove and set calls run on any thread while the
	 * views are still only touched on the UI thread.
	 */
	private void updateAll(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateActionButtons(context);
				updateSelectedItemsNumberText(context);
				updateSelectAllCheckbox();
			}
		});
	}
	

	private void updateSelectedItemsNumberText(Context context) {
		// The format string gets the selected count as argument 0 and the total as argument 1; two
		// of five items gives 2 and 5.
		if (selectedNumberOfItems >= 0 && selectedItemsNumberText != null) {
			selectedItemsNumberText.setText(MessageFormat.format(context.getString(R.string.selected_items_no),
					selectedNumberOfItems, totalNumberOfItems));
		}
	}

	/**
	 * Sets which bottom-bar buttons show, their labels, and whether they are enabled, based on the
	 * edit mode and on whether anything is selected. In most modes an action is enabled only when
	 * the count is above zero.
	 */
	private void updateActionButtons(Context context) {
		if(editModeType != null){
			Resources res = context.getResources();
			switch(editModeType){
				case ADD:
					bottomBarPositiveButton.setVisibility(View.VISIBLE);
					if(selectedNumberOfItems >0)
						bottomBarPositiveButton.setEnabled(true);
					else
						bottomBarPositiveButton.setEnabled(false);
					bottomBarPositiveButton.setText(res.getString(R.string.edit_bottom_bar_add_label));
					bottomBarNegativeButton.setVisibility(View.GONE);
					break;
				case ADD_TO:
					bottomBarPositiveButton.setVisibility(View.VISIBLE);
					if(selectedNumberOfItems >0)
						bottomBarPositiveButton.setEnabled(true);
					else
						bottomBarPositiveButton.setEnabled(false);
					bottomBarPositiveButton.setText(res.getString(R.string.edit_bottom_bar_add_to_other_label));
					bottomBarNegativeButton.setVisibility(View.GONE);
					break;
				case REMOVE_ADD_TO:
					bottomBarPositiveButton.setVisibility(View.VISIBLE);
					if(selectedNumberOfItems >0)
						bottomBarPositiveButton.setEnabled(true);
					else
						bottomBarPositiveButton.setEnabled(false);
					bottomBarPositiveButton.setText(res.getString(R.string.edit_bottom_bar_add_to_other_label));
					bottomBarNegativeButton.setVisibility(View.VISIBLE);
					if(selectedNumberOfItems >0)
						bottomBarNegativeButton.setEnabled(true);
					else
						bottomBarNegativeButton.setEnabled(false);
					break;
				case REMOVE:
					bottomBarPositiveButton.setVisibility(View.GONE);
					bottomBarNegativeButton.setVisibility(View.VISIBLE);
					bottomBarNegativeButton.setText(R.string.edit_bottom_bar_delete_items_label);
					if(selectedNumberOfItems >0)
						bottomBarNegativeButton.setEnabled(true);
					else
						bottomBarNegativeButton.setEnabled(false);
					break;
				// Here the positive add-new button works the other way round: it is enabled only
				// while nothing is selected.
				case REMOVE_ADD_NEW:
					bottomBarPositiveButton.setVisibility(View.VISIBLE);
					if(selectedNumberOfItems >0)
						bottomBarPositiveButton.setEnabled(false);
					else
						bottomBarPositiveButton.setEnabled(true);
					bottomBarPositiveButton.setText(res.getString(R.string.edit_bottom_bar_add_new_item_label));
					if(selectedNumberOfItems >0)
						bottomBarNegativeButton.setEnabled(true);
					else
						bottomBarNegativeButton.setEnabled(false);
					bottomBarNegativeButton.setText(R.string.edit_bottom_bar_remove_items_label);
					break;
				// The positive button is always enabled here, and its label changes from add-new
				// at zero selected items to add-to once something is picked.
				case REMOVE_ADD_NEW_ADD_TO:					
					bottomBarPositiveButton.setVisibility(View.VISIBLE);
					if(selectedNumberOfItems >0){
						bottomBarPositiveButton.setEnabled(true);
						bottomBarPositiveButton.setText(res.getString(R.string.edit_bottom_bar_add_to_other_label));
					}
					else{
						bottomBarPositiveButton.setEnabled(true);
						bottomBarPositiveButton.setText(res.getString(R.string.edit_bottom_bar_add_new_item_label));
					}
					bottomBarNegativeButton.setText(R.string.edit_bottom_bar_remove_items_label);
					if(selectedNumberOfItems >0)
						bottomBarNegativeButton.setEnabled(true);
					else
						bottomBarNegativeButton.setEnabled(false);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The listener is removed before setChecked and attached again afterwards, so a change made in
	 * code does not fire onSelectAll or onDeselectAll. With five of five selected the box is
	 * checked; with a total of zero it is left as it is.
	 */
	private void updateSelectAllCheckbox() {
		if(totalNumberOfItems > 0){
			selectAllCheckbox.setOnCheckedChangeListener(null);
			selectAllCheckbox.setChecked(selectedNumberOfItems == totalNumberOfItems);
			selectAllCheckbox.setOnCheckedChangeListener(this);
		}
	}
	
	public void setViewType(ViewType vt){
		this.viewType = vt;
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(listener == null) return;
		if(isChecked){
			listener.onSelectAll();
		}
		else{
			listener.onDeselectAll();
		}		
	}

	public MultiSelectionMode getEditModeType() {
		return editModeType;
	}

	public int getSelectedNumberOfItems() {
		return selectedNumberOfItems;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bottombar_positive_button){
			if(listener != null)
				listener.onPositiveButtonPressed(editModeType);
		}
		else if(v.getId() == R.id.bottombar_negative_button){
			if(listener != null)
				listener.onNegativeButtonPressed();
		}
	}
}
