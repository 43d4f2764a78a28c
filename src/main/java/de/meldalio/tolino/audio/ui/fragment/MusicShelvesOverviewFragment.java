/*
 * Shows the music shelf overview grid, together with its action bar, options menu, mini player and
 * a shelf edit mode that has its own bottom bar. The shared isEditModeEnabled flag decides what is
 * visible. Clicks, restored state and configuration changes set that flag and then call
 * setEditModeEnabled, which applies it to the player, adapter, bottom bar and both action bars.
 * onResume registers the music content listener, both Otto buses, a local broadcast receiver and a
 * media store sync, and onPause undoes each registration. Shelves are reloaded through
 * initDefaultShelves when the media store sync finishes, when local music content changes and when
 * a metadata sync reports that it finished.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.LoadShelvesEvent;
import com.meldalio.commons.events.MiniPlayerEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.listener.ProgressCancelListener;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardListenerRelativeLayout;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.mediastore.receiver.MusicContentObserver;
import de.meldalio.tolino.audio.event.MiniPlayerFirstTimeUsagePopupEvent;
import de.meldalio.tolino.audio.event.ThaliaSyncEvent;
import de.meldalio.tolino.audio.initservice.InitializationService;
import de.meldalio.tolino.audio.initservice.SynchronizeMediaStore;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.shelf.listener.LocalShelfCallback;
import de.meldalio.tolino.audio.ui.adapter.MusicShelvesAdapter;
import de.meldalio.tolino.audio.ui.adapter.ShelvesAdapter;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.listener.MenuCreateShelfClickListener;
import de.meldalio.tolino.audio.ui.util.DialogUtils;
import de.meldalio.tolino.audio.ui.view.ShelfMiniPlayer;
import de.meldalio.tolino.audio.util.AudioShopsUtil;

public class MusicShelvesOverviewFragment extends ShelvesFragment implements View.OnClickListener,
    KeyboardListenerRelativeLayout.KeyboardVisibilityChangeListener {

    /**
     * Tag of the metadata-sync progress dialog. The sync action and the sync-started event both
     * show the dialog under this tag, so the sync-finished event and the task's onFinish can hide
     * it no matter which of them opened it.
     */
    private static final int DIALOG_TAG_THALIA = 4;
    private ShelfMiniPlayer miniPlayer;
    private RelativeLayout editBottomBar;
    private TelekomButton cancelEditMode;
    /**
     * True while shelf edit mode is on. It is set by onClick and restored from saved state in
     * onActivityCreated. It is read by setEditModeEnabled, the delayed player show, the
     * keyboard-hide runnable, updateActionBar and the information dialog check.
     */
    private boolean isEditModeEnabled;
    private RelativeLayout shopChooserLayout;
    private RelativeLayout syncChooserLayout;
    /**
     * Action view of the shop menu item. It is reassigned each time onCreateOptionsMenu runs and
     * stays null until then. The shop first-time popup uses it as anchor and position source.
     */
    View shopButton = null;
    private Menu optionsMenu;
    /**
     * Guard paired with localMusicObserver, so that repeated onResume calls register at most one
     * listener.
     */
    private boolean registeredMusicObserver = false;
    private LocalMusicObserverListener localMusicObserver;

    @Override
    protected Class<?> getFragmentClass() {
        // Supplies MusicShelfFragment to the base ShelvesFragment as this overview's fragment
        // class.
        return MusicShelfFragment.class;
    }

    @Override
    protected void initDefaultShelves() {
        // Every reload path comes through here: the media store sync finishing, the content
        // observer, the sync-finished event and the observer listener's callback.
        getShelves();
    }

    @Override
    protected void initShelvesAdapter() {
        // Builds the adapter from the base class's selection, filter and shelf state. The adapter
        // must exist before onActivityCreated runs, because setEditModeEnabled dereferences it
        // without a null check.
        adapter = new MusicShelvesAdapter(parent,
                selectedItems,
                isMultiSelectionEditMode,
                true,
                currentShelf,
                filteredItems,
                previousShelf,
                initialShelf);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Edit mode is restored only when the saved bundle carries the flag as true. A fresh start
        // leaves it false.
        if (savedInstanceState != null && savedInstanceState.getBoolean(ShelvesAdapter.EXTRA_EDIT_MODE_ENABLED, false)) {
            isEditModeEnabled = true;
    
            if (adapter != null) {
                // Restores the adapter-side state written by saveFragmentState in
                // onSaveInstanceState.
                adapter.restoreFragmentState(savedInstanceState);
            }
        }
    
        // Runs on every creation, not only on restore. This keeps the player, bottom bar and
        // action bars in line with isEditModeEnabled from the start.
        setEditModeEnabled();

        // Sends the local close-sliding-menu broadcast when the overview is created.
        Intent intent = new Intent(UIConstants.CLOSE_SLIDING_MENU_EVENT);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shop popup reference that onCreateOptionsMenu and showShopFtuPopup
        // registered through initialize.
        FirstTimeUsagePopupFactory.removePopupReference(FirstTimeUsagePopupFactory.PopupType.SHOP);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only under this brand check is the layout re-inflated into rootView after a
        // configuration change. initUI then has to rebind every view field, because the old views
        // are gone. The grid gets the same adapter back after resetShelvesGridView, and
        // setEditModeEnabled reapplies edit state to the new views.
        if (BrandHelper.isTolino()) {
            rootView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            inflater.inflate(R.layout.activity_shelves_audio_lib, rootView);
            initUI();

            adapter.resetShelvesGridView();
            GridView shelvesGridView = (GridView)getView().findViewById(R.id.shelves_grid_view);
            shelvesGridView.setAdapter(adapter);
            setEditModeEnabled();
        }
    }

    @Override
    protected void setCurrentActivityType() {
        /* Don't invoke super. */
    }

    /**
     * The flag makes a second call without an unregister in between do nothing, so onResume never
     * stacks listeners.
     */
    private void registerLocalMusicObserver() {
        if (!registeredMusicObserver) {
            registeredMusicObserver = true;
            localMusicObserver = new LocalMusicObserverListener();
            MusicContentObserver.getInstance().registerListener(localMusicObserver);
        }
    }

    private void unregisterLocalMusicObserver() {
        /* Only unregister if we are registered and have a listener object. */
        if (localMusicObserver != null && registeredMusicObserver) {
            MusicContentObserver.getInstance().unRegisterListener(localMusicObserver);
            // Clearing both the listener and the flag lets the next registerLocalMusicObserver
            // create and register a fresh listener.
            localMusicObserver = null;
            registeredMusicObserver = false;
        }
    }

    @Override
    public void initActionbar() {

        // Called from updateActionBar when there is content and neither edit mode is on. It shows
        // the action bar if it is hidden and installs a custom title view.
        ActionBar actionBar = getActivity().getActionBar();
        // Makes the framework call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View actionBarCustomView = inflater.inflate(R.layout.actionbar_title, null);
        actionBar.setCustomView(actionBarCustomView);

        TelekomTextView title = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
        title.setText(R.string.menu_listen);
        ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
        menuButton.setBackgroundResource(R.drawable.ab_home_stateful);
        menuButton.setContentDescription(getString(R.string.description_actionbar_menu));
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button only sends the toggle broadcast and does not touch the menu
                // itself.
                Intent intent = new Intent(UIConstants.TOGGLE_SLIDING_MENU_EVENT);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Always returns false after handling back in the overview and hiding the shop popup.
        handleBackInShelveOverview();
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SHOP);
        return false;
    }

    private void showPlayer() {

        // An empty playlist closes the mini player at once. Otherwise it is shown after 500 ms,
        // and edit mode is checked again at that moment. Example: with a non-empty playlist,
        // tapping edit at 200 ms means isEditModeEnabled is true at 500 ms, so the player stays
        // hidden.
        if (AudioPlaybackController.getPlayer().isPlaylistEmpty()) {
            miniPlayer.close(false);
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isEditModeEnabled) {
                        miniPlayer.show();
                    }
                }
            }, 500);
        }
    }

    private void hidePlayer() {
        // Only hides the view. Unlike close, it is not told anything about the playlist.
        miniPlayer.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        // The base class creates rootView here. initUI has to come after it, because it looks up
        // views in rootView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is rebuilt from this resource each time, and items are then removed according
        // to the current state and configuration.
        inflater.inflate(R.menu.actionbar_shelves_overview_menu, menu);

        optionsMenu = menu;

        View editButton = null;
        // The edit item exists only when custom shelves have been created. Otherwise editButton
        // stays null, and no click listener is attached further down.
        if (!areCustomShelvesCreated()) {
            menu.removeItem(R.id.edit_button);
        } else {
            editButton = menu.findItem(R.id.edit_button).getActionView();
        }

        shopButton = menu.findItem(R.id.shop_menu_button).getActionView();
        MenuItem shopButtonItem = menu.findItem(R.id.shop_menu_button);
        // && binds tighter than ||. When the brand check is true, the shopping flag decides. When
        // it is false, a non-empty audio shop start-page URL decides. Example: brand check false
        // and an empty URL give false, so the shop item is removed.
        boolean isAudiobooksEnabled = BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino()
                || (!BrandHelper.isTolino()
                        && !TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage()));

        if (!isAudiobooksEnabled) {
            menu.removeItem(R.id.shop_menu_button);
        } else {
    
            // If the item has no action view, the shop item stays in the menu but gets no click
            // listeners and no popup.
            if (shopButton != null) {
                // Every layout change of the shop button hides the popup and shows it again at the
                // new position. The guard makes callbacks that arrive after the fragment is
                // detached do nothing.
                shopButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
    
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
        
                        if (shopButton != null && getActivity() != null && getView() != null) {
                            FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SHOP);
                            showShopFtuPopup();
                        }
        
                    }
                });
    
                // Registers the anchor before any layout pass. showShopFtuPopup initializes it
                // again before showing.
                FirstTimeUsagePopupFactory.initialize(getActivity(), shopButton, FirstTimeUsagePopupFactory.PopupType.SHOP);
    
                // The action view's click and the menu item's click both open the audiobook shop,
                // so either path works.
                shopButton.setOnClickListener(new View.OnClickListener() {
    
                     @Override
                     public void onClick(View view) {
                         AudioShopsUtil.openAudioBooksShop(getActivity());
                     }
                });
 
                shopButtonItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result = false;
                        if (item.getItemId() == R.id.shop_menu_button) {
                            AudioShopsUtil.openAudioBooksShop(getActivity());
                            result = true;
                        }
                        return result;
                    }
                });
            }
        }

        // The action view click uses MenuCreateShelfClickListener for music shelves. The menu item
        // click opens CreateShelfFragment with the MUSIC shelf type as its argument.
        MenuItem createShelfItem = menu.findItem(R.id.add_shelf_button);
        if (createShelfItem != null) {
            createShelfItem.getActionView().setOnClickListener(new MenuCreateShelfClickListener(Shelf.ShelfType.MUSIC));

            createShelfItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Bundle args = new Bundle();
                    args.putSerializable(ShelfUtils.SHELF_TYPE, Shelf.ShelfType.MUSIC);
                    Fragment fragment = new CreateShelfFragment();
                    fragment.setArguments(args);
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment, true, MediaFragment.class
                        .toString());
                    // Returns false even though the fragment was already replaced.
                    return false;
                }
            });
        }

        // getActionView is dereferenced directly, so the sync item's layout must provide an action
        // view.
        MenuItem syncShelfItem = menu.findItem(R.id.sync_button);
        View syncShelf = syncShelfItem.getActionView().findViewById(R.id.sync_button_image);
        // The item is kept with listeners only if the URL is non-empty or the brand check is true,
        // shopping is enabled and the URL is non-empty. Example: brand check true, shopping
        // enabled and an empty URL get past this check but fail the inner one, so the item is
        // removed.
        if (!TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage()) || BrandHelper.isTolino()) {
            // If the image view is missing, the item stays in the menu without any sync listeners.
            if (syncShelf != null) {
                if (BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled()
                        && !TextUtils.isEmpty(ApplicationProperties.getInstance().getConfigUrlShopAudioStartPage())) {
                    syncShelf.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            syncThaliaData();
                        }
                    });

                    syncShelfItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean result = false;
                            if (item.getItemId() == R.id.sync_button) {
                                syncThaliaData();
                                result = true;
                            }
                            return result;
                        }
                    });
                } else {
                    menu.removeItem(R.id.sync_button);
                }
            }
        } else {
            menu.removeItem(R.id.sync_button);
        }

        if (editButton != null) {
            editButton.setOnClickListener(this);
        }

        // With no shelves at all, the add and sync items are removed, whatever was decided above.
        if (allShelves.isEmpty()) {
            menu.removeItem(R.id.add_shelf_button);
            menu.removeItem(R.id.sync_button);
        }

    }

    @Override
    protected void updateActionBar(final boolean hasContent) {

        if (getActivity() != null) {
            ActionBar actionBar = getActivity().getActionBar();
            // The custom action bar is rebuilt only when there is content and neither kind of edit
            // mode is active. In edit mode, setEditModeEnabled has hidden the action bar.
            if (actionBar != null && !isEditModeEnabled && !isMultiSelectionEditMode) {
        
                if (hasContent) {
                    initActionbar();
                }
            }
        }
    }

    private void showShopFtuPopup() {
        // Positions the popup at the button's window x, and at its y plus its height, which is
        // just below the button. Example: a button at (900, 40) that is 56 high gives showAt(900,
        // 96).
        FirstTimeUsagePopupFactory.initialize(getActivity(), shopButton, FirstTimeUsagePopupFactory.PopupType.SHOP);
        int[] location = new int[2];
        shopButton.getLocationInWindow(location);
        // The shop popup is not shown while this preference returns true.
        if (!SharedPrefsHelper.shouldShowMiniPlayerFtuAfterGlobalSearch(getActivity())) {
            FirstTimeUsagePopupFactory.showAt(getActivity(), location[0], location[1] + shopButton.getHeight(), shopButton, FirstTimeUsagePopupFactory.PopupType.SHOP);
        }
    }

    /**
     * Hides every first-time popup when the remove-first-time-usages broadcast arrives. It is
     * registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver onOpenedSlidingMenuEvent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FirstTimeUsagePopupFactory.hideAll();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        registerLocalMusicObserver();
        OttoBusManager.getBus().register(this);
        // The adapter is registered on the music bus as its own subscriber. onPause unregisters
        // the same adapter object, and onConfigurationChanged keeps that object.
        OttoBusManager.getMusicEventBus().register(adapter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onOpenedSlidingMenuEvent,
            new IntentFilter(UIConstants.BROADCAST_REMOVE_FIRST_TIME_USAGES));
        // Each resume starts a media store sync. A progress dialog appears when it starts, and
        // shelves are reloaded when it finishes.
        InitializationService.synchronizeMediaStore(new SynchronizeMediaStore.SynchronizeMediaStoreCallback() {

            @Override
            public void onStarted() {
                ProgressDialogManager.showProgressDialog(getActivity(), false);
            }

            @Override
            public void onFinished() {
                initDefaultShelves();
            }
        });
    
        // Checked again on every resume, because the playlist may have changed while the fragment
        // was paused.
        showPlayer();

        showSevenDigitalInformationDialog();
    }

    private void showSevenDigitalInformationDialog() {
        // The dialog is offered only outside edit mode, for the German partner, and while the
        // preference reports it has not been shown.
        if (!isEditModeEnabled && BooksAndAudiobooksShoppingUtils.isGermanTolinoPartner()
                && !SharedPrefsHelper.isSevenDigitalInformationDialogShownFirstTime()) {
            SevenDigitalInstallApplicationDialogFragment installSevenDigitalDialogFragment = new SevenDigitalInstallApplicationDialogFragment();
            SevenDigitalInstallApplicationDialogFragment oldFragment = (SevenDigitalInstallApplicationDialogFragment) getFragmentManager()
                .findFragmentByTag("sevenDigitalDialogFragment");
            // A dialog already showing under the same tag is removed first, so at most one
            // instance exists under that tag.
            if (oldFragment != null) {
                getFragmentManager().beginTransaction().remove(oldFragment).commit();
            }
            installSevenDigitalDialogFragment.show(getFragmentManager(), "sevenDigitalDialogFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume. Otto throws when an object that is not registered gets unregistered,
        // so these calls must stay paired with the registrations there.
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SHOP);
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onOpenedSlidingMenuEvent);
        OttoBusManager.getBus().unregister(this);
        OttoBusManager.getMusicEventBus().unregister(adapter);
        unregisterLocalMusicObserver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // onActivityCreated reads ShelvesAdapter.EXTRA_EDIT_MODE_ENABLED from this bundle and
            // passes it to restoreFragmentState.
            adapter.saveFragmentState(outState);
        }
    }

    private void initUI() {

        // This fragment handles keyboard visibility, so the edit bar can be hidden while typing.
        rootView.setOnKeyboardVisibilityChangeListener(this);

        editBottomBar = (RelativeLayout) rootView.findViewById(R.id.edit_shelves_in_overview_bottom_bar);
        TelekomButton doneButton = (TelekomButton) editBottomBar.findViewById(R.id.done_edit_mode);
        doneButton.setOnClickListener(this);
        // The cancel button is looked up in the activity's view hierarchy rather than in rootView.
        cancelEditMode = (TelekomButton) getActivity().findViewById(R.id.cancel_edit_mode);
        cancelEditMode.setOnClickListener(this);

        miniPlayer = (ShelfMiniPlayer) rootView.findViewById(R.id.shelves_overview_mini_player);

        shopChooserLayout = (RelativeLayout) rootView.findViewById(R.id.shop_chooser_layout);
        // Both chooser layouts start hidden on each bind, including after a configuration change.
        shopChooserLayout.setVisibility(View.GONE);

        syncChooserLayout = (RelativeLayout) rootView.findViewById(R.id.sync_chooser_layout);
        syncChooserLayout.setVisibility(View.GONE);
    }

    private void setEditBottomBarVisibility(final boolean show) {
        Animation slideInBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_in);
        Animation slideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_out);

        // Showing always plays the slide-in, even if the bar is already visible. Hiding animates
        // only a visible bar, so the call with edit mode off at creation does not play a slide-out
        // on a hidden bar.
        if (show) {
            editBottomBar.startAnimation(slideInBottom);
            editBottomBar.setVisibility(View.VISIBLE);
        } else {
            if (editBottomBar.getVisibility() == View.VISIBLE) {
                editBottomBar.startAnimation(slideOutBottom);
                editBottomBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Cancel hides the keyboard and has the adapter revert pending edit operations. Done
        // deletes the marked shelves first and then saves the remaining edits.
        if (v.getId() == R.id.cancel_edit_mode) {
            KeyboardUtils.hideSoftKeyboard(getActivity());
            isEditModeEnabled = false;
            adapter.cancelEditModeOperations();
        } else if (v.getId() == R.id.edit_button) {
            isEditModeEnabled = true;
        } else if (v.getId() == R.id.done_edit_mode) {

            deleteEditedShelves();
            updateEditedShelves();
            isEditModeEnabled = false;
        }

        // Every branch ends here, including unknown ids, which simply reapply the current state.
        setEditModeEnabled();
    }

    /**
     * The single place where edit state reaches the UI. It needs the adapter, editBottomBar and
     * miniPlayer, so it must run after initShelvesAdapter and initUI.
     */
    private void setEditModeEnabled() {
        if (isEditModeEnabled) {
            hidePlayer();
        } else {
            showPlayer();
        }

        adapter.setEditModeEnabled(isEditModeEnabled);
        // Registered again on every call, so the adapter reports keyboard changes back to this
        // fragment.
        adapter.setOnSoftKeyboardVisibilityChangeListener(this);
        setEditBottomBarVisibility(isEditModeEnabled);

        if (isEditModeEnabled) {
            getActivity().getActionBar().hide();
            getActivity().findViewById(R.id.edit_mode_actionbar).setVisibility(View.VISIBLE);
        } else {
            getActivity().getActionBar().show();
            getActivity().findViewById(R.id.edit_mode_actionbar).setVisibility(View.GONE);
        }

        // Redraws the grid so that items render in, or out of, edit mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the edit bottom bar while the soft keyboard is shown.
     */
    @Override
    public void onKeyboardShow() {
        editBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHide() {
        // The edit bottom bar reappears 150 ms after the keyboard hides, if edit mode is still on.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isEditModeEnabled) {
                    editBottomBar.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    @Subscribe
    public void handleLoadShelvesEvent(LoadShelvesEvent event) {
        // A shelf load event only redraws the grid from the adapter's current data.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void handleThaliaSyncEvent(ThaliaSyncEvent event) {
        // Both branches run on the UI thread because they touch dialogs and shelves. They use the
        // same dialog tag as the sync action, so a dialog opened by either one is found by tag.
        switch (event.getAction()) {
            case ACTION_SYNC_STARTED:
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ProgressDialogManager.showProgressDialog(
                                getActivity(),
                                DIALOG_TAG_THALIA,
                                true,
                                true,
                                new ProgressCancelListener(getActivity(), false, DIALOG_TAG_THALIA));

                    }
                });
                break;
            case ACTION_SYNC_FINISHED:
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Reloads shelves before the dialog is dismissed.
                        initDefaultShelves();
                        ProgressDialogManager.hideProgressDialog(getActivity(), DIALOG_TAG_THALIA);
                    }
                });
                break;
            default:
                break;
        }
    }
    
    private void syncThaliaData() {
        
        // The sync runs only while attached and visible. Otherwise the tap does nothing.
        if (getActivity() != null && isVisible()) {

            if (NetworkUtils.hasNetworkConnection(getActivity(), false)) {
                // The dialog's ProgressCancelListener is tied to the same tag, so cancelling
                // targets this dialog.
                ProgressDialogManager.showProgressDialog(
                    getActivity(),
                    DIALOG_TAG_THALIA,
                    true,
                    true,
                    new ProgressCancelListener(getActivity(), false, DIALOG_TAG_THALIA));

                AudiobooksMetadataLoaderTask.run(true, new TaskListenerAdapter() {
    
                     @Override
                     public void onFinish() {
                         ProgressDialogManager.hideProgressDialog(getActivity(), DIALOG_TAG_THALIA);
                     }
    
                     @Override
                     public void onError(boolean loginError) {
                         if (!loginError) {
                             Context context = getActivity();
                             if (context == null) {
                                 return;
                             }
                             DialogUtils.showSingleButtonDialog(
                                 context,
                                 context.getString(R.string.sync_failed_dialog_title),
                                 context.getString(R.string.sync_failed_dialog_message),
                                 context.getString(android.R.string.cancel),
                                 getChildFragmentManager());
                         }
                     }
                });
            } else {
                // Without network, any existing exception dialog is removed before a new
                // no-network dialog is shown under the same tag.
                DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                    AudioDialogFactory.EXCEPTION_DIALOG);

                /* fragment already exists - remove fragment from fragment
                 * container: */
                if (exceptionDialog != null) {
                      getFragmentManager().beginTransaction().remove(exceptionDialog).commit();
                }
                DialogFragment noInternet = AudioDialogFactory.createExceptionDialog(new BackendNoNetworkException(""),
                    getActivity(),
                    new DialogInterface.OnClickListener() {
    
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                         }
                });
                noInternet.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);
            }
        }
    }

    @Subscribe
    public void handleMiniPlayerFirstTimeUsageEvent(MiniPlayerFirstTimeUsagePopupEvent event) {
        // The popup is placed at the thumb's window x, and at its y minus its height, which is
        // just above the thumb. Example: a thumb at (16, 1700) that is 80 high gives showAt(16,
        // 1620). It is suppressed while the preference returns true.
        if (miniPlayer != null && !SharedPrefsHelper.shouldShowMiniPlayerFtuAfterGlobalSearch(getActivity())) {
            View thumb = miniPlayer.findViewById(R.id.library_mini_cover_thumb_layout);
    
            if (thumb != null) {
                FirstTimeUsagePopupFactory.initialize(getActivity(), thumb, FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
                int[] location = new int[2];
                thumb.getLocationInWindow(location);
                FirstTimeUsagePopupFactory.showAt(getActivity(), location[0], location[1] - thumb.getHeight(), thumb, FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
            }
    
        }
    }

    @Subscribe
    public void handleMiniPlayerEvents(MiniPlayerEvent event) {

        // Colouring and showing happen on the calling thread. Only the hide action is moved to the
        // UI thread.
        switch (event.getCurrentAction()) {
            case COLOR_MINI_PLAYER_ON_TRACK_ADDED:
                miniPlayer.colorMiniPlayer();
                break;
            case SHOW_MINI_PLAYER_ON_TRACK_SELECTED:
                miniPlayer.show();
                break;
            case HIDE_MINI_PLAYER_ON_PLAYED_TRACK_DELETION:
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        miniPlayer.setVisibility(View.GONE);
                    }
                });

                break;
            default:
                break;
        }
    }
    
    /**
     * When local music content changes, it asks Core to refresh the default shelf items and
     * reloads shelves once that completes. Errors are ignored, so the shelves stay as they were.
     */
    private class LocalMusicObserverListener implements MusicContentObserver.MusicContentListener {
                 
        @Override
        public void onContentHasChanged() {

            Core.getInstance().updateDefaultShelfItems(new LocalShelfCallback() { 
                @Override
                public void onCommandCompleted() {
                    initDefaultShelves();   
                }
    
                @Override
                public void onCommandError(Callback.ErrorType... errorType) { /* nothing to do */ }
            });
        }
    }
}
