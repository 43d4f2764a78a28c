package com.meldalio.tolino.reader.activities;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuClosedEvent;
import com.meldalio.commons.events.ViewerHideMenusEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.common.otto.ReaderModeChangedEvent;
import com.meldalio.tolino.android.common.otto.ViewerPositionChanged;
import com.meldalio.tolino.android.common.otto.fonts.DocumentFontSettingsChangedEvent;
import com.meldalio.tolino.android.common.otto.fonts.FontFaceChangedEvent;
import com.meldalio.tolino.android.common.otto.fonts.FontSizeCategoryChangedEvent;
import com.meldalio.tolino.android.provider.CoverImageProvider;
import com.meldalio.tolino.android.ui.handler.ViewerContextMenuHandler;
import com.meldalio.tolino.android.ui.listener.ViewerGestureListener;
import com.meldalio.tolino.android.ui.views.ContextMenu;
import com.meldalio.tolino.android.ui.views.FontSettingsView;
import com.meldalio.tolino.android.ui.views.MenuSliderInfoBubble;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.controllers.ControllerDogears;
import com.meldalio.tolino.reader.controllers.ControllerEpubView;
import com.meldalio.tolino.reader.controllers.ControllerEpubViewerDocument;
import com.meldalio.tolino.reader.controllers.EpubScaleGestureController;
import com.meldalio.tolino.reader.controllers.EpubTouchSelectionController;
import com.meldalio.tolino.reader.interfaces.ControllerEpubViewListener;
import com.meldalio.tolino.reader.listeners.PageSliderChangeListener;
import com.meldalio.tolino.reader.menu.controllers.ContextMenuControllerHighlight;
import com.meldalio.tolino.reader.menu.controllers.MenuContextMenuControllerBrightness;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerBrightness;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerFont;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerSettings;
import com.meldalio.tolino.reader.opengl.renderer.RendererEpubView;
import com.meldalio.tolino.reader.util.ColorSchemaType;
import com.meldalio.tolino.reader.views.EpubReaderPageSliderInfoBubble;
import com.meldalio.tolino.reader.views.EpubView;
import com.meldalio.tolino.reader.views.MovableImageView;
import com.meldalio.tolino.util.Base64Coder;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.beans.BeanTocEntry;
import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.RMDocument;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.ByteBufferCache;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.CorruptContentManager;
import de.meldalio.mesh.business.DownloadInfoManager;
import de.meldalio.mesh.util.DecryptHelper;
import de.meldalio.mesh.util.UtilsCorruptContent;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class EpubViewerActivity extends RMSDKViewerActivity {

	/**
	 * Log tag; the debug-only Log calls below use it.
	 */
	private final static String TAG = EpubViewerActivity.class.getSimpleName();
	private EpubView epubView;
	/**
	 * Drives page turns and animation on top of epubView's renderer. Built once in initCommonViews
	 * and passed to every ControllerEpubViewerDocument that openDocument creates.
	 */
	private ControllerEpubView epubViewContr;
	protected FontSettingsView fontSettingsView;
	private ViewerGestureListener gestureListener;
	private ContextMenuControllerHighlight menuControllerHighlight;
	/**
	 * The open or reopen loader currently in flight. OpenDocumentAsyncLoader.onStopLoading clears
	 * it, and only when it still points at that same loader, so a replacement started meanwhile is
	 * not lost. Several lifecycle methods read it as "a load is running".
	 */
	private OpenDocumentAsyncLoader openTask;
	/**
	 * Kept only as the latest save task. saveHighlights replaces it on each call.
	 */
	private SaveHighlightsAsyncLoader saveHighlightsTask;
	private EpubScaleGestureController scaleGestureController;
	private Bitmap screenshot;
	private EpubTouchSelectionController touchSelectionController;
	/**
	 * True while automatic night mode is on. Set from the stored preference in onCreate and from
	 * ReaderModeChangedEvent; LightSensorReceiver reacts to light readings only while it is true.
	 */
	private boolean isAutoNightModeActive;
	private LightSensorReceiver lightSensorReceiver;
	/**
	 * Remembers whether the light sensor has already switched the display to night mode, so the
	 * view and the UI are restyled once per change rather than on every sensor event.
	 */
	boolean nightModeDetected = false;

	private EpubReaderPageSliderInfoBubble changePageInfoBubble;

	/**
	 * Holds a bitmap supplied from outside; this class never fills it itself.
	 */
	public Bitmap getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(Bitmap screenshot) {
		this.screenshot = screenshot;
	}

	/**
	 * Serialized form of the location where a search began. onSearchCanceled uses it to jump back,
	 * then resets it to null.
	 */
	private String searchStartLocation = null;

	/**
	 * Never changes in the shown code. It is only passed on to PageSliderChangeListener.
	 */
	private boolean isEpub3 = false;

	/**
	 * Returns the selection index that the document controller reports for the hit's start and end
	 * locations.
	 */
	@Override
	protected int addSelection(final Pair<Location, Location> searchResultHit) {
		return documentControl.addSelection(searchResultHit.first, searchResultHit.second);
	}

	/**
	 * Colours the recommendation container inside recommView to match the reader mode. A layout
	 * without that container is left as it is. Modes other than night and sepia end up with a
	 * transparent background.
	 */
	private void adjustRecommendationForReaderMode(String currentReaderMode, View recommView) {

	  if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
	      View recommendationContainer = recommView.findViewById(R.id.viewer_recommendation_window_container);
	      if(recommendationContainer != null) {
	      	recommendationContainer.setBackgroundColor(Color.BLACK);
	      }
	    } else if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
	      View recommendationContainer = recommView.findViewById(R.id.viewer_recommendation_window_container);
	      if (recommendationContainer != null) {
	      	recommendationContainer.setBackgroundColor(0xFFF2E7CA);
	      }
	    } else if (currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
	      View recommendationContainer = recommView.findViewById(R.id.viewer_recommendation_window_container);
	      if (recommendationContainer != null) {
	      	recommendationContainer.setBackgroundColor(Color.WHITE);
	      }
	    } else {
	      View recommendationContainer = recommView.findViewById(R.id.viewer_recommendation_window_container);
	      if (recommendationContainer != null) {
	      	recommendationContainer.setBackgroundColor(Color.TRANSPARENT);
	      }
	    }
	}



	/**
	 * readerMode must not be null, and contextMenuHandler, contextMenu and both selection
	 * indicators must exist. Every mode sets the context-menu handle and indicators; sepia uses
	 * the default ones.
	 */
	private void adjustUiForReaderMode(String readerMode) {
		// The context-menu handler restyles itself first. The rest of this method then sets the
		// toolbar colour scheme, the menu handle background, the menu position indicators and the
		// selection handles to match the mode.
		contextMenuHandler.adjustUiForReaderMode(readerMode);
		
		if (readerMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
			changeUiWithColorScheme(ColorSchemaType.night);
			contextMenu.getHandle().setBackgroundResource(
							R.drawable.context_menu_bubble_background_night_mode);
			contextMenu.setContextMenuIndicatorBottomImageResource(
							R.drawable.context_menu_position_indicator_bottom_night_mode);
			contextMenu.setContextMenuIndicatorTopImageResource(
							R.drawable.context_menu_position_indicator_top_night_mode);
			endSelectionIndicator.setImageResource(
							R.drawable.viewer_selection_indicator_end_night_mode);
			startSelectionIndicator.setImageResource(
							R.drawable.viewer_selection_indicator_start_night_mode);
		} else if (readerMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA))	{
			changeUiWithColorScheme(ColorSchemaType.sepia);
			contextMenu.getHandle().setBackgroundResource(
							R.drawable.context_menu_bubble_background);
			contextMenu.setContextMenuIndicatorBottomImageResource(
							R.drawable.context_menu_position_indicator_bottom);
			contextMenu.setContextMenuIndicatorTopImageResource(
							R.drawable.context_menu_position_indicator_top);
			endSelectionIndicator.setImageResource(
							R.drawable.viewer_selection_indicator_end_sepia_mode);
			startSelectionIndicator.setImageResource(
							R.drawable.viewer_selection_indicator_start_sepia_mode);
		} else 	{
			changeUiWithColorScheme(ColorSchemaType.white);
			contextMenu.getHandle().setBackgroundResource(
							R.drawable.context_menu_bubble_background);
			contextMenu.setContextMenuIndicatorBottomImageResource(
							R.drawable.context_menu_position_indicator_bottom);
			contextMenu.setContextMenuIndicatorTopImageResource(
							R.drawable.context_menu_position_indicator_top);
			endSelectionIndicator.setImageResource(R.drawable.viewer_selection_indicator_end);
			startSelectionIndicator.setImageResource(
							R.drawable.viewer_selection_indicator_start);
		}
	}

  /**
   * Bus subscriber that turns the event's mode enum into the preference string. white maps to the
   * fullscreen preference.
   */
  @Subscribe
  public void handleReaderModeChanged(ReaderModeChangedEvent readerModeChangedEvent) {
    String readerMode=null;
    String autoNightMode=null;
    if (readerModeChangedEvent != null)  {
      switch (readerModeChangedEvent.getReaderMode()) {
        case white:
          readerMode = ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN;
          break;
        case night:
          readerMode = ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT;
          break;
        case sepia:
          readerMode = ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA;
          break;
        // Auto on and auto off only flip isAutoNightModeActive and store the auto preference. The
        // current reader mode is not changed; the light sensor acts on the flag later.
        case auto_on:
          autoNightMode = ApplicationPreferencesManager.PREFS_READER_MODE_AUTO_NIGHT_ON;
          isAutoNightModeActive = true;
          break;
        case auto_off:
          autoNightMode = ApplicationPreferencesManager.PREFS_READER_MODE_AUTO_NIGHT_OFF;
          isAutoNightModeActive = false;
          break;
        // The default case fills both strings, but because readerMode is then non-null only the
        // reader-mode branch below runs, so the auto preference is not written.
        default:
        	autoNightMode = ApplicationPreferencesManager.PREFS_READER_MODE_AUTO_NIGHT_OFF;
          readerMode = ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN;
      }

      // A real mode change is stored, applied to the view, and passed to onReaderModeChanged,
      // which restyles the UI and reopens the book if the mode differs from the current font
      // settings.
      if (readerMode != null) {
        ApplicationPreferencesManager.getInstance().setPrefReaderMode(readerMode);
        setReaderMode(readerMode);
        onReaderModeChanged(readerMode);
      } else if (autoNightMode != null) {
        ApplicationPreferencesManager.getInstance().setPrefAutoNightMode(autoNightMode);
      }
    }
  }




    private void applyAutoNightMode(String autoNightMode) {
      if (autoNightMode != null && autoNightMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_AUTO_NIGHT_ON)) {
			}
		}

	/**
	 * Dog-ear detection runs in CheckForEpubDogEarsTask off the UI thread. It is skipped while no
	 * document is open. The page arguments are packed into the task's parameter array.
	 */
	@Override
	protected void checkForDogEarsOnPages(double startPageNum, double numOfVisiblePages) {
		if (this.documentControl != null && this.document != null) {
			new CheckForEpubDogEarsTask()
				.execute(new Double[]{ startPageNum, numOfVisiblePages });
		}
	}

	/**
	 * loadInBackground is called directly here rather than through startLoading, so the highlights
	 * are saved on the calling thread before onPause goes on.
	 */
	private void saveHighlights() {
		saveHighlightsTask = new SaveHighlightsAsyncLoader(this);
		saveHighlightsTask.loadInBackground();
	}

	/**
	 * Only an open document is closed. Nulling document and documentControl makes later guards in
	 * this class skip their work. Both the byte-buffer cache and the bitmap cache are emptied, so
	 * no data from this book is reused for the next one.
	 */
	@Override
	protected void closeDocument() {
		if (this.document != null && document.isOpen()) {
			this.documentControl.closeDocument();
			this.documentControl = null;
			this.document = null;
			ByteBufferCache.getInstance().clear();
			BitmapCache.getInstance().clear();
		}
	}

	public void renderPageOnRequest() {
		epubView.requestRender();
	}

	/**
	 * Maps a reader mode to a body CSS rule: null for a null mode, margin-only for book,
	 * fullscreen and any unknown mode, and colour rules for the other modes.
	 */
	private String getAdditionalCssForReaderMode(final String newReaderMode) {
		if(newReaderMode == null) {
			return null;
		} else if(newReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
			return "body{background-color:#000000; color:#FFFFFF; margin:0px;}";
		} else if(newReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
			return "body{background-color:#F2E7CA; margin:0px;}";
		} else if(newReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN)) {
			return "body{margin:0px;}";
		} else if(newReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_BOOK)) {
			return "body{margin:0px;}";
		} else if(newReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_TELEKOM)) {
			return "body{background-color:#E20074; color:#FFFFFF; margin:0px;}";
		} else {
			return "body{margin:0px;}";
		}
	}

	/**
	 * Colour for the view's cover area. It prefers the scaled cover URL and falls back to the
	 * front cover. If the provider cannot return a live bitmap yet, the default resource colour is
	 * used, and CoverImageReceiveListener recolours the view once the image arrives.
	 */
	private int getCoverBitmapColor() {
		CoverImageProvider<Bitmap> coverImageProvider = new CoverImageProvider<Bitmap>();
		String coverUri = deliverable.getScaledcoverUrl();

		if (coverUri == null) {
			coverUri = deliverable.getFrontcoverUrl();
		}
		
		Bitmap coverBitmap = coverImageProvider
				.getImageForBook(coverUri, getPublishingTypeFromDeliverable(deliverable), new CoverImageReceiveListener(coverImageProvider, coverUri));
		
		if (coverBitmap == null || coverBitmap.isRecycled()) {
			return this.getResources().getColor(R.color.default_cover_background_color_2);
		}
		// The top-left pixel of the cover is taken as its representative colour.
		return coverBitmap.getPixel(0, 0);
	}

	/**
	 * Converts the fractional page position to an int. Example: a position of 4.6 rounds to 5, but
	 * since 5 differs from the truncated 4, the result is truncated to 4 unless 4.6 is the
	 * end-of-document position, where 5 is kept. Returns 0 when there is no document or no
	 * location.
	 */
	@Override
	protected int getCurrentPageNumber() {
		int currentPageNum = 0;
		if (document != null) {
			Location currentLocation = document.getCurrentLocationUnmanaged();
			if (currentLocation != null) {
				currentPageNum = (int) Math.round(currentLocation.getPagePosition());
				if (currentPageNum != (int) currentLocation.getPagePosition()) {
					Location endOfDoc = document.getEndOfDocumentLocation();
					if (endOfDoc.getPagePosition() != currentLocation.getPagePosition()) {
						currentPageNum = (int) currentLocation.getPagePosition();
					}
				}
				// Unmanaged locations must be released by the caller, both here and in the other
				// methods that fetch one.
				currentLocation.release();
			}
		}
		return currentPageNum;
	}
	
	@Override
	protected View getLayoutToMoveWithContextMenu() {
		return findViewById(R.id.epub_main_view);
	}
	
	@Override
	protected ReaderType getReaderType() {
		return ReaderType.EPUB;
	}

	private int getResourceForPagesTexture() {
		return R.drawable.epub_viewer_activity_background;
	}

	/**
	 * Looks up the recommendation container on first use, empties it, and tells the controller
	 * that the recommendation is no longer showing.
	 */
	private void hideRecommendations()	{
		if (recommendationContainer == null) {
			recommendationContainer = (LinearLayout) findViewById(R.id.epub_viewer_activity_recommendation_container);
		}
		recommendationContainer.removeAllViews();
		
		if (this.documentControl != null) {
			this.documentControl.setRecommendationActive(false);
		}
	}

	/**
	 * After the base class re-renders, the page animation is restarted and the view invalidated on
	 * the UI thread, since this may be called from elsewhere.
	 */
	@Override
	protected void reRender() {
		super.reRender();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				epubViewContr.startAnimation();
				epubView.invalidate();
			}
		});
	}

	/**
	 * Builds the view objects that do not depend on an open book. It must run before any open,
	 * because openDocument uses epubView and epubViewContr. The gesture listener is created first
	 * so it exists before initContextMenu passes it to the touch selection controller.
	 */
	private void initCommonViews() {
		gestureListener = new ViewerGestureListener(getApplicationContext(), new EpubReaderListener());

		// #1 epubReaderView
		this.epubView = (EpubView) findViewById(R.id.epub_viewer_activity_epub_view);
		this.epubView.initView(getCoverBitmapColor());
		this.epubView.getRenderer().setResourceForBackgroundTexture(getResourceForPagesTexture());
		this.epubView.getRenderer().setBookTitle(deliverable.getTitle());

		// The view controller gets the same renderer the view draws with. EpubController feeds
		// page requests back to documentControl.
		this.epubViewContr = new ControllerEpubView(this.epubView.getRenderer(), this.epubView);
		this.epubViewContr.setListener(new EpubController());
		this.epubViewContr.setOnPageChangedListener(new PageChangeListener());

		fontSettingsView = (FontSettingsView) findViewById(R.id.epub_viewer_font_settings_view);
		fontSettingsView.setVisibility(View.GONE);

		// set scale controller
		this.scaleGestureController = new EpubScaleGestureController(this, new EpubScaleListener());
		this.epubView.setScaleController(this.scaleGestureController);

		// #2 ContextMenu
		this.readingGlass = (MenuSliderInfoBubble) findViewById(R.id.epub_viewer_activity_reading_glass);

		this.startSelectionIndicator = (MovableImageView) findViewById(R.id.epub_viewer_activity_selection_indicator_start);
		this.startSelectionIndicator.setImageResource(R.drawable.viewer_selection_indicator_start);
		this.endSelectionIndicator = (MovableImageView) findViewById(R.id.epub_viewer_activity_selection_indicator_end);
		this.endSelectionIndicator.setImageResource(R.drawable.viewer_selection_indicator_end);

		this.contextMenu = (ContextMenu) findViewById(R.id.epub_viewer_activity_context_menu);
	}

	/**
	 * Needs documentControl, so it is called only after a successful open. It runs again on every
	 * reopen and rebuilds the handler, the selection controller and the highlight controller each
	 * time.
	 */
	private void initContextMenu() {
		this.contextMenuHandler = new ViewerContextMenuHandler(getApplicationContext(),
						this.contextMenu);
		this.touchSelectionController = new EpubTouchSelectionController(this, this.gestureListener,
						this.contextMenuHandler, this.readingGlass, this.startSelectionIndicator,
						this.endSelectionIndicator);
		// The old highlight controller is unregistered before being replaced, so the discarded
		// instance stops receiving bus events next to the new one.
		if (this.menuControllerHighlight != null) {
			this.menuControllerHighlight.unregisterOtto();
		}
		this.menuControllerHighlight = new ContextMenuControllerHighlight(
						this.touchSelectionController,
						this.documentControl, this.epubView);

		menuControllerHighlight.registerOtto();
		View.OnClickListener onCloseClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				touchSelectionController.abortContextMenu();
			}
		};
		this.contextMenuHandler.initContextMenu(getApplicationContext(), onCloseClick,
						this.menuControllerHighlight);
		this.epubView.setTouchController(this.touchSelectionController);

		// Styles the new menu objects for the stored reader-mode preference.
		adjustUiForReaderMode(ApplicationPreferencesManager.getInstance().getPrefReaderMode());

	}

	/**
	 * Finds the brightness and font tabs of the context menu. One shared listener switches between
	 * them by checking which view was tapped.
	 */
	@Override
	protected void initContextMenuTabs() {

		contextMenuBrightnessTextView = (TelekomTextView) findViewById(R.id.viewer_context_menu_brigthness);
		contextMenuFontsTextView = (TelekomTextView) findViewById(R.id.viewer_context_menu_fonts);
		contextMenuArrowBrightness = (RelativeLayout) findViewById(R.id.arrow_brigthness);
		contextMenuArrowFonts = (RelativeLayout) findViewById(R.id.arrow_fonts);
		contextMenuIndicatorLeft = (ImageView) findViewById(R.id.viewer_context_menu_indicator_left);
		contextMenuIndicatorRight = (ImageView) findViewById(R.id.viewer_context_menu_indicator_right);
		fontsLayout = (LinearLayout) findViewById(R.id.viewer_font_settings);
		brigthnessLayout = (LinearLayout) findViewById(R.id.viewer_reader_settings);

		ContextMenuClickListener contextMenuClickListener = new ContextMenuClickListener();

		contextMenuBrightnessTextView.setOnClickListener(contextMenuClickListener);
		contextMenuFontsTextView.setOnClickListener(contextMenuClickListener);
	}

	/**
	 * The previous dog-ear controller is detached from the shared event listener before being
	 * dropped, so events are not delivered twice. The new one is bound to the current deliverable
	 * and document controller.
	 */
	@Override
	protected void initDogearController() {
		if (this.dogearControl != null) {
			this.dogearControl.removeEventListener(this.dogearControllEventListener);
			this.dogearControl = null;
		}
		this.dogearControl = new ControllerDogears(this.deliverable, this.documentControl);
		this.dogearControl.addEventListener(this.dogearControllEventListener);
	}

	/**
	 * Creates the settings, font and brightness handlers for the main-menu context layout, passing
	 * the current reader mode to the settings handler.
	 */
	@Override
	protected void initMainMenuContextMenu() {
		this.menuContextHandlerSettings = new MenuContextMenuHandlerSettings(contextMenuLayout, this, getReaderType(),
						this.currentReaderMode);
		this.menuContextHandlerFont = new MenuContextMenuHandlerFont(this, contextMenuLayout, this,
						getReaderType());

		this.menuControllerBrightness = new MenuContextMenuControllerBrightness(this);
		this.menuContextMenuHandlerBrightness = new MenuContextMenuHandlerBrightness(
						contextMenuLayout,
						this.menuControllerBrightness);
	}

	/**
	 * Closes any open context menu, then navigates on a background task. The location string
	 * travels in the first slot of the task's parameters.
	 */
	@Override
	protected void navigateToLocation(final String locationString) {
		this.touchSelectionController.abortContextMenu();
		AsyncTask<String, Void, Void> asyncTask = new NavigationToLocation();
		asyncTask.execute(new String[] { locationString, null, null });
	}

	/**
	 * Does nothing while no document exists or while a loader has not finished opening.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.d("onConfigurationChanged(" + newConfig);

		if (this.document == null
						|| (this.openTask != null && !this.openTask.documentOpen)) {
			return;
		}
		if (this.touchSelectionController != null) {
			this.touchSelectionController.abortContextMenu();
		}

		// When the slider sits on its last position, one below the page count, the recommendation
		// is shown again, since that position stands for it.
		if (sliderSeekbar != null
						&& sliderSeekbar.getProgress() == this.document.getPageCount() - 1) {
			this.documentControl.navigateToRecommendation();
		}

		if (epubView != null) {
			epubView.requestRender();
		}
	}

	/**
	 * The layout is set before super.onCreate, so the views already exist when the base class
	 * runs. The method returns early if the base class has already started finishing the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.epub_viewer_activity);
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		changePageInfoBubble = (EpubReaderPageSliderInfoBubble) findViewById(R.id.viewer_change_page_info_bubble);
		changePageInfoBubble.setVisibility(View.INVISIBLE);
		lightSensorReceiver = new LightSensorReceiver(this);
		// Both caches are emptied so no data left over from an earlier book is reused.
		BitmapCache.getInstance().clear();
		ByteBufferCache.getInstance().clear();
		initCommonViews();
		// Reads the auto-night preference so the light listener registered in onResume acts on it.
		if(ApplicationPreferencesManager.getInstance().getPrefAutoNightMode().equals(ApplicationPreferencesManager.PREFS_READER_MODE_AUTO_NIGHT_ON)) {
			isAutoNightModeActive = true;
		} else {
			isAutoNightModeActive = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the corrupt-content bookkeeping asynchronously. setLastOpenedDeliverableAsync
		// sets it when a book opens.
		UtilsCorruptContent.clearAsync(this);
	}

	/**
	 * Called after the loader or openDocumentSync has set everything up. It marks the document as
	 * loaded, may show the first-run popup, and hides the menus when there is no top menu.
	 */
	@Override
	protected void onDocumentLoadingComplete() {
		this.isDocumentLoaded = true;
		showFirstTimeUsagePopup();
		if (getTopMenu() == null && menuAnimationController != null  ) {
			menuAnimationController.hide();
		}
	}

	/**
	 * Returns without effect if the controllers or settings do not exist yet. The new face is
	 * written into currentFontSettings and the book is reopened, because openDocument turns those
	 * settings into CSS and the font type.
	 */
	@Override
	public void onFontFaceChanged(FontType fonttype) {
		if (fonttype == null || this.touchSelectionController == null || this.currentFontSettings == null) {
			return;
		}
		this.touchSelectionController.abortContextMenu();

		this.currentFontSettings.setFontType(fonttype);
		// A running load is cancelled first, so only the new reopen finishes. Both branches then
		// reopen.
		if (this.openTask != null) {
			this.openTask.cancelLoadInBackground();
			reopenDocumentAsync();
		}
		else {
			reopenDocumentAsync();
		}

		if (epubView != null) {
			epubView.requestRender();
			epubView.invalidate();
		}
		// Announces the updated settings on the bus, as onFontSizeChanged does too.
		OttoBusManager.getBus().post(new DocumentFontSettingsChangedEvent(this.currentFontSettings));
	}

	/**
	 * Unlike a font-face change, a new size is applied to the open document without reopening. The
	 * pixel value is stored as a preference, and the scale controller and the font settings are
	 * kept in step, so the next pinch starts from this size.
	 */
	@Override
	public void onFontSizeChanged(FontSizeCategory fontsize) {
		if (fontsize == null || documentControl == null) {
			return ;
		}
		ApplicationPreferencesManager.getInstance().setPrefEPubReaderFontsize(fontsize.toPixel());
		this.touchSelectionController.abortContextMenu();
		this.documentControl.setFontsize(fontsize.toPixel());
		this.scaleGestureController.setFontSize(fontsize);
		this.currentFontSettings.setFontSize(fontsize);
		this.epubView.requestRender();
		OttoBusManager.getBus().post(new DocumentFontSettingsChangedEvent(this.currentFontSettings));
	}

  /**
   * Bus entry point for size changes, including those that EpubScaleListener posts at the end of a
   * pinch.
   */
  @Subscribe
  public void onEventFontSizeCategoryChanged(
      FontSizeCategoryChangedEvent event) {
    onFontSizeChanged(event.getFontSizeCategory());
  }

	@Override
	public void onPagePreviewRequested(double page) {
	}

	/**
	 * A new intent may name another book, so the intent is replaced and the book is reopened after
	 * any running load is cancelled.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (this.openTask != null) {
			this.openTask.cancelLoadInBackground();
		}
		reopenDocumentAsync();
	}

	/**
	 * Navigation runs in the background with a progress dialog. Positions below pageCount - 1 are
	 * pages; the last slider position, or a missing document with a controller present, shows the
	 * recommendation. Example: with a page count of 12, positions 0 to 10 navigate to that page
	 * and position 11 opens the recommendation.
	 */
	@Override
	public void onPageSelectedFromSeekbar(final double pageNumber) {
		touchSelectionController.abortContextMenu();
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(true, false);
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (documentControl != null && document != null && pageNumber < document.getPageCount() -1  ) {
					EpubViewerActivity.this.documentControl.navigateToPage(pageNumber);
				}
				else if (documentControl != null) {
					EpubViewerActivity.this.documentControl.navigateToRecommendation();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				hideProgressDialog();
			}

		};
		asyncTask.execute(new Void[] {});
	}

	/**
	 * The order matters. Highlights are saved and the selection finished while the controllers
	 * still exist, bus and sensor listeners are dropped, metadata is stored, and a running load is
	 * cancelled before the base class pauses.
	 */
	@Override
	protected void onPause() {
		saveHighlights();
		if (this.menuControllerHighlight != null) {
			this.menuControllerHighlight.finishSelection();
		}
		FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.DELETE_TEXT_MARK);
		FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.CREATE_TEXT_MARK);
		if (this.menuControllerHighlight != null)
		  this.menuControllerHighlight.unregisterOtto();
		lightSensorReceiver.stopLightSensorListener();
		storeMetaDataChanges();
		if (this.openTask != null) {
			this.openTask.cancelLoadInBackground();
			// The document is closed only when the loader reports the cancel as successful.
			if (this.openTask.cancelLoad()) {
				closeDocument();
			}
		}

		super.onPause();

	}

	@Override
	protected void onProgressDialogCancel() {	}
	
	/**
	 * The UI is restyled for every call, even when the mode is unchanged. The book is reopened
	 * only on a real change, so openDocument rebuilds the CSS from currentFontSettings.
	 * oldReaderMode must not be null.
	 */
	@Override
	public void onReaderModeChanged(final String newReaderMode) {
		String oldReaderMode = this.currentFontSettings.getReaderMode();
		this.currentFontSettings.setReaderMode(newReaderMode);
		adjustUiForReaderMode(newReaderMode);
		if (!oldReaderMode.equals(newReaderMode)) {
			if (this.openTask != null) {
				this.openTask.cancelLoadInBackground();
			}
			reopenDocumentAsync();
		}
	}

	/**
	 * Three cases. With no document the book is opened fresh. With a document and no loader
	 * running, it is reopened, which stores the bookmark and highlights first. With a load still
	 * running, that load is cancelled and the document closed before reopening.
	 */
	@Override
	protected void onResume() {
		if (document == null) {
			openDocumentAsync();
		} else if (this.openTask == null) {
			reopenDocumentAsync();
		} else {
			if (this.openTask != null) {
				this.openTask.cancelLoadInBackground();
				closeDocument();
			}
			reopenDocumentAsync();
		}
		// Undoes the unregistration done in onPause.
		if(this.menuControllerHighlight!=null)
		  this.menuControllerHighlight.registerOtto();

		// Pairs with stopLightSensorListener in onPause, so light readings arrive only while the
		// screen is in the foreground.
		lightSensorReceiver.startLightSensorListener();
		super.onResume();


	}

	/**
	 * A search that began at a known location jumps back there only when cancel is true. The
	 * stored start is cleared either way, and the bottom touch lock set in onSearchStart is
	 * lifted.
	 */
	@Override
	protected void onSearchCanceled(final boolean cancel) {
		if (searchStartLocation != null && !"".equals(searchStartLocation)) {
			if (cancel) {
				navigateToLocation(searchStartLocation);
			}
			searchStartLocation = null;
		}
		this.gestureListener.setBottomTouchLock(false);
	}

	/**
	 * Saves the current location as a string before the search moves the reader, and locks
	 * bottom-edge touches while the search runs.
	 */
	@Override
	protected void onSearchStart() {
		Location startLocation = document.getCurrentLocationUnmanaged();
		searchStartLocation = startLocation.toString();
		startLocation.release();
		this.gestureListener.setBottomTouchLock(true);
	}

	/**
	 * Synchronized so that overlapping open or reopen runs cannot swap document at the same time.
	 * It returns true only when a new document exists at the end, and false for a missing or empty
	 * file, a bad URI, no deliverable, a key that cannot be derived or validated, or a failed
	 * open.
	 */
	private synchronized boolean openDocument(final String fileUri, final BeanDeliverable deliverable) {
		URI fUriObj;
		File f;
		try {
			fUriObj = new URI(fileUri);
			f = new File(fUriObj);

			if (!f.exists() || f.length() == 0) {
				if (ApplicationProperties.isDebug()) {
					Log.e(TAG, "File does not exist: " + fileUri);
				}
				return false;
			}
		} catch (URISyntaxException e) {
			if (ApplicationProperties.isDebug()) {
				Log.e(TAG, "Error in URI string: " + fileUri);
			}
			return false;
		}

		if (deliverable == null) {
			return false;
		}

		String documentName = deliverable.getTitle();
		String bookmarkLocationString = deliverable.getBookmarkPosition();
		
		boolean isEncrypted = false;
		String password = null;
		String iv = "";
		// For encrypted content the device key unwraps the publication key (cf1), and the IV (cf2)
		// is run through decodeUrlSafeB64 and then re-encoded with Base64Coder. Any exception or
		// failed validation aborts the open before the current document is closed.
		if(deliverable.isContentEncrypted()) {
			isEncrypted = true;
			//--- decryption
			try {
				DecryptHelper decryptHelper = new DecryptHelper(TokenManager.getInstance().getDeviceKey());
				BeanDownloadInfo downloadInfo = DownloadInfoManager.getInstance().getDownloadInfoForDeliverable(deliverable.getDeliverableId());
				password = decryptHelper.decryptPublicationKeyB64(downloadInfo.getCf1());
				byte[] decodedIv = decryptHelper.decodeUrlSafeB64(downloadInfo.getCf2());
				iv = new String(Base64Coder.encode(decodedIv));
				if(!decryptHelper.validateKeyAndIV(password, iv)) {
					if (ApplicationProperties.isDebug()) {
						Log.e(TAG, "Error decrypting password or iv");
					}
					return false;
				}
				
			} catch (Exception exception) {
				if (ApplicationProperties.isDebug()) {
					Log.e(TAG, "Error decrypting password");
					Logger.e(exception);
				}
				return false;
			}
		} else {
			if (ApplicationProperties.isDebug()) {
				Log.v(TAG, "deliverable encryption flag set to false");
			}
		}
		
		// CSS is built from the current settings before the old document is closed, so reader mode
		// and font choices apply from the first render.
		String cssContent = currentFontSettings.toCss(this);

		closeDocument();
		document = new RMDocument();
		boolean ret = false;
		Location startLocation = null;

		try {
			if(isEncrypted) {
				if (ApplicationProperties.isDebug()) {
					Log.v(TAG, " opening encrypted epub!");
				}
				// The encrypted path passes the IV as an extra argument. For plain content
				// password stays null and the IV is not passed.
				ret = document.open(fileUri, password, iv, false, cssContent, false);
			} else {
				ret = document.open(fileUri, password, false, cssContent, false);
			}
			if (ret) {
				document.setName(documentName);
				if (bookmarkLocationString != null) {
					// The start location comes from the stored bookmark. A deliverable without one
					// opens with a null start location, which is handed to the controller.
					startLocation = LocationFactory.createLocationFromBookmark(bookmarkLocationString);
				}
			} else {
				// A failed open deletes the document through the base class and leaves document
				// null.
				deleteDocument();
				document = null;
			}
		}
		catch (IOException e) {
			if (ApplicationProperties.isDebug()) {
				Log.e(TAG, "Error opening document", e);
			}

			document = null;
		}

		// A new document gets a fresh controller that shares the view controller and renderer,
		// plus a new dog-ear controller. Without a document both controllers are nulled, so no
		// controller refers to the closed book.
		if (document != null) {
			this.documentControl = new ControllerEpubViewerDocument(this, deliverable, document, this.epubViewContr, this.epubView.getRenderer(), startLocation);
			this.initDogearController();
		}
		else {
			this.documentControl = null;
			this.dogearControl = null;
		}

		// With the publisher-default setting the wrapper's default font is used. Otherwise the
		// chosen font and its matching line height are set.
		if(currentFontSettings.isPublisherDefault()) {
			RMSDKWrapper.getInstance().setDefaultFont();
		} else {
			setCorrectLineHeight();
		}
		
		// Runs on every outcome, so the view gets null after a failed open.
		this.epubView.setDocumentControl(this.documentControl);
		setReaderMode(currentFontSettings.getReaderMode());
		return (document != null);
	}

	/**
	 * This path and reopenDocumentAsync both store the loader in openTask. The loader clears
	 * openTask when it finishes.
	 */
	private void openDocumentAsync() {
		// Unlike reopenDocumentAsync, this calls startLoading without the reopen flag, so no
		// bookmark or highlights are stored first.
		this.openTask =
						new OpenDocumentAsyncLoader(this);
		this.openTask.startLoading();
	}

	@Override
	protected void refreshDrawingOfSearchLocation(final Pair<Location, Location> searchResultHit) {
	}

	/**
	 * Tiles are recomputed only when redrawTiles is set, so several removals can share one
	 * recompute.
	 */
	@Override
	protected void removeHightlight(int highlightIndex, boolean redrawTiles) {
		this.documentControl.removeHighlight(highlightIndex);
		if (redrawTiles) {
			this.documentControl.computeTiles(false);
		}
	}

	/**
	 * Starts a load with the reopen flag set. The loader then stores the bookmark and highlights
	 * of the current book before openDocument closes it.
	 */
	private void reopenDocumentAsync() {
		this.openTask = new OpenDocumentAsyncLoader(this);
		this.openTask.startLoading(true);
	}

	/**
	 * Brings the font, scale and reader-mode widgets in line with the stored preferences after an
	 * open. The pixel size is mapped back to its category and the font type is found by its short
	 * name.
	 */
	private void resumeActivity() {
		// --- set current fontsize
		final int fontsize = ApplicationPreferencesManager.getInstance()
						.getPrefEPubReaderFontsize();
		FontSizeCategory prefFontSize = FontSizeCategory.fromPixel(fontsize);
		fontSettingsView.setCurrentHighlightedActive(prefFontSize);
		final String prefFontType = ApplicationPreferencesManager.getInstance()
						.getPrefFontType();
		
		FontType fonttype = FontType.forShortName(prefFontType);
		menuContextHandlerFont.setCurrentHighlightedFontface(fonttype);

		scaleGestureController.setFontSize(prefFontSize);
		// --- set current reader mode
		menuContextHandlerSettings.activateLayoutSettingButtons(ApplicationPreferencesManager.getInstance()
						.getPrefReaderMode());
		
		epubView.requestRender();
	}

	/**
	 * With the recommendation showing, the bookmark is the end of the document; otherwise it is
	 * the current location. currentPage is one-based: a position of 3.0 is stored as 4. The stored
	 * page count is one less than the document's, so 12 becomes 11, the same number initPageSlider
	 * uses as its maximum.
	 */
	@Override
	protected void setBookmarkForDeliverable() {
		if (deliverable == null || documentControl == null || document == null) {
			return;
		}
		Location bookmarkLocation = null;

		if (documentControl.isRecommendationActive()) {
			bookmarkLocation = document.getEndOfDocumentLocation();
		}
		else {
			bookmarkLocation = document.getCurrentLocationUnmanaged();
		}

		if (bookmarkLocation != null) {
			// get position of the current page to set BookmarkPosition
			String bookmarkLocationString = bookmarkLocation.toString();
			if (ApplicationProperties.isDebug()) {
				Log.v(TAG, "bookmark to set: " + bookmarkLocationString);
			}
			deliverable.setBookmarkPosition(bookmarkLocationString);
			deliverable.setCurrentPage((int)bookmarkLocation.getPagePosition() + 1);
			bookmarkLocation.release();
		}
		deliverable.setPageCount((int)document.getPageCount() - 1);
	}
	
	/**
	 * The font type is set in the wrapper, then the line height for the chosen size is looked up.
	 * The line-height array must have an entry for every category index that toInt returns.
	 */
	private void setCorrectLineHeight() {
		RMSDKWrapper.getInstance().setFontType(this.currentFontSettings.getFontType().toString());
		FontType type = this.currentFontSettings.getFontType();
		int []lineHeightArray = type.getLineHeightArray(this);
		FontSizeCategory fsCategory = this.currentFontSettings.getFontSize();
    int requiredLineHeight = lineHeightArray[fsCategory.toInt()];
    RMSDKWrapper.getInstance().setLineHeight(requiredLineHeight);
	}

	/**
	 * Compares case-insensitively. Only book mode allows the page-curl animation; every other
	 * known mode turns it off. An unknown or null mode, or missing view objects, leave the view as
	 * it is.
	 */
	private void setReaderMode(final String newReaderMode) {
		if (newReaderMode == null || epubViewContr == null || epubView == null) {
			return;
		}

		if (newReaderMode.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_READER_MODE_BOOK)) {
			epubViewContr.setPageCurlAllowed(true);
			epubView.setReaderMode(EpubView.EPUB_VIEWER_BACKGROUND_MODE_BOOK);
		} else if (newReaderMode.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN)) {
			epubViewContr.setPageCurlAllowed(false);
			epubView.setReaderMode(EpubView.EPUB_VIEWER_BACKGROUND_MODE_WHITE);
		} else if (newReaderMode.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
			epubViewContr.setPageCurlAllowed(false);
			epubView.setReaderMode(EpubView.EPUB_VIEWER_BACKGROUND_MODE_BLACK);
		} else if (newReaderMode.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
			epubViewContr.setPageCurlAllowed(false);
			epubView.setReaderMode(EpubView.EPUB_VIEWER_BACKGROUND_MODE_SEPIA);
		} else if(newReaderMode.equalsIgnoreCase(ApplicationPreferencesManager.PREFS_READER_MODE_TELEKOM)) {
			epubViewContr.setPageCurlAllowed(false);
			epubView.setReaderMode(EpubView.EPUB_VIEWER_BACKGROUND_MODE_TELEKOM);
		}
	}

	/**
	 * Restyles the top and bottom bars, their icons, the slider and the position text. The
	 * rotation-lock icon also follows the rotation-lock preference. The night scheme swaps the
	 * normal shadows for night shadows. Schemes without a case keep their current icons but still
	 * get the bar colour and the slider refresh.
	 */
	private void changeUiWithColorScheme(ColorSchemaType colorSchemaType) {

		RelativeLayout headMenuBar = (RelativeLayout) headMenu.findViewById(R.id.viewer_topbar);
		View bottomMenuBar = bottomBar.findViewById(R.id.bottom_bar);

		headMenuBar.setBackgroundColor(colorSchemaType.getColor());
		bottomMenuBar.setBackgroundColor(colorSchemaType.getColor());

		ImageView backImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_back_to_lib);
		ImageView enhancedImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_enhanced_ereader);
		ImageView rotationLockedEnabledImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_rotationlock);
		ImageView brightnessImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_brightness);
		ImageView fontSettingsImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_fontsettings);
		ImageView searchImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_search);
		ImageView shareImage = (ImageView) headMenuBar.getRootView().findViewById(R.id.application_viewer_share);

		ImageView icBackImage = (ImageView) bottomMenuBar.getRootView().findViewById(R.id.viewer_back_to_prev_location);
		ImageView icTockImage = (ImageView) bottomMenuBar.getRootView().findViewById(R.id.viewer_toc);

		View topMenuShadow = headMenu.findViewById(R.id.top_menu_shadow);
		View bottomMenuShadow = bottomBar.findViewById(R.id.bottom_menu_shadow);

    View topMenuShadowNightMode = headMenu.findViewById(R.id.top_menu_shadow_night_mode);
    View bottomMenuShadowNightMode = bottomBar.findViewById(R.id.bottom_menu_shadow_night_mode);

		switch (colorSchemaType) {
				case white:
					backImage.setImageResource(de.meldalio.epub.R.drawable.ab_back_stateful);
					if (ApplicationPreferencesManager.getInstance().isPrefScreenRotationLockActive()) {
						rotationLockedEnabledImage.setImageResource(R.drawable.ab_rotationlock_enabled_stateful);
					} else {
						rotationLockedEnabledImage.setImageResource(R.drawable.ab_rotationlock_disabled_stateful);
					}
					enhancedImage.setImageResource(R.drawable.enhanced_ereading_normal);
					brightnessImage.setImageResource(R.drawable.ab_brightness_stateful);
					fontSettingsImage.setImageResource(R.drawable.ab_fontsettings_stateful);
					searchImage.setImageResource(de.meldalio.epub.R.drawable.ab_search_stateful);
					shareImage.setImageResource(R.drawable.ab_share_stateful);
					
					icBackImage.setImageResource(R.drawable.ic_viewer_back_stateful);
					icTockImage.setImageResource(R.drawable.ic_viewer_toc_stateful);
					
					sliderSeekbar.setProgressDrawable(this.getResources().getDrawable(
									R.drawable.custom_seekbar_selector));
					sliderSeekbar.setThumb(this.getResources().getDrawable(
									R.drawable.ab_sliderpin_stateful));
					textPositionView.setTextColor(this.getResources().getColor(
									de.meldalio.epub.R.color.black));

					topMenuShadow.setVisibility(View.VISIBLE);
					bottomMenuShadow.setVisibility(View.VISIBLE);

          topMenuShadowNightMode.setVisibility(View.GONE);
          bottomMenuShadowNightMode.setVisibility(View.GONE);

					break;
				case night:
          backImage.setImageResource(R.drawable.ab_back_stateful_night);
					if (ApplicationPreferencesManager.getInstance().isPrefScreenRotationLockActive()) {
						rotationLockedEnabledImage.setImageResource(R.drawable.ab_rotationlock_enabled_stateful_night);
					} else {
						rotationLockedEnabledImage.setImageResource(R.drawable.ab_rotationlock_disabled_stateful_night);
					}
					enhancedImage.setImageResource(R.drawable.ereading_mode_active_ic_white);
					brightnessImage.setImageResource(R.drawable.ab_brightness_stateful_night);
					fontSettingsImage.setImageResource(R.drawable.ab_fontsettings_stateful_night);
					searchImage.setImageResource(R.drawable.ab_search_stateful_night);
					shareImage.setImageResource(R.drawable.ab_share_stateful_night);

					icBackImage.setImageResource(R.drawable.ic_viewer_back_stateful_night);
					icTockImage.setImageResource(R.drawable.ic_viewer_toc_stateful_night);
					
					sliderSeekbar.setProgressDrawable(this.getResources().getDrawable(
									R.drawable.custom_seekbar_selector_night));
					sliderSeekbar.setThumb(this.getResources().getDrawable(
									R.drawable.ab_sliderpin_stateful_night));
					textPositionView.setTextColor(this.getResources().getColor(
									R.color.reader_font_color_title_night));

					topMenuShadow.setVisibility(View.GONE);
					bottomMenuShadow.setVisibility(View.GONE);

          topMenuShadowNightMode.setVisibility(View.VISIBLE);
          bottomMenuShadowNightMode.setVisibility(View.VISIBLE);

					break;
				case sepia:
					backImage.setImageResource(R.drawable.ab_back_stateful_sepia);
					if (ApplicationPreferencesManager.getInstance().isPrefScreenRotationLockActive()) {
						rotationLockedEnabledImage.setImageResource(R.drawable.ab_rotationlock_enabled_stateful_sepia);
					} else {
						rotationLockedEnabledImage.setImageResource(R.drawable.ab_rotationlock_disabled_stateful_sepia);
					}
					enhancedImage.setImageResource(R.drawable.enhanced_ereading_normal);
					brightnessImage.setImageResource(R.drawable.ab_brightness_stateful_sepia);
					fontSettingsImage.setImageResource(R.drawable.ab_fontsettings_stateful_sepia);
					searchImage.setImageResource(R.drawable.ab_search_stateful_sepia);
					shareImage.setImageResource(R.drawable.ab_share_stateful_sepia);

					icBackImage.setImageResource(R.drawable.ic_viewer_back_stateful_sepia);
					icTockImage.setImageResource(R.drawable.ic_viewer_toc_stateful_sepia);

					sliderSeekbar.setProgressDrawable(this.getResources().getDrawable(
									R.drawable.custom_seekbar_selector_sepia));
					sliderSeekbar.setThumb(this.getResources().getDrawable(
									R.drawable.ab_sliderpin_stateful_sepia));
					textPositionView.setTextColor(this.getResources().getColor(
									R.color.reader_font_color_title_sepia));

					topMenuShadow.setBackground(this.getResources().getDrawable(R.drawable.drawer_shadow_top));
					bottomMenuShadow.setBackground(this.getResources().getDrawable(R.drawable.drawer_shadow_bottom));
					topMenuShadow.setVisibility(View.VISIBLE);
					bottomMenuShadow.setVisibility(View.VISIBLE);

          topMenuShadowNightMode.setVisibility(View.GONE);
          bottomMenuShadowNightMode.setVisibility(View.GONE);

					break;
				
				default:
					break;
		}
		
		// A step away and back forces a progress update so the new drawables are drawn. The
		// progress ends where it started.
		sliderSeekbar.setSelected(true);
		// Example: progress 5 with max 10 goes to 6, then back to 5; at progress 10, which equals
		// the max, it goes to 9 and back to 10.
		int progress = sliderSeekbar.getProgress();
		sliderSeekbar.setProgress(progress < sliderSeekbar.getMax() ? progress + 1 : progress - 1);
		sliderSeekbar.setProgress(progress);
		sliderSeekbar.requestFocus();
	}

	/**
	 * Used by touchDogear. It acts only when the touch hits the right-hand dog-ear area, and
	 * returns true once a dog-ear was added or removed.
	 */
	public boolean toggleDogear(PointF point) {
		if (this.documentControl == null || this.document == null || this.dogearControl == null) {
			return false;
		}
		if (this.epubView.getRenderer().rightDogearHitTest(point)) {
			boolean wentToNext = false;

			// In two-screen layouts the document is moved one screen forward, unless it is at the
			// end, so the begin and end locations read below are those of the following screen.
			// The move is undone before returning.
			if (this.epubView.getRenderer().getConversionHelper().isMultiScreen()) {
				boolean endReached = this.documentControl.getRMRenderer().isAtEnd();
				if (!endReached) {
					this.document.nextScreen();
					wentToNext = true;
				}
			}
			Location beginLocation = this.document.getScreenBeginningLocation();
			Location endLocation = this.document.getScreenEndLocation();
			Location currentLocation = this.document.getCurrentLocation();

			boolean toggled = false;
			if (beginLocation != null && endLocation != null && currentLocation != null) {
				boolean exists = this.dogearControl.existsDogearBetween(beginLocation, endLocation);

				// Any dog-ear in the screen's range is removed; only if there is none is a new one
				// added at the current location with the localized label.
				if (exists) {
					this.dogearControl.deleteAllDogearsBetween(beginLocation, endLocation);
				}
				else {
					this.dogearControl.addDogear(currentLocation, this.getString(R.string.reader_activity_dogear));
					notifyDogearAdapter();
				}
				toggled = true;
			}
			if (wentToNext) {
				this.document.previousScreen();
			}
			return toggled;
		}
		return false;
	}

	/**
	 * Acts only when the document is open and content is on the left side. It sets the
	 * right-screen dog-ear flag when the bookmark's location is on the current screen or, in a
	 * two-screen layout with right-side content, on the next one. The flag is only changed when
	 * one of those matches, and the animation then restarts.
	 */
	@Override
	public void updateDogearVisibility(BeanDogear dogear, boolean visible) {
		if (this.documentControl == null || this.document == null || !this.document.isOpen() || this.epubView == null
				|| this.epubViewContr == null || dogear == null) {
			return;
		}

		// The dog-ear's stored position is turned back into a location in the open document; a
		// null result skips the checks.
		Location dogEarLoc = this.document.getLocationFromBookmark(dogear.getPosition());
		if (dogEarLoc != null) {
			boolean dogearSet = false;
			if (this.documentControl.isContentOnLeftSide()) {
				boolean hasDonkeyEar = this.documentControl.isLocationOnCurrentScreen(dogEarLoc);
				if (hasDonkeyEar) {
					dogearSet = true;
				}
				else if (this.documentControl.isContentOnRightSide() && this.epubViewContr.isMultiScreen()) {
					if (this.documentControl.isLocationOnNextScreen(dogEarLoc)) {
						dogearSet = true;
					}
				}
				if (dogearSet) {
					RendererEpubView oglRenderer = this.epubView.getRenderer();
					if (oglRenderer != null) {
						oglRenderer.setRightScreenHasDogear(visible, false);
					}
				}
			}
		}
		this.epubViewContr.startAnimation();
	}

	@Override
	protected int getTopMenuId() {
		return  R.id.top_menu;
	}

	@Subscribe
	@Override
	public void onPageChangedEventReceived(ViewerPositionChanged position) { super.onPageChangedEventReceived(position); }

	@Subscribe
	@Override
	public void onEventTopMenuClosed(TopMenuClosedEvent event) {
		super.onEventTopMenuClosed(event);
	}


	/**
	 * As an Otto producer this supplies the current settings to a subscriber when it registers for
	 * DocumentFontSettingsChangedEvent.
	 */
	@Produce
	public DocumentFontSettingsChangedEvent produceFontSettings() {
		return new DocumentFontSettingsChangedEvent(currentFontSettings);
	}

	@Subscribe
	public void onEventFontFaceChanged(FontFaceChangedEvent event) {
		onFontFaceChanged(event.getFontType());
	}

	/**
	 * Once the page is fully open, the progress dialog that the open started is hidden.
	 */
	@Override
	protected void pageOpenedCompletely() {
		super.pageOpenedCompletely();
		this.hideProgressDialog();
		this.epubView.refreshDrawableState();
	}


	/**
	 * Hides the menus if they are showing; the event type only triggers the toggle.
	 */
	@Subscribe
	public void handleFirstTimeUsageEvent(ViewerHideMenusEvent event) {
		if(isMenuVisible()) {
			toggleMenusVisibility();
		}
	}

	/**
	 * Sets the slider maximum to the page count minus one, rounded. Example: a page count of 12.0
	 * gives a maximum of 11. The listener receives the same count, the info bubble and the
	 * return-to-page button. Nothing happens without a document or a slider.
	 */
	private void initPageSlider(boolean isRecommendationsEnabled, boolean isEpub) {
		if (document != null) {
			double pageCount = Math.round(document.getPageCount() - 1.0);
			if (sliderSeekbar != null) {
				sliderSeekbar.setMax((int) pageCount);
				seekbarChangeListener = new PageSliderChangeListener(getApplicationContext(),
						getMetricsOfCurrentDefaultDisplay(), pageCount, changePageInfoBubble, menuButtonReturnToPage,
						this, isEpub, isEpub3);
				sliderSeekbar.setOnSeekBarChangeListener(seekbarChangeListener);
			}
		}
	}

	/**
	 * When the content list is showing, the page view is redrawn before the base class handles
	 * back.
	 */
	@Override
	protected void backPressed() {
		if (contentListArea != null && contentListArea.getVisibility() == View.VISIBLE && epubView != null) {
			epubView.requestRender();
		}
		super.backPressed();
	}

	/**
	 * Does on the calling thread what OpenDocumentAsyncLoader spreads over a background and a UI
	 * step. The view is hidden while the book opens and shown again after orientation setup, just
	 * before tiles are computed.
	 */
	private void openDocumentSync() {
		boolean enableTableOfContents = false;
		showProgressDialog(true, false);
		epubView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		epubView.setVisibility(View.INVISIBLE);
		boolean documentOpen = openDocument(filePath, deliverable);
		if (documentOpen) {
			List<BeanTocEntry> tocEntries = document.getTocEntries(deliverable.getPrimaryKey());
			if (tocEntries != null && !tocEntries.isEmpty()) {
				enableTableOfContents = true;
			} else {
				enableTableOfContents = false;
			}
			UtilsCorruptContent.setLastOpenedDeliverableAsync(this, deliverable);
		} else {
			CorruptContentManager.putEpubUndisplayable(this, deliverable);
		}
		if (documentOpen) {
			boolean isRecommendationsEnabled = false;
			initPageSlider(isRecommendationsEnabled, false);
			initContextMenu();
			adjustUiForReaderMode(currentFontSettings.getReaderMode());
			resumeActivity();
			setTOCEnabled(enableTableOfContents);
			documentControl.onOrientationChange(epubView.getViewWidth(), epubView.getViewHeight(), false);
			epubView.setVisibility(View.VISIBLE);
			documentControl.computeTiles(false);
			onDocumentLoadingComplete();
		} else {
			deleteDocument();
		}
		hideProgressDialog();
	}

	/**
	 * Callbacks from the view controller. Each page query and page request goes to
	 * documentControl, and returns false when there is no controller.
	 */
	private class EpubController implements ControllerEpubViewListener
	{
		@Override
		public void animationFinished()
		{
		}

		@Override
		public void animationStarted()
		{
			if (epubView != null)
			{
				epubView.requestRender();
			}
		}

		/**
		 * Runs on the UI thread because it removes views from the recommendation container.
		 */
		@Override
		public void animationWillStart()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideRecommendations();
				}
			});
		}

		@Override
		public boolean isFirstPage() {
			return (documentControl != null) ? documentControl.isFirstPage() : false;
		}

		@Override
		public boolean isLastPage() {
			return (documentControl != null) ? documentControl.isLastPage() : false;
		}

		@Override
		public boolean requestNextPage()
		{
			return (documentControl != null) ? documentControl.nextPage() : false;
		}

		@Override
		public boolean requestPreviousPage()
		{
			return (documentControl != null) ? documentControl.previousPage() : false;
		}
	}

	/**
	 * Connects the gesture listener to this screen. The size comes from epubView; taps return
	 * false; the page-alignment methods use 0 or do nothing.
	 */
	private class EpubReaderListener implements ViewerGestureListener.ViewerGestureAction
	{
		@Override
		public int getPageAlignment()
		{
			return 0;
		}
		
		@Override
		public float getHeight() {
			return epubView.getHeight();
		}

		@Override
		public float getWidth() {
			return epubView.getWidth();
		}

		@Override
		public boolean handleClick(final PointF point)
		{
			return false;
		}
		
		@Override
		public void invalidate() {
			epubView.requestRender();
		}
		
		@Override
		public void onPageChanged() {
			if(menuAnimationController != null && menuAnimationController.isVisible()) {
				menuAnimationController.hide();
			}
		}

		/**
		 * A press to the next page is passed as pageWasPressed(false), and previousPage as true.
		 * Both are ignored once the activity is finishing.
		 */
		@Override
		public void nextPage(final boolean applyAnimation)
		{
			if (epubViewContr != null && !EpubViewerActivity.this.isFinishing()) {
				epubViewContr.pageWasPressed(false);
			}
		}

		@Override
		public void previousPage(final boolean applyAnimation)
		{
			if (epubViewContr != null && !EpubViewerActivity.this.isFinishing()) {
				epubViewContr.pageWasPressed(true);
			}
		}

		@Override
		public void setPageAlignment(int page, MotionEvent event) {

		}

		/**
		 * Maps the dog-ear toggle result to 1.0 when handled and -1.0 when not.
		 */
		@Override
		public double touchDogear(PointF point)
		{
			return toggleDogear(point) ? 1.0 : -1.0;
		}

		/**
		 * While a search is active, a menu-toggle tap cancels the search instead of toggling. The
		 * first-run popup that points to this gesture is always dismissed.
		 */
		@Override
		public void toggleMenusVisibility() {
			if (isInSearchMode) {
				cancelSearch(false);
			} else {
				EpubViewerActivity.this.toggleMenusVisibility();
			}
			FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(), FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
		}
	}

	/**
	 * Turns a pinch into a font-size category shown in fontSettingsView while the pinch lasts. The
	 * new size is posted as an event only when the pinch ends. The span and direction fields are
	 * kept between callbacks of one gesture, and the direction flags also carry over into the next
	 * gesture.
	 */
	private class EpubScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		private int startFontSize;
		private float startSpan;
		private FontSizeCategory currentFontSize;
		private boolean zoomIn;
		private boolean zoomOut;
		private boolean directionChanged;

		public EpubScaleListener() {
			super();
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Flags a change whenever the span does not keep moving in the last recorded
			// direction. Example: after a growing span (zoomIn true), a shrinking or unchanged one
			// sets directionChanged; another growing one does not. With both flags false, any
			// movement counts as a change.
			if ((zoomIn == (startSpan > detector.getCurrentSpan())) || (zoomOut == (startSpan < detector.getCurrentSpan()))) {
				directionChanged = true;
			}

			// At a turn the controller is re-anchored on the current span and the last category,
			// so the next calculation starts from that turning point.
			if (directionChanged) {
				 scaleGestureController.setPreviousScaleSpan(detector.getCurrentSpan());
				if (currentFontSize != null) {
					 scaleGestureController.setFontSize(currentFontSize);
				}
				directionChanged = false;
			}
			float currentSpan = detector.getCurrentSpan();
			currentFontSize = scaleGestureController.calculateFontSizeCategory(currentSpan);
			fontSettingsView.setCurrentHighlightedCategory(currentFontSize);

			// The direction is worked out from the span before startSpan moves on to this event's
			// span, which serves as the previous span on the next call.
			zoomIn = startSpan < detector.getCurrentSpan();
			zoomOut = startSpan > detector.getCurrentSpan();
			startSpan = detector.getCurrentSpan();
			return super.onScale(detector);
		}

		/**
		 * A pinch closes the context menu, shows the menus and the size panel, and starts from the
		 * stored pixel size and its category.
		 */
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchSelectionController.abortContextMenu();
			makeMenuVisible();
			 scaleGestureController.setPreviousScaleSpan(detector.getCurrentSpan());
			startSpan = detector.getCurrentSpan();
			startFontSize = ApplicationPreferencesManager.getInstance().getPrefEPubReaderFontsize();
			fontSettingsView.setVisibility(View.VISIBLE);

			currentFontSize = FontSizeCategory.fromPixel(startFontSize);
			fontSettingsView.setCurrentHighlightedActive(currentFontSize);
			return super.onScaleBegin(detector);
		}

		/**
		 * The panel is hidden. An event is posted only when the final category's pixel size
		 * differs from the start, and onEventFontSizeCategoryChanged receives it.
		 */
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);

			fontSettingsView.setVisibility(View.GONE);
			if (currentFontSize != null) {
				if (startFontSize != currentFontSize.toPixel()) {
					OttoBusManager.getBus().post(new FontSizeCategoryChangedEvent(currentFontSize));
				}
			}
		}
	}

	/**
	 * Works out in the background whether the right half of a spread should show a dog-ear, then
	 * restarts the animation on the UI thread. Any exception is logged and the flag keeps its last
	 * value.
	 */
	private class CheckForEpubDogEarsTask extends AsyncTask<Double, Void, Void> {
		private long start;

		@Override
		protected Void doInBackground(Double... params) {
			try {
				RendererEpubView oglRenderer = epubView.getRenderer();

				// With no content on the right side, the right-screen flag is always cleared
				// first.
				if (!documentControl.isContentOnRightSide()) {
					oglRenderer.setRightScreenHasDogear(false, false);
				}
				boolean hasDonkeyEar = dogearControl.existsDogearOnCurrentPage();

				// In a two-screen layout the check runs on the following screen, reached with
				// nextScreen and undone with previousScreen. At the end of the book the flag is
				// cleared. In a single-screen layout the current page's result is used.
				if (oglRenderer.getConversionHelper().isMultiScreen()) {
					if (documentControl.isContentOnLeftSide()) {
						boolean endReached = documentControl.getRMRenderer().isAtEnd();
						if (!endReached) {
							document.nextScreen();
							hasDonkeyEar = dogearControl.existsDogearOnCurrentPage();
							oglRenderer.setRightScreenHasDogear(hasDonkeyEar, false);
							document.previousScreen();
						}
						else {
							oglRenderer.setRightScreenHasDogear(false, false);
						}
					}
				}
				else {
					if (documentControl.isContentOnLeftSide()) {
						oglRenderer.setRightScreenHasDogear(hasDonkeyEar, false);
					}
				}
			}
			catch (Exception e) {
				Log.w(this.getClass().getSimpleName(), "failed checking for dog ears", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (ApplicationProperties.isDebug()) {
				long end = System.currentTimeMillis();
				Log.v(this.getClass().getSimpleName(),
					"dogear check took: " + (end - start) + " ms");
			}
			if (epubViewContr != null) {
				epubViewContr.startAnimation();
			}

		}

		@Override
		protected void onPreExecute() {
			// Records the start time that onPostExecute subtracts for the debug timing.
			start = System.currentTimeMillis();
			super.onPreExecute();
		}
	}

	/**
	 * Waits for a cover that was not ready when getCoverBitmapColor asked for it. On load it
	 * fetches the bitmap again without a listener and recolours the view on the UI thread from its
	 * top-left pixel. A failed load keeps the default colour.
	 */
	private class CoverImageReceiveListener implements CoverImageProviderListener {
		private final CoverImageProvider<Bitmap> imageProvider;
		private final String uri;

		public CoverImageReceiveListener(CoverImageProvider<Bitmap> coverImageProvider, String coverUri) {
			imageProvider = coverImageProvider;
			uri = coverUri;
		}

		@Override
		public void onImageLoaded() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (epubView != null) {
						Bitmap coverBitmap = imageProvider.getImageForBook(uri,
								getPublishingTypeFromDeliverable(deliverable), null);
						if (coverBitmap != null && !coverBitmap.isRecycled()) {
							epubView.changeCoverColor(coverBitmap.getPixel(0, 0));
						}
					}
				}
			});
		}

		@Override
		public void onImageLoadingFailed() {
		}
	}

	/**
	 * Switches between the brightness and font tabs of the context menu. The shown tab's label is
	 * black and the other's grey, its arrow and indicator are visible, its layout is visible and
	 * the other hidden, and the menu is resized to a dimension for that tab.
	 */
	private class ContextMenuClickListener implements View.OnClickListener {

		/**
		 * Shows the font tab: brightness is greyed and hidden, and the menu takes the font-menu
		 * height.
		 */
		private void disableBrigthness() {
			contextMenuBrightnessTextView.setTextColor(getResources().getColor(de.meldalio.epub.R.color.UIGreyBright));
			contextMenuFontsTextView.setTextColor(getResources().getColor(de.meldalio.epub.R.color.black));
			contextMenuIndicatorLeft.setVisibility(View.INVISIBLE);
			contextMenuIndicatorRight.setVisibility(View.VISIBLE);
			contextMenuArrowFonts.setVisibility(View.VISIBLE);
			contextMenuArrowBrightness.setVisibility(View.INVISIBLE);
			fontsLayout.setVisibility(View.VISIBLE);
			brigthnessLayout.setVisibility(View.INVISIBLE);
			final ViewGroup.LayoutParams lp = contextMenuLayout.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.viewer_context_menu_fonts_menu_height);
			contextMenuLayout.setLayoutParams(lp);
		}

		/**
		 * Shows the brightness tab: fonts are greyed and hidden, and the menu takes the
		 * reader-settings height.
		 */
		private void disableFonts() {
			contextMenuBrightnessTextView.setTextColor(getResources().getColor(de.meldalio.epub.R.color.black));
			contextMenuFontsTextView.setTextColor(getResources().getColor(de.meldalio.epub.R.color.UIGreyBright));
			contextMenuIndicatorLeft.setVisibility(View.VISIBLE);
			contextMenuIndicatorRight.setVisibility(View.INVISIBLE);
			contextMenuArrowFonts.setVisibility(View.INVISIBLE);
			contextMenuArrowBrightness.setVisibility(View.VISIBLE);
			brigthnessLayout.setVisibility(View.VISIBLE);
			fontsLayout.setVisibility(View.INVISIBLE);
			final ViewGroup.LayoutParams lp = contextMenuLayout.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.viewer_context_menu_reader_settings_height);
			contextMenuLayout.setLayoutParams(lp);
		}

		@Override
		public void onClick(final View v)
		{
			if (v == contextMenuBrightnessTextView) {
				disableFonts();
			} else if (v == contextMenuFontsTextView) {
				disableBrigthness();
			}
		}

	}

	/**
	 * Navigates to a bookmark string given as params[0], turned into a page number by
	 * LocationFactory. isNavigating stays true from pre-execute until the task finishes or is
	 * cancelled, and the progress dialog is hidden in both cases.
	 */
	private class NavigationToLocation extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			isNavigating = true;
		}

		@Override
		protected Void doInBackground(String... params) {
			if (documentControl != null) {
				documentControl
					.navigateToPage(LocationFactory.getPageNumberFromBookmark(params[0]));
			}

			if (epubViewContr != null) {
				epubViewContr.startAnimation();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressDialog();
			isNavigating = false;
		}

		@Override
		protected void onCancelled(Void aVoid) {
			hideProgressDialog();
			isNavigating = false;
		}
	}

	/**
	 * Opens the book on a background thread.
	 */
	private class OpenDocumentAsyncLoader extends AsyncTaskLoader {
		/**
		 * Set by loadInBackground and read on the UI thread in onStopLoading and by
		 * onConfigurationChanged to tell whether the open has finished.
		 */
		public boolean documentOpen = false;
		private boolean enableTableOfContents = false;
		/**
		 * Set by startLoading(true) and cleared on the first background run, so the bookmark and
		 * highlights are stored only once per reopen.
		 */
		private boolean isReopen = false;

		public OpenDocumentAsyncLoader(Context context) {
			super(context);
		}

		public void startLoading(boolean reopen) {
			isReopen = reopen;
			startLoading();
		}

		/**
		 * forceLoad starts loadInBackground on a background thread; the progress dialog is shown
		 * first on the calling thread.
		 */
		@Override
		protected void onStartLoading() {
			showProgressDialog(true, false);
			epubView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			forceLoad();
			super.onStartLoading();
		}

		/**
		 * Called on the UI thread after loadInBackground posts stopLoading. On success it builds
		 * the UI that needs the open document in the same order as openDocumentSync. On failure
		 * the document is deleted. Either way the dialog is hidden.
		 */
		@Override
		protected void onStopLoading() {
			if (documentOpen) {
				boolean isRecommendationsEnabled = false;
				initPageSlider(isRecommendationsEnabled, false);
				initContextMenu();
				// make sure the navigation bar is in correct mode
				adjustUiForReaderMode(currentFontSettings.getReaderMode());
				resumeActivity();
				setTOCEnabled(enableTableOfContents);

				if (documentControl != null && epubView != null) {
					documentControl.onOrientationChange(epubView.getViewWidth(), epubView.getViewHeight(), false);
					epubView.setVisibility(View.VISIBLE);
					documentControl.computeTiles(false);
				}
				
				onDocumentLoadingComplete();
			} else {
				deleteDocument();
			}
			hideProgressDialog();
			if (openTask == this) {
				openTask = null;
			}
			super.onStopLoading();
		}

		@Override
		public Object loadInBackground() {
			// On a reopen the current book's bookmark and highlights are stored while
			// documentControl still points at it, because openDocument closes it next.
			if (isReopen) {
				isReopen = false;
				setBookmarkForDeliverable();
				if (documentControl != null) {
					documentControl.saveHighlights();
				}
			}
			documentOpen = openDocument(filePath, deliverable);
		
			if (documentOpen) {
				// --- update toc
				List<BeanTocEntry> tocEntries = document.getTocEntries(deliverable.getPrimaryKey());
				// The table of contents is enabled only when the book has at least one entry.
				enableTableOfContents = (tocEntries == null || tocEntries.isEmpty() ? false : true);
				UtilsCorruptContent.setLastOpenedDeliverableAsync(EpubViewerActivity.this, deliverable);
			} else {
				// A book that cannot be opened is recorded as undisplayable.
				CorruptContentManager.putEpubUndisplayable(EpubViewerActivity.this, deliverable);
			}

			// Finishing is posted to the UI thread as stopLoading, which runs onStopLoading. The
			// loader returns no result object.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stopLoading();
				}
			});
			return null;
		}
	}

	/**
	 * Saves the current controller's highlights when loadInBackground is called; without a
	 * controller it does nothing.
	 */
	private class SaveHighlightsAsyncLoader extends AsyncTaskLoader {

		public SaveHighlightsAsyncLoader(Context context) {
			super(context);
		}
		@Override
		public Object loadInBackground() {
			if (documentControl != null) {
				documentControl.saveHighlights();
			}
			return null;
		}
	}

	/**
	 * Light-sensor listener for automatic night mode. Night styling is applied here without
	 * storing it as the preference, and the stored mode comes back when the light rises again.
	 */
	private class LightSensorReceiver implements SensorEventListener {

		private final SensorManager sensorManager;
		private final Sensor       lightSensor;

		/**
		 * The sensor manager and default light sensor are looked up once. Registration happens
		 * only in startLightSensorListener.
		 */
		public LightSensorReceiver(Context context) {
			this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			this.lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		}

		public void startLightSensorListener() {
			sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		public void stopLightSensorListener() {
			sensorManager.unregisterListener(this);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Readings are ignored unless auto night mode is on and the context-menu handler
			// exists, because adjustUiForReaderMode uses it.
			if (isAutoNightModeActive  && contextMenuHandler != null) {
				if (Sensor.TYPE_LIGHT == event.sensor.getType()) {

          Log.e("LightValue", Float.toString(event.values[0]));

					// Below 20, night mode is applied once when entering the dark state; at 20 or
					// more, currentReaderMode is restored once when leaving it. nightModeDetected
					// keeps repeated readings on the same side from restyling again.
					if(event.values[0] < 20) {
						if(!nightModeDetected) {
							setReaderMode(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT);
							adjustUiForReaderMode(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT);
						}
            nightModeDetected = true;
					} else {
						if(nightModeDetected) {
							setReaderMode(currentReaderMode);
							adjustUiForReaderMode(currentReaderMode);
						}
            nightModeDetected = false;
					}

				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

 

}
