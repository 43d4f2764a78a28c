/*
 * Event that carries a multi-selection mode from whoever posts it to its receivers; the mode is
 * fixed at construction and only read back afterward.
 */
package com.meldalio.commons.events;

import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;

/**
 * this will activate the edit mode
 *
 */
public class ActivateEditModeEvent {

	private ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode;

	public ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode mode) {
		multiSelectionMode = mode;
	}

	public ShelfContentMultiSelectionHandler.MultiSelectionMode getMultiSelectionMode() {
		return multiSelectionMode;
	}

}
