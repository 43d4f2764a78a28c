/*
 * Shows a PDF deliverable in a swipeable page view, built on a shared viewer base activity. On
 * resume with no document loaded, a background task opens the file. It decrypts the publication
 * key first when the deliverable is flagged encrypted, restores the start page from the stored
 * bookmark and probes the page shape. On success the UI thread wires the tile provider, thumbnail
 * provider and document into the page view, sizes the page slider and picks pages per view from
 * orientation and device class. Page numbers are doubles shared by the page view, bookmarks,
 * dogears, search and the slider preview bubble. Pausing or closing stops pending tile and
 * thumbnail requests.
 */
package com.meldalio.tolino.reader.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.events.TopMenuClosedEvent;
import com.meldalio.commons.events.ViewerHideMenusEvent;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.common.otto.ViewerPositionChanged;
import com.meldalio.tolino.android.ui.listener.ViewerGestureListener;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.reader.controllers.ControllerPDFSelection;
import com.meldalio.tolino.reader.interfaces.PageViewController;
import com.meldalio.tolino.reader.listeners.PageSliderChangeListener;
import com.meldalio.tolino.reader.menu.controllers.MenuContextMenuControllerBrightness;
import com.meldalio.tolino.reader.menu.handlers.MenuContextMenuHandlerBrightness;
import com.meldalio.tolino.reader.views.PdfReaderPageSliderInfoBubble;
import com.meldalio.tolino.reader.views.SwipePageView;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.beans.BeanTocEntry;
import de.meldalio.epub.dom.LocationFactory;
import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.dom.rmsdk.RMRenderer;
import de.meldalio.epub.dom.rmsdk.RMStaticDocument;
import de.meldalio.epub.provider.BitmapTilesProvider;
import de.meldalio.epub.provider.ThumbnailProvider;
import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.interfaces.ThumbnailProviderListener;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.CorruptContentManager;
import de.meldalio.mesh.business.DownloadInfoManager;
import de.meldalio.mesh.util.DecryptHelper;
import de.meldalio.mesh.util.UtilsCorruptContent;

import java.io.IOException;
import java.util.List;

public class PDFViewerActivity extends RMSDKViewerActivity {

	/**
	 * Each page is drawn as a grid of tiles, two across and three down, handed to the page view
	 * once loading completes.
	 */
	private static final int     TILE_COUNT_VERTICAL   = 3;
	private static final int     TILE_COUNT_HORIZONTAL = 2;

	/**
	 * Page of the most recent preview request; TPListener drops thumbnails for any other page, so
	 * a late result cannot replace the bubble icon for the page the slider now points at.
	 */
	private double               mLastRequestedPreviewPage;
	private OpenDocumentAsync    mOpenTask;
	/**
	 * Page shown first once loading completes; openDocument sets it from the bookmark, otherwise
	 * it stays 0.
	 */
	private double               startPage             = 0.0;
	/**
	 * Page that was current when a search began, or -1.0 while no search start is recorded;
	 * onSearchCanceled may return to it and then resets it.
	 */
	private double               searchStartPage       = -1.0;
	private ViewerGestureListener gestureListener;
	private GestureDetector       gestureScanner;
	private PageViewController    pageViewController;

	private PdfReaderPageSliderInfoBubble changePageInfoBubble;

	private static final String TAG        = PDFViewerActivity.class.getSimpleName();
	/**
	 * Rectangle of the last drawn search hit, kept so removeHightlight can discard the tiles it
	 * covered; null when there is nothing to redraw.
	 */
	private RectF               rect;
	/**
	 * True when the probed page is wider than tall; written on the background thread in
	 * OpenDocumentAsync and read by switchPageViewMode to keep one page per screen in tablet
	 * landscape.
	 */
	private boolean             broadFormat;

	private BitmapTilesProvider     mTilesProvider;
	private ThumbnailProvider       mThumbnailProvider;
	private ThumbnailProviderListener thumbnailUpdater = new TPListener();
	private boolean                   isEpub3          = false;

