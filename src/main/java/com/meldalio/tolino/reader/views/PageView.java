/*
 * Displays one or more document pages as a grid of PageDrawables, lays them out from the
 * document's page sizes, and lets the user drag, pinch, double-tap zoom and fling them. Its main
 * state is zoomLevel (in thousandths, ZOOM_BASE = 1000), the pixel offset touchDragX/touchDragY,
 * and the grid size currentOverallWidth/Height in document units. setPagesPerView builds the
 * drawables. setCurrentPageNum then recomputes the grid size, the fit and fill ratios and the
 * offset, and updatePages turns all of that into drawable bounds that onDraw paints. Touch and
 * Scroller input only change the offset or zoom and then call updatePages again. When a drag can
 * move no further, touchLockedForSwipe is set and events are returned unconsumed to the enclosing
 * SwipePageView.
 */
package com.meldalio.tolino.reader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.ui.drawable.PageDrawable;
import com.meldalio.tolino.reader.interfaces.OnPageChangedListener;
import com.meldalio.tolino.reader.interfaces.PageViewController;
import com.meldalio.tolino.util.MathUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.R;
import de.meldalio.epub.dom.PageDimension;
import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.rmsdk.RMEventHandler;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.provider.BitmapTilesProvider;
import de.meldalio.epub.provider.ThumbnailProvider;
import de.meldalio.epub.provider.interfaces.TilesProviderListener;

import java.util.Enumeration;
import java.util.Vector;

public class PageView extends View implements TilesProviderListener<Bitmap>, PageViewController {

	/**
	 * Fired when a link spot is tapped in the PageView. The argument identifies the target page.
	 */
	public final static int MSG_LINK_TAPPED = 0;
	private final static int TOUCH_MODE_NONE = 0;
	private final static int TOUCH_MODE_DRAG = 1;
	private final static int TOUCH_MODE_ZOOM = 2;
	/**
	 * Resolves to 11, which keeps it apart from the other three modes; only
	 * setPageAlignment(ALIGN_AROUND_ZOOMED_AREA) sets it, and the next up event consumes it.
	 */
	private final static int TOUCH_MODE_DOUBLE_TAP_CONFIRMED = TOUCH_MODE_DRAG + 10;

	private final static String LOG_TAG = PageView.class.getSimpleName();

	/**
	 * Both limits are static and mutable. updateZoomRatio overwrites them from ratioFit, so the
	 * last PageView laid out sets them for every instance; the initial 2000 and 5000 hold until
	 * then.
	 */
	public static float ZOOM_DOUBLE_TAP = 2000f;

	public static float ZOOM_MAX = 5000f;

	/** Distance in px within which a page edge counts as being at the view boundary. */
	private static final int DRAG_BOUNDARY = 10;

	/**
	 * zoomLevel is expressed against this base: 1000 draws a page at its document size, 2000 at
	 * twice that (see scaleDimension).
	 */
	public static final int ZOOM_BASE = 1000;
	/**
	 * Multiplied by the fit zoom in updateZoomRatio: with ratioFit 0.5 the fit zoom is 500, the
	 * double-tap zoom 1000 and the maximum 3500.
	 */
	private static final int ZOOM_DOUBLE_TAP_FACTOR = 2;
	private static final int ZOOM_MAX_FACTOR = 7;
	private static final int TOUCH_DIRECTION_RIGHT = 2;
	private static final int TOUCH_DIRECTION_LEFT = 1;

	/**
	 * Straight-line pixel distance between the two pointers of a pinch. Any other pointer count
	 * yields 0, which every caller treats as below its 10 px threshold.
	 */
	@SuppressLint("FloatMath")
	private final static float calcDistance(final MotionEvent pEvent) {
		if (pEvent.getPointerCount() == 2) {
			final float x = pEvent.getX(0) - pEvent.getX(1);
			final float y = pEvent.getY(0) - pEvent.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		} else {
			return 0;
		}
	}

	/**
	 * Averages the positions of all pointers; a single-pointer event yields its own position and a
	 * null event yields null.
	 */
	private final static PointF getMiddlePoint(final MotionEvent pEvent) {
		if (pEvent == null) {
			return null;
		} else if (pEvent.getPointerCount() <= 1) {
			return new PointF(pEvent.getX(), pEvent.getY());
		} else {
			float mx = 0;
			float my = 0;
			final int pointerCount = pEvent.getPointerCount();
			for (int i = 0; i < pointerCount; i++) {
				mx += pEvent.getX(i);
				my += pEvent.getY(i);
			}
			return new PointF(mx / pointerCount, my / pointerCount);
		}
	}

	/**
	 * When set, getPagesPerView reports the horizontal page count whatever direction is asked for.
	 */
	private boolean broadFormat;
	/** The overall size of all current pages **/
	private double currentOverallHeight;
	/**
	 * Both are in document units, not pixels: the width is the widest row (the sum of its page
	 * widths) and the height is the sum of the row heights, as computed by updateOverallPageSizes.
	 */
	private double currentOverallWidth;

	/** Current PDF document. */
	private Document document;
	/** Listener for dog-ear interaction. */
	private OnDogearClickedListener dogearClickedListener;
	/** The dimension in px of the dog-ear region tappable to hide or show the dog-ear icon. */
	private int dogearRegionHeight;
	private int dogearRegionWidth;

	private boolean isPrerenderingEnabled;
	/**
	 * Last finger or scroller position fed to updateTouchDrag; a repeat of the same position is
	 * ignored there.
	 */
	private float oldTouchDragEventX;
	private float oldTouchDragEventY;

	private OnPageChangedListener onPageChangedListener; // UI callback
	private Scroller screenScroller;
	/** Thumbnails to maximise user experience performance. */
	private ThumbnailProvider thumbnailProvider;
	private BitmapTilesProvider tilesProvider;

    /** The current viewport in PX **/
    private Rect onLayoutViewPort = new Rect();
    /** Number of tiles per page and row (horizontal). **/
	private int	tileCountVertical = 4;
	/**
	 * Copied into each drawable only when createPageDrawable makes it, so setTilesPerPage affects
	 * drawables created afterwards.
	 */
	private int	tileCountHorizontal = 3;

	/**
	 * Stays -1 until setDocument; slots whose page number is not below this get no drawable in
	 * updatePages.
	 */
	private double pageCount = -1;
	/** Number of pages per view, vertically and horizontally. **/
	private int pageCountVertical = 1;

    /**
     * The starting value of 1 keeps the initial pageDrawables array at one slot; setPagesPerView
     * rejects values below 1.
     */
    private int pageCountHorizontal = 1;
    /** Current zoom level relative to the original size (ZOOM_BASE = 100%) **/
	private int zoomLevel = ZOOM_BASE;

    /** First page currently shown **/
	private double currentStartPageNum = -1;
    /**
     * Scale factors from updateZoomRatio: ratioFit shows the whole grid inside the view, ratioFill
     * makes the grid fill the view along the other axis.
     */
    private double ratioFit = 1;
	private double ratioFill = 1;

