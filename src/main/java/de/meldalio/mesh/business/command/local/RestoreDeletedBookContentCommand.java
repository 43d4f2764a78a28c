/*
 * Restores deleted book content from the cloud by handing the whole job to the
 * BookCollectionsDbAdapter singleton along with both listeners. Per-item progress and the overall
 * transfer report reach those listeners from the adapter. The command keeps no state of its own,
 * and execute passes on any exception the adapter throws.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.commons.commands.Command;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.persistence.db.BookCollectionsDbAdapter;

/**
 * This class allows to access the necessary functionality to transport deleted book content from the cloud back inside the device.
 */

public class RestoreDeletedBookContentCommand implements Command {

    /**
     * Both listeners are stored only to be passed through unchanged on execute.
     */
    private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
    private final BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener;

    public RestoreDeletedBookContentCommand(BusinessBaseItemProgressListener<Boolean> itemProgressListener
            , BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener) {
        this.itemProgressListener = itemProgressListener;
        this.overallProgressListener = overallProgressListener;
    }

    @Override
    public void execute() throws Exception {
        BookCollectionsDbAdapter dbAdapter = BookCollectionsDbAdapter.getInstance();
        dbAdapter.restoreDeletedBookContent(itemProgressListener, overallProgressListener);
    }
}
