/*
 * Reacts to local content events by keeping reader caches in step with the library. When content
 * is added it opens the document once to build its table of contents, decrypting keys first for
 * encrypted files. When one item is deleted it removes that item's thumbnails, page dimensions and
 * TOC. When everything is deleted it clears all caches and, unless only content was removed, also
 * the reader preferences.
 */
package com.meldalio.tolino.android.ui.listener;

import android.os.Looper;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Base64Coder;

import de.meldalio.epub.ContentFacade;
import de.meldalio.epub.dom.rmsdk.RMDocument;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.util.DecryptHelper;

import java.io.IOException;

public class LocalContentEventListener implements LocalContentListener {

	@Override
	public void onAllContentDeleted(boolean deleteContentOnly) {
		ContentFacade.deleteThumbCache();
		ContentFacade.deleteAllPageDimensions();
		ContentFacade.deleteTocs();

		// Font size, reader mode and rotation lock settings are reset only on a full reset, not
		// when just content is wiped.
		if (!deleteContentOnly) {
			deletePreferences();
			unregisterC2DM();
		}

	}

	@Override
	public void onLocalContentAdded(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo, AuthenticationInterface tokenConnection) {

		prepareTOC(deliverable, downloadInfo);

	}

	protected void prepareTOC(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo) {
		// Looper.prepare throws if the calling thread already has a looper, so this must run on a
		// worker thread that has none, and only once per thread.
		Looper.prepare();
		final RMDocument document = new RMDocument();
		String filePath = deliverable.getContentPath();

		try {
			if (!filePath.startsWith("file://")) {
				filePath = "file://" + filePath;
			}
			boolean docOpened;

			if (deliverable.isContentEncrypted()) {
				// The device key decrypts the publication key from cf1. cf2 is decoded from
				// URL-safe Base64 and re-encoded as standard Base64 to form the content ID.
				DecryptHelper decryptHelper = new DecryptHelper(TokenManager.getInstance().getDeviceKey());

				String contentKey = null;
				String contentID = null;

				contentKey = decryptHelper.decryptPublicationKeyB64(downloadInfo.getCf1());
				contentID = new String(Base64Coder.encode(decryptHelper.decodeUrlSafeB64(downloadInfo.getCf2())));

				docOpened = document.open(filePath, contentKey, contentID, false, null, false);
			} else {
				docOpened = document.open(filePath, null, false, null, false);
			}

			// The TOC is stored under the deliverable's primary key, so a later deletion by that
			// key finds it. The document is closed only when it opened.
			if (docOpened) {
				document.prepareTocFromOutside(deliverable.getPrimaryKey());
				document.close();
			}
		} catch (IOException e) {
			Logger.e(e);
		}
	}

	private void deletePreferences() {
		ApplicationPreferencesManager preferenceManager = ApplicationPreferencesManager.getInstance();
		preferenceManager.removePrefEPubReaderFontsize();
		preferenceManager.removePrefReaderMode();
		preferenceManager.removePrefScreenRotationLock();
	}

	private void unregisterC2DM() {
	}

	@Override
	public void onLocalContentDeleted(long pkDeliverable) {
		ContentFacade.deleteThumbnails(pkDeliverable);
		ContentFacade.deletePageDimensions(pkDeliverable);
		ContentFacade.deleteToc(pkDeliverable);
	}

}
