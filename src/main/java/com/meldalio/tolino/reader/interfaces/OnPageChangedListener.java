package com.meldalio.tolino.reader.interfaces;

/**
 * A page change notification interface.
 *
 */
public interface OnPageChangedListener {

	/**
	 * Handles the page changed event.
	 * @param pageNum The new page number.
	 * @param displayedPage the current page number within the displayed part of
	 *                      the document starting with 1
	 */
	void onPageChanged(double pageNum, int displayedPage);
	
	/**
	 * Handles any page changing error, i.e. {@link PageViewController#setCurrentPageNum(double)} fails.
	 */
	void onPageFailed();
}
