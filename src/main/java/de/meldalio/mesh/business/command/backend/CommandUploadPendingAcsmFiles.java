/*
 * Retries ACSM document uploads that are still queued in the database. Each pending row is turned
 * into a minimal deliverable and handed to CommandUploadAcsmDocument. A row is removed after a
 * successful upload or an HTTP 409 Conflict; other failures leave it queued for a later run. An
 * unauthorized error stops the whole run and is passed on to the caller.
 */
package de.meldalio.mesh.business.command.backend;

import android.database.Cursor;
import android.util.Log;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.exceptions.BackendHttpException;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.net.HttpURLConnection;

public class CommandUploadPendingAcsmFiles implements ServiceCommand {
    private static final String TAG = CommandUploadPendingAcsmFiles.class.getSimpleName();
    private final AuthenticationInterface tokenManager;

    public CommandUploadPendingAcsmFiles(AuthenticationInterface tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public void cleanupAndClose() {
    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        // Without a network connection the method returns quietly and leaves the queue untouched.
        if (NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            Cursor c = null;
            try {
                DbHelper dbHelper = DbHelper.getInstance();
                c = dbHelper.selectAllPendingAcsmUploads();
                int count = c.getCount();
                if (count > 0) {
                    if (Globals.DEBUG_MODE) {
                        Log.d(TAG, "pending uploads #: " + count);
                    }

                    // Column indices are looked up once, before the loop, and reused for every
                    // row.
                    int colDelId = c.getColumnIndex("deliverableId");
                    int colPubId = c.getColumnIndex("publicationId");
                    int colPath = c.getColumnIndex("contentPath");

                    BeanDeliverable d;
                    while (c.moveToNext()) {
                        // Only the id, publishing id and content path are filled in, and that is
                        // all this retry path carries to the upload command.
                        d = new BeanDeliverable();
                        String deliverableId = c.getString(colDelId);
                        d.setDeliverableId(deliverableId);
                        d.setPublishingId(c.getString(colPubId));
                        d.setContentPath(c.getString(colPath));

                        try {
                            // A null progress listener is passed because these background retries
                            // report no progress.
                            CommandUploadAcsmDocument cUp = new CommandUploadAcsmDocument(tokenManager, d, null);
                            cUp.execute();

                            // Reached only when execute did not throw, so a row is deleted only
                            // after its upload completed.
                            dbHelper.deletePendingAcsmUpload(deliverableId);
                        } catch (Exception e) {
                            // This rethrow ends the loop, so the remaining rows stay pending until
                            // authentication works again.
                            if (e instanceof BackendUnauthorizedException) {
                                throw (BackendUnauthorizedException) e;
                            }
                            Log.e(TAG, "failed uploading: " + d.getContentPath());
                            if(e instanceof BackendHttpException){
                                BackendHttpException bhe = (BackendHttpException) e;
                                // A conflict is treated as final: the entry is dropped instead of
                                // being retried forever.
                                if(bhe.getHttpErrorCode() == HttpURLConnection.HTTP_CONFLICT){
                                    dbHelper.deletePendingAcsmUpload(deliverableId);
                                }
                            }
                        }
                    }
                } else {
                    if (Globals.DEBUG_MODE) {
                        Log.v(TAG, "no pending uploads");
                    }
                }
            } catch (Throwable t) {
                if (t instanceof BackendUnauthorizedException) {
                    throw (BackendUnauthorizedException) t;
                }
                Log.e(TAG, "failed uploading pending files", t);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    @NonNull
    @Override
    public String getUniqueIdentifier() {
        // The identifier is a fixed string, so every instance of this command shares it.
        return TAG;
    }
}
