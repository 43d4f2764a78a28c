/*
 * Lists local deliverables that are not yet in the cloud, each with its file size filled in, and
 * uploads the chosen ones. Like the download screen, it relies on the generic base activity for
 * the list, selection and progress dialog. Both the all-items and the several-items actions go
 * through doMainAction, which opens a cancellable dialog and hands the selected items, both
 * listeners and the token manager to the content facade. Cancelling from the dialog also refreshes
 * the list, and while the activity is resumed a network type change on the Otto bus cancels
 * through the base class.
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
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.List;

/**
 * Activity that shows a list of contents that are local, but not in the cloud.
 * Allows to upload them to the cloud.
 */
public class CloudUploadListActivity extends GenericListContentActivity<BeanDeliverable> {

    @Override
    protected CommandCallBean doActionForAll() {
        return doMainAction();
    }

    @Override
    protected CommandCallBean doActionOnSeveral() {
        return doMainAction();
    }

    protected CommandCallBean doMainAction() {
        showProgressDialog(/* doRestoreActionbar */false, /* cancellable */true);
        // Unlike the download screen, the dialog is started with reset false, and listener states
        // are refreshed only after it is shown.
        updateProgressDialog(/* currentProgress */0, /* total */0, /* resetActive */false);

        refreshListenerStates();
        // The overall listener here is typed to Boolean, matching getOverallProgressListener
        // below.
        return ContentFacade.uploadContentListWithReport(getElementsForAction(), itemProgressListener,
                overallProgressListener, TokenManager.getInstance());
    }

    @Override
    protected String getListActivityTitle() {
        return getString(R.string.cloud_content_handling_activity_title_header_upload);
    }

    @Override
    protected List<BeanDeliverable> getListToDisplay() {
        List<BeanDeliverable> uploadables = DataFacade.getUploadableDeliverables();
        // File sizes are filled in before the list is returned, so the base class receives the
        // enriched items.
        enrichWithFileSize(uploadables);
        return uploadables;
    }

    @Override
    protected OverallProgressListener<Boolean> getOverallProgressListener() {
        return new OverallProgressListener<Boolean>(this);
    }

    @Override
    protected ItemProgressListener getItemProgressListener() {
        return new ItemProgressListener<BeanDeliverable>(this, true);
    }

    @Override
    protected String getMobileDataAlertDialogMessage() {
        return getString(R.string.upload_over_mobile_network_warning_dialog_message);
    }

    @Override
    protected String getMobileDataAlertDialogTitle() {
        return getString(R.string.upload_over_mobile_network_warning_dialog_title);
    }

    @Override
    protected void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        // The base cancel runs first, and the list is refreshed afterwards so it shows whatever
        // state the cancelled upload left behind.
        refreshContentList();
    }

    @Subscribe
    public void handleNetworkTypeChangeToCellular(NetworkTypeChangeEvent event) {
        // Calls the base-class cancel rather than the override above, so a network change cancels
        // without refreshing the list.
        super.onProgressDialogCancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered after super.onResume and unregistered in onPause before super.onPause; Otto
        // requires these calls to stay balanced.
        OttoBusManager.getBus().register(this);
    }

    @Override
    protected void onPause() {
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }
}
