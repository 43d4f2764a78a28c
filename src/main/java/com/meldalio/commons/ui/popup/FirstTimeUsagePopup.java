/*
 * Holds a PopupWindow together with its anchor view and its FirstTimeUsagePopupFactory type; all
 * three are set only in the constructor and are read through getters, with no setters.
 */
package com.meldalio.commons.ui.popup;

import android.view.View;
import android.widget.PopupWindow;

public class FirstTimeUsagePopup {

    private PopupWindow popupWindow;
    private View anchorView;
    private FirstTimeUsagePopupFactory.PopupType popupType;

    public FirstTimeUsagePopup(PopupWindow popup, View anchorView, FirstTimeUsagePopupFactory.PopupType popupType) {

        this.popupWindow = popup;
        this.anchorView = anchorView;
        this.popupType = popupType;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public FirstTimeUsagePopupFactory.PopupType getType() {
        return popupType;
    }
}
