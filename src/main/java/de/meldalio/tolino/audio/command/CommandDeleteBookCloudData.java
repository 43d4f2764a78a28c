/*
 * Removes cloud-derived book data from the device. It deletes every deliverable except offline
 * edata books, then clears the device id, device key and user id, and finally drops all
 * last-modified timestamps.
 */
package de.meldalio.tolino.audio.command;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteLocalDeliverable;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.tolino.audio.ui.listener.LocalContentEventListener;

import java.util.List;

public class CommandDeleteBookCloudData implements ServiceCommand {

	@Override
	public void cleanupAndClose() {
		// not needed yet
	}

	@Override
	public void execute() throws BackendException {
		final List<BeanDeliverable> beanDeliverables = DataFacade.getAllDeliverables();
		for (BeanDeliverable beanDeliverable : beanDeliverables) {
			// True when the type is not EDATA or the item is not offline edata, so only offline
			// EDATA deliverables are kept.
			if (isNotALocalBook(beanDeliverable)) {

				// When there is no scaled cover URL, the front cover URL is used instead. The
				// chosen URL is then rewritten with a size parameter before the delete command
				// receives the bean.
				String uri = beanDeliverable.getScaledcoverUrl();
				if (uri == null)
					uri = beanDeliverable.getFrontcoverUrl();

				beanDeliverable.setScaledcoverUrl(Utils.createSizeParameterEnhancedUrl(beanDeliverable.getPublishingType(), uri));

				final CleaningCommandDeleteLocalDeliverable deleteLocalDeliverable = new CleaningCommandDeleteLocalDeliverable(beanDeliverable,
						new LocalContentEventListener(), true);
				// A failed deletion is logged and the loop moves on to the next deliverable.
				try {
					deleteLocalDeliverable.executeCommand();
				} catch (BackendException e) {
					Logger.e("", e);
				}

			}
		}
		deleteDeviceInfo();
		LastModifiedTimestampManager.removeAllTimestamps();

	}

	/**
	 * The device id and device key are overwritten with empty strings rather than removed, and the
	 * user id is reset.
	 */
	private void deleteDeviceInfo() throws BackendException {
		final TokenManager tokenManager = TokenManager.getInstance();
		tokenManager.onReceiveDeviceId("");
		tokenManager.onReceiveDeviceKey("");
		tokenManager.resetUserId();
	}

	@Override
	public String getUniqueIdentifier() {
		return CommandDeleteBookCloudData.class.getName();
	}

	private boolean isNotALocalBook(BeanDeliverable beanDeliverable) {
		return beanDeliverable.getPublishingType() != PublishingType.EDATA || !beanDeliverable.isOfflineEdata();
	}

}
