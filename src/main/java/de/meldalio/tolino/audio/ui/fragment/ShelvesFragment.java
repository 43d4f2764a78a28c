/*
 * Abstract base for a grid of audio shelves; subclasses supply the adapter, the activity type and
 * the fragment class used to open a shelf. onActivityCreated reads arguments and saved state,
 * connects the adapter to the grid, may open currentShelf straight away, and then sets up either
 * the normal or the multi-selection action bar. getShelves loads shelves asynchronously through
 * Core, rebuilds allShelves and pushes the list to the adapter. In selection mode it also filters
 * out the source shelf and the all-audio shelf, and it appends an empty Shelf entry. The
 * stateSaved flag, set in onSaveInstanceState and cleared in onResume, stops callbacks from hiding
 * the progress dialog after state has been saved.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.BackHandler;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardListenerRelativeLayout;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.shelf.listener.ShelvesLoaderCallback;
import de.meldalio.tolino.audio.ui.adapter.ShelvesAdapter;
import de.meldalio.tolino.audio.util.AudioShelfUtils;
import de.meldalio.tolino.audio.util.AudioShopsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ShelvesFragment extends Fragment implements Navigable, BackHandler {
    protected Activity parent;
    protected ShelvesAdapter adapter;
    private Menu actionbarMenu;
    /**
     * Read from the arguments; it decides which shelves getShelves keeps, whether a shelf opens
     * immediately, and which action bar is built.
     */
    protected boolean isMultiSelectionEditMode;
    /**
     * Used only by the cancel button, which reopens this shelf in a MusicShelfFragment outside
     * edit mode.
     */
    protected Shelf initialShelf;
    /**
     * In edit mode this shelf is dropped from the grid. Its presence also suppresses the extra
     * empty Shelf entry and changes the flag passed to getShelvesForType.
     */
    protected Shelf previousShelf;
    protected Shelf shelf;
    protected KeyboardListenerRelativeLayout rootView;
    /**
     * Outside edit mode, a non-null value makes openShelf open this shelf as soon as the activity
     * is created. It is saved and restored across recreation.
     */
    protected Shelf currentShelf;
    /**
     * Cleared and refilled on every load and then handed to the adapter. It stays final so the
     * adapter's reference stays valid.
     */
    protected final List<Shelf> allShelves = new ArrayList<Shelf>();
    protected ArrayList<ShelfItem> selectedItems = new ArrayList<ShelfItem>();
    private View emptyView;
    private boolean stateSaved;
    /**
     * Static, so it is shared by all instances. It holds the time of the last onPause and is
     * compared in onResume.
     */
    private static long firstTimeUsageLastFinishTime = 0;

    // Items passed in for multiselection
    protected ArrayList<ShelfItem> filteredItems;

    // Shelves from the last load
    private List<Shelf> cachedShelves = null;

    @Override
    public void onAttach(Activity activity) {
        this.parent = activity;
        super.onAttach(activity);
    }

    protected String getShelfId() {
        return (shelf == null) ? null : shelf.getId();
    }

    /**
     * Does nothing until onActivityCreated has set emptyView and the fragment has a view; the grid
     * then shows emptyView whenever the adapter is empty.
     */
    protected void addEmptyView() {
        if (emptyView != null && getView() != null) {
            GridView parent = (GridView) getView().findViewById(R.id.shelves_grid_view);
            if (parent != null) {
                parent.setEmptyView(emptyView);
            }
        }
    }

    protected void getShelves() {
        final String shelfId = getShelfId();
        // shelfId is captured before the asynchronous call. The boolean passed along matches the
        // condition that appends the empty Shelf entry below.
        Core.getInstance().getShelvesForType(new ShelvesLoaderCallback() {

            @Override
            public void onCommandCompleted(List<Shelf> shelves) {
                allShelves.clear();
                cachedShelves = shelves;

                // An empty list also counts as empty, because the loop never runs. For example,
                // shelves with 0 and 0 items lead to the empty-view branch, while 0 and 3 items
                // lead to the full branch.
                boolean shelvesEmpty = true;
                for (Shelf s : shelves) {
                    if (s.getItems().size() > 0) {
                        shelvesEmpty = false;
                        break;
                    }
                }

                //we have no shelves with items and selectionedit is not true, show empty view
                if (shelvesEmpty && !isMultiSelectionEditMode) {
                    // getActivity is null if the fragment was detached before the callback
                    // arrived, so the menu and dialog steps are skipped in that case.
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                        // Dismiss progress dialog
                        if (!stateSaved) {
                            ProgressDialogManager.hideProgressDialog(getActivity());
                        }
                    }
                    // allShelves stays cleared in this branch, so the adapter receives an empty
                    // list and the grid shows the empty view.
                    addEmptyView();
                    updateActionBar(false);
                    updateData();
                    adapter.notifyDataSetChanged();

                } else {
                    updateActionBar(true);
                    allShelves.addAll(shelves);

                    if (isMultiSelectionEditMode) {
                        // Shelves are matched by id, and every match is removed. previousShelf is
                        // preferred over shelf as the one to hide.
                        if (previousShelf != null) {
                            removeFromAllShelves(previousShelf);
                        } else {
                            removeFromAllShelves(shelf);
                        }
                    }

                    if (isMultiSelectionEditMode && selectedItems.size() > 0) {
                        Shelf allAudioContentShelf = null;
                        // The loop does not stop at the first match, so the last shelf of type
                        // ALL_AUDIO_MEDIA is the one removed.
                        for (Shelf s : allShelves) {
                            if (s.getType().equals(Shelf.ShelfType.ALL_AUDIO_MEDIA)) {
                                allAudioContentShelf = s;
                            }
                        }

                        if (allAudioContentShelf != null) {
                            allShelves.remove(allAudioContentShelf);
                        }
                    }

                    // Add the new-shelf entry unless in edit mode with a previous shelf
                    if (!isMultiSelectionEditMode || previousShelf == null) {
                        allShelves.add(new Shelf());
                    }

                    updateData();
                    adapter.notifyDataSetChanged();

                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                        // Dismiss progress dialog
                        if (!stateSaved) {
                            ProgressDialogManager.hideProgressDialog(getActivity());
                        }
                    }
                }
            }

            // Only the dialog is dismissed; allShelves and the adapter keep the content from the
            // previous load.
            @Override
            public void onCommandError(Callback.ErrorType... errorTypes) {
                Logger.e("Can't get shelves [ShelvesFragment]");

                // Dismiss progress dialog
                if (!stateSaved) {
                    ProgressDialogManager.hideProgressDialog(getActivity());
                }

            }
        }, !isMultiSelectionEditMode || previousShelf == null, shelfId, Shelf.ShelfType.MUSIC);
    }

    /**
     * Must assign adapter. onActivityCreated calls this before handing adapter to the grid, and
     * getShelves and updateData use it afterwards.
     */
    protected abstract void initShelvesAdapter();

    protected abstract void setCurrentActivityType();

    /**
     * openShelf creates this class through its public no-argument constructor, so the class needs
     * one.
     */
    protected abstract Class<?> getFragmentClass();

    protected abstract void initDefaultShelves();

    /**
     * A hook that subclasses can override. It receives false when no shelf has items and true
     * otherwise.
     */
    protected void updateActionBar(boolean hasContent) { }

    private void removeFromAllShelves(Shelf shelf) {
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being walked.
        Iterator<Shelf> iterator = allShelves.iterator();
        while (iterator.hasNext()) {
            Shelf shelfElement = iterator.next();
            if (shelfElement.getId().equals(shelf.getId())) {
                iterator.remove();
            }
        }
    }

    private void handleArguments() {
        Bundle arguments =  getArguments();
        if (arguments != null) {
            initialShelf = arguments.getParcelable(ShelfUtils.INITIAL_SHELF);
            previousShelf = arguments.getParcelable(ShelfUtils.PREVIOUS_SHELF);
            isMultiSelectionEditMode =  arguments.getBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
            shelf =  arguments.getParcelable(ShelfUtils.SHELF);
            currentShelf = arguments.getParcelable(ShelfUtils.CURRENT_SHELF);

            if (isMultiSelectionEditMode) {
                // selectedItems is replaced only when the argument exists, so otherwise it stays
                // an empty list. filteredItems may remain null.
                ArrayList<ShelfItem> argSelectedItems = arguments.getParcelableArrayList(ShelfUtils.SELECTED_SHELF_ITEM_IDS);
                if (argSelectedItems != null) {
                    selectedItems = argSelectedItems;
                }

                filteredItems = arguments.getParcelableArrayList(ShelfUtils.SHELF_ITEMS);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved state overrides the arguments for currentShelf and shelf. The adapter must exist
        // before it is set on the grid, and emptyView must be found before initEmptyView uses it.
        super.onActivityCreated(savedInstanceState);

        handleArguments();
        if (savedInstanceState != null) {
            currentShelf = savedInstanceState.getParcelable(ShelfUtils.CURRENT_SHELF);
            shelf = savedInstanceState.getParcelable(ShelfUtils.SHELF);
        }
        setCurrentActivityType();
        initShelvesAdapter();

        emptyView = getView().findViewById(R.id.empty_grid_overview);

        GridView shelvesGridView = ((GridView) getView().findViewById(R.id.shelves_grid_view));
        shelvesGridView.setAdapter(adapter);

        initEmptyView(emptyView);
        openShelf();
        if (isMultiSelectionEditMode) {
            initMultiselectionActionbar();

        } else {
            initActionbar();
        }
    }

    private void initEmptyView(View emptyView) {
        final TelekomTextView emptyMessageTextView =  (TelekomTextView) emptyView.findViewById(R.id.empty_grid_message);
        final TelekomButton emptyOverViewShopBtn =  (TelekomButton) emptyView.findViewById(R.id.empty_shelves_button_shop);
        final ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_view_image);
        // The shop button is hidden when the Tolino brand has audiobook shopping disabled, or when
        // another brand has no shop start URL. For example, a non-Tolino brand with an empty URL
        // gets the plain message and no button.
        if ((BrandHelper.isTolino() && !BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled())
                || (TextUtils.isEmpty((ApplicationProperties.getInstance()).getConfigUrlShopAudioStartPage())
                && !BrandHelper.isTolino())) {
            emptyOverViewShopBtn.setVisibility(View.GONE);
            emptyMessageTextView.setText(R.string.empty_shelf_message);
        } else {
            emptyOverViewShopBtn.setVisibility(View.VISIBLE);
            emptyMessageTextView.setText(R.string.empty_shelf_with_shop_message);
        }
        emptyOverViewShopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioShopsUtil.openAudioBooksShop(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false so the framework can attach it. The cast
        // requires the layout's root to be a KeyboardListenerRelativeLayout.
        rootView = (KeyboardListenerRelativeLayout) inflater.inflate(R.layout.activity_shelves_audio_lib, container, false);
        // Cleanly reattach in case of phone rotation
        if (savedInstanceState != null) {
            currentShelf = savedInstanceState.getParcelable(ShelfUtils.CURRENT_SHELF);
            shelf = savedInstanceState.getParcelable(ShelfUtils.SHELF);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        // The timestamp recorded here lets onResume ignore a quick pause and resume.
        firstTimeUsageLastFinishTime = System.currentTimeMillis();
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SHOP);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;

        // Count library visits, ignoring resumes that follow a pause within one second
        long now = System.currentTimeMillis();
        // For example, a pause at t followed by a resume at t+500 ms is not counted, while a
        // resume at t+1500 ms is. The first resume is always counted because the timestamp starts
        // at 0.
        if ((now - firstTimeUsageLastFinishTime) > 1000) {
            SharedPrefsHelper.setNumberOfTimesInLibrary(parent, SharedPrefsHelper.getNumberOfTimesInLibrary(parent) + 1);
        }
        displayFirstTimeUsage();
    }

    private void displayFirstTimeUsage() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before anything is written, so that later load callbacks skip hiding the progress
        // dialog.
        stateSaved = true;
        super.onSaveInstanceState(outState);
        outState.putInt("orientation", this.getResources().getConfiguration().orientation);
        outState.putParcelable(ShelfUtils.CURRENT_SHELF, currentShelf);
        outState.putParcelable(ShelfUtils.SHELF, shelf);
    }

    private void openShelf() {
        // Opens currentShelf in a new instance of getFragmentClass, passing it as both SHELF and
        // PREVIOUS_SHELF. If reflection fails, the error is logged and the overview stays.
        if (currentShelf != null && !isMultiSelectionEditMode) {
            // open CurrentShelf
            Bundle args = new Bundle();
            args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, isMultiSelectionEditMode);
            args.putParcelable(ShelfUtils.SHELF, currentShelf);
            args.putParcelable(ShelfUtils.PREVIOUS_SHELF, currentShelf);
            try {
                Fragment fragment = (Fragment) getFragmentClass().getConstructor().newInstance();
                fragment.setArguments(args);
                FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true);

            } catch (Exception e) {
                Logger.e("Can't open shelf.");
            }
        }
    }

    /**
     * Takes effect only through openShelf during onActivityCreated, so it has to be called before
     * then.
     */
    public void setCurrentShelf(Shelf shelf) {
        currentShelf = shelf;
    }

    protected void updateData() {
        adapter.updateData(allShelves);
    }

    protected void handleBackInShelveOverview() {
        // Pops back to the first back-stack entry inclusively, which empties the stack. In edit
        // mode the only step taken is clearing the menu.
        if (!isMultiSelectionEditMode) {
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry firstFragment = fm.getBackStackEntryAt(0);
                fm.popBackStackImmediate(firstFragment.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        if (actionbarMenu != null) {
            actionbarMenu.clear();
        }
    }

    private void initMultiselectionActionbar() {
        ActionBar actionbar = getActivity().getActionBar();
        // Options items are switched off, because the selection top bar provides its own cancel
        // control.
        setHasOptionsMenu(false);
        actionbar.setCustomView(R.layout.topbar_selection);
        TelekomTextView shelfNameTextView = ((TelekomTextView) getActivity().findViewById(R.id.topbar_selection_shelf_name));
        TelekomTextView selectedItemsTextView = ((TelekomTextView) getActivity().findViewById(R.id.topbar_selection_title));
        selectedItemsTextView.setText(parent.getString(R.string.multiselection_select_collection));

        if (previousShelf != null) {
            shelfNameTextView.setVisibility(View.VISIBLE);
            shelfNameTextView.setText(parent.getString(R.string.multiselection_add_to) + " " + shelf.getName());
        } else {
            shelfNameTextView.setVisibility(View.GONE);
        }

        TelekomButton cancelMultiselectionButton = ((TelekomButton) getActivity().findViewById(R.id.topbar_cancel_button));
        cancelMultiselectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns to initialShelf in a MusicShelfFragment outside edit mode
                // when one was passed in; otherwise it falls back to the activity's back handling.
                if (initialShelf != null) {
                    Bundle args = new Bundle();
                    args.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
                    args.putParcelable(ShelfUtils.SHELF, initialShelf);
                    args.putString(ShelfUtils.SHELF_NAME, initialShelf.getName());
                    Fragment shelfFragment = new MusicShelfFragment();
                    shelfFragment.setArguments(args);
                    FragmentUtils.replaceFragment(getActivity().getFragmentManager(), R.id.container, shelfFragment, true);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept so handleBackInShelveOverview can clear it later.
        actionbarMenu = menu;
        menu.clear();
    }

    protected void deleteEditedShelves() {
        final Shelf[] selectedShelves = adapter.getShelvesSelectedForDeletion();
        Core.getInstance().deleteShelves(new ShelfDeletedCallback() {
            @Override
            public void onCommandCompleted(boolean deletionSuccessful) {
                // The list is reloaded whenever the call completes, even when deletionSuccessful
                // is false.
                getShelves();
            }

            @Override
            public void onCommandError(Callback.ErrorType... errorTypes) {
                Logger.e("The shelves could not be deleted - " + errorTypes.toString());
            }
        }, selectedShelves);
    }

    /**
     * Updates the names of the edited shelves
     */
    protected void updateEditedShelves() {
        Shelf[] shelves = adapter.getEditedShelves();

        try {
            Core.getInstance().updateShelvesName(null, shelves);
        } catch (DuplicateShelfNameException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether the user already has any custom shelves
     */
    protected boolean areCustomShelvesCreated() {
        boolean areCustomShelves = false;
        // Stops at the first shelf that AudioShelfUtils recognises as custom, and returns false
        // for an empty list.
        for (Shelf shelf : allShelves) {
            if (AudioShelfUtils.isCustomAudioShelf(shelf)) {
                areCustomShelves = true;
                break;
            }
        }

        return areCustomShelves;
    }
}
