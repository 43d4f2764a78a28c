/*
 * Base for screens that list shelves in a grid and, in edit mode, show a selection bar for
 * previously selected items. On activity creation it reads its arguments and restores the current
 * and viewed shelf from saved state. It then lets the subclass set the activity type and adapter,
 * and may at once replace itself with the subclass's shelf fragment. Shelf lists come from
 * DataFacade through getAllShelves, whose callback refills the shared allShelves list and pushes
 * it to the adapter. First-time-usage hints depend on pause/resume timing and shared preferences.
 */
package com.meldalio.tolino.android.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.FirstTimeUsageDialogFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.adapter.ShelvesAdapter;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardListenerRelativeLayout;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.business.interfaces.BuildShelvesCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Base Fragment For Shelves
 * 
 */
public abstract class ShelvesFragment extends Fragment implements ShelfFragmentCallback, Navigable, BackHandler {

	/**
	 * Passed to DataFacade when shelves are loaded; both default to true when the arguments lack
	 * them.
	 */
	protected boolean includeDefaultShelves, includeEmptyShelves;

	/**
	 * Static, so every instance and subclass shares it: onPause stamps it and onResume compares
	 * against it to ignore quick pause/resume pairs.
	 */
	private static long firstTimeUsageLastFinishTime = 0;

	protected KeyboardListenerRelativeLayout rootView;

	/**
	 * The shelf being viewed. Its id is sent to DataFacade, and in edit mode it is dropped from
	 * the list when previousShelf is null.
	 */
	protected Shelf shelf;

	/**
	 * Opened right away by openShelf when set; updated through setCurrentShelf and kept across
	 * recreation via onSaveInstanceState.
	 */
	protected Shelf currentShelf;

	/**
	 * Where the edit-mode cancel button returns to; when null, cancel just goes back.
	 */
	protected Shelf initialShelf;

	/**
	 * Kept from onCreateOptionsMenu so handleBackInShelveOverview can clear it; null until a menu
	 * has been created.
	 */
	private Menu actionbarMenu;

	private int selectedItemsNo;

	private ImageView syncButton;

	private long lastSyncButtonClickTime = 0;

	protected Activity parent;

	private RelativeLayout createNewShelfButton;

	/**
	 * In edit mode, a non-null value excludes this shelf from the list, suppresses the extra blank
	 * entry and shows the shelf-name line in the selection bar.
	 */
	protected Shelf previousShelf;

	protected ArrayList<ShelfItem> previousShelfItems;

	protected String shelfName;

	protected boolean isShelfEditModeOn;

	/**
	 * In edit mode it is replaced from the arguments; getParcelableArrayList returns null for an
	 * absent key, so it can become null there.
	 */
	protected ArrayList<ShelfItem> selectedItems = new ArrayList<ShelfItem>();

	protected ArrayList<ShelfItem> filteredItems;

	/**
	 * Final and shared with the DataFacade callback: it is cleared at the start of each load and
	 * refilled when the callback fires.
	 */
	protected final List<Shelf> allShelves = new ArrayList<Shelf>();

	private MediaType mediaType;

	protected ShelvesAdapter adapter;

	private TelekomTextView infoLabelContentSettings;

	/**
	 * Stored before super so later preference and dialog calls have the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.parent = activity;
		super.onAttach(activity);
	}

	/**
	 * Shown only while the sideloading flag in preferences is set, on the video media type and
	 * outside edit mode. A previous dialog with the same tag is removed first, so resuming does
	 * not stack a second copy.
	 */
	private void displayFirstTimeUsage() {

		if (SharedPrefsHelper.isFirstTimeUsageSideloading(parent)) {

			// when in video tab but not on shelf edit mode
			if (mediaType != null && mediaType.equals(MediaType.VIDEO) && !isShelfEditModeOn) {

				FirstTimeUsageDialogFragment firstTimeUsageSideloadingDialogFragment = new FirstTimeUsageDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable(FirstTimeUsageDialogFragment.KEY_DIALOG_TYPE, FirstTimeUsageDialogFragment.DialogType.SIDELOADING);
				firstTimeUsageSideloadingDialogFragment.setArguments(bundle);
				// Back presses and outside taps do not dismiss it.
				firstTimeUsageSideloadingDialogFragment.setCancelable(false);

				FragmentManager fragmentManager = getFragmentManager();

				FirstTimeUsageDialogFragment oldFragment = (FirstTimeUsageDialogFragment) fragmentManager
						.findFragmentByTag("firstTimeUsageSideloadingDialogFragment");
				if (oldFragment != null) {
					fragmentManager.beginTransaction().remove(oldFragment).commit();
				}
				firstTimeUsageSideloadingDialogFragment.show(getFragmentManager(), "firstTimeUsageSideloadingDialogFragment");
			}
		}
	}

