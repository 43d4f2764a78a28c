/*
 * Callbacks for an ACSM document download: one reports progress for a file path, and two deliver
 * the import result on finish or on failure.
 */
package de.meldalio.epub;

import de.meldalio.epub.beans.BeanResultAcsmDataImport;

public interface DownloadAcsmDocumentListener
{
    void onDownloadAcsmDocumentFinished(BeanResultAcsmDataImport resultAcsmDataImport);

    void onDownloadAcsmDocumentFailed(BeanResultAcsmDataImport resultAcsmDataImport);

    void onDownloadAcsmProgress(String filePath, double index, double fileLength);

}
