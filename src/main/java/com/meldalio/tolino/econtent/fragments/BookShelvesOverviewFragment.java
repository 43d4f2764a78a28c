/*
 * Shows the book shelves overview and keeps it current by rebuilding the whole fragment whenever a
 * data source reports a change. Lifecycle callbacks drive the flow: onActivityCreated may start
 * the book init service and wires the edit bar, onResume registers on the Otto buses and the
 * broadcast receivers and may run a deferred cloud sync, and onPause undoes those registrations.
 * Cloud sync results reach DataListener and local imports reach LocalContentListener. Each sets
 * its done flag and calls onFinishListener, which hides the progress and calls resetFragment once
 * the flags allow it. Edit mode is a single boolean that onClick changes and setEditModeEnabled
 * applies to the adapter, both action bars and the bottom bar.
 */
package com.meldalio.tolino.econtent.fragments;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.events.ShowProgressBarEvent;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.MediaObserver;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.adapter.ShelvesAdapter;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.fragment.ShelvesFragment;
import com.meldalio.tolino.android.initservice.DownloadDemoContent;
import com.meldalio.tolino.android.services.BooksInitService;
import com.meldalio.tolino.android.ui.activities.CreateShelfFragment;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.dialog.LoginDialog;
import com.meldalio.tolino.android.ui.events.RefreshBookShelvesOnRemovalEvent;
import com.meldalio.tolino.android.ui.listener.BookObserver;
import com.meldalio.tolino.android.ui.listener.BooksShopUtil;
import com.meldalio.tolino.android.ui.listener.MenuCreateShelfClickListener;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.DemoTokenManager;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.econtent.adapters.BookShelvesAdapter;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.ExternalStorage;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.KeyboardListenerRelativeLayout;
import com.meldalio.tolino.util.KeyboardUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.UiUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.providers.ConnectionInformationProvider;

import de.meldalio.epub.R;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.MeshApplication;
import de.meldalio.mesh.beans.BeanResultDataImport;
import de.meldalio.mesh.business.executer.BackendService;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.io.File;
import java.util.List;

/**
 * Acts as its own listener for keyboard visibility, which drives the edit bar, and for clicks on
 * the edit, done and cancel buttons. Shelf state such as allShelves, adapter, rootView, parent and
 * the selection fields is inherited from ShelvesFragment.
 */
