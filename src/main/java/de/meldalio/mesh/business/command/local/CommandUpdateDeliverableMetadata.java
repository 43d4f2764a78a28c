/*
 * Applies an edited title, author, publisher and cover path to a deliverable. Each text field is
 * written to the database only when given and different from the stored value. Any such change
 * either marks offline edata items as changed or sends the new metadata to the server, which needs
 * a network connection and a found publishing row. The cover step always runs last through
 * CommandUpdateDeliverableCover, with uploading enabled only for online items while connected.
 * dbHelper is fetched once in the constructor and shared by all steps.
 */
package de.meldalio.mesh.business.command.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.business.command.backend.CleaningCommandUpdateDeliverableMetadataServer;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;

import java.util.List;

/**
 * updates the meta data of a deliverable (book, paper, ...)
 */

public class CommandUpdateDeliverableMetadata implements ServiceCommand {

    private DbHelper dbHelper;
    private BeanDeliverable deliverable;
    private String newTitle;
    private String newAuthorName;
    private String newPublisher;
    private String newCoverPath;
    private final AuthenticationInterface tokenManager;

    /**
     * Creates a new CommandUpdateDeliverableMetadata instance.
     *
     * @param deliverable    deliverable which will be updated
     * @param newTitle       new title. If there is no new title, this will be null
     * @param newAuthorName  new author. If there is no new author, this will be null
     * @param newPublisher   new publisher. If there is no new publisher, this will be null
     */
    public CommandUpdateDeliverableMetadata(AuthenticationInterface tokenManager, BeanDeliverable deliverable, String newTitle, String newAuthorName, String newPublisher, String newCoverPath) {
        dbHelper = DbHelper.getInstance();
        this.tokenManager = tokenManager;
        this.deliverable = deliverable;
        this.newTitle = newTitle;
        this.newAuthorName = newAuthorName;
        this.newPublisher = newPublisher;
        this.newCoverPath = newCoverPath;
    }

    @Override
    public void cleanupAndClose() {
        // NOP
    }


    @Override
    public void execute() throws BackendException, BackendUnauthorizedException {
        boolean titleChanged = false;
        boolean authorChanged = false;
        boolean publisherChanged = false;

        // update book name
        if (newTitle != null && !deliverable.getTitle().equals(newTitle)) {
            // The comparison calls equals on the stored title, so that must be non-null; a null
            // newTitle leaves the title alone.
            updateDeliverable();
            titleChanged = true;
        }

        // update Author
        String authorName = deliverable.getAuthorString();
        // A missing author counts as empty text. Clearing an already empty author with
        // newAuthorName "" is therefore not a change, and a null newAuthorName skips the step.
        if (authorName == null) {
            authorName = "";
        }
        if (newAuthorName != null && !authorName.equals(newAuthorName)) {
            updateAuthor();
            authorChanged = true;
        }

        BeanPublishing bean = null;
        //update publisher
        Cursor cursor = dbHelper.selectPublishingById(deliverable.getFKeyPublishing());
        // If no publishing row is found, bean stays null. No publisher change is made then, and
        // the server upload below is skipped even when the title or author changed.
        if (cursor.moveToFirst()) {
            bean = HelperCursorToBean.publishingFrom(cursor);
            if (newPublisher != null && !bean.getPublisher().equals(newPublisher)) {
                updatePublishing();
                publisherChanged = true;
                // The bean is patched so that the server command sends the new publisher.
                bean.setPublisher(newPublisher);
            }
        }
        cursor.close();

        Context applicationContext = Globals.getApplicationContext();

        // update server
        boolean hasNetworkConnection = !deliverable.isOfflineEdata() && NetworkUtils.hasNetworkConnection(applicationContext, true);
        if (titleChanged || publisherChanged || authorChanged) { // to upload to server
            if (deliverable.isOfflineEdata()) {
                ContentValues contentValues = new ContentValues();
                // Offline edata is only flagged with metadataChanged in its own table and is not
                // sent.
                contentValues.put("metadataChanged", 1);
                dbHelper.updateOfflineEdata(contentValues, deliverable.getPrimaryKey());
            }

            if (hasNetworkConnection && bean != null) {
                // The server command gets newAuthorName as given, which is null when the author
                // was not edited.
                CleaningCommand cmdUpdateDeliverableMetadataServer = new CleaningCommandUpdateDeliverableMetadataServer(tokenManager, deliverable, newAuthorName, bean);
                cmdUpdateDeliverableMetadataServer.executeCommand();
            }
        }

        // update book cover image
        updateCoverImage(hasNetworkConnection);

    }

