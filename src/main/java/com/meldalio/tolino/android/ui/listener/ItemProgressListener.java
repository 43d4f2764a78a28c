/*
 * Forwards download or transfer progress to a BaseActivity's progress dialog. Callbacks may come
 * from any thread, so each update is posted to the UI thread. cleanUp detaches the activity, after
 * which every update is dropped. Finish and failure callbacks do nothing.
 */
package com.meldalio.tolino.android.ui.listener;

import com.meldalio.tolino.reader.activities.BaseActivity;

import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;

public class ItemProgressListener<ResultType> extends BusinessBaseItemProgressListener<ResultType> {
    private boolean isFileSize;
    private BaseActivity context;

    public ItemProgressListener(final BaseActivity context, boolean isFileSize) {
        super();
        this.context = context;
        this.isFileSize = isFileSize;
    }

    /**
     * Call this when the activity goes away; updates that are already posted see the null and skip
     * the dialog.
     */
    public void cleanUp() {
        context = null;
    }

    @Override
    public void onCallFailed(Throwable fail) {
        // nothing to do here
    }

    @Override
    public void onCallFinished(ResultType result) {
        // nothing to do here
    }

    @Override
    public void onCurrentDeliverableChanged() {
        if (context != null) {
            // The context is checked again inside the runnable because cleanUp may run between
            // posting and execution.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        context.updateProgressDialog(getCurrentDeliverable());
                    }
                }
            });
        }
    }

    @Override
    public void onProgressChanged() {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        long progress = getProgress();
                        long length = getTotalLength();
                        // Updates are skipped when either value is unknown (-1 or less) or the
                        // progress exceeds the total.
                        if (length > -1 && progress > -1 && length >= progress) {
                            // sizes beyond the int range are reported in megabytes
                            if (length > Integer.MAX_VALUE) {
                                length = length / 1024 / 1024;
                                progress = progress / 1024 / 1024;
                            }
                            context.updateProgressDialog(length, progress, isFileSize);
                        }
                    }
                }
            });
        }
    }
}
