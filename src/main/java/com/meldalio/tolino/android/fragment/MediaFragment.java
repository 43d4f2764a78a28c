/*
 * Base fragment for media shelf screens. It handles action-bar search, multi-selection edit mode,
 * deleting selected items and moving them into shelves, and first-time-usage hints. Subclasses
 * supply getMediaType and pass a MediaController through setController; filtering, select-all,
 * adapter refreshes and the move flow all go through that controller. onActivityCreated sets
 * context and builds the multiSelectionHandler, and onResume, onPause and the selection callbacks
 * then use both. Search state and edit-mode state are written to the saved-instance Bundle and
 * read back in onCreate, so a recreated fragment reopens with the same query and the same expanded
 * or collapsed search bar.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldalio.annotations.Nullable;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.DeleteConfirmationDialogFragment;
import com.meldalio.commons.ui.dialog.DeleteDeviceCloudConfirmationDialog;
import com.meldalio.commons.ui.dialog.FirstTimeUsageDialogFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopup;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.activities.CreateShelfFragment;
import com.meldalio.tolino.android.ui.controller.MediaController;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.econtent.fragments.BookShelvesOverviewFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.tasks.AsyncResultListener;
import com.meldalio.tolino.tasks.FetchDeliverablesTask;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.utils.business.BooksShelfUtils;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must call setController before any search, select-all, adapter refresh or
 * positive-button action, because each of these calls mediaController without a null check.
 */