    @Override
    public String getUniqueIdentifier() {
        return CommandUpdateDeliverableMetadata.class.getName();
    }

    /**
     * When insertAuthor returns -1, an author with exactly this name is looked up and its _id
     * reused. The link between author, deliverable and publishing row is written only when a key
     * was found; otherwise the deliverable is left without an author.
     */
    private void insertNewAuthor(ContentValues authorContentValues) {
        long pkAuthor = dbHelper.insertAuthor(authorContentValues);
        if (pkAuthor == -1) {
            String authorName = authorContentValues.getAsString("name");
            Cursor cursor = dbHelper.selectAuthor(new String[]{"_id"}, "name=?", new String[]{authorName});
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                pkAuthor = cursor.getLong(index);
            }
            cursor.close();
        }
        if (pkAuthor != -1) {
            long pkDeliverable = deliverable.getPrimaryKey();

            ContentValues allAuthorRelationsContentValues = new ContentValues();
            allAuthorRelationsContentValues.put("fkeyAuthor", pkAuthor);
            allAuthorRelationsContentValues.put("fkeyDeliverable", pkDeliverable);
            allAuthorRelationsContentValues.put("fkeyPublishing", deliverable.getFKeyPublishing());

            dbHelper.writeAllAuthorPublishingRelation(allAuthorRelationsContentValues);
        }
    }

    /**
     * Handles only the first entry of the deliverable's author list. That author's row is deleted
     * when it has at most one relation, and the relation to this deliverable is removed in any
     * case. An empty new name then leaves the deliverable with no author. newAuthorName must not
     * be null here, which the caller's check ensures.
     */
    private void updateAuthor() {
        //delete book-author relation
        deliverable.setAuthors(null);
        List<BeanAuthor> authors = deliverable.getAuthors();
        if (authors.size() > 0) {

            BeanAuthor author = authors.get(0);
            long pkAuthor = author.getPrimaryKey();
            Cursor cursor = dbHelper.selectAuthorRelations(pkAuthor);
            int numberOfAuthorRelations = cursor.getCount();
            cursor.close();

            // no more relations to author. Thus author can be deleted
            if (numberOfAuthorRelations <= 1) {
                dbHelper.deleteAuthor(pkAuthor);
            }

            // always delete relation
            dbHelper.deleteDeliverableAuthorRelations(pkAuthor, deliverable.getPrimaryKey(), deliverable.getFKeyPublishing());
        }

        // insert author only if name is not empty
        if (newAuthorName.length() != 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", newAuthorName);
            insertNewAuthor(contentValues);
        }
    }

    private void updateCoverImage(boolean updateOnServer) throws BackendException {
        ServiceCommand cmdUpdateDeliverableCover = new CommandUpdateDeliverableCover(tokenManager, deliverable, newCoverPath, updateOnServer);
        cmdUpdateDeliverableCover.execute();
    }

    /**
     * Writes the title to both the deliverable row and its publishing row, and sets it on the bean
     * so the later server upload and cover step see it.
     */
    private void updateDeliverable() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", newTitle);
        dbHelper.updateDeliverable(contentValues, deliverable.getPrimaryKey());
        deliverable.setTitle(newTitle);

        ContentValues publishingContentValues = new ContentValues();
        publishingContentValues.put("title", newTitle);
        dbHelper.updatePublishing(publishingContentValues, deliverable.getFKeyPublishing());

    }

    private void updatePublishing() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("publisher", newPublisher);
        dbHelper.updatePublishing(contentValues, deliverable.getFKeyPublishing());
    }
}
