/*
 * Cancel handler for a progress dialog: hides it through ProgressDialogManager by its id and, if
 * requested at construction, finishes the owning activity.
 */
package com.meldalio.commons.ui.listener;

import android.app.Activity;
import android.content.DialogInterface;

import com.meldalio.commons.ui.ProgressDialogManager;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {

    private final Activity activity;
    private final int dialogId;
    private boolean finishOnCancelProgress;

    public ProgressCancelListener(Activity activity, boolean finishOnCancelProgress) {
        this.activity = activity;
        this.finishOnCancelProgress = finishOnCancelProgress;
        // This form always uses dialog id 0.
        this.dialogId = 0;
    }

    public ProgressCancelListener(Activity activity, boolean finishOnCancelProgress, int dialogId) {
        this.activity = activity;
        this.finishOnCancelProgress = finishOnCancelProgress;
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ProgressDialogManager.hideProgressDialog(activity, this.dialogId);
        if (finishOnCancelProgress) {
            // Closing the activity when its progress is cancelled, so the user is not left on a
            // screen whose work was abandoned.
            activity.finish();
        }
    }

}
