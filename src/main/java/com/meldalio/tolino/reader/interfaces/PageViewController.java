package com.meldalio.tolino.reader.interfaces;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.provider.BitmapTilesProvider;
import de.meldalio.epub.provider.ThumbnailProvider;

/**
 * A view that displays EPUB/PDF document pages.
 */
public interface PageViewController {

	/**
	 * Display a page at full view. Actual page height depends on width and format.
	 */
	public static final int ALIGN_FILL = 2;
	/**
	 * Display a complete page at view. Actual page size depends on its format.
	 */
	public static final int ALIGN_FIT = 1;
	/**
	 * Display a page at the current zoomed area. Actual page size depends on format, zoom and
	 * pan factors.
	 */
	public static final int ALIGN_AROUND_ZOOMED_AREA = 3;
	/**
	 * Unspecified page rendering.
	 */
	public static final int ALIGN_UNKNOWN = 0;

	/**
	 * Orientation arguments for the pages-per-view and tiles methods. DIRECTION_BOTH (-1) is
	 * documented only for getPagesPerView.
	 */
	public static final int DIRECTION_HORIZONTAL = 0;
	public static final int DIRECTION_VERTICAL = 1;
	public static final int DIRECTION_BOTH = -1;

	void setOnPageChangedListener(OnPageChangedListener listener);

	void setOnDogearClickedListener(OnDogearClickedListener listener);

	void setTilesProvider(BitmapTilesProvider bitmapProvider);

	void setThumbnailProvider(ThumbnailProvider thumbnailProvider);

	void setDocument(Document document);

	Document getDocument();

	void setOnTouchListener(View.OnTouchListener listener);

	/**
	 * pageAlignment is expected to be one of the ALIGN_ constants above.
	 */
	void setPageAlignment(int pageAlignment, MotionEvent e);

	/**
	 * Returns the current page number. This can be delivered from e.g. scrolled view.
	 * @return decimal page number
	 */
	double getCurrentPageNum();

	/**
	 * Page numbers are decimals, as returned by getCurrentPageNum. A failure here is what
	 * OnPageChangedListener.onPageFailed reports.
	 */
	boolean setCurrentPageNum(final double pageNum);

	/**
	 * Signifies a page alignment.
	 * @return == {@code ALIGN_FIT} for complete page visibility
	 * 		or {@code ALIGN_FILL} for zoomed element on the document page.
	 */
	int getPageAlignment();

	boolean nextPage();

	boolean previousPage();

	/**
	 * orientation takes one of the DIRECTION_ constants.
	 */
	void setPagesPerView(int orientation, int size);

	/**
	 * Returns the number of pages per view in a specific orientation.
	 * @param orientation the wanted orientation, i.e.
	 *     {@link #DIRECTION_BOTH}, {@link #DIRECTION_HORIZONTAL} or {@link #DIRECTION_VERTICAL}
	 * @return the amount of pages in the specified orientation.
	 */
	int getPagesPerView(int orientation);

	/**
	 * If true, the layout expects an aspect ratio &gt;= 1 so that a page fits on the display.
	 * @return boolean whether the aspect ratio &gt;= 1
	 */
	boolean isBroadFormat();

	/**
	 * The view can be switched to BroadFormat mode or not :)
	 * @param broadFormat true when yes otherwise false
	 */
	void setBroadFormat(boolean broadFormat);

	/**
	 * use tiles for rendering
	 * @param orientation {@link #DIRECTION_HORIZONTAL} or {@link #DIRECTION_VERTICAL}
	 * @param tiles number of tiles per direction
	 */
	void setTilesPerPage(int orientation, int tiles);

	/**
	 * determine number of tiles per page in direction of orientation
	 * @param orientation {@link #DIRECTION_HORIZONTAL} or {@link #DIRECTION_VERTICAL}
	 */
	int getTilesPerPage(int orientation);

	/**
	 * Trigger redrawing of the page without any relayouting etc.
	 */
	void invalidate();

	void showDogear(double page);

	void hideDogear(double page);

	/**
	 * The dogears can be enabled or disabled.
	 * @param enable true when dogears are enabled, otherwise false
	 */
	void enableDogears(boolean enable);

	/**
	 * Tell if the active dogear (active page) is visible.
	 * @param page the active page
	 * @return true the dogear is visible, otherwise false.
	 */
	boolean isDogearVisible(double page);

	/**
	 * Returns a decimal page position, the same numbering that showDogear, hideDogear and
	 * isDogearVisible take.
	 */
	double touchDogear(PointF position);

	/**
	 * The recommendations can be enabled or disabled.
	 * @param enable true when recommendations are enabled, otherwise false
	 */
	void enableRecommendations(boolean enable);

	/**
	 * Tell if recommendations are enabled.
	 * @return true when enabled, otherwise false
	 */
	boolean isRecommendationsEnabled();

	/**
	 * invalidate, setOnTouchListener, getWidth and getHeight have the same signatures as in
	 * android.view.View, so a View subclass implements them by inheritance.
	 */
	int getWidth();
	int getHeight();

	interface OnDogearClickedListener {
		void onClick(double page, boolean direction);
	}
}
