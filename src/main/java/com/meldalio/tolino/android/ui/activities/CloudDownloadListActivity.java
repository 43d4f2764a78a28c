/*
 * Lists deliverables that can be downloaded from the cloud and starts their download. The generic
 * base activity supplies the list, selection and progress dialog, and this subclass provides the
 * title, list source, mobile-data warning texts and two progress listeners. Both the all-items and
 * the several-items actions lead to performMainAction, which refreshes the listeners, opens a
 * cancellable dialog at zero and hands the selected items to the content facade. While resumed it
 * is registered on the Otto bus, so a network type change cancels the running transfer.
 */
package com.meldalio.tolino.android.ui.activities;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.NetworkTypeChangeEvent;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.listener.ItemProgressListener;
import com.meldalio.tolino.android.ui.listener.OverallProgressListener;
import com.meldalio.tolino.authentication.client.TokenManager;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.List;

/**
 * Activity that shows the contents available in the cloud in a list.
 * Allows to trigger download of the items.
 */
public class CloudDownloadListActivity extends GenericListContentActivity<BeanDeliverable> {

    @Override
    protected CommandCallBean doActionForAll() {
        // Both action entry points end in performMainAction; which items are sent comes from
        // getElementsForAction.
        return doMainAction();
    }

    @Override
    protected ItemProgressListener getItemProgressListener() {
        // Returns a new listener on each call; the base class decides when to request it.
        return new ItemProgressListener<BeanDeliverable>(this, true);
    }

    @Override
    protected String getMobileDataAlertDialogMessage() {
        return getString(R.string.download_no_data_size_over_mobile_network_warning_dialog_message);
    }

    @Override
    protected String getMobileDataAlertDialogTitle() {
        return getString(R.string.download_over_mobile_network_warning_dialog_title);
    }

    @Override
    protected CommandCallBean doActionOnSeveral() {
        return doMainAction();
    }

    private CommandCallBean doMainAction() {
        return performMainAction();
    }

    @Override
    protected String getListActivityTitle() {
        return getString(R.string.cloud_content_handling_activity_title_header_download);
    }

    @Override
    protected List<BeanDeliverable> getListToDisplay() {
        return DataFacade.getDownloadableDeliverables();
    }

    @Override
    protected OverallProgressListener<BeanCloudTransferReport> getOverallProgressListener() {
        return new OverallProgressListener<BeanCloudTransferReport>(this);
    }

    private CommandCallBean performMainAction() {
        // Runs before the dialog opens and before the facade call, so the listeners handed over
        // below are already in their refreshed state.
        refreshListenerStates();

        showProgressDialog(/* doRestoreActionbar */false, /* cancellable */true);
        // Starts the dialog at 0 of 0 with reset set to true; the upload screen passes false at
        // this step.
        updateProgressDialog(/* currentProgress */0, /* total */0, /* resetActive */true);

        // The facade's CommandCallBean goes back to the base-class caller; itemProgressListener
        // and overallProgressListener are fields inherited from the base class.
        return ContentFacade.downloadContentListWithReport(getElementsForAction(), itemProgressListener,
                overallProgressListener, TokenManager.getInstance());
    }

    @Subscribe
    public void handleNetworkTypeChangeToCellular(NetworkTypeChangeEvent event) {
        // Runs for every NetworkTypeChangeEvent posted while registered; the event is not
        // inspected before the base-class cancel is called.
        super.onProgressDialogCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens in onResume and unregistration in onPause, so events arrive only
        // while the activity is in the foreground. Otto throws if an object is registered twice or
        // unregistered when not registered, so these two calls must stay paired.
        OttoBusManager.getBus().register(this);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, the mirror of registering after super.onResume.
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }
}
