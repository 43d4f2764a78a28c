/*
 * Event that carries a multi-selection mode for updating edit mode; it has the same shape as the
 * activation event, with the mode set once at construction and only read afterward.
 */
package com.meldalio.commons.events;

import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;

/**
 * this will update the edit mode
 *
 */
public class ActivateEditModeUpdateEvent {

    private ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode;

    public ActivateEditModeUpdateEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode mode) {
        multiSelectionMode = mode;
    }

    public ShelfContentMultiSelectionHandler.MultiSelectionMode getMultiSelectionMode() {
        return multiSelectionMode;
    }

}
