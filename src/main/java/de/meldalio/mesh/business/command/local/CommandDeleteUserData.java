/*
 * Wipes the local data of the current user when executed: the in-memory image cache, every
 * database table (dropped and recreated), the entries of the PDF, EPUB, documents and extracts
 * folders, and the stored last-modified timestamps. The listener, if one was given, is notified
 * after the folders are emptied. The device id, key and user id are reset only when the command
 * was built with keepDeviceInfo false. cleanupAndClose does nothing, so the command needs no
 * teardown after execute.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;

/**
 * Deletes all content created from the user who is currently logged in
 */

public class CommandDeleteUserData implements ServiceCommand {

    /**
     * Computed once from the class name, so every instance reports the same identifier whatever
     * its keepDeviceInfo setting.
     */
    private static final String UNIQUE_IDENTIFIER = CommandDeleteUserData.class.getName();
    private final AuthenticationInterface tokenManager;
    private boolean keepDeviceInfo = false;
    private final LocalContentListener localContentConnection;

    /**
     * @param keepDeviceInfo - if false, key and deviceId will be deleted.
     */
    public CommandDeleteUserData(AuthenticationInterface tokenManager, boolean keepDeviceInfo, LocalContentListener localContentConnection) {
        this.tokenManager = tokenManager;
        this.keepDeviceInfo = keepDeviceInfo;
        this.localContentConnection = localContentConnection;
    }

    @Override
    public void cleanupAndClose() {
        // NOP
    }

    /**
     * Hands empty values to the token manager for the device id and key, then resets the user id.
     * It can throw BackendException, which ends execute before the timestamps are removed.
     */
    private void deleteDeviceInfo() throws BackendException {

        tokenManager.onReceiveDeviceId("");
        tokenManager.onReceiveDeviceKey("");
        tokenManager.resetUserId();
    }

    private void deleteDocuments() {
        String docDirectory = Globals.FILE_DOCUMENTS.getPath();
        FileUtils.deleteFolderEntries(docDirectory, Globals.getApplicationContext());
    }

    private void deleteEPubContent() {
        String epubDir = Globals.FILE_EPUBDIR.getPath();
        FileUtils.deleteFolderEntries(epubDir, Globals.getApplicationContext());
    }

    private void deleteExtracts() {
        String extractDirectory = Globals.FILE_EXTRACTS.getPath();
        FileUtils.deleteFolderEntries(extractDirectory, Globals.getApplicationContext());
    }

    private void deleteImageData() {
        BitmapManager bitmapManager = BitmapManager.getInstance();
        bitmapManager.clearCache();
    }

    private void deleteMetaData() {
        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.dropAndRecreateAllTables();
    }

    private void deletePdfContent() {
        String pdfDir = Globals.FILE_PDFDIR.getPath();
        FileUtils.deleteFolderEntries(pdfDir, Globals.getApplicationContext());
    }

    @Override
    public void execute() throws BackendException {
        // The steps run in a fixed order, so an exception from any of them skips all later ones,
        // including the listener call and the timestamp removal.
        deleteImageData();
        deleteMetaData();
        deletePdfContent();
        deleteEPubContent();
        deleteDocuments();
        deleteExtracts();
        // The listener is optional and a null one is skipped; the callback always receives false.
        if (localContentConnection != null) {
            localContentConnection.onAllContentDeleted(false);
        }
        if (!keepDeviceInfo) {
            deleteDeviceInfo();
        }
        // Runs last, whether or not the device info was kept.
        LastModifiedTimestampManager.removeAllTimestamps();
    }

    @Override
    public String getUniqueIdentifier() {
        return UNIQUE_IDENTIFIER;
    }
}
