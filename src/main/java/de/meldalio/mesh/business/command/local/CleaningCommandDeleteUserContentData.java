/*
 * Deletes each deliverable in a list by choosing one of three routes per item: a server delete
 * through CommandDeleteFile, a local cleanup that removes the file, blanks contentPath in the
 * database and drops the recent-activity row, or, for ids starting with "edata_", the local
 * cleanup plus CleaningCommandDeleteLocalDeliverable. Both execute and executeCommand run the same
 * loop, which updates the optional item and overall progress listeners and stops early once the
 * thread is interrupted. Errors from the server and "edata_" routes are logged and the loop
 * carries on. After the loop LocalContentListener.onAllContentDeleted is called. The result is
 * true for a non-empty list and false for an empty one.
 */
package de.meldalio.mesh.business.command.local;

import android.content.ContentValues;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.backend.CommandDeleteFile;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.io.File;
import java.util.List;

/**
 * Runs only once the caller invokes execute or executeCommand, and it holds no resources, so
 * cleanupAndClose does nothing.
 */
public class CleaningCommandDeleteUserContentData implements ServiceCommand, CleaningCommand<Boolean>
{

    /** identifier */
    private static final String                                  UNIQUE_IDENTIFIER           = CleaningCommandDeleteUserContentData.class.getName();

    /** beans */
    private final AuthenticationInterface                        tokenManager;
    /**
     * Must not be null, because performMainOperation calls size() on it before anything else.
     */
    private List<BeanDeliverable>                                localContentList            = null;
    /**
     * May be null; every use is guarded, and a null value only skips the per-item and final
     * notifications.
     */
    private final LocalContentListener                           localContentConnection;
    /**
     * Null unless the six-argument constructor is used; every use is guarded.
     */
    private final BusinessBaseItemProgressListener<Boolean>      itemProgressListener;
    private final BusinessBaseProgressListener<Boolean>          overallProgressListener;

    /** general properties */
    private final boolean                                        deleteCloudData;


    // ########## Public Constructors ##########

    /**
     * Delete local deliverable/s:<br>
     * 1. Local deliverable -> delete file on disk<br>
     * 2. Local mirror´s (of cloud deliverable) -> delete file on disk
     */
    public CleaningCommandDeleteUserContentData(AuthenticationInterface tokenManager, List<BeanDeliverable> localContentList,
            LocalContentListener localContentConnection)
    {
        // Uses local-only mode (deleteCloudData false) with no progress listeners, so only items
        // flagged isOfflineEdata take the server route.
        this.tokenManager = tokenManager;
        this.localContentList = localContentList;
        this.localContentConnection = localContentConnection;
        this.deleteCloudData = false;
        this.itemProgressListener = null;
        this.overallProgressListener = null;

    }

    /**
     * Same as the three-argument form, except that delete becomes deleteCloudData and sends every
     * id not starting with "edata_" to the server route.
     */
    public CleaningCommandDeleteUserContentData(AuthenticationInterface tokenManager, List<BeanDeliverable> localContentList,
            LocalContentListener localContentConnection, boolean delete)
    {
        this.tokenManager = tokenManager;
        this.localContentList = localContentList;
        this.localContentConnection = localContentConnection;
        this.deleteCloudData = delete;
        this.itemProgressListener = null;
        this.overallProgressListener = null;

    }

    public CleaningCommandDeleteUserContentData(AuthenticationInterface tokenManager, List<BeanDeliverable> localContentList,
            LocalContentListener localContentConnection, boolean delete,
            BusinessBaseItemProgressListener<Boolean> itemProgressListener, BusinessBaseProgressListener<Boolean> overallProgressListener)

    {
        this.tokenManager = tokenManager;
        this.localContentList = localContentList;
        this.localContentConnection = localContentConnection;
        this.deleteCloudData = delete;
        this.itemProgressListener = itemProgressListener;
        this.overallProgressListener = overallProgressListener;
    }

    // ########## Private Methods ##########

    /**
     * Deletes a single content file at the given path.
     * 
     * @param contentPath
     *            - path of the file that should be deleted; may be null
     * @return true if the file is gone afterwards or there was nothing to delete
     */

