/*
 * Deletes one deliverable and everything hanging off it. This covers the extract purchase URL for
 * extracts, and the publishing row with its author links when this is the publishing's only
 * deliverable. It then removes the reseller mapping, the deliverable row, optionally the content
 * file, the deliverable's author links and any authors left without relations. Finally it clears
 * the offline-edata or download-info row, the cached cover and the collection entries. The
 * listener is notified before the collections are cleared, and the command returns `TRUE` whenever
 * it finishes without throwing.
 */
package de.meldalio.mesh.business.command.local;

import android.database.Cursor;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that allows the deletion of a local deliverable, implemented as
 * cleaning command.
 */
public class CleaningCommandDeleteLocalDeliverable implements CleaningCommand<Boolean> {

   /**
    * Taken from `DbHelper.getInstance()` at construction and used for all queries except the
    * extract URL deletion.
    */
   private DbHelper dbHelper;
   private BeanDeliverable deliverable;
   private final LocalContentListener localContentListener;
   /**
    * When false, database rows are removed but the content file is left on disk.
    */
   private boolean deleteLocalContent = true;
   /**
    * Fixed at construction from the bean's publishing type, so the bean must not be null.
    */
   private final boolean isExtract;

   /**
    * This variant always deletes the local content file.
    */
   public CleaningCommandDeleteLocalDeliverable(BeanDeliverable deliverable, LocalContentListener localContentListener) {
   	this.dbHelper = DbHelper.getInstance();
      this.deliverable = deliverable;
      this.localContentListener = localContentListener;
      this.isExtract = deliverable.getPublishingType() == PublishingType.EXTRACT;
      this.deleteLocalContent = true;
   }
   
   public CleaningCommandDeleteLocalDeliverable(BeanDeliverable deliverable, LocalContentListener localContentListener, boolean deleteLocalContent) {
   	this.dbHelper = DbHelper.getInstance();
      this.deliverable = deliverable;
      this.localContentListener = localContentListener;
      this.isExtract = deliverable.getPublishingType() == PublishingType.EXTRACT;
      this.deleteLocalContent = deleteLocalContent;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.meldalio.commons.exceptions.Cleanup#cleanupAndClose()
    */
   public void cleanupAndClose() {
      // nothing to do here
   }

   /**
    * Deletes the link between each author and this deliverable, and returns the distinct author
    * keys. The `HashSet` drops repeats, and no rows yields an empty set.
    */
   private Set<Long> deleteAuthorDeliverableRelations(long fkeyDeliverable, long fkeyPublishing) {
      final Cursor authors = dbHelper.selectAuthorByDeliverableKey(fkeyDeliverable);
      final Set<Long> pks = new HashSet<Long>();

      if (authors.moveToFirst()) {
         do {
         	int index = authors.getColumnIndex("fkeyAuthor");
            long key = authors.getLong(index);
            dbHelper.deleteDeliverableAuthorRelations(key, fkeyDeliverable, fkeyPublishing);
            pks.add(key);
         } while(authors.moveToNext());
      }
      authors.close();

      return pks;
   }

   /**
    * Same pattern as above, for the author links of the whole publishing.
    */
   private Set<Long> deleteAuthorPublishingRelations(long fkeyPublishing) {
      final Cursor authors = dbHelper.selectAuthorByPublishingKey(fkeyPublishing);
      final Set<Long> pks = new HashSet<Long>();

      if (authors.moveToFirst()) {
         do {
         	int index = authors.getColumnIndex("fkeyAuthor");
            long key = authors.getLong(index);
            dbHelper.deletePublishingAuthorRelations(key, fkeyPublishing);
            pks.add(key);
         } while(authors.moveToNext());
      }
      authors.close();

      return pks;
   }

   /**
    * An author is deleted only when `selectAuthorRelations` returns no rows. This runs after the
    * link deletions, so their rows no longer count.
    */
   private void deleteAuthors(Set<Long> authorKeys) {
      if (authorKeys.size() > 0) {
         for (long key : authorKeys) {
            // check for other relations
            Cursor cur = dbHelper.selectAuthorRelations(key);

            // delete if not needed anymore
            if (cur.getCount() == 0) {
               dbHelper.deleteAuthor(key);
            }
            cur.close();
         }
      }
   }

   /**
    * Without a scaled cover URL, there is no cache entry to remove.
    */
   private void deleteCover() {
      String scaledcoverUrl = deliverable.getScaledcoverUrl();
      if (scaledcoverUrl != null) {
         BitmapManager.getInstance().removeEntry(scaledcoverUrl);
      }
   }

   /**
    * Only the first download-info row matched by the deliverable id is deleted.
    */
   private void deleteDownloadInfo() {
   	
      final Cursor cur = dbHelper.selectDownloadInfo(deliverable.getDeliverableId());
      if (cur.moveToFirst()) {
      	int index = cur.getColumnIndex("_id");
         long id = cur.getLong(index);
         dbHelper.deleteDownloadInfo(id);
      }
      cur.close();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.meldalio.commons.commands.Command#executeCommand()
    */
   public Boolean executeCommand() throws BackendException {
      // Both keys are read from the bean before any row is deleted.
      final long deliverableKey = deliverable.getPrimaryKey();
      final long publishingKey = deliverable.getFKeyPublishing();

      if (isExtract) {
      	final DbHelper dbHelper = DbHelper.getInstance();
         dbHelper.deleteExtractPurchaseUrl(deliverableKey);
      }

      Set<Long> authorKeys = new HashSet<Long>();
      // check if we have only one deliverable
      Cursor cursor = dbHelper.selectDeliverables(new String[] {"_id"}, "fkeyPublishing=" + publishingKey, null, null);
      if (cursor.getCount() == 1) {
         // delete info and authors
         authorKeys = deleteAuthorPublishingRelations(publishingKey);

         dbHelper.deletePublishingBy(publishingKey);
      }
      cursor.close();
      // the reseller mapping is found through the deliverable row, so it goes first
      dbHelper.deleteResellerMapping(deliverableKey);
      dbHelper.deleteDeliverable(deliverableKey);

      // delete local e-data content, if exists
      if (deleteLocalContent && deliverable.hasLocalContent()) {
         String contentPath = deliverable.getContentPath();
         if (contentPath != null) {
            FileUtils.deleteFile(contentPath, Globals.getApplicationContext());
         }
      }

      // delete author specific elements of this deliverable
      authorKeys.addAll(deleteAuthorDeliverableRelations(deliverableKey, deliverable.getFKeyPublishing()));
      deleteAuthors(authorKeys);

      // delete the offline e-data entry or the download info
      if (deliverable.isOfflineEdata()) {
      	dbHelper.deleteOfflineEdata(deliverable.getOfflineEdataPrimaryKey());
      } else {
      	deleteDownloadInfo();
      }

      deleteCover();

      // Runs after the database rows and the file are gone, but before the collection entries are
      // removed.
      if (localContentListener != null) {
         localContentListener.onLocalContentDeleted(deliverableKey);
      }

      // delete from special tables
      dbHelper.deleteDeliverableFromCollections(deliverableKey);

      return Boolean.TRUE;
   }

}
