package com.meldalio.tolino.android.fragment;

import com.meldalio.commons.model.Shelf;

/**
 * Implemented by ShelvesFragment, which stores the shelf in currentShelf and saves it in
 * onSaveInstanceState.
 */
public interface ShelfFragmentCallback {

	/**
	 * Sets the current shelf
	 * 
	 * @param shelf the shelf to set as current
	 */
	void setCurrentShelf(Shelf shelf);
}
