package de.meldalio.mesh.business.interfaces;

import android.os.Looper;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Base64Coder;

import de.meldalio.epub.ContentFacade;
import de.meldalio.epub.dom.rmsdk.RMDocument;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.util.DecryptHelper;

import java.io.IOException;

/**
 * Keeps derived per-deliverable data in step with local content. It builds the TOC when content is
 * added and clears thumbnails, page dimensions and TOCs when content is deleted.
 */
public class LocalContentEventListener implements LocalContentListener {

	/**
	 * Removes the reader preferences created by the application.
	 */
	private void deletePreferences() {
		ApplicationPreferencesManager preferenceManager = ApplicationPreferencesManager.getInstance();
		preferenceManager.removePrefEPubReaderFontsize();
		preferenceManager.removePrefReaderMode();
		preferenceManager.removePrefScreenRotationLock();
	}

	@Override
	public void onAllContentDeleted(boolean deleteContentOnly) {
		ContentFacade.deleteThumbCache();
		ContentFacade.deleteAllPageDimensions();
		ContentFacade.deleteTocs();
		// Reader preferences survive when only content is deleted.
		if (!deleteContentOnly) {
			deletePreferences();
		}
	}

	@Override
	public void onLocalContentAdded(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo, AuthenticationInterface tokenConnection) {
		// prepare the TOC of the newly added content
		prepareTOC(deliverable, downloadInfo, tokenConnection);
	}

	@Override
	public void onLocalContentDeleted(long pkDeliverable) {
		ContentFacade.deleteThumbnails(pkDeliverable);
		ContentFacade.deletePageDimensions(pkDeliverable);
		ContentFacade.deleteToc(pkDeliverable);
	}

	/**
	 * Prepares the Table Of Contents of a deliverable. Should be called, when
	 * a new deliverable is added to the database.
	 * 
	 * @param deliverable
	 *            The deliverable, whose content path and primary key are used.
	 * @param downloadInfo
	 *            Download info holding the encrypted key data of the content.
	 * @param tokenConnection
	 *            Provides the device key to decrypt the deliverable, if it is encrypted.
	 */
	protected void prepareTOC(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo, 
			AuthenticationInterface tokenConnection) {

		// Looper.prepare throws if the thread already has a Looper, so this must run on a thread
		// without one, and only once per thread.
		Looper.prepare();
		RMDocument rmDocument = new RMDocument();
		String bookContentPath = deliverable.getContentPath();
		if (!bookContentPath.startsWith("file://")) {
			bookContentPath = "file://" + bookContentPath;
		}
		try {
			if (deliverable.isContentEncrypted()) {
				DecryptHelper decryptHelper = new DecryptHelper(tokenConnection.getDeviceKey());
				// cf1 yields the publication key through the device key. cf2 is URL-safe Base64
				// and is re-encoded as standard Base64 for use as the initialization vector.
				String decryptionKey = decryptHelper.decryptPublicationKeyB64(downloadInfo.getCf1());
				String initializationVector = new String(Base64Coder.encode(
						decryptHelper.decodeUrlSafeB64(downloadInfo.getCf2())));
				// The TOC is built and the document closed only when opening succeeds. A failed
				// open leaves no TOC and raises no error.
				if (rmDocument.open(bookContentPath, decryptionKey, initializationVector, false, null, false)) {
					rmDocument.prepareTocFromOutside(deliverable.getPrimaryKey());
					rmDocument.close();
				}
			} else {
				if (rmDocument.open(bookContentPath, null, false, null, false)) {
					rmDocument.prepareTocFromOutside(deliverable.getPrimaryKey());
					rmDocument.close();
				}
			}
		} catch (IOException e) {
			Logger.e("", e);
		}
	}
}