	private int	alignMode = ALIGN_UNKNOWN;

	/**
	 * For each grid row, the height of its tallest page in document units; updatePages stacks the
	 * rows with these values. setPagesPerView reallocates it to one entry per row.
	 */
	private double[] pageRowHeight = new double[1];
	/*** Touch handling ***/
	private int touchMode = TOUCH_MODE_NONE;
	private PointF touchStartPoint = new PointF();
	private PointF touchMiddlePoint = new PointF();
	private float touchStartDistance = 1f;
	/** Translation in X or Y direction **/
	private int touchDragX = 0;
	/**
	 * Pixel position of the grid's top-left corner in the view: zero or negative when the scaled
	 * grid is larger than the view, a positive centring padding when it is smaller.
	 */
	private int touchDragY = 0;
	/** Scaling in X or Y direction **/
	private float touchZoom = 1;
	/**
	 * Pinch factor relative to the zoomLevel at the start of the gesture. It is only shown as
	 * instant zoom on the drawables and is folded into zoomLevel on the up event.
	 */
	private boolean touchLockedForSwipe = false;

	/** Use only one page view instead of two on the first page. */
	private boolean singleFirstPage = true;
	private Paint pageNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row-major: the slot for row r and column c is r * pageCountHorizontal + c. Entries are null
	 * past the document end or while no tiles provider is set.
	 */
	private PageDrawable[] pageDrawables = new PageDrawable[pageCountVertical * pageCountHorizontal];

	/** Whether to paint dog-ears. */
	private boolean dogearsEnabled = false;
	private boolean isLayouted = false;

	/**
	 * Obtained lazily on the first touch event and recycled after a drag ends unlocked.
	 */
	private VelocityTracker velocityTracker = null;

	/*** Helper members ***/
	private MotionEvent lastTouchEvent = null;

	private Context context;