	/**
	 * @return the id of the shelf if it is initialized and
	 *         null if shelf is not initialized yet
	 */
	protected String getShelfId() {
		String shelfId = shelf == null ? null : shelf.getId();
		return shelfId;
	}

	/**
	 * Call mesh sdk to get all bookshelves
	 */
	protected void getAllShelves(boolean includeCloudItems) {
		// Cleared immediately; entries come back only when DataFacade invokes the callback.
		allShelves.clear();
		String shelfId = getShelfId();

		// The five default shelf names come from string resources; the viewed shelf's id is
		// passed, or null when shelf is unset.
		DataFacade.getAllBookShelves(new BuildShelvesCallback() {
			@Override
			public void onCommandCompleted(List<Shelf> shelves) {
				allShelves.addAll(shelves);

				// In edit mode the source shelf is left out: previousShelf when given, otherwise
				// the viewed shelf.
				if (isShelfEditModeOn) {
					if (previousShelf != null) {
						removeShelfFromAllShelves(previousShelf);
					} else {
						removeShelfFromAllShelves(shelf);
					}
				}

				adapter.notifyDataSetChanged();

				// A blank Shelf is added as an extra grid entry, except in edit mode with a
				// previous shelf. For example, three shelves returned outside edit mode give four
				// adapter entries.
				if (!isShelfEditModeOn || previousShelf == null) {
					allShelves.add(new Shelf());
				}

				updateData();

				// The callback may arrive after the fragment is detached, so the menu is refreshed
				// only while an activity is attached.
				if (getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
			}
		}, getResources().getString(R.string.default_books_shelf_name_all_read_media),
				getResources().getString(R.string.default_books_shelf_name_books),
				getResources().getString(R.string.default_books_shelf_name_magazines),
				getResources().getString(R.string.default_books_shelf_name_newspapers),
				getResources().getString(R.string.default_books_shelf_name_documents), includeCloudItems, includeDefaultShelves,
				includeEmptyShelves, shelfId, false, TokenManager.getInstance());
	}

	/**
	 * Matches by id rather than object identity, so a Shelf restored from a Parcel still matches
	 * its list entry.
	 */
	private void removeShelfFromAllShelves(Shelf shelf) {
		for (int i = 0; i < allShelves.size(); i++) {
			if (allShelves.get(i).getId().equals(shelf.getId())) {
				allShelves.remove(i);
			}
		}
	}

	/**
	 * Requires arguments: getArguments() is used without a null check, so a subclass created
	 * without arguments fails here with NullPointerException.
	 */
	private void handleArguments() {
		Bundle arguments = getArguments();

		mediaType = (MediaType) arguments.getSerializable(UiUtils.INTENT_EXTRA);

		includeDefaultShelves = arguments.getBoolean(ShelfUtils.INCLUDE_DEFAULT_SHELVES, true);
		includeEmptyShelves = arguments.getBoolean(ShelfUtils.INCLUDE_EMPTY_SHELVES, true);
		initialShelf = arguments.getParcelable(ShelfUtils.INITIAL_SHELF);
		previousShelf = arguments.getParcelable(ShelfUtils.PREVIOUS_SHELF);
		previousShelfItems = (ArrayList<ShelfItem>) arguments.getSerializable(ShelfUtils.PREVIOUS_SHELF_ITEMS);
		isShelfEditModeOn = arguments.getBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);

		shelf = arguments.getParcelable(ShelfUtils.SHELF);
		currentShelf = arguments.getParcelable(ShelfUtils.CURRENT_SHELF);

		// Selection data is read only in edit mode; otherwise selectedItems keeps its empty list
		// and filteredItems stays null.
		if (isShelfEditModeOn) {
			selectedItems = arguments.getParcelableArrayList(ShelfUtils.SELECTED_SHELF_ITEM_IDS);
			selectedItemsNo = arguments.getInt(ShelfUtils.SELECTED_ITEMS_NUMBER, 0);
			filteredItems = arguments.getParcelableArrayList(ShelfUtils.SHELF_ITEMS);
		}
	}

	protected void initViews() {
		createNewShelfButton = (RelativeLayout) rootView.findViewById(R.id.create_new_shelf_layout);
	}

