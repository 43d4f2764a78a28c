/*
 * Shows one audio shelf (audiobooks, music or both) as either an album grid or a track list,
 * together with a mini player, a custom action bar and a slide-in top menu for sorting and
 * switching views. onActivityCreated merges saved state with the fragment arguments and builds a
 * MusicShelfController, which owns the content and both adapters; most methods here use that
 * controller, so it must exist before anything else runs. onResume registers the fragment on two
 * Otto buses and a local broadcast receiver, reloads the content and shows or hides the player;
 * onPause undoes the registrations. Menu taps mostly post ActivateEditModeEvent on the bus, and
 * this same fragment receives it in its @Subscribe handlers, which swap the action bar into
 * selection mode. The latest such event is kept in lastActivateEvent so it can be posted again
 * after a configuration change rebuilds the views.
 */
package de.meldalio.tolino.audio.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.events.ActivateEditModeUpdateEvent;
import com.meldalio.commons.events.ActivateEmptyShelfModeEvent;
import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.events.LoadShelvesEvent;
import com.meldalio.commons.events.MiniPlayerEvent;
import com.meldalio.commons.events.NoSearchResultsEvent;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Navigable;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.ProgressDialogManager;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UtilsDeviceInfo;
import com.meldalio.tolino.util.ViewType;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.TolinoApplication;
import de.meldalio.tolino.audio.cloud.audiobooks.DownloadManager;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.AudiobooksMetadataLoaderTask;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.TaskListenerAdapter;
import de.meldalio.tolino.audio.common.CommandFacade;
import de.meldalio.tolino.audio.event.MiniPlayerFirstTimeUsagePopupEvent;
import de.meldalio.tolino.audio.event.PlaylistEvent;
import de.meldalio.tolino.audio.event.ThaliaSyncEvent;
import de.meldalio.tolino.audio.event.TopMenuAudioEvent;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.player.AudioPlaybackController;
import de.meldalio.tolino.audio.ui.adapter.ClearSearchFilterEvent;
import de.meldalio.tolino.audio.ui.adapter.MusicGridAdapter;
import de.meldalio.tolino.audio.ui.adapter.MusicListAdapter;
import de.meldalio.tolino.audio.ui.controller.MediaController;
import de.meldalio.tolino.audio.ui.controller.MusicShelfController;
import de.meldalio.tolino.audio.ui.dialog.AudioDialogFactory;
import de.meldalio.tolino.audio.ui.util.DialogUtils;
import de.meldalio.tolino.audio.ui.view.ShelfMiniPlayer;
import de.meldalio.tolino.audio.util.AudioSharedPrefsHelper;
import de.meldalio.tolino.audio.util.AudioShelfUtils;
import de.meldalio.tolino.audio.util.AudioShopsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Back handling for the hosting screen goes through onBackPressed, which consumes back only while
 * the shelf is not in edit mode.
 */
public class MusicShelfFragment extends MediaFragment implements Navigable {

    public static final String AUDIO_ITEM_ID = "RELEASE_ID";
    /**
     * Bundle key that handleArguments reads the sort type from, first in the saved state and then
     * in the arguments.
     */
    public static final String SORT_TYPE = "SORT_TYPE";

    /**
     * Fragment-manager tag of the first-start login dialog, so a later resume can find an existing
     * dialog instead of stacking a second copy.
     */
    private static final String FIRST_START_BOOK_LOGIN_DIALOG = "FIRST_START_BOOK_LOGIN_DIALOG";
    private static final String FIRST_START_MUSIC_LOGIN_DIALOG = "FIRST_START_MUSIC_LOGIN_DIALOG";
    /**
     * Created in onActivityCreated; callbacks and bus handlers use it without a null check, so
     * they must not run before that point.
     */
    private MusicShelfController mediaController;
    /**
     * Filled from the saved state or the arguments, passed to the controller, and written back in
     * onSaveInstanceState.
     */
    private ArrayList<ShelfItem> currentShelfItems;
    private TelekomTextView mEmpty;
    /**
     * Activity from onAttach, used to run work on the UI thread from bus handlers and task
     * callbacks; it is null only before the first attach.
     */
    private Activity parent;
    /**
     * Kept so onConfigurationChanged can re-inflate the layout into the same container instead of
     * replacing the root view.
     */
    private ViewGroup rootView;
    private ShelfMiniPlayer miniPlayer;

    /**
     * Taken from the saved state or arguments and handed to the list adapter when it is built.
     */
    private MediaController.SortType sortType;

    /**
     * Set in handleArguments; it is the action-bar title and the key under which onViewModeChanged
     * reads the stored view mode.
     */
    private String shelfName;

    /**
     * Created lazily on the first top-menu tap; the field can still point at a fragment that has
     * since been removed, so callers check the fragment manager as well.
     */
    private TopMenuFragment topMenuFragment;
    private TelekomTextView actionBarSubtitle;

    /**
     * Most recent edit-mode or empty-shelf event; posted again after a configuration change and
     * cleared when the user cancels selection mode.
     */
    private Object lastActivateEvent;

    private DownloadManager downloadManager;

