/*
 * Shows a paged document as a horizontally swiping strip and acts as its own adapter: getCount and
 * getView map strip positions to PageViews set up with the shared document, tile and thumbnail
 * providers and page and tile layout, while calcStartPage and calcViewPos convert between
 * positions and page numbers. PageViewController calls such as page number, alignment and dogears
 * are forwarded to the centered PageView found by getCenterPageViewController, which also repairs
 * that view's page when it does not match its position. Each center change trims the tile cache,
 * notifies the page listener and schedules prerendering of both neighbours. The tile and thumbnail
 * listeners redraw views as bitmaps arrive, and a static Handler callback sends link taps to the
 * most recently initialized instance. setTilesProvider must run before the first center change,
 * since it attaches the adapter and the center-change listener uses the provider.
 */
package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.reader.interfaces.OnPageChangedListener;
import com.meldalio.tolino.reader.interfaces.PageViewController;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.econtent.RecommendationUtils;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.provider.BitmapTilesProvider;
import de.meldalio.epub.provider.ThumbnailProvider;
import de.meldalio.epub.provider.interfaces.ThumbnailProviderListener;
import de.meldalio.epub.provider.interfaces.TilesProviderListener;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanRecommendation;

import java.util.List;

/**
 * This view is its own adapter. Position 0 shows page 0 alone, each later position shows
 * getPagesPerView(DIRECTION_BOTH) pages, and recommendations may take the last position or its free half.
 */
public class SwipePageView extends SwipeView implements AnimatedScrollView.AnimateScrollViewAdapter, PageViewController {

    /** classname for logging */
    private static final String LOG_TAG = SwipePageView.class.getSimpleName();
    /** how many tiles a page has on the vertical axis */
    private int tileCountVertical = 4;
    /** how many tiles a page has on the horizontal axis */
    private int tileCountHorizontal = 3;
    /** how many pages the view displays on the vertical axis */
    private int pageCountVertical = 1;
    /** how many pages the view displays on the horizontal axis */
    private int pageCountHorizontal = 1;
    /** the document currently rendered */
    protected Document document;
    /** the connected tiles provider */
    protected BitmapTilesProvider tilesProvider;
    /** the thumbnail provider handed to the page views */
    protected ThumbnailProvider thumbnailProvider;
    /** outer touch listener, in case outside world is interested about touch events? */
    private OnTouchListener touchListener;
    /** are the dogears going to be displayed? */
    private boolean dogearsEnabled = true;
    /** dogear click listener, if set, will notify outsider world about tap on dogear */
    private PageViewController.OnDogearClickedListener dogearClickedListener;
    /**
     * Receives the current page number and the per-view page count each time the center view
     * changes; may stay null.
     */
    private OnPageChangedListener pageChangedListener;
    /** is the document on broad format view? (2 pages on screen at the same time?) */
    private boolean broadFormat;

    /** shared callback of the link tapped handler */
    private static LinkTappedHandlerCallback linkTappedHandlerCallback = new LinkTappedHandlerCallback();
    /** this handler responds to a link click */
    public static Handler linkTappedHandler = new Handler(linkTappedHandlerCallback);

    /**
     * Set by enableRecommendations and cleared again when the fetch returns nothing; getCount and
     * getView read it to decide whether recommendations get space.
     */
    private boolean isRecommendationsEnabled;
    /**
     * Fetched only while still null, so later calls to enableRecommendations reuse the same list.
     */
    private List<BeanRecommendation> recommendations;
    /**
     * Written as a side effect of getCount and read by getView: true when the last page group is
     * full and the recommendations need a position of their own, false when they share the last
     * position with a partial group.
     */
    private boolean isRecommendationOnSingleView;

    /**
     * Every constructor ends in init, so each new instance takes over the shared link-tap
     * callback.
     */
    public SwipePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SwipePageView(Context context) {
        super(context);
        init();
    }

    /**
     * calculates the start page number of a given view number
     */
    private int calcStartPage(int i, int pagesPerView) {
        // Later positions skip the lone first page. With 2 pages per view, position 1 gives 2 - 1
        // = page 1 and position 2 gives 4 - 1 = page 3; with 1 page per view the position is the
        // page.
        int scalar = i * pagesPerView;

        return scalar > 0 ? (pagesPerView > 1 ? scalar - (pagesPerView - 1) : scalar) : scalar;
    }

