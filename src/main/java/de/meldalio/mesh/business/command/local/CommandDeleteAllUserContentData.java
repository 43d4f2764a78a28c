/*
 * Removes the user's local content. It empties the PDF and EPUB folders, tells the listener,
 * clears the content paths stored for deliverables, and then deletes each offline EDATA
 * deliverable one by one. execute sets this order and is the only caller of the private steps.
 */
package de.meldalio.mesh.business.command.local;

import android.database.Cursor;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.backend.CommandDeleteFile;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;

import java.util.List;

/**
 * Deletes local user specific files and database data (acsm and pdf/epub paths).
 */
public class CommandDeleteAllUserContentData implements ServiceCommand {

    private DbHelper dbHelper;

    private final AuthenticationInterface tokenManager;

    private final LocalContentListener localContentConnection;

    /**
     * The class name serves as the identifier returned by getUniqueIdentifier.
     */
    private static final String UNIQUE_IDENTIFIER = CommandDeleteAllUserContentData.class.getName();

    public CommandDeleteAllUserContentData(AuthenticationInterface tokenmanager, LocalContentListener localContentConnection) {
        dbHelper = DbHelper.getInstance();
        this.tokenManager = tokenmanager;
        this.localContentConnection = localContentConnection;
    }

    @Override
    public void cleanupAndClose() {

    }

    private void deleteContentPathFromDeliverables() {
        dbHelper.deleteAllUserContentPaths();
    }

    private void deleteEPubContent() {
        String path = Globals.FILE_EPUBDIR.getPath();
        FileUtils.deleteFolderEntries(path, Globals.getApplicationContext());
    }

    private void deleteLocalOfflineContent() {
        DbHelper dbHelper = DbHelper.getInstance();
        // Loads all EDATA deliverables with no SQL limit; the cursor is closed once it has been
        // turned into beans.
        Cursor cursor = dbHelper.selectDeliverablesByPublishingType(PublishingType.EDATA, null, DbHelper.NO_SQL_LIMIT);
        List<BeanDeliverable> deliverables = HelperCursorToBean.deliverablesFrom(cursor);
        cursor.close();

        for (BeanDeliverable beanDeliverable : deliverables) {
            // Only offline EDATA items are deleted, each through its own CommandDeleteFile; if one
            // fails, the error is logged and the loop moves on to the next.
            if (beanDeliverable.isOfflineEdata()) {
                CommandDeleteFile deleteFile = new CommandDeleteFile(tokenManager, beanDeliverable, localContentConnection, false);
                try {
                    deleteFile.execute();
                } catch (Throwable e) {
                    Utils.logError(e);
                }
            }
        }
    }

    private void deletePdfContent() {
        String path = Globals.FILE_PDFDIR.getPath();
        FileUtils.deleteFolderEntries(path, Globals.getApplicationContext());
    }

    @Override
    public void execute() throws BackendException {
        deletePdfContent();
        deleteEPubContent();
        if (localContentConnection != null) {
            // The listener is told after the folders are emptied, but before the stored paths and
            // the offline items are removed.
            localContentConnection.onAllContentDeleted(true);
        }
        deleteContentPathFromDeliverables();
        deleteLocalOfflineContent();
    }

    @Override
    public String getUniqueIdentifier() {
        return UNIQUE_IDENTIFIER;
    }
}
