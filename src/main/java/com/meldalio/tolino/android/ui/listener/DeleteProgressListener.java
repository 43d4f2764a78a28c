/*
 * Handles the result of a cloud delete: each callback first lets the parent progress listener
 * handle the outcome, then starts a full metadata sync. The sync runs whether the delete finished
 * or failed, so local data is refreshed even after an error.
 */
package com.meldalio.tolino.android.ui.listener;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.android.ui.activities.GenericListContentActivity;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.BrandHelper;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanDeliverable;

public class DeleteProgressListener extends OverallProgressListener<BeanCloudTransferReport> {

    public DeleteProgressListener(GenericListContentActivity<BeanDeliverable> context) {
        super(context);
    }

    @Override
    public void onCallFailed(Throwable fail) {
        super.onCallFailed(fail);

        sync();
    }

    @Override
    public void onCallFinished(BeanCloudTransferReport result) {
        super.onCallFinished(result);

        sync();
    }

    private void sync() {
        Logger.d("performing sync after delete");
        // A new LocalContentEventListener is passed as the sync's local-content listener, and the
        // brand check from BrandHelper is forwarded as a flag.
        DataFacade.synchronizeAllMetaData(null, TokenManager.getInstance(), new LocalContentEventListener(), false, BrandHelper.isTolino(),
                false);
    }
}