    /**
     * calculates the view number of a given page number
     */
    private int calcViewPos(double page, int pagesPerView) {
        int scalar = (int) Math.floor(page);

        // Inverse of calcStartPage, flooring fractional pages first. With 2 pages per view, pages
        // 3 and 4 both give (3 - 1) / 2 + 1 = 2 and (4 - 1) / 2 + 1 = 2, page 1 gives 1, and zero
        // or negative page numbers come back unchanged.
        return scalar > 0 ? (pagesPerView > 1 ? (scalar - 1) / pagesPerView + 1 : scalar) : scalar;
    }

    /**
     * create a new PageView set up with the current parameters
     */
    private PageView createNewPageView(int pageNum) {
        // Builds a PageView with the same settings initPageView applies, but it is not added to
        // this view group, and the page is set with the invalidating setter.
        PageView _newPageView = new PageView(getContext());
        _newPageView.setDocument(document);
        _newPageView.setTilesProvider(tilesProvider);
        _newPageView.setThumbnailProvider(thumbnailProvider);
        _newPageView.setTilesPerPage(tileCountHorizontal, tileCountVertical);
        _newPageView.setPagesPerView(pageCountHorizontal, pageCountVertical);
        _newPageView.enableDogears(dogearsEnabled);
        _newPageView.setOnDogearClickedListener(dogearClickedListener);
        _newPageView.setCurrentPageNumInvalidate(pageNum);
        _newPageView.setBroadFormat(broadFormat);
        return _newPageView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean _handled = false;
        // The screen position is used directly as the child index, so the centered child gets the
        // event first; children that are not page views, such as the recommendations window, go
        // through normal dispatch.
        int _pos = getCurrentScreenPosition();
        View _pv = getChildAt(_pos);
        if (_pv instanceof PageView) {
            _handled = _pv.onTouchEvent(ev);
        }
        else {
            _handled = super.dispatchTouchEvent(ev);
        }
        // The outer listener sees every event and can mark it handled even when the child did not.
        if (touchListener != null) {
            if (touchListener.onTouch(this, ev)) {
                _handled = true;
            }
        }
        // Only unhandled events reach this view's own touch handling, which drives the swipe.
        if (!_handled) {
            onTouchEvent(ev);
        }
        else {
            // Ontouch outside of children does not set the value, unfortunately
            lastMotionX = ev.getX();
        }

        // The event is always reported as consumed, so parents never receive it.
        return true;
    }

    @Override
    public void enableDogears(boolean enabled) {
        // Only stores the flag; existing children keep their setting until initPageView or
        // createNewPageView configures them again.
        if (this.dogearsEnabled != enabled) {
            this.dogearsEnabled = enabled;
        }
    }

