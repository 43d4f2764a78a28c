/*
 * Abstract base fragment for audio shelf screens that runs the action bar search, the
 * multi-selection bottom bar and the navigation out of a shelf. onActivityCreated captures the
 * activity and builds the multi-selection handler. The handler's select-all, deselect, positive
 * and negative callbacks come back into this class. Those callbacks and every search go through
 * the media controller, so a subclass must call setController before any of them run. Search text,
 * search expansion and edit mode survive recreation through the saved-instance bundle. The
 * positive button adds content, adds the selection to the previous shelf, opens shelf creation or
 * opens the shelves overview, depending on the mode, the selection and the existing shelves.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import com.meldalio.commons.events.ActivateEmptyShelfModeEvent;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.DeleteConfirmationDialogFragment;
import com.meldalio.commons.ui.dialog.DeleteDeviceCloudConfirmationDialog;
import com.meldalio.commons.ui.dialog.FirstTimeUsageDialogFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.ViewType;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.controller.MediaController;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.util.AudioShelfUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaFragment
    extends Fragment
    implements BackHandler, Navigable, ShelfContentMultiSelectionHandler.Listener {

  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate; the two methods must use
   * the same three keys.
   */
  protected static final String SEARCH_EXPANDED_KEY = "search_expanded";

  protected static final String IS_SHELF_IN_EDITMODE = "is_shelf_in_edit_mode";

  protected static final String SEARCH_TEXT_VALUE_KEY = "search_text_value";

  /**
   * Fragment manager tag that getTopMenu searches; a fragment under this tag that is not a
   * TopMenuFragment is treated as absent.
   */
  public static final String TOP_MENU_TAG = "topMenu";

  /**
   * One hour in milliseconds, 3,600,000, visible to subclasses.
   */
  protected static final long INTERVAL_SYNC_TIMESTAMP = DateUtils.HOUR_IN_MILLIS;

  /**
   * Back stack tag that handleBackInShelf gives to the shelves overview it shows.
   */
  public static final String EXIT_APP_ON_BACK = "EXIT_APP_ON_BACK";

  /**
   * Restored in onCreate and saved in onSaveInstanceState, so it survives recreation.
   */
  protected boolean isShelfInEditMode;

  protected Shelf shelf;

  protected TelekomTextView noSearchResultsFound;

  /**
   * When set and the selection is non-empty, onPositiveButtonPressed adds the selection straight
   * to this shelf.
   */
  protected Shelf previousShelf;

  protected Shelf initialShelf;

  /**
   * When true, onCreateOptionsMenu rebuilds the expanded search box instead of the normal menu;
   * setupExpandedSearch sets it and the cancel-search button clears it.
   */
  protected boolean searchExpanded = false;

  /**
   * Last text typed in the search box, put back into the field whenever the expanded search is
   * rebuilt.
   */
  protected String searchTextValue = "";

  /**
   * Static, so every MediaFragment instance shares it: the time of the last onPause of any of
   * them, which onResume compares against to skip counting quick returns.
   */
  private static long firstTimeUsageLastFinishTime = 0;

  /**
   * Holds getCurrentScrollPosition from the last pause; -1 both initially and when a subclass
   * keeps the default implementation.
   */
  private int lastVisibleScrollPosition = -1;

  private MediaController mediaController;

  /**
   * Assigned in onActivityCreated, so it is null before then; initUI and every view lookup through
   * it depend on that order.
   */
  protected Activity context;

  /**
   * Created in initUI; onPause and onResume use it, so it must exist before the fragment first
   * resumes.
   */
  protected ShelfContentMultiSelectionHandler<ShelfItem> multiSelectionHandler;

  private Button cancelMultiSelectionModeButton;

  /**
   * @param lastVisibleScrollPosition the lastVisibleScrollPosition to set
   */
  public void setLastVisibleScrollPosition(int lastVisibleScrollPosition) {
    this.lastVisibleScrollPosition = lastVisibleScrollPosition;
  }

  /**
   * Leaves multi-selection mode, then asks the controller to refresh its adapters so the lists are
   * redrawn.
   */
  public void cancelMultiSelectionMode() {
    multiSelectionHandler.deactivateMultiSelectionMode(getActivity().getApplicationContext());
    mediaController.notifyAdapters();
  }

  public TelekomTextView getNoSearchResultsFound() {
    return noSearchResultsFound;
  }

  /**
   * Picks one of two delete dialogs. The all-audio shelf gets a device-or-cloud dialog that is
   * told whether the selection holds local content and cloud content. Any other shelf gets the
   * plain dialog, flagged by whether it is a default audio shelf.
   */
  protected void displayDeleteConfirmationDialog() {
    // show delete confirm dialog
    DialogFragment deleteDialogFragment;

    if (shelf.getType() == Shelf.ShelfType.ALL_AUDIO_MEDIA) {
      boolean hasLocalContent = false;
      boolean hasCloudContent = false;

      // Turns the selected shelf items into release ids and loads those releases from the local
      // store.
      List<String> releaseIds = AudioShelfUtils.createReleaseIDList(multiSelectionHandler.getSelection());

      List<LocalBeanRelease> releases = LocalContentFacade.getReleasesById(releaseIds, false, false);

      // A media-store release marks local content and moves on to the next release. Any other
      // release marks cloud content, and if it also has local content the scan stops, because both
      // flags are then true. Example: [cloud without local, media store] ends with both true after
      // scanning both; [cloud with local, anything] stops after the first.
      for (LocalBeanRelease release : releases) {

        // check if release comes from the media store
        if (release.getContentLocation() == LocalContentLocation.MEDIA_STORE.getId()) {

          // if yes -> set local content flag to true
          hasLocalContent = true;
          continue;
        }
        // if no -> release is cloud content -> set cloud content flag to true
        hasCloudContent = true;

        if (release != null && release.hasLocalContent(false)) {
          // set local content flag to true
          hasLocalContent = true;
          break;
        }
      }


      String audioCloudInformText = getString(R.string.delete_from_device_cloud_action_description);
      // Both flags go to the dialog together with six strings resolved from resources here.
      deleteDialogFragment =
          DeleteDeviceCloudConfirmationDialog.newInstance(hasLocalContent, hasCloudContent,
              getString(R.string.delete_from_device_cloud_dialog_title),
              getString(R.string.delete_from_device_action_description),
              getString(R.string.delete_from_device), audioCloudInformText,
              getString(R.string.delete_from_device_cloud),
              getString(R.string.delete_from_device_cloud_cancel_button));
    } else {
      deleteDialogFragment = DeleteConfirmationDialogFragment.newInstance(AudioShelfUtils.isDefaultAudioShelf(shelf));
    }

    deleteDialogFragment.show(getActivity().getFragmentManager(), "deleteDialogFragment");
  }

  /**
   * override this method in every shelf
   */
  public int getCurrentScrollPosition() {
    // override for every shelf
    return -1;
  }

  /**
   * init multiselection views
   */
  private void initMultiselectionViews() {
    // Looked up on the activity rather than on this fragment's view, so the button comes from the
    // activity's top bar; it may be null, and initViewListeners checks for that.
    cancelMultiSelectionModeButton = (Button) context.findViewById(R.id.topbar_cancel_button);
  }

  /**
   * init all listeners of the views
   */
  private void initViewListeners() {

    if (cancelMultiSelectionModeButton != null) {
      // Clicking the top-bar cancel button leaves multi-selection mode whatever the edit-mode flag
      // holds.
      cancelMultiSelectionModeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // if shelf is in edit mode return to normal mode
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
   * Finds the no-results text through the activity and hides it, overwriting the field that
   * setupNoSearchResultsView filled from the fragment's own view.
   */
  private void initViews() {
    // other views
    noSearchResultsFound = (TelekomTextView) context.findViewById(R.id.no_results_found);

    if (noSearchResultsFound != null) {
      noSearchResultsFound.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restores the state saved by onSaveInstanceState; on a first creation the field defaults
    // stay: empty search text, search collapsed, edit mode off.
    if (savedInstanceState != null) {
      searchTextValue = savedInstanceState.getString(SEARCH_TEXT_VALUE_KEY);
      searchExpanded = savedInstanceState.getBoolean(SEARCH_EXPANDED_KEY);
      isShelfInEditMode = savedInstanceState.getBoolean(IS_SHELF_IN_EDITMODE);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Reads through getView, which onCreateView has already set by this point, so it does not need
    // context.
    setupNoSearchResultsView();
    // Must come before initUI, which finds every view through context.
    context = getActivity();

    initUI();

  }

  /**
   * Builds the multi-selection handler over the activity's bottom edit bar, with this fragment as
   * its listener so the select and button callbacks arrive here, then looks up the views and wires
   * their listeners.
   */
  protected void initUI() {
    // setup multiselection handler
    RelativeLayout container = (RelativeLayout) context.findViewById(R.id.edit_shelves_bottom_bar);
    multiSelectionHandler = new ShelfContentMultiSelectionHandler<>(context, container, this);

    // init views and listeners
    initViews();
    initMultiselectionViews();
    initViewListeners();
  }

  /**
   * With show true, rebuilds the whole menu through onCreateOptionsMenu, which clears it and picks
   * a layout from searchExpanded; with show false, removes five action items by id.
   */
  protected void toggleActionBarButtons(boolean show, Menu menu, MenuInflater inflater) {
    // remove buttons in action bar
    // refresh with inflater after closing expanded search
    if (show) {
      onCreateOptionsMenu(menu, inflater);
    } else {
      menu.removeItem(R.id.search_button);
      menu.removeItem(R.id.shop_menu_button);
      menu.removeItem(R.id.edit_button);
      menu.removeItem(R.id.delete_menu_item);
      menu.removeItem(R.id.sync_button);
    }
  }

  /**
   * Swaps the action bar's custom view for the search box layout, marks search as expanded and
   * strips the action items. It then wires the clear, text and cancel controls from that layout,
   * so this must run after setCustomView.
   */
  private void setupExpandedSearch(final Menu menu, final MenuInflater inflater) {
    ActionBar actionBar = getActivity().getActionBar();
    actionBar.setCustomView(R.layout.actionbar_search_box);
    searchExpanded = true;
    toggleActionBarButtons(false, menu, inflater);
    // Captured by the text watcher below, which hides it while the text is empty and shows it
    // otherwise.
    final View clearSearch = getActivity().findViewById(R.id.actionbar_search_clear_button);
    if (clearSearch != null) {
      clearSearch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((EditText) getActivity().findViewById(R.id.actionbar_search_text)).setText("");
          searchTextValue = "";
        }
      });
    }
    final EditText searchText = (EditText) getActivity().findViewById(R.id.actionbar_search_text);
    searchText.setTypeface(FontManager.getFiraSansRegular(context));
    if (searchText != null) {
      searchText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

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
      });

      KeyboardUtils.showSoftKeyboard(getActivity(), searchText);
    }

    // Restored after the watcher is attached, so setting the text also re-runs the filter and
    // updates the clear button.
    if (searchTextValue != null && !"".equals(searchTextValue)) {
      searchText.setText(searchTextValue);
    }

    ImageView menuButton = (ImageView) getActivity().findViewById(R.id.actionbar_cancel_search_button);
    if (menuButton != null) {
      // Closing the search dismisses the top menu, resets the action bar and hides the keyboard.
      // It also empties the field, rebuilds the menu and posts an empty-shelf-mode event to the
      // bus.
      menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getTopMenu() != null) {
            getTopMenu().removeWithAnimation();
          }
          // Cleared before the rebuild below, because that rebuild goes through
          // onCreateOptionsMenu, which would otherwise set up the expanded search again.
          searchExpanded = false;
          // re-setup action bar buttons
          initActionbar();
          KeyboardUtils.hideSoftKeyboard(getActivity());
          // Emptying the field fires the watcher, which re-filters with empty text and stores it
          // in searchTextValue.
          searchText.setText("");
          // reset the items in the action bar
          toggleActionBarButtons(true, menu, inflater);

          // activate empty mode
          OttoBusManager.getBus().post(new ActivateEmptyShelfModeEvent());
        }
      });
    }
  }

  @Nullable
  private TopMenuFragment getTopMenu() {
    // Returns null when nothing is under TOP_MENU_TAG or when the fragment there has another type;
    // every caller checks for null before dismissing it.
    Fragment frag = getFragmentManager().findFragmentByTag(TOP_MENU_TAG);
    return frag != null //
        && frag instanceof TopMenuFragment ? //
            (TopMenuFragment) getFragmentManager().findFragmentByTag(TOP_MENU_TAG) : null;
  }

  /**
   * Inflates the normal shelf menu and hooks both the search item's action view and its menu
   * click; either path dismisses the top menu first and then expands the search.
   */
  private void setupSearch(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.actionbar_shelf_menu, menu);

    MenuItem searchButton = menu.findItem(R.id.search_button);
    View searchButtonActionView = searchButton.getActionView();

    searchButtonActionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getTopMenu() != null) {
          getTopMenu().removeWithAnimation();
        }
        setupExpandedSearch(menu, inflater);
      }
    });

    searchButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(MenuItem item) {
        if (getTopMenu() != null) {
          getTopMenu().removeWithAnimation();
        }

        // Reports the click as handled only for the search item id.
        boolean result = false;

        if (item.getItemId() == R.id.search_button) {
          setupExpandedSearch(menu, inflater);
          result = true;
        }

        return result;
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Clearing first keeps repeated calls, including the one from toggleActionBarButtons, from
    // stacking duplicate items.
    menu.clear();
    // setup action bar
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
    super.onSaveInstanceState(outState);
  }


  @Override
  public void onPause() {
    // Records the subclass's scroll position, then stamps the pause time that onResume compares
    // against.
    setLastVisibleScrollPosition(getCurrentScrollPosition());

    firstTimeUsageLastFinishTime = System.currentTimeMillis();

    // Detaches the handler from the event bus while the fragment is paused.
    OttoBusManager.getBus().unregister(multiSelectionHandler);
    super.onPause();
  }

  @Override
  public void onResume() {
    long currentTime = System.currentTimeMillis();

    // Counts a shelf visit only when more than a second has passed since any MediaFragment last
    // paused and multi-selection is off. Example: a pause at t and a resume at t+400 ms skips the
    // count; a resume at t+1500 ms counts. The very first resume counts, because the stamp starts
    // at 0.
    if (currentTime - firstTimeUsageLastFinishTime > 1000
        && !multiSelectionHandler
            .isMultiSelectionModeActivated(getActivity().getApplicationContext())) {
      SharedPrefsHelper.setNumberOfTimesInShelves(context,
          SharedPrefsHelper.getNumberOfTimesInShelves(context) + 1);
    }

    // While the multi-select hint is still due, it shows whenever the visit count is a multiple of
    // five: counts 5 and 10 show it, 6 does not. A dialog left under the same tag is removed
    // first.
    if (SharedPrefsHelper.isFirstTimeUsageMultiselect(context)
        && SharedPrefsHelper.getNumberOfTimesInShelves(context) % 5 == 0) {
      FirstTimeUsageDialogFragment firstTimeUsageSideloadingDialogFragment =
          new FirstTimeUsageDialogFragment();

      Bundle bundle = new Bundle();
      bundle.putSerializable(FirstTimeUsageDialogFragment.KEY_DIALOG_TYPE,
          FirstTimeUsageDialogFragment.DialogType.MULTISELECT);

      firstTimeUsageSideloadingDialogFragment.setArguments(bundle);
      // Not cancelable, so neither back nor an outside touch dismisses it.
      firstTimeUsageSideloadingDialogFragment.setCancelable(false);

      FragmentManager fragmentManager = getActivity().getFragmentManager();
      FirstTimeUsageDialogFragment oldFragment =
          (FirstTimeUsageDialogFragment) fragmentManager
              .findFragmentByTag("firstTimeUsageSideloadingDialogFragment");

      if (oldFragment != null) {
        fragmentManager.beginTransaction().remove(oldFragment).commit();
      }

      firstTimeUsageSideloadingDialogFragment.show(getActivity().getFragmentManager(),
          "firstTimeUsageSideloadingDialogFragment");
    }

    super.onResume();
  }

  /**
   * Called by the search watcher on every edit; it passes the text to the controller's filter.
   */
  protected void searchLibraryContent(String searchText) {
    mediaController.filterContent(searchText);
  }

  /**
   * Shows the no-results text for a null or empty list and hides it otherwise;
   * noSearchResultsFound must already be found, because it is used without a check.
   */
  public void setNoSearchResultsMessageVisibility(List<ContentAdapterItem> filteredContentList) {
    if (filteredContentList != null && filteredContentList.size() != 0) {
      noSearchResultsFound.setVisibility(View.GONE);
    } else {
      noSearchResultsFound.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds the selection to previousShelf through the core and opens the resulting shelf once the
   * core reports completion; a null list does nothing.
   */
  private void startAndAddSelectedItemsToShelf(List<ShelfItem> selectedItems) {

    if (selectedItems != null) {
      // call core method to add items to shelf
      Core.getInstance().addContentToShelf(previousShelf.getId(), selectedItems,
          new AddContentToShelfCallback() {

            @Override
            public void onCommandCompleted(Shelf shelf) {
              openPreviousShelfAndAddSelectedItems(shelf);
            }
          });
    }
  }

  /**
   * Replaces the container with a music shelf fragment for the updated shelf, outside edit mode
   * and with no previous shelf, under the tag "shelf".
   */
  private void openPreviousShelfAndAddSelectedItems(Shelf newShelf) {

    // open shelf fragment
    Bundle args = new Bundle();
    args.putParcelable(ShelfUtils.SHELF, newShelf);
    args.putParcelable(ShelfUtils.PREVIOUS_SHELF, null);
    args.putSerializable(ShelfUtils.SHELF_TYPE, Shelf.ShelfType.MUSIC);
    args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);

    Fragment shelfFragment = new MusicShelfFragment();

    shelfFragment.setArguments(args);

    FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, shelfFragment,
        true, "shelf");
  }

  /**
   * Opens shelf creation in edit mode with the selected items; the cast needs the selection list
   * to be an ArrayList at runtime.
   */
  private void startCreateShelfFragment(List<ShelfItem> selectedItems) {

    // open create shelf view
    Bundle args = new Bundle();
    args.putSerializable(ShelfUtils.SHELF_TYPE, Shelf.ShelfType.MUSIC);
    args.putSerializable(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
    args.putSerializable(ShelfUtils.SELECTED_SHELF_ITEM_IDS, (ArrayList<ShelfItem>) selectedItems);

    Fragment fragment = new CreateShelfFragment();
    fragment.setArguments(args);

    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true,
        MediaFragment.class.toString());
  }

  /**
   * Opens the shelves overview in edit mode. An empty selection passes the current shelf as the
   * previous shelf, a non-empty one passes it as the initial shelf, and it is passed as the shelf
   * in both cases.
   */
  private void startShelvesOverviewFragment(List<ShelfItem> selectedItems) {
    Fragment shelfOverviewFragment = new MusicShelvesOverviewFragment();

    Bundle bundle = new Bundle();

    bundle.putParcelableArrayList(ShelfUtils.SELECTED_SHELF_ITEM_IDS,
        (ArrayList<ShelfItem>) selectedItems);

    if (selectedItems.size() == 0) {
      bundle.putParcelable(ShelfUtils.PREVIOUS_SHELF, shelf);
    } else {
      bundle.putParcelable(ShelfUtils.INITIAL_SHELF, shelf);
    }

    bundle.putParcelable(ShelfUtils.SHELF, shelf);

    bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);

    bundle.putBoolean(ShelfUtils.IS_NEW_SHELF, false);

    bundle.putSerializable(ShelfUtils.ONLY_DEFAULT_SHELVES,
        false);


    shelfOverviewFragment.setArguments(bundle);
    FragmentUtils
        .replaceFragment(context.getFragmentManager(), R.id.container, shelfOverviewFragment, true);
  }

  public ShelfContentMultiSelectionHandler<ShelfItem> getMultiSelectionHandler() {
    return multiSelectionHandler;
  }

  /**
   * @param mediaController the mediaController to set
   */
  protected void setController(MediaController mediaController) {
    // Must be called by the subclass before the first search or multi-selection callback, since
    // those use the controller without a null check.
    this.mediaController = mediaController;
  }

  private void setupNoSearchResultsView() {
    // Looks the text up on this fragment's own view, so onCreateView must have returned one.
    noSearchResultsFound = (TelekomTextView) getView().findViewById(R.id.no_results_found);
    if (noSearchResultsFound != null) {
      noSearchResultsFound.setVisibility(View.GONE);
    }
  }

  /**
   * Replaces the container with the shelves overview outside edit mode, passing false where the
   * other navigations here pass true, and tags it EXIT_APP_ON_BACK.
   */
  protected void handleBackInShelf() {
    Fragment shelvesOverviewFragment = new MusicShelvesOverviewFragment();

    Bundle bundle = new Bundle();

    bundle.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);

    shelvesOverviewFragment.setArguments(bundle);
    FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container,
        shelvesOverviewFragment, false, EXIT_APP_ON_BACK);

  }

  protected void showFirstTimeUsageSorting() {
    // Skipped in multi-selection mode; otherwise the sorting popup is posted 100 ms later on the
    // calling thread's looper.
    if (!multiSelectionHandler.isMultiSelectionModeActivated(getActivity().getApplicationContext())) {

      Handler handler = new Handler();
      final int delay = 100; // milliseconds

      handler.postDelayed(new Runnable() {
        public void run() {
          FirstTimeUsagePopupFactory.show(getActivity(),
              FirstTimeUsagePopupFactory.PopupType.SORTING);
        }
      }, delay);
    }
  }

  @Override
  public void onSelectAll() {
    // Reads this shelf's stored view mode, defaulting to ALBUMS, and takes the grid items in that
    // mode or all items otherwise. A null or empty list leaves the selection unchanged, but the
    // adapters are refreshed either way.
    ViewType viewMode =
        ViewType.valueOf(AudioSharedPrefsHelper.getShelfViewMode(shelf.getName(),
            ViewType.ALBUMS.name()));

    List<ShelfItem> items;

    if (viewMode == ViewType.ALBUMS) {
      items = mediaController.getGridShelfItems();
    } else {
      items = mediaController.getAllShelfItems();
    }

    if (items != null && items.size() > 0) {
      multiSelectionHandler.setSelection(getActivity(), items);
    }

    mediaController.notifyAdapters();
  }

  @Override
  public void onDeselectAll() {
    multiSelectionHandler.setSelection(getActivity(), null);

    mediaController.notifyAdapters();
  }

  @Override
  public void onPositiveButtonPressed(ShelfContentMultiSelectionHandler.MultiSelectionMode editMode) {

    // Stores the chosen mode's name in the preferences before acting on it.
    SharedPrefsHelper
        .setEditModeTypeString(TolinoApplication.getInstance(), editMode.name());

    // REMOVE_ADD_NEW opens the add-content overview. Any other mode sends the selection to
    // previousShelf when one is set and the selection is non-empty. Failing that, it goes to shelf
    // creation when the core counts zero custom music shelves for this id and the selection is
    // non-empty. Otherwise it goes to the shelves overview. Example with no previous shelf: 3
    // items and count 0 open creation; 3 items and count 2, or 0 items, open the overview.
    if (editMode.equals(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_NEW)) {
      addContent();
    } else {
      List<ShelfItem> selectedItems = multiSelectionHandler.getSelection();

      if (previousShelf != null && selectedItems.size() > 0) {
        startAndAddSelectedItemsToShelf(selectedItems);
      } else {
        if (Core
            .getInstance()
            .getNumberCustomShelvesForType(Shelf.ShelfType.MUSIC, shelf.getId())
            == 0 && selectedItems.size() > 0) {
          startCreateShelfFragment(selectedItems);
        } else {
          startShelvesOverviewFragment(selectedItems);
        }
      }
    }
  }

  @Override
  public void onNegativeButtonPressed() {
    // The negative button always leads to the delete confirmation.
    displayDeleteConfirmationDialog();
  }

  private void addContent() {
    // Opens the shelves overview in edit mode, limited by the flag to default shelves, with the
    // current shelf in every shelf slot and a copy of its items.
    Bundle args = new Bundle();
    args.putParcelable(ShelfUtils.SHELF, shelf);

    args.putParcelable(ShelfUtils.CURRENT_SHELF, shelf);
    args.putParcelable(ShelfUtils.PREVIOUS_SHELF, shelf);
    args.putParcelable(ShelfUtils.INITIAL_SHELF, shelf);
    args.putBoolean(ShelfUtils.IS_NEW_SHELF, false);
    args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, true);
    args.putBoolean(ShelfUtils.ONLY_DEFAULT_SHELVES, true);

    args.putParcelableArrayList(ShelfUtils.SHELF_ITEMS,
        new ArrayList<>(shelf.getItems()));

    MusicShelvesOverviewFragment fragment = new MusicShelvesOverviewFragment();
    fragment.setArguments(args);
    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true);
  }
}
