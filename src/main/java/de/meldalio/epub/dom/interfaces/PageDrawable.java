package de.meldalio.epub.dom.interfaces;

import android.graphics.Point;

/**
 * Interface to adapt drawing areas to common behaviour.
 *
 *
 */
public interface PageDrawable {
	
	/**
	 * Translate device coordinates (onTouch i.e.) into drawing coordinates.
	 * 
	 * @param x the current x coordinate
	 * @param y the current y coordinate
	 * 
	 * @return point containing coordinates
	 */
	Point convertCoords(int x, int y);
	
	/**
	 * Get page number of current page.
	 * 
	 * @return page number.
	 */
	public abstract double getPageNumber();
	
} // interface PageDrawable