public class BookShelvesOverviewFragment extends ShelvesFragment
        implements KeyboardListenerRelativeLayout.KeyboardVisibilityChangeListener, View.OnClickListener {

    /**
     * Action of the local broadcast sent during book initialization; the receiver reads the STATE
     * extra to tell start from stop.
     */
    public static final String EVENT_BOOK_INIT_RECEIVER = "bookinitreceiver";
    /**
     * Extra key whose value is compared with DownloadDemoContent.STATE_STARTED and STATE_STOPPED.
     */
    public static final String STATE = "STATE";
    /**
     * Argument that resetFragment sets to true so the replacement instance does not start the book
     * init service again.
     */
    public static final String CALLED_FROM_RESET = "CALLED_FROM_RESET";

    public boolean importInProgress = false;

    /**
     * Set by LocalContentListener when a local import ends, whether it succeeded or failed;
     * onFinishListener clears it together with isRemoteSyncDone.
     */
    private boolean isLocalSyncDone;
    /**
     * Set by DataListener when a cloud sync ends, whether it succeeded or failed.
     */
    private boolean isRemoteSyncDone;
    /**
     * Once true it stays true for this instance; resetFragment builds a new instance in which it
     * starts false again.
     */
    private boolean securityDeleted = false;
    /**
     * Guards registerLocalBookObserver so that it creates its observer at most once per instance.
     */
    private boolean registeredBookObserver = false;

    /**
     * Key in the activity's private preferences, set when a sync fails as unauthorized; onResume
     * clears it and reruns the sync once the user is authenticated.
     */
    private static final String PREFKEY_SYNC_AFTERLOGIN_REQUIRED = "PREFKEY_SYNC_AFTERLOGIN_REQUIRED";

    /**
     * Local receiver for EVENT_BOOK_INIT_RECEIVER, recreated on every call of
     * registerBroadcastReceivers.
     */
    private BroadcastReceiver bookInitReceiver;

    /**
     * Receiver for UIConstants.ACTION_INTENT_SYNC_FINISHED, registered through the activity in
     * onResume and unregistered in onPause.
     */
    private DataSyncReceiver dataSyncReceiver;

    /**
     * Fragment tag of the first-start login dialog, used to find a dialog that is already shown
     * before showing another.
     */
    private static final String FIRST_START_BOOK_LOGIN_DIALOG = "FIRST_START";

    /**
     * Bar holding the done button; it is visible only while edit mode is on and hidden while the
     * keyboard is up.
     */
    private RelativeLayout editBottomBar;

    /**
     * Edit mode flag, restored from saved state and applied by setEditModeEnabled; onClick is the
     * only place that changes it afterwards.
     */
    private boolean isEditModeEnabled;

    // observer for local book content changes
    private LocalBookObserverListener localBookObserver;

    /**
     * Delegates to handleBackInShelveOverview and returns false, so the back press is reported as
     * not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        handleBackInShelveOverview();
        return false;
    }

    @Override
    public void onKeyboardShow() {
        // Hides the edit bar at once when the keyboard appears; onKeyboardHide brings it back
        // after a delay.
        editBottomBar.setVisibility(View.GONE);
    }

    @Override
    protected void setCurrentActivityType() {
    }


    @Override
    public void onKeyboardHide() {
        // Handler() binds to the calling thread's looper. The bar reappears 150 ms after the
        // keyboard hides, on the main thread when called from there, if edit mode is still on.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the delayed task runs, not when it is posted, so leaving
                // edit mode within those 150 ms keeps the bar hidden.
                if (isEditModeEnabled) {
                    editBottomBar.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    @Override
    protected Class<?> getFragmentClass() {
        return EBooksShelfFragment.class;
    }

    /**
     * Matches entries by id with equals, not by reference, so a different Shelf object with the
     * same id also matches; an entry whose id is null throws a NullPointerException.
     */
    private void removeShelfFromAllShelves(final Shelf shelf) {
        for (int i = 0; i < allShelves.size(); i++) {
            if (allShelves.get(i).getId().equals(shelf.getId())) {
                allShelves.remove(i);
            }
        }
    }

    /**
     * Registers DataSyncReceiver to receive callbacks from background sync
     * service and Broadcast receiver to receive callbacks from book init
     * service
     */
    private void registerBroadcastReceivers() {
        // A new receiver is created on each resume, and onPause unregisters the current one, so
        // each resume and pause pair stays balanced.
        dataSyncReceiver = new DataSyncReceiver();
        getActivity().registerReceiver(dataSyncReceiver,
                new IntentFilter(UIConstants.ACTION_INTENT_SYNC_FINISHED));

        bookInitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Broadcasts without extras are ignored.
                if (intent.getExtras() != null) {
                    if (DownloadDemoContent.STATE_STARTED.equals(intent.getExtras().getString(STATE))) {
                        // false makes the progress non-cancellable while the content download
                        // runs.
                        showProgress(false);
                    } else if (DownloadDemoContent.STATE_STOPPED.equals(intent.getExtras().getString(STATE))) {
                        hideProgress();
                        // The fragment is rebuilt first; the Adobe ID check below only reads
                        // TokenManager state.
                        BookShelvesOverviewFragment.this.resetFragment();
                        // A missing or empty Adobe ID starts DeactivateDrmAsyncTask, which does
                        // its work off the main thread.
                        if (TokenManager.getInstance().getAdobeId() == null
                                || TokenManager.getInstance().getAdobeId().equals("")) {
                            new DeactivateDrmAsyncTask().execute();
                        }
                    }
                }
            }
        };
        // The book init receiver is registered only while book initialization is still pending.
        if (!TolinoApplication.getInstance().isBookInitializationDone()) {
            IntentFilter bookInitFinish = new IntentFilter(EVENT_BOOK_INIT_RECEIVER);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookInitReceiver,
                    bookInitFinish);
        }
    }

    /**
     * Restores edit mode from saved state and starts the init service unless this instance came
     * from resetFragment. It then wires the views and applies edit mode. initUI must run before
     * setEditModeEnabled, because setEditModeEnabled uses editBottomBar, which initUI assigns.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing key defaults to false, so a fresh start never begins in edit mode.
        if (savedInstanceState != null && savedInstanceState.getBoolean(ShelvesAdapter.EXTRA_EDIT_MODE_ENABLED, false)) {
            isEditModeEnabled = true;
            // The adapter's own edit state is restored only if the adapter exists already; the
            // flag is set either way.
            if (adapter != null) {
                adapter.restoreFragmentState(savedInstanceState);
            }
        }

        // With no arguments at all the service is not started either; it starts only when
        // arguments exist and CALLED_FROM_RESET is absent or false.
        if (getArguments() != null && getArguments().getBoolean(CALLED_FROM_RESET, false) == false) {
            startBookInitService();
        }

        initUI();
        setEditModeEnabled();

        // on tolino builds remove the security notice from the books folder
        if (BrandHelper.isTolino()) {
            deleteSecuritContentFile(ExternalStorage.getExternalStoragePath()
                    + "books/Sicherheits- und Verwendungshinweise.epub");
        }

    }

    /**
     * Deletes the given file, if present, and re-imports the local content.
     *
     * @param filePath path of the file to delete
     */

    private void deleteSecuritContentFile(final String filePath) {
        final File file = new File(filePath);
        if (file.exists()) {
            file.delete();
            // suppresses the import progress and reloads the fragment once the local import is done
            securityDeleted = true;
            // re-import the local content after the deletion
            DataFacade.addAllEdataLocallyAsync(
                    new LocalContentListener(),
                    getResources().getDimensionPixelSize(R.dimen.rendered_cover_width),
                    getResources().getDimensionPixelSize(R.dimen.rendered_cover_height),
                    new DeliverableDefaultCover(getActivity(), 1));
        }
    }

    /**
     * Initializes UI related stuff.
     */
    private void initUI() {
        // Looks the views up fresh from rootView and the activity, so it has to run again whenever
        // the layout is reinflated, as onConfigurationChanged does.
        rootView.setOnKeyboardVisibilityChangeListener(this);

        editBottomBar = (RelativeLayout) rootView
                .findViewById(R.id.edit_shelves_in_overview_bottom_bar);
        final TelekomButton doneButton = (TelekomButton) editBottomBar
                .findViewById(de.meldalio.epub.R.id.done_edit_mode);
        doneButton.setOnClickListener(this);

        // The cancel button is looked up in the activity's layout rather than in rootView.
        final TelekomButton cancelEditMode = (TelekomButton) getActivity()
                .findViewById(de.meldalio.epub.R.id.cancel_edit_mode);
        cancelEditMode.setOnClickListener(this);
    }

    /**
     * Starts the book initialization service.
     */
    private void startBookInitService() {
        // Returns without doing anything when the fragment is detached, since the Intent needs the
        // activity as its Context.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        final Intent intent = new Intent(getActivity(), BooksInitService.class);
        getActivity().startService(intent);
    }

    /**
     * Hides a full modal progress
     */
    private void hideProgress() {
        // runOnUiThread makes the bus post happen on the UI thread whatever thread calls this;
        // without an activity nothing is posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
                }
            });
        }
    }

    /**
     * Shows a modal progress dialog
     *
     * @param cancellable defines if the progress is cancellable or not
     */
    private void showProgress(final boolean cancellable) {
        // Uses the same threading as hideProgress; the event goes to the subscribers of the
        // progress dialog bus.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OttoBusManager.getProgressDialogBus().post(new ShowProgressBarEvent(cancellable));
                    Logger.e("show progress event trigerred");
                }
            });
        }
    }

    /**
     * Returns the shelf type as an enum. See {@link Shelf.ShelfType}.
     */
    @Override
    protected Shelf.ShelfType getShelfType() {
        return Shelf.ShelfType.BOOK;
    }

    /**
     * Loads all shelves, including cloud items if logged in with books.
     */
    @Override
    protected void initDefaultShelves() {
        // Cloud items join the shelves only when the stored login state says the user is logged in
        // with books.
        final boolean includeCloudItems = SharedPrefsHelper.isLoggedInWithBooks(parent);
        getAllShelves(includeCloudItems);
    }

    /**
     * Initialized Shelves adapter with shelves attributes.
     */
    @Override
    protected void initShelvesAdapter() {
        // Builds a BookShelvesAdapter from the shelf state fields inherited from ShelvesFragment,
        // with this fragment passed as the second argument.
        adapter = new BookShelvesAdapter(parent, this, selectedItems,
                isShelfEditModeOn, includeDefaultShelves, currentShelf,
                filteredItems, previousShelf, previousShelfItems, initialShelf);
    }

    @Override
    public void onResume() {
        super.onResume();
        OttoBusManager.getBus().register(this);
        OttoBusManager.getProgressDialogBus().register(this);

        hideEmptyBottomBar();
        // The blocking progress dialog appears only on the first start while book initialization
        // is still running.
        if (!TolinoApplication.getInstance().isBookInitializationDone() && SharedPrefsHelper.isFirstStart(getActivity())) {
            ((BaseActivity) getActivity()).showProgressDialog(true, false);
        }
        // Sets up the backend connection environment if it is not initialized yet, before the sync
        // below can use it.
        if (!CommunicationProperties.getInstance().isInitialized()) {
            MeshApplication.initEnvironment(new ConnectionInformationProvider());
        }
        registerBroadcastReceivers();

        // Authentication is checked on a background thread and the result is handled on the UI
        // thread; both sides check getActivity again because the fragment may be detached by then.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {
                return (BookShelvesOverviewFragment.this.getActivity() != null)
                        && AuthUtils.isAuthenticated(BookShelvesOverviewFragment.this.getActivity());
            }

            @Override
            protected void onPostExecute(final Boolean aBoolean) {
                if ((BookShelvesOverviewFragment.this.getActivity() != null) && aBoolean) {
                    final SharedPreferences prefs = BookShelvesOverviewFragment.this.getActivity().getPreferences(
                            Context.MODE_PRIVATE);
                    // The flag is cleared before the sync starts, so the deferred sync runs once;
                    // a new unauthorized failure in DataListener sets it again.
                    if ((prefs != null)
                            && prefs.getBoolean(PREFKEY_SYNC_AFTERLOGIN_REQUIRED, false)) {
                        prefs.edit()
                                .putBoolean(PREFKEY_SYNC_AFTERLOGIN_REQUIRED, false)
                                .commit();
                        if (ApplicationProperties.getInstance().isLoaded()) {
                            // Only runs when the application properties are loaded; otherwise the
                            // flag is already cleared and no sync happens on this resume.
                            DataFacade.synchronizeAllMetaData(new DataListener(),
                                    TokenManager.getInstance(), new LocalContentEventListener(),
                                    false, false, false, 10);
                        }

                    }
                }
                super.onPostExecute(aBoolean);

            }
        }.execute();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Only when BrandHelper.isTolino() holds, the layout is reinflated into rootView, and the
        // views, listeners, grid adapter and edit mode are rebuilt in that order; other brands
        // keep their current views.
        super.onConfigurationChanged(newConfig);
        if (BrandHelper.isTolino()) {
            rootView.removeAllViewsInLayout();
            LayoutInflater.from(getActivity()).inflate(R.layout.activity_shelves, rootView);
            initViews();
            initUI();
            // The adapter is reset and bound to the new grid view, because the old grid view was
            // removed with the old layout.
            adapter.resetShelvesGridView();
            ((GridView) getView().findViewById(R.id.shelves_grid_view)).setAdapter(adapter);
            setEditModeEnabled();
        }
    }

    /**
     * Hides the standard shelves bottom bar while shelf edit mode is on; it never shows the bar
     * again and does nothing if the layout has no such bar.
     */
    private void hideEmptyBottomBar() {
        final View bottomBar = rootView.findViewById(R.id.shelves_bottombar);
        if ((bottomBar != null) && isShelfEditModeOn) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Reverses onResume: hides the progress dialog and the sync popup, leaves both buses and
        // unregisters both receivers.
        super.onPause();

        ((BaseActivity) getActivity()).hideProgressDialog();
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SYNC);
        OttoBusManager.getBus().unregister(this);
        OttoBusManager.getProgressDialogBus().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookInitReceiver);
        getActivity().unregisterReceiver(dataSyncReceiver);
    }

    @Override
    public void onDestroy() {

        unregisterLocalBookObserver();
        super.onDestroy();
    }

    private void registerLocalBookObserver() {
        // create the local book observer only once
        if (registeredBookObserver == false) {
            // The flag is set before the observer is created; once it is true, later calls return
            // without creating another instance.
            registeredBookObserver = true;
            localBookObserver = new LocalBookObserverListener();
        }
    }

    private void unregisterLocalBookObserver() {
    }


    /**
     * Initializes action bar.
     */
    @Override
    public void initActionbar() {
        // Sets up the activity's action bar with a custom title view and a home button that
        // toggles the sliding menu. The title and button are looked up in the activity, so
        // setCustomView must come before those lookups.
        final ActionBar actionBar = getActivity().getActionBar();
        // Needed for Android to call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        if (!actionBar.isShowing()) {
            actionBar.show();
        }

        actionBar.setCustomView(de.meldalio.epub.R.layout.actionbar_title);
        ((TelekomTextView) getActivity().findViewById(de.meldalio.epub.R.id.title))
                .setText(R.string.menu_read);

        final ImageButton menuButton = (ImageButton) getActivity().findViewById(
                de.meldalio.epub.R.id.home_button);
        menuButton.setBackgroundResource(de.meldalio.epub.R.drawable.ab_home_stateful);
        menuButton.setContentDescription(getString(de.meldalio.epub.R.string.description_actionbar_menu));
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                ((NavigationActivity) getActivity()).slidingMenu.toggle();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Each item is wired twice: on its action view for taps and on the menu item for overflow
        // selection. The shop and create shelf items are null-checked, the sync item is not.
        inflater.inflate(de.meldalio.epub.R.menu.actionbar_shelves_overview_menu, menu);

        View editButton = null;
        // The edit item appears only when custom shelves exist; otherwise it is removed and
        // editButton stays null, so no click listener is attached at the end.
        if (!areCustomShelvesCreated()) {
            menu.removeItem(de.meldalio.epub.R.id.edit_button);
        } else {
            editButton = menu.findItem(de.meldalio.epub.R.id.edit_button).getActionView();
        }

        // shop button
        final MenuItem shopLink = menu.findItem(de.meldalio.epub.R.id.shop_menu_button);
        if (shopLink != null) {
            shopLink.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BooksShopUtil.openBooksShop(getActivity(), ShopBaseFragment.ShopOpenedFrom.SHELVES);
                }
            });

            shopLink.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == de.meldalio.epub.R.id.shop_menu_button) {
                        BooksShopUtil.openBooksShop(getActivity(), ShopBaseFragment.ShopOpenedFrom.SHELVES);
                        return true;
                    }
                    return false;
                }
            });
        }
        // create shelf
        MenuItem createShelfItem = menu.findItem(de.meldalio.epub.R.id.add_shelf_button);
        if (createShelfItem != null) {
            View shelfView = createShelfItem.getActionView();
            // Tapping the action view goes through MenuCreateShelfClickListener, while selecting
            // the menu item opens CreateShelfFragment directly.
            shelfView.setOnClickListener(new MenuCreateShelfClickListener(getShelfType()));
            createShelfItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Bundle bundle = new Bundle();
                    // CreateShelfFragment receives the shelf type, BOOK here, under
                    // ShelfUtils.SHELF_TYPE.
                    bundle.putSerializable(ShelfUtils.SHELF_TYPE, getShelfType());
                    Fragment shelfFragment = new CreateShelfFragment();
                    shelfFragment.setArguments(bundle);
                    FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, shelfFragment, true, MediaFragment.class.toString());
                    return false;
                }
            });
        }

        // sync
        MenuItem syncShelfItem = menu.findItem(de.meldalio.epub.R.id.sync_button);
        View syncShelfLayout = syncShelfItem.getActionView();
        if (syncShelfLayout != null) {
            View syncShelf = syncShelfLayout.findViewById(de.meldalio.epub.R.id.sync_button_image);
            if (syncShelf != null) {
                syncShelf.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // A manual sync can start up to three independent jobs: a cloud metadata
                        // sync when the properties are loaded, a local reimport once book init is
                        // done, and demo mode setup for other brands that have a demo token. Each
                        // job reports through its own listener.
                        showProgress(false);
                        // synchronize with tolino cloud
                        if (ApplicationProperties.getInstance().isLoaded()) {
                            DataFacade.synchronizeAllMetaData(new DataListener(),
                                    TokenManager.getInstance(), new LocalContentEventListener(),
                                    false, false, false, 10);
                        }

                        // re-import local books once the book initialization is done
                        if (TolinoApplication.getInstance().isBookInitializationDone()) {
                            DataFacade.addAllEdataLocallyAsync(new LocalContentListener(), getResources()
                                            .getDimensionPixelSize(R.dimen.rendered_cover_width),
                                    getResources().getDimensionPixelSize(R.dimen.rendered_cover_height),
                                    new DeliverableDefaultCover(getActivity(), 1));
                        }
                        // demo mode for non-tolino brands
                        if (!BrandHelper.isTolino() && ApplicationProperties.getInstance().getConfigTokenDemoUser() != null) {
                            DataFacade.initForDemoMode(
                                    new DataListener(),
                                    new LocalContentEventListener(), DemoTokenManager
                                            .getInstance(ApplicationProperties
                                                    .getInstance().getConfigTokenDemoUser()));
                        }
                    }
                });

                // Runs the same three jobs as the action view click, for selection through the
                // menu item.
                syncShelfItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == de.meldalio.epub.R.id.sync_button) {
                            showProgress(false);
                            // synchronize with tolino cloud
                            if (ApplicationProperties.getInstance().isLoaded()) {
                                DataFacade.synchronizeAllMetaData(new DataListener(),
                                        TokenManager.getInstance(), new LocalContentEventListener(),
                                        false, false, false, 10);
                            }

                            // re-import local books once the book initialization is done
                            if (TolinoApplication.getInstance().isBookInitializationDone()) {
                                DataFacade.addAllEdataLocallyAsync(new LocalContentListener(), getResources()
                                                .getDimensionPixelSize(R.dimen.rendered_cover_width),
                                        getResources().getDimensionPixelSize(R.dimen.rendered_cover_height),
                                        new DeliverableDefaultCover(getActivity(), 1));
                            }
                            // demo mode for non-tolino brands
                            if (!BrandHelper.isTolino() && ApplicationProperties.getInstance().getConfigTokenDemoUser() != null) {
                                DataFacade.initForDemoMode(
                                        new DataListener(),
                                        new LocalContentEventListener(), DemoTokenManager
                                                .getInstance(ApplicationProperties
                                                        .getInstance().getConfigTokenDemoUser()));
                            }

                            return true;
                        }
                        return false;
                    }
                });

                // Every layout change of the sync button hides the first-use sync popup and shows
                // it again, so the popup follows the button's new position.
                syncShelf.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(final View v, final int left, final int top,
                                               final int right, final int bottom, final int oldLeft,
                                               final int oldTop, final int oldRight, final int oldBottom) {
                        // Skips the popup once the fragment has lost its activity or its view.
                        if ((syncShelf != null)
                                && (BookShelvesOverviewFragment.this.getActivity() != null)
                                && (BookShelvesOverviewFragment.this.getView() != null)) {
                            FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SYNC);
                            showSyncFtuPopup(syncShelf);
                        }
                    }
                });

            }
            // Registers the sync popup type with the view found above.
            FirstTimeUsagePopupFactory.initialize(getActivity(), syncShelf,
                    FirstTimeUsagePopupFactory.PopupType.SYNC);
        }

        if (editButton != null) {
            editButton.setOnClickListener(this);
        }
    }

    private void showSyncFtuPopup(View syncButton) {

        // Places the popup at the button's left edge, just below it. For example, a button at
        // window position x 900, y 40 with height 96 puts the popup at 900, 136.
        FirstTimeUsagePopupFactory.initialize(getActivity(), syncButton,
                FirstTimeUsagePopupFactory.PopupType.SYNC);

        int[] syncPos = new int[2];
        syncButton.getLocationInWindow(syncPos);
        FirstTimeUsagePopupFactory.showAt(getActivity(), syncPos[0], syncPos[1] + syncButton.getHeight(), syncButton,
                FirstTimeUsagePopupFactory.PopupType.SYNC);

    }

    @Override
    public void onClick(final View v) {
        // Every click on an attached fragment, even on another id, ends in setEditModeEnabled;
        // once the fragment is detached nothing happens.
        if (isAdded()) {
            if (v.getId() == de.meldalio.epub.R.id.cancel_edit_mode) {
                KeyboardUtils.hideSoftKeyboard(getActivity());
                isEditModeEnabled = false;
                // Cancel hides the keyboard and drops pending edits in the adapter.
                adapter.cancelEditModeOperations();
            } else if (v.getId() == de.meldalio.epub.R.id.edit_button) {
                isEditModeEnabled = true;
            } else if (v.getId() == de.meldalio.epub.R.id.done_edit_mode) {
                // Edited shelves are deleted first, then updated, before edit mode is left.
                deleteEditedShelves();
                updateEditedShelves();
                isEditModeEnabled = false;
            }
            setEditModeEnabled();
        }
    }

    private void setEditModeEnabled() {
        // Pushes isEditModeEnabled to the adapter, the bottom bar and both action bars, then
        // refreshes the grid. In edit mode the normal action bar is hidden and edit_mode_actionbar
        // is shown; otherwise it is the reverse.
        adapter.setEditModeEnabled(isEditModeEnabled);
        // The keyboard listener is set again on each call, so an adapter rebuilt after a
        // configuration change also reports keyboard changes here.
        adapter.setOnSoftKeyboardVisibilityChangeListener(BookShelvesOverviewFragment.this);
        setEditBottomBarVisibility(isEditModeEnabled);

        if (isEditModeEnabled) {
            getActivity().getActionBar().hide();
            getActivity().findViewById(R.id.edit_mode_actionbar).setVisibility(View.VISIBLE);

        } else {
            getActivity().getActionBar().show();
            getActivity().findViewById(R.id.edit_mode_actionbar).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void setEditBottomBarVisibility(final boolean enable) {
        // Both animations are loaded on every call. Slide-in runs whenever edit mode is enabled,
        // but slide-out runs only if the bar was visible, so leaving edit mode with the bar
        // already hidden shows no animation.
        Animation slideInBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_in);
        Animation slideOutBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_slide_out);
        if (enable) {
            editBottomBar.startAnimation(slideInBottomAnimation);
            editBottomBar.setVisibility(View.VISIBLE);
        } else {
            if (editBottomBar.getVisibility() == View.VISIBLE) {
                editBottomBar.startAnimation(slideOutBottomAnimation);
                editBottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the fragment when cloud books have been removed.
     *
     * @param event the event
     */

    @Subscribe
    public void onCloudBooksRemoved(final RefreshBookShelvesOnRemovalEvent event) {
        // Delivered only between onResume and onPause, while this fragment is registered on the
        // bus.
        Logger.d("onCloudBooksRemoved event received: " + event);
        resetFragment();
    }

    /**
     * Checks the currently running services for one matching BackendService.
     *
     * @return true if BackendService is running else false
     */
    private boolean isBackendServiceRunning() {
        // Requests every running service, with Integer.MAX_VALUE as the limit, and compares each
        // class name with BackendService.
        final ActivityManager runningServiceManager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = runningServiceManager
                .getRunningServices(Integer.MAX_VALUE);
        for (final ActivityManager.RunningServiceInfo service : services) {
            if (BackendService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a e-book login dialog
     */
    private void showLoginForLibrary() {
        // Shown only when there is no refresh token and a fragment manager exists.
        if (!TokenManager.getInstance().hasRefreshToken() && (getFragmentManager() != null)) {
            // Double-check to prevent double showing
            DialogFragment f = (DialogFragment) getFragmentManager().findFragmentByTag(
                    FIRST_START_BOOK_LOGIN_DIALOG);
            if (f == null) {
                DialogFragment dialog = BooksDialogFactory.creatFirstUsageBooksDialog(getActivity(),
                        getString(R.string.book_content_activity_login_request_dialog_negative_button), true);
                dialog.show(getFragmentManager(), FIRST_START_BOOK_LOGIN_DIALOG);
            }
        }
    }

    /**
     * Shows an exception dialog
     *
     * @param fail the exception
     */
    private void showException(final Throwable fail) {
        // parent is cast to BaseActivity and a null parent shows nothing; LoginFinishedListener
        // rebuilds the fragment whether the login succeeds or fails.
        final BaseActivity baseActivity = (BaseActivity) parent;
        if (baseActivity != null) {
            baseActivity.showExceptionDialog(fail, null, new LoginFinishedListener());
        }
    }

    /**
     * Called when a sync to the cloud or file loading from card is completed
     */
    private void onFinishListener() {
        parent.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The first condition reduces to both flags being true, or a finished local import
                // with no network. Either case clears both flags, hides the progress and rebuilds
                // the fragment. Trace: local done, remote pending, network up does nothing; a
                // later remote finish then triggers the reload.
                if (!(!isLocalSyncDone || !isRemoteSyncDone)
                        || (isLocalSyncDone && !NetworkUtils.hasNetworkConnection(getActivity(), false))) {
                    isLocalSyncDone = false;
                    isRemoteSyncDone = false;
                    hideProgress();
                    resetFragment();
                }
                // The local flag can still be set here only if the first block did not clear it,
                // so this reloads after the local import alone once the security file was removed.
                if (isLocalSyncDone && securityDeleted) {
                    hideProgress();
                    resetFragment();
                }
                // Without network a no-network dialog is shown on each call, replacing any dialog
                // already shown under EXCEPTION_DIALOG so that at most one remains.
                if (!NetworkUtils.hasNetworkConnection(getActivity(), false)) {
                    if (getActivity() != null) {
                        DialogFragment dialogNoInternet = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                        if (dialogNoInternet != null) {
                            getFragmentManager().beginTransaction().remove(dialogNoInternet).commit();
                        }
                        dialogNoInternet = BooksDialogFactory.createExceptionDialog(new BackendNoNetworkException(""), getActivity(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialogNoInternet.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                    }
                }
            }
        });
    }

    /**
     * Reloads the bookshelves fragment.
     */
    private void resetFragment() {
        try {
            // Replaces this fragment in R.id.container with a new instance for MediaType.BOOKS
            // marked CALLED_FROM_RESET, so every flag of this instance is dropped. Any exception
            // from the replacement is printed and swallowed.
            Bundle args = new Bundle();
            args.putSerializable(UiUtils.INTENT_EXTRA, MediaType.BOOKS);
            args.putBoolean(CALLED_FROM_RESET, true);
            Fragment newFragment = new BookShelvesOverviewFragment();
            newFragment.setArguments(args);
            FragmentUtils.replaceFragment(getFragmentManager(), R.id.container,
                    newFragment, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener used for book data sync.
     */
    private class DataListener implements BusinessServiceListener {
        @Override
        public void onCallFailed(final Throwable fail) {
            // Marks the remote side done first so onFinishListener can complete the cycle. An
            // unauthorized failure sets the retry flag for onResume and asks for login; any other
            // failure shows an error dialog.
            isRemoteSyncDone = true;
            onFinishListener();
            if (fail instanceof BackendUnauthorizedException) {
                if (BookShelvesOverviewFragment.this.getActivity() != null) {
                    final SharedPreferences prefs = BookShelvesOverviewFragment.this.getActivity()
                            .getPreferences(Context.MODE_PRIVATE);
                    if (prefs != null) {
                        prefs.edit().putBoolean(PREFKEY_SYNC_AFTERLOGIN_REQUIRED, true).commit();
                    }
                }
                showLoginForLibrary();
            } else {
                showException(fail);
            }
        }

        @Override
        public void onCallFinished() {
            // Records the sync time in milliseconds and rebuilds the fragment, in addition to any
            // rebuild that onFinishListener makes.
            isRemoteSyncDone = true;
            onFinishListener();
            ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(
                    System.currentTimeMillis());
            resetFragment();
        }
    }

    /**
     * Listener used for local data sync.
     */
    private class LocalContentListener extends
            BusinessBaseProgressListener<BeanResultDataImport> {
        @Override
        public void onCallFailed(final Throwable fail) {
            // A failed local import counts as done just like a successful one, and no error is
            // shown for it.
            isLocalSyncDone = true;
            onFinishListener();
        }

        @Override
        public void onCallFinished(final BeanResultDataImport result) {
            isLocalSyncDone = true;
            onFinishListener();
        }


        @Override
        public void onProgressChanged() {
            // Progress is shown on each progress update unless the import came from removing the
            // security file.
            if (securityDeleted == false) {
                showProgress(false);
            }
        }

    }

    /**
     * Listener used for login finished response.
     */
    private class LoginFinishedListener implements LoginDialog.LoginFinishedListener {
        @Override
        public void onLoginFailed(final Throwable exception) {
            // Both login outcomes rebuild the fragment.
            resetFragment();
        }

        @Override
        public void onLoginFinished() {
            resetFragment();
        }

        @Override
        public void onStartLoginAddition(final LoginDialog loginDialog) {
            // intentionally left blank
        }
    }

    /**
     * Broadcast receiver for the sync finished intent; reloads the fragment.
     */
    private class DataSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment has lost its activity are ignored.
            if (BookShelvesOverviewFragment.this.getActivity() != null) {
                resetFragment();
            }
        }
    }

    /**
     * Reloads the shelves when observed book content changes.
     */
    private class LocalBookObserverListener extends BookObserver {
        @Override
        public void onChange(MediaObserver.EventType eventType, Object object) {
            // Any event type reloads all shelves through initDefaultShelves, with cloud items
            // depending on the login state.
            initDefaultShelves();
        }
    }

    /**
     * Deactivates the DRM app and clears the stored Adobe ID.
     */
    private class DeactivateDrmAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            // Runs on a background thread. The Adobe ID is then set to empty, and a failure to
            // store it is only logged.
            RMSDKWrapper.getInstance().deactivateApp();
            try {
                TokenManager.getInstance().setAdobeId("");
            } catch (BackendException e) {
                Logger.e("", e);
            }
            return null;
        }

    }
}
