package com.meldalio.tolino.android.ui.views;

/**
 * Interface for view indicators to implement subclassing {@link android.view.View} and
 * implementing this interface.
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Along with the ViewSwitchListener callbacks, indicators receive scroll changes as current
     * values followed by the previous ones.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);

    /**
     * Set the current ViewFlow.
     *
     * @param view
     */
    public void setViewFlow(ViewFlow view);

}
