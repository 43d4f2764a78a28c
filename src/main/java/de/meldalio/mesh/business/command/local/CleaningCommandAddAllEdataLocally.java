/*
 * Imports a batch of local files as deliverables and reports the outcome in one
 * BeanResultDataImport. executeCommand first runs CleaningCommandCleanUpLocalContent. It then
 * takes the file list given to the constructor or, failing that, a list from
 * CleaningCommandFindLocalFiles or from CleaningCommandMoveDemoContentToLocalFiles. Each supported
 * file is handed to CleaningCommandAddEdataLocally; an ACSM file is first fulfilled through
 * CleaningCommandDownloadAcsmDocument. A checksum list, loaded from DbHelper and extended during
 * the loop, separates duplicates from new content. The progress listener advances by one for each
 * file that reaches the import step.
 */
package de.meldalio.mesh.business.command.local;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.os.Looper;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.beans.BeanResultAcsmDataImport;
import de.meldalio.epub.exceptions.AcsmFullfillmentException;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanResultDataImport;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.DocumentType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleaningCommandAddAllEdataLocally implements CleaningCommand<BeanResultDataImport>
{
    
    /**
     * May be null; every use in executeCommand is guarded.
     */
    private final BusinessBaseProgressListener<BeanResultDataImport> progressListener;
    private final int maxCoverWidth;
    private final int maxCoverHeight;
    private final CleaningCommandAddEdataLocally.DefaultCoverProvider defaultCoverProvider;
    /**
     * The loop empties this list from the front, so a list passed to the third constructor is the
     * very object that ends up emptied.
     */
    private List<String> fileListToAdd;
    /**
     * True only for the constructor that takes a file list; in that case no file discovery runs.
     */
    private final boolean isFileListSet;
    /**
     * When true, executeCommand calls Looper.prepare on the current thread, and Android allows
     * only one looper per thread. A second run on the same thread therefore throws.
     */
    private final boolean useLooper;
    /**
     * Selects the demo-content source of files and causes each imported deliverable to be inserted
     * into the recent activities provider.
     */
    private final boolean addDemoContent;
    
    public CleaningCommandAddAllEdataLocally(BusinessBaseProgressListener<BeanResultDataImport> listener, boolean addDemoContent, boolean useLooper, int maxCoverWidth, int maxCoverHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider coverProvider)
    {
        progressListener = listener;
        isFileListSet = false;
        this.addDemoContent = addDemoContent;
        this.useLooper = useLooper;
        this.maxCoverWidth = maxCoverWidth;
        this.maxCoverHeight = maxCoverHeight;
        this.defaultCoverProvider = coverProvider;
    }
    
    /**
     * Same as the first constructor, with useLooper fixed to true.
     */
    public CleaningCommandAddAllEdataLocally(BusinessBaseProgressListener<BeanResultDataImport> listener, boolean addDemoContent, int maxCoverWidth, int maxCoverHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider coverProvider)
    {
        progressListener = listener;
        this.maxCoverWidth = maxCoverWidth;
        this.maxCoverHeight = maxCoverHeight;
        this.defaultCoverProvider = coverProvider;
        isFileListSet = false;
        this.addDemoContent = addDemoContent;
        this.useLooper = true;
    }

    /**
     * Uses the given list instead of discovering files; demo content is off and a looper is
     * prepared.
     */
    public CleaningCommandAddAllEdataLocally(List<String> fileListToAdd, BusinessBaseProgressListener<BeanResultDataImport> listener, int maxCoverWidth, int maxCoverHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider coverProvider)
    {
        this.fileListToAdd = fileListToAdd;
        progressListener = listener;
        isFileListSet = true;
        addDemoContent = false;
        useLooper = true;
        this.maxCoverWidth = maxCoverWidth;
        this.maxCoverHeight = maxCoverHeight;
        this.defaultCoverProvider = coverProvider;
    }

    @Override
    public void cleanupAndClose()
    {
        // nothing to clean up
    }
    
    /**
     * Runs before anything else, so a BackendException here ends the import before any file is
     * read.
     */
    private void cleanUpLocalBooks() throws BackendException
    {
        CleaningCommandCleanUpLocalContent commandCleanUpLocalContent = new CleaningCommandCleanUpLocalContent();
        commandCleanUpLocalContent.executeCommand();
    }

    @Override
    public BeanResultDataImport executeCommand() throws BackendException, BackendUnauthorizedException
    {
        cleanUpLocalBooks();

        BeanResultDataImport beanResultDataImport = new BeanResultDataImport();

        if (useLooper)
        {
            Looper.prepare();
        }

        if(!isFileListSet)
        {
            CleaningCommand<List<String>> commandFindFiles;
            if(addDemoContent)
            {
                commandFindFiles = new CleaningCommandMoveDemoContentToLocalFiles();
            }
            else
            {
                commandFindFiles = new CleaningCommandFindLocalFiles();
            }
            // May return null; the check below then takes the empty path and reports zero
            // successes.
            fileListToAdd = commandFindFiles.executeCommand();
        }
        
        // A null or empty list skips the whole import, and the result reports zero successfully
        // imported files.
        if (fileListToAdd != null && !fileListToAdd.isEmpty())
        {
            // Interruption is checked before the loop and again at the end of each iteration that
            // reaches the progress step. Files skipped with continue do not refresh the flag.
            boolean isInterrupted = Thread.currentThread().isInterrupted();
            int fileCount = fileListToAdd.size();

            // Counts every listed file, including ones that are later skipped as unsupported or
            // fail.
            beanResultDataImport.setNumberOfFilesToImport(fileCount);
            if (progressListener != null)
            {
                progressListener.setTotalLength(fileCount);
                progressListener.setProgress(0L);
            }


            String file;
            boolean isACSM, isACSMFailed, wasCopiedViaADE;


            //Network access only needed when enqueuing and downloading acsm content
            boolean hasNetworkConnection = false;
            boolean isNetworkChecked = false;

            // Counts new, non-duplicate imports, ACSM ones included. After the loop it replaces
            // the success counter that was incremented per file. Example: three plain files, one
            // of which is already stored, raise the counter to 3 in the loop; the final value is
            // 2.
            int addedFileCount = 0;
            List<String> checksumsOfExistingContent;
            if (fileCount > 0)
            {
                // Every add command receives this list. Checksums of new imports are appended to
                // it, so a second copy of the same content within one batch is also counted as a
                // duplicate.
                checksumsOfExistingContent = DbHelper.getInstance().getAllChecksums();
            }
            else
            {
                checksumsOfExistingContent = new ArrayList<>();
            }

            if (ApplicationProperties.isDebug())
            {
                Logger.i("MD5 hashes: " + checksumsOfExistingContent.size());
                for (String s : checksumsOfExistingContent)
                    Logger.v("  " + s);
            }

            while (!fileListToAdd.isEmpty() && !isInterrupted)
            {
                // Takes the next file from the front of the list, shrinking it by one.
                file = fileListToAdd.remove(0);
                
                if (ApplicationProperties.isDebug())
                {
                    Logger.v("attempting to import: " + file + " ...");
                }
                
                // An unsupported file is skipped without counting a failure and without advancing
                // progress.
                if (!DocumentType.isSupported(file))
                {
                    if (ApplicationProperties.isDebug())
                    {
                        Logger.w("ignoring unsupported file: " + file);
                    }
                    continue;
                }
                
                final BeanDeliverable deliverable;
                
                // A file is treated as ACSM purely by its extension.
                isACSM = file.endsWith(DocumentType.acsm.getFileExt());
                isACSMFailed = false;
                String acsmFilePath = file;
                if (isACSM)
                {
                    // handle ACSM content
                    try
                    {
                        // The network check runs lazily, once per run, on the first ACSM file; for
                        // example, three ACSM files trigger a single check whose result is reused.
                        if (!isNetworkChecked)
                        {
                            hasNetworkConnection = NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false);
                            isNetworkChecked = true;
                        }
                        if (hasNetworkConnection)
                        {
                            CleaningCommandDownloadAcsmDocument acsmCommand = new CleaningCommandDownloadAcsmDocument(null, file, null);
                            BeanResultAcsmDataImport resultAcsmDataImport = acsmCommand.executeCommand();
                            String downloadedFile = resultAcsmDataImport.getLocalPath();
                            // A non-null path means fulfillment worked, and file then points at
                            // the downloaded document for the import step below.
                            if (downloadedFile != null)
                            {
                                file = downloadedFile;
                            }
                            else
                            {
                                // there was an error during fulfillment of the download of the real epub
                                beanResultDataImport.increaseNumberOfFailedImportedAcsmFiles();
                                // Maps the fulfillment error to a flag on the result; any other
                                // error type is only counted. Flags stay set once raised by any
                                // file.
                                AcsmFullfillmentException.AcsmErrorType acsmErrorType = resultAcsmDataImport.getAcsmErrorType();
                                if (acsmErrorType == AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION)
                                {
                                    beanResultDataImport.setErrorDueToMissingAccountActivation(true);
                                }
                                else if (acsmErrorType == AcsmFullfillmentException.AcsmErrorType.ERROR_CONTENT_ALREADY_ASSIGNED)
                                {
                                    beanResultDataImport.setErrorDueToAlreadyAssignedDocument(true);
                                }
                                else if (acsmErrorType == AcsmFullfillmentException.AcsmErrorType.ERROR_FIREWALL_OR_WRONG_CLOCK)
                                {
                                    beanResultDataImport.setErrorDueToFirewallOrWrongClock(true);
                                }
                                else if (acsmErrorType == AcsmFullfillmentException.AcsmErrorType.ERROR_NETWORK_CONNECTION)
                                {
                                    beanResultDataImport.setErrorDueToMissingInternetConnection(true);
                                }
                                // There is no continue here, so the import step below still runs
                                // on the original .acsm path. If that import succeeds, it is
                                // counted among the plain successful imports, because isACSMFailed
                                // is true.
                                isACSMFailed = true;
                            }
                        }
                        else
                        {
                            // no internet connection --> cannot import/handle ACSM file
                            beanResultDataImport.increaseNumberOfFailedImportedAcsmFiles();
                            beanResultDataImport.setErrorDueToMissingInternetConnection(true);
                            isACSMFailed = true;
                        }
                        // The .acsm file is deleted only after a successful download. acsmFilePath
                        // still holds its path because file now points at the download.
                        if (!isACSMFailed)
                        {
                            // remove acsm file after successful download
                            File acsmFile = new File(acsmFilePath);
                            if (acsmFile.delete())
                            {
                                Logger.d("acsm file '" + acsmFilePath + "' successfully removed");
                            }
                            else
                            {
                                Logger.w("failed to remove acsm file: " + acsmFilePath);
                            }
                        }
                    }
                    catch (Exception e1)
                    {
                        // An exception during ACSM handling counts as one failed ACSM file and
                        // skips the import step and the progress update for that file.
                        Logger.w("failed to download acsm file: " + file + e1.getMessage());
                        Logger.w(Log.getStackTraceString(e1));
                        beanResultDataImport.increaseNumberOfFailedImportedAcsmFiles();
                        continue;
                    }
                }

                try
                {
                    // Shares the checksum list with the add command, whose returned deliverable
                    // supplies the checksum tested below.
                    CleaningCommandAddEdataLocally commandAddEdataLocally = new CleaningCommandAddEdataLocally(file, false, false, null, maxCoverWidth, maxCoverHeight, defaultCoverProvider);
                    commandAddEdataLocally.setChecksumsOfExistingContent(checksumsOfExistingContent);
                    deliverable = commandAddEdataLocally.executeCommand();

                    // enqueueing successful. but are we dealing with an existing file?
                    final String checksum = deliverable.getContentChecksum();
                    // Example: the same book listed twice. The first copy adds its checksum and
                    // raises addedFileCount to 1; the second copy finds the checksum already
                    // present and counts as a duplicate.
                    if (checksum != null && checksumsOfExistingContent.contains(checksum))
                    {
                        beanResultDataImport.increaseNumberOfDuplicatesFound();
                    }
                    else
                    {
                        // A null checksum is also appended, and the file counts as newly added.
                        checksumsOfExistingContent.add(deliverable.getContentChecksum());
                        addedFileCount++;
                    }

                    if (ApplicationProperties.isDebug())
                    {
                        Logger.v("imported: " + file);
                    }
                    // Only an ACSM file whose download succeeded is counted as an ACSM success;
                    // every other successful import goes to the plain counter.
                    if (!isACSM || isACSMFailed)
                    {
                        beanResultDataImport.increaseNumberOfSuccessfullyImportedFiles();
                    }
                    else
                    {
                        beanResultDataImport.increaseNumberOfSuccessfullyImportedAcsmFiles();
                    }

                    // Only demo imports are written to the recent activities provider.
                    if (addDemoContent) {
                        updateRecents(deliverable);
                    }
                }
                catch (Exception e2)
                {
                    if (ApplicationProperties.isDebug())
                    {
                        Logger.e("failed import: " + file, e2);
                    }
                    
                    // A failed file whose path contains "Digital Editions" is counted as an ACSM
                    // failure even without the .acsm extension.
                    wasCopiedViaADE = file.contains("Digital Editions");
                    if (!isACSM && !wasCopiedViaADE)
                    {
                        beanResultDataImport.increaseNumberOfFailedImportedFiles();
                    }
                    else
                    {
                        beanResultDataImport.increaseNumberOfFailedImportedAcsmFiles();
                    }
                    // Raised by any failed import in the batch and never cleared.
                    beanResultDataImport.setErrorDueToAddDocument(true);
                }
                
                if (progressListener != null)
                {
                    progressListener.addProgress(1L);
                }
                isInterrupted = Thread.currentThread().isInterrupted();
            }

            // set the real number of LocalDocs that was saved:
            beanResultDataImport.setNumberOfSuccessfullyImportedFiles(addedFileCount);
        }
        else
        {
            // there were no files to be imported!
            beanResultDataImport.setNumberOfSuccessfullyImportedFiles(0);
        }
        return beanResultDataImport;
    }

    /**
     * Builds one recent-activity row from the deliverable, with progress 0. The cover URL falls
     * back from the front cover to the scaled cover when the front cover is null.
     */
    protected void updateRecents(BeanDeliverable deliverable) {
        ContentValues values = new ContentValues();
        values.put("author", deliverable.getAuthorString());
        values.put("mediatype", MediaType.BOOKS.getStringType());
        values.put("title", deliverable.getTitle());
        values.put("url", deliverable.getFrontcoverUrl() != null ? deliverable.getFrontcoverUrl() : deliverable.getScaledcoverUrl());
        values.put("_id", Long.valueOf(deliverable.getPrimaryKey()));
        values.put("contentpath", deliverable.getContentPath());
        values.put("progress", Integer.valueOf(0));

        // The client is acquired only to test whether the provider exists and is released at once.
        // The insert then goes through the content resolver, and when no provider is found the row
        // is not written.
        ContentProviderClient recentsClient = Globals.getApplicationContext().getApplicationContext().getContentResolver().acquireContentProviderClient(RecentActivitiesContract.RecentActivities.CONTENT_URI);
        if (recentsClient != null) {
            recentsClient.release();
            Globals.getApplicationContext().getContentResolver().insert(RecentActivitiesContract.RecentActivities.CONTENT_URI, values);
        }
    }
}
