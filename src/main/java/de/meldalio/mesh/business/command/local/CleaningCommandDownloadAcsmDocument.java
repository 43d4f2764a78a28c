/*
 * Imports a local ACSM file through RMSDKWrapper.loadAdobeACSM, but only when TokenManager reports
 * an Adobe ID. Otherwise it records a missing-activation error without calling the SDK. The inner
 * AcsmDownloadListener receives the SDK callbacks: it stores the written document's URL and the
 * first error's type in the shared BeanResultAcsmDataImport, forwards progress, and on a
 * successful "DW_NOTIFY" backs up and then deletes the ACSM file. executeCommand reports finished
 * or failed to the optional DownloadAcsmDocumentListener according to the SDK's return value and
 * returns the same result object.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.beans.BeanResultAcsmDataImport;
import de.meldalio.epub.dom.rmsdk.RMEventHandler;
import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.exceptions.AcsmFullfillmentException;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.DownloadAcsmDocumentListener;

import java.io.File;
import java.io.IOException;

public class CleaningCommandDownloadAcsmDocument implements CleaningCommand<BeanResultAcsmDataImport>
{


    /**
     * Replaced at the start of every executeCommand call and filled in by both executeCommand and
     * the inner listener.
     */
    private BeanResultAcsmDataImport resultAcsmDataImport;

    /**
     * Read and written only through its getter and setter; executeCommand stores error types in
     * resultAcsmDataImport instead.
     */
    private AcsmFullfillmentException.AcsmErrorType acsmErrorType;
    /**
     * Nothing in this class changes these flags, so after a successful "DW_NOTIFY" the file is
     * always backed up first and deleted only if the copy succeeded.
     */
    private boolean deleteLocalFile = true;    // delete the local acsm file after a successful import
    private boolean backupAcsmFile = true;   // for backup of acsm files.

    private String acsmFilePathLocal;
    private DownloadAcsmDocumentListener downloadAcsmDocumentListener;
    private BeanDeliverable deliverable;


    public CleaningCommandDownloadAcsmDocument(BeanDeliverable deliverable, String acsmFilePathLocal,
            DownloadAcsmDocumentListener downloadAcsmDocumentListener)

    {
        this.acsmFilePathLocal = acsmFilePathLocal;
        this.downloadAcsmDocumentListener = downloadAcsmDocumentListener;
        this.deliverable = deliverable;
    }


    @Override
    public void cleanupAndClose()
    {
    }

    /**
     * The listener is told "finished" or "failed" only from success, which stays false when no
     * Adobe ID is set.
     */
    @Override
    public BeanResultAcsmDataImport executeCommand() throws BackendException, BackendUnauthorizedException
    {
        Logger.v("execute()");
        boolean success = false;

        resultAcsmDataImport = new BeanResultAcsmDataImport();

        // Without an Adobe ID the SDK is never called; the result carries
        // ERROR_ACCOUT_MISSING_ACTIVATION and the failed callback fires.
        if (TokenManager.getInstance().isAdobeIdSet())
        {
            String filePath;
            if (acsmFilePathLocal.startsWith("file://"))
            {
                filePath = acsmFilePathLocal.replace("file://", "");
            }
            else
            {
                filePath = acsmFilePathLocal;
            }

            File acsmFile = new File(filePath);

            RMSDKWrapper wrapper = RMSDKWrapper.getInstance();

            Logger.v("load acsm file: " + acsmFile.getAbsolutePath());
            // A fresh listener bound to this file is passed in, so its gotError flag starts false
            // for each import.
            success = wrapper.loadAdobeACSM(filePath, new AcsmDownloadListener(acsmFile));
        }
        else
        {
            resultAcsmDataImport.setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION);
        }
        Logger.d("success: " + success);

        if (success)
        {
            if (downloadAcsmDocumentListener != null)
            {
                downloadAcsmDocumentListener.onDownloadAcsmDocumentFinished(resultAcsmDataImport, deliverable);
            }
        }
        else
        {
            if (downloadAcsmDocumentListener != null)
            {
                downloadAcsmDocumentListener.onDownloadAcsmDocumentFailed(resultAcsmDataImport);

            }
        }

        return resultAcsmDataImport;
    }


    public AcsmFullfillmentException.AcsmErrorType getAcsmErrorType()
    {
        return acsmErrorType;
    }


    public void setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType acsmErrorType)
    {
        this.acsmErrorType = acsmErrorType;
    }


    /**
     * Non-static, so it writes the outer resultAcsmDataImport and reads the outer backup and
     * delete flags directly.
     */
    private class AcsmDownloadListener implements RMEventHandler.RMDRMWorkflowListener
    {
        /**
         * Set by the first onWorkflowError. It keeps later errors from overwriting the first error
         * type and blocks the backup and delete in onWorkflowDone.
         */
        private boolean gotError = false;
        private final File acsmFile;


        public AcsmDownloadListener(File acsmFile)
        {
            this.acsmFile = acsmFile;
        }


        @Override
        public void onWorkflowDocumentWritten(String encodedLocalPathUrl)
        {
            if (ApplicationProperties.isDebug())
            {
                Logger.d("download of acsm file complete");
            }

            resultAcsmDataImport.setEncodedUrl(encodedLocalPathUrl);
        }


        @Override
        public void onWorkflowDone(String workflow, boolean successful)
        {
            if (ApplicationProperties.isDebug())
            {
                Logger.d("onWorkflow done -  workflow: " + workflow + " | success: " + successful);
            }

            // The backup and delete happen only for a successful "DW_NOTIFY" with no earlier
            // error; every other workflow completion changes nothing.
            if (successful && !gotError)
            {
                if ("DW_NOTIFY".equals(workflow))
                {
                    boolean copySuccess = true;

                    // back up the acsm file before deleting it
                    if (backupAcsmFile)
                    {
                        // Starts false once a backup is wanted, so a copy that throws leaves the
                        // original ACSM file in place.
                        copySuccess = false;
                        // The backup folder is "acsm_backups" under Globals.FILE_APPDIR, and the
                        // copy keeps the original file name.
                        String pathOfBackupFolder = Globals.FILE_APPDIR.getAbsolutePath().concat(File.separator).concat("acsm_backups");
                        File backupFolder = new File(pathOfBackupFolder);
                        backupFolder.mkdirs();
                        File destination = new File(pathOfBackupFolder.concat(File.separator.concat(acsmFile.getName())));
                        try
                        {
                            copySuccess = Utils.copy(acsmFile, destination);
                        }
                        catch (IOException e)
                        {
                            Logger.e("Couldn't backup acsm file after import", e.getCause());
                        }
                    }

                    // delete local acsm file only if the backup (if any) succeeded
                    if (deleteLocalFile && copySuccess)
                    {
                        // A failed delete is only logged; the import result is not changed.
                        if (!acsmFile.delete())
                        {
                            Logger.e("file " + acsmFile.getAbsolutePath() + " could not be deleted");
                        }
                    }
                }
            }
        }


        @Override
        public void onWorkflowError(String workflow, String error)
        {
            if (ApplicationProperties.isDebug())
            {
                Logger.d("onWorkflowError -  workflow: " + workflow + " | error: " + error);
            }

            if (!gotError)
            {
                gotError = true;

                // Error types are chosen in this order: already fulfilled by another user under
                // "DW_FULFILL" (content already assigned if an Adobe ID is set, missing activation
                // if not), then any "E_STREAM_ERROR" as a network error, then "E_ADEPT_NO_TOKEN"
                // under "DW_FULFILL" as firewall or wrong clock, and anything else as missing
                // activation.
                if ("DW_FULFILL".equals(workflow) && error.startsWith("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER"))
                {
                    if (TokenManager.getInstance().isAdobeIdSet())
                    {
                        resultAcsmDataImport.setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType.ERROR_CONTENT_ALREADY_ASSIGNED);
                    }
                    else
                    {
                        resultAcsmDataImport.setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION);
                    }
                }
                else
                {
                    if (error.startsWith("E_STREAM_ERROR"))
                    {
                        resultAcsmDataImport.setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType.ERROR_NETWORK_CONNECTION);
                    }
                    else
                    {
                        if ("DW_FULFILL".equals(workflow) && error.startsWith("E_ADEPT_NO_TOKEN"))
                        {
                            resultAcsmDataImport.setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType.ERROR_FIREWALL_OR_WRONG_CLOCK);
                        }
                        else
                        {
                            resultAcsmDataImport.setAcsmErrorType(AcsmFullfillmentException.AcsmErrorType.ERROR_ACCOUT_MISSING_ACTIVATION);
                        }
                    }
                }
            }
        }


        @Override
        public void onWorkflowFollowUpURL(String workflow, String url)
        {
            if (ApplicationProperties.isDebug())
            {
                Logger.d("onWorkflowFollowUpURL( " + workflow + ", " + url + ")");
            }
        }


        @Override
        public void onWorkflowProgress(String workflow, String gettingTitle, double progress)
        {            
            // Progress is forwarded only when a DownloadAcsmDocumentListener was supplied.
            if (downloadAcsmDocumentListener != null)
            {                
                if ("DWS_WRITE_WITH_LICENSE".equals(gettingTitle))
                {
                    // For this stage the value is scaled to thousandths; 0.25 is sent as 250 out
                    // of 1000.
                    downloadAcsmDocumentListener.onDownloadAcsmProgress(workflow, (1000 * progress), 1000);
                }
                else
                {
                    // The maximum is 10 raised to the number of digits in the integer part: 37.5
                    // gives "37", two digits, so 37.5 out of 100, while 0.4 gives "0", one digit,
                    // so 0.4 out of 10.
                    double nextHighest10Exp = Math.pow(10, String.valueOf((int)progress).length());
                    downloadAcsmDocumentListener.onDownloadAcsmProgress(workflow, progress, nextHighest10Exp);
                }
                
            }
        }
    }
}
