/*
 * Turns a local ACSM file into an imported document. It needs a network connection and runs
 * CleaningCommandDownloadAcsmDocument on the deliverable's content path. If the result lands
 * elsewhere, it is moved next to the ACSM file. A deliverable with a non-"edata" id is then stored
 * through DataFacade and queued as a pending ACSM upload; otherwise the file is imported as new
 * local data and the old deliverable is deleted. All of this holds the monitor of the DbHelper
 * singleton.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.beans.BeanResultAcsmDataImport;
import de.meldalio.epub.exceptions.AcsmFullfillmentException;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.DownloadAcsmDocumentListener;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.DocumentType;

import java.io.File;
import java.io.IOException;

/**
 * Cleaning command, that executes ACSM fulfillment and imports the resulting document
 */
public class CleaningCommandFulfillLocalACSM implements CleaningCommand<BeanDeliverable> {

    private final BeanDeliverable deliverable;
    private final BusinessBaseProgressListener<BeanDeliverable> progressListener;
    /**
     * The cover limits and the cover provider are used only when CleaningCommandAddEdataLocally
     * runs in the import branch.
     */
    private final int maxCoverWidth;
    private final int maxCoverHeight;
    private final CleaningCommandAddEdataLocally.DefaultCoverProvider defaultCoverProvider;

    /**
     * @param deliverable      to be imported ACSM document
     * @param progressListener object which will publish process related tasks like FulfillingEdataStart, etc..
     */
    public CleaningCommandFulfillLocalACSM(BeanDeliverable deliverable,
                                           BusinessBaseProgressListener<BeanDeliverable> progressListener,
                                           int maxCoverWidth,
                                           int maxCoverHeight,
                                           CleaningCommandAddEdataLocally.DefaultCoverProvider defaultCoverProvider) {
        this.deliverable = deliverable;
        this.progressListener = progressListener;
        this.maxCoverWidth = maxCoverWidth;
        this.maxCoverHeight = maxCoverHeight;
        this.defaultCoverProvider = defaultCoverProvider;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public BeanDeliverable executeCommand() throws BackendException, BackendUnauthorizedException {
        // Any other code that synchronizes on the same DbHelper instance waits until the download
        // and the database writes are done.
        synchronized (DbHelper.getInstance()) {
            Logger.v("execute()");
            // Checked first, so no download starts without a connection; the caller gets
            // BackendNoNetworkException.
            if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false)) {
                throw new BackendNoNetworkException();
            }
            String currentFile = deliverable.getContentPath();
            Logger.v("content path: " + currentFile);

            // The listener gets download callbacks only if it also implements
            // DownloadAcsmDocumentListener; otherwise null is passed.
            CleaningCommandDownloadAcsmDocument acsmCommand = new CleaningCommandDownloadAcsmDocument(deliverable, currentFile, progressListener instanceof DownloadAcsmDocumentListener ? (DownloadAcsmDocumentListener) progressListener : null);
            BeanResultAcsmDataImport resultAcsmDataImport = acsmCommand.executeCommand();
            String downloadedFile = resultAcsmDataImport.getLocalPath();
            if (downloadedFile == null) {
                // A null local path means fulfillment failed, and the ACSM error type is wrapped
                // so the caller can tell the cause.
                throw new BackendException(new AcsmFullfillmentException(resultAcsmDataImport.getAcsmErrorType()));
            }
            //backup the acsm file
            if (!downloadedFile.startsWith(currentFile.substring(0, currentFile.lastIndexOf(File.separator)))) {
                // Runs when the download is not inside the ACSM file's folder. Example:
                // "/sdcard/books/a.acsm" with a download at "/data/x/b.epub" gives the name
                // "/b.epub", with its separator kept, and the destination "/sdcard/books/b.epub".
                String destinationFileName = downloadedFile.substring(downloadedFile.lastIndexOf(File.separator));
                String destinationPath = currentFile.substring(0, currentFile.lastIndexOf(File.separator));
                File document = new File(downloadedFile);
                File destination = new File(destinationPath.concat(destinationFileName));
                boolean moveResult = false;
                try {
                    moveResult = Utils.move(document, destination);
                } catch (IOException e) {
                    Logger.e("Couldn't backup acsm file after import", e.getCause());
                }
                // If the move returns false or throws, the document stays where it was downloaded
                // and that path is used.
                currentFile = moveResult ? destination.getAbsolutePath() : downloadedFile;
            } else {
                currentFile = downloadedFile;
            }

            BeanDeliverable returnDeliverable;
            // Any id not starting with "edata" keeps its record. It gets the new path and a type
            // taken from the file name, is written as publishing and deliverable, and is queued as
            // a pending ACSM upload.
            if (deliverable != null && !deliverable.getDeliverableId().startsWith("edata")) {
                // the deliver does exist in our Mesh
                deliverable.setContentPath(currentFile);
                DocumentType docType = DocumentType.fromName(deliverable.getContentPath());
                deliverable.setType(docType);

                long pkPublishing = DataFacade.insertPublishing(deliverable, deliverable.getPublishingType());
                DataFacade.insertDeliverable(pkPublishing, deliverable);
                returnDeliverable = deliverable;

                DataFacade.insertPendingAcsmUpload(deliverable);
            } else {
                // the deliver doesn't exist in our Mesh
                CleaningCommandAddEdataLocally commandAddEdataLocally = new CleaningCommandAddEdataLocally(currentFile, false, false, deliverable, maxCoverWidth, maxCoverHeight, defaultCoverProvider);
                // The document is imported as new local data with the old deliverable passed
                // along. The old deliverable is then removed through
                // CleaningCommandDeleteLocalDeliverable with a fresh LocalContentEventListener.
                returnDeliverable = commandAddEdataLocally.executeCommand();
                if(ApplicationProperties.isDebug()) {
                    Logger.v("imported: " + currentFile);
                }
                CleaningCommandDeleteLocalDeliverable deleteLocalDeliverable = new CleaningCommandDeleteLocalDeliverable(deliverable, new LocalContentEventListener(), false);
                deleteLocalDeliverable.executeCommand();
            }
            return returnDeliverable;
        }
    }
}
