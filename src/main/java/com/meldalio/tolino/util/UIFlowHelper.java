/*
 * Holds process-wide UI state in one lazily created singleton: the activityVisible, volume-control
 * handling and finishOnCancelProgress flags, plus a VolumeControllTouchHandler and a
 * VolumeControlOverlay. Callers share this state through getInstance, and each value persists
 * until some caller overwrites it.
 */
package com.meldalio.tolino.util;

import android.view.View;

import com.meldalio.commons.ui.VolumeControlOverlay;

public class UIFlowHelper {
    private boolean isVolumeControlHandlingEnabled;
    private VolumeControllTouchHandler volumeControllTouchHandler;
    private static UIFlowHelper instance;

    private boolean finishOnCancelProgress;

    private boolean activityVisible = false;

    private VolumeControlOverlay volumeControlOverlay = null;

    /**
     * Defaults are volume-control handling on, no touch handler and finishOnCancelProgress off;
     * activityVisible and the overlay start as false and null from their declarations.
     */
    private UIFlowHelper() {
        isVolumeControlHandlingEnabled = true;
        volumeControllTouchHandler = null;
        finishOnCancelProgress = false;
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance; the
     * getters and setters take no lock.
     */
    public static synchronized UIFlowHelper getInstance() {
        if (instance == null) {
            instance = new UIFlowHelper();
        }
        return instance;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void setActivityVisible(boolean activityVisible) {
        this.activityVisible = activityVisible;
    }

    public boolean isVolumeControlHandlingEnabled() {
        return isVolumeControlHandlingEnabled;
    }

    public void setVolumeControlHandlingEnabled(boolean isVolumeControlHandlingEnabled) {
        this.isVolumeControlHandlingEnabled = isVolumeControlHandlingEnabled;
    }

    public void setVolumeControllTouchHandler(VolumeControllTouchHandler volumeControllTouchHandler) {
        this.volumeControllTouchHandler = volumeControllTouchHandler;
    }

    public VolumeControllTouchHandler getVolumeControllTouchHandler() {
        return this.volumeControllTouchHandler;
    }

    public boolean isFinishOnCancelProgress() {
        return finishOnCancelProgress;
    }

    public void setFinishOnCancelProgress(boolean finishOnCancelProgress) {
        this.finishOnCancelProgress = finishOnCancelProgress;
    }

    public void setVolumeControlOverlay(VolumeControlOverlay volumeControlOverlay) {
        this.volumeControlOverlay = volumeControlOverlay;
    }

    public VolumeControlOverlay getVolumeControlOverlay() {
        return this.volumeControlOverlay;
    }

    /**
     * Returns true only if an overlay was set and it is VISIBLE; INVISIBLE, GONE or a null overlay
     * give false.
     */
    public boolean isVolumeControlActive() {
        return volumeControlOverlay != null && volumeControlOverlay.getVisibility() == View.VISIBLE;
    }
}
