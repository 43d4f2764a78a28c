/*
 * Turns cancelling a dialog into a call of the wrapped click listener with which set to 0, so
 * cancel runs the same handling as that click.
 */
package com.meldalio.commons.ui.listener;

import android.content.DialogInterface;

public class DefaultCancelListener implements DialogInterface.OnCancelListener {

    private final DialogInterface.OnClickListener clickListener;

    public DefaultCancelListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        clickListener.onClick(dialog, 0);
    }

}