	private ControllerPDFSelection selectionController;

	/**
	 * Receives thumbnail results from the thumbnail provider and puts them into the page slider
	 * bubble.
	 */
	private class TPListener implements ThumbnailProviderListener {

		@Override
		public void onRequestError(final ThumbnailProvider listener, final double pageNum, final Throwable throwable) {
			if (ApplicationProperties.isDebug()) {
				Log.e(TAG, "error getting thumbnail for page#" + pageNum);
			}
		}

		@Override
		public void onRequestFinished(final ThumbnailProvider listener, final double pageNum, final Bitmap thumbnail) {
			if (ApplicationProperties.isDebug()) {
				Log.v(TAG, "updating thumbnail for page#" + pageNum + " lastRequested=" + mLastRequestedPreviewPage);
			}
			// A thumbnail is used only when its page equals the page last requested and the bitmap
			// is non-null; stale or failed results are ignored.
			if (pageNum == mLastRequestedPreviewPage && thumbnail != null) {
				// The bubble is a view, so the update is posted to the UI thread instead of being
				// made on the provider's callback thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						changePageInfoBubble.setIconBitmap(thumbnail);
					}
				});

			}
		}

	}

	/**
	 * Sets the slider range from the rounded page position of the end-of-document location, plus
	 * one slot when recommendations are enabled; e.g. an end position of 120.0 with
	 * recommendations gives a max of 121. Does nothing while the document or the slider is
	 * missing.
	 */
	private void initPageSlider(boolean recommendationsEnabled, boolean isEpub) {
		if (document != null) {
			double pageCount = Math.round(document.getEndOfDocumentLocation().getPagePosition());
			if (recommendationsEnabled) {
				pageCount += 1;
			}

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
	 * Event-bus handler that hides the menus if they are showing when this event arrives.
	 */
	@Subscribe
	public void handleFirstTimeUsageEvent(ViewerHideMenusEvent event) {
		if (this.isMenuVisible()) {
			toggleMenusVisibility();
		}
	}

	@Override
	protected int addSelection(Pair<Location, Location> hits) {
		return selectionController.addSelection(hits.first, hits.second);
	}

	/**
	 * Pending tile and thumbnail work is stopped before the shared cache is cleared and the
	 * document closed, so no request is left rendering from a closed document.
	 */
	@Override
	protected void closeDocument() {
		if (mTilesProvider != null) {
			mTilesProvider.stopAllRequests();
		}
		if (mThumbnailProvider != null) {
			mThumbnailProvider.stopTileRequests();
		}
		BitmapCache.getInstance().clear();
		if (document != null) {
			document.close();
		}
	}

	@Override
	protected int getCurrentPageNumber() {
		// Returns 0 before the page view exists; otherwise the fractional page number is
		// truncated.
		return pageViewController != null ? (int) pageViewController.getCurrentPageNum() : 0;
	}

	@Override
	protected View getLayoutToMoveWithContextMenu() {
		return findViewById(R.id.pdf_main_view);
	}

	@Override
	protected BasicViewerActivity.ReaderType getReaderType() {
		return BasicViewerActivity.ReaderType.PDF;
	}

	/**
	 * Every touch on the page view goes through a gesture detector whose callbacks are
	 * PDFViewerListener, with fling handling turned off. Dogears are enabled only when a
	 * deliverable is present, matching DogearClickListener, which acts only for a deliverable.
	 */
	private void initCommonViews() {
		gestureListener = new ViewerGestureListener(getApplicationContext(), new PDFViewerListener());
		gestureListener.enableFlingHandling(false);
		gestureScanner = new GestureDetector(gestureListener);

		pageViewController = (SwipePageView) findViewById(R.id.pdf_viewer_activity_swipe_view);
		pageViewController.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean res = gestureScanner.onTouchEvent(event);
				return res;
			}
		});

		pageViewController.enableRecommendations(false);
		if (deliverable != null) {
			pageViewController.enableDogears(true);
			pageViewController.setOnDogearClickedListener(new DogearClickListener());
		} else {
			pageViewController.enableDogears(false);
			pageViewController.setOnDogearClickedListener(null);
		}
	}

	@Override
	protected void initContextMenuTabs() {
		contextMenuBrightnessTextView = (TelekomTextView) findViewById(R.id.viewer_context_menu_brigthness);
	}

	@Override
	protected void initMainMenuContextMenu() {
		menuControllerBrightness = new MenuContextMenuControllerBrightness(this);
		menuContextMenuHandlerBrightness = new MenuContextMenuHandlerBrightness(contextMenuLayout,
				menuControllerBrightness);
	}

	/**
	 * Converts the bookmark string to a page number; a negative result leaves the view unchanged.
	 * isNavigating is true only for the duration of this call.
	 */
	@Override
	protected void navigateToLocation(String position) {
		isNavigating = true;

		double pageNumber = LocationFactory.getPageNumberFromBookmark(position);
		if (pageNumber >= 0) {
			pageViewController.setCurrentPageNum(pageNumber);
			pageViewController.invalidate();
			// Rechecks dogears for just the one page navigated to.
			checkForDogEarsOnPages(pageNumber, 1.0);
		}

		isNavigating = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.d("onConfigurationChanged(" + newConfig);

		// Re-evaluates pages per view after rotation, but only once a document exists and there is
		// either no open task or that task reported a successful open.
		if (document != null && (mOpenTask == null || mOpenTask.documentOpen)) {
			switchPageViewMode();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pdf_viewer_activity);

		super.onCreate(savedInstanceState);

		changePageInfoBubble = (PdfReaderPageSliderInfoBubble) findViewById(R.id.viewer_change_page_info_bubble);
		changePageInfoBubble.setVisibility(View.INVISIBLE);

		// The bitmap cache is a shared singleton, so it is emptied before this activity renders
		// anything.
		BitmapCache.getInstance().clear();

		initCommonViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UtilsCorruptContent.clearAsync(this);

	}

	/**
	 * Called from onPostExecute after a successful open. Tile layout, providers and document are
	 * handed to the page view, then the start page, then the broad-format flag and pages per view.
	 * The table of contents is enabled only when the document reports at least one entry; a null
	 * list counts as none.
	 */
	@Override
	protected void onDocumentLoadingComplete() {
		isDocumentLoaded = true;

		UtilsCorruptContent.setLastOpenedDeliverableAsync(this, deliverable);

		pageViewController.setTilesPerPage(TILE_COUNT_HORIZONTAL, TILE_COUNT_VERTICAL);
		pageViewController.setTilesProvider(mTilesProvider);
		pageViewController.setThumbnailProvider(mThumbnailProvider);
		pageViewController.setDocument(document);
		pageViewController.setOnPageChangedListener(new BasicViewerActivity.PageChangeListener());

		pageViewController.setCurrentPageNum(startPage);

		pageViewController.setBroadFormat(broadFormat);
		switchPageViewMode();

		selectionController = new ControllerPDFSelection();
		// deliverable is non-null on this path, because openDocument returns false without one and
		// OpenDocumentAsync calls this only after success.
		List<BeanTocEntry> tocEntries = document.getTocEntries(deliverable.getPrimaryKey());

		int tocEntriesCount = 0;
		if (tocEntries != null) {
			tocEntriesCount = tocEntries.size();
		}
		if (tocEntriesCount == 0) {
			setTOCEnabled(false);
		} else {
			setTOCEnabled(true);
		}

		showFirstTimeUsagePopup();

		if (menuAnimationController != null) {
			menuAnimationController.hide();
		}
	}

	@Override
	public void onFontFaceChanged(FontType fontType) {
		// do nothing
	}

	/**
	 * Clears the bubble icon and requests a thumbnail only when the page differs from the last
	 * request and lies below the page count. Repeated calls for the same page do nothing. Since
	 * the last requested page starts at 0.0, a first request for page 0 also does nothing.
	 */
	@Override
	public void onPagePreviewRequested(double page) {
		if (page != mLastRequestedPreviewPage) {
			changePageInfoBubble.setIconBitmap(null);
			if (pageViewController.getDocument().getPageCount() > page) {
				requestPreviewForPage(page);
			}
		}
	}

	/**
	 * Jumps only when the chosen page lies outside the pages currently shown, or when the view is
	 * on page 0. Example: with two pages per view at page 10, selecting 10 or 11 leaves the view
	 * alone, while 9 or 12 moves it.
	 */
	@Override
	public void onPageSelectedFromSeekbar(double page) {
		if (ApplicationProperties.isDebug()) {
			Log.v(TAG, "onPageSelectedFromSeekbar(page=" + page + ")");
		}

		int pagesInView = pageViewController.getPagesPerView(PageViewController.DIRECTION_BOTH);

		double currentPage = pageViewController.getCurrentPageNum();
		if (page < currentPage || page > currentPage + pagesInView - 1 || currentPage == 0) {
			pageViewController.setCurrentPageNum(page);
			pageViewController.invalidate();
		}
	}

	/**
	 * Tile and thumbnail rendering is stopped before the base class pauses; the document itself
	 * stays open.
	 */
	@Override
	protected void onPause() {
		if (mTilesProvider != null) {
			mTilesProvider.stopAllRequests();
		}
		if (mThumbnailProvider != null) {
			mThumbnailProvider.stopTileRequests();
		}

		super.onPause();
	}

	@Override
	protected void onProgressDialogCancel() {
	}

	@Override
	public void onReaderModeChanged(String newReaderMode) {
		// do nothing
	}

	/**
	 * The document is opened lazily on resume only when none is loaded, so returning to an already
	 * loaded activity does not reopen it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (document == null) {
			openDocumentAsync();
		}
	}

	@Override
	protected void onSearchCanceled(boolean backToStartpage) {
		// Acts only while a search start page is recorded; the sentinel is then restored, so a
		// second cancel does nothing.
		if (searchStartPage != -1.0) {
			if (backToStartpage) {
				pageViewController.setCurrentPageNum(searchStartPage);
				pageViewController.invalidate();
			}

			searchStartPage = -1.0;
		}
	}

	@Override
	protected void onSearchStart() {
		searchStartPage = pageViewController.getCurrentPageNum();
	}

	/**
	 * Runs on the background thread. Returns false when there is no deliverable, when an encrypted
	 * deliverable has no download info, when open fails, or on IOException; once the document
	 * object exists, those failures call deleteDocument. On success it creates renderer-backed
	 * tile and thumbnail providers and attaches the thumbnail listener.
	 */
	protected boolean openDocument(String filePath, BeanDeliverable deliverable) throws IllegalArgumentException {
		if (filePath == null || filePath.length() == 0) {
			throw new IllegalArgumentException("File URI must not be null or empty!");
		}
		boolean result = false;
		if (deliverable != null) {
			String bookmarkPosition = deliverable.getBookmarkPosition();
			String password = null;
			// check encryption flag in deliverable
			if (deliverable.isContentEncrypted()) {

				// The publication key from the stored download info is decrypted with the device
				// key and passed to open as a hex-string password; unencrypted documents open with
				// a null password.
				DecryptHelper decryptionHelper = new DecryptHelper(TokenManager.getInstance().getDeviceKey());
				BeanDownloadInfo downloadInfo = DownloadInfoManager.getInstance()
						.getDownloadInfoForDeliverable(deliverable.getDeliverableId());
				if (downloadInfo == null) {
					return false;
				}

				password = decryptionHelper.decryptPublicationKeyFromB64ToHexString(downloadInfo.getCf1());

				if (ApplicationProperties.isDebug()) {
					Log.v(TAG, "password byte len=" + password.getBytes().length);
				}
			} else if (ApplicationProperties.isDebug()) {
				Log.v(TAG, "deliverable encryption flag set to false");
			}
			document = new RMStaticDocument(filePath, deliverable.getPrimaryKey());
			try {

				if (!document.open(filePath, password, false, null, false)) {
					deleteDocument();
					return false;
				}
				document.setName(filePath);
				if (bookmarkPosition != null) {
					Location loc = document.getLocationFromBookmark(bookmarkPosition);
					if (loc != null) {
						// A bookmark equal or similar to the end-of-document location sets the
						// start page to the page count, not the bookmark's page position. For
						// example, in a 50-page document a bookmark at the end gives startPage 50.
						// The location is released once read.
						int compareLastPage = loc.compare(document.getEndOfDocumentLocation());
						if (compareLastPage == Location.COMPARE_EQUAL || compareLastPage == Location.COMPARE_SIMILIAR) {
							startPage = document.getPageCount();
						} else {
							startPage = loc.getPagePosition();
						}
						loc.release();
					}
				}
			} catch (IOException e) {
				Logger.e(e);
				deleteDocument();
				return false;
			}
			Renderer renderer = new RMRenderer();

			initDogearController();

			mTilesProvider = new BitmapTilesProvider(getApplicationContext(), renderer, document);
			mThumbnailProvider = new ThumbnailProvider(getApplicationContext(), renderer, document,
					deliverable.getPrimaryKey());
			mThumbnailProvider.addListener(thumbnailUpdater);
			result = true;
		}

		return result;
	}

	private void openDocumentAsync() {
		// A finished task is replaced by a new one, and the task is not executed again while it is
		// still running.
		if (mOpenTask == null || mOpenTask.getStatus() == AsyncTask.Status.FINISHED) {
			// An AsyncTask instance can be executed only once, so a finished task must be replaced
			// before another open attempt.
			mOpenTask = new OpenDocumentAsync();
		}

		if (mOpenTask.getStatus() != AsyncTask.Status.RUNNING) {
			mOpenTask.execute();
		}
	}

	/**
	 * Moves the document to the hit start to measure the hit rectangle, then restores the previous
	 * location and releases it. Tiles of the current page that intersect the rectangle are
	 * discarded, so the page view redraws them on invalidate. The rectangle is kept for
	 * removeHightlight.
	 */
	@Override
	protected void refreshDrawingOfSearchLocation(Pair<Location, Location> hits) {

		RMRenderer renderer = new RMRenderer();

		Location cur = document.getCurrentLocationUnmanaged();

		rect = new RectF();
		document.navigateToLocation(hits.first);
		double currentPage = pageViewController.getCurrentPageNum();

		renderer.getCoordinatesOfLocations(hits.first, hits.second, false, rect);

		mTilesProvider.removeTilesThatIntersectRect(currentPage, rect);

		document.navigateToLocation(cur);
		cur.release();
		pageViewController.invalidate();
	}

	/**
	 * Removes the selection. When a hit rectangle is stored, its tiles on the current page are
	 * discarded so the next draw renders the page without the highlight, and the rectangle is then
	 * forgotten.
	 */
	@Override
	protected void removeHightlight(int position, boolean drawSelection) {
		selectionController.removeSelection(position);
		if (rect != null) {
			double currentPage = pageViewController.getCurrentPageNum();
			mTilesProvider.removeTilesThatIntersectRect(currentPage, rect);
			rect = null;
			pageViewController.invalidate();
		}
	}

	/**
	 * The page is recorded before the request so TPListener can match the result, even when no
	 * thumbnail provider exists yet.
	 */
	protected void requestPreviewForPage(double page) {
		mLastRequestedPreviewPage = page;
		if (mThumbnailProvider != null) {
			mThumbnailProvider.requestByPage(page);
		}
	}

	/**
	 * Stores the current page as a bookmark string. When the view sits exactly at the page count,
	 * the end-of-document location is used, which is the value openDocument restores from an end
	 * bookmark. The current page is saved 1-based, e.g. position 4.0 stores 5, and the page count
	 * is saved even if the current page is negative.
	 */
	@Override
	protected void setBookmarkForDeliverable() {
		if (document != null && document.isOpen() && deliverable != null) {
			double currentPage = pageViewController.getCurrentPageNum();
			double pageCount = document.getPageCount();
			if (currentPage >= 0) {
				if (ApplicationProperties.isDebug()) {
					Log.v(TAG, "current pageview startpage>>" + currentPage + "<<");
				}

				Location cpl;
				if (currentPage == pageCount) {
					cpl = document.getEndOfDocumentLocation();
				} else {
					cpl = document.getLocationFromPagePosition(currentPage);
				}
				if (cpl != null) {
					deliverable.setBookmarkPosition(cpl.toString());
					cpl.release();

				}
				deliverable.setCurrentPage((int) currentPage + 1);

			}
			deliverable.setPageCount((int) pageCount);
		}
	}

	/**
	 * removeDogear true deletes the dogear at the location; otherwise one is added with the
	 * localized dogear label and the dogear list adapter is notified. Does nothing without a
	 * dogear controller.
	 */
	private void setDogear(Location location, boolean removeDogear) {
		if (dogearControl != null) {
			if (removeDogear) {
				dogearControl.deleteDogear(location);
			} else {
				dogearControl.addDogear(location, this.getString(R.string.reader_activity_dogear));
				notifyDogearAdapter();
			}
		}
	}

	/**
	 * Two pages side by side are used only on a tablet in landscape with a portrait-shaped
	 * document; every other case shows one page. Pages are then fitted to the view, and when the
	 * pages-per-view count changes, dogears are rechecked for the newly visible range.
	 */
	private void switchPageViewMode() {
		if (pageViewController != null) {

			int pagesPerViewBefore = pageViewController.getPagesPerView(PageViewController.DIRECTION_BOTH);
			int orientation = getResources().getConfiguration().orientation;

			boolean isTabletDevice = getResources().getBoolean(R.bool.application_flag_is_tablet_device);

			// check for tablet devices
			if (isTabletDevice) {
				// check for landscape orientation
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

					if (broadFormat) {
						// if broadFormat, use single page view per screen,
						// otherwise two pages per screen
						pageViewController.setPagesPerView(1, 1);
					} else {
						pageViewController.setPagesPerView(2, 1);
					}
				} else {
					// ORIENTATION_PORTRAIT
					pageViewController.setPagesPerView(1, 1);
				}

			} else {
				pageViewController.setPagesPerView(1, 1);
			}

			pageViewController.setPageAlignment(PageViewController.ALIGN_FIT, null);

			int pagesPerViewAfter = pageViewController.getPagesPerView(PageViewController.DIRECTION_BOTH);

			if (pagesPerViewAfter != pagesPerViewBefore) {

				checkForDogEarsOnPages(pageViewController.getCurrentPageNum(), pagesPerViewAfter);
			}
		}
	}

	/**
	 * Shows or hides the dogear marker on the page derived from the dogear's bookmark; the
	 * visibility checks make repeated calls with the same state do nothing.
	 */
	@Override
	public void updateDogearVisibility(BeanDogear dogear, boolean enabled) {
		if (document != null && document.isOpen() && dogear != null) {
			double pageNum = LocationFactory.getPageNumberFromBookmark(dogear.getPosition());
			if (pageNum >= 0) {
				if (enabled && !pageViewController.isDogearVisible(pageNum)) {
					pageViewController.showDogear(pageNum);
				} else if (!enabled && pageViewController.isDogearVisible(pageNum)) {
					pageViewController.hideDogear(pageNum);
				}
			}
		}
	}

	@Override
	protected int getTopMenuId() {
		return R.id.top_menu;
	}

	/**
	 * Otto finds subscriber methods only on the registered object's own class, so the base
	 * handlers are re-declared here to receive these events.
	 */
	@Subscribe
	@Override
	public void onPageChangedEventReceived(final ViewerPositionChanged viewerPositionChanged) {
		super.onPageChangedEventReceived(viewerPositionChanged);
	}

	@Subscribe
	@Override
	public void onEventTopMenuClosed(final TopMenuClosedEvent event) {
		super.onEventTopMenuClosed(event);
	}

	/**
	 * Bridges gesture callbacks to the page view. handleClick never consumes a tap, and page turns
	 * happen only when animate is true.
	 */
	private class PDFViewerListener implements ViewerGestureListener.ViewerGestureAction {

		@Override
		public float getHeight() {
			return pageViewController.getHeight();
		}

		@Override
		public int getPageAlignment() {
			return pageViewController.getPageAlignment();
		}

		@Override
		public float getWidth() {
			return pageViewController.getWidth();
		}

		@Override
		public boolean handleClick(PointF position) {
			return false;
		}

		@Override
		public void invalidate() {
			pageViewController.invalidate();
		}

		@Override
		public void onPageChanged() {
			// if menu is visible, hide it when switching pages
			if (menuAnimationController != null && menuAnimationController.isVisible()) {
				menuAnimationController.hide();
			}
		}

		@Override
		public void nextPage(boolean animate) {
			if (animate) {
				pageViewController.nextPage();

			}
		}

		@Override
		public void previousPage(boolean animate) {
			if (animate) {
				pageViewController.previousPage();
			}
		}

		@Override
		public void setPageAlignment(int alignment, MotionEvent event) {
			pageViewController.setPageAlignment(alignment, event);
			pageViewController.invalidate();
		}

		/**
		 * During a search, a tap cancels the search without returning to its start page; otherwise
		 * it toggles the menus. Either way, the hide-menu first-use popup is dismissed.
		 */
		@Override
		public void toggleMenusVisibility() {
			if (isInSearchMode) {
				cancelSearch(false);
			} else {
				PDFViewerActivity.this.toggleMenusVisibility();
			}

			FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(),
					FirstTimeUsagePopupFactory.PopupType.VIEWER_HIDE_MENU);
		}

		@Override
		public double touchDogear(PointF point) {
			return pageViewController.touchDogear(point);
		}
	}

	/**
	 * Maps the tapped page to a location and adds or removes a dogear there; isDogearVisible true
	 * means the dogear is removed. Nothing happens without a deliverable or an open document.
	 */
	private class DogearClickListener implements PageViewController.OnDogearClickedListener {

		@Override
		public void onClick(double page, boolean isDogearVisible) {
			if (deliverable != null) {
				if (document != null && document.isOpen()) {
					Location dogearLocation = document.getLocationFromPagePosition(page);
					if (dogearLocation != null) {
						setDogear(dogearLocation, isDogearVisible);
						dogearLocation.release();
					} else {
						if (ApplicationProperties.isDebug()) {
							Log.e(TAG, "Could not get current location!");
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the document on a worker thread between showing and hiding a progress dialog.
	 * documentOpen is read by onPostExecute and onConfigurationChanged. On failure the deliverable
	 * is recorded as an undisplayable PDF.
	 */
	private class OpenDocumentAsync extends AsyncTask<Void, Void, Void> {
		public boolean documentOpen = false;

		@Override
		protected Void doInBackground(Void... params) {
			documentOpen = openDocument(filePath, deliverable);

			if (documentOpen && document.isOpen()) {
				try {
					// probe the page after the start page to detect landscape-format documents
					document.navigateToPage(startPage + 1);
					// broadFormat is decided from the page after startPage, and the document is
					// returned to startPage; any exception while probing falls back to false.
					broadFormat = document.getCurrentPageWidth() > document.getCurrentPageHeight();
					document.navigateToPage(startPage);
				} catch (Exception e) {
					Logger.e(e);
					broadFormat = false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressDialog();

			if (documentOpen && document.isOpen()) {
				initPageSlider(pageViewController.isRecommendationsEnabled(), false);
				onDocumentLoadingComplete();

			} else {
				CorruptContentManager.putPdfUndisplayable(PDFViewerActivity.this, deliverable);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(true, false);
		}
	}

}
