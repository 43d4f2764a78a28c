package com.meldalio.commons.ui.listener;

/**
 * Callback interface for whenever a popup close event occurs
 *
 */
public interface FirstTimeUsageCallback {

    /**
     * Takes no argument, so the receiver cannot tell which popup closed.
     */
    void onDialogClosed();
}
