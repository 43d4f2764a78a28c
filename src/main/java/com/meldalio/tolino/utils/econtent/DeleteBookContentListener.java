/*
 * Updates the book list UI once a delete request completes, always on the UI thread. On failure it
 * logs the error and hides the progress dialog. On success it hides the dialog, removes each
 * successfully deleted deliverable from the adapter by id, refreshes the adapter once, and leaves
 * multi-selection mode. Both paths do nothing when the listener was built without an activity. The
 * no-argument finish and progress callbacks are ignored.
 */
package com.meldalio.tolino.utils.econtent;

import android.app.Activity;

import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.activities.BaseActivity;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.util.List;

/**
 * This class provides the User Interface adaption according to the response of the delete book method.
 *
 */
public class DeleteBookContentListener extends BusinessBaseProgressListener<BeanCloudTransferReport> implements BusinessServiceListener {

    /**
     * Used to post work to the UI thread and, when it is a BaseActivity, to hide its progress
     * dialog.
     */
    private final Activity activity;

    private final BookBaseAdapter contentAdapter;

    private ShelfContentMultiSelectionHandler multiSelectionHandler;

    /**
     * The handler is not null-checked; the success path calls it, so it must be present whenever
     * an activity is given.
     */
    public DeleteBookContentListener(final BookBaseAdapter contentAdapter, final Activity context, ShelfContentMultiSelectionHandler multiSelectionHandler) {
        this.contentAdapter = contentAdapter;
        this.activity = context;
        this.multiSelectionHandler = multiSelectionHandler;
    }

    @Override
    public void onCallFailed(final Throwable fail) {
        Logger.e("", fail);
        if (activity != null) {

            // Service callbacks may arrive on another thread, so the dialog is touched only on the
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideProgressDialog();
                    }

                }
            });

        }
    }

    @Override
    public void onCallFinished(final BeanCloudTransferReport report) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideProgressDialog();
                    }

                    // Only deliverables in the successful list are removed; failed ones stay
                    // visible.
                    List<BeanDeliverable> successfulList = report.getSuccessfulList();
                    for (final BeanDeliverable beanDeliverable : successfulList) {
                        contentAdapter.deleteItem(beanDeliverable.getDeliverableId());
                    }
                    // One notification after all removals, instead of one per removed item.
                    contentAdapter.notifyDataSetChanged();

                    multiSelectionHandler.deactivateMultiSelectionMode(activity.getApplicationContext());
                }
            });
        }
    }

    @Override
    public void onCallFinished() {
        // Do nothing.
    }

    @Override
    public void onProgressChanged() {
        // Do nothing.
    }
}
