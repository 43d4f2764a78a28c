/*
 * Declares the base callback for shelf screens that must show add-content UI when empty.
 */
package com.meldalio.tolino.android.ui.menu.interfaces;

// @formatter:off

public interface ShelfActivityControl {

	public void setAddContentFragmentForEmptyShelf();

}
// @formatter:on
