package de.meldalio.mesh.business.interfaces;

import de.meldalio.epub.beans.BeanResultAcsmDataImport;
import de.meldalio.mesh.beans.BeanDeliverable;

/**
 * Interface to handle ACSM data download.
 */
public interface DownloadAcsmDocumentListener {
	/**
	 * Callback to receive download progress for current file. 
	 *
	 * @param filename Current file name for ACSM file.
	 * @param progress The number of bytes processed.
	 * @param length The total number of bytes in file.
	 */
	public void onDownloadAcsmProgress(String filename, double progress, double length);

	/**
	 * Callback to get notified when processing ACSM has finished.
	 * @param acsmImportResult Download result.
	 * @param deliverable The deliverable.
	 */
	public void onDownloadAcsmDocumentFinished(BeanResultAcsmDataImport acsmImportResult, BeanDeliverable deliverable);

	/**
	 * Callback to get notified on failure of processing ACSM and handle failure.
	 * @param acsmImportResult Download result. 
	 */
	public void onDownloadAcsmDocumentFailed(BeanResultAcsmDataImport acsmImportResult);
}