    @Override
    public void enableRecommendations(boolean enable) {
        this.isRecommendationsEnabled = enable;

        // Recommendations are fetched only while none are cached; a null or empty result turns the
        // feature off again, so getCount adds no empty position.
        if (recommendations == null && enable) {
            recommendations = DataFacade.getRecommendations(3);

            if (recommendations == null || recommendations.size() == 0) {
                this.isRecommendationsEnabled = false;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // The callback is static, so it is cleared only if it still points at this instance; a
        // view that registered later keeps its registration.
        if (linkTappedHandlerCallback.swipeView == this)
            linkTappedHandlerCallback.setSwipePageView(null);

        super.finalize();
    }

    /**
     * this gets the viewcontroller of the center view during a view switch
     * 
     * @return the center viewcontroller, null if not recoverable
     */
    private PageViewController getCenterPageViewController() {
        int _pos = getCurrentScreenPosition();
        View _pv = getChildAt(_pos);
        PageViewController _pvc;
        // In the split layout built by getView the page view is the first child and the
        // recommendations window the second.
        if (_pv instanceof LinearLayout)
            _pv = ((LinearLayout) _pv).getChildAt(0);

        if (_pv instanceof PageViewController) {
            _pvc = (PageViewController) _pv;
            int pagesPerView = _pvc.getPagesPerView(DIRECTION_BOTH);
            // The page this position should show, derived from the child's own pages-per-view
            // value rather than this view's counts.
            int expectedPageNum = calcStartPage(_pos, pagesPerView);
            double currentPageNum = _pvc.getCurrentPageNum();
            // A page number of -1 at position 0 triggers recovery: a fresh PageView for page 0 is
            // built and returned as the controller, but it is not placed on screen.
            if (expectedPageNum == 0 && ((int) Math.floor(currentPageNum)) == -1) {
                // we have a problem here:
                // the currentPageNum == -1!
                if (ApplicationProperties.isDebug())
                    Log.e(LOG_TAG, "expected left page=" + expectedPageNum + " and currentPage " + currentPageNum
                            + "TRYING RECOVERY for pos=" + _pos);

                PageView _recoverPageView = createNewPageView(expectedPageNum);
                _pv = _recoverPageView;
                _pvc = _recoverPageView;
            }
            else {
                // Any other mismatch is repaired in place by moving the centered view to the
                // expected start page, e.g. position 2 with 2 pages per view forced back to page
                // 3.
                if (expectedPageNum != (int) Math.floor(currentPageNum)) {
                    // we have a problem here:
                    // the page does not match the view position
                    if (ApplicationProperties.isDebug())
                        Log.e(LOG_TAG, "expected left page=" + expectedPageNum + " and currentPage " + currentPageNum
                                + " DO NOT MATCH for pos=" + _pos);
                    ((PageView) _pvc).setCurrentPageNumInvalidate(expectedPageNum);
                }
                if (ApplicationProperties.isDebug())
                    Log.v(LOG_TAG, "controllers currentPage=" + _pvc.getCurrentPageNum());
            }
        }
        else {
            // Position -1 filler views and the single recommendations window end up here, so every
            // caller has to handle null.
            _pvc = null;
            if (ApplicationProperties.isDebug())
                Log.e(LOG_TAG, "getCenterPageViewController: WRONG INSTANCE TYPE");
        }

        return _pvc;
    }

    @Override
    public int getCount() {
        if (document != null) {
            // Fractional page counts are floored before grouping.
            int _documentsPageCount = (int) Math.floor(document.getPageCount());
            int _pagesPerView = getPagesPerView(DIRECTION_BOTH);// check page count for all axis
            if (_documentsPageCount > 0 && _pagesPerView > 0) {
                // the first page is shown alone, the following ones in groups of _pagesPerView
                int pageCount = ((_documentsPageCount - 1) / _pagesPerView + 1);
                // A remainder means the last group is partial. With 4 pages and 2 per view,
                // pageCount is 3 / 2 + 1 = 2 and 3 % 2 = 1, so 3 positions are returned: {0}, {1,
                // 2}, {3}; enabled recommendations take the free half of position 2.
                if ((_documentsPageCount - 1) % _pagesPerView != 0) {
                    isRecommendationOnSingleView = false;
                    return pageCount + 1;
                }
                else {
                    // With 5 pages and 2 per view, 4 % 2 = 0 and positions {0}, {1, 2}, {3, 4} are
                    // all full, so recommendations need an extra position, added only when
                    // enabled. With 1 page per view this branch is always taken.
                    isRecommendationOnSingleView = true;
                    return isRecommendationsEnabled ? pageCount + 1 : pageCount;
                }
            }
        }

        // No document, an empty document or zero pages per view still report one position.
        return 1;
    }

    @Override
    public double getCurrentPageNum() {
        double _currentPageNum;
        PageViewController pvc = getCenterPageViewController();
        if (pvc != null) {
            _currentPageNum = pvc.getCurrentPageNum();
        }
        else if (document != null && document.isOpen()) {
            // When no usable center view exists, e.g. while the recommendations-only position is
            // centered, the document's page count is reported as the page number.
            _currentPageNum = document.getPageCount();
        }
        else {
            // -1 signals that no open document is available.
            _currentPageNum = -1;
        }

        return _currentPageNum;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public int getPageAlignment() {
        int _pageAlignment;
        PageViewController pvc = getCenterPageViewController();
        if (pvc != null) {
            _pageAlignment = pvc.getPageAlignment();
        }
        else {
            // Returned whenever no center controller is available.
            _pageAlignment = ALIGN_UNKNOWN;
        }

        return _pageAlignment;
    }

    @Override
    public int getPagesPerView(int direction) {
        int _pagesPerView;

        // Broad format ignores the direction and counts only horizontal pages. Otherwise a value
        // other than the three DIRECTION_ constants throws.
        if (isBroadFormat())
            _pagesPerView= pageCountHorizontal;
        else
            switch (direction) {
                case DIRECTION_BOTH:
                    _pagesPerView= pageCountVertical * pageCountHorizontal;
                    break;
                case DIRECTION_VERTICAL:
                    _pagesPerView= pageCountVertical;
                    break;
                case DIRECTION_HORIZONTAL:
                    _pagesPerView= pageCountHorizontal;
                    break;
                default:
                throw new IllegalArgumentException("Invalid direction: " + direction);
            }

        return _pagesPerView;
    }

    @Override
    public int getTilesPerPage(int direction) {
        int _tilesPerPage;

        switch (direction)
        {
            case DIRECTION_BOTH:
                // Product of both axes; the default 3 by 4 grid gives 12 tiles per page. Unlike
                // getPagesPerView, broad format has no effect here.
                _tilesPerPage= tileCountVertical * tileCountHorizontal;
                break;
            case DIRECTION_VERTICAL:
                _tilesPerPage= tileCountVertical;
                break;
            case DIRECTION_HORIZONTAL:
                _tilesPerPage= tileCountHorizontal;
                break;
            default:
                throw new IllegalArgumentException("Invalid direction: " + direction);
        }

        return _tilesPerPage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position -1 gets an empty full-size filler view instead of a page.
        if (position == -1) {
            convertView = new View(getContext());
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return convertView;
        }
        else {
            // The page view is always configured first, even when the single recommendations
            // window replaces it below.
            PageView pageView = (PageView) initPageView(position, convertView);
            // getCount is evaluated before isRecommendationOnSingleView is read, so the flag
            // reflects the current page and layout counts.
            if (isRecommendationsEnabled && position == getCount() - 1) {

                if (isRecommendationOnSingleView) {
                    // When the last group is full, the recommendations window replaces the page
                    // view for the whole position.
                    convertView = RecommendationUtils.createRecommendationsWindow((BaseActivity) getContext(),
                            recommendations, 2);
                    convertView.setBackgroundColor(Color.WHITE);
                }
                else {
                    View recommendationsWindow = RecommendationUtils.createRecommendationsWindow((BaseActivity) getContext(),
                            recommendations, 1);
                    recommendationsWindow.setBackgroundColor(Color.WHITE);

                    // When the last group is partial, the page view and the window sit side by
                    // side in a horizontal layout whose weight sum of 2, with weight 1 per child,
                    // gives each half the width.
                    LinearLayout splitLayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams paramsFather = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    splitLayout.setLayoutParams(paramsFather);
                    splitLayout.setOrientation(LinearLayout.HORIZONTAL);
                    splitLayout.setWeightSum(2);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    // Both children share one layout params object.
                    pageView.setLayoutParams(params);
                    recommendationsWindow.setLayoutParams(params);

                    splitLayout.addView(pageView);
                    splitLayout.addView(recommendationsWindow);
                    return splitLayout;
                }
            }
            else {
                convertView = pageView;
            }
        }
        return convertView;
    }

    @Override
    public void hideDogear(double page) {
        // Dogear calls act only on the centered controller and are ignored when none is available.
        PageViewController pvc = getCenterPageViewController();
        if (pvc != null) {
            pvc.hideDogear(page);
        }
    }

    /**
     * initialize stuff
     */
    private void init() {

        // set the current page number when a link was tapped
        linkTappedHandlerCallback.setSwipePageView(this);

        // Runs on each center change: trims the tile cache to one page's tile count, reports the
        // new page, then schedules neighbour prerendering. tilesProvider must be set by then, or
        // the first line throws.
        setOnCenterViewChangeListener(new AnimatedScrollView.OnCenterViewChangeListener() {
            @Override
            public void onCenterViewChanged(final int pos) {
                tilesProvider.removeLruFromCacheIfNecessary(tileCountHorizontal * tileCountVertical);

                if (pageChangedListener != null) {
                    // The per-view count passed is the horizontal times vertical product, which
                    // differs from getPagesPerView(DIRECTION_BOTH) in broad format, where that
                    // returns only the horizontal count.
                    pageChangedListener.onPageChanged(getCurrentPageNum(), pageCountHorizontal * pageCountVertical);
                }

                prerender(pos);
            }
        });
    }

    /**
     * initializes a page view from a possibly null convert view
     */
    private View initPageView(int position, View convertView) {
        // Recycled views are reused only when they are page views; a recommendations window or
        // split layout is replaced by a new PageView.
        if (convertView == null || !(convertView instanceof PageView)) {
            convertView = new PageView(getContext());
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Without a document the page view is returned unconfigured.
        if (getDocument() != null) {
            PageView _pageView = (PageView) convertView;
            _pageView.setDocument(document);
            _pageView.setTilesProvider(tilesProvider);
            _pageView.setThumbnailProvider(thumbnailProvider);
            _pageView.setTilesPerPage(tileCountHorizontal, tileCountVertical);
            _pageView.setPagesPerView(pageCountHorizontal, pageCountVertical);
            _pageView.enableDogears(dogearsEnabled);
            _pageView.setOnDogearClickedListener(dogearClickedListener);
            _pageView.recycleLiveZoomBitmaps();
            // The start page uses the value the page view reports after setPagesPerView, the same
            // value getCenterPageViewController later checks against.
            int pagesPerView = _pageView.getPagesPerView(DIRECTION_BOTH);
            int startPage = calcStartPage(position, pagesPerView);
            _pageView.setCurrentPageNum(startPage);
            // Each rebind resets the alignment to fit, discarding whatever alignment the recycled
            // view had.
            _pageView.setPageAlignment(ALIGN_FIT, null);
            _pageView.setBroadFormat(broadFormat);
        }

        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#invalidate()
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // Invalidation is passed on to every child, including the off-screen neighbours.
        int _childCount = getChildCount();
        for (int i = 0; i < _childCount; i++) {
            View _childView = getChildAt(i);
            _childView.invalidate();
        }
    }

    @Override
    public boolean isBroadFormat() {
        return broadFormat;
    }

    @Override
    public boolean isDogearVisible(double pageNum) {
        boolean result = false;
        // All children are checked, not only the centered one, so a dogear on a neighbouring
        // position also counts.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof PageViewController) {
                if (((PageViewController) childView).isDogearVisible(pageNum)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isRecommendationsEnabled() {
        return isRecommendationsEnabled;
    }

    @Override
    public boolean nextPage() {
        return swipeToNextScreen();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // if children take swipes (eg zoomed views),
        // then we do not want to hit any boundary
        View _view = getChildAt(currentCenterViewIndex);
        // When the centered page can still move horizontally, e.g. when zoomed, its touch lock is
        // released and the scroll skips the swipe handling in super.
        if (_view != null && _view instanceof PageView) {
            PageView _pageView = (PageView) _view;
            if (!_pageView.isNearHorizontalBoundary()) {
                _pageView.setTouchLockedForSwipe(false);
                return;
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);

        // The offset within one child width shows when the scroll crosses into another child. With
        // childWidth 600, scrolling from 1190 to 1210 moves right while the offset drops from 590
        // to 10, so the lock is released; childWidth must be nonzero here.
        int newOffset = l % childWidth;
        int oldOffset = oldl % childWidth;
        if ((newOffset > oldOffset && oldl > l) || (newOffset < oldOffset && oldl < l)) {
            View _centerView = getChildAt(currentCenterViewIndex);
            if (_centerView instanceof PageView) {
                ((PageView) _centerView).setTouchLockedForSwipe(false);
            }
        }
    }

    private void prerender(final int pos) {
        // Nothing is prerendered before the view has a size.
        if (getWidth() > 0 && getHeight() > 0) {
            // prerender left side image
            if (pos > 0) {
                // The left neighbour is prerendered after 1050 ms and the right one after 950 ms,
                // so the right side comes first. The child at pos - 1 is looked up only when the
                // runnable runs and is skipped if it is no longer a PageView.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        View _pv = getChildAt(pos - 1);
                        if (_pv instanceof PageView) {
                            PageView _pageView = (PageView) _pv;
                            _pageView.enablePrerendering();
                            // The whole visible area is passed as the prerender rectangle.
                            _pageView.prerender(new Rect(0, 0, getWidth(), getHeight()));
                        }
                    }
                }, 1050);
            }
            // prerender right side image
            if (pos < getCount() - 1) {
                // The right side is skipped at the last position.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        View _pv = getChildAt(pos + 1);
                        if (_pv instanceof PageView) {
                            PageView _pageView = (PageView) _pv;
                            _pageView.enablePrerendering();
                            _pageView.prerender(new Rect(0, 0, getWidth(), getHeight()));
                        }
                    }
                }, 950);
            }
        }
    }

    @Override
    public boolean previousPage() {
        return swipeToPreviousScreen();
    }

    @Override
    public void setBroadFormat(boolean broadFormat) {
        this.broadFormat = broadFormat;
    }

    @Override
    public boolean setCurrentPageNum(double pageNum) {
        boolean handled = false;
        // Example with 2 pages per view: page 9 gives (9 - 1) / 2 + 1 = position 5.
        int viewPos = calcViewPos(pageNum, getPagesPerView(DIRECTION_BOTH));
        // Page numbers beyond the last position are rejected and false is returned.
        if (viewPos < getCount()) {
            // Jumping more than 3 positions, e.g. from page 2 at position 1 to position 5, cancels
            // all pending tile requests before switching.
            if(Math.abs(calcViewPos(getCurrentPageNum(), getPagesPerView(DIRECTION_BOTH)) - viewPos) > 3) {
                Log.d(LOG_TAG, "canceling pending render-rq's since we are jumping directly to page: " + viewPos);
                tilesProvider.stopAllRequests();
            }
            switchToViewAt(viewPos);
            handled = true;
        }
        return handled;
    }

    @Override
    public void setDocument(Document document) {
        // A null document is refused; any other document triggers a full adapter refresh.
        if (document == null) {
            throw new IllegalArgumentException("Document not allowed to be null");
        }
        this.document = document;
        notifyDataSetChanged();
    }

    @Override
    public void setOnDogearClickedListener(PageViewController.OnDogearClickedListener l) {
        dogearClickedListener = l;
    }

    @Override
    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.pageChangedListener = onPageChangedListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void setPageAlignment(int alignment, MotionEvent event) {
        PageViewController pvc = getCenterPageViewController();
        if (pvc != null) {
            pvc.setPageAlignment(alignment, event);
            invalidate();
        }
    }

    @Override
    public void setPagesPerView(int pagesX, int pagesY) {
        // Unchanged counts skip the rebuild; only the last position is refreshed when the center
        // is not a page view, such as the recommendations window.
        if (pagesX == pageCountHorizontal && pagesY == pageCountVertical) {
            if (getCenterPageViewController() == null) {
                // no usable center view, refresh the last view
                notifyViewChanged(getCount() - 1);
            }
            return;
        }

        // Counts below 1 are refused before any state changes.
        if (pagesX < 1 || pagesY < 1) {
            throw new IllegalArgumentException("Illegal page count: " + pagesX + "x" + pagesY);
        }

        pageCountHorizontal = pagesX;
        pageCountVertical = pagesY;

        int newPos;

        
        // Read after the new counts are stored, but the controller compares its page against the
        // child's own per-view value, which has not been updated yet.
        PageViewController pvc = getCenterPageViewController();
        if (pvc == null) {
            // Without a page to keep, the strip jumps to the last position.
            newPos = getCount() - 1;// switch to last view
        }
        else {
            double t = pvc.getCurrentPageNum();
            // The current page is mapped into the new grouping: page 5 under 2 by 1 pages per view
            // lands at (5 - 1) / 2 + 1 = position 3.
            newPos = calcViewPos(t, pageCountHorizontal * pageCountVertical);
        }

        // Views are rebuilt for the new position count before switching.
        resetViews(getCount());
        switchToViewAt(newPos);
    }

    @Override
    public void setThumbnailProvider(ThumbnailProvider provider) {
        this.thumbnailProvider = provider;
        // Each call registers another listener on the given provider; a null provider throws here.
        thumbnailProvider.addListener(new ThumbnailListener());
    }

    @Override
    public void setTilesPerPage(int tilesX, int tilesY) {
        if (tilesX < 1 || tilesY < 1) {
            throw new IllegalArgumentException("Illegal tile count: " + tilesX + "x" + tilesY);
        }

        tileCountHorizontal = tilesX;
        tileCountVertical = tilesY;
        // Only existing page-view children are updated; others get the counts when they are next
        // bound.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof PageViewController)
                ((PageViewController) childView).setTilesPerPage(tileCountHorizontal, tileCountVertical);
        }
    }