    private boolean deleteContentFile(String contentPath)
    {
        File file;

        // A null path or a file that is already gone counts as success. The callers in this class
        // ignore the returned value anyway.
        if (contentPath != null)
        {
            file = new File(contentPath);
            if (file.exists())
            {
                return file.delete();
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }


    /**
     * Deletes the RecentActivities row whose _id equals the deliverable's primary key; for
     * example, key 42 binds "42" to "_id=?".
     */
    private void updateRecents(long primaryKey)
    {

        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(primaryKey) };

        Globals.getApplicationContext().getContentResolver().delete(RecentActivitiesContract.RecentActivities.CONTENT_URI, selection, selectionArgs);
    }


    // ########## Public Methods ##########


    @Override
    public void execute() throws BackendException
    {
        // Same work as executeCommand, with the Boolean result dropped.
        performMainOperation();
    }


    @Override
    public Boolean executeCommand() throws BackendException
    {
        return performMainOperation();
    }

    /**
     * Per item, in order: check the interrupt flag, report item progress, take one delete route,
     * then add one to overall progress.
     */
    private Boolean performMainOperation() throws BackendException
    {
        boolean isInterrupted;

        // An empty list skips every listener call, including onAllContentDeleted, and returns
        // false.
        int listsize = this.localContentList.size();

        if (listsize >= 1)
        {

            // The flag is read once before the loop and again at the end of each item, so an
            // interrupt takes effect after the current item finishes. isInterrupted does not clear
            // the flag.
            isInterrupted = Thread.currentThread().isInterrupted();

            // Send a progress message to the listener
            if (this.overallProgressListener != null)
            {
                // The overall listener is reset to 0 out of the list size before the first item.
                this.overallProgressListener.setTotalLength(localContentList.size());
                this.overallProgressListener.setProgress(0);
                this.overallProgressListener.onProgressChanged();
            }

            for (BeanDeliverable listItem : this.localContentList)
            {
                // Exit out when the thread has been interrupted
                if (isInterrupted)
                    break;

                // Update the bean deliverable progress.
                if (this.itemProgressListener != null)
                {
                    this.itemProgressListener.setCurrentDeliverable(listItem);
                    this.itemProgressListener.onCurrentDeliverableChanged();

                    this.itemProgressListener.setTotalLength(localContentList.size());
                    // Progress is the item's zero-based position as found by indexOf; the third of
                    // five items reports 2 of 5.
                    this.itemProgressListener.setProgress(localContentList.indexOf(listItem));
                    this.itemProgressListener.onProgressChanged();
                }

                // The server route needs deleteCloudData or isOfflineEdata, and also an id without
                // the "edata_" prefix. With deleteCloudData true and id "edata_7", the item still
                // goes to the local route.
                if ((deleteCloudData || listItem.isOfflineEdata()) && !(listItem.getDeliverableId().startsWith("edata_")))
                {// deleting server content
                    CommandDeleteFile deleteFile = new CommandDeleteFile(tokenManager, listItem, localContentConnection, deleteCloudData);
                    try
                    {
                        deleteFile.execute();
                        // A recent-activity row is removed only when the server delete did not
                        // throw, because an exception jumps past this line.
                        updateRecents(listItem.getPrimaryKey());

                    }
                    catch (Throwable e)
                    {

                        // Catching Throwable keeps a single failed item from ending the loop. The
                        // item is still counted in overall progress.
                        Utils.logError(e);

                    }
                }
                else
                {// deleting local content
                    if (!listItem.getDeliverableId().startsWith("edata_"))
                    {
                        // The file result is ignored, so contentPath is blanked and the recents
                        // row removed even when the file could not be deleted.
                        deleteContentFile(listItem.getContentPath());
                        updateDeliverable(listItem.getPrimaryKey());
                        updateRecents(listItem.getPrimaryKey());

                    }
                    else
                    {
                        // delete epub and EDataToken
                        try
                        {
                            // For "edata_" items the content file is removed first, then the local
                            // deliverable command runs, and the recents row goes only if neither
                            // throws.
                            CleaningCommandDeleteLocalDeliverable deleteLocalDeliverable = new CleaningCommandDeleteLocalDeliverable(listItem,
                                    localContentConnection);

                            deleteContentFile(listItem.getContentPath());
                            deleteLocalDeliverable.executeCommand();

                            updateRecents(listItem.getPrimaryKey());

                        }

                        catch (Throwable e)
                        {
                            Utils.logError(e);
                        }
                    }
                    // Runs for both local routes, including an "edata_" item whose delete threw,
                    // but never for the server route.
                    if (localContentConnection != null)
                    {
                        localContentConnection.onLocalContentDeleted(listItem.getPrimaryKey());

                    }

                }
                // Notify overall progress listener
                if (this.overallProgressListener != null)
                    this.overallProgressListener.addProgress(1);

                isInterrupted = Thread.currentThread().isInterrupted();
            }

            // Sent even when an interrupt cut the loop short, and it passes along whether cloud
            // data was targeted.
            if (this.localContentConnection != null)
            {
                this.localContentConnection.onAllContentDeleted(deleteCloudData);
            }
            return true;
        }

        return false;
    }

    /**
     * Writes an empty contentPath for the row through the DbHelper singleton, so the deliverable
     * no longer points at a file.
     */
    private void updateDeliverable(long primaryKey)
    {
        ContentValues cv = new ContentValues();
        cv.put("contentPath", "");
        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.updateDeliverable(cv, primaryKey);

    }


    // ########## Inherited Methods ##########


    @Override
    public String getUniqueIdentifier()
    {
        return UNIQUE_IDENTIFIER;
    }


    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void cleanupAndClose()
    {}
}