	/**
	 * Each constructor keeps the context for resource lookups and runs init.
	 */
	public PageView(final Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	@Override
	public void addNewlyRequestedTile(final Tile tile) {
	}

	/**
	 * Return the page drawable at the tapped position, or null if there is none.
	 */
	private PageDrawable checkTap(final int x, final int y) {
		// Visits the slots in the same row-major order as updatePages, so slot and page number
		// stay paired. Within a row, a later hit replaces an earlier one; the scan stops after the
		// first row with a hit.
		double pageNum = currentStartPageNum;
		if (pageNum < 0) {
			if (ApplicationProperties.isDebug()) {
				Log.v(LOG_TAG, "::updatePages() resetting pageNum to 0 as it was invalid(<0)");
			}
			pageNum = 0;
		}
		int pageIndex = 0;
		PageDrawable result = null;
		for (int pageRow = 0; pageRow < pageCountVertical; pageRow++) {
			for (int pagePerRow = 0; pagePerRow < pageCountHorizontal; pagePerRow++) {
				if (pageNum < pageCount) {
					final PageDrawable pd = pageDrawables[pageIndex];
					if (pd != null && pd.isInside(x, y)) {
						result = pd;
					}
				}
				pageNum++; // the next document page
				pageIndex++;
			}
			if (result != null) {
				break;
			}
		}
		return result;
	}

	public void clearCache() {
		tilesProvider.clearCache();
	}

	@Override
	public void clearRequestedTiles() {
	}

	/**
	 * While a fling runs, each frame feeds the scroller's position to updateTouchDrag as if it
	 * were the finger. When the offset stops changing (an edge is reached), the view locks for
	 * swipe and the next frame aborts the animation. invalidate keeps frames coming until the
	 * scroller finishes.
	 */
	@Override
	public void computeScroll() {
		if (screenScroller.computeScrollOffset()) {
			if (!touchLockedForSwipe) {
				touchLockedForSwipe = !updateTouchDrag(screenScroller.getCurrX(), screenScroller.getCurrY());
				if (!touchLockedForSwipe) {
					updatePages();
				}
			} else {
				screenScroller.abortAnimation();
			}
			invalidate();
		}
		super.computeScroll();
	}

	private void createLiveZoomImages() {
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				pageDrawable.createLiveZoomImages();

			}
		});
	};

	/**
	 * Returns null while no tiles provider is set. updatePages creates a drawable again for any
	 * null slot it fills.
	 */
	private PageDrawable createPageDrawable() {
		PageDrawable pd;
		if (tilesProvider == null) {
			pd = null;
		} else {
			pd = new PageDrawable(this, tilesProvider, thumbnailProvider,
					context.getResources().getColor(R.color.pdf_viewer_activity_background_color));
			pd.setTilesPerPage(tileCountHorizontal, tileCountVertical);
			pd.setPageNumberPaint(pageNumberPaint);
		}
		return pd;
	}

	private void disableInstantZoom() {
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				pageDrawable.disableInstantZoom();
			}
		});
	}

	/**
	 * Draw pages and dog-ears
	 */
	private void drawPages(final Canvas canvas) {
		// Drawables that do not meet the canvas are skipped.
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				if (pageDrawable.intersects(canvas)) {
					pageDrawable.draw(canvas);
				}
			}
		});
	}

	/**
	 * For single page drawing we have to cheat a bit: Get the first page, but with the bounds of the display width of
	 * the last one.
	 */
	private void drawSinglePage(final Canvas canvas) {
		// The first drawable takes the bounds of the last slot: in a two-across view, page 0 is
		// drawn where the right-hand page would go.
		if (pageDrawables.length > 0) {
			final PageDrawable pd = pageDrawables[0];
			if (pd != null) {
				final PageDrawable pageDrawableRight = pageDrawables[pageDrawables.length - 1];
				if (pageDrawableRight != null) {
					pd.setBounds(pageDrawableRight.getBounds());
				}
				pageDrawables[0].draw(canvas);
			}
		}
	}

	/**
	 * Only acts on an actual change. updatePages is needed because dog-ear regions are assigned
	 * only there, and only while enabled.
	 */
	@Override
	public void enableDogears(final boolean enable) {
		if (dogearsEnabled != enable) {
			this.dogearsEnabled = enable;
			updatePages();
			invalidate();
		}
	}

	public void enablePrerendering() {
		isPrerenderingEnabled = true;
	}

	@Override
	public void enableRecommendations(final boolean isRecommendationsEnabled) {
	}

	@Override
	public double getCurrentPageNum() {
		return currentStartPageNum;
	}

	@Override
	public Document getDocument() {
		if (document == null && ApplicationProperties.isDebug()) {
			Log.e(LOG_TAG, "::getDocument - DOCUMENT IS NULL: YOU WILL CRASH SOON!");
		}
		return document;
	}

	public OnDogearClickedListener getOnDogearClickedListener() {
		return dogearClickedListener;
	}

	@Override
	public int getPageAlignment() {
		return alignMode;
	}

	/**
	 * In broad format the direction is never checked, so an unknown direction returns the
	 * horizontal count instead of throwing.
	 */
	@Override
    public int getPagesPerView(final int direction) {
		int result;
		if (isBroadFormat()) {
			result = pageCountHorizontal;
		} else {
			switch (direction) {
				case DIRECTION_BOTH: // all pages of the view
					result = pageCountVertical * pageCountHorizontal;
					break;
				case DIRECTION_HORIZONTAL: // pages per horizontal line
					result = pageCountHorizontal;
					break;
				case DIRECTION_VERTICAL: // pages per vertical line
					result = pageCountVertical;
					break;
				default:
					throw new IllegalArgumentException("Invalid direction: " + direction + "");
			}
		}
		return result;
	}

	/**
	 * Unlike getPagesPerView, an unknown direction always throws here.
	 */
	@Override
    public int getTilesPerPage(final int direction) {
		final int result;
		switch (direction) {
			case DIRECTION_BOTH: // all tiles of the page
				result = tileCountVertical * tileCountHorizontal;
				break;
			case DIRECTION_HORIZONTAL: // tiles per horizontal line
				result = tileCountHorizontal;
				break;
			case DIRECTION_VERTICAL: // tiles per vertical line
				result = tileCountVertical;
				break;
			default:
				throw new IllegalArgumentException("Invalid direction: " + direction + "");
		}
		return result;
	}

	/**
     * Determine the user's finger moving direction
     * 
     */
    private int getTouchDirection(final MotionEvent event1, final MotionEvent event2) {
		// Only the x positions are compared; a move with no horizontal change counts as rightward.
		if (event1.getX() > event2.getX()) {
			return TOUCH_DIRECTION_LEFT;
		}
		return TOUCH_DIRECTION_RIGHT;
    }

	/**
	 * The tap position is not used; the listener is always set to notify and the tap is reported
	 * as handled.
	 */
	public boolean handleTap(final int pX, final int pY, final RMEventHandler.RMRenderEventListener renderEventListener) {
		renderEventListener.setNotify(true);
		return true;
	}

	@Override
	public void hideDogear(final double pageNum) {
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				if (pageDrawable.getPageNumber() == pageNum) {
					pageDrawable.hideDogear();
				}
			}
		});
		invalidate();
	}

	/**
	 * getDimension returns pixels, so the dog-ear region is in px. The scroller is created only
	 * once, and its decelerate factor of 2.2 shapes fling slow-down.
	 */
	private void init() {
		dogearRegionWidth = (int) context.getResources().getDimension(R.dimen.pdf_dogear_region_width);
		dogearRegionHeight = (int) context.getResources().getDimension(R.dimen.pdf_dogear_region_height);
		if (screenScroller == null) {
			screenScroller = new Scroller(context, new DecelerateInterpolator(2.2f));
		}
	}

	@Override
	public boolean isBroadFormat() {
		return broadFormat;
	}

	@Override
	public boolean isDogearVisible(final double pageNum) {
		boolean dogearVisible = false;
		if (pageDrawables != null && pageDrawables.length > 0) {
			for (int i = 0; i < pageDrawables.length; i++) {
				final PageDrawable pageDrawable = pageDrawables[i];
				if (pageDrawable != null && pageDrawable.getPageNumber() == pageNum) {
					dogearVisible = pageDrawable.isDogearShown();
					break;
				}
			}
		}
		return dogearVisible;
	}

	/**
	 * Reports true when either outer page edge lies within DRAG_BOUNDARY px of the matching view
	 * edge. The right edge is read from slot min(length - 1, pageCountHorizontal), for example
	 * slot 1 in a two-across, one-row view. A null slot counts as not at the edge, and an index
	 * error is logged and counts the same way.
	 */
	public boolean isNearHorizontalBoundary() {
		boolean nearBoundary;
		boolean reachedLeftBounds = false;
		boolean reachedRightBounds = false;
		final int viewWidth = getWidth();
		try {
			int pdLast = pageDrawables.length - 1;
			final int checkIndex = pdLast < pageCountHorizontal ? pdLast : pageCountHorizontal;
			PageDrawable checkPage = pageDrawables[checkIndex];
			if (checkPage != null) {
				final int right = checkPage.getBounds().right;
				if ((right > (viewWidth - DRAG_BOUNDARY)) && (right < (viewWidth + DRAG_BOUNDARY))) {
					reachedRightBounds = true;
				}
			}
			checkPage = pageDrawables[0];
			if (checkPage != null) {
				final int left = checkPage.getBounds().left;
				if ((left < DRAG_BOUNDARY) && (left > -DRAG_BOUNDARY)) {
					reachedLeftBounds = true;
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			Logger.e(e);
		}
		nearBoundary = reachedLeftBounds || reachedRightBounds;
		return nearBoundary;
	}

	/**
	 * The left edge of slot 0 counts as reached if it lies strictly between -10 and 10 px.
	 */
	private boolean isNearLeftBoundary() {
		boolean reachedLeftBounds = false;
		try {
			final PageDrawable checkPage = pageDrawables[0];
			if (checkPage != null) {
				final int left = checkPage.getBounds().left;
				if ((left < DRAG_BOUNDARY) && (left > -DRAG_BOUNDARY)) {
					reachedLeftBounds = true;
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			Logger.e(e);
		}
		return reachedLeftBounds;
	}

	/**
	 * Uses the same slot choice and ±DRAG_BOUNDARY window as isNearHorizontalBoundary, but for the
	 * right edge only.
	 */
	private boolean isNearRightBoundary() {
		final int viewWidth = getWidth();
		boolean reachedRightBounds = false;
		try {
			final int pdLast = pageDrawables.length - 1;
			final int checkIndex = pdLast < pageCountHorizontal ? pdLast : pageCountHorizontal;
			final PageDrawable checkPage = pageDrawables[checkIndex];
			if (checkPage != null) {
				final int right = checkPage.getBounds().right;
				if ((right > (viewWidth - DRAG_BOUNDARY)) && (right < (viewWidth + DRAG_BOUNDARY))) {
					reachedRightBounds = true;
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			Logger.e(e);
		}
		return reachedRightBounds;
	}

	@Override
	public boolean isRecommendationsEnabled() {
		return false;
	}

	/**
	 * Zoomed means any zoom other than the fit zoom: with ratioFit 0.8, 800 is not zoomed, while a
	 * fill zoom or a pinch result is.
	 */
	private boolean isZoomed() {
		final int nozoom = (int) (ZOOM_BASE * ratioFit);
		return zoomLevel != nozoom;
	}

	/**
	 * Applies the callback to each non-null slot in array order.
	 */
	private void iterateOverPageDrawables(final PageDrawableFunction func) {
		if (pageDrawables != null && pageDrawables.length > 0) {
			for (int i = 0; i < pageDrawables.length; i++) {
				final PageDrawable pageDrawable = pageDrawables[i];
				if (pageDrawable != null) {
					func.execute(pageDrawable);
				}
			}
		}
	}

	/**
	 * Scales the drag offset about the pinch midpoint so that the content under the fingers stays
	 * in place: offset' = mid + (offset - mid) * touchZoom. With zoom 2 and midpoint x = 100,
	 * offset 0 becomes -100.
	 */
	private void mapDragPoint() {
		final Matrix m = new Matrix();
		m.setScale(touchZoom, touchZoom, touchMiddlePoint.x, touchMiddlePoint.y);
		final float[] drag = { touchDragX, touchDragY };
		m.mapPoints(drag);
		touchDragX = (int) drag[0];
		touchDragY = (int) drag[1];
	}

	/**
	 * Steps by a whole view of pages. With singleFirstPage on and two pages per view, the start
	 * pages run 0, 1, 3, 5. setCurrentPageNum rejects a start past the end, so this returns false
	 * on the last view.
	 */
	@Override
	public boolean nextPage() {
		if (singleFirstPage && currentStartPageNum == 0) {
			return setCurrentPageNumInvalidate(1);
		} else {
			return setCurrentPageNumInvalidate(currentStartPageNum + pageCountVertical * pageCountHorizontal);
		}
	}

	/**
	 * Nothing is drawn until a tiles provider is set and a page has been chosen.
	 */
	@Override
	public void onDraw(final Canvas canvas) {
		if (tilesProvider == null || currentStartPageNum < 0) {
			return;
		}
		if (singleFirstPage && currentStartPageNum == 0) {
			drawSinglePage(canvas);
		} else {
			drawPages(canvas);
		}
	}

	/**
	 * Acts only on a real size change with nonzero width and height. Ratios are recomputed first
	 * because setPageAlignment derives the zoom from them. Prerendering then covers the whole
	 * view.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && Math.abs(left - right) > 0 && Math.abs(top - bottom) > 0) {
			isLayouted = true;
			updateZoomRatio();
			setPageAlignment(alignMode, null);
            onLayoutViewPort
                    .set(0, 0, Math.abs(left - right), Math.abs(top - bottom));
            prerender(onLayoutViewPort);
		}
	}

	/**
	 * postInvalidate may be called from any thread, so the redraw is scheduled whichever thread
	 * delivers the tile.
	 */
	@Override
	public void onTileAvailable(final Tile tile, final Bitmap tileBitmap, final boolean fromThumbnail) {
		postInvalidate();
	}

	@Override
	public void onTileFailed(final Tile tile, final Throwable t) {
	}

	/**
	 * Returns true only where the gesture belongs to this view (drag, pinch, fling); false lets
	 * the parent use the event for swipes or taps. Every event is added to the velocity tracker
	 * and kept in lastTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a running fling so the finger takes over from the current
				// offset.
				if (!screenScroller.isFinished()) {
					screenScroller.abortAnimation();
				}
				// Stores the finger position minus the current offset, so updateTouchDrag gets the
				// new offset as finger - start. Offset -50 with a touch at x = 200 gives start
				// 250; moving to 180 gives offset -70.
				touchStartPoint.set(event.getX() - touchDragX, event.getY() - touchDragY);
				// Drag mode is only entered when zoomed. Otherwise touchMode stays as it was, and
				// move events fall through unconsumed to the parent.
				if (isZoomed()) {
					touchMode = TOUCH_MODE_DRAG;
				}
				touchLockedForSwipe = false;
				oldTouchDragEventX = event.getX();
				oldTouchDragEventY = event.getY();
				result = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// This mode is only set by setPageAlignment(ALIGN_AROUND_ZOOMED_AREA). The double-tap zoom therefore
				// takes effect on the next up event, using that event's position.
				if (touchMode == TOUCH_MODE_DOUBLE_TAP_CONFIRMED) {
					// A double tap zooms to ZOOM_DOUBLE_TAP, which is twice the fit zoom once
					// updateZoomRatio has run. The tapped point is then converted to document
					// units so it can be centred.
					touchZoom = 2.0f;
					zoomLevel = (int) ZOOM_DOUBLE_TAP;
					final int w = getWidth();
					final int h = getHeight();

					float documentPosX;
					// special treatment of the view port calculation for tablets in landscape mode
					boolean isTablet = context.getResources().getBoolean(R.bool.application_flag_is_tablet_device);
					// On a tablet in landscape, fit zoom is height-bound, leaving side padding.
					// Example: view 1280x800, grid 600x800 units gives 1 unit per px and 680 px of
					// padding; a tap at x = 640 maps to (640 - 340) / 600 * 600 = 300 units.
					if (isTablet && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						double documentHeightPerPixel = currentOverallHeight / h;
						int horizontalPaddingInDocumentSize = (int) (w * documentHeightPerPixel - currentOverallWidth);
						int horizontalPaddingInPixels = (int) (horizontalPaddingInDocumentSize / documentHeightPerPixel);
						documentPosX = (float) ((event.getX() - horizontalPaddingInPixels / 2.0f) / (w - horizontalPaddingInPixels) * currentOverallWidth);
					} else {
						// Otherwise the grid is assumed to span the full view width.
						documentPosX = (float) (event.getX() / w * currentOverallWidth);
					}
					float documentPosY = (float) (event.getY() / h * currentOverallHeight);

					// center the touched point in the view, within the page bounds
					int minTouchDragX = -scaleDimension(currentOverallWidth) + w;
					// The offset that puts the tapped point at the view centre is clamped to [view
					// - scaled grid, 0], so no empty space is shown at either side. scaleDimension
					// already uses the new double-tap zoomLevel.
					touchDragX = -scaleDimension(documentPosX) + w / 2;
					if (touchDragX > 0) {
						touchDragX = 0;
					} else if (touchDragX < minTouchDragX) {
						touchDragX = minTouchDragX;
					}

					// The vertical offset is derived and clamped the same way as the horizontal
					// one.
					int minTouchDragY = -scaleDimension(currentOverallHeight) + h;
					touchDragY = -scaleDimension(documentPosY) + h / 2;
					if (touchDragY > 0) {
						touchDragY = 0;
					} else if (touchDragY < minTouchDragY) {
						touchDragY = minTouchDragY;
					}

					// Live zoom images are prepared and instant zoom is switched off before
					// updatePages applies the new zoom to the bounds.
					createLiveZoomImages();
					disableInstantZoom();
					updatePages();
					invalidate();
					touchMode = TOUCH_MODE_NONE;
				} else if (touchMode == TOUCH_MODE_ZOOM) {
					// On ACTION_POINTER_UP the lifting finger is still counted, so the end of a
					// two-finger pinch reports 2.
					if (event.getPointerCount() != 2) {
						touchMode = TOUCH_MODE_NONE;
						result = true; // this event should not be interpreted as tap
						break;
					}
					// The pinch is committed: the offset is first scaled about the midpoint, then
					// setZoom folds touchZoom into zoomLevel and clamps it to [fit, ZOOM_MAX].
					if (!touchLockedForSwipe) {
						updateTouchZoom(event);
						mapDragPoint();
						setZoom((int) (zoomLevel * touchZoom));
						disableInstantZoom();
						updatePages();
						invalidate();
						result = true; // this event should not be interpreted as tap
						touchMode = TOUCH_MODE_NONE;
						break;
					} else {
						touchMode = TOUCH_MODE_NONE;
						result = false;
						break;
					}
				} else if (touchMode == TOUCH_MODE_DRAG) {
					// On lift in drag mode, a link under the finger posts MSG_LINK_TAPPED to the
					// parent's handler with the target page number as the message object.
					final int x = (int) event.getX();
					final int y = (int) event.getY();
					final PageDrawable tappedDrawable = checkTap(x, y);
                    if (tappedDrawable != null) {
						final double pageToJumpTo = RMSDKWrapper.getInstance().checkForLinkAndReturnPageNumber(
								tappedDrawable, x, y);
						if (pageToJumpTo >= 0) {
							final Message msg = SwipePageView.linkTappedHandler.obtainMessage(MSG_LINK_TAPPED);
							msg.obj = pageToJumpTo;
							SwipePageView.linkTappedHandler.sendMessage(msg);
						}
                    }
					// A release faster than 1000 px/s on either axis starts a fling covering a
					// quarter second of travel, lasting 1.1 ms per px of the longer axis. For
					// example vx = 2000 gives 500 px over 550 ms.
					if (!touchLockedForSwipe) {
						velocityTracker.computeCurrentVelocity(1000);
						final float velocityX = velocityTracker.getXVelocity();
						final float velocityY = velocityTracker.getYVelocity();
						if (Math.abs(velocityY) > 1000 || Math.abs(velocityX) > 1000) {
							final float scrollDistanceX = velocityX / 4;
							final float scrollDistanceY = velocityY / 4;
							screenScroller.startScroll((int) event.getX(), (int) event.getY(), (int) scrollDistanceX, (int) scrollDistanceY,
									(int) (Math.max(Math.abs(scrollDistanceX), Math.abs(scrollDistanceY)) * 1.1f));
							invalidate();
						}
						// The tracker is released here; the next touch event obtains a new one.
						velocityTracker.recycle();
						velocityTracker = null;
						((SwipePageView) getParent()).abortSwipe();
						result = true; // this means this event should not be interpreted as tap
						touchMode = TOUCH_MODE_NONE;
						break;
					}
				}
				// Drags locked for swipe and plain lifts return false, so the parent may handle
				// them as a swipe or tap.
				touchMode = TOUCH_MODE_NONE;
				result = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A pinch needs exactly two pointers whose distance exceeds 10 px; a third finger
				// cancels any gesture.
				if (event.getPointerCount() != 2) {
					touchMode = TOUCH_MODE_NONE;
					result = true; // this event should not be interpreted as tap
					break;
				} else {
					if (!screenScroller.isFinished()) {
						screenScroller.abortAnimation();
					}
					touchLockedForSwipe = false;
					touchStartDistance = calcDistance(event);
					if (touchStartDistance > 10f) {
						touchMiddlePoint = getMiddlePoint(event);
						touchMode = TOUCH_MODE_ZOOM;
					}
					createLiveZoomImages();
					result = true; // this event should not be interpreted as tap
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (touchMode == TOUCH_MODE_DRAG) {
					if (!touchLockedForSwipe) { // no swipe detected
						// see whether we are dragging "out of boundaries"
						final int direction = getTouchDirection(lastTouchEvent, event);
						// A leftward move reveals content to the right, so the right edge is
						// checked, and the reverse for a rightward move.
						boolean boundaryReached;
						if (direction == TOUCH_DIRECTION_LEFT) {
							// left hand gesture
							boundaryReached = isNearRightBoundary();
						} else { // right hand gesture
							boundaryReached = isNearLeftBoundary();
						}
						final boolean isTouchDragUpdated = updateTouchDrag(event.getX(), event.getY());
						// The view locks for swipe if the move changed nothing, or if it is zoomed
						// and the edge in the direction of travel is already reached.
						touchLockedForSwipe = !isTouchDragUpdated || isZoomed() && boundaryReached;
						if (!touchLockedForSwipe) { // no swipe
							result = true; // this means this event should not be interpreted as tap
							updatePages();
							((SwipePageView) getParent()).abortSwipe();
							invalidate();
							break;
						} else { // swipe detected
							result = false;
							break;
						}
					} else { // there was a swipe detection
						// Once locked, vertical panning still follows the finger, and the start
						// point is reset so that a later unlocked drag resumes without a jump.
						if (updateTouchDragY(event.getY())) {
							updatePages();
							invalidate();
						}
						touchStartPoint.set(event.getX() - touchDragX, event.getY() - touchDragY);
						result = false;
						break;
					}
				} else if (touchMode == TOUCH_MODE_ZOOM) {
					// While pinching, only the instant preview changes; zoomLevel itself is
					// updated on the up event.
					if (event.getPointerCount() != 2) {
						touchMode = TOUCH_MODE_NONE;
						result = true; // this event should not be interpreted as tap
						break;
					}
					if (!touchLockedForSwipe) {
						updateTouchZoom(event);
						invalidate();
						result = true;
						break;
					} else {
						result = false;
						break;
					}
				}
				result = false;
				break;
		}

		// A copy is kept because the event passed in belongs to the framework; the previous copy
		// is recycled first.
		if (lastTouchEvent != null) {
			lastTouchEvent.recycle();
		}
		lastTouchEvent = MotionEvent.obtain(event);

		return result;
	}

    /**
     * pre-cache the current view
     */
    public void prerender(final Rect viewPort) throws IllegalArgumentException {
		// Runs only after a layout and an enablePrerendering call. Because the flag is cleared
		// below, each enablePrerendering allows one pass. For each drawable, it requests the tiles
		// covering the viewport that the provider has no bitmap for yet.
		if (!isLayouted || !isPrerenderingEnabled) {
			return; // prevent first time pre-rendering without isLayouted executed
		} else if (viewPort == null || viewPort.width() == 0 || viewPort.height() == 0) {
			throw new IllegalArgumentException("View port must not be null or of zero size!");
		}
		if (ApplicationProperties.isDebug()) {
            Log.v(LOG_TAG, "Pre-rendering page view " + currentStartPageNum + " for " + viewPort.toShortString());
        }
		// pre-render only once
		isPrerenderingEnabled = false;
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				if (tilesProvider != null) {
                    final Vector<Pair<RectF, Tile>> tiles = pageDrawable
                            .getTiles((viewPort));
                    final Enumeration<Pair<RectF, Tile>> tileEnumeration = tiles
                            .elements();
                    while (tileEnumeration.hasMoreElements()) {
                        final Pair<RectF, Tile> targetSourcPair = tileEnumeration
                                .nextElement();
                        if (tilesProvider.getBitmapForTile(targetSourcPair.second) == null) {
                            tilesProvider.requestTile(Bitmap.class, targetSourcPair.second, false, false);
                        }
                    }
                }
			}
		});
	}

	/**
	 * Mirrors nextPage: with singleFirstPage on, start page 1 steps back to 0 rather than to a
	 * negative number.
	 */
	@Override
	public boolean previousPage() {
		if (singleFirstPage && currentStartPageNum == 1) {
			return setCurrentPageNumInvalidate(0.0f);
		} else {
			return setCurrentPageNumInvalidate(currentStartPageNum - pageCountVertical * pageCountHorizontal);
		}
	}

	/**
	 * Recycles the live zoom bitmaps of all pages, as they are big and waste memory.
	 */
	public void recycleLiveZoomBitmaps() {
		// Affects every non-null slot; recycling happens in each drawable.
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				pageDrawable.recycleLiveZoomImages();

			}
		});
	};

	/**
	 * Hides the dog-ear on every current drawable; called whenever the start page changes.
	 */
	private void resetDogears() {
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				pageDrawable.hideDogear();

			}
		});
	}

	/**
	 * Centres the grid on each axis where it is smaller than the view, otherwise aligns it
	 * top-left. Example: view width 1080 and scaled width 800 give touchDragX = 140.
	 */
	public void resetTranslation() {
		touchDragX = 0;
		touchDragY = 0;
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		final int scaledPageWidth = scaleDimension(currentOverallWidth);
		final int scaledPageHeight = scaleDimension(currentOverallHeight);
		int paddingTopBottom = 0;
		if (viewHeight > scaledPageHeight) {
			paddingTopBottom = (viewHeight - scaledPageHeight) / 2;
		}
		int paddingLeftRight = 0;
		if (viewWidth > scaledPageWidth) {
			paddingLeftRight = (viewWidth - scaledPageWidth) / 2;
		}

		touchDragX += paddingLeftRight;
		touchDragY += paddingTopBottom;
	}

	/**
	 * Horizontal-only version of resetTranslation; the vertical offset is left unchanged.
	 */
	public void resetTranslationX() {
		touchDragX = 0;
		final int viewWidth = getWidth();
		final int scaledPageWidth = scaleDimension(currentOverallWidth);
		int paddingLeftRight = 0;
		if (viewWidth > scaledPageWidth) {
			paddingLeftRight = (viewWidth - scaledPageWidth) / 2;
		}
		touchDragX += paddingLeftRight;
	}

	/**
	 * Returns to the fit zoom and clears any pending pinch factor.
	 */
	private void resetZoom() {
		zoomLevel = (int) (ZOOM_BASE * ratioFit);
		touchZoom = 1f;
	}

	/**
	 * Converts document units to pixels at the current zoom, truncating: at zoomLevel 1500, 400
	 * units become 600 px.
	 */
	protected final int scaleDimension(final double dimension) {
		return (int) (zoomLevel * dimension / ZOOM_BASE);
	}

	@Override
	public void setBroadFormat(final boolean broadFormat) {
		this.broadFormat = broadFormat;
	}

	/**
	 * Rejects a negative page, a page past the end, an unchanged page, and any call made before a
	 * document is set. Only an accepted change notifies the listener, passing the number of pages
	 * in the view.
	 */
	@Override
	public boolean setCurrentPageNum(final double num) {
		boolean changed = false;
		if ((num >= 0) && (document != null) && (num < document.getPageCount()) && (currentStartPageNum != num)) {
			currentStartPageNum = num;
			resetDogears();
			// The sizes must be updated before updateZoomRatio, which divides by them. The
			// translation is then centred using the new page's overall size. updatePages
			// comes last because it needs both the zoom and the row heights.
			updateOverallPageSizes();
			// Must come after updateOverallPageSizes, since the ratios are derived from the new
			// grid size.
			updateZoomRatio();
			resetTranslation();
			updatePages();
			if (onPageChangedListener != null) {
				onPageChangedListener.onPageChanged(currentStartPageNum, getPagesPerView(DIRECTION_BOTH));
			}
			changed = true;
		}
		return changed;
	}

	/**
	 * Redraws only when the page actually changed.
	 */
	protected boolean setCurrentPageNumInvalidate(final double pageNum) {
		if (ApplicationProperties.isDebug()) {
			Log.v(LOG_TAG, "::setCurrentPageNumInvalidate(pageNum=" + pageNum + ")");
		}
		final boolean ret = setCurrentPageNum(pageNum);
		if (ret) {
			invalidate();
		}
		return ret;
	}

	/**
	 * The page count is cached here; updatePages and checkTap compare slot page numbers against
	 * it.
	 */
	@Override
    public void setDocument(final Document document) {
		this.document = document;
		if (document == null) {
			throw new IllegalArgumentException("document must not be null!");
		}
		pageCount = this.document.getPageCount();
	}

	@Override
	public void setOnDogearClickedListener(final OnDogearClickedListener dogearClickedListener) {
		this.dogearClickedListener = dogearClickedListener;
	}

	@Override
	public void setOnPageChangedListener(final OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	/**
	 * FIT and FILL set zoomLevel from the ratios. FILL centres horizontally and, given the tapping
	 * event, centres vertically on the tapped y, clamped like the double-tap case.
	 * ALIGN_AROUND_ZOOMED_AREA only arms the double-tap mode, so the zoom happens on the next up
	 * event.
	 */
	@Override
	public void setPageAlignment(final int align, final MotionEvent e) {
		alignMode = align;
		switch (alignMode) {
			case ALIGN_FIT:
				zoomLevel = (int) (ratioFit * ZOOM_BASE);
				resetTranslation();
				break;
			case ALIGN_FILL:
				zoomLevel = (int) (ratioFill * ZOOM_BASE);
				resetTranslationX();
				if (e != null) {
					final int h = getHeight();
					float documentPosY = (float) (e.getY() / h * currentOverallHeight);
					int minTouchY = -scaleDimension(currentOverallHeight) + h;
					touchDragY = -scaleDimension(documentPosY) + h / 2;
					if (touchDragY > 0) {
						touchDragY = 0;
					} else if (touchDragY < minTouchY) {
						touchDragY = minTouchY;
					}
				}
				break;
			case ALIGN_AROUND_ZOOMED_AREA:
				touchMode = TOUCH_MODE_DOUBLE_TAP_CONFIRMED;
				resetTranslation();
				break;
			default:
				if (ApplicationProperties.isDebug()) {
					Log.w(LOG_TAG, "Invalid alignment: " + align);
				}
				// Unknown values fall back to ALIGN_FIT. In that case updatePages runs twice.
				setPageAlignment(ALIGN_FIT, e);
				break;
		}
		updatePages();
	}

	/**
	 * The new paint is pushed to existing drawables and kept for ones created later.
	 */
	public void setPageNumberPaint(final Paint paint) {
		pageNumberPaint = paint;
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				pageDrawable.setPageNumberPaint(paint);
			}
		});
		setPagesPerView(pageCountHorizontal, pageCountVertical);
		invalidate();
	}

	/**
     * Set number of pages to be displayed horizontally (i.e. in the full
     * screen) and the number of pages to be altogether on the screen at a two
     * dimensional structure
     * 
     */
	@Override
	public void setPagesPerView(final int horiz, final int vert) throws IllegalArgumentException {
		// The arguments are only validated when they differ from the current counts. On a change,
		// every drawable is recreated and the row-height array resized before the layout is
		// recomputed.
		if ((horiz != pageCountHorizontal) || (vert != pageCountVertical)) {
			if ((horiz < 1) || (vert < 1)) {
				throw new IllegalArgumentException("Illegal page count: " + horiz + "x" + vert);
			}
			pageCountHorizontal = horiz;
			pageCountVertical = vert;
			pageRowHeight = new double[pageCountVertical];
			pageDrawables = new PageDrawable[pageCountVertical * pageCountHorizontal];
			for (int i = 0; i < pageDrawables.length; i++) {
				pageDrawables[i] = createPageDrawable();
			}

			resetTranslation();
			resetZoom();
			updateOverallPageSizes();
			updateZoomRatio();
			updatePages();
			invalidate();
		}
	}

	/**
	 * Use only one page view instead of two on the first page.
	 */
	public void setSingleFirstPage(final boolean enable) {
		singleFirstPage = enable;
	}

	@Override
	public void setThumbnailProvider(final ThumbnailProvider provider) {
		thumbnailProvider = provider;
	}

	/**
	 * Values are not validated, and existing drawables keep their old tile grid.
	 */
	@Override
	public void setTilesPerPage(final int horiz, final int vert) {
		tileCountHorizontal = horiz;
		tileCountVertical = vert;
	}

	/**
	 * Set the tile provider that will be used for gather bitmaps on screen.
	 */
	@Override
	public void setTilesProvider(final BitmapTilesProvider tilesProvider) {
		this.tilesProvider = tilesProvider;
	}

	public void setTilesProviderListener(final TilesProviderListener<Bitmap> tilesProviderListener) {
		tilesProvider.setTilesProviderListener(tilesProviderListener);
	}

	public void setTouchLockedForSwipe(final boolean touchLockedForSwipe) {
		this.touchLockedForSwipe = touchLockedForSwipe;
	}

	/**
	 * Zoom is clamped to [fit, ZOOM_MAX]. Below fit it snaps back to fit with a centred grid: with
	 * fit 800, a request of 600 gives 800. Above the maximum, a request of 9000 against a maximum
	 * of 5600 gives 5600.
	 */
	private void setZoom(final int zoomLevel) {
		if (zoomLevel < (int) (ratioFit * ZOOM_BASE)) {
			this.zoomLevel = (int) (ratioFit * ZOOM_BASE);
			resetTranslation();
		} else {
			this.zoomLevel = (int) Math.min(zoomLevel, ZOOM_MAX);
		}
		invalidate();
	}

	@Override
	public void showDogear(final double pageNum) {
		iterateOverPageDrawables(new PageDrawableFunction() {

			@Override
			public void execute(final PageDrawable pageDrawable) {
				if (pageDrawable.getPageNumber() == pageNum) {
					pageDrawable.showDogear();
				}
			}
		});
		invalidate();
	}

	/**
	 * This is a stub implementation.
	 */
	@Override
	public void startTileRequests(final boolean critical) {
	}

	/**
	 * This is a stub implementation.
	 */
	@Override
	public void stopTileRequests() {
	}

	/**
	 * Check if a dog-ear is touched and return the page number, or, -1 if no dog-ear is touched.
	 * 
	 * @param point
	 * @return the page number of the touched dog-ear, or -1 if no dog-ear is touched
	 */
	@Override
	public double touchDogear(final PointF point) {
		// The first drawable whose dog-ear region contains the point wins. The listener gets its
		// page number and whether the dog-ear was shown before the tap.
		double pageNumber = -1;
		for (int i = 0; i < pageDrawables.length; i++) {
			final PageDrawable pageDrawable = pageDrawables[i];
			if (pageDrawable != null && pageDrawable.wasDogearRegionTouched((int) point.x, (int) point.y)) {
				if (dogearClickedListener != null) {
					dogearClickedListener.onClick(pageDrawable.getPageNumber(), pageDrawable.isDogearShown());
				}
				pageNumber = pageDrawable.getPageNumber();
				break;
			}
		}
		return pageNumber;
	}

    /**
     * Iterates through all pages and updates the total width and height of the
     * current pages.
     */
    private void updateOverallPageSizes() {
		// Without a document, the previous sizes are kept. Example: one row of pages 400x600 and
		// 420x580 gives width 820 and height 600; slots past the document end or with no dimension
		// add nothing.
		if (document != null) {
			currentOverallWidth = 0;
			currentOverallHeight = 0;
			int pageIncrement = 0;
			for (int pageRow = 0; pageRow < pageCountVertical; pageRow++) {
				double height = 0;
				double width = 0;
				for (int pagePerRow = 0; pagePerRow < pageCountHorizontal; pagePerRow++) {
					final double pageNum = currentStartPageNum + pageIncrement; // the next document page
					if (pageNum < pageCount) {
						final PageDimension dim = document.getPageDimension(pageNum);
						if (dim != null) {
							width += dim.getWidth();
							height = Math.max(height, dim.getHeight());
						}
					}
					pageIncrement++;
				}
				pageRowHeight[pageRow] = height; // row height is the highest page on that row
				// assign the max of all widths so far to the overall width
				currentOverallWidth = Math.max(currentOverallWidth, width);
				// accumulate heights over rows to overall height
				currentOverallHeight += height;
			}
		}
	}

	/**
     * Update the page array in the list. We create new page objects if
     * necessary.
     * 
     */
    private void updatePages() {
		// Each row's top is touchDragY plus the scaled heights of the rows above it. Each page's
		// left is touchDragX plus the scaled, floored widths of the pages before it in that row.
		// Slots past the document end are cleared to null.
		double pageNum = currentStartPageNum;
		if (pageNum < 0) {
			if (ApplicationProperties.isDebug()) {
				Log.v(LOG_TAG, "::updatePages() resetting pageNum to 0 as it was invalid(<0)");
			}
			pageNum = 0;
		}
		int pageTop = touchDragY;
		for (int pageRow = 0; pageRow < pageCountVertical; pageRow++) {
			if (pageRow != 0) { // augment pageTop by the height of the previous row
				pageTop += scaleDimension(pageRowHeight[pageRow - 1]);
			}
			int pageLeft = touchDragX;

			for (int pagePerRow = 0; pagePerRow < pageCountHorizontal; pagePerRow++) {
				// pageLeft starts at touchDragX and is augmented by the width of the pages before
				if (pagePerRow != 0) { // i.e. not the first run
					final PageDimension dimPrevPage = document.getPageDimension(pageNum - 1);
					if (dimPrevPage != null) {
						pageLeft += scaleDimension(Math.floor(dimPrevPage.getWidth()));
					}
				}
				final int pageIndex = pageCountHorizontal * pageRow + pagePerRow;
				if (pageNum < pageCount) {
					PageDrawable pd = pageDrawables[pageIndex];
					if (pd == null) {
						pageDrawables[pageIndex] = createPageDrawable();
						pd = pageDrawables[pageIndex];
					}
					pd.setPageNumber(pageNum);
					pd.setZoomLevel(zoomLevel);
					final PageDimension dimCurPage = document.getPageDimension(pageNum);
					if (dimCurPage != null) {
						pd.setBounds(pageLeft, pageTop, pageLeft + scaleDimension(dimCurPage.getWidth()), pageTop
								+ scaleDimension(dimCurPage.getHeight()));
						pd.setIntrinsicHeight((int) dimCurPage.getHeight());
						pd.setIntrinsicWidth((int) dimCurPage.getWidth());
					}
					pd.requestThumbnail();
					// The first argument chooses the dog-ear side: a single-page view always uses
					// 1; otherwise even page numbers get 1 and odd ones 0.
					if (dogearsEnabled) {
						if (getPagesPerView(DIRECTION_BOTH) == 1) {
							pd.setDogearRegion(1, dogearRegionWidth, dogearRegionHeight);
						} else {
							pd.setDogearRegion(pageNum % 2 == 0 ? 1 : 0, dogearRegionWidth, dogearRegionHeight);
						}
					}
				} else {
					pageDrawables[pageIndex] = null;
				}
				pageNum++; // the next document page
			}
		}
	}

	/**
	 * Returns whether either offset changed. Where the grid is larger than the view, the offset is
	 * clamped to [view - scaled, 0]: 1080 px of view and 2000 px of grid give [-920, 0]. Where it
	 * is smaller, the padding P = view - scaled gives view - scaled - P/2 as both bounds, pinning
	 * the grid centred: P = 280 gives 140.
	 */
	private boolean updateTouchDrag(final float eventX, final float eventY) {
		float x = eventX;
		float y = eventY;
		boolean changed = false;
		if (oldTouchDragEventX != x || oldTouchDragEventY != y) {
			oldTouchDragEventX = x;
			oldTouchDragEventY = y;
			final int oldTouchDragX = touchDragX;
			final int oldTouchDragY = touchDragY;
			final int viewWidth = getWidth();
			// the scaled values are the currently rendered size
			final int scaledPageWidth = scaleDimension(currentOverallWidth);
			int paddingLeftRight = 0;
			if (viewWidth > scaledPageWidth) {
				paddingLeftRight = viewWidth - scaledPageWidth;
			}
			// TRICKY a negative space-value mean the page is bigger than the view
			// Therefore all differences are negative as well
			int widthDiff = (viewWidth - scaledPageWidth) - paddingLeftRight / 2;
			touchDragX = Math.max(widthDiff, (int) (x - touchStartPoint.x));
			touchDragX = Math.min(touchDragX, Math.max(0, widthDiff));

			final int viewHeight = getHeight();
			final int scaledPageHeight = scaleDimension(currentOverallHeight);
			int paddingTopBottom = 0;
			if (viewHeight > scaledPageHeight) {
				paddingTopBottom = (viewHeight - scaledPageHeight);
			}
			int heightDiff = (viewHeight - scaledPageHeight) - paddingTopBottom / 2;
			touchDragY = Math.max(heightDiff, (int) (y - touchStartPoint.y));
			touchDragY = Math.min(touchDragY, Math.max(0, heightDiff));

			changed = (oldTouchDragX != touchDragX) || (oldTouchDragY != touchDragY);
		}
		return changed;
	}

	/**
	 * Same clamping as updateTouchDrag for the vertical axis only; used while horizontal movement
	 * is locked for swipe.
	 */
	private boolean updateTouchDragY(final float eventY) {
		boolean changed = false;
		float y = eventY;
		if (oldTouchDragEventY != y) {
			oldTouchDragEventY = y;
			final int oldTouchDragY = touchDragY;
			final int viewHeight = getHeight();
			final int scaledPageHeight = scaleDimension(currentOverallHeight);

			int paddingTopBottom = 0;
			if (viewHeight > scaledPageHeight) {
				paddingTopBottom = viewHeight - scaledPageHeight;
			}
			int heightDiff = (viewHeight - scaledPageHeight - paddingTopBottom / 2);
			touchDragY = Math.max(heightDiff, (int) (y - touchStartPoint.y));
			touchDragY = Math.min(touchDragY, Math.max(0, heightDiff));
			if (oldTouchDragY != touchDragY) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * The factor is the current pinch distance divided by the starting distance: 200 px growing to
	 * 300 px gives 1.5. If zoomLevel times the factor would pass ZOOM_MAX, the factor is capped to
	 * ZOOM_MAX / zoomLevel, and the drawables' preview is not updated.
	 */
	private boolean updateTouchZoom(final MotionEvent event) {
		boolean changed = false;
		final float oldTouchZoom = touchZoom;
		final float newDist = calcDistance(event);
		if (newDist > 10f) {
			final float newTouchZoom = newDist / touchStartDistance;
			if (zoomLevel * newTouchZoom <= ZOOM_MAX) {
				touchZoom = newTouchZoom;
				iterateOverPageDrawables(new PageDrawableFunction() {

					@Override
					public void execute(final PageDrawable pageDrawable) {
						pageDrawable.setInstantZoomLevel(touchZoom, touchMiddlePoint);

					}
				});
			} else {
				touchZoom = ZOOM_MAX / zoomLevel;
			}
			// Any pinch leaves the fit or fill alignment, so alignMode becomes ALIGN_UNKNOWN.
			alignMode = ALIGN_UNKNOWN;
		}
		if (!MathUtils.equals(oldTouchZoom, touchZoom)) {
			changed = true;
		}
		return changed;
	}

	/**
     * Calculate the ratioFit and ratioFill bases on all the page dimensions.
     * 
     */
    private void updateZoomRatio() {
		// the sum of all widths on a line
		final int viewWidth = getWidth();
		// Skipped while the grid or the view has no size, so the previous ratios stay. Example:
		// view 1000x800 and grid 500x800 units give fill-width 2 and fill-height 1; 500 * 1 <
		// 1000, so ratioFill = 2 and ratioFit = 1. ZOOM_MAX then becomes 7000 and ZOOM_DOUBLE_TAP
		// 2000.
		final int viewHeight = getHeight();
		if ((currentOverallHeight == 0.0) || (currentOverallWidth == 0.0) || (viewWidth == 0) || (viewHeight == 0)) {
			if (ApplicationProperties.isDebug()) {
				Log.w(LOG_TAG, "Current page (" + currentStartPageNum
						+ ") and/or view width and/or height is 0!");
			}
			return;
		}
		final double ratioFillWidth = (double) viewWidth / currentOverallWidth;
		final double ratioFillHeight = (double) viewHeight / currentOverallHeight;
		if (currentOverallWidth * ratioFillHeight >= viewWidth) {
			ratioFill = ratioFillHeight;
			ratioFit = ratioFillWidth;
		} else {
			ratioFill = ratioFillWidth;
			ratioFit = ratioFillHeight;
		}
		ZOOM_MAX = (float) ratioFit * ZOOM_BASE * ZOOM_MAX_FACTOR;
		ZOOM_DOUBLE_TAP = (float) ratioFit * ZOOM_BASE * ZOOM_DOUBLE_TAP_FACTOR;
	}

	/**
	 * Per-drawable callback used by iterateOverPageDrawables, which never passes it a null slot.
	 */
	private static interface PageDrawableFunction {

		void execute(PageDrawable pageDrawable);
	}

}
