/*
 * Uploads one local deliverable file to the backend and then copies the server-assigned
 * identifiers into the local database. execute checks the network, sends the file through
 * executeServerRequest and parses the JSON reply into ContentValues. insertResult then updates the
 * publishing, deliverable, dogear and comment rows and links an author. For offline e-data
 * deliverables it then starts follow-up commands that upload the cover and push changed metadata.
 * The deliverable bean is shared by all these steps and is changed in place, so a later step sees
 * the title, type and id set by an earlier one.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoNetworkException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanOfflineEdata;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.mesh.util.StringUnicodeReplacer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

public class CommandUploadFile implements ServiceCommand {
    private final AuthenticationInterface tokenManager;
    private final BusinessProgressListener progressListener;
    /**
     * Changed in place during the upload, gaining its server id, type, decoded title and possibly
     * an author, so the caller's bean reflects the server result afterwards.
     */
    private BeanDeliverable deliverable;
    private DbHelper dbHelper = DbHelper.getInstance();

    public CommandUploadFile(AuthenticationInterface tokenManager, BeanDeliverable deliverable, final BusinessProgressListener progressListener) {
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        // From here on the bean holds the hex-encoded title, so the null-title checks in
        // updatePublishing and updateDeliverable see this encoded value.
        this.deliverable.setTitle(StringUnicodeReplacer.replaceUnicodeWithHex(this.deliverable.getTitle()));
        this.progressListener = progressListener;
    }

    /**
     * Links an author only when the deliverable has none yet. It reuses an existing author row
     * with the exact same name, or inserts a new one, then writes the relation row and adds the
     * author to the bean.
     */
    private void assignOrInsertAuthor(String author) {
        if (author != null && !"".equals(author)) {
            final List<BeanAuthor> authors = deliverable.getAuthors();
            boolean authorAlreadyRelated = authors.size() > 0;
            if (!authorAlreadyRelated) {
                final long pk = deliverable.getPrimaryKey();
                final long pkPub = deliverable.getFKeyPublishing();

                final Cursor select = dbHelper.selectAuthor(null, "name=?", new String[]{author});
                BeanAuthor insert;
                // Only the first matching row is used, so duplicate author names in the table
                // resolve to whichever row the query returns first.
                if (select.moveToFirst()) {
                    insert = HelperCursorToBean.authorFrom(select);
                } else {
                    insert = insertAuthor(author, pkPub, pk);
                }
                // The cursor is closed before the early return below, so a failed insert does not
                // leak it.
                select.close();
                // A null here means insertAuthor got -1 from the database, and nothing is linked.
                if (insert == null) {
                    return;
                }

                final long authorPk = insert.getPrimaryKey();
                if (authorPk != -1L) {
                    insertAuthorRelations(authorPk, pk);
                }

                deliverable.addAuthor(insert);
            }
        }
    }

    @Override
    public void cleanupAndClose() {

    }

    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        if (!NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            throw new BackendNoNetworkException();
        }

        ServerResponse serverResponse = executeServerRequest();
        if (serverResponse == null) {
            progressListener.onCallFailed(null);
        } else {
            // Only 200 and 204 report completion, but the reply body is parsed and stored below
            // for any non-null response.
            if (serverResponse.getStatusCode() == HttpURLConnection.HTTP_OK || serverResponse.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                this.progressListener.onCallFinished();
            }
            String jsonResponse = serverResponse.getResult();
            ContentValues values = JsonParser.parseUploadResponse(jsonResponse);
            insertResult(values);
            // The follow-up work runs only when an offline e-data row exists for this
            // deliverable's primary key.
            if (deliverable.isOfflineEdata()) {
                Cursor cursor = dbHelper.selectOfflineEdata(null, "fkeyDeliverable=" + deliverable.getPrimaryKey(), null);
                BeanOfflineEdata edata = HelperCursorToBean.offlineEdataFrom(cursor);
                if (edata != null) {
                    if (deliverable.getScaledcoverUrl() != null) {
                        String uri = BitmapManager.generateUriFromUrl(deliverable.getScaledcoverUrl());
                        // The scaled cover is sent with its own cleaning command after the file
                        // upload has succeeded.
                        CleaningCommand command = new CleaningCommandUploadCoverImage(tokenManager, uri, deliverable);
                        command.executeCommand();
                    }

                    if (edata.isMetadataChanged()) {
                        // The publishing row is loaded because the metadata update command needs
                        // it together with the deliverable and its author string.
                        Cursor pubc = dbHelper.selectPublishingById(deliverable.getFKeyPublishing());
                        pubc.moveToFirst();
                        BeanPublishing publishing = HelperCursorToBean.publishingFrom(pubc);
                        pubc.close();
                        CleaningCommand command = new CleaningCommandUpdateDeliverableMetadataServer(tokenManager, deliverable, deliverable.getAuthorString(), publishing);
                        command.executeCommand();
                    }
                }
            }
        }
    }

    /**
     * On an unauthorized error it calls onAuthenticationFailed(false) and retries the upload
     * exactly once. A second unauthorized error propagates to the caller.
     */
    private ServerResponse executeServerRequest() throws BackendException, BackendUnauthorizedException {
        ServerResponse serverResponse = null;
        String serverUrl = CommunicationProperties.getInstance().getFileUploadUrl();
        File fileToUpload = new File(deliverable.getContentPath());
        ProxyConnector httpClient = ProxyConnector.getInstance();
        try {
            serverResponse = httpClient.uploadToProxy(fileToUpload, serverUrl, progressListener, null, tokenManager);
        } catch (BackendUnauthorizedException e) {
            tokenManager.onAuthenticationFailed(false);
            serverResponse = httpClient.uploadToProxy(fileToUpload, serverUrl, progressListener, null, tokenManager);
        }
        return serverResponse;
    }

    @Override
    public String getUniqueIdentifier() {
        // The id is built from the content path, so two commands uploading the same file get the
        // same identifier.
        return CommandUploadFile.class.getSimpleName() + deliverable.getContentPath();
    }

    /**
     * Returns null if the name is null or the insert returns -1. Otherwise it returns a bean with
     * the name and the new primary key.
     */
    private BeanAuthor insertAuthor(final String name, final long pkPub, final long pkDev) {
        BeanAuthor b = null;
        if (name != null) {
            final ContentValues authorCV = new ContentValues();
            authorCV.put("name", name);
            final long pk = dbHelper.insertAuthor(authorCV);
            if (pk != -1L) {
                b = new BeanAuthor();
                b.setName(name);
                b.setPrimaryKey(pk);
            }
        }
        return b;
    }

    private void insertAuthorRelations(final long authorPK, final long devPK) {
        final ContentValues cv = new ContentValues();
        cv.put("fkeyAuthor", authorPK);
        cv.put("fkeyDeliverable", devPK);
        // The relation is stored against the deliverable only, with -1 in place of a publishing
        // key.
        cv.put("fkeyPublishing", -1);
        dbHelper.writeAllAuthorPublishingRelation(cv);
    }

    private void insertResult(final ContentValues values) {
        // An empty parse result skips every update, so the local rows stay unchanged.
        if (values.size() > 0) {
            final String deliverableId = values.getAsString("deliverableId");
            final String title = values.getAsString("title");
            final Integer type = values.getAsInteger("contentFormat");
            final String authorName = values.getAsString("name");

            // updatePublishing must run before updateDeliverable. updateDeliverable may set the
            // bean's title, and updatePublishing would then no longer copy the server title into
            // the publishing row.
            updatePublishing(deliverableId, title);
            updateDeliverable(deliverableId, title, type);
            updateDogears(deliverableId);
            updateComments(deliverableId);

            // Runs last, after updateDeliverable has stored the server id on the bean.
            assignOrInsertAuthor(authorName);
        }
    }

    private void updateComments(final String id) {
        final ContentValues cv = new ContentValues();
        cv.put("deliverableId", id);
        dbHelper.updateCommentsByFkeyDeliverable(cv, deliverable.getPrimaryKey());
    }

    private long updateDeliverable(final String id, final String title, final Integer type) {
        final ContentValues cv = new ContentValues();
        cv.put("deliverableId", id);
        // The server's deliverableId is written into both id columns, so the deliverable's
        // publishingId matches it.
        cv.put("publishingId", id);
        // The server title only fills in a missing local title and is decoded from hex before it
        // is stored.
        if (deliverable.getTitle() == null) {
            if (title != null && !"".equals(title)) {
                cv.put("title", StringUnicodeReplacer.replaceHexWithUnicode(title));
                deliverable.setTitle(StringUnicodeReplacer.replaceHexWithUnicode(title));
            }
        }
        if (type != null) {
            cv.put("contentFormat", type);
            deliverable.setType(type);
        }
        deliverable.setDeliverableId(id);
        return dbHelper.updateDeliverable(cv, deliverable.getPrimaryKey());
    }

    private void updateDogears(final String id) {
        final ContentValues cv = new ContentValues();
        cv.put("deliverableId", id);
        dbHelper.updateDogearsByFkeyDeliverable(cv, deliverable.getPrimaryKey());
    }

    private long updatePublishing(final String id, final String title) {
        final ContentValues cv = new ContentValues();
        cv.put("publishingId", id);
        // Unlike updateDeliverable, this stores the server title as received, without decoding it.
        if (deliverable.getTitle() == null) {
            if (title != null && !"".equals(title)) {
                cv.put("title", title);
            }
        }
        return dbHelper.updatePublishing(cv, deliverable.getFKeyPublishing());
    }

}
