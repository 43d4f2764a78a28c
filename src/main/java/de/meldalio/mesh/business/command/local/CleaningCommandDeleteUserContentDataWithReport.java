/*
 * Deletes a list of deliverables and records each one as successful or failed in a
 * BeanCloudTransferReport of type Delete, which executeCommand returns. Items go to a server
 * delete via CommandDeleteFile when deleteCloudData or isOfflineEdata is set, and otherwise to a
 * local cleanup (file, database contentPath, listener notice). A BackendUnauthorizedException
 * triggers at most one token refresh, through tryedRelogin, followed by one retry. Progress
 * listeners are optional and the loop stops early on thread interrupt. Unlike the non-report
 * variant, it has no special handling for "edata_" ids, removes no recent-activity rows and never
 * calls onAllContentDeleted.
 */
package de.meldalio.mesh.business.command.local;

import android.content.ContentValues;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCloudTransferReportType;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanTransferFailedContainer;
import de.meldalio.mesh.business.command.backend.CommandDeleteFile;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CleaningCommandDeleteUserContentDataWithReport implements ServiceCommand, CleaningCommand<BeanCloudTransferReport>
{

    /** identifier */
    private static final String                                   UNIQUE_IDENTIFIER           = CleaningCommandDeleteUserContentDataWithReport.class.getName();

    /** beans */
    private final AuthenticationInterface                         tokenManager;
    /**
     * Must not be null; performMainOperation calls size() on it first.
     */
    private List<BeanDeliverable>                                 localContentList            = null;
    /**
     * Created once per instance and never reset, so running the command twice on the same instance
     * adds to the same report.
     */
    private final BeanCloudTransferReport                         report                      = new BeanCloudTransferReport(BeanCloudTransferReportType.Delete);
    private final LocalContentListener                            localContentConnection;
    private final BusinessBaseItemProgressListener<Boolean>       itemProgressListener;
    /**
     * Typed on the report, unlike the item listener, which stays typed on Boolean.
     */
    private final BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener;
    
    // general properties
    private final boolean deleteCloudData;
    
    //relogin
    boolean tryedRelogin;


    // ########## Public Constructors ##########

    /**
     * Delete local deliverable/s 1. Local deliverable -> delete file on disk 2. Local mirror´s (of cloud deliverable) -> delete file on disk
     */
    public CleaningCommandDeleteUserContentDataWithReport(AuthenticationInterface tokenManager, List<BeanDeliverable> localContentList,
            LocalContentListener localContentConnection, boolean delete, BusinessBaseItemProgressListener<Boolean> itemProgressListener,
            BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener)

    {
        // Both listeners may be null; every use is guarded.
        this.tokenManager = tokenManager;
        this.localContentList = localContentList;
        this.localContentConnection = localContentConnection;
        this.deleteCloudData = delete;
        this.itemProgressListener = itemProgressListener;
        this.overallProgressListener = overallProgressListener;
    }

    /**
     * Pairs the item with its exception so the report keeps the cause of each failure.
     */
    private void addFailed(BeanDeliverable listitem, Exception exception)
    {
        BeanTransferFailedContainer container = new BeanTransferFailedContainer();
        container.setDeliverable(listitem);
        container.setException(exception);
        this.report.addFailed(container);
    }

    // private methods

    /*
     * 
     * Deletes a single content file at the given path.
     * 
     * @param contentPath
     *            - path of the file that should be deleted
     * 
     * @return true if the file is gone afterwards
     */

    private boolean deleteContentFile(String contentPath)
    {

        // A null contentPath makes the File constructor throw a NullPointerException, which the
        // local route's catch records as a failed item.
        File file = new File(contentPath);

        if (file.exists())
        {
            // The caller records an item whose file could not be removed as failed.
            return file.delete();

        }

        else
        {
            // A file that is already absent counts as deleted, so the item is still reported as
            // successful.
            return true;
        }

    }

    // ########## Public Methods ##########


    @Override
    public void execute() throws BackendException
    {
        // Same work as executeCommand, with the report dropped.
        performMainOperation();
    }


    @Override
    public BeanCloudTransferReport executeCommand() throws BackendException
    {
        return performMainOperation();
    }

    /**
     * For each item: check interrupt, report item progress, take the server or local route and
     * record the outcome, then add one to overall progress.
     */
    private BeanCloudTransferReport performMainOperation() throws BackendException
    {
        boolean isInterrupted;

        int listsize = this.localContentList.size();
        // An empty list returns the report untouched, and no listener is called.
        if (listsize >= 1)
        {

            // Re-read at the end of each item, so an interrupt takes effect only between items.
            // Items never reached appear in neither the successful nor the failed lists.
            isInterrupted = Thread.currentThread().isInterrupted();

            // Send a progress message to the listener
            if (this.overallProgressListener != null)
            {
                // The overall listener starts at 0 out of the list size.
                this.overallProgressListener.setTotalLength(localContentList.size());
                this.overallProgressListener.setProgress(0);
                this.overallProgressListener.onProgressChanged();
            }

            for (BeanDeliverable listitem : this.localContentList)
            {
                // Exit out when the thread has been interrupted
                if (isInterrupted)
                    break;

                // Update the bean deliverable progress.
                if (this.itemProgressListener != null)
                {
                    this.itemProgressListener.setCurrentDeliverable(listitem);
                    this.itemProgressListener.onCurrentDeliverableChanged();

                    // Update the bean deliverable progress.
                    this.itemProgressListener.setTotalLength(this.localContentList.size());
                    // Zero-based position from indexOf; the first item reports 0 of the total.
                    this.itemProgressListener.setProgress(this.localContentList.indexOf(listitem));
                    this.itemProgressListener.onProgressChanged();
                }

                // selecting the item for deletion
                if (deleteCloudData || listitem.isOfflineEdata() )
                {                    // is the item with cloud data, so delete from server
                    // The same instance is kept so the retry after a token refresh can run it
                    // again.
                    CommandDeleteFile deleteFile = new CommandDeleteFile(this.tokenManager, listitem, this.localContentConnection, deleteCloudData);
                    try
                    {
                        deleteFile.execute();
                        // Reached only if execute did not throw, so an item is never recorded as
                        // both successful and failed from one attempt.
                        this.report.addSuccessful(listitem);
                    }
                    catch (BackendException e)
                    {
                        // the user token has become invalid
                        if (e instanceof BackendUnauthorizedException)
                        {
                            // relogin already tried?
                            if (tryedRelogin)
                            {
                                // report it and go on loop             
                                addFailed(listitem, e);                   
                                
                            }
                            // first try?
                            else
                            {
                                // then try second:
                                tryedRelogin = true;
                                // and logging in again                            
                                if (reloginWithRefreshToken())
                                {
                                    // new try after token refresh
                                    try
                                    {
                                        // tryedRelogin is never reset, so only the first
                                        // unauthorized failure of this instance gets a refresh and
                                        // retry. For example, if items A and B both fail
                                        // unauthorized, A is refreshed and retried, while B is
                                        // recorded as failed at once.
                                        deleteFile.execute();
                                        this.report.addSuccessful(listitem);
                                    }
                                    // this time also failed?
                                    catch (BackendException e2)
                                    {
                                        // report it and go on loop 
                                        addFailed(listitem, e2);    
                                      
                                    }
                                }
                                // not possible to refresh token?
                                else
                                {
                                    // report it and go on loop
                                    addFailed(listitem, e);     
                                }
                            }
                        }
                        // the exception is a different one                        
                        else
                        {
                                // report it and go on loop                                  
                                addFailed(listitem, e);                  
                            
                        }
                    }                   
                    
                }
                // there is no cloud data - delete local stuff!
                else
                {                    // deleting local content
                    // Removes the file, then blanks the database path, then notifies the listener.
                    // A failure at any step records the item as failed and skips the steps after
                    // it.
                    try
                    {
                        // Turning a false result into an IOException sends an undeletable file
                        // through the same failure path as any other error.
                        if (!deleteContentFile(listitem.getContentPath()))
                        {
                            throw new IOException("Content file could not be deleted");
                        }
                        // The database path is cleared only after the file is confirmed gone, so
                        // the record never loses its path while the file still exists.
                        updateDeliverable(listitem.getPrimaryKey());

                        if (this.localContentConnection != null)
                        {
                            localContentConnection.onLocalContentDeleted(listitem.getPrimaryKey());
                        }

                        this.report.addSuccessful(listitem);

                    }
                    catch (Exception e)
                    {
                        // Catching Exception also covers unchecked errors such as the
                        // NullPointerException from a null path, so the loop continues.
                        addFailed(listitem, e);
                    }

                }

                // Notify overall progress listener
                if (this.overallProgressListener != null)
                    this.overallProgressListener.addProgress(1);

                isInterrupted = Thread.currentThread().isInterrupted();
            }
  
        }
        // Returned whether the loop finished or was interrupted.
        return this.report;
    }


    /**
     * Reports success exactly when onAuthenticationFailed returns without a BackendException. Any
     * other exception is not caught here.
     */
    private boolean reloginWithRefreshToken()
    {
      
        boolean loginSuccessful = false;
        try
        {

            tokenManager.onAuthenticationFailed();       

            loginSuccessful = true;
        }
        catch (BackendException exception)
        {
            
        }
        return loginSuccessful;
    }

    private void updateDeliverable(long primaryKey)
    {
        // Writes an empty contentPath for the row through the DbHelper singleton.
        ContentValues cv = new ContentValues();
        cv.put("contentPath", "");
        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.updateDeliverable(cv, primaryKey);

    }


    // ########## Inherited Methods ##########

    @Override
    public String getUniqueIdentifier()
    {
        return CleaningCommandDeleteUserContentDataWithReport.UNIQUE_IDENTIFIER;
    }


    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void cleanupAndClose()
    {

    }

}