public abstract class MediaFragment extends Fragment implements BackHandler, Navigable,
		ShelfContentMultiSelectionHandler.Listener {

	/**
	 * Assigned in onActivityCreated by casting the hosting activity, and null before that, so
	 * every method that reads it needs onActivityCreated to have run.
	 */
	protected BaseActivity context;

	/**
	 * 1000 * 60 * 60 ms, which is 3,600,000 ms, or one hour.
	 */
	protected static final long INTERVAL_SYNC_TIMESTAMP = 1000 * 60 * 60;

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate, so each pair must use the
	 * same constant.
	 */
	protected static final String SEARCH_EXPANDED_KEY = "search_expanded";

	protected static final String SEARCH_TEXT_VALUE_KEY = "search_text_value";

	protected static final String IS_SHELF_IN_EDITMODE = "is_shelf_in_edit_mode";

	protected static final String SELECTED_ITEMS_IN_EDITMODE = "selected_items_in_editmode";

	/**
	 * Mirrors the search box text: the text watcher updates it, and setupExpandedSearch writes it
	 * back into a newly built search field.
	 */
	protected String searchTextValue = "";
	/**
	 * Decides whether onCreateOptionsMenu builds the expanded search bar or the normal shelf menu.
	 */
	protected boolean searchExpanded = false;

	/**
	 * Static, so one timestamp is shared by every instance; onResume compares against it to skip
	 * counting resumes that follow a pause within one second.
	 */
	private static long firstTimeUsageLastFinishTime = 0;
	protected EditText searchInput;
	/**
	 * -1 unless a subclass overrides getCurrentScrollPosition, because onPause copies that
	 * method's value here.
	 */
	private int lastVisibleScrollPosition = -1;

	/**
	 * Holds the deliverables fetched for the read-media delete flow, filled in
	 * FetchDeliverablesListener.onFinished.
	 */
	protected List<BeanDeliverable> deliverablesToDelete;
	/**
	 * Only the plain confirmation path assigns this field; the read-media path uses a local
	 * variable with the same name.
	 */
	DialogFragment deleteDialogFragment;

	protected TelekomTextView noSearchResultsFound;

	public int getLastVisibleScrollPosition() {
		return lastVisibleScrollPosition;
	}

	public void setLastVisibleScrollPosition(int lastVisibleScrollPosition) {
		this.lastVisibleScrollPosition = lastVisibleScrollPosition;
	}

	protected Shelf initialShelf;
	protected Shelf shelf;
	protected String shelfName;


	protected ShelfContentMultiSelectionHandler multiSelectionHandler;
	/**
	 * Restored from the Bundle in onCreate; it stays null when the fragment was not in edit mode,
	 * because onSaveInstanceState only writes the selection in that case.
	 */
	protected ArrayList<ShelfItem> selectedItems;
	protected ArrayList<ShelfItem> currentShelfItems;
	protected boolean isShelfInEditMode;

	protected ArrayList<ShelfItem> previousShelfItems;
	/**
	 * When non-null, onPositiveButtonPressed adds the selection straight into this shelf instead
	 * of opening the shelf overview.
	 */
	protected Shelf previousShelf;

	private Button cancelMultiSelectionModeButton;
	protected static final String MULTISELECTION_HANDLER_SELECTED_ITEMS = "multiselection_handler_selected_items";

	/**
	 * Relies on shelf and mediaController being set, because notifiyDataChangedOnAdapters reads
	 * both.
	 */
	public void cancelMultiSelectionMode() {
		multiSelectionHandler.deactivateMultiSelectionMode(getActivity().getApplicationContext());
		notifiyDataChangedOnAdapters();
	}

	private MediaController mediaController;

	public TelekomTextView getNoSearchResultsFound() {
		return noSearchResultsFound;
	}

	/**
	 * Classifies the fetched deliverables: offline e-data counts as local, anything else counts as
	 * cloud and also as local if it has local content. Examples: [cloud-only, offline] sets both
	 * flags; an empty list leaves both false.
	 */
	private class FetchDeliverablesListener implements AsyncResultListener<List<BeanDeliverable>> {

		@Override
		public void onFinished(List<BeanDeliverable> result) {
			deliverablesToDelete = result;
			boolean hasLocalContent = false;
			boolean hasCloudContent = false;
			for (BeanDeliverable deliverable : result) {
				if (deliverable.isOfflineEdata()) {
					hasLocalContent = true;
				} else {
					hasCloudContent = true;
					if (deliverable.hasLocalContent()) {
						hasLocalContent = true;
						// At this point both flags are true, so scanning further cannot change the
						// result.
						break;
					}
				}
			}
			// Both flags and the string resources go to the dialog, and the dialog is shown from
			// this callback once the fetch has finished.
			DialogFragment deleteDialogFragment = DeleteDeviceCloudConfirmationDialog.newInstance(hasLocalContent, hasCloudContent, getString(R.string.delete_from_device_cloud_dialog_title),
					getString(R.string.delete_from_device_action_description), getString(R.string.delete_from_device), getString(R.string.delete_from_device_cloud_action_description),
					getString(R.string.delete_from_device_cloud), getString(R.string.delete_from_device_cloud_cancel_button));
			deleteDialogFragment.show(getActivity().getFragmentManager(), "deleteDialogFragment");
		}
	}

	/**
	 * Read-media shelves fetch deliverables asynchronously before confirming, while other shelves
	 * show the simple dialog at once, flagged with whether this is a default book shelf.
	 */
	protected void displayDeleteConfirmationDialog() {
		if (shelf.getType() == Shelf.ShelfType.ALL_READ_MEDIA) {
			List<ShelfItem> items = multiSelectionHandler.getSelection();
			List<String> deliverableIds = new ArrayList<String>();
			for (ShelfItem shelfItem : items) {
				// Keeps ids distinct, so a selection with ids A, B, A fetches only [A, B].
				if (!deliverableIds.contains(shelfItem.getItemId()))
					deliverableIds.add(shelfItem.getItemId());
			}
			FetchDeliverablesTask task = new FetchDeliverablesTask(new FetchDeliverablesListener(), deliverableIds);
			task.execute();
		} else {
			deleteDialogFragment = DeleteConfirmationDialogFragment.newInstance(BooksShelfUtils.isDefaultBookShelf(shelf));
			deleteDialogFragment.show(getActivity().getFragmentManager(), "deleteDialogFragment");
		}
	}

	protected abstract MediaType getMediaType();

	/**
	 * -1 means no known position; onPause stores whatever this returns.
	 */
	public int getCurrentScrollPosition() {
		return -1;
	}

	/**
	 * Maps BOOKS to BOOK, AUDIO to MUSIC and VIDEO to VIDEO; any other media type leaves the
	 * result null.
	 */
	public Shelf.ShelfType getCustomShelfType(MediaType mediaType) {
		Shelf.ShelfType type = null;
		switch (mediaType) {
		case BOOKS:
			type = Shelf.ShelfType.BOOK;
			break;
		case AUDIO:
			type = Shelf.ShelfType.MUSIC;
			break;
		case VIDEO:
			type = Shelf.ShelfType.VIDEO;
			break;
		}
		return type;
	}

	@Nullable
	private TopMenuFragment getTopMenu() {
		Fragment frag =getFragmentManager().findFragmentByTag(UIConstants.TOP_MENU_TAG);
		return frag!=null && frag instanceof TopMenuFragment?(TopMenuFragment)getFragmentManager().findFragmentByTag(UIConstants.TOP_MENU_TAG):null;
	}
	
	private void initMultiselectionViews() {
		// Looked up in the activity layout, so it is null when that layout has no such button;
		// initViewListeners checks for this.
		cancelMultiSelectionModeButton = (Button) context.findViewById(R.id.topbar_cancel_button);
	}

	private void initViewListeners() {
		if (cancelMultiSelectionModeButton != null) {
			cancelMultiSelectionModeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShelfInEditMode) {
						cancelMultiSelectionMode();
					} else {
						cancelMultiSelectionMode();
					}
				}
			});
		}
	}
	/**
	 * Default book shelves and BOOK shelves refresh the single adapter; other shelf types refresh
	 * whichever of the grid, list and category adapters exist. Requires shelf to be non-null.
	 */
	private void notifiyDataChangedOnAdapters() {
		if (BooksShelfUtils.isDefaultBookShelf(shelf.getType()) || shelf.getType().equals(Shelf.ShelfType.BOOK)) {
			mediaController.getAdapter().notifyDataSetChanged();
		} else {
			if (mediaController.getGridAdapter() != null) {
				mediaController.getGridAdapter().notifyDataSetChanged();
			}
			if (mediaController.getListAdapter() != null) {
				mediaController.getListAdapter().notifyDataSetChanged();
			}

			if (mediaController.getCategoryAdapter() != null) {
				mediaController.getCategoryAdapter().notifyDataSetChanged();
			}
		}
	}

	private void initViews() {
		// Looks up the same id in the activity hierarchy, replacing the reference
		// setupNoSearchResultsView took from the fragment's own view.
		noSearchResultsFound = (TelekomTextView) context.findViewById(R.id.no_results_found);
		if (noSearchResultsFound != null) {
			noSearchResultsFound.setVisibility(View.GONE);
		}
	}

	public boolean isMultiSelectionModeEnabled() {
		return multiSelectionHandler.isMultiSelectionModeActivated(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load data from saved Instance here if needed
		if (savedInstanceState != null) {
			// getString returns null when the key is absent, which is why setupExpandedSearch
			// checks searchTextValue for null.
			searchTextValue = savedInstanceState.getString(SEARCH_TEXT_VALUE_KEY);
			searchExpanded = savedInstanceState.getBoolean(SEARCH_EXPANDED_KEY);
			isShelfInEditMode = savedInstanceState.getBoolean(IS_SHELF_IN_EDITMODE);
			selectedItems = savedInstanceState.getParcelableArrayList(SELECTED_ITEMS_IN_EDITMODE);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs getView() to be non-null, so onCreateView must have returned a layout.
		setupNoSearchResultsView();

		// context has to be set before the handler is built and before initViews, because both use
		// it.
		context = (BaseActivity) getActivity();
		RelativeLayout container = (RelativeLayout) context.findViewById(R.id.edit_shelves_bottom_bar);
		// Built here so it exists before onResume first queries it.
		multiSelectionHandler = new ShelfContentMultiSelectionHandler<ShelfItem>(context, container, this);
		initViews();
		initMultiselectionViews();
		initViewListeners();

	}

	/**
	 * Repeats the onActivityCreated setup against the current activity layout; each call replaces
	 * multiSelectionHandler with a new instance.
	 */
	protected void initUI() {
		RelativeLayout container = (RelativeLayout) context.findViewById(R.id.edit_shelves_bottom_bar);
		multiSelectionHandler = new ShelfContentMultiSelectionHandler<ShelfItem>(context, container, this);
		initViews();
		initMultiselectionViews();
		initViewListeners();
	}

	protected void toggleActionBarButtons(boolean show, Menu menu, MenuInflater inflater) {
		if (show) {
			// onCreateOptionsMenu clears the menu first, so rebuilding it here does not duplicate
			// items.
			onCreateOptionsMenu(menu, inflater);
		} else {
			// Removes every button of the shelf menu so that only the search box stays in the
			// action bar.
			menu.removeItem(R.id.search_button);
			menu.removeItem(R.id.shop_menu_button);
			menu.removeItem(R.id.edit_button);
			menu.removeItem(R.id.delete_menu_item);
			menu.removeItem(R.id.sync_button);
		}
	}

	private void setupExpandedSearch(final Menu menu, final MenuInflater inflater) {
		// Swaps the action bar's custom view for the search layout, so the views looked up below
		// come from that layout.
		getActivity().getActionBar().setCustomView(R.layout.actionbar_search_box);
		searchExpanded = true;

		toggleActionBarButtons(false, menu, inflater);
		final View clearSearch = getActivity().findViewById(R.id.actionbar_search_clear_button);
		if (clearSearch != null) {
			clearSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((EditText) getActivity().findViewById(R.id.actionbar_search_text)).setText("");
					searchTextValue = "";
				}
			});
		}

		final EditText searchText = (EditText) getActivity().findViewById(R.id.actionbar_search_text);
		searchText.setTypeface(FontManager.getFiraSansRegular(context));
		if (searchText != null) {

			// Each text change stores the text and filters the library; the clear button is hidden
			// while the field is empty.
			searchText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {
						String searchTextStr = s.toString();
						searchTextValue = searchTextStr;
						searchLibraryContent(searchTextStr);
						if (searchTextStr.length() == 0) {
							clearSearch.setVisibility(View.INVISIBLE);
						} else {
							clearSearch.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

			});
			KeyboardUtils.showSoftKeyboard(getActivity(), searchText);
		}
		// The watcher is added before this call, so restoring the saved query filters the list at
		// once.
		if (searchTextValue != null && !"".equals(searchTextValue)) {
			searchText.setText(searchTextValue);
		}
		// Collapses the search bar and then restores the normal action bar.
		ImageView menuButton = (ImageView) getActivity().findViewById(R.id.actionbar_cancel_search_button);
		if (menuButton != null) {
			menuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(getTopMenu()!=null){
						getTopMenu().removeWithAnimation();
					}
					searchExpanded = false;
					initActionbar();
					KeyboardUtils.hideSoftKeyboard(getActivity());
					// searchExpanded is already false when this runs; clearing the text fires the
					// watcher, which resets the filter with an empty query and sets
					// searchTextValue to "".
					searchText.setText("");
					toggleActionBarButtons(true, menu, inflater);
				}

			});
		}
	}

	/**
	 * Both the action view's click and the menu item's click open the expanded search, so either
	 * way of activating the button works.
	 */
	private void setupSearch(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.actionbar_shelf_menu, menu);

		MenuItem searchButton = menu.findItem(R.id.search_button);
		searchButton.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getTopMenu()!=null){
					getTopMenu().removeWithAnimation();
				}
				setupExpandedSearch(menu, inflater);

			}
		});

		searchButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = false;
				if (item.getItemId() == R.id.search_button) {
					if(getTopMenu()!=null){
						getTopMenu().removeWithAnimation();
					}
					setupExpandedSearch(menu, inflater);
					result = true;
				}
				return result;
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Inflate the menu items for use in the action bar
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the items from earlier builds, so that re-entering through
		// toggleActionBarButtons(true) leaves no duplicates.
		menu.clear();

		if (searchExpanded) {
			setupExpandedSearch(menu, inflater);
		} else {
			setupSearch(menu, inflater);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		outState.putString(SEARCH_TEXT_VALUE_KEY, searchTextValue);
		outState.putBoolean(SEARCH_EXPANDED_KEY, searchExpanded);
		outState.putBoolean(IS_SHELF_IN_EDITMODE, isShelfInEditMode);
		// The selection is saved only in edit mode; onCreate then leaves selectedItems null.
		if (multiSelectionHandler != null && isShelfInEditMode) {
			outState.putParcelableArrayList(SELECTED_ITEMS_IN_EDITMODE, multiSelectionHandler.getSelection());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		// Save object here if needed
		setLastVisibleScrollPosition(getCurrentScrollPosition());

		// Read by the next onResume of any instance to tell a quick pause-and-resume apart from a
		// new visit.
		firstTimeUsageLastFinishTime = System.currentTimeMillis();
		// Unregisters the handler from the shared event bus while the fragment is paused.
		OttoBusManager.getBus().unregister(multiSelectionHandler);
		super.onPause();
	}

	/**
	 * Requires multiSelectionHandler from onActivityCreated. Outside multi-selection mode it
	 * prepares the sorting popup and shows it 100 ms later through a Handler on the main thread.
	 */
	@Override
	public void onResume() {

		long currentTime = System.currentTimeMillis();

		if (!multiSelectionHandler.isMultiSelectionModeActivated(context)) {
			initFirstTimeUsageSorting();
		}

		// Counts a shelf visit only after a gap of more than 1000 ms: a pause at t followed by a
		// resume at t+400 adds nothing. The first resume after the process starts compares against
		// 0, so it always counts.
		if (currentTime - firstTimeUsageLastFinishTime > 1000) {
			if (!multiSelectionHandler.isMultiSelectionModeActivated(context.getApplicationContext())) {
				SharedPrefsHelper.setNumberOfTimesInShelves(context,
						SharedPrefsHelper.getNumberOfTimesInShelves(context) + 1);
			}
		}

		if (!multiSelectionHandler.isMultiSelectionModeActivated(context)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FirstTimeUsagePopupFactory.show(getActivity(), FirstTimeUsagePopupFactory.PopupType.SORTING);
				}
			}, 100);
		} else if (!UtilsDeviceInfo.isLandscapeMode(context)) {
		}

		if (SharedPrefsHelper.isFirstTimeUsageMultiselect(context)) {
			// Shows the multiselect hint on every fifth visit while the first-time flag is still
			// set; for example counts 5 and 10 show it and 6 does not. The check runs even when
			// this resume did not increment the counter.
			if(SharedPrefsHelper.getNumberOfTimesInShelves(context) % 5 == 0) {
			FirstTimeUsageDialogFragment firstTimeUsageMultiselectDialogFragment = new FirstTimeUsageDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(FirstTimeUsageDialogFragment.KEY_DIALOG_TYPE, FirstTimeUsageDialogFragment.DialogType.MULTISELECT);
			firstTimeUsageMultiselectDialogFragment.setArguments(bundle);
			firstTimeUsageMultiselectDialogFragment.setCancelable(false);
			final FragmentManager fragmentManager = getActivity().getFragmentManager();
			// Any dialog already under the same tag is removed first, so only one copy is on
			// screen.
			FirstTimeUsageDialogFragment oldFragment = (FirstTimeUsageDialogFragment) fragmentManager.findFragmentByTag("firstTimeUsageSideloadingDialogFragment");
			if (oldFragment != null){
				fragmentManager.beginTransaction().remove(oldFragment).commit();
			}
			firstTimeUsageMultiselectDialogFragment.show(getActivity().getFragmentManager(), "firstTimeUsageSideloadingDialogFragment");
			}
		}
		super.onResume();
	}

	/**
	 * Needs the controller from setController; the watcher calls this on every keystroke.
	 */
	protected void searchLibraryContent(String searchText) {
		mediaController.filterContent(searchText);
	}

	public void scrollViewsToPosition(int position) {

	}

	/**
	 * Hides the current-category view when the filtered list is null or empty and shows it
	 * otherwise.
	 */
	protected void setCurrentCategoryVisibility(
			List<ContentAdapterItem> filteredContentList) {
		View view = context.findViewById(R.id.current_category);
		if (view != null) {
			if (filteredContentList == null || filteredContentList.size() == 0) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Unlike setCurrentCategoryVisibility, this does not check the view for null, so it requires
	 * the no-results view to have been found.
	 */
	public void setNoSearchResultsMessageVisibility(
			List<ContentAdapterItem> filteredContentList) {
		if (filteredContentList == null || filteredContentList.size() == 0) {
			noSearchResultsFound.setVisibility(View.VISIBLE);
		} else {
			noSearchResultsFound.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires previousShelf to be non-null, which onPositiveButtonPressed checks. The callback
	 * receives the updated shelf and opens it.
	 */
	private void startAndAddSelectedItemsToShelf(List<ShelfItem> items) {
		if (items != null) {

			DataFacade.addContentToShelf(previousShelf.getId(), items, new AddContentToShelfCallback() {

				@Override
				public void onCommandCompleted(Shelf shelf) {
					openPreviousShelfAndAddSelectedItems(shelf);
				}
			});
		}
	}

	/**
	 * For example, 3 produces "3 " followed by the plural string; 1 and 0 both use the singular
	 * string.
	 */
	private String addItemsDialogMessageBuilder(int itemsNumber) {
		String message = "";
		if (itemsNumber > 1) {
			message = String.valueOf(itemsNumber) + " "
					+ context.getString(R.string.add_items_feedback_dialog_items_sucesfully_added_text);
		} else {
			message = String.valueOf(itemsNumber) + " "
					+ context.getString(R.string.add_items_feedback_dialog_item_sucesfully_added_text);
		}
		return message;
	}

	/**
	 * Opens the updated shelf outside edit mode with no previous shelf, so the view starts from a
	 * plain state.
	 */
	private void openPreviousShelfAndAddSelectedItems(Shelf previousSelectedShelf) {
		Bundle args = new Bundle();
		args.putParcelable(ShelfUtils.SHELF, previousSelectedShelf);
		args.putParcelable(ShelfUtils.PREVIOUS_SHELF, null);
		args.putSerializable(ShelfUtils.SHELF_TYPE, getCustomShelfType(getMediaType()));
		args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
		Fragment fragment = new EBooksShelfFragment();
		fragment.setArguments(args);
		FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, fragment, true, "shelf");
	}

	private void startCreateShelfFragment(List<ShelfItem> items) {
		Bundle args = new Bundle();
		args.putSerializable(ShelfUtils.SHELF_TYPE, getCustomShelfType(getMediaType()));
		args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
		// The cast means the caller must pass an ArrayList.
		args.putSerializable(ShelfUtils.SELECTED_SHELF_ITEM_IDS, (ArrayList<ShelfItem>) items);
		Fragment fragment = new CreateShelfFragment();
		fragment.setArguments(args);
		FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true, MediaFragment.class.toString());
	}

	/**
	 * Reopens the current shelf in edit mode and passes previousShelf along, so further items can
	 * be picked for that shelf.
	 */
	@SuppressWarnings("unused")
	private void openPreviousShelfToAddMoreItems(Shelf previousShelf) {

		Bundle args = new Bundle();
		args.putParcelable(ShelfUtils.SHELF, shelf);
		args.putParcelable(ShelfUtils.PREVIOUS_SHELF, previousShelf);

		args.putSerializable(ShelfUtils.SHELF_TYPE, getCustomShelfType(getMediaType()));
		args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);

		Fragment fragment = new EBooksShelfFragment();
		fragment.setArguments(args);
		FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, fragment, true, "shelf");

	}

	/**
	 * With an empty selection it passes the current shelf and all of its items as the previous
	 * state, and lists default shelves but not empty ones. With a selection, default shelves are
	 * listed only for AUDIO, and the current shelf is passed as the initial shelf.
	 */
	private void startShelvesOverviewFragment(List<ShelfItem> selectedItems) {
		Fragment shelfOverviewFragment = new BookShelvesOverviewFragment();
		Bundle bundle = new Bundle();

		bundle.putParcelableArrayList(ShelfUtils.SELECTED_SHELF_ITEM_IDS, (ArrayList<ShelfItem>) selectedItems);

		if (selectedItems.size() == 0) {
			bundle.putParcelable(ShelfUtils.PREVIOUS_SHELF, shelf);
			bundle.putSerializable(ShelfUtils.INCLUDE_DEFAULT_SHELVES, true);
			bundle.putSerializable(ShelfUtils.INCLUDE_EMPTY_SHELVES, false);
			bundle.putSerializable(ShelfUtils.PREVIOUS_SHELF_ITEMS, (ArrayList<ShelfItem>) mediaController.getAllShelfItems());
		} else {
			if (MediaType.AUDIO.equals(getMediaType())) {
				bundle.putSerializable(ShelfUtils.INCLUDE_DEFAULT_SHELVES, true);
			} else {
				bundle.putSerializable(ShelfUtils.INCLUDE_DEFAULT_SHELVES, false);
			}
			bundle.putParcelable(ShelfUtils.INITIAL_SHELF, shelf);
		}
		// The count comes from the handler rather than from selectedItems.size(), so both sources
		// are read for the same state.
		bundle.putInt(ShelfUtils.SELECTED_ITEMS_NUMBER, multiSelectionHandler.getSelectedNumberOfItems());
		bundle.putParcelable(ShelfUtils.SHELF, shelf);
		bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
		bundle.putBoolean(ShelfUtils.IS_NEW_SHELF, false);
		bundle.putSerializable(ShelfUtils.ONLY_DEFAULT_SHELVES, false);
		bundle.putSerializable(UiUtils.INTENT_EXTRA, getMediaType());

		shelfOverviewFragment.setArguments(bundle);
		FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, shelfOverviewFragment, true);
	}

	public ShelfContentMultiSelectionHandler getMultiSelectionHandler() {
		return multiSelectionHandler;
	}

	protected void setController(MediaController mediaController) {
		this.mediaController = mediaController;
	}

	private void setupNoSearchResultsView() {
		// Reads the fragment's own view, so it must run after onCreateView.
		noSearchResultsFound = (TelekomTextView) getView().findViewById(R.id.no_results_found);
		if (noSearchResultsFound != null) {
			noSearchResultsFound.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the BOOKS case creates an overview fragment, and the steps after the switch expect one.
	 */
	protected void handleBackInShelf() {
		Fragment shelfOverviewFragment = null;
		switch (getMediaType()) {
		case BOOKS:
			shelfOverviewFragment = new BookShelvesOverviewFragment();
			break;
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
		bundle.putSerializable(UiUtils.INTENT_EXTRA, getMediaType());
		shelfOverviewFragment.setArguments(bundle);
		FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container, shelfOverviewFragment, false, NavigationActivity.EXIT_APP_ON_BACK);
	}

	/**
	 * Does nothing if the sorting popup already exists or the first-time sorting flag is off;
	 * otherwise it anchors the popup on the top menu selector in the action bar's custom view.
	 */
	private void initFirstTimeUsageSorting() {
		if (FirstTimeUsagePopupFactory.isPopupCreated(FirstTimeUsagePopupFactory.PopupType.SORTING)) {

		} else {
			if (!SharedPrefsHelper.isFirstTimeUsageMediaSorting(TolinoApplication.getInstance())) {

			} else {
				FirstTimeUsagePopupFactory.initialize(getActivity(), getActivity().getActionBar().getCustomView()
						.findViewById(R.id.top_menu_selector), FirstTimeUsagePopupFactory.PopupType.SORTING);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the factory's reference to the sorting popup, so a later fragment has to
		// initialize a new one.
		FirstTimeUsagePopup sortingPopup = FirstTimeUsagePopupFactory.getPopup(FirstTimeUsagePopupFactory.PopupType.SORTING);

		if (sortingPopup != null) {
			FirstTimeUsagePopupFactory.removePopupReference(FirstTimeUsagePopupFactory.PopupType.SORTING);
		}
	}

	@Override
	public void onDeselectAll() {
		// Passing null clears the selection, and the refresh then redraws items without selection
		// marks.
		multiSelectionHandler.setSelection(getActivity(), null);
		notifiyDataChangedOnAdapters();
	}

	@Override
	public void onSelectAll() {
		// An empty or null item list leaves the selection unchanged, but the adapters are
		// refreshed either way.
		List<ShelfItem> shelfItems = mediaController.getAllShelfItems();
		if (shelfItems != null && shelfItems.size() > 0) {
			multiSelectionHandler.setSelection(getActivity(), shelfItems);
		}
		notifiyDataChangedOnAdapters();
	}

	@Override
	public void onNegativeButtonPressed() {
		// The negative button of the multi-selection bar starts the delete flow.
		displayDeleteConfirmationDialog();
	}

	/**
	 * Stores the mode name, then works out the item list off the main thread and chooses where to
	 * send the selection. The task runs on the thread-pool executor, so it does not wait behind
	 * serial AsyncTasks.
	 */
	@Override
	public void onPositiveButtonPressed(final ShelfContentMultiSelectionHandler.MultiSelectionMode editMode) {
		SharedPrefsHelper.setEditModeTypeString(TolinoApplication.getInstance(),editMode.name());
		new AsyncTask<Void, Void, List<ShelfItem>>() {
			@Override
			protected List<ShelfItem> doInBackground(Void... params) {
				List<ShelfItem> items = multiSelectionHandler.getSelection();
				if(items!=null){
					// Expands the selected items through the controller and keeps the original
					// selection when the result is null or empty.
					List<ShelfItem> completeItems = mediaController.getCompleteShelfItems(items);
					if(completeItems!=null && !completeItems.isEmpty())
						items=completeItems;
				}
					
				return items;
				}

			@Override
			protected void onPostExecute(List<ShelfItem> items) {
				super.onPostExecute(items);

				context.hideProgressDialog();
				// Example: with 3 items and no previousShelf, 0 custom shelves of this type opens
				// CreateShelfFragment, while 2 custom shelves opens the shelf overview. An empty
				// selection always goes to the overview.
				if (previousShelf != null && items.size() > 0) {
					startAndAddSelectedItemsToShelf(items);
				} else if (DataFacade.getNumberCustomShelvesForType(
						getCustomShelfType(((getMediaType()))), shelf.getId()) == 0 && items.size() > 0) {
					startCreateShelfFragment(items);
				} else {
					startShelvesOverviewFragment(items);
				}
			}

			;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Runs on the UI thread before doInBackground; onPostExecute hides the dialog
				// before choosing where to go next.
				context.showProgressDialog(true,true);
				
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	
}
