/*
 * Routes a dialog's Back key to a wrapped click listener, calling it with which set to 0.
 */
package com.meldalio.commons.ui.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class DefaultKeyListener implements DialogInterface.OnKeyListener {

    private final DialogInterface.OnClickListener clickListener;

    public DefaultKeyListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed on both press and release so the dialog does not act on it itself; the
        // listener runs only on ACTION_UP, once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clickListener.onClick(dialog, 0);
            }
            return true;
        }

        return false;
    }
}
