/*
 * Abstract base for the document viewer screens. It resolves the deliverable from the launch
 * intent, wires the shared menus and the content lists (table of contents, markers, dogears), and
 * drives text search, brightness and the rotation lock. It also saves reading state when the
 * screen pauses. Subclasses supply the rendering through abstract hooks such as
 * navigateToLocation, addSelection, removeHightlight, updateDogearVisibility and
 * getCurrentPageNumber, which this class calls from its search, list-click and page-change paths.
 * onCreate must run handleIntent before any view setup, because the views and adapters read the
 * loaded deliverable. onResume snapshots the system auto-rotate setting, watches it and registers
 * on the app-wide bus; onPause reverses each step after saving.
 */
package com.meldalio.tolino.reader.activities;

import android.animation.Animator;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldalio.annotations.Nullable;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuClosedEvent;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.ui.GuedaTextView;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.FirstTimeUsageDialogFragment;
import com.meldalio.commons.ui.dialog.TelecomImageToast;
import com.meldalio.commons.ui.dialog.TelekomToast;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopup;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.NavigationActivity;
import com.meldalio.tolino.android.common.otto.SyntheticSpreadEvent;
import com.meldalio.tolino.android.common.otto.ViewerPositionChanged;
import com.meldalio.tolino.android.fragment.TopMenuFragment;
import com.meldalio.tolino.android.fragment.TopMenuViewerBrightness;
import com.meldalio.tolino.android.fragment.TopMenuViewerFontSettings;
import com.meldalio.tolino.android.protocol.StartupHandler;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.events.TopMenuCloseAndCloseActionbar;
import com.meldalio.tolino.android.ui.events.TopMenuCloseAndOpenNextEvent;
import com.meldalio.tolino.android.ui.handler.ViewerContextMenuHandler;
import com.meldalio.tolino.android.ui.types.DocumentFontSettings;
import com.meldalio.tolino.android.ui.views.ContextMenu;
import com.meldalio.tolino.android.ui.views.MenuSliderInfoBubble;
import com.meldalio.tolino.android.ui.views.ViewFlow;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.Constants;
import com.meldalio.tolino.reader.adapters.BookmarkListAdapter;
import com.meldalio.tolino.reader.adapters.TableOfContentsListAdapter;
import com.meldalio.tolino.reader.controllers.ControllerDogears;
import com.meldalio.tolino.reader.controllers.ControllerEpubViewerDocument;
import com.meldalio.tolino.reader.fragments.ReaderFragment;
import com.meldalio.tolino.reader.interfaces.OnNonReadableEBookInterface;
import com.meldalio.tolino.reader.interfaces.OnPageChangedListener;
import com.meldalio.tolino.reader.interfaces.TableOfContents;
import com.meldalio.tolino.reader.listeners.PageSliderChangeListener;
import com.meldalio.tolino.reader.menu.MenuAnimationController;
import com.meldalio.tolino.reader.menu.controllers.MenuContextMenuControllerBrightness;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerBrightness;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerFont;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerSettings;
import com.meldalio.tolino.reader.model.Bookmark;
import com.meldalio.tolino.reader.model.BookmarksAdapterHelper;
import com.meldalio.tolino.reader.model.Epub3TableOfContents;
import com.meldalio.tolino.reader.model.OpenPageRequest;
import com.meldalio.tolino.reader.model.RmsdkTableOfContents;
import com.meldalio.tolino.reader.views.ContentMenuView;
import com.meldalio.tolino.reader.views.MovableImageView;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.DeviceUtils;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.beans.BeanTocEntry;
import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanBookmark;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;
import de.meldalio.mesh.types.DocumentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.ContainerHolder;

/**
 * Basic viewer activity which handles all activities which have been inherited from this class.
 * It contains the basic functionality which also can be used in all actual implementations.
 *
 */
