/*
 * Replaces the cover image of a deliverable, or uploads covers still awaiting sync; the
 * constructor used decides which job runs. From a Bitmap, the image is written as a PNG under a
 * freshly made URL, the row is pointed at it and flagged for sync, then uploaded, and the old
 * files are removed. From a file path, the image is scaled, or copied as is if scaling fails. The
 * row is then updated and the old cache entry dropped, with the upload only when requested. Each
 * upload needs a network connection, and the sync flag is cleared only on an HTTP 200 response.
 */
package de.meldalio.mesh.business.command.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.backend.CleaningCommandUploadCoverImage;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * update the cover image of a deliverable (book, paper, ...)
 */

public class CommandUpdateDeliverableCover implements ServiceCommand {

    /**
     * Each constructor fills only its own subset of these fields, and execute picks the job from
     * which of them are set.
     */
    private BeanDeliverable deliverable;
    private Bitmap newCover;
    private String newCoverPath;
    private boolean updateOnServer;
    private final AuthenticationInterface tokenManager;
    /**
     * Set only by the third constructor, and consulted only when neither a bitmap nor a path was
     * given.
     */
    private boolean uploadPendingCovers;

    /**
     * Creates a new CommandUpdateDeliverableCover instance.
     *
     * @param deliverable    deliverable whichs cover needs an update
     * @param newCover       a Bitmap, which will be used to replace the current cover
     * @param updateOnServer if true, these changes will be uploaded to ther server.
     */
    public CommandUpdateDeliverableCover(AuthenticationInterface tokenManager, BeanDeliverable deliverable, Bitmap newCover, boolean updateOnServer) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        this.newCover = newCover;
        this.updateOnServer = updateOnServer;
    }

    /**
     * Creates a new CommandUpdateDeliverableCover instance
     *
     * @param newCoverPath   new cover image is located under this path. It will be used to replace the
     *                       current cover
     * @param updateOnServer if true, these changes will be uploaded to the server
     */
    public CommandUpdateDeliverableCover(AuthenticationInterface tokenManager, BeanDeliverable deliverable, String newCoverPath, boolean updateOnServer) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        this.newCoverPath = newCoverPath;
        this.updateOnServer = updateOnServer;
    }

    /**
     * Creates a new CommandUpdateDeliverableCover instance
     *
     * @param uploadPendingCovers if true, all covers which need to be uploaded to the server get uploaded.
     */
    public CommandUpdateDeliverableCover(AuthenticationInterface tokenManager, boolean uploadPendingCovers) {
        this.tokenManager = tokenManager;
        this.uploadPendingCovers = uploadPendingCovers;
    }

    @Override
    public void cleanupAndClose() {
        // NOP
    }

    /**
     * Fallback for when scaling fails: copies the source file unchanged to the target path, and
     * logs an IOException and returns false.
     */
    private boolean copyOriginCoverImageToStorage(File originCoverImage, String newCoverScaledPath) {
        boolean success;
        File f = new File(newCoverScaledPath);
        try {
            FileUtils.copy(originCoverImage, f);
            success = true;
        } catch (IOException e) {
            com.meldalio.tolino.util.Utils.logError(e);
            success = false;
        }
        return success;
    }

    /**
     * Deletes the previous cover image in the file system. The image in the database stays in the database
     */
    private void deleteOldCover() {
        // Uses the URLs still held by the bean. writeLocalChangesToDb changes the row but not the
        // bean, so after that update these are the previous cover's files. The results of delete
        // are ignored.
        String previousCoverScalePath = BitmapManager.generateUriFromUrl(deliverable.getScaledcoverUrl());
        String previousCoverFrontPath = BitmapManager.generateUriFromUrl(deliverable.getFrontcoverUrl());

        File scale = new File(previousCoverScalePath);
        File front = new File(previousCoverFrontPath);

        front.delete();
        scale.delete();
    }
    /**
     * Only evicts the previous scaled cover from the BitmapManager cache and leaves the file on
     * disk; a null previous URL is skipped.
     */
    private void deletePreviousCover(String scaledCoverUrlPrevious) {
        if (scaledCoverUrlPrevious != null) {
            BitmapManager.getInstance().removeEntry(scaledCoverUrlPrevious);
        }
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {

        // A bitmap alone or a path alone selects its job. If both or neither are set, only the
        // uploadPendingCovers flag decides, and with it false the command does nothing. For
        // example, the metadata command passing a null path with no bitmap ends here without
        // effect.
        if (newCoverPath == null && newCover != null) {
            try {
                updateFromBitmap();
            } catch (IOException e) {
                // An IOException while writing the bitmap is logged and not rethrown, so the rest
                // of updateFromBitmap, including the upload, is skipped.
                com.meldalio.tolino.util.Utils.logError(e);
            }
        } else if (newCoverPath != null && newCover == null) {
            renderAndUpdateFromImagePath();
        } else if (uploadPendingCovers) {
            uploadPendingCovers();
        }
    }

    @Override
    public String getUniqueIdentifier() {
        return CommandUpdateDeliverableCover.class.getName();
    }

    private void renderAndUpdateFromImagePath() throws BackendException {

        File originCoverImage = new File(newCoverPath);

        // Read before the row is updated, so the old cache entry can still be evicted afterwards.
        String scaledCoverUrlPrevious = deliverable.getScaledcoverUrl();

        // placeholder cover url, unique per call
        String newCoverUrl = "https://cdn.example/cdp/fakeurl" + System.currentTimeMillis();
        String newCoverScaledPath = BitmapManager.generateUriFromUrl(newCoverUrl);

        // The || short-circuits, so the plain copy runs only when rendering the scaled version
        // fails.
        boolean copySuccess = renderCoverFromExternalFile(newCoverScaledPath) //scaled
                        || copyOriginCoverImageToStorage(originCoverImage, newCoverScaledPath); //as is

        // The database is touched only if a file now exists at the new path. Eviction and upload
        // happen only if at least one row was updated.
        if (copySuccess && writeLocalChangesToDb(newCoverUrl, updateOnServer)) {

            deletePreviousCover(scaledCoverUrlPrevious);

            if (updateOnServer) {
                // Without a network connection the response is null and coverNeedsSync stays at 1,
                // so the cover remains flagged for a later pending-upload run.
                ServerResponse serverResponse = writeChangesToServer(deliverable, newCoverUrl);
                writeFinalChangesToDb(deliverable, serverResponse);
            }
        }
    }

    /**
     * Sets the cover page to the given external file
     *
     * @return true if successful
     */
    private boolean renderCoverFromExternalFile(String newCoverScaledPath) {
        // Scales the image read from newCoverPath with the arguments 200, 200 and RGB_565 and
        // writes it as a PNG at quality 100. Catching Throwable means any failure, including an
        // error while decoding, returns false, so the caller falls back to a copy.
        FileOutputStream fos = null;
        boolean success = false;
        try {
            fos = new FileOutputStream(newCoverScaledPath);
            BitmapManager bitmapManager = BitmapManager.getInstance();
            Bitmap scaledBitmap = bitmapManager.readBitmapFromFile(newCoverPath, 200, 200, Bitmap.Config.RGB_565);
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            success = true;
        } catch (Throwable e) {
            Utils.logError(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return success;
    }

    private void updateFromBitmap() throws IOException, BackendException {
        // The newCoverPath field stays null on this path. This path always marks the cover for
        // sync and uploads it, whatever updateOnServer says.
        String newCoverUrl = "https://cdn.example/cdp/fakeurl" + System.currentTimeMillis();

        // The file is written first, so the path handed to the upload exists; an IOException here
        // leaves the database untouched.
        writeBitmapToFS(newCoverUrl);
        // The return value is ignored, so the upload runs even if no row matched.
        writeLocalChangesToDb(newCoverUrl, true);

        ServerResponse serverResponse = writeChangesToServer(deliverable, newCoverUrl);
        writeFinalChangesToDb(deliverable, serverResponse);
        deleteOldCover();
    }

    /**
     * Reads the flagged rows, converts them and closes the cursor before any network call. Each
     * item is then uploaded from its current scaled cover URL. Offline edata items are skipped and
     * keep their flag.
     */
    private void uploadPendingCovers() throws BackendException {

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor coverCursor = dbHelper.selectCoversThatNeedSync();

        List<BeanDeliverable> deliverables = HelperCursorToBean.deliverablesFrom(coverCursor);
        coverCursor.close();

        for (BeanDeliverable deliverable : deliverables) {
            if (!deliverable.isOfflineEdata()) {
                String coverUrl = deliverable.getScaledcoverUrl();
                ServerResponse serverResponse = writeChangesToServer(deliverable, coverUrl);
                writeFinalChangesToDb(deliverable, serverResponse);
            }
        }
    }

    /**
     * The target path is derived from the new URL by BitmapManager, the same derivation the upload
     * uses to find the file.
     */
    private void writeBitmapToFS(String newCoverUrl) throws FileNotFoundException, IOException {

        FileOutputStream outFos = new FileOutputStream(BitmapManager.generateUriFromUrl(newCoverUrl));
        newCover.compress(Bitmap.CompressFormat.PNG, 100, outFos);

        outFos.flush();
        outFos.close();
    }

    /**
     * Returns null without trying the upload when there is no network. Otherwise it runs the
     * upload command synchronously and casts its result to ServerResponse.
     */
    private ServerResponse writeChangesToServer(BeanDeliverable deliverable, String coverUrl)
            throws BackendException {

        ServerResponse serverResponse = null;
        Context applicationContext = Globals.getApplicationContext();
        if (NetworkUtils.hasNetworkConnection(applicationContext, true)) {
            CleaningCommand cmdUploadCoverImage = new CleaningCommandUploadCoverImage(tokenManager, BitmapManager.generateUriFromUrl(coverUrl), deliverable);
            serverResponse = (ServerResponse) cmdUploadCoverImage.executeCommand();
        }
        return serverResponse;
    }

    /**
     * Clears coverNeedsSync only on a non-null response with status 200; any other status, or no
     * response, leaves the row flagged.
     */
    private void writeFinalChangesToDb(BeanDeliverable deliverable, ServerResponse serverResponse) {

        if (serverResponse != null && serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
            DbHelper dbHelper = DbHelper.getInstance();
            ContentValues cv = new ContentValues();
            cv.put("coverNeedsSync", 0);
            dbHelper.updateDeliverable(cv, deliverable.getPrimaryKey());
        }
    }

    /**
     * Points both the scaled and the front cover columns at the same new URL and clears
     * defaultCover. coverNeedsSync is set to 1 when an upload is requested but is never reset
     * here, so an existing flag survives a local-only update. Returns true when at least one row
     * with the deliverable's key was updated.
     */
    private boolean writeLocalChangesToDb(String newCoverUrl, boolean updateOnServer) {
        boolean success;

        DbHelper dbHelper = DbHelper.getInstance();

        ContentValues cv = new ContentValues();
        cv.put("scaledCoverUrl", newCoverUrl);
        cv.put("frontCoverUrl", newCoverUrl);
        cv.put("defaultCover", 0);
        if (updateOnServer) {
            cv.put("coverNeedsSync", 1);
        }

        int rowsUpdated = dbHelper.updateDeliverable(cv, deliverable.getPrimaryKey());

        success = rowsUpdated > 0;

        return success;
    }
}
