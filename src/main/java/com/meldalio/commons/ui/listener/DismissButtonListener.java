package com.meldalio.commons.ui.listener;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Default button, corner and cancel listener of the app's dialogs: it only closes the dialog.
 */
public class DismissButtonListener implements DialogInterface.OnClickListener {

    /**
     * The context is taken for the callers' convenience; closing needs only the dialog.
     */
    public DismissButtonListener(Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
