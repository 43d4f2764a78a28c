/*
 * Removes cloud-synced books and credentials from the device. Every stored deliverable except
 * offline EDATA items and demo content is deleted locally through
 * CleaningCommandDeleteLocalDeliverable, after its scaled cover URL has been rewritten. Afterwards
 * the stored device id, device key and user id are cleared and all last-modified timestamps are
 * removed. A failure to delete a single deliverable is logged and skipped, so the remaining items
 * and the credential reset still run, while a failure in deleteDeviceInfo propagates and skips the
 * timestamp removal.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.TokenManager;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteLocalDeliverable;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.util.List;

public class CommandDeleteBookCloudData implements ServiceCommand {

    public CommandDeleteBookCloudData() {
    }

    @Override
    public void cleanupAndClose() {
    }

    private void deleteDeviceInfo() throws BackendException {
        TokenManager tokenManager = TokenManager.getInstance();
        // Device id and key are overwritten with empty strings.
        tokenManager.onReceiveDeviceId("");
        tokenManager.onReceiveDeviceKey("");
        tokenManager.resetUserId();
    }

    @Override
    public void execute() throws BackendException {
        List<BeanDeliverable> deliverables = DataFacade.getAllDeliverables();
        for (BeanDeliverable deliverable : deliverables) {
            if (isNotALocalBook(deliverable)) {
                if (!deliverable.isDemoContent()) {
                    // When there is no scaled cover URL, the front cover URL is used, and the
                    // result is rewritten with size parameters for the publishing type before the
                    // delete command receives the deliverable.
                    String url = deliverable.getScaledcoverUrl();
                    if (url == null) {
                        url = deliverable.getFrontcoverUrl();
                    }
                    deliverable.setScaledcoverUrl(Utils.createSizeParameterEnhancedUrl(
                            deliverable.getPublishingType(), url));
                    CleaningCommandDeleteLocalDeliverable command = new CleaningCommandDeleteLocalDeliverable(
                            deliverable, new LocalContentEventListener(), true);
                    try {
                        command.executeCommand();
                    } catch (BackendException e) {
                        Logger.e("", e);
                    }
                }
            }
        }
        deleteDeviceInfo();
        LastModifiedTimestampManager.removeAllTimestamps();
    }

    private boolean isNotALocalBook(BeanDeliverable deliverable) {
        // Only deliverables that are both EDATA and offline count as local, so an online EDATA
        // item or an offline non-EDATA item returns true.
        return deliverable.getPublishingType() != PublishingType.EDATA
                || !deliverable.isOfflineEdata();
    }

    @Override
    public String getUniqueIdentifier() {
        // The identifier is the class name, so all instances share one identifier.
        return CommandDeleteBookCloudData.class.getName();
    }
}