    @Override
    public void setTilesProvider(BitmapTilesProvider provider) {
        this.tilesProvider = provider;
        // Setting the tiles provider also attaches this view as its own adapter, so pages appear
        // only after this call.
        tilesProvider.setTilesProviderListener(new TilesListener());
        setAdapter(this);
    }

    @Override
    public void showDogear(double page) {
        PageViewController pvc = getCenterPageViewController();
        if (pvc != null) {
            pvc.showDogear(page);
        }
    }

    @Override
    public double touchDogear(PointF point) {
        // -1 is returned when there is no centered controller.
        PageViewController pvc = getCenterPageViewController();
        double result = -1;
        if (pvc != null) {
            result = pvc.touchDogear(point);
        }

        return result;
    }

    private class ThumbnailListener implements ThumbnailProviderListener {

        @Override
        public void onRequestError(ThumbnailProvider sender, double pageNum, Throwable exception) {
            if (ApplicationProperties.isDebug())
                Log.e(LOG_TAG, exception != null ? exception.toString() : "unknown");
            // Any thumbnail error clears the whole thumbnail provider.
            sender.clear();
        }

        @Override
        public void onRequestFinished(ThumbnailProvider sender, double pageNum, Bitmap thumbnail) {
            if (thumbnail != null) {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = getChildAt(i);
                    if (childView instanceof PageView) {
                        PageView _pageView = (PageView) childView;
                        // A page view covers pages from its start page up to start plus pages per
                        // view, or only one page when the start is below 1. With start 3 and 2 per
                        // view, thumbnails for pages 3 and 4 redraw it; only the first matching
                        // child is invalidated.
                        if (pageNum >= _pageView.getCurrentPageNum() && pageNum < (_pageView.getCurrentPageNum() + (_pageView.getCurrentPageNum() < 1 ? 1 : _pageView.getPagesPerView(DIRECTION_BOTH)))) {
                            _pageView.postInvalidate();
                            break;
                        }
                    }
                }
            }
        }
    }

    private class TilesListener implements TilesProviderListener<Bitmap> {

        /**
         * Request bookkeeping callbacks need no action here.
         */
        @Override
        public void addNewlyRequestedTile(Tile newTile) {
            // do nothing
        }

        @Override
        public void clearRequestedTiles() {
            // do nothing
        }

        @Override
        public void onTileAvailable(Tile tile, Bitmap tileBitmap, boolean lowRes) {
            // Any tile arrival redraws the whole strip; the invalidate override passes it on to
            // every child.
            SwipePageView.this.postInvalidate();
        }

        @Override
        public void onTileFailed(Tile tile, Throwable exception) {
            if (ApplicationProperties.isDebug())
                Log.e(LOG_TAG, exception != null ? exception.toString() : "unknown");
            // A single failed tile clears the provider's whole cache.
            tilesProvider.clearCache();
        }

        @Override
        public void startTileRequests(boolean lowRes) {
            // do nothing
        }

        @Override
        public void stopTileRequests() {
            // do nothing
        }
    }

    /**
     * the special handler callback
     */
    public static class LinkTappedHandlerCallback implements Handler.Callback {
        /** the swipepageview to displays the page numbers from links */
        private SwipePageView swipeView = null;

        /**
         * The callback is static and shared, and each new SwipePageView registers itself in init,
         * so link taps go to the most recently created view. MSG_LINK_TAPPED carries a Double page
         * number in obj; any other type fails the cast.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PageView.MSG_LINK_TAPPED: {
                    if (swipeView != null)
                        swipeView.setCurrentPageNum((Double) msg.obj);
                    break;
                }
            }
            // Returning false lets the Handler fall through to its own handleMessage after the
            // page switch.
            return false;
        }

        /**
         * set the swipepageview to update
         */
        public void setSwipePageView(SwipePageView newSwipeView) {
            this.swipeView = newSwipeView;
        }
    }
}