public abstract class BasicViewerActivity extends BaseActivity implements PageSliderChangeListener.OnPageSelectedListener, MenuContextMenuHandlerSettings.ReaderSettingsListener,
        MenuContextMenuHandlerFont.FontChangeListener, OnNonReadableEBookInterface {

    /**
     * the index of the Rpp or TOC list slider
     */
    public static int indexOfSlider = 0;

    /**
     * Types of documents the viewer can show.
     */
    public static enum ReaderType {
    	/**
    	 * initMainMenuViews picks buttons by these values: PDF hides font settings and search,
    	 * EPUB3 hides search and shows the spread toggle. Only EPUB gets themed rotation icons and
    	 * the color-scheme flag passed to the brightness and font top menus.
    	 */
    	EPUB, PDF, EPUB3 
    };

    public static final String CLOSE_ACTION_BAR = "CLOSE_ACTION_BAR";

    public static final String TO_OPEN_FRAGMENT = "TO_OPEN_FRAGMENT";

    public static final String RECENTS = "com.meldalio.tolino.recents.START_APPLICATION";

    public static final String RECENT_FRAGMENT = "recent";

    private static final int ADOBE_SETTINGS_REQUIERED_REQUEST_CODE = 3;

    /**
     * Log tag for (debug) logging
     */
    private static final String LOG_TAG = BasicViewerActivity.class.getSimpleName();
    /**
     * Duration to use for animation on context menu.
     */
    private static final int CONTEXT_MENU_ANIM_DURATION = 350;
    /**
     * The start marker for the text selection.
     */
    protected MovableImageView startSelectionIndicator;
    /**
     * The end marker for the text selection.
     */
    protected MovableImageView endSelectionIndicator;

    /**
     * The context menu for the text selection.
     */
    protected RelativeLayout contextMenuLayout;
    /**
     * Controller for objects inside the document.
     * <br><i>(Comment, Marks, Dogears)</i>
     */
    protected ControllerEpubViewerDocument documentControl;


    protected final long hideMenuTimerDelay = 4000;
    /**
     * Path of the file to open.
     */
    protected String filePath;
    /**
     * Current reader Theme
     */
    protected String currentReaderMode = ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN;

    /**
     * The next and previous search buttons set this to true before they move and ignore presses
     * while it is true. This class only ever sets it to true, so it must be cleared elsewhere once
     * navigation finishes, or those buttons stop responding.
     */
    protected boolean isNavigating = false;
    /**
     * The main menu of the viewer.<br>
     * A slider is placed at the bottom of this menu.
     */
    protected LinearLayout mainMenu;
    protected LinearLayout recommendationContainer;
    /**
     * The reading glass.
     */
    protected MenuSliderInfoBubble readingGlass;
    /**
     * The seekbar for the {@link #readingGlass}.
     */
    protected SeekBar sliderSeekbar;
    /**
     * the class responsible for register seekbar actions
     */
    protected PageSliderChangeListener seekbarChangeListener;

    protected ContextMenu contextMenu;
    /**
     * The current font settings used by the document.
     */
    protected DocumentFontSettings currentFontSettings;
    /**
     * Mark that the document was successfully loaded.<br>
     * This can be used to disallow actions which need a loaded (valid) document until it is ready.
     */
    protected boolean isDocumentLoaded;

    /** mark that the search mode is currently active **/
    protected boolean isInSearchMode = false;
    /**
     * Starts disabled in findCommonViews.
     */
    protected View menuButtonReturnToPage;

    protected RelativeLayout contextMenuArrowFonts;
    protected RelativeLayout contextMenuArrowBrightness;
    protected TelekomTextView contextMenuFontsTextView;
    protected TelekomTextView contextMenuBrightnessTextView;

    /**
     * At most one dogear check is tracked. checkForDogEarsOnPages cancels the previous task before
     * it starts a new one, and the task sets this field back to null in onPostExecute or
     * onCancelled.
     */
    private CheckForDogEarsTask checkForDogEarsTask = null;

    protected DogEarControlListener dogearControllEventListener = new DogEarControlListener();

    /**
     * Set by initDogearController, and only when a deliverable exists. handleDogearButtonClick
     * falls back to an empty list when it is null. notifyDogearAdapter and the dogear delete and
     * rename callbacks require it to be set.
     */
    protected ControllerDogears dogearControl;


    /**
     * Used together with mainMenu. isMenuVisible reports the menus as shown only when both views
     * are VISIBLE, and makeMenuVisible animates only when neither is.
     */
    protected View headMenu;



    /**
     * Its touch listener returns true for every event, so taps on the bar are consumed there and
     * do not reach the page underneath.
     */
    public View bottomBar;

    /**
     * Textview showing the current reading position.
     */
    public TextView textPositionView;

    /** temporary holds changes input for facebook **/
    protected String facebookConfigChangeInputTextTemp = null;


    /** mark that the viewer was started by an external intent **/
    protected boolean viewerStartedByExternalIntent = false;

    /** the app specific view container **/
    private View container;

    /**
     * The deliverable shown in the viewer.
     */
    protected BeanDeliverable deliverable;

    /** holds the navigation information for an EPUB3 document */
    protected NavigationTable navigationTable;

    /**
     * Currently opened document.
     */
    protected Document document;
    /**
     * Content list area for marker and toc.
     */
    protected ContentMenuView contentListArea;
    /**
     * List on slide menu: Marker.
     */
    private ListView contentListMarker;
    /**
     * List on slide menu: Toc (TableofContents)
     */
    private ListView contentListToc;
    /**
     * List on slide menu: Dogear.
     */
    private ListView contentListDogear;
    /**
     * Pager of the content menu. Its page index is copied into currentMenuView, which the
     * edit-mode switches read as 0 for the dogear list, 1 for the table of contents and 2 for the
     * marker list.
     */
    private ViewFlow viewFlow;

    /**
     * Last top menu that topMenuSwitcher or onEventTopMenuClosed added. The reference can outlive
     * the fragment, so topMenuSwitcher re-reads the fragment manager by tag whenever this is
     * non-null.
     */
    private TopMenuFragment topMenuFragment;
    private ImageView mainMenuButtonBack;
    private RelativeLayout mainMenuButtonClose;
    private ImageView mainMenuButtonFontsettings;
    private ImageView mainMenuButtonSyntheticSpread;
    private TextView topbarTitle;
    public BookmarkListAdapter markerListAdapter;

    private ImageView mainMenuButtonBrightness;
    /**
     * Handles the click action on the context menu and its immediate sub menus.
     */
    protected ViewerContextMenuHandler contextMenuHandler;

    /**
     * Hidden unless the brand check passes. onStop resets its icon and switches the device mode
     * off again.
     */
    private ImageView mainMenuEnhancedEReader;

    /**
     * Set to INVISIBLE for EDATA deliverables, so the button is hidden but its slot in the layout
     * stays.
     */
    private ImageView mainMenuShare;
    /**
     * Search layout
     **/
    private RelativeLayout searchMenuTop;
    private RelativeLayout searchMenuBottom;
    private EditText searchInputField;
    private TextView searchResultText;
    private TextView searchCurrentPageText;
    private ImageView searchResultPreviousButton;
    private ImageView searchResultNextButton;
    private ImageView searchInputClearButton;
    private ImageView mainMenuButtonSearch;
    private ImageView searchCancelButton;
    private Button mainMenuButtonBuyExtract;
    /**
     * Filled only for EXTRACT deliverables in initMainMenuViews. The buy button becomes visible
     * only when this is non-null and non-empty, and the buy click opens the shop with it.
     */
    private String purchaseUrl;
    /**
     * Cache for getPublishingTypeFromDeliverable. It is filled on the first lookup with a non-null
     * deliverable and is not refreshed after that.
     */
    private PublishingType publishingType;
    private boolean wasHideMenuInterrupted;
    /**
     * Created at the end of onCreate. setScreenRotationLock (from onResume) and
     * performAutoRotationChanges register it, and onPause unregisters it.
     */
    private AutoRotationContentObserver autoRotationContentObserver;
    /**
     * Set to true just before finish() by backPressed, handleCloseButtonClick and the cancel
     * buttons of both error dialogs. Subclasses read it through wasReaderClosed() to tell such a
     * close apart from other ways the activity ends.
     */
    private boolean wasReaderClosed;

    /**
     * Wraps the one unreadable deliverable in a list for the data layer's bulk delete of user
     * content, then shows the error dialog whose button closes the viewer.
     */
    @Override
    public void onNonReadableEBook(BeanDeliverable beanDeliverable) {
        List<BeanDeliverable> toDeleteList = new ArrayList<BeanDeliverable>();
        toDeleteList.add(beanDeliverable);
        DataFacade.deleteUserContent(toDeleteList, null, null, TokenManager.getInstance(), false);
        createViewerErrorDialog().show(getFragmentManager(), null);
    }

    /**
     * Two branches by brand. With the brand check passing, it shows a non-cancelable BOOK
     * first-use dialog while the preference says it is still due, and removes any copy already
     * attached under the same tag so repeated resumes cannot stack two. Otherwise it shows the
     * hide-menu popup centred on the screen. onResume calls this only once a document has loaded.
     */
    protected void showFirstTimeUsagePopup() {
        if (BrandHelper.isTolino()) {
            if (SharedPrefsHelper.isFirstTimeUsageBook(getApplicationContext())) {
                FirstTimeUsageDialogFragment firstTimeUsageBookDialogFragment = new FirstTimeUsageDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(FirstTimeUsageDialogFragment.KEY_DIALOG_TYPE, FirstTimeUsageDialogFragment.DialogType.BOOK);
                firstTimeUsageBookDialogFragment.setArguments(bundle);
                firstTimeUsageBookDialogFragment.setCancelable(false);
                FragmentManager fragmentManager = getFragmentManager();
                // avoid duplicates of dialog
                FirstTimeUsageDialogFragment oldFragment = (FirstTimeUsageDialogFragment) fragmentManager.findFragmentByTag("firstTimeUsageBookDialogFragment");

                if (oldFragment != null) {
                    fragmentManager.beginTransaction().remove(oldFragment).commit();
                }
                firstTimeUsageBookDialogFragment.show(fragmentManager, "firstTimeUsageBookDialogFragment");
            }
        } else {
            if (SharedPrefsHelper.isFirstTimeUsageViewerHideMenu(TolinoApplication.getInstance())) {
                // center the popup on the screen
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                FirstTimeUsagePopup popup = FirstTimeUsagePopupFactory.getPopup(FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
                // Centring: x is half the screen width minus half the popup width in pixels. For
                // example, a 1080 px wide screen and a 400 px popup give 540 - 200 = 340. The next
                // line does the same for y with the popup window's height.
                int x = metrics.widthPixels / 2 - getResources().getDimensionPixelSize(popup.getType().getWidth()) / 2;
                int y = metrics.heightPixels / 2 - popup.getPopupWindow().getHeight() / 2;
                FirstTimeUsagePopupFactory.show(this, x, y, container, FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
            }
        }
    }


    /**
     * Called when a document was successfully loaded into the view.
     */
    protected abstract void onDocumentLoadingComplete();

    /**
     * Returns the type of the currently shown document.
     *
     * @return the type of the document.
     */
    protected abstract ReaderType getReaderType();

    /**
     * Navigate to a specific document position.<br>
     * The position locator is just a toc url.
     *
     * @param locator
     */
    protected abstract void navigateToLocation(String locator);

    /**
     * Called when a page was opened completely.
     */
    protected void pageOpenedCompletely() {
    }

    /**
     * Callers pass the current lock state as appStart: true picks the enabled lock icon and false
     * the disabled one. For EPUB the stored reader mode selects the night or sepia variant, and
     * any other mode uses the plain one. Non-EPUB readers always use the plain icons. The local
     * currentReaderMode is separate from the field, so the field is not changed here.
     */
    private void setRotationIcon(boolean appStart) {
        String currentReaderMode = "";
        if (getReaderType().equals(ReaderType.EPUB)) {
            currentReaderMode = ApplicationPreferencesManager.getInstance().getPrefReaderMode();


            if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
                if (appStart) {
                    mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_enabled_stateful_night);
                } else {
                    mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_disabled_stateful_night);
                }
            } else {
                if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
                    if (appStart) {
                        mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_enabled_stateful_sepia);
                    } else {
                        mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_disabled_stateful_sepia);
                    }
                } else {
                    if (appStart) {
                        mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_enabled_stateful);
                    } else {
                        mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_disabled_stateful);
                    }
                }

            }
        } else {
            if (appStart) {
                mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_enabled_stateful);
            } else {
                mainMenuLockScreenOrientation.setImageResource(R.drawable.ab_rotationlock_disabled_stateful);
            }
        }

    }

    /**
     * Locks the orientation first. If the settings handler exists and the lock preference is on,
     * it lazily creates the sensor listener and sensor manager and then registers the listener for
     * both sensors.
     */
    private void activateRotationListener() {
        lockScreenOrientation();
        if (menuContextHandlerSettings != null && isScreenRotationLocked()) {
            if (sensorListener == null) {
                sensorListener = new RotationSensorEventListener();
            }

            if (sensorManager == null) {
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            }
            // Both sensors are needed because RotationSensorEventListener can build a rotation
            // matrix only from an accelerometer reading and a magnetic reading together.
            final Sensor accellerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            final Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorManager.registerListener(sensorListener, accellerationSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Applies initEmptyView's landscape rule again after a configuration change: the empty-list
     * icon is hidden in landscape and shown otherwise.
     */
    private void adjustEmptyView(Configuration config) {
        ImageView emptyViewIcon = (ImageView) findViewById(R.id.viewer_content_list_list_empty_view_icon);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            emptyViewIcon.setVisibility(View.GONE);
        } else {
            emptyViewIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Cancel the current search and leave the search mode.
     *
     * @param clearSearchResultMenu passed on to {@link #onSearchCanceled(boolean)}
     */
    protected final void cancelSearch(boolean clearSearchResultMenu) {
        // Does nothing unless search mode is active, so a second cancel has no effect. The
        // highlight is removed while its index is still valid. Then the result locations are
        // released, the counters and labels are reset, and both search bars are hidden. Finally
        // the subclass hook runs and the main menu comes back.
        if (isInSearchMode) {
            isInSearchMode = false;
            removeSearchHighlightAndClearScreen();
            cleanUpSearchLocations();
            currentPositionInSearchResult = 0;
            searchResultText.setText("");
            searchCurrentPageText.setText("");
            makeSearchResultMenuInvisible();
            makeSearchMenuInvisible();
            onSearchCanceled(clearSearchResultMenu);
            makeMenuVisible();
        }
    }

    /**
     * Check the bookmarks in the current visible area for existing dogears.
     *
     * @param startPageNum     The current shown page.<br>
     *                         This has to be a starting index 0.
     * @param numOfVisiblePage The number of visible pages.
     */
    protected void checkForDogEarsOnPages(double startPageNum, double numOfVisiblePage) {
        // Cancelling the older task keeps a slow result for a page the reader has already left
        // from being the one that toggles the dogear.
        if (checkForDogEarsTask != null) {
            checkForDogEarsTask.cancel(true);
        }
        checkForDogEarsTask = new CheckForDogEarsTask();
        // The plain execute() call uses AsyncTask's default serial executor. The text search uses
        // the thread-pool executor instead.
        checkForDogEarsTask.execute(startPageNum, numOfVisiblePage);
    }

    /**
     * Clean up search locations to free memory and set to null
     */
    private void cleanUpSearchLocations() {
        // Each result pair holds a start and an end Location that both need release(). Setting the
        // list to null afterwards is what makes the next and previous handlers ignore presses.
        if (searchResultLocations != null) {
            for (Pair<Location, Location> location : searchResultLocations) {
                location.first.release();
                location.second.release();
            }

            searchResultLocations = null;
        }
    }

    /**
     * The base version only stops a pending dogear check, so it does not keep working on a
     * document that is going away. deleteDocument calls this before removing files, and subclasses
     * can extend it.
     */
    protected void closeDocument() {
        // cancel a running dogear check
        if (checkForDogEarsTask != null) {
            checkForDogEarsTask.cancel(true);
        }

    }

    /**
     * Deregister screen rotation sensor listener
     *
     * @see #activateRotationListener().
     */
    private void deregisterRotationListener() {

        // Resetting the last-hint degree to -1 makes hasRotationDirectionChanged treat the first
        // reading as a change once listening starts again.
        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorListener.setRoationDegreeAtLastShownHint(-1);
        }
    }



    /**
     * Deletes the file referenced by this object
     *
     * @return True if the file was deleted, false otherwise
     */
    protected boolean deleteDocument() {
        // Returns false when the file is missing or its path lacks the checked directory fragment.
        // Only files under that fragment are deleted. closeDocument runs first, so a pending
        // dogear check stops before the files disappear.
        final String filePath = deliverable.getContentPath();
        File file = new File(filePath);
        if (file.exists()) {
            closeDocument();
            // only delete books inside the app's content directory
            if (filePath.contains(".telekom/pageplace")) {
                return FileUtils.deleteFileRecursive(filePath, this);
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Find all the common views for the viewer.
     */
    private void findCommonViews() {
        // Must run after handleIntent, because it reads deliverable for the share button and the
        // adapters. It must also run before initMainMenuViews, which attaches listeners to the
        // views found here. It ends by building the list adapters and the menu animation
        // controller from those views.
        container = findViewById(R.id.container);

        // main menu
        mainMenu = (LinearLayout) findViewById(R.id.viewer_main_menu);
        headMenu = findViewById(R.id.headMenuContainer);




        // main menu button
        mainMenuButtonBack = (ImageView) findViewById(R.id.application_viewer_back_to_lib);
        mainMenuButtonSearch = (ImageView) findViewById(R.id.application_viewer_search);
        mainMenuButtonSyntheticSpread = (ImageView) findViewById(R.id.application_viewer_synthetic_spread);
        // The spread icon starts from the stored preference. Whether the button is shown at all is
        // decided later in initMainMenuViews, where only EPUB3 shows it.
        if (ApplicationPreferencesManager.getInstance().getPrefsSyntheticSpread()) {
            mainMenuButtonSyntheticSpread.setImageResource(R.drawable.ab_synthetic_spread_enabled_stateful);
        }



        mainMenuButtonFontsettings = (ImageView) findViewById(R.id.application_viewer_fontsettings);
        mainMenuButtonBrightness = (ImageView) findViewById(R.id.application_viewer_brightness);
        mainMenuEnhancedEReader = (ImageView) findViewById(R.id.application_viewer_enhanced_ereader);
        if (!BrandHelper.isTolino()) {
            mainMenuEnhancedEReader.setVisibility(View.GONE);
        }
        mainMenuLockScreenOrientation = (ImageView) findViewById(R.id.application_viewer_rotationlock);

        mainMenuShare = (ImageView) findViewById(R.id.application_viewer_share);
        // EDATA deliverables keep the share button's space in the layout but cannot share.
        if (deliverable.getPublishingType() == PublishingType.EDATA) {
            mainMenuShare.setVisibility(View.INVISIBLE);
        }
        mainMenuButtonBuyExtract = (Button) findViewById(R.id.viewer_main_menu_button_buy_extract);

        // Content menu
        contentListArea = (ContentMenuView) findViewById(R.id.viewer_content_menu_view);

        contentListMarker = (ListView) contentListArea.findViewById(R.id.viewer_content_list_marker_list);
        contentListToc = (ListView) contentListArea.findViewById(R.id.viewer_content_list_toc_list);
        contentListDogear = (ListView) contentListArea.findViewById(R.id.viewer_content_list_dogear_list);
        viewFlow = contentListArea.getViewFlow();


        // currentMenuView must be updated before toggleEditModeButton, which switches on it.
        // indexOfSlider is seeded from the current page only while it is still 0. It then goes to
        // the table-of-contents adapter as the page to mark.
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(int position) {
                currentMenuView = position;
                if (indexOfSlider == 0) {
                    indexOfSlider = getCurrentPageNumber();
                }

                tocListHandler.setCurrentPage(indexOfSlider);
                toggleEditModeButton();
            }

            // Any swipe between list pages takes both bookmark lists out of edit mode and hides
            // both header buttons.
            @Override
            public void onMove() {
                hideEditMode();
            }
        });

        // The ready button and the edit button both call toggleEditMode. Which list they affect
        // depends on the page the pager shows.
        menuHeaderReadyButton = (Button) findViewById(R.id.viewer_content_list_bar_button_ready);
        menuHeaderReadyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleEditMode();
            }
        });
        menuHeaderEditButton = (ImageButton) findViewById(R.id.viewer_menu_edit_icon);
        menuHeaderEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleEditMode();
            }
        });

        // back to page navigation
        menuButtonReturnToPage = findViewById(R.id.viewer_back_to_prev_location);
        menuButtonReturnToPage.setEnabled(false);

        // Content menu Button
        ImageButton indexMenuBackButton = (ImageButton) findViewById(R.id.home_button_on_index_menu);
        indexMenuBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so it follows backPressed's order; with the content
                // list open, this closes the list.
                onBackPressed();

            }
        });

        menuBookMarkButton = (ImageView) findViewById(R.id.viewer_toc);
        bottomBar = findViewById(R.id.bottomMenuContainer);
        // epub bottom bar menu
        readerBottomBar = (RelativeLayout) findViewById(R.id.reader_bottom_bar);

        textPositionView = (TextView) findViewById(R.id.application_viewer_bottom_textposition);

        findSearchMenuViews();

        // context menu
        contextMenuLayout = (RelativeLayout) findViewById(R.id.reader_activity_context_menu);


        // initAdapters reads document, which can still be null at this point. In that case getToc
        // builds an empty table for non-EPUB3 intents.
        initAdapters();

        // The controller receives the container, head menu, context menu and bottom bar, so all of
        // them must already be found when this runs.
        menuAnimationController = new MenuAnimationController(this, container, headMenu, contextMenuLayout, bottomBar);
    }

    /**
     * Returns the controller which handles the open/close/toggle animations of the menus.
     *
     * @return the menu animation controller
     */
    protected MenuAnimationController getMenuAnimationController() {
        return menuAnimationController;
    }

    /**
     * Build the table of contents object
     *
     * @return TableOfContents
     */
    private TableOfContents getToc() {
        // The source is chosen by intent action. For EPUB3, the container is looked up by the id
        // in the extras, its default package is kept in pckg and its navigation table is wrapped.
        // Otherwise the loaded document's entries for this deliverable are used, or an empty list
        // when no document is open. For EPUB3 the result is null when the extras or the container
        // are missing.
        TableOfContents ret = null;
        Intent i = getIntent();
        if (UIConstants.ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE.equals(i.getAction())) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.getString(Constants.BOOK_NAME);
                long containerId = bundle.getLong(Constants.CONTAINER_ID);
                final Container container = ContainerHolder.getInstance().get(containerId);
                if (container != null) {
                    pckg = container.getDefaultPackage();
                    navigationTable = pckg.getTableOfContents();
                    ret = new Epub3TableOfContents(navigationTable);
                }
            }
        } else {
            // An empty list instead of null lets the adapter work before the document has loaded.
            if (document == null) {
                List<BeanTocEntry> dummy = new ArrayList<BeanTocEntry>();
                ret = new RmsdkTableOfContents(dummy);
            } else {
                ret = new RmsdkTableOfContents(document.getTocEntries(deliverable.getPrimaryKey()));
            }
        }
        return ret;
    }

    /**
     * Initialize content adapters.
     */
    private void initAdapters() {
        // The page suffix differs for epub and other document types and is shared by all three
        // adapters. The dogear and marker adapters each get their own helper over the same
        // document, both with the same BookmarkListener, which handles deletes and edits for
        // either list. The table-of-contents adapter starts with -1.0 as its page value.
        String pagePositionSuffix;
        if (deliverable.getType() == DocumentType.epub) {
            pagePositionSuffix = getString(R.string.viewer_content_list_page_suffix_epub);
        } else {
            pagePositionSuffix = getString(R.string.viewer_content_list_page_suffix_pdf);
        }

        BookmarkListener bookmarkListener = new BookmarkListener();
        // init dogear adapter
        BookmarksAdapterHelper dogearBmt = new BookmarksAdapterHelper(this, document, getLayoutInflater(), pagePositionSuffix, bookmarkListener, bookmarkListener);
        dogearListAdapter = new BookmarkListAdapter(dogearBmt);
        contentListDogear.setAdapter(dogearListAdapter);
        contentListDogear.setOnItemClickListener(new BookmarkListElementClickListener());

        // init TOC
        tocListHandler = new TableOfContentsListAdapter(this, getLayoutInflater(), pagePositionSuffix, -1.0, getToc());
        contentListToc.setAdapter(tocListHandler);
        contentListToc.setOnItemClickListener(new TocListElementClickListener());

        // init comment list adapter
        BookmarksAdapterHelper markerBmt = new BookmarksAdapterHelper(this, document, getLayoutInflater(), pagePositionSuffix, bookmarkListener, bookmarkListener);
        markerListAdapter = new BookmarkListAdapter(markerBmt);
        contentListMarker.setAdapter(markerListAdapter);
        contentListMarker.setOnItemClickListener(new BookmarkListCommentElementClickListener());
    }

    /** Find all search related views */

    private void findSearchMenuViews() {
        // Besides finding the views, it wires the keyboard's search action to preprocessSearch and
        // keeps the clear button in step with the field.
        searchMenuTop = (RelativeLayout) findViewById(R.id.viewer_search_menu_top);
        searchMenuBottom = (RelativeLayout) findViewById(R.id.viewer_search_menu_bottom);
        searchResultText = (GuedaTextView) findViewById(R.id.viewer_search_menu_search_result_text);
        searchCurrentPageText = (GuedaTextView) findViewById(R.id.viewer_search_menu_current_page_text);
        searchResultNextButton = (ImageView) findViewById(R.id.viewer_search_menu_button_next);
        searchResultPreviousButton = (ImageView) findViewById(R.id.viewer_search_menu_button_previous);
        searchInputField = (EditText) findViewById(R.id.viewer_search_menu_inputfield);
        searchInputClearButton = (ImageView) findViewById(R.id.viewer_search_menu_delete_input_button);
        searchInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_SEARCH is consumed and closes the keyboard. Other editor actions
                // return false, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    preprocessSearch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInputField.getWindowToken(), 0);
                    handled = true;


                }
                return handled;
            }
        });
        searchInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text, e.g. typing one
                // character shows it and deleting it hides it again.
                if (s.length() == 0) {
                    searchInputClearButton.setVisibility(View.GONE);
                } else {
                    searchInputClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchCancelButton = (ImageView) findViewById(R.id.viewer_search_menu_button_cancel);
    }

    /**
     * Return metrics of currently used default display.
     */
    protected DisplayMetrics getMetricsOfCurrentDefaultDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private int getOrientationReverseLandscape() {
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    private int getOrientationReversePortrait() {
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    /**
     * Get the publishing type of the given deliverable.
     * <p>
     * This method caches the publishing type so it does not need to access the database via {@code DataFacade} for a lookup.
     * </p>
     *
     * @param deliverable to get the publishing type. If param is {@code null} this method returns {@code null}
     * @return publishing type oof the deliverable or {@code null} when deliverable is {@code null}
     * @see PublishingType
     */
    protected PublishingType getPublishingTypeFromDeliverable(final BeanDeliverable deliverable) {
        // The cache does not check which deliverable is passed. After the first non-null lookup,
        // the same type comes back for any later non-null argument, and a null argument still
        // gives null.
        PublishingType type = null;
        if (deliverable != null) {
            if (publishingType == null) {
                final long pkPublishing = deliverable.getFKeyPublishing();
                publishingType = DataFacade.getPublishingById(pkPublishing).getType();
            }
            type = publishingType;
        }
        return type;
    }

    /**
     * A viewer started by an external intent ignores this, so neither the close button nor the
     * buy-extract follow-up closes it.
     */
    private void handleCloseButtonClick() {
        if (!viewerStartedByExternalIntent) {
            wasReaderClosed = true;
            finish();
        }
    }

    /**
     * Handle the intent which was given to the activity at its launch.<br>
     * If the intent contains necessary information to identify the deliverable to open,
     * the deliverable is searched and assigned to the activity.<br>
     * If necessary information is missing or the deliverable was invalid then an exception is thrown.
     *
     * @param intent The intent used to start the activity.
     */
    private void handleIntent(final Intent intent) {
        // Accepts only the three viewer actions; any other action throws. A missing key (-1)
        // finishes the activity instead of throwing, and onCreate detects that through
        // isFinishing. If loadDeliverable fails, filePath keeps whatever value it had, and only a
        // null or empty path throws.
        if (intent == null) {
            throw new IllegalArgumentException("Parameter intent is not allowed to be null.");
        }
        final String action = intent.getAction();
        // Read on every call, so onNewIntent also refreshes it.
        viewerStartedByExternalIntent = intent.getBooleanExtra(UIConstants.EXTRA_FROM_EXTERNAL_FLAG, false);
        if (UIConstants.ACTION_START_PDF_VIEWER_FROM_DELIVERABLE.equals(action) || UIConstants.ACTION_START_EPUB_VIEWER_FROM_DELIVERABLE.equals(action) || UIConstants.ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE.equals(action)) {
            final long pkDeliverable = intent.getLongExtra(
                    UIConstants.EXTRA_PK_DELIVERABLE, -1);
            if (pkDeliverable != -1) {
                if (loadDeliverable(pkDeliverable)) {
                    filePath = deliverable.getContentPath();
                }
                if (filePath == null || filePath.length() == 0) {
                    throw new IllegalArgumentException(
                            "filePath is not allowed to be null or empty.");
                }
                // file path has to be a valid uri, so convert it here
                filePath = Uri.fromFile(new File(filePath)).toString();
            } else {
                if (ApplicationProperties.isDebug()) {
                    Log.w(LOG_TAG,
                            "Invalid deliverable primary key given by intent.");
                }
                // The activity finishes without throwing, so onCreate's isFinishing check stops
                // the rest of setup.
                finish();
            }
        } else {
            throw new IllegalArgumentException(
                    "BasicViewerActivity was started with the wrong action.");
        }
    }

    /**
     * A stored value of -1 means no reference yet and counts as a change. Otherwise both angles
     * are shifted by 360 on the near side of the wrap point for the current display rotation, so
     * they compare on one continuous range. Example at ROTATION_0 with a tolerance of 10: 170
     * becomes 530 while 350 stays 350, and their gap of 180 reaches the threshold of 160.
     * ROTATION_180 gets no shift.
     */
    private boolean hasRotationDirectionChanged(float zRotationValue, int zRotationValuePast, int TOLERANCE) {
        boolean hasChanged = false;
        if (zRotationValuePast == -1) {
            hasChanged = true;
        } else {

            if (currentDisplayRotation == Surface.ROTATION_0) {

                if (zRotationValue < 180) {
                    zRotationValue = zRotationValue + 360;
                }
                if (zRotationValuePast < 180) {
                    zRotationValuePast = zRotationValuePast + 360;
                }
            } else if (currentDisplayRotation == Surface.ROTATION_90) {
                if (zRotationValue < 90) {
                    zRotationValue = zRotationValue + 360;
                }
                if (zRotationValuePast < 90) {
                    zRotationValuePast = zRotationValuePast + 360;
                }
            } else if (currentDisplayRotation == Surface.ROTATION_270) {
                if (zRotationValue > 270) {
                    zRotationValue = zRotationValue - 360;
                }
                if (zRotationValuePast > 270) {
                    zRotationValuePast = zRotationValuePast - 360;
                }
            }
            // The threshold shrinks as the tolerance grows: 180 - 2 * 10 = 160 degrees for the
            // value validateOrientation passes.
            if (Math.abs(zRotationValue - zRotationValuePast) >= 180 - 2 * TOLERANCE) {
                hasChanged = true;
            }
        }

        return hasChanged;
    }

    private void hideBottomLayouts() {

    }

    /**
     * Hide the content list with animation.
     */
    private void hideContentList() {
        // The null check lets back handling work even if the content area was never found.
        if (contentListArea != null) {
            contentListArea.removeWithAnimation();
        }
    }

    /**
     * Initializes all necessary functions and data for dog ears, needs to be implemented for each document type because of the different highlighting methods
     */
    protected void initDogearController() {
        // init dogears
        if (dogearControl != null) {
            dogearControl = null;
        }

        // Each call builds a fresh controller with a new listener and replaces the previous one.
        // Without a deliverable the field ends up null.
        if (deliverable != null) {
            dogearControl = new ControllerDogears(deliverable);
            dogearControl.addEventListener(new DogEarControlListener());
        }
    }

    /**
     * EMPTY VIEW, if the item list is empty
     *
     * @param listView
     */
    private void initEmptyView(Configuration config, ListView listView, int text, int icon, int size) {
        // The empty view, icon and text are looked up in the list's parent, so each list needs its
        // own parent containing these ids. In landscape the icon is hidden; in portrait only its
        // image is set.
        LinearLayout emptyView = (LinearLayout) ((ViewGroup) listView.getParent()).findViewById(R.id.viewer_content_list_list_empty_view);
        ImageView emptyViewIcon = (ImageView) ((ViewGroup) listView.getParent()).findViewById(R.id.viewer_content_list_list_empty_view_icon);
        TextView emptyViewText = (TextView) ((ViewGroup) listView.getParent()).findViewById(R.id.viewer_content_list_list_empty_view_text);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            emptyViewIcon.setVisibility(View.GONE);
        } else {
            emptyViewIcon.setImageResource(icon);
        }
        emptyViewText.setText(text);
        listView.setEmptyView(emptyView);

    }

    /**
     * Initialize the content lists.
     * <p>Init TOC, Marker and Dogears.</p>
     */
    private void initContentLists() {
        // Runs each time the content menu opens, so all three lists show the current dogears,
        // markers and table of contents.
        toggleEditModeButton();
        handleTOCButtonClick();
        handleMarkerButtonClick();
        handleDogearButtonClick();
    }

    private void handleDogearButtonClick() {
        // Without a dogear controller the list gets an empty collection, so its empty view
        // appears.
        List<BeanDogear> dogears = new ArrayList<BeanDogear>();
        if (dogearControl != null) {
            dogears = dogearControl.getDogears();
        }
        final int textId = R.string.viewer_content_list_empty_list_text_dogears;
        showBookmarks(dogears, new ArrayList<BeanComment>(), textId);
    }

    private void handleMarkerButtonClick() {
        // Highlights come from documentControl; without it the marker list shows its empty view.
        // The empty text differs between epub and other document types.
        List<BeanComment> comments = new ArrayList<BeanComment>();
        if (documentControl != null) {
            comments = documentControl.getAllHighlights();
        }
        final int textId;
        if (deliverable.getType() == DocumentType.epub) {
            textId = R.string.viewer_content_list_empty_list_text_marker;
        } else {
            textId = R.string.viewer_content_list_empty_list_text_marker_pdf;
        }
        showBookmarks(new ArrayList<BeanDogear>(), comments, textId);
    }

    private void handleTOCButtonClick() {
        // For EPUB3, the table of contents and bookmarks come from the reader fragment found by
        // its class-name tag, which must be attached, and the dogear adapter receives those
        // bookmarks. Other types rebuild the table through getToc.
        if (UIConstants.ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE.equals(getIntent().getAction())) {
            ReaderFragment rf = (ReaderFragment) getFragmentManager().findFragmentByTag("com.meldalio.tolino.reader.fragments.ReaderFragment");
            TableOfContents toc = rf.getToc();
            rf.refreshActivChapter();
            // fill the TOC and UC list into the adapters
            // load BMs
            dogearListAdapter.setReadiumBookmarks(rf.getBookmarks());
            tocListHandler.setTocEntries(toc);
        } else {
            tocListHandler.setTocEntries(getToc());
        }
        // After the entries are set, the list scrolls back to its first entry and is redrawn.
        initEmptyView(getResources().getConfiguration(), contentListToc, R.string.viewer_content_list_empty_list_text_toc, R.drawable.viewer_content_list_list_empty_view_icon_toc, tocListHandler.getCount());
        contentListToc.setSelection(0);
        contentListToc.invalidate();

    }

    /**
     * Initialize the main menu views.<br>
     * All buttons are listened and handled.
     */
    protected void initMainMenuViews() {
        // Requires findCommonViews to have run. Listeners are attached first; visibility per
        // reader type is decided afterwards, and the search bar buttons are wired at the end.
        final MainMenuButtonClickListener mainMenuButtonClickListener = new MainMenuButtonClickListener();
        //close button
        mainMenuButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();

            }
        });
        // search button
        mainMenuButtonSearch.setOnClickListener(mainMenuButtonClickListener);
        // initialize enhanced reading mode button
        mainMenuEnhancedEReader.setOnClickListener(new EnhancedEReaderListener());
        // initialize lock screen orientation function
        mainMenuLockScreenOrientation.setOnClickListener(new LockScreenRotationListener());

        // initialise Share button
        mainMenuShare.setOnClickListener(new ShareListener());

        // font button
        mainMenuButtonFontsettings.setOnClickListener(new FontSettingsListener());
        //spread preference button
        mainMenuButtonSyntheticSpread.setOnClickListener(new SyntheticSpreadListener());

        // brightness button
        mainMenuButtonBrightness.setOnClickListener(new BrightnessListener());
        //buy extract button
        mainMenuButtonBuyExtract.setOnClickListener(mainMenuButtonClickListener);
        //bookmarks button
        menuBookMarkButton.setOnClickListener(mainMenuButtonClickListener);
        // consume all touches on the bottom bar
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sliderSeekbar = ((SeekBar) findViewById(R.id.viewer_change_page_seekbar));

        // The spread toggle starts hidden for every type and is shown again below only for EPUB3.
        mainMenuButtonSyntheticSpread.setVisibility(View.GONE);
        if (getReaderType() == ReaderType.PDF) {
            mainMenuButtonFontsettings.setVisibility(View.GONE);
            mainMenuButtonSearch.setVisibility(View.GONE);
        }

        if (getReaderType() == ReaderType.EPUB3) {
            mainMenuButtonSearch.setVisibility(View.GONE);
            mainMenuButtonSyntheticSpread.setVisibility(View.VISIBLE);
        }

        mainMenuButtonBuyExtract.setVisibility(View.GONE);
        // The purchase URL is fetched only for EXTRACT deliverables. An empty or null URL leaves
        // the buy button hidden.
        if (getPublishingTypeFromDeliverable(deliverable) == PublishingType.EXTRACT) {
            purchaseUrl = DataFacade.getExtractPurchaseUrl(deliverable.getPrimaryKey());
            if (purchaseUrl != null && !"".equals(purchaseUrl)) {
                mainMenuButtonBuyExtract.setVisibility(View.VISIBLE);
            }
        }
        initSearchMenuViews();
    }

    private void initSearchMenuViews() {
        final SearchMenuButtonListener searchMenuButtonListener = new SearchMenuButtonListener();
        searchResultNextButton.setOnClickListener(searchMenuButtonListener);
        searchResultPreviousButton.setOnClickListener(searchMenuButtonListener);
        searchInputClearButton.setOnClickListener(searchMenuButtonListener);
        searchCancelButton.setOnClickListener(searchMenuButtonListener);
    }

    /**
     * Check if activity is currently in search mode.
     *
     * @return true if user started search
     */
    public boolean isInSearchMode() {
        return isInSearchMode;
    }

    /**
     * Check if screen rotation should be locked
     *
     * @return boolean RotationScreenLock
     */
    private boolean isScreenRotationLocked() {
        return ApplicationPreferencesManager.getInstance().isPrefScreenRotationLockActive();
    }

    /**
     * A null view counts as not visible. This lets the lights-out check run in onCreate before any
     * view has been found.
     */
    private boolean isViewVisibleSafe(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Load the deliverable using the given primary key.
     *
     * @param pkDeliverable Primary key of the deliverable.
     * @return {@code true} if the loading was successful, {@code false} otherwise.
     */
    private boolean loadDeliverable(long pkDeliverable) {
        // Any exception while loading the deliverable, its dogears or its font settings is logged
        // and reported as false. deliverable may already be assigned when a later step fails.
        boolean didLoadSucceed = true;
        try {
            deliverable = DataFacade.getDeliverable(pkDeliverable);
            deliverable.setDogears(DataFacade.getDogearsByDeliverable(this,
                    deliverable, getString(R.string.reader_activity_dogear)));
            loadDocumentSettings();

        } catch (Exception e) {
            Logger.e(e);
            didLoadSucceed = false;
        }
        return didLoadSucceed;
    }

    /**
     * Load the necessary values for the document settings.
     */
    private void loadDocumentSettings() {
        // The font settings combine the deliverable's stored values with the preferences.
        // storeDeliverableChanges reads them, so they must be set before any save.
        if (deliverable != null) {
            currentFontSettings = DocumentFontSettings.fromDeliverableAndPreferences(deliverable);
        }
    }

    /**
     * Move the main menu and the head menu out of screen.
     * <p>Animations will be played while the views are moved.</p>
     *
     * @param actionAfterHide The runnable to execute after the animation is finished.<br>
     *                        If null is passed, nothing will be executed.
     */
    protected void makeMenuInvisible(final Runnable actionAfterHide) {
        // With a top menu attached, that menu is closed first and carries the runnable in a
        // TopMenuCloseAndCloseActionbar event. onEventTopMenuClosed then calls hideActionBarMenu
        // with it. Without a top menu, the action bar is hidden at once.
        if (getTopMenu() != null) {
            getTopMenu().removeWithAnimation(new TopMenuCloseAndCloseActionbar(actionAfterHide));
        } else {
            hideActionBarMenu(actionAfterHide);
        }
    }

    protected boolean isMenuVisible() {
        return headMenu.getVisibility() == View.VISIBLE && mainMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * When the menus are not both visible, the runnable runs at once, so callers such as the
     * search button still get their follow-up. Otherwise running animations are cleared and the
     * hide starts. When the head animation ends, both menus and the context menu go GONE,
     * lights-out mode is recomputed and the runnable runs.
     */
    private void hideActionBarMenu(final Runnable actionAfterHide) {
        if (isMenuVisible()) {
            if (headMenu.getAnimation() != null) {
                headMenu.clearAnimation();
            }

            if (mainMenu.getAnimation() != null) {
                mainMenu.clearAnimation();
            }

            if (headMenu.getVisibility() != View.GONE && mainMenu.getVisibility() != View.GONE) {
                // The page slider stays disabled until makeMenuVisible turns it on again.
                sliderSeekbar.setEnabled(false);
                final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        final Animation mainMenuHideAnimation = AnimationUtils.loadAnimation(
                                BasicViewerActivity.this,
                                R.anim.viewer_main_menu_hide_animation);
                        final Animation headMenuHideAnimation = AnimationUtils.loadAnimation(
                                BasicViewerActivity.this,
                                R.anim.viewer_head_menu_hide_animation);
                        headMenuHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Visibility changes only when the animation ends, so
                                // isMenuVisible still reports true while the menus slide out.
                                headMenu.setVisibility(View.GONE);
                                mainMenu.setVisibility(View.GONE);
                                contextMenuLayout.setVisibility(View.GONE);
                                setLightsOutModeAccordingToCurrentlyVisibleViews();

                                if (actionAfterHide != null) {
                                    actionAfterHide.run();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        headMenu.startAnimation(headMenuHideAnimation);
                        mainMenu.startAnimation(mainMenuHideAnimation);

                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {

                    }
                };

                // With the context menu shown, hiding waits for toggleContextMenu's listener.
                // Otherwise onAnimationEnd is called directly; its body does not read the null
                // argument.
                if (contextMenuLayout.isShown()) {
                    toggleContextMenu(animatorListener);
                } else {
                    animatorListener.onAnimationEnd(null);
                }

            }
        } else if (actionAfterHide != null) {
            actionAfterHide.run();
        }
    }




    /**
     * Move the main menu and the head menu in the visible state.
     * <p>Animations will be played while the views are moved.</p>
     */
    protected void makeMenuVisible() {
        // The slider is enabled again even when the menus are already showing. The show animations
        // run only when both menus are hidden, while the controller's show and the lights-out
        // update run every time.
        sliderSeekbar.setEnabled(true);
        if (headMenu.getVisibility() != View.VISIBLE && mainMenu.getVisibility() != View.VISIBLE) {
            if (headMenu.getAnimation() != null) {
                headMenu.clearAnimation();
            }

            if (mainMenu.getAnimation() != null) {
                mainMenu.clearAnimation();
            }

            final Animation mainMenuShowAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.viewer_main_menu_show_animation);
            final Animation headMenuShowAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.viewer_head_menu_show_animation);
            headMenu.setVisibility(View.VISIBLE);
            mainMenu.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            headMenu.startAnimation(headMenuShowAnimation);
            mainMenu.startAnimation(mainMenuShowAnimation);
        }
        menuAnimationController.show();
        setLightsOutModeAccordingToCurrentlyVisibleViews();

    }

    /**
     * The top search bar goes GONE only when its animation ends. The keyboard is hidden either
     * way.
     */
    private void makeSearchMenuInvisible() {
        if (searchMenuTop.getAnimation() != null) {
            searchMenuTop.clearAnimation();
        }
        if (searchMenuTop.getVisibility() != View.GONE) {
            final Animation searchMenuTopHideAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.viewer_head_menu_hide_animation);
            searchMenuTopHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    searchMenuTop.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            searchMenuTop.startAnimation(searchMenuTopHideAnimation);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInputField.getWindowToken(), 0);
    }

    /**
     * Move the search menu in the state visible.
     * <p>Animations will be played while the views are moved.</p>
     */

    private void makeSearchMenuVisible() {
        // The bar is not shown while the content list is open. The keyboard is requested only when
        // the content list is hidden.
        if (searchMenuTop.getVisibility() != View.VISIBLE && contentListArea.getVisibility() != View.VISIBLE) {
            if (searchMenuTop.getAnimation() != null) {
                searchMenuTop.clearAnimation();
            }

            final Animation headMenuShowAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.viewer_head_menu_show_animation);
            searchMenuTop.setVisibility(View.VISIBLE);
            searchMenuTop.startAnimation(headMenuShowAnimation);
            setLightsOutModeAccordingToCurrentlyVisibleViews();
        }
        // request focus on searchInputField only if the content list is not visible
        if (contentListArea.getVisibility() != View.VISIBLE) {
            searchInputField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInputField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Move the search result menu in the state invisible.
     * <p>Animations will be played while the views are moved.</p>
     */
    private void makeSearchResultMenuInvisible() {
        // Lights-out mode is recomputed only after the bar reaches GONE, because isViewVisibleSafe
        // would still count it as visible during the animation.
        if (searchMenuBottom.getAnimation() != null) {
            searchMenuBottom.clearAnimation();
        }
        if (searchMenuBottom.getVisibility() != View.GONE) {
            final Animation searchMenuBottomHideAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.viewer_main_menu_hide_animation);
            searchMenuBottomHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    searchMenuBottom.setVisibility(View.GONE);
                    setLightsOutModeAccordingToCurrentlyVisibleViews();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            searchMenuBottom.startAnimation(searchMenuBottomHideAnimation);
        }
    }

    /**
     * Move the search result menu in the state visible.
     * <p>Animations will be played while the views are moved.</p>
     */
    private void makeSearchResultMenuVisible() {
        // setVisibility comes before startAnimation, so the animation runs on a shown view and the
        // lights-out check counts the bar right away.
        if (searchMenuBottom.getVisibility() != View.VISIBLE) {
            if (searchMenuBottom.getAnimation() != null) {
                searchMenuBottom.clearAnimation();
            }

            final Animation mainMenuShowAnimation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.viewer_main_menu_show_animation);
            searchMenuBottom.setVisibility(View.VISIBLE);
            searchMenuBottom.startAnimation(mainMenuShowAnimation);
            setLightsOutModeAccordingToCurrentlyVisibleViews();
        }
    }

    /**
     * Mark the deliverable as last opened deliverable
     */
    private void markAsCurrentReadingOnServer() {
        // Only send the currentReading if it is a book eBook
        PublishingType publishingType = getPublishingTypeFromDeliverable(deliverable);

        // Only BOOK deliverables with a real primary key (not -1) are reported as the current
        // reading.
        if (publishingType != null && publishingType == PublishingType.BOOK) {
            // Sync the deliverable id with the backend
            if (deliverable.getPrimaryKey() != -1) {
                DataFacade.sendCurrentReadingToServer(deliverable, TokenManager.getInstance());
            }
        }
    }

    /**
     * Update the recent list after pausing.
     */
    protected void updateRecents(BeanDeliverable deliverable) {

        // The extra defaults to true, so only launches that pass false explicitly skip the recent
        // list. Each call writes the deliverable's current data, including progress.
        if (getIntent().getBooleanExtra(OpenReaderActivity.EXTRA_DOCUMENT_ADD_TO_RECENT, true)) {
            final ContentValues values = new ContentValues();
            values.put(RecentActivitiesContract.RecentActivities.AUTHOR, deliverable.getAuthorString());
            values.put(RecentActivitiesContract.RecentActivities.MEDIA_TYPE_KEY, MediaType.BOOKS.getStringType()); // only book type
            values.put(RecentActivitiesContract.RecentActivities.TITLE, deliverable.getTitle());
            // The front cover URL is preferred, with the scaled cover as the fallback when it is
            // null.
            values.put(RecentActivitiesContract.RecentActivities.URL, deliverable.getFrontcoverUrl() != null ? deliverable.getFrontcoverUrl() : deliverable.getScaledcoverUrl());
            values.put(RecentActivitiesContract.RecentActivities._ID, deliverable.getPrimaryKey());
            values.put(RecentActivitiesContract.RecentActivities.CONTENT_PATH, deliverable.getContentPath());
            values.put(RecentActivitiesContract.RecentActivities.PROGRESS, getProgressInBook());
            // The insert is skipped when no provider client can be acquired for the recent list
            // URI.
            if (getContentResolver().acquireContentProviderClient(RecentActivitiesContract.RecentActivities.CONTENT_URI) != null) {
                getContentResolver().insert(RecentActivitiesContract.RecentActivities.CONTENT_URI,
                        values);
            }
        }
    }

    /**
     * Get the progress of this book on scala with 100
     *
     * @return integer progress in book
     */
    private int getProgressInBook() {
        // The percentage is truncated toward zero, e.g. page 57 of 200 gives 57 / 200.0 * 100 =
        // 28.5, stored as 28. A negative page count gives 0. A count of 0 divides by zero in
        // floating point: page 0 gives NaN, which the cast makes 0, and any later page gives
        // Infinity, which the cast makes Integer.MAX_VALUE.
        int progress;
        if (deliverable.getPageCount() >= 0) {
            progress = (int) (deliverable.getCurrentPage() / (double) deliverable.getPageCount() * 100);
        } else {
            progress = 0;
        }
        return progress;
    }

    /**
     * The label update and the recent-list write are posted with runOnUiThread because views may
     * only be changed on the UI thread.
     */
    public void onPageChangedEventReceived(final ViewerPositionChanged position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textPositionView.setText(position.getText());
                updateRecents(deliverable);
            }
        });

    }

    @Override
    protected void onStop() {
        // With the brand check passing, enhanced reading mode is turned off on every stop and the
        // icon is reset to match. The top menu's screenshot is released after super.onStop.
        if (BrandHelper.isTolino()) {
            mainMenuEnhancedEReader.setImageResource(R.drawable.enhanced_ereading_normal);
            DeviceUtils.disableEnhancedEreadingMode(getApplicationContext());
        }


        super.onStop();
        if (topMenuFragment!=null){
        topMenuFragment.destroyScreenshot();
        }

    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Each press undoes one layer, in this order: the open content list, an animated top menu,
     * then search mode. Only when none of these applies does the reader close with a slide-out
     * transition.
     */
    protected void backPressed() {
        if (contentListArea != null && contentListArea.getVisibility() == View.VISIBLE) {
            hideContentList();
        }
        else if(topMenuFragment != null && topMenuFragment.isVisible() && topMenuFragment.isWithAnimation()){
            topMenuFragment.removeWithAnimation();
        }
        else if (isInSearchMode) {
            cancelSearch(false);
        }
        else {
            wasReaderClosed = true;
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
            finish();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // seekbarChangeListener is not assigned in this class, hence the null check before passing
        // it the new display metrics.
        if (seekbarChangeListener != null) {
            seekbarChangeListener.onDisplayChanged(getApplicationContext(), getMetricsOfCurrentDefaultDisplay());
        }
        adjustEmptyView(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent loads the deliverable and may finish the activity, in which case setup
        // stops at the isFinishing check. View lookup, menu wiring and the subclass menu hooks
        // follow in that order, and the rotation observer is created last so onResume can register
        // it.
        super.onCreate(savedInstanceState);
        setLightsOutModeAccordingToCurrentlyVisibleViews();
        disableVolumeControl();
        handleIntent(getIntent());
        // Stops setup when handleIntent finished the activity because the intent had no
        // deliverable key.
        if (isFinishing()) {
            return;
        }
        findCommonViews();
        initMainMenuViews();
        initMainMenuContextMenu();
        initContextMenuTabs();

        FirstTimeUsagePopupFactory.initialize(this, container, FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
        updateRecents(deliverable);
        autoRotationContentObserver = new AutoRotationContentObserver(new Handler());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the deliverable, file path and external flag are refreshed. The views and adapters
        // keep what onCreate built.
        handleIntent(intent);
    }

    /**
     * The dialog's button dismisses it, marks the reader as closed and finishes the activity.
     */
    protected DialogFragment createViewerErrorDialog() {
        DialogInterface.OnClickListener errorCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                wasReaderClosed = true;
                finish();

            }
        };
        return BooksDialogFactory.createViewerErrorDialog(this, errorCancelListener);
    }

    /**
     * Two exits. Cancel closes the viewer. The settings button either posts an event carrying the
     * deliverable on the settings bus when the viewer came from the library, or starts the
     * navigation activity with extras that request that settings fragment, ask it to finish on
     * success and pass the deliverable. Both exits finish this activity.
     */
    protected DialogFragment createViewerAdobeErrorDialog() {
        DialogInterface.OnClickListener errorCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                wasReaderClosed = true;
                finish();
            }
        };


        DialogInterface.OnClickListener gotoSettingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // viewer was opened from the library
                if (getIntent().getBooleanExtra(UIConstants.EXTRA_IS_FROM_LIBRARY, false)) {
                    // Library launches route the request back over the bus instead of starting a
                    // new screen.
                    OttoBusManager.getSettingsAdobeDialogBus().post(new OpenAdobeSettingsEvent(deliverable));

                } else {
                    Intent intent = new Intent(BasicViewerActivity.this, NavigationActivity.class);
                    intent.putExtra("de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT", "de.meldalio.tolino.intent.EXTRA_ADOBE_FRAGMENT");
                    intent.putExtra("de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS", true);
                    intent.putExtra("de.meldalio.tolino.intent.EXTRA_SETTINGS_ADOBE_DELIVERABLE", deliverable);
                    startActivity(intent);
                    overridePendingTransition(de.meldalio.epub.R.anim.right_slide_in_mediumanimtime, de.meldalio.epub.R.anim.left_slide_out_mediumanimtime);

                }
                finish();
            }
        };
        return BooksDialogFactory.createViewerAdobeErrorDialog(this, gotoSettingsListener, errorCancelListener);
    }

    @Override
    protected void onDestroy() {
        // The brightness controller is cleaned up only if one was set.
        super.onDestroy();
        if (menuControllerBrightness != null) {
            menuControllerBrightness.cleanUp();
        }
    }

    @Override
    public void onFontSizeChanged(final FontSizeCategory fontsize) {
        // needs to be implemented by inheriting viewers if they want to handle the font size change event
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the menus and is consumed; all other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenusVisibility();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    protected boolean wasReaderClosed() {
        return wasReaderClosed;
    }

    /**
     * Reverses onResume. Brightness is reset, an open top menu first drops its screenshot and is
     * then popped, bookmark and sync data are saved, the popup is hidden and the recent entry is
     * refreshed. menuControllerBrightness must be set by the time this runs.
     */
    @Override
    protected void onPause() {
        // The observer is detached first. Otherwise the write of ACCELEROMETER_ROTATION below
        // would reach it and flip the lock preference through performAutoRotationChanges.
        shouldlistenAutoRotationChanges(false);
        SharedPrefsHelper.setHomeRecentviewedPos(this, 0);
        menuControllerBrightness.resetBrightness();
        Fragment frag = getTopMenu();
        if(frag != null){
            OttoBusManager.getBus().post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_DESTROY_SCREENSHOT));
            getFragmentManager().popBackStack();
        }

        storeMetaDataChanges();
        // hide popup on pause
        FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
        // Update the recent list
        updateRecents(deliverable);

        // remember that the book was (almost) completely read
        if (getProgressInBook() >= 95) {
            // The flag is set once progress reaches 95 percent, e.g. 190 of 200 pages gives
            // exactly 95.
            ApplicationPreferencesManager.getInstance().set95PercentOfBookRead(true);
        }

        // unregister the app-wide message bus communication
        OttoBusManager.getBus().unregister(this);
        // Writes back the system auto-rotate value recorded in setScreenRotationLock or by the
        // observer, so the setting outside the reader returns to that value.
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, systemRotationBeforeEnteringBook);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // setScreenRotationLock records the system auto-rotate value before overriding it, and
        // onPause restores that value. Brightness is reapplied from preferences, the bus is
        // registered so the event methods receive posts, and the first-use popup appears only once
        // a document has loaded.
        super.onResume();
        setScreenRotationLock(isScreenRotationLocked());
        setBrightnessFromSharedPreferences();
        /** register the app-wide message bus communication system **/
        OttoBusManager.getBus().register(this);
        if (isDocumentLoaded) {
            showFirstTimeUsagePopup();
        }

    }

    private void setBrightnessFromSharedPreferences() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        float brightnessToSet = ApplicationPreferencesManager.getInstance().getPrefReaderBrightnes();
        // The stored value is raised to the top menu's minimum before it is applied as this
        // window's brightness, so a lower stored value still gives that floor.
        if (brightnessToSet < TopMenuViewerBrightness.MINIMUM_BRIGHTNESS_VALUE) {
            brightnessToSet = TopMenuViewerBrightness.MINIMUM_BRIGHTNESS_VALUE;
        }
        mLayoutParams.screenBrightness = brightnessToSet;
        mWindow.setAttributes(mLayoutParams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On regaining focus, the slider is set to the page the subclass reports, before
        // lights-out mode is recomputed.
        if (hasFocus && sliderSeekbar != null) {
            sliderSeekbar.setProgress(getCurrentPageNumber());
        }

        super.onWindowFocusChanged(hasFocus);
        setLightsOutModeAccordingToCurrentlyVisibleViews();
    }

    private void preprocessSearch() {
        final String searchText = searchInputField.getText().toString();
        // Queries need at least three characters; shorter input shows a toast placed using the
        // search bar's height. A valid query runs the subclass hook, resets the result index and
        // starts the background search.
        if (searchText != null && searchText.length() > 2) {
            onSearchStart();
            currentPositionInSearchResult = 0;
            startTextSearch(searchText);
        } else {
            TelekomToast
                    .makeText(this, R.string.viewer_search_menu_not_enough_characters, Toast.LENGTH_LONG, -1, searchMenuTop.getHeight()).show();
        }
    }

    /**
     * Remove search result hits highlight and reset the related class variables
     */
    protected void removeSearchHighlightAndClearScreen() {
        // -1 means no active highlight. The index is reset after removal, so a second call does
        // nothing. Passing true asks the subclass to redraw.
        if (remainingSearchResultHighlightIndex != -1) {
            removeHightlight(remainingSearchResultHighlightIndex, true);
            remainingSearchResultHighlightIndex = -1;
        }
    }

    /**
     * Calls the {@link View#setSystemUiVisibility(int)} on the current {@link Window}s decor view according to the currently
     * visible views.<br>
     * That means, that SYSTEM_UI_FLAG_LOW_PROFILE will be set if and only if none of the menus, search bars or
     * the content list is visible.
     */
    private void setLightsOutModeAccordingToCurrentlyVisibleViews() {
        boolean hasControlsVisible = false;
        // Each check ORs into the flag, so one visible control, e.g. the bottom search bar alone,
        // is enough to keep the system bars shown.
        hasControlsVisible |= isViewVisibleSafe(searchMenuTop);
        hasControlsVisible |= isViewVisibleSafe(searchMenuBottom);
        hasControlsVisible |= isViewVisibleSafe(contentListArea);
        hasControlsVisible |= isViewVisibleSafe(headMenu);
        hasControlsVisible |= isViewVisibleSafe(mainMenu);
        // SYSTEM_UI_FLAG_VISIBLE clears the flags, so the system bars come back as soon as any
        // control is visible.
        getWindow().getDecorView().setSystemUiVisibility(hasControlsVisible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Set screen rotation lock immediately
     *
     * @param rotationScreenLock boolean if rotation should be locked or not
     * @see boolean isScreenRotationLocked().
     */
    private void setScreenRotationLock(boolean rotationScreenLock) {
        // Applies the lock to the activity and the icon. It then records the current system
        // auto-rotate value before writing 0 for locked or 1 for unlocked, and finally starts
        // observing the setting.
        onReaderScreenLockChanged(rotationScreenLock);
        setRotationIcon(rotationScreenLock);
        // 1 is the value used when the setting is absent, so the value restored on pause is 1 in
        // that case.
        systemRotationBeforeEnteringBook = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotationScreenLock ? 0 : 1);
        shouldlistenAutoRotationChanges(true);
    }

    protected void setTOCEnabled(boolean value) {
        isTOCEnabled = value;
    }

    /**
     * Show contents (dogear/marker/toc) of deliverable in lists
     */
    private void showContentList() {
        // The keyboard is hidden first in case the search field had focus. When the list opens,
        // the lists are refilled and the pager jumps to screen 1, the table-of-contents page in
        // the edit-mode mapping.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInputField.getWindowToken(), 0);
        if (contentListArea.getVisibility() != View.VISIBLE) {
            if (contentListArea.getAnimation() != null) {
                contentListArea.clearAnimation();
            }
            hideReaderBottomBar();
            contentListArea.showAnimation();
            initContentLists();
            // Sets the table of contents as the opening page whenever the list is shown again.
            viewFlow.goToScreen(1);
            setLightsOutModeAccordingToCurrentlyVisibleViews();
        }

    }

    private void hideReaderBottomBar() {
    }

    /**
     * Render and show the search result.
     */
    private void showSearchResult() {
        // Shows the hit at currentPositionInSearchResult. The highlight is added and its index
        // kept for later removal, the subclass navigates and redraws, and then the counter and
        // page labels are filled.
        Pair<Location, Location> searchResultHit = searchResultLocations.get(currentPositionInSearchResult);
        // The page in the start bookmark is zero-based, so 1 is added for display, e.g. a stored
        // page of 4 shows as page 5.
        int pageOfSearchResult = (int) LocationFactory.getPageNumberFromBookmark(searchResultHit.first.toString()) + 1;
        int countPages = (int) document.getPageCount();
        remainingSearchResultHighlightIndex = addSelection(searchResultHit);
        navigateToLocation(searchResultHit.first.toString());
        refreshDrawingOfSearchLocation(searchResultHit);
        String resultText = getString(R.string.viewer_search_menu_search_results_hit_text);
        searchResultText.setText(String.format(resultText, currentPositionInSearchResult + 1, searchResultLocations.size()));
        searchCurrentPageText.setText(getResources().getString(R.string.book_search_page_number_label) + " " + pageOfSearchResult + " "
                + getResources().getString(R.string.book_search_page_number_from_label) + " " + countPages);
        searchResultPreviousButton.setEnabled(true);
        searchResultNextButton.setEnabled(true);
        // Previous is disabled on the first hit and next on the last. With a single hit, both are
        // disabled.
        if (currentPositionInSearchResult == 0) {
            searchResultPreviousButton.setEnabled(false);
        }
        if (currentPositionInSearchResult == searchResultLocations.size() - 1) {
            searchResultNextButton.setEnabled(false);
        }
    }

    private void startTextSearch(final String searchText) {
        // Runs on the thread-pool executor, not the default serial one. The result list is written
        // to the shared field from the background thread and read in onPostExecute on the UI
        // thread.
        new AsyncTask<String, Void, String>() {
            private Location searchStartLocation;

            @Override
            protected String doInBackground(String... params) {
                // The search starts at the current location; that location is released in
                // onPostExecute whatever the outcome.
                searchStartLocation = document.getCurrentLocationUnmanaged();
                searchResultLocations = document.findText(params[0], searchStartLocation);
                return params[0];
            }

            @Override
            protected void onPostExecute(String result) {
                // With at least one hit, the input bar gives way to the result bar and the first
                // hit is shown. With none, a toast names the query and the input bar stays open.
                hideProgressDialog();
                int countResults = 0;
                if (searchResultLocations != null) {
                    countResults = searchResultLocations.size();
                }
                if (countResults > 0) {
                    makeSearchMenuInvisible();
                    makeSearchResultMenuVisible();
                    showSearchResult();
                } else {
                    TelekomToast
                            .makeText(BasicViewerActivity.this, String.format(getString(R.string.viewer_search_menu_no_search_results), result),
                                    Toast.LENGTH_LONG, -1, searchMenuTop.getHeight()).show();
                }
                if (searchStartLocation != null) {
                    searchStartLocation.release();
                }
            }

            @Override
            protected void onPreExecute() {
                showProgressDialog(true, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchText);
    }

    /**
     * Save the current Bookmarkposition in {@code deliverable}.
     */
    protected abstract void setBookmarkForDeliverable();

    /**
     * Method should be called if
     * {@link BasicViewerActivity#setBookmarkForDeliverable()} was called
     */
    protected void storeBookmarkAndReadingDateInDeliverable() {
        // Nothing is stored when the subclass leaves the bookmark position null.
        setBookmarkForDeliverable();
        hideProgressDialog();
        if (deliverable.getBookmarkPosition() != null) {
            storeDeliverableChanges();
        }
    }

    /**
     * Stores the last reading date, bookmark position, font settings and page data of {@code deliverable}.
     */
    public void storeDeliverableChanges() {
        // The same timestamp goes to the in-memory deliverable and to the stored record. Font type
        // and size come from currentFontSettings, which loadDocumentSettings must have filled.
        long lastReadDate = System.currentTimeMillis();
        deliverable.setLastReadDate(lastReadDate);
        DataFacade.storeDeliverableChanges(lastReadDate, deliverable.getBookmarkPosition(),
                currentFontSettings.getFontType().toShortString(),
                currentFontSettings.getFontSize().toPixel(), deliverable.getCurrentPage(),
                deliverable.getPageCount(), deliverable);
    }

    /**
     * Writes document changes like the bookmark location to DB and synchronizes them
     */
    protected void storeMetaDataChanges() {
        // The local save comes first through storeBookmarkAndReadingDateInDeliverable. Then the
        // bookmark is requested again and, if one exists, the data is synced with the account.
        if (deliverable != null) {
            // save bookmark
            storeBookmarkAndReadingDateInDeliverable();
            setBookmarkForDeliverable();
            hideProgressDialog();
            if (deliverable.getBookmarkPosition() != null) {
                synchronizeMetaDataChanges();
            }
        }
    }

    private void synchronizeMetaDataChanges() {
        // Deliverables whose id starts with the system prefix are neither synced nor reported as
        // current reading here.
        if (!deliverable.getDeliverableId().startsWith(Globals.SYSTEM_DELIVERABLE_ID_PREFIX)) {
            // sync with server / account
            DataFacade.synchronizeDeliverableUserData(deliverable, TokenManager.getInstance());
            markAsCurrentReadingOnServer();
        }
    }

    private void toggleContextMenu(Animator.AnimatorListener additionalAnimatorListener) {


    }

    private void toggleEditModeButton() {
        // Resets the header buttons for the page in currentMenuView. On the dogear page (0) and
        // the marker page (2), the other list leaves edit mode and the shown button reflects this
        // list's mode; both buttons are hidden when the list is empty. On the table-of-contents
        // page (1), both buttons hide and both lists leave edit mode.
        switch (currentMenuView) {
            case 0:
                markerListAdapter.setEditMode(false);
                if (dogearListAdapter.getCount() > 0) {
                    if (dogearListAdapter.isEditMode()) {
                        menuHeaderReadyButton.setVisibility(View.VISIBLE);
                        menuHeaderEditButton.setVisibility(View.GONE);

                    } else {

                        menuHeaderReadyButton.setVisibility(View.GONE);
                        menuHeaderEditButton.setVisibility(View.VISIBLE);
                    }
                    dogearListAdapter.notifyDataSetChanged();
                } else {
                    menuHeaderReadyButton.setVisibility(View.GONE);
                    menuHeaderEditButton.setVisibility(View.GONE);
                }
                break;
            case 1:
                menuHeaderEditButton.setVisibility(View.GONE);
                menuHeaderReadyButton.setVisibility(View.GONE);
                dogearListAdapter.setEditMode(false);
                dogearListAdapter.notifyDataSetChanged();
                markerListAdapter.setEditMode(false);
                markerListAdapter.notifyDataSetChanged();
                tocListHandler.notifyDataSetChanged();
                break;
            case 2:
                dogearListAdapter.setEditMode(false);
                if (markerListAdapter.getCount() > 0) {
                    if (markerListAdapter.isEditMode()) {
                        menuHeaderReadyButton.setVisibility(View.VISIBLE);
                        menuHeaderEditButton.setVisibility(View.GONE);
                    } else {

                        menuHeaderReadyButton.setVisibility(View.GONE);
                        menuHeaderEditButton.setVisibility(View.VISIBLE);
                    }
                    markerListAdapter.notifyDataSetChanged();
                } else {
                    menuHeaderReadyButton.setVisibility(View.GONE);
                    menuHeaderEditButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void hideEditMode() {
        menuHeaderEditButton.setVisibility(View.GONE);
        menuHeaderReadyButton.setVisibility(View.GONE);
        dogearListAdapter.setEditMode(false);
        markerListAdapter.setEditMode(false);
        dogearListAdapter.notifyDataSetChanged();
        markerListAdapter.notifyDataSetChanged();
    }

    /**
     * Flips edit mode for the list on the current page and swaps the ready and edit buttons. With
     * an empty list, nothing is toggled and the edit button stays visible. The table-of-contents
     * page has no edit mode.
     */
    private void toggleEditMode() {
        switch (currentMenuView) {
            case 0:
                if (dogearListAdapter.getCount() > 0) {
                    if (dogearListAdapter.isEditMode()) {
                        dogearListAdapter.setEditMode(false);
                        menuHeaderEditButton.setVisibility(View.VISIBLE);
                        menuHeaderReadyButton.setVisibility(View.GONE);
                    } else {
                        dogearListAdapter.setEditMode(true);
                        menuHeaderReadyButton.setVisibility(View.VISIBLE);
                        menuHeaderEditButton.setVisibility(View.GONE);
                    }
                    dogearListAdapter.notifyDataSetChanged();
                } else {
                    menuHeaderEditButton.setVisibility(View.VISIBLE);
                    menuHeaderReadyButton.setVisibility(View.GONE);
                }
                break;
            case 1:
                menuHeaderEditButton.setVisibility(View.GONE);
                menuHeaderReadyButton.setVisibility(View.GONE);
                break;
            case 2:
                if (markerListAdapter.getCount() != 0) {
                    if (markerListAdapter.isEditMode()) {
                        markerListAdapter.setEditMode(false);
                        menuHeaderEditButton.setVisibility(View.VISIBLE);
                        menuHeaderReadyButton.setVisibility(View.GONE);
                    } else {
                        markerListAdapter.setEditMode(true);
                        menuHeaderReadyButton.setVisibility(View.VISIBLE);
                        menuHeaderEditButton.setVisibility(View.GONE);
                    }
                    markerListAdapter.notifyDataSetChanged();
                } else {
                    menuHeaderEditButton.setVisibility(View.VISIBLE);
                    menuHeaderReadyButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Toggle the visibility of the menus.
     */
    protected void toggleMenusVisibility() {
        menuAnimationController.toggle();
    }

    /**
     * Each display rotation has a band of roll angles that counts as turned away from it, e.g. at
     * ROTATION_0 any value strictly between 80 and 285. Values arrive already shifted into 0 to
     * 359. Inside the band, if the direction differs from the stored reference, the value of
     * getScreenOrientation() becomes the new reference.
     */
    private void validateOrientation(int zRotationValue) {
        boolean shouldIsShowRotationHint = false;
        int TOLERANCE = 10;
        if (currentDisplayRotation == Surface.ROTATION_0) {

            if (zRotationValue > 80 && zRotationValue < 285) {
                shouldIsShowRotationHint = true;
            }

        } else if (currentDisplayRotation == Surface.ROTATION_90) {

            if (zRotationValue > 350 || zRotationValue < 190) {
                shouldIsShowRotationHint = true;

            }


        } else if (currentDisplayRotation == Surface.ROTATION_180) {

            if (zRotationValue > 265 || zRotationValue < 100) {
                shouldIsShowRotationHint = true;
            }

        } else if (currentDisplayRotation == Surface.ROTATION_270) {

            if (zRotationValue > 170 || zRotationValue < 10) {
                shouldIsShowRotationHint = true;
            }

        }

        if (shouldIsShowRotationHint) {
            // sensorListener must exist here, which holds when this runs from that listener's own
            // callback.
            int activeRoationDegree = sensorListener.getRotationDegreeAtLastShownHint();
            if (hasRotationDirectionChanged(zRotationValue, activeRoationDegree, TOLERANCE)) {
                sensorListener.setRoationDegreeAtLastShownHint(getScreenOrientation());
            }
        }
    }

    /**
     * Tests if the given user event at the time of invocation hits the given view
     *
     * @param ev             the user event which occured
     * @param viewShouldBeHit the view which the event should point to
     * @return true if the user event hits the given view, false otherwise
     */
    private boolean wasHit(MotionEvent ev, View viewShouldBeHit) {
        // ev.getX and ev.getY are truncated to int and compared with the view's global visible
        // rectangle, so the event's coordinates must use that same window-aligned frame for the
        // result to hold.
        Rect viewRect = new Rect();
        viewShouldBeHit.getGlobalVisibleRect(viewRect);
        return viewRect.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * With no cached menu, the new one is added to the getTopMenuId container. Otherwise the
     * fragment manager is checked again. If nothing is attached, the new menu is added to the
     * top_menu container. If a menu of the same class is open it just closes, so pressing the same
     * button twice toggles it. If a different menu is open, it closes with an event that opens the
     * new one afterwards.
     */
    private void topMenuSwitcher(TopMenuFragment newTopMenu) {
        if (topMenuFragment == null) {
            if (!newTopMenu.isAdded()) {
                topMenuFragment = newTopMenu;
                FragmentUtils.addFragment(getFragmentManager(), getTopMenuId(), topMenuFragment, true, TOP_MENU_TAG);
            }
        } else {
            topMenuFragment = getTopMenu();
            if (topMenuFragment == null) {
                if (!newTopMenu.isAdded()) {
                    topMenuFragment = newTopMenu;
                    FragmentUtils.addFragment(getFragmentManager(), R.id.top_menu, topMenuFragment, true, TOP_MENU_TAG);
                }
            } else if (newTopMenu.getClass().isInstance(topMenuFragment)){
                // The same-class case closes the menu without opening the new instance.
                topMenuFragment.removeWithAnimation();
            } else {
                topMenuFragment.removeWithAnimation(new TopMenuCloseAndOpenNextEvent(newTopMenu));
            }
        }
    }

    protected abstract int getTopMenuId();

    @Nullable
    protected TopMenuFragment getTopMenu() {
        // Returns the fragment under the top-menu tag only when it is a TopMenuFragment; any other
        // fragment there gives null.
        Fragment frag = getFragmentManager().findFragmentByTag(TOP_MENU_TAG);
        return frag != null && frag instanceof TopMenuFragment ? (TopMenuFragment) getFragmentManager().findFragmentByTag(TOP_MENU_TAG) : null;
    }

    /**
     * Handles the event a closing top menu carries. For open-next events, an already added
     * fragment is skipped, and the old fragment is removed before the new one is added under the
     * same tag, so getTopMenu finds the new one. For close-and-hide events, the action bar is
     * hidden and the stored runnable runs after that.
     */
    public void onEventTopMenuClosed(final TopMenuClosedEvent event) {
        if (event != null) {
            if (event instanceof TopMenuCloseAndOpenNextEvent) {
                TopMenuFragment fragment = ((TopMenuCloseAndOpenNextEvent) event).getFragment();
                if (fragment != null && !fragment.isAdded()) {
                    topMenuFragment = fragment;
                    if(getTopMenu() != null){
                        // Removing the old fragment first leaves a single fragment under the tag.
                        FragmentUtils.removeFragment(getFragmentManager(), getTopMenu());
                    }
                    FragmentUtils.addFragment(getFragmentManager(), R.id.top_menu, topMenuFragment, true, TOP_MENU_TAG);
                }
            } else if (event instanceof TopMenuCloseAndCloseActionbar) {
                Runnable afterAction = ((TopMenuCloseAndCloseActionbar) event).getAfterAction();
                hideActionBarMenu(afterAction);
            }
        }
    }

    /**
     * Show the list of either dogears or marker according to the given resource id.
     *
     * @param resourceId either {@link R.string#viewer_content_list_empty_list_text_dogears} or the empty text of the marker list
     */
    private void showBookmarks(List<BeanDogear> dogears, List<BeanComment> comments, int resourceId) {
        // The resource id decides the target list: the dogear text selects the dogear list and
        // adapter, and any other id selects the marker list. Both lists use the bookmark icon for
        // their empty view.
        int icon = R.drawable.viewer_content_list_list_empty_view_icon_bookmark;
        if (resourceId == R.string.viewer_content_list_empty_list_text_dogears) {
            initEmptyView(getResources().getConfiguration(), contentListDogear, resourceId, icon, dogears.size());
            dogearListAdapter.setDogears(dogears);
        } else {
            initEmptyView(getResources().getConfiguration(), contentListMarker, resourceId, icon, comments.size());
            markerListAdapter.setComments(comments);
        }
    }

    /**
     * Sets the current dogears of the saved ones and notifies the adapter to redraw.
     */
    protected void notifyDogearAdapter() {
        // dogearControl must be set; the adapter is updated only when it exists.
        final List<BeanDogear> dogears = dogearControl.getDogears();
        if (dogearListAdapter != null) {
            dogearListAdapter.setDogears(dogears);
            dogearListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The second argument, true, makes the observer also see changes to URIs below the auto-rotate
     * setting's URI.
     */
    private void shouldlistenAutoRotationChanges(boolean should) {
        if (should) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, autoRotationContentObserver);
        } else {
            getContentResolver().unregisterContentObserver(autoRotationContentObserver);
        }
    }

    /**
     * Inverts the stored lock preference and applies the new value to the activity, the system
     * setting (0 when locked) and the icon. The observer is detached while the setting is written
     * and attached again afterwards, so this method's own write is not handled as an outside
     * change.
     */
    private void performAutoRotationChanges() {
        shouldlistenAutoRotationChanges(false);
        boolean isScreenRotationLocked = !isScreenRotationLocked();
        ApplicationPreferencesManager.getInstance().setPrefScreenRotationLock(isScreenRotationLocked);
        onReaderScreenLockChanged(isScreenRotationLocked);
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, isScreenRotationLocked ? 0 : 1);

        setRotationIcon(isScreenRotationLocked);
        shouldlistenAutoRotationChanges(true);
    }

    /**
     * Unlocking hands orientation back to the sensor; locking goes through lockScreenOrientation.
     */
    private void onReaderScreenLockChanged(boolean lock) {
        if (lock) {
            lockScreenOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Hides the delete-mark popup only if it was ever created. It is called before opening top
     * menus, search and the content list.
     */
    private void hideDeleteMarkPopup() {
        if (FirstTimeUsagePopupFactory.isPopupCreated(FirstTimeUsagePopupFactory.PopupType.DELETE_TEXT_MARK)) {
            FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.DELETE_TEXT_MARK);
        }
    }


    /**
     * Handles the buttons in the search bars.
     *
     */
    private class SearchMenuButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Next and previous clamp the index, so on the last hit next shows the same hit again.
            // The old highlight is removed without a redraw, and showSearchResult then draws the
            // new hit.
            if (v == searchInputClearButton) {
                searchInputField.setText("");
            } else if (v == searchCancelButton) {
                cancelSearch(true);
            } else if (v == searchResultNextButton) {
                // Ignored when there are no results or a previous move is still marked as running.
                if (searchResultLocations != null && isNavigating == false) {
                    isNavigating = true;
                    removeHightlight(remainingSearchResultHighlightIndex, false);
                    if (currentPositionInSearchResult < searchResultLocations.size() - 1) {
                        currentPositionInSearchResult++;
                    }
                    showSearchResult();
                }
            } else if (v == searchResultPreviousButton) {
                if (searchResultLocations != null && isNavigating == false) {
                    isNavigating = true;
                    removeHightlight(remainingSearchResultHighlightIndex, false);
                    if (currentPositionInSearchResult > 0) {
                        currentPositionInSearchResult--;
                    }
                    showSearchResult();
                }
            }
        }
    }

    /**
     * Keeps the latest accelerometer and magnetic readings. Once both exist, every event from
     * either sensor recomputes the roll angle and passes it to validateOrientation.
     * rotationDegreeAtLastShownHint starts at -1, meaning no reference yet.
     */
    private class RotationSensorEventListener implements SensorEventListener {
        private final float[] orientationValues = new float[3];
        float[] rm = new float[9];
        private final float[] remappedRotationMatrix = new float[9];
        private float[] magenticSensorData = new float[3];
        private float[] accelerationSensorData = new float[3];
        private int rotationDegreeAtLastShownHint = -1;

        public int getRotationDegreeAtLastShownHint() {
            return rotationDegreeAtLastShownHint;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event != null && event.values != null) {
                try {

                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // The values are cloned because the system may reuse a SensorEvent's value
                        // array for later events.
                        accelerationSensorData = event.values.clone();
                    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magenticSensorData = event.values.clone();
                    }
                    // getRotationMatrix returns false when the readings do not allow a matrix,
                    // e.g. in free fall, and such events are skipped.
                    if (accelerationSensorData != null && magenticSensorData != null) {
                        if (SensorManager.getRotationMatrix(rm, null, accelerationSensorData, magenticSensorData)) {
                            final int worldAxisForDeviceAxisX = SensorManager.AXIS_Z;
                            final int worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_X;
                            // Both remaps write into the same output matrix from the original rm,
                            // so the X/Z remap on the next line is what getOrientation reads.
                            SensorManager.remapCoordinateSystem(rm, worldAxisForDeviceAxisX, worldAxisForDeviceAxisY, remappedRotationMatrix);
                            SensorManager.remapCoordinateSystem(rm, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedRotationMatrix);
                            SensorManager.getOrientation(remappedRotationMatrix, orientationValues);
                            // Index 2 of getOrientation is roll in radians. After conversion it is
                            // truncated to whole degrees and shifted into 0 to 359, e.g. -30
                            // becomes 330.
                            int zRotationValue = (int) Math.toDegrees(orientationValues[2]);
                            if (zRotationValue < 0) {
                                zRotationValue = zRotationValue + 360;
                            }
                            validateOrientation(zRotationValue);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure is logged and that event is dropped, so nothing escapes the
                    // sensor callback.
                    Log.e(LOG_TAG, "failed onSensorChanged()", e);
                }
            }
        }

        public void setRoationDegreeAtLastShownHint(int degree) {
            rotationDegreeAtLastShownHint = degree;
        }
    }

    /**
     * Handles the click on any button on the {@link BasicViewerActivity#mainMenu}.
     *
     */
    private class MainMenuButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Search sets the mode flag at once but shows the search bar only after the menus
            // finish hiding. The content-list button hides any create-mark popup, opens the list
            // and hides the menus. Buy-extract opens the shop with the stored URL, then closes the
            // viewer unless it was started externally.
            if (v == mainMenuButtonClose) {
                handleCloseButtonClick();
            } else if (v == mainMenuButtonSearch) {
                isInSearchMode = true;
                hideDeleteMarkPopup();
                makeMenuInvisible(new Runnable() {
                    @Override
                    public void run() {
                        makeSearchMenuVisible();
                    }
                });

            } else if (v == menuBookMarkButton) {
                if (FirstTimeUsagePopupFactory.isPopupCreated(FirstTimeUsagePopupFactory.PopupType.CREATE_TEXT_MARK)) {
                    FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.CREATE_TEXT_MARK);
                    FirstTimeUsagePopupFactory.makeInvisible(FirstTimeUsagePopupFactory.PopupType.CREATE_TEXT_MARK);
                }
                hideDeleteMarkPopup();
                showContentList();
                menuAnimationController.hide();
            } else if (v == mainMenuButtonBuyExtract) {
                StartupHandler startupHandler = new StartupHandler(BasicViewerActivity.this);
                startupHandler.openShop(null, purchaseUrl);
                handleCloseButtonClick();
            }

        }

    }


    /**
     * Listener to check for dog ears on pages that might have changed.
     *
     */
    protected class PageChangeListener implements OnPageChangedListener {
        /**
         * The slider update is posted to the UI thread, while the dogear check and the page-opened
         * hook run on the calling thread. Fractional page values are truncated for the slider,
         * e.g. 12.5 shows as 12.
         */
        @Override
        public void onPageChanged(final double startPageNum, int numOfVisiblePages) {
            // Update the slider to display the current page number
            BasicViewerActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (sliderSeekbar != null) {
                        sliderSeekbar.setProgress((int) startPageNum);
                    }
                }
            });

            // An int page count is widened to double for the task's parameters.
            checkForDogEarsOnPages(startPageNum, numOfVisiblePages);
            pageOpenedCompletely();
        }

        @Override
        public void onPageFailed() {

        }
    }

    /**
     * Handles click events on the bookmark/dogears view.
     *
     */
    private class BookmarkListElementClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Ignored while the list is in edit mode. Stored bookmarks with a position navigate
            // through the subclass. EPUB3 bookmarks open through the reader fragment by idref and
            // CFI, which needs that fragment to be attached.
            if (!dogearListAdapter.isEditMode()) {

                final Object bookmark = dogearListAdapter.getItem(position);
                if (bookmark instanceof BeanBookmark) {
                    final BeanBookmark b = (BeanBookmark) bookmark;
                    final String docPosition = b.getDocumentPosition();
                    if (docPosition != null) {
                        hideContentList();
                        navigateToLocation(docPosition);
                    }
                }
                // Both checks run for every item, but each item matches at most one of the two
                // types.
                if (bookmark instanceof Bookmark) {
                    final Bookmark b = (Bookmark) bookmark;
                    ReaderFragment rf = (ReaderFragment) getFragmentManager().findFragmentByTag("com.meldalio.tolino.reader.fragments.ReaderFragment");
                    OpenPageRequest opr = OpenPageRequest.fromIdrefAndCfi(b.getIdref(), b.getContentCfi());
                    rf.openBook(opr);
                    hideContentList();
                }
            }
        }
    }

    /**
     * Handles the click event on any marker/comment in the marker list view.
     *
     */
    private class BookmarkListCommentElementClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Only stored bookmarks with a non-null position navigate; other items are ignored,
            // and so are taps in edit mode.
            if (!markerListAdapter.isEditMode()) {
                final Object object = markerListAdapter.getItem(position);
                if (object instanceof BeanBookmark) {
                    final BeanBookmark b = (BeanBookmark) object;
                    final String docPosition = b.getDocumentPosition();
                    if (docPosition != null) {
                        hideContentList();
                        navigateToLocation(docPosition);
                    }
                }
            }
        }
    }

    /**
     * Event listener for the {@link ControllerDogears}.
     *
     */
    private class DogEarControlListener implements ControllerDogears.DogearControlEventListener {
        /**
         * Forwards each controller change to the subclass, which shows or hides that dogear on the
         * page.
         */
        @Override
        public void onDogearAdded(BeanDogear dogear) {
            updateDogearVisibility(dogear, true);
        }

        @Override
        public void onDogearRemoved(BeanDogear dogear) {
            updateDogearVisibility(dogear, false);
        }
    }

    /**
     * Class to check if dog ears on the current page.
     * This is done to optimize the iteration over all dog ears and make this work in the background and only used on activity that needs it.
     *
     */
    private class CheckForDogEarsTask extends AsyncTask<Double, Void, Void> {
        /**
         * The bookmark that matches the page to check.<br>
         * If no match was found, this field will be null.
         */
        private BeanDogear dogearToUpdate;
        /**
         * The page number to check the dog ears for.
         */
        private double pageToCheckDogearsFor;

        @Override
        protected Void doInBackground(Double... params) {
            // Checks every dogear of the deliverable against whole-page steps from the start page
            // across the visible count, e.g. start 10 with 2 visible pages checks 10 and 11. Pages
            // match within a tolerance of 1e-7, the last matching dogear is kept, and each
            // resolved location is released. Errors are logged and leave the earlier state.
            if (document != null && document.isOpen()) {
                try {
                    final Double startPageNum = params[0];
                    final Double numOfVisiblePages = params[1];
                    pageToCheckDogearsFor = startPageNum;
                    if (deliverable != null && deliverable.getDogears() != null) {
                        for (BeanDogear dogear : deliverable.getDogears()) {
                            String dogearLocationString = dogear.getPosition();
                            if (dogearLocationString != null) {
                                Location dogearLocation = document
                                        .getLocationFromBookmark(dogearLocationString);
                                if (dogearLocation != null) {
                                    // Retrieve dog-ear bookmark page number by
                                    // factory
                                    double dogearPagePosition = dogearLocation
                                            .getPagePosition();
                                    // The break leaves only this page loop, so later dogears are
                                    // still checked and can replace an earlier match.
                                    for (double page = startPageNum; page < (startPageNum + numOfVisiblePages); page++) {
                                        if (Math.abs(page - dogearPagePosition) < 0.0000001) {
                                            dogearToUpdate = dogear;
                                            break;
                                        }
                                    }
                                    dogearLocation.release();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.d("doInBackground() failed: ", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dogear is shown only when one matched and the checked page still equals the
            // current page. Otherwise updateDogearVisibility gets false, with a null dogear when
            // nothing matched.
            if (dogearToUpdate != null
                    && (Math.abs(pageToCheckDogearsFor - getCurrentPageNumber()) < 0.0000001)) {
                updateDogearVisibility(dogearToUpdate, true);
            } else {
                updateDogearVisibility(dogearToUpdate, false);
            }
            checkForDogEarsTask = null;
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            checkForDogEarsTask = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Without a network connection an exception dialog is shown, but only when none is
            // already attached under the same tag.
            if (NetworkUtils.hasNetworkConnection(BasicViewerActivity.this, false)) {
                createShareIntent();
            } else {
                DialogFragment dialogFragment = BooksDialogFactory.createExceptionDialog(new BackendNoNetworkException(""), BasicViewerActivity.this, null);
                DialogFragment exceptionDialog = (DialogFragment) getFragmentManager().findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
                boolean alertDialogOpen = exceptionDialog != null;
                if (!alertDialogOpen) {
                    dialogFragment.show(getFragmentManager(), BooksDialogFactory.EXCEPTION_DIALOG);
                }
            }
        }
    }

    /**
     * Both title and author must be non-empty; otherwise nothing happens. The link line is added
     * only when a URL exists. The chooser targets an email intent. Text/plain senders whose
     * package names contain the listed substrings are added as labeled entries, and a matching
     * mail package is pinned on the email intent. Any failure is logged.
     */
    private void createShareIntent() {
        if (deliverable != null) {
            String bookTitle = deliverable.getTitle();
            String author = deliverable.getAuthorString();
            // With a missing title or author, the share button does nothing and shows no message.
            if (bookTitle != null && bookTitle.length() > 0 && author != null && author.length() > 0) {
                try {
                    // The code passed to the URL builders comes from the publishing id. An empty
                    // share URL falls back to the shop search URL built from the same code.
                    String shareUrl = ApplicationProperties.getInstance().getConfigUrlShare(getShopBookDetailPageCode(deliverable.getPublishingId()));
                    // fall back to the shop search url if no share url is configured
                    if(TextUtils.isEmpty(shareUrl)){
                        shareUrl = ApplicationProperties.getInstance().getConfigUrlShopEBookSearch(getShopBookDetailPageCode(deliverable.getPublishingId()));
                    }
                    String shareTextFormat = getResources().getString(R.string.viewer_share_text);
                    String linkTextFormat = getResources().getString(R.string.viewer_share_linktext);
                    String appString = ConfigurationUtils.getBrandSpecifiedText(getResources().getString(R.string.viewer_share_reseller_app));
                    String shareText = String.format(shareTextFormat, appString, bookTitle, author);
                    String linkText = String.format(linkTextFormat, shareUrl);
                    String message = shareText;
                    if (!TextUtils.isEmpty(shareUrl)) {
                        message = message + "\n" + linkText;
                    }
                    String subjectString = getResources().getString(R.string.viewer_share_email_subject);
                    String shareSubject = String.format(subjectString, bookTitle, author);


                    final Intent emailIntent = new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    emailIntent.setType("message/rfc822");

                    PackageManager pm = getPackageManager();
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");


                    Intent openInChooser = Intent.createChooser(emailIntent, shareSubject);

                    // Queries the apps that accept plain-text sends; only those whose package name
                    // matches one of the substrings below are added to the chooser.
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                    for (int i = 0; i < resInfo.size(); i++) {
                        // Extract the label, append it, and repackage it in a LabeledIntent
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;
                        // A matching mail package is pinned on the email intent instead of being
                        // listed separately.
                        if (packageName.contains("android.email")) {
                            emailIntent.setPackage(packageName);
                        } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            if (packageName.contains("twitter")) {
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else if (packageName.contains("facebook")) {
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else if (packageName.contains("mms")) {
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else if (packageName.contains("android.gm")) {
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                                intent.setType("message/rfc822");
                            }
                            // Each extra entry keeps the app's own label and icon, so it shows in
                            // the chooser like a normal target.
                            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                        }
                    }
                    LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                    startActivity(openInChooser);
                } catch (Exception ignore) {
                    Logger.e(" sharing failed exception=" + ignore.getMessage());
                }
            }
        }
    }

    /**
     * Splits on literal dots and returns the second part, e.g. an id shaped like a.b.c yields b. A
     * null id or one without a dot gives an empty string.
     */
    private String getShopBookDetailPageCode(String publishingId) {
        String code = "";
        if (publishingId != null) {
            String[] result = publishingId.split("\\.");
            if (result != null && result.length > 1) {
                code = result[1];
            }
        }
        return code;
    }

    /**
     * @return the view the menu should move with.
     */
    protected abstract View getLayoutToMoveWithContextMenu();

    protected abstract void refreshDrawingOfSearchLocation(Pair<Location, Location> searchResultPair);

    protected abstract void initContextMenuTabs();

    protected abstract void initMainMenuContextMenu();

    /**
     * Called when the search was canceled.
     */
    protected abstract void onSearchCanceled(boolean navigateToStart);

    /**
     * Called before a text search is started.
     */
    protected abstract void onSearchStart();

    /**
     * Method is used to add a new selection object to the current document view and returns the index it has been inserted at
     *
     * @param searchResultPair The objects defining the result location. This will be expected to have all needed information to add the
     *                         selection on a document. The start location will be in the left object and the end location will be in the
     *                         right one.
     * @return the index of the added selection
     */
    protected abstract int addSelection(Pair<Location, Location> searchResultPair);

    /**
     * Removes the element from the selection at the given index and optionally renders the current page again.
     *
     * @param remainingSearchResultHighlightIndex index of selection in list
     * @param redrawTiles                         need to trigger repaint
     */
    protected abstract void removeHightlight(int remainingSearchResultHighlightIndex, boolean redrawTiles);

    /**
     * Shows or hides the given dog ear.
     *
     * @param showOrHide whether the dog ear should be shown.
     */
    protected abstract void updateDogearVisibility(BeanDogear dogearToUpdate, boolean showOrHide);

    protected abstract int getCurrentPageNumber();

    /**
     * Only EPUB passes arguments, carrying the color-scheme flag; for other types the fragment
     * gets no arguments.
     */
    private class BrightnessListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideDeleteMarkPopup();
            TopMenuFragment topMenuColors = new TopMenuViewerBrightness();
            Bundle args = new Bundle();
            if (getReaderType().equals(ReaderType.EPUB)) {
                args.putBoolean(UIConstants.COLOR_SCHEME_ACTIVE, true);
                topMenuColors.setArguments(args);

            }
            topMenuSwitcher(topMenuColors);

        }
    }

    /**
     * Same argument rule as the brightness menu: only EPUB sets the color-scheme flag.
     */
    private class FontSettingsListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            hideDeleteMarkPopup();
            TopMenuFragment topMenu = new TopMenuViewerFontSettings();
            Bundle args = new Bundle();
            if (getReaderType().equals(ReaderType.EPUB)) {
                args.putBoolean(UIConstants.COLOR_SCHEME_ACTIVE, true);
                topMenu.setArguments(args);

            }
            topMenuSwitcher(topMenu);
        }
    }

    /**
     * Flips the stored spread preference, updates the icon to match and posts the new value on the
     * app-wide bus.
     */
    private class SyntheticSpreadListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            hideDeleteMarkPopup();
            boolean synSpread = ApplicationPreferencesManager.getInstance().getPrefsSyntheticSpread();
            if (synSpread) {
                ApplicationPreferencesManager.getInstance().setPrefsSyntheticSpread(false);
                mainMenuButtonSyntheticSpread.setImageResource(R.drawable.ab_synthetic_spread_disabled_stateful);
                OttoBusManager.getBus().post(new SyntheticSpreadEvent(false));
            } else {
                ApplicationPreferencesManager.getInstance().setPrefsSyntheticSpread(true);
                mainMenuButtonSyntheticSpread.setImageResource(R.drawable.ab_synthetic_spread_enabled_stateful);
                OttoBusManager.getBus().post(new SyntheticSpreadEvent(true));
            }

        }
    }

    /**
     * EPUB3 entries are navigation points opened through the reader fragment from their content
     * and table-of-contents URL. Failures there are logged and the list stays open. Other types
     * navigate to the entry's URL through the subclass and close the list only when the URL is
     * non-null.
     */
    private class TocListElementClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // if this is EPUB version 3 then we have to delegate to the ReaderFragment
            if (UIConstants.ACTION_START_EPUB3_VIEWER_FROM_DELIVERABLE.equals(getIntent().getAction())) {
                Object content = tocListHandler.getItem(position);
                if (content instanceof NavigationPoint) {
                    NavigationPoint np = ((NavigationPoint) content);
                    // Both the point's content and the adapter's URL for this row go into the page
                    // request.
                    OpenPageRequest opr = OpenPageRequest.fromContentUrl(np.getContent(), tocListHandler.getTocUrl(position));
                    try {
                        ReaderFragment rf = (ReaderFragment) getFragmentManager().findFragmentByTag("com.meldalio.tolino.reader.fragments.ReaderFragment");
                        rf.openBook(opr);
                        hideContentList();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "" + e.getMessage(), e);
                    }
                }
            } else {
                final String docPosition = tocListHandler.getTocUrl(position);
                if (docPosition != null) {
                    hideContentList();
                    navigateToLocation(docPosition);
                }
            }
        }
    }

    private class AutoRotationContentObserver extends ContentObserver {

        public AutoRotationContentObserver(Handler handler) {
            super(handler);

        }

        /**
         * An outside change to the system auto-rotate setting becomes the new value to restore on
         * pause, and performAutoRotationChanges then inverts the reader's lock preference.
         */
        @Override
        public void onChange(boolean selfChange) {
            systemRotationBeforeEnteringBook = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 1);
            performAutoRotationChanges();
        }
    }

    private class LockScreenRotationListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Toggles the lock, then shows a hint whose icon and text match the new state.
            final RelativeLayout rotationHint = (RelativeLayout) findViewById(R.id.viewer_rotation_lock_hint);
            final ImageView rotationHintIcon = (ImageView) rotationHint.findViewById(R.id.viewer_rotation_lock_hint_icon);
            TelekomTextView rotationHintText = (TelekomTextView) rotationHint.findViewById(R.id.viewer_rotation_lock_hint_text);
            performAutoRotationChanges();

            if (isScreenRotationLocked()) {

                rotationHintIcon.setImageResource(R.drawable.icon_locked_white);
                rotationHintText.setText(getString(R.string.reader_activity_screen_lock_active_hint));
                rotationHint.setVisibility(View.VISIBLE);
            } else {
                rotationHintIcon.setImageResource(R.drawable.icon_unlocked_white);
                rotationHintText.setText(getString(R.string.reader_activity_screen_lock_inactive_hint));
                rotationHint.setVisibility(View.VISIBLE);
            }
            // The hint is hidden after 2000 ms; the 500 ms ticks do nothing.
            new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    rotationHint.setVisibility(View.GONE);
                }

            }.start();
        }
    }

    /**
     * Class to manage the enhanced e reading mode button at the main menu.
     */
    private class EnhancedEReaderListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The toggle call returns the new state, which picks the icon and the toast text; both
            // toasts use the same image.
            Context applicationContext = getApplicationContext();
            TelekomToast toast;
            if (DeviceUtils.toggleEnhancedEreadingMode(applicationContext)) {

                mainMenuEnhancedEReader.setImageResource(R.drawable.enhanced_ereading_pressed);
                toast = TelecomImageToast.makeText(applicationContext, R.string.reader_activity_enhanced_ereading_active_hint,
                        R.drawable.ereading_mode_active_ic_white, true, Toast.LENGTH_SHORT);
            } else {
                mainMenuEnhancedEReader.setImageResource(R.drawable.enhanced_ereading_normal);
                toast = TelecomImageToast.makeText(applicationContext, R.string.reader_activity_enhanced_ereading_inactive_hint,
                        R.drawable.ereading_mode_active_ic_white, true, Toast.LENGTH_SHORT);
            }

            toast.show();
        }
    }

    private class BookmarkListener implements BookmarksAdapterHelper.OnDeleteBookmarkListener, BookmarksAdapterHelper.OnChangeBookmarkListener {

        /**
         * Removes the highlight at its index, redraws the tiles and refills the marker list. Once
         * no markers remain, the header buttons are reset so the edit control disappears.
         */
        @Override
        public void onDeleteComment(BeanComment commentDeleted) {
            if (documentControl != null) {
                int indexOfHighlight = documentControl.getHighlightIndex(commentDeleted);
                documentControl.removeHighlight(indexOfHighlight);
                documentControl.computeTiles(true);
                List<BeanComment> comments = documentControl.getAllHighlights();
                if (markerListAdapter != null) {
                    markerListAdapter.setComments(comments);
                    markerListAdapter.notifyDataSetChanged();
                }
                if (comments == null || comments.isEmpty()) {
                    toggleEditModeButton();
                }
            }
        }

        @Override
        public void onDeleteDogear(BeanDogear dogearDeleted) {
            // Deletes through the controller, then refreshes the adapter. When the list becomes
            // empty, the header buttons are reset.
            dogearControl.deleteDogear(dogearDeleted);
            notifyDogearAdapter();
            List<BeanDogear> dogears = dogearControl.getDogears();
            if (dogears == null || dogears.isEmpty()) {
                toggleEditModeButton();
            }
        }

        @Override
        public void onDogearChanged(BeanDogear dogear, String displayName) {
            // The list data is replaced only when the rename succeeds.
            boolean wasSuccessful = dogearControl.changeDogearName(dogear, displayName);
            if (wasSuccessful && dogearListAdapter != null) {
                dogearListAdapter.setDogears(dogearControl.getDogears());
            }
        }

        @Override
        public void requestCommentChange(BeanComment comment) {
            // The list closes first. The document then moves to the comment's start, and the edit
            // context menu opens at the highlight's middle point, truncated to whole pixels.
            hideContentList();
            if (documentControl != null && contextMenuHandler != null) {
                documentControl.navigateToLocation(comment.getStartPosition());
                PointF pointOfComment = documentControl
                        .getMiddleOfHighlight(comment, false);
                contextMenuHandler.showContextMenuForEdit((int) pointOfComment.x,
                        (int) pointOfComment.y, comment, false);
            }
        }

    }



    /** the controller for the menu animations **/
    protected MenuAnimationController menuAnimationController;

    /**
     * The main menu button for the content list
     */
    private ImageView menuBookMarkButton;



    /** edit button of the content list **/
    private ImageButton menuHeaderEditButton;
    /**
     * The bottom bar of the reader.
     */
    private RelativeLayout readerBottomBar;
    /**
     * Button to leave the edit mode of the content list
     **/
    private Button menuHeaderReadyButton;
    /**
     * The controller for the context menu for fonts and brightness
     */
    protected MenuContextMenuControllerBrightness menuControllerBrightness;
    protected MenuContextMenuHandlerSettings menuContextHandlerSettings;
    /** Handler for selecting font on context menu **/
    protected MenuContextMenuHandlerFont menuContextHandlerFont;
    /**
     * the button in main menu to lock the screen
     */
    private ImageView mainMenuLockScreenOrientation;
    protected MenuContextMenuHandlerBrightness menuContextMenuHandlerBrightness;
    /** The Adapter for building the TOC tab **/
    public TableOfContentsListAdapter tocListHandler;
    /** The Adapter for building the dogear tab **/
    public BookmarkListAdapter dogearListAdapter;
    protected LinearLayout fontsLayout;
    protected LinearLayout brigthnessLayout;
    protected ImageView contextMenuIndicatorLeft;
    protected ImageView contextMenuIndicatorRight;

    /** List of all document search results (start and end location of each result) **/
    private List<Pair<Location, Location>> searchResultLocations = null;
    /** The index of the currently viewed search result **/
    private int currentPositionInSearchResult = 0;

    /** The index of the search result, that is currently marked in the UI as highlighted search result */
    private int remainingSearchResultHighlightIndex = -1;

    /** Is the TOC enabled for this deliverable? **/
    private boolean isTOCEnabled = true;

    /**
     * Created lazily by activateRotationListener. validateOrientation reads it, so that method
     * must only run from this listener's callback.
     */
    private RotationSensorEventListener sensorListener = null;
    private SensorManager sensorManager = null;
    /**
     * System auto-rotate value recorded by setScreenRotationLock and by the observer, and written
     * back in onPause. Absent settings are read as 1.
     */
    private int systemRotationBeforeEnteringBook;
    /**
     * Compared against the Surface.ROTATION_* constants.
     */
    private int currentDisplayRotation = Surface.ROTATION_0;
    /** index of the currently shown content list page **/
    private int currentMenuView = 1;
    /**
     * Default package of the EPUB3 container, set by getToc.
     */
    private org.readium.sdk.android.Package pckg = null;

}