	/**
	 * Order: arguments first, then saved state overrides currentShelf and shelf. Next the subclass
	 * sets the activity type and creates the adapter, which is bound before openShelf may replace
	 * this fragment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		handleArguments();

		if (savedInstanceState != null) {
			currentShelf = savedInstanceState.getParcelable(ShelfUtils.CURRENT_SHELF);
			shelf = savedInstanceState.getParcelable(ShelfUtils.SHELF);
		}

		setCurrentActivityType();

		// Subclasses must assign adapter in initShelvesAdapter; it is bound to the grid right
		// after.
		initShelvesAdapter();
		((GridView) getView().findViewById(R.id.shelves_grid_view)).setAdapter(adapter);

		openShelf();

		initViews();

		if (isShelfEditModeOn) {
			initMultiselectionActionbar();
		} else {
			initActionbar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((NavigationActivity) getActivity()).closeSlidingMenu();

		// Inflated with attachToRoot false, since the fragment manager adds the view; the layout
		// root must be a KeyboardListenerRelativeLayout for the cast.
		rootView = (KeyboardListenerRelativeLayout) inflater.inflate(R.layout.activity_shelves, container, false);

		// Restored here as well as in onActivityCreated, where handleArguments first overwrites
		// the values and the same restore then applies again.
		if (savedInstanceState != null) {
			currentShelf = savedInstanceState.getParcelable(ShelfUtils.CURRENT_SHELF);
			shelf = savedInstanceState.getParcelable(ShelfUtils.SHELF);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		// Stamped on every pause so the next onResume can tell a brief interruption from a new
		// visit.
		firstTimeUsageLastFinishTime = System.currentTimeMillis();

		FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SHOP);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		long currentTime = System.currentTimeMillis();
		// If the fragment is resumed right after being paused, don't count it
		// as another visit to the library
		if (currentTime - firstTimeUsageLastFinishTime > 1000) {
			SharedPrefsHelper.setNumberOfTimesInLibrary(parent, SharedPrefsHelper.getNumberOfTimesInLibrary(parent) + 1);
		}

		// Subclass hook, run on every resume and before the first-time dialog check.
		initDefaultShelves();
		displayFirstTimeUsage();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("orientation", getResources().getConfiguration().orientation);

		outState.putParcelable(ShelfUtils.CURRENT_SHELF, currentShelf);
		outState.putParcelable(ShelfUtils.SHELF, shelf);

		// The adapter may add its own state to the same bundle.
		if (adapter != null) {
			adapter.saveFragmentState(outState);
		}
	}

	/**
	 * Opens the current shelf if it was set and the fragment is not in edit
	 * mode.
	 */
	@SuppressWarnings("rawtypes")
	private void openShelf() {
		// Only outside edit mode. The new fragment gets currentShelf as both SHELF and
		// PREVIOUS_SHELF and is built by reflection, so each subclass picks the type through
		// getFragmentClass.
		if (currentShelf != null && !isShelfEditModeOn) {
			Bundle args = new Bundle();
			args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, isShelfEditModeOn);
			args.putParcelable(ShelfUtils.SHELF, currentShelf);
			args.putParcelable(ShelfUtils.PREVIOUS_SHELF, currentShelf);
			try {
				Class fragmentClass = getFragmentClass();
				Constructor<?> constructor = fragmentClass.getConstructor();
				Fragment fragment = (Fragment) constructor.newInstance();
				fragment.setArguments(args);
				FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true);
			} catch (Exception e) {
				Logger.e("Can't open shelf.");
			}
		}
	}

	@Override
	public void setCurrentShelf(Shelf shelf) {
		currentShelf = shelf;
	}

	/**
	 * Update the adapter's dataset
	 */
	protected void updateData() {
		adapter.updateData(allShelves);
	}

	/**
	 * When in shelves overview we want to back to "fragment-startscreen"
	 */
	protected void handleBackInShelveOverview() {
		// Outside edit mode, pops everything down to and including the first back-stack entry; for
		// example, with entries A, B and C all three are removed.
		if (!isShelfEditModeOn) {
			FragmentManager fm = getActivity().getFragmentManager();

			if (fm.getBackStackEntryCount() > 0) {
				FragmentManager.BackStackEntry firstFragment = fm.getBackStackEntryAt(0);
				fm.popBackStackImmediate(firstFragment.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

		// Null until onCreateOptionsMenu has run.
		if (actionbarMenu != null) {
			actionbarMenu.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FirstTimeUsagePopupFactory.removePopupReference(FirstTimeUsagePopupFactory.PopupType.SHOP);
	}

	private void initMultiselectionActionbar() {
		ActionBar actionBar = getActivity().getActionBar();

		// The fragment contributes no menu items while the selection bar is shown.
		setHasOptionsMenu(false);

		actionBar.setCustomView(R.layout.topbar_selection);

		TelekomTextView shelfNameTextView = (TelekomTextView) getActivity().findViewById(R.id.topbar_selection_shelf_name);
		TelekomTextView selectedItemsTextView = (TelekomTextView) getActivity().findViewById(R.id.topbar_selection_title);
		selectedItemsTextView.setText(parent.getString(R.string.multiselection_select_collection));

		// previousShelf decides visibility only; the text uses shelf's name, so shelf must be
		// non-null whenever previousShelf is.
		if (previousShelf != null) {
			shelfNameTextView.setVisibility(View.VISIBLE);
			shelfNameTextView.setText(parent.getString(R.string.multiselection_add_to) + " " + shelf.getName());
		} else {
			shelfNameTextView.setVisibility(View.GONE);
		}

		TelekomButton cancelMultiselectionButton = (TelekomButton) getActivity().findViewById(R.id.topbar_cancel_button);
		cancelMultiselectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reopens initialShelf outside edit mode with the same media type through the
				// media-type-specific fragment; without it, the activity's back handling runs.
				if (initialShelf != null) {
					Bundle args = new Bundle();
					args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
					args.putSerializable(UiUtils.INTENT_EXTRA, mediaType);
					args.putParcelable(ShelfUtils.SHELF, initialShelf);
					args.putString(ShelfUtils.SHELF_NAME, initialShelf.getName());

					FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container,
							BooksShelfUtils.getShelfFragmentForMediaType(args), true);
				} else {
					getActivity().onBackPressed();
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Kept so handleBackInShelveOverview can clear it later.
		actionbarMenu = menu;
		menu.clear();
	}

	public void initShopFirstTimeUsage(View anchorViewShop) {

		// Initializes the SHOP popup only when the factory reports none yet, so repeated calls do
		// not create it again.
		if (!FirstTimeUsagePopupFactory.isPopupCreated(FirstTimeUsagePopupFactory.PopupType.SHOP)) {

			FirstTimeUsagePopupFactory.initialize(getActivity(), anchorViewShop, FirstTimeUsagePopupFactory.PopupType.SHOP);

		}
	}

	protected void setLayoutListener(View view) {
		/**
		 * we have to, especially in orientation-change, make sure, that the
		 * button is already layouted and has got position and dimension
		 */
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
									   int oldBottom) {

				// Removed on the first callback, so the popup is shown once per registration and
				// only after the view has real bounds.
				view.removeOnLayoutChangeListener(this);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int screenWidth = displaymetrics.widthPixels;

				// Left is mirrored from the right edge: on a 1080 px wide screen with right=1000,
				// left becomes 80. Bottom is top plus the measured height.
				Rect anchorViewRect = new Rect();
				anchorViewRect.bottom = v.getMeasuredHeight() + top;
				anchorViewRect.right = right;
				anchorViewRect.left = screenWidth - right;
				anchorViewRect.top = top;

				FirstTimeUsagePopupFactory.show(getActivity(), FirstTimeUsagePopupFactory.PopupType.SHOP, anchorViewRect);
			}
		});
	}

	/**
	 * True as soon as one shelf in the last loaded list is custom; false for an empty list.
	 */
	protected boolean areCustomShelvesCreated() {
		boolean areCustomShelves = false;
		for (Shelf shelf : allShelves) {
			if (BooksShelfUtils.isCustomBookShelf(shelf)) {
				areCustomShelves = true;
				break;
			}
		}
		return areCustomShelves;
	}

	/**
	 * After deletion, the list is reloaded, with cloud items only when logged in, which also
	 * refreshes the adapter; on error only a log entry is written.
	 */
	protected void deleteEditedShelves() {
		Shelf[] selectedShelves = adapter.getShelvesSelectedForDeletion();

		DataFacade.deleteShelves(new ShelfDeletedCallback() {

			@Override
			public void onCommandCompleted(boolean status) {
				boolean includeCloudItems = SharedPrefsHelper.isLoggedInWithBooks(parent);
				getAllShelves(includeCloudItems);

			}

			@Override
			public void onCommandError(Callback.ErrorType... errorTypes) {
				Logger.e("The shelves could not be deleted - " + errorTypes.toString());

			}
		}, selectedShelves);

	}

	/**
	 * Sends the shelves the adapter reports as renamed; an exception is printed and the list is
	 * not reloaded.
	 */
	protected void updateEditedShelves() {
		Shelf[] editedShelves = adapter.getEditedShelves();
		try {
			DataFacade.updateShelvesName(null, getActivity().getApplicationContext(), editedShelves);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called in onActivityCreated before the adapter is created.
	 */
	protected abstract void setCurrentActivityType();

	/**
	 * Called on every onResume.
	 */
	protected abstract void initDefaultShelves();

	/**
	 * Must set adapter; it is bound to the grid right after.
	 */
	protected abstract void initShelvesAdapter();

	protected abstract Shelf.ShelfType getShelfType();

	/**
	 * openShelf creates this class by reflection through its public no-argument constructor.
	 */
	protected abstract Class<?> getFragmentClass();
}
