/*
 * Callback pair notified when a menu is hidden or shown.
 */
package com.meldalio.tolino.reader.menu.handlers;

public interface MenuAnimationListener {
	void onMenuHidden();

	void onMenuShown();
}
