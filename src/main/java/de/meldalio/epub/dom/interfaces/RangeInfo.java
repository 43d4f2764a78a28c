package de.meldalio.epub.dom.interfaces;

import de.meldalio.epub.dom.DocumentRectangle;

/** Bounding boxes of a range between two locations. */
public interface RangeInfo {

	/**
	 * Wrapper method to call IDtRMSDKRangeInfo_GetBox.
	 * 
	 * @param index index
	 * @param box representing bounding box
	 * 
	 * @return true on success
	 */
	public boolean getBox( int index , DocumentRectangle box );

	/**
	 * Wrapper method to call IDtRMSDKRangeInfo_GetBoxCount.
	 * 
	 * @return bounding box count
	 */
	public int getBoxCount();
}