    private RelativeLayout shopChooserLayout, syncChooserLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the framework attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_audio, container, false);
        initViews(rootView);

        return rootView;
    }

    /**
     * Looks up the view references; it runs again after onConfigurationChanged re-inflates,
     * because the old references point at views that were removed. Both chooser layouts are hidden
     * each time.
     */
    private void initViews(View rootView) {
        miniPlayer = (ShelfMiniPlayer) rootView.findViewById(R.id.shelf_mini_player);
        shopChooserLayout = (RelativeLayout) rootView.findViewById(R.id.shop_chooser_layout);
        shopChooserLayout.setVisibility(View.GONE);
        syncChooserLayout = (RelativeLayout) rootView.findViewById(R.id.sync_chooser_layout);
        syncChooserLayout.setVisibility(View.GONE);
        mEmpty = (TelekomTextView) rootView.findViewById(R.id.empty_view_edit_mode);
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the reference is set as soon as the fragment is attached.
        this.parent = activity;

        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the controller is built, since it fills shelf, currentShelfItems and
        // isShelfInEditMode, which the constructor receives.
        handleArguments(savedInstanceState);
        // Starts every new view hierarchy with the library multi-selection flag turned off.
        SharedPrefsHelper.setMultipleSelectionModeForLibrariesContent(TolinoApplication.getInstance(), false);

        mediaController = new MusicShelfController(this, shelf, currentShelfItems,
                previousShelf, isShelfInEditMode);

        setController(mediaController);
        // The controller restores its own part of the saved state, which onSaveInstanceState
        // writes only in edit mode.
        mediaController.restoreFragmentState(savedInstanceState);

        // These calls use the controller. initFirstTimeUsagePopups must follow initActionbar
        // because it anchors a popup on the top-menu selector inside the custom view that
        // initActionbar installs.
        onViewModeChanged();
        initActionbar();
        initFirstTimeUsagePopups();

        downloadManager = DownloadManager.get();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only under the brand check does the fragment rebuild its views in place on rotation. The
        // current selection is read first because re-inflating and creating new adapters would
        // discard it.
        if (BrandHelper.isTolino()) {
            ArrayList<ShelfItem> selectedItems = multiSelectionHandler.getSelection();
            LayoutInflater inflator = LayoutInflater.from(getActivity());

            // The old children are removed, and inflating with rootView as the parent attaches the
            // new layout straight into it.
            rootView.removeAllViewsInLayout();
            inflator.inflate(R.layout.activity_audio, rootView);

            // Order matters: the view references are refreshed first, then new adapters are bound
            // to the new list and grid, then grid or list visibility is set.
            initUI();
            initViews(rootView);
            initLibraryMusicAdapter();
            initAudioGridAdapter(mediaController.getAlbumList());
            onViewModeChanged();

            // Posting the remembered event again goes through this fragment's own @Subscribe
            // handlers, so the selection action bar is rebuilt as it was.
            if (lastActivateEvent != null) {
                OttoBusManager.getBus().post(lastActivateEvent);
            }

            // The selection is restored last, after the mode has been activated again on the new
            // views.
            if (selectedItems != null && selectedItems.size() > 0) {
                multiSelectionHandler.setSelection(getActivity(), selectedItems);
            }
        }
    }

    /**
     * Saved state wins over arguments: each field is taken from the arguments only when the saved
     * bundle left it null. For example, after a rotation the saved shelf is kept even if the
     * arguments name another one.
     */
    private void handleArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            shelf = savedInstanceState.getParcelable(ShelfUtils.SHELF);
            currentShelfItems = savedInstanceState.getParcelableArrayList(ShelfUtils.SHELF_ITEMS);
            // Edit mode is only ever switched on here, never off: an earlier true stays, otherwise
            // the saved value and then the argument value (default false) are used.
            if (!isShelfInEditMode) {
                isShelfInEditMode = savedInstanceState.getBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE);
            }
            sortType = (MediaController.SortType) savedInstanceState.getSerializable(SORT_TYPE);
        }

        Bundle arguments = getArguments();

        if (arguments != null) {

            if (shelf == null) {
                shelf = arguments.getParcelable(ShelfUtils.SHELF);
            }

            if (currentShelfItems == null) {
                currentShelfItems = arguments.getParcelableArrayList(ShelfUtils.SHELF_ITEMS);
            }

            if (sortType == null) {
                sortType = (MediaController.SortType) arguments.getSerializable(SORT_TYPE);
            }

            // previousShelf and initialShelf always come from the arguments, since the saved
            // bundle never holds them.
            previousShelf = arguments.getParcelable(ShelfUtils.PREVIOUS_SHELF);

            initialShelf = arguments.getParcelable(ShelfUtils.INITIAL_SHELF);

            if (!isShelfInEditMode) {
                isShelfInEditMode = arguments.getBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
            }
        }

        // Without a shelf, shelfName stays null, which leaves the action-bar title empty.
        if (shelf != null) {
        	shelfName = AudioShelfUtils.getShelfName(shelf);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with unregisterOttoBuses in onPause, so the handlers receive
        // events only while the fragment is resumed.
        registerOttoBuses();
        showFirstTimeUsageSorting();

        // The receiver hides every first-time-usage popup when the local broadcast arrives.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onOpenedSlidingMenuEvent, new IntentFilter(UIConstants.BROADCAST_REMOVE_FIRST_TIME_USAGES));

        syncAudioBooksMetadata();

        // Three cases: with properties loaded, the brand check true and no edit mode, the login
        // prompt is shown now. Otherwise, under the brand check, the application is initialised
        // and InitApplicationListener repeats the check when that call finishes. In all remaining
        // cases the prompt is skipped and only logged.
        if (canShowFirstTimeUsage()) {
            showLoginForLibrary();
        } else if (BrandHelper.isTolino()) {
            CommandFacade.initializeApplicationWithMesh(new InitApplicationListener(), false);
        } else {
            Logger.d("app properties could not be retrieved");
        }

        // Content is reloaded on every resume, so changes made while the fragment was paused
        // appear.
        mediaController.reloadMediaContent();

        showPlayer();
    }

    /**
     * True only when the application properties are loaded, the brand check passes and the shelf
     * is not being edited.
     */
    private boolean canShowFirstTimeUsage() {
        return ApplicationProperties.getInstance()
                .isLoaded() && BrandHelper.isTolino() && !isShelfInEditMode;
    }

    /**
     * Shows the mini player after a 500 ms delay when the playlist has tracks and the shelf is not
     * in edit mode. In every other case the player is closed at once, with false passed to close.
     */
    private void showPlayer() {
        if (!AudioPlaybackController.getPlayer()
                .isPlaylistEmpty() && !isShelfInEditMode) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    miniPlayer.show();
                }
            }, 500);
        } else {
            miniPlayer.close(false);
        }
    }

    /**
     * One instance is used for both registering and unregistering; a new instance would not
     * unregister the old one.
     */
    private BroadcastReceiver onOpenedSlidingMenuEvent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FirstTimeUsagePopupFactory.hideAll();
        }
    };

    /**
     * Shelf, name and items are always saved. Controller state is added only in edit mode, and it
     * all goes into the bundle before super is called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ShelfUtils.SHELF, shelf);
        outState.putString(ShelfUtils.SHELF_NAME, shelfName);
        outState.putParcelableArrayList(ShelfUtils.SHELF_ITEMS, currentShelfItems);

        if (mediaController != null && isShelfInEditMode) {
             mediaController.saveFragmentState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mediaController != null) {
            // Any command the controller still has open is closed once the fragment no longer has
            // an activity.
            mediaController.closePendingCommand();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super means no bus event or broadcast reaches the fragment once it
        // starts pausing.
        unregisterOttoBuses();
        FirstTimeUsagePopupFactory.hideAll();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onOpenedSlidingMenuEvent);
        super.onPause();
    }

    private void registerOttoBuses() {
        OttoBusManager.getBus().register(this);
        // The same object goes on both buses, so any @Subscribe method here fires for a matching
        // event posted on either one.
        OttoBusManager.getMusicEventBus().register(this);
    }

    private void unregisterOttoBuses() {
        OttoBusManager.getBus().unregister(this);
        OttoBusManager.getMusicEventBus().unregister(this);
    }

    /**
     * Delete target priority: device only is checked first, then device plus cloud. Anything else
     * removes the selection from the shelf alone, and only that branch gets the event itself.
     */
    @Subscribe
    public void onDeleteContentEvent(DeleteContentEvent event) {
        if (event.isDeleteFromDevice()) {
            mediaController.deleteSelectedMediaFromDevice();
        } else if (event.isDeleteFromDeviceAndCloud()) {
            mediaController.deleteSelectedMediaFromDeviceAndCloud();
        } else {
        	mediaController.deleteSelectedMediaFromShelf(event);
        }
    }

    @Subscribe
    public void handleThaliaSyncEvent(ThaliaSyncEvent event) {

        // Sync start shows a progress dialog; sync finish reloads the content and hides the
        // dialog. Both steps run on the UI thread, and other actions are ignored.
        switch (event.getAction()) {
            case ACTION_SYNC_STARTED:
                if (parent != null) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogManager.showProgressDialog(parent, true);
                        }
                    });
                }
                break;
            case ACTION_SYNC_FINISHED:
                if (parent != null) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaController.reloadMediaContent();
                            ProgressDialogManager.hideProgressDialog(parent);
                        }
                    });
                }
                break;
        }
    }

    @Subscribe
    public void handleMiniPlayerEvents(MiniPlayerEvent event) {
        // Only the hide-on-deletion case moves to the UI thread; the colour and show cases call
        // the mini player directly on the thread that delivered the event.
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
        }
    }

    @Override
    public void initActionbar() {

        ActionBar actionBar = getActivity().getActionBar();
        // Lets the framework call onCreateOptionsMenu for this fragment; selection mode turns it
        // off again.
        setHasOptionsMenu(true);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the action bar becomes its container through
        // setCustomView.
        View actionBarCustomView = inflater.inflate(R.layout.actionbar_title_subtitle, null);

        actionBar.setCustomView(actionBarCustomView);
        TelekomTextView title = (TelekomTextView) actionBarCustomView.findViewById(R.id.title);
        // show the given title
        title.setText(shelfName);
        // show the current sort type as subtitle
        actionBarSubtitle = (TelekomTextView) actionBarCustomView.findViewById(R.id.subtitle);
        actionBarSubtitle.setText(mediaController.getCurrentSortTypeString());

        ImageButton menuButton = (ImageButton) actionBarCustomView.findViewById(R.id.home_button);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The home button acts like the system back key, which goes through the activity's
                // back handling.
                getActivity().onBackPressed();
            }
        });

        LinearLayout topMenuSelector = (LinearLayout) actionBarCustomView.findViewById(R.id.top_menu_selector);
        // Toggles the top menu. With no fragment yet it creates one; otherwise the tag lookup
        // finds out whether it is still attached, and the menu is either removed with animation or
        // created again. Any tap also destroys the sorting first-time-usage popup.
        topMenuSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topMenuFragment == null) {
                    initTopMenuFragment();
                } else {
                    topMenuFragment = (TopMenuFragment) getFragmentManager().findFragmentByTag(TOP_MENU_TAG);
                    if (topMenuFragment == null) {
                        initTopMenuFragment();
                    } else {
                        topMenuFragment.removeWithAnimation();
                    }
                }

                FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.SORTING);
            }
        });
    }

    /**
     * Picks the top-menu variant for the shelf type: both audiobook types, both music types, or
     * the mixed all-media type. The shelf name is passed in the arguments.
     */
    private void initTopMenuFragment() {
        Shelf.ShelfType shelfType = shelf.getType();
        switch (shelfType) {
            case DEFAULT_AUDIOBOOK:
            case AUDIOBOOK:
                topMenuFragment = new TopMenuAudiobookFragment();
                break;
            case DEFAULT_MUSIC:
            case MUSIC:
                topMenuFragment = new TopMenuMusicFragment();
                break;
            case ALL_AUDIO_MEDIA:
                topMenuFragment = new TopMenuMixedAudioFragment();
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString(TopMenuAbstractAudioFragment.EXTRA_SHELF_NAME, shelf.getName());
        topMenuFragment.setArguments(bundle);
        // Added to the R.id.top_menu container under TOP_MENU_TAG; isTopMenuFragmentShown checks
        // the same container.
        FragmentUtils.addFragment(getFragmentManager(), R.id.top_menu, topMenuFragment, true, TOP_MENU_TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // While search is expanded, the shop and edit buttons are left as inflated; the delete and
        // sync sections below still run.
        if (!searchExpanded) {
            initAudiobooksShop(menu);

            // The edit button stays only when the controller has visible items. Taps on an
            // all-media shelf start ADD_TO selection; every other shelf goes through the AUDIOBOOK
            // argument, which startEditMode handles in its default branch.
            if (mediaController.getVisibleItemCount() > 0) {
                if (AudioShelfUtils.isAllMediaContentShelf(shelf)) {
                    MenuItem editButton = menu.findItem(R.id.edit_button);
                    if (editButton != null) {
                        // Both the action view and the menu item get a listener, because a tap on
                        // the custom action view does not reach the menu-item listener.
                        editButton.getActionView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startEditMode(Shelf.ShelfType.ALL_AUDIO_MEDIA);
                            }
                        });

                        editButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                startEditMode(Shelf.ShelfType.ALL_AUDIO_MEDIA);
                                return true;
                            }
                        });
                    }
                } else {
                    MenuItem editButton = menu.findItem(R.id.edit_button);
                    editButton.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startEditMode(Shelf.ShelfType.AUDIOBOOK);
                        }
                    });

                    editButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            startEditMode(Shelf.ShelfType.AUDIOBOOK);
                            return true;
                        }
                    });
                }
            } else {
                menu.removeItem(R.id.edit_button);
            }
        }

        // Delete stays only on an all-media shelf with visible items, and taps start REMOVE
        // selection; every other case removes the item.
        if (menu.findItem(R.id.delete_menu_item) != null) {
            MenuItem deleteButton = menu.findItem(R.id.delete_menu_item);

            if (mediaController.getVisibleItemCount() > 0) {
                if (AudioShelfUtils.isAllMediaContentShelf(shelf)) {
                    deleteButton.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDeleteMode();
                        }
                    });

                    deleteButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            startDeleteMode();
                            return true;
                        }
                    });
                } else {
                    menu.removeItem(R.id.delete_menu_item);
                }
            } else {
                menu.removeItem(R.id.delete_menu_item);
            }
        }

        // Sync is offered under the same shop condition as the shop button, except on the default
        // music shelf. An action-view tap while the top menu is open only closes the menu. The
        // menu-item path closes the menu and then still syncs.
        if (menu.findItem(R.id.sync_button) != null) {
            MenuItem syncShelfItem = menu.findItem(R.id.sync_button);
            View syncShelf = syncShelfItem.getActionView().findViewById(R.id.sync_button_image);

            // The shop counts as available when the brand check passes and audiobook shopping is
            // enabled, or when the brand check fails and a shop start-page URL is configured.
            // Shopping disabled under the brand check therefore hides it.
            if ((BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino())
                    || (!BrandHelper.isTolino() && !TextUtils.isEmpty(ApplicationProperties.getInstance()
                    .getConfigUrlShopAudioStartPage()))) {
                if (AudioShelfUtils.isDefaultMusicShelf(shelf)) {
                    menu.removeItem(R.id.sync_button);
                } else {
                    if (syncShelf != null) {
                        syncShelf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isTopMenuFragmentShown() && topMenuFragment != null) {
                                    topMenuFragment.removeWithAnimation();
                                } else {
                                    syncThaliaData();
                                }
                            }
                        });

                        syncShelfItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (isTopMenuFragmentShown() && topMenuFragment != null) {
                                    topMenuFragment.removeWithAnimation();
                                }

                                if (item.getItemId() == R.id.sync_button) {
                                    syncThaliaData();
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                }
            } else {
                menu.removeItem(R.id.sync_button);
            }
        }
    }

    /**
     * A first tap while the top menu is open only closes the menu; the user must tap again to
     * enter REMOVE selection.
     */
    private void startDeleteMode() {
        if (isTopMenuFragmentShown() && topMenuFragment != null) {
            topMenuFragment.removeWithAnimation();
        } else {
            OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE));
        }
    }

    /**
     * The posted event comes back to this fragment's ActivateEditModeEvent handler.
     * ALL_AUDIO_MEDIA maps to ADD_TO, and every other type maps to REMOVE_ADD_NEW_ADD_TO.
     */
    private void startEditMode(Shelf.ShelfType type) {
        if (isTopMenuFragmentShown() && topMenuFragment != null) {
            topMenuFragment.removeWithAnimation();
        } else {
            switch (type) {
                case ALL_AUDIO_MEDIA:
                    OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO));
                    break;
                default:
                    OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_NEW_ADD_TO));
                    break;
            }
        }
    }

    /**
     * Wires the shop button when the shop is available and the shelf is not DEFAULT_MUSIC;
     * otherwise the button is removed. An open top menu makes the first action-view tap only close
     * it.
     */
    private void initAudiobooksShop(Menu menu) {
        boolean isAudiobooksEnabled = (BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper.isTolino())
                || (!BrandHelper.isTolino() && !TextUtils.isEmpty(ApplicationProperties.getInstance()
                .getConfigUrlShopAudioStartPage()));

        if (isAudiobooksEnabled && !Shelf.ShelfType.DEFAULT_MUSIC.equals(shelf.getType())) {
            MenuItem shopButton = menu.findItem(R.id.shop_menu_button);
            if (shopButton != null) {
                shopButton.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isTopMenuFragmentShown() && topMenuFragment != null) {
                            topMenuFragment.removeWithAnimation();
                        } else {
                            AudioShopsUtil.openAudioBooksShop(getActivity());
                        }
                    }
                });

                shopButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (isTopMenuFragmentShown() && topMenuFragment != null) {
                            topMenuFragment.removeWithAnimation();
                        }

                        if (item.getItemId() == R.id.shop_menu_button) {
                            AudioShopsUtil.openAudioBooksShop(getActivity());
                            return true;
                        }
                        return false;
                    }
                });
            }
        } else {
            menu.removeItem(R.id.shop_menu_button);
        }
    }

    /**
     * Registers the two popup anchors: the mini player's cover thumbnail and the top-menu selector
     * in the action bar's custom view.
     */
    private void initFirstTimeUsagePopups() {

        FirstTimeUsagePopupFactory.initialize(context,
                miniPlayer.findViewById(R.id.library_mini_cover_thumb_layout),
                FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);

        FirstTimeUsagePopupFactory.initialize(context,
                getActivity().getActionBar().getCustomView().findViewById(R.id.top_menu_selector),
                FirstTimeUsagePopupFactory.PopupType.SORTING);
    }

    /**
     * Registers the thumbnail as anchor again, since it may be a new view after a rebuild, then
     * shows the popup one thumbnail height above it. For example, a thumbnail at (40, 1200) that
     * is 80 pixels high puts the popup at (40, 1120).
     */
    @Subscribe
    public void handleMiniPlayerFirstTimeUsageEvent(MiniPlayerFirstTimeUsagePopupEvent event) {
        if (miniPlayer != null) {
            View thumb = miniPlayer.findViewById(R.id.library_mini_cover_thumb_layout);
            if (thumb != null) {
                FirstTimeUsagePopupFactory
                        .initialize(getActivity(), thumb, FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);

                int[] location = new int[2];
                thumb.getLocationInWindow(location);
                FirstTimeUsagePopupFactory.showAt(getActivity(), location[0], location[1] - thumb.getHeight(), thumb, FirstTimeUsagePopupFactory.PopupType.MINI_PLAYER);
            }
        }
    }

    /**
     * Outside edit mode back is handled here and true is returned. In edit mode false is returned
     * so the caller deals with it. The sorting popup is hidden in both cases.
     */
    @Override
    public boolean onBackPressed() {
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SORTING);

        boolean result = false;
        if (!isShelfInEditMode) {
            handleBackInShelf();
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the popup's reference to this fragment's action-bar view before the controller is
        // cleaned up.
        FirstTimeUsagePopupFactory.removePopupReference(FirstTimeUsagePopupFactory.PopupType.SORTING);

        if (mediaController != null) {
            mediaController.cleanUpController();
        }
    }

    /**
     * Repeats the login check once application initialisation finishes, because
     * canShowFirstTimeUsage may now see the properties as loaded. A failure is ignored, so no
     * prompt appears.
     */
    private class InitApplicationListener implements BusinessServiceListener {
        @Override
        public void onCallFinished() {
            parent.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (canShowFirstTimeUsage()) {
                        showLoginForLibrary();
                    }
                }
            });
        }

        @Override
        public void onCallFailed(Throwable fail) {
        }
    }

    @Subscribe
    public void handleMusicListViewEvents(PlaylistEvent event) {

        // Selecting a track starts playback of the given track list at the given index and shows
        // the mini player at once, without the 500 ms delay used on resume.
        switch (event.getCurrentAction()) {
            case ACTION_SELECT_TRACK:
                AudioPlaybackController.getPlayer().startPlayer(event.getTracks(), event
                        .getTrackIndex());
                miniPlayer.show();
                break;
        }
    }


    /**
     * The prompt needs three things: no refresh token, the first-start flag set in the
     * preferences, and no dialog already under the tag. The tag check keeps repeated resumes from
     * stacking dialogs.
     */
    private void showAudioBookPartnerLoginForLibrary(ApplicationPreferencesManager preferencesManager) {
        if (!TokenManager.getInstance()
                .hasRefreshToken() && preferencesManager.isPrefFirstStartBookLibrary()) {
            if (getFragmentManager().findFragmentByTag(FIRST_START_BOOK_LOGIN_DIALOG) == null) {
                DialogFragment messageDialog = AudioDialogFactory
                        .creatFirstUsageBooksDialog(getActivity(), getString(R.string.book_content_activity_login_request_dialog_negative_button),
                                true);
                messageDialog.show(getFragmentManager(), FIRST_START_BOOK_LOGIN_DIALOG);
            }
        }
    }

    private void showLoginForLibrary() {
        ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();
        showAudioBookPartnerLoginForLibrary(preferencesManager);
    }

    /**
     * Runs on the UI thread. Without a network, any existing exception dialog is removed first so
     * only one no-network dialog is on screen. With a network, the metadata loader task runs; on
     * finish it hides the progress dialog and reloads, and on error it shows a single-button
     * sync-failed dialog through the child fragment manager.
     */
    private void syncThaliaData() {
        if (parent != null) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.hasNetworkConnection(getActivity(), false)) {
                        Fragment fragment = getFragmentManager().findFragmentByTag(AudioDialogFactory.EXCEPTION_DIALOG);
                        if (fragment != null) {
                            getFragmentManager().beginTransaction().remove(fragment).commit();
                        }

                        DialogFragment dlg = AudioDialogFactory.createExceptionDialog(new BackendNoNetworkException(""), getActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dlg.show(getFragmentManager(), AudioDialogFactory.EXCEPTION_DIALOG);

                    } else {
                        AudiobooksMetadataLoaderTask.run(true, new TaskListenerAdapter() {
                            @Override
                            public void onFinish() {
                                parent.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogManager.hideProgressDialog(getActivity());
                                        mediaController.reloadMediaContent();
                                    }
                                });
                            }

                            @Override
                            public void onError(boolean wrongCredentialsError) {
                                DialogUtils.showSingleButtonDialog(context, context.getString(R.string.sync_failed_dialog_title), context
                                        .getString(R.string.sync_failed_dialog_message), context.getString(android.R.string.cancel), getChildFragmentManager());
                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * The sort type is applied and content reloaded when the shelf is null, has items, the device
     * is in landscape, or the shelf holds all media. Only an existing empty shelf in portrait that
     * is not all-media keeps its old sort.
     */
    public void updateSortType(MediaController.SortType type) {
        if (shelf == null || !shelf.getItems()
                .isEmpty() || UtilsDeviceInfo.isLandscapeMode(parent) || AudioShelfUtils.isAllMediaContentShelf(shelf)) {
            mediaController.setSortType(type);
            mediaController.reloadMediaContent();
        }
    }

    /**
     * The update event is always remembered for a later rebuild, but the selection bar is rebuilt
     * only while edit mode is active.
     */
    @Subscribe
    public void initMultiselectionActionbar(ActivateEditModeUpdateEvent event) {
        lastActivateEvent = event;

        if (isShelfInEditMode) {
            initMultiselectionActionbar(event.getMultiSelectionMode(), true);
        }
    }

    /**
     * This event turns edit mode on, then builds the selection bar and bottom bar for the
     * requested mode.
     */
    @Subscribe
    public void initMultiselectionActionbar(ActivateEditModeEvent event) {
        lastActivateEvent = event;
        isShelfInEditMode = true;

        initMultiselectionActionbar(event.getMultiSelectionMode(), true);
    }

    /**
     * In edit mode an empty shelf gets an ADD selection bar without the bottom bar and an
     * edit-mode empty text. Outside edit mode it gets the normal empty message.
     */
    @Subscribe
    public void initEmptyShelfMode(ActivateEmptyShelfModeEvent event) {
        lastActivateEvent = event;
        if (isShelfInEditMode) {
            initMultiselectionActionbar(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD, false);
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmpty.setText(getString(R.string.empty_shelf_edit_mode));
                }
            });
        } else {
            initEmptyLayout();
        }
    }

    @Subscribe
    public void initNoSearchResultsFoundMode(NoSearchResultsEvent event) {

        // mEmpty is null before onCreateView has run.
        if (mEmpty != null) {
            mEmpty.setText(getString(R.string.search_no_results_found));
        }

    }

    /**
     * The view type is read from the preference keyed by the shelf's own name, defaulting to
     * ALBUMS, before the rest moves to the UI thread. The item total is passed on only when it is
     * above zero.
     */
    private void initMultiselectionActionbar(final ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode, final boolean initMultiselectionBottomBar) {
        final ViewType viewType = ViewType.valueOf(AudioSharedPrefsHelper.getShelfViewMode(shelf.getName(), ViewType.ALBUMS.name()));
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBar actionBar = getActivity().getActionBar();
                // Hides the normal menu while the selection bar replaces the custom view.
                setHasOptionsMenu(false);

                actionBar.setCustomView(R.layout.topbar_selection);

                TelekomTextView selectedItemsNumberText = (TelekomTextView) actionBar.getCustomView().findViewById(R.id.topbar_selection_title);

                int totalNumberOfItems = mediaController.getVisibleItemCount();
                if (totalNumberOfItems > 0) {
                    multiSelectionHandler.setTotalNumberOfItems(context, totalNumberOfItems);
                }

                if (initMultiselectionBottomBar) {
                    multiSelectionHandler.activateMultiSelectionMode(context, multiSelectionMode, selectedItemsNumberText, viewType);
                }

                TelekomButton cancelMultiselectionButton = (TelekomButton) getActivity().findViewById(R.id.topbar_cancel_button);
                // Cancel clears lastActivateEvent so a later rotation does not re-enter selection
                // mode. It then returns to the previous shelf if one was passed in, otherwise it
                // leaves selection mode in place.
                cancelMultiselectionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lastActivateEvent = null;
                        if (previousShelf != null) {
                            openPreviousShelfFromEditMode();
                        } else {
                            deactivateMultiselectionMode();
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces this fragment with a fresh one for the previous shelf, explicitly not in edit mode,
     * and adds the change to the back stack.
     */
    private void openPreviousShelfFromEditMode() {
        isShelfInEditMode = false;

        Bundle arguments = new Bundle();
        arguments.putParcelable(ShelfUtils.SHELF, previousShelf);
        arguments.putString(ShelfUtils.SHELF_NAME, previousShelf.getName());
        arguments.putBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);

        Fragment shelfFragment = new MusicShelfFragment();
        shelfFragment.setArguments(arguments);
        FragmentUtils.replaceFragment(context.getFragmentManager(), R.id.container, shelfFragment, true);
    }

    /**
     * The edit flag is cleared before the normal bar is rebuilt. The selection handler is then
     * reset, and the adapters are told to redraw without selection marks.
     */
    public void deactivateMultiselectionMode() {
        isShelfInEditMode = false;

        initActionbar();

        multiSelectionHandler.deactivateMultiSelectionMode(context.getApplicationContext());
        mediaController.notifyAdapters();
    }

    /**
     * Returns early when the views or activity are gone. The play-all header is added as not
     * selectable and the empty view is set before the adapter. The adapter also serves as click
     * and long-click listener and is registered on the music bus. It is called again after a
     * configuration change.
     */
    public void initLibraryMusicAdapter() {
        if (rootView == null || getActivity() == null) {
            return;
        }

        ListView contentListView = (ListView) rootView.findViewById(R.id.content_list_view);

        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_content_list_item_play_all, contentListView, false);
        contentListView.addHeaderView(header, null, false);

        RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.empty_view, contentListView, false);
        contentListView.setEmptyView(emptyView);

        mediaController.setListAdapter(new MusicListAdapter(getActivity(), mediaController.getContentMap(), multiSelectionHandler, this, sortType, shelf, header));
        ((EnhancedAbsScrollViewContainer) contentListView.getParent()).setListViewContainerController(mediaController.getListAdapter());
        contentListView.setAdapter(mediaController.getListAdapter());
        contentListView.setOnItemClickListener(mediaController.getListAdapter());
        contentListView.setOnItemLongClickListener(mediaController.getListAdapter());
        OttoBusManager.getMusicEventBus().register(mediaController.getListAdapter());
    }

    /**
     * Queued on the UI runner, so the grid is bound later than the caller returns. mEmpty is
     * looked up again because the layout may have been re-inflated, then used as the grid's empty
     * view.
     */
    public void initAudioGridAdapter(final List<ContentAdapterItem> albumItems) {

        if (rootView != null) {
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final GridView musicGridView = (GridView) rootView.findViewById(R.id.media_content_grid_grid);

                    mediaController.setGridAdapter(new MusicGridAdapter(getActivity(), albumItems, multiSelectionHandler,
                            shelf, downloadManager, mediaController));
                    musicGridView.setOnItemClickListener(mediaController.getGridAdapter());
                    musicGridView.setOnItemLongClickListener(mediaController.getGridAdapter());
                    musicGridView.setAdapter(mediaController.getGridAdapter());

                    mEmpty = (TelekomTextView) rootView.findViewById(R.id.empty_view_edit_mode);
                    musicGridView.setEmptyView(mEmpty);
                    initEmptyLayout();

                    ((EnhancedAbsScrollViewContainer) musicGridView.getParent()).setListViewContainerController(mediaController.getGridAdapter());
                    OttoBusManager.getMusicEventBus().register(mediaController.getGridAdapter());
                }
            });
        }
    }

    /**
     * Uses the inverse of the shop condition: with no shop available the plain empty message
     * appears, otherwise the message that points to the shop.
     */
    private void initEmptyLayout() {
        if (getActivity() != null) {
            if ((!BooksAndAudiobooksShoppingUtils.isAudiobooksShoppingEnabled() && BrandHelper
                    .isTolino()) || (!BrandHelper.isTolino() && TextUtils.isEmpty(ApplicationProperties.getInstance()
                    .getConfigUrlShopAudioStartPage()))) {
                mEmpty.setText(getString(R.string.empty_shelf_message));
            } else {
                mEmpty.setText(getString(R.string.empty_shelf_with_shop_message));
            }
        }
    }

    /**
     * Reads the stored view mode for shelfName, defaulting to ALBUMS, and gives its ordinal to the
     * controller. It then shows the grid for ALBUMS or the list for TRACKS, and after 100 ms posts
     * a request for a top-menu screenshot.
     */
    public void onViewModeChanged() {
        if (rootView != null) {
            View contentGridView = rootView.findViewById(R.id.media_content_grid_container);
            View contentCategoryHybridView = rootView.findViewById(R.id.media_content_list_container);

            ViewType viewMode = ViewType.valueOf(AudioSharedPrefsHelper.getShelfViewMode(shelfName, ViewType.ALBUMS
                    .name()));

            mediaController.setCurrentViewMode(viewMode.ordinal());

            switch (viewMode) {
                case ALBUMS:
                    contentGridView.setVisibility(View.VISIBLE);
                    contentCategoryHybridView.setVisibility(View.GONE);
                    break;
                case TRACKS:
                    contentGridView.setVisibility(View.GONE);
                    contentCategoryHybridView.setVisibility(View.VISIBLE);
                    break;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OttoBusManager.getBus().post(
                            new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_TAKE_SCREENSHOT));
                }
            }, 100);
        }
    }

    @Subscribe
    public void onTopMenuEvents(TopMenuAudioEvent event) {
        switch (event.getAction()) {
            // Both switch actions re-read the stored preference through onViewModeChanged rather
            // than taking a mode from the event.
            case ACTION_SWITCH_ALBUMS_VIEW:
            case ACTION_SWITCH_TRACKS_VIEW:
                onViewModeChanged();
                break;
            // Each sort action sets the subtitle from the event text even when updateSortType
            // leaves the sort unchanged. Author and artist both map to DIRECTOR_OR_ARTIST.
            case ACTION_SORT_ALPHABETICALLY:
                updateSortType(MediaController.SortType.ALPHABETICAL);
                actionBarSubtitle.setText(event.getSortingText());
                break;
            case ACTION_SORT_BY_ARTIST:
                updateSortType(MediaController.SortType.DIRECTOR_OR_ARTIST);
                actionBarSubtitle.setText(event.getSortingText());
                break;
            case ACTION_SORT_BY_LAST_ADDED:
                updateSortType(MediaController.SortType.ACTUALITY);
                actionBarSubtitle.setText(event.getSortingText());
                break;
            case ACTION_SORT_BY_GENRE:
                updateSortType(MediaController.SortType.GENRE);
                actionBarSubtitle.setText(event.getSortingText());
                break;
            case ACTION_SORT_BY_AUTHOR:
                updateSortType(MediaController.SortType.DIRECTOR_OR_ARTIST);
                actionBarSubtitle.setText(event.getSortingText());
                break;
        }
    }

    /**
     * The top menu counts as shown whenever any fragment sits in the R.id.top_menu container.
     */
    private boolean isTopMenuFragmentShown() {
        Fragment topMenusFragment = context.getFragmentManager().findFragmentById(R.id.top_menu);
        return topMenusFragment != null;
    }

    @Subscribe
    public void handleLoadShelvesEvent(LoadShelvesEvent event) {
        // A finished shelf load refreshes the content and closes any progress dialog.
        mediaController.reloadMediaContent();
        ProgressDialogManager.hideProgressDialog(getActivity());
    }

    @Subscribe
    public void handleSearchEvent(ClearSearchFilterEvent event) {
        // Empties the search field if it is on screen and resets the search state, so the next
        // menu build includes the shop and edit buttons again.
        EditText searchText = (EditText) getActivity().findViewById(R.id.actionbar_search_text);
        if (searchText != null) {
            searchText.setText("");
        }

        searchTextValue = "";
        searchExpanded = false;
    }

    /**
     * Fetches audiobook bookmarks only when the user is authenticated and a network connection is
     * present.
     */
    private void syncAudioBooksMetadata() {
        if (TokenManager.getInstance()
                .isAuthenticated() && NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {

            long currentDate = System.currentTimeMillis();
            long lastSync = ApplicationPreferencesManager.getInstance()
                    .getPrefBookLastSyncDate();

            CommandFacade.getAudiobooksBookmarks(TokenManager.getInstance());
        }
    }
}
