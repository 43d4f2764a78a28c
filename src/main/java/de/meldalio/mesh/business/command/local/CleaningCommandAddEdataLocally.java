/*
 * Imports a local document file into the library database and returns the deliverable that
 * represents it. It checks the path and storage, can copy the file into the documents folder under
 * a unique name, and hashes the file with MD5 to look for a stored deliverable with the same
 * checksum. If one is found, its row is pointed at this file when it has no local content, and a
 * missing cover image is rebuilt. Otherwise metadata is read, a new or supplied bean is filled in,
 * and the publishing, deliverable, offline-edata and author rows are inserted before the table of
 * contents is prepared. The `thumbnail` field carries the cover from metadata reading to
 * `saveThumbnail`, which writes it as a PNG.
 */
package de.meldalio.mesh.business.command.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoSDCardException;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import de.meldalio.epub.ContentFacade;
import de.meldalio.epub.beans.BeanBookData;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.exceptions.Epub3Exception;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.mesh.types.DocumentType;
import de.meldalio.mesh.util.Epub3Document;
import de.meldalio.mesh.util.EpubOpfMetadata;
import de.meldalio.mesh.util.EpubUtils;
import de.meldalio.mesh.util.EpubVersion;
import de.meldalio.mesh.util.Md5Checksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class CleaningCommandAddEdataLocally implements CleaningCommand<BeanDeliverable>
{

   /**
    * When true, `executeCommand` copies the source into `Globals.FILE_DOCUMENTS`; only after a
    * successful copy does `filePath` switch to the copy.
    */
   private boolean                  copyFileToApplicationFolder;
   /**
    * Optional pre-filled bean. When set, it is reused instead of a new one, and its non-empty
    * title, id, publishing type, authors and non-zero publication date are kept.
    */
   private BeanDeliverable          deliverable;
   private final DefaultCoverProvider defaultCoverProvider;
   /**
    * Not final, because a successful copy replaces it with the destination path.
    */
   private String                   filePath;
   /**
    * Maximum cover size, passed to `ContentFacade` and to the default cover provider.
    */
   private final int                maxCoverWidth;
   private final int                maxCoverHeight;
   /**
    * Passed through unchanged to the `ContentFacade` calls.
    */
   private final boolean            useLooper;
   /**
    * A null value means every checksum is looked up in the database; a list restricts lookups to
    * the checksums it contains.
    */
   private List<String> checksumsOfExistingContent;
   /**
    * Filled while metadata is read and consumed by `saveThumbnail`. Branches that read nothing
    * leave it as it was.
    */
   Bitmap thumbnail = null;

   public CleaningCommandAddEdataLocally(String aFilePath, boolean copyFileToApplicationFolder, int maxCoverWidth, int maxCoverHeight, final DefaultCoverProvider defaultCoverProvider) {
      this(aFilePath, true, copyFileToApplicationFolder, maxCoverWidth, maxCoverHeight, defaultCoverProvider);
   }
   
   public CleaningCommandAddEdataLocally(String aFilePath, boolean useLooper, boolean copyFileToApplicationFolder, int maxCoverWidth, int maxCoverHeight, final DefaultCoverProvider defaultCoverProvider) {
      this(aFilePath, useLooper, copyFileToApplicationFolder, null, maxCoverWidth, maxCoverHeight, defaultCoverProvider);
   }
   
   public CleaningCommandAddEdataLocally(String aFilePath, boolean copyFileToApplicationFolder, BeanDeliverable deliverable, int maxCoverWidth, int maxCoverHeight, final DefaultCoverProvider defaultCoverProvider) {
      this(aFilePath, true, copyFileToApplicationFolder, deliverable, maxCoverWidth, maxCoverHeight, defaultCoverProvider);
   }
   
   public CleaningCommandAddEdataLocally(String aFilePath, int maxCoverWidth, int maxCoverHeight, final DefaultCoverProvider defaultCoverProvider) {
      this(aFilePath, true, false, maxCoverWidth, maxCoverHeight, defaultCoverProvider);
   }
   
   /**
    * The other four constructors end here. Nothing is checked at construction, so a null or blank
    * path fails only in `executeCommand`.
    */
   public CleaningCommandAddEdataLocally(String aFilePath, boolean useLooper, boolean copyFileToApplicationFolder, BeanDeliverable deliverable, int maxCoverWidth, int maxCoverHeight, final DefaultCoverProvider defaultCoverProvider) {
      this.filePath = aFilePath;
      this.useLooper = useLooper;
      this.copyFileToApplicationFolder = copyFileToApplicationFolder;
      this.deliverable = deliverable;
      this.maxCoverWidth = maxCoverWidth;
      this.maxCoverHeight = maxCoverHeight;
      this.defaultCoverProvider = defaultCoverProvider;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.meldalio.commons.commands.CleaningCommand#cleanupAndClose()
    */
   @Override
   public void cleanupAndClose() {

   }

   /*
    * (non-Javadoc)
    * 
    * @see com.meldalio.commons.commands.Command#executeCommand()
    */
   @Override
   public BeanDeliverable executeCommand() throws BackendException {

      // A path made only of whitespace is rejected like a null one.
      if (filePath == null || "".equalsIgnoreCase(filePath.trim())) {
         throw new BackendException(new IllegalArgumentException("filepath expected"));
      }

      // True when there is no preset bean, or the preset bean has no scaled cover. In that case
      // the cover is extracted and a default may be drawn in `saveThumbnail`.
      final boolean coverLoadingRequired = deliverable == null || deliverable.getScaledcoverUrl() == null;
      // The type is taken from the source path. A copy keeps the extension, so the type still
      // matches the copied file.
      final DocumentType docutype = DocumentType.fromName(filePath);

      if (docutype == DocumentType.txt) {
         throw new BackendException(new IllegalArgumentException("filetype txt currently not supported"));
      }
      
      if (!Globals.checkAndEstablishDirectoryAvailability()) {
         throw new BackendNoSDCardException();
      }

      File fileToRead = new File(filePath);
      // If the copy fails (a `false` result or an `IOException`), `filePath` keeps the source path
      // and the import continues from there.
      if (copyFileToApplicationFolder) {
         final String uniqueDestinationFileNamePath = getUniqueDestinationFileNamePath();
         try {
            if (Utils.copy(fileToRead, new File(uniqueDestinationFileNamePath))) {
               filePath = uniqueDestinationFileNamePath;
            }
         } catch (IOException e) {
            Logger.e("",e);
         }
      }
      
      
      // Computed after any copy, so the checksum belongs to the file whose path is stored.
      final String contentChecksum = Md5Checksum.getMD5Checksum(filePath); // gets MD5 from file
      Logger.i("md5 hash: "+contentChecksum);
      
      BeanDeliverable alreadExistingDeliverable = getDeliverableWithSameContent(contentChecksum);
      if (alreadExistingDeliverable != null) {
         // The database row and the returned bean are repointed to this file.
         if (!alreadExistingDeliverable.hasLocalContent()) {
            ContentValues values = new ContentValues();
            values.put("contentPath", filePath);
            DbHelper.getInstance().updateDeliverable(values, alreadExistingDeliverable.getPrimaryKey());
            alreadExistingDeliverable.setContentPath(filePath);
         }
         
         String uriFromUrl = null;
         // The cover is rebuilt only when a scaled cover URL exists and its mapped file is
         // missing. With no URL, nothing is done here.
         if (alreadExistingDeliverable.getScaledcoverUrl()!=null) {
            uriFromUrl = BitmapManager.generateUriFromUrl(alreadExistingDeliverable.getScaledcoverUrl());
         }
         if (uriFromUrl!=null && !new File(uriFromUrl).exists()) { // reset a thumbnail, if not there
            BeanBookData beanBookData = null;
            try {
               // Open the file to get its data.
               beanBookData = ContentFacade.getLocalContentData(filePath, useLooper, maxCoverWidth, maxCoverHeight, coverLoadingRequired);
            } catch (Throwable e) {
               e.printStackTrace();
            }
            if (beanBookData != null) {
               thumbnail = beanBookData.getCover();
            }
            // The publishing key comes from the existing bean. `coverLoadingRequired` comes from
            // the constructor's bean, so a default cover may be drawn if nothing was extracted.
            saveThumbnail(alreadExistingDeliverable.getFKeyPublishing(), coverLoadingRequired, alreadExistingDeliverable);
         }
         
         
         Logger.v("edata deliverable already exists");
      } else if (alreadExistingDeliverable == null) {

         // Defaults are used when metadata cannot be read: page values of -1 and dates of 0. A 0
         // release date only reaches the bean if the bean's own date is also 0.
         String metadataTitle = null;
         String metadataAuthor = null;
         int metadataCurrentpage = -1;
         int metadataCountpage = -1;
         long metadataReleaseDate = 0;
         long metadataPurchaseDate = 0;

         File contentFile = null;
         
         // The OPF metadata is read for every new file, but the version only matters in the
         // EPUB/PDF branch below.
         EpubOpfMetadata epubOpfMetadata = new EpubOpfMetadata(new File(filePath));
         boolean epub3 = EpubVersion.VERSION_3.equals(epubOpfMetadata.getVersion());
         
         if (docutype == DocumentType.epub || docutype == DocumentType.pdf) {
            BeanBookData beanBookData = null;
            try {
               // The EPUB 3 parser is used only for version 3 files that `checkForADRMEncription`
               // reports false for. It ignores the cover size and `coverLoadingRequired`.
               if (epub3 == true && EpubUtils.checkForADRMEncription(filePath) == false) {
               beanBookData = openEpub3(filePath);
               } else {
               // Open the file to get its data.
               beanBookData = ContentFacade.getLocalContentData(filePath, useLooper, maxCoverWidth, maxCoverHeight, coverLoadingRequired);
               }
            } catch (Throwable t) {
               // Any failure leaves `beanBookData` null. Title, author and pages then stay at
               // their defaults, and the title falls back to the file name further down.
               Logger.e("", t);
            }
            

            
            if (beanBookData != null) {
               metadataTitle = beanBookData.getTitle();
               // Only these two case-sensitive suffixes are stripped, so a metadata title
               // "Novel.epub" becomes "Novel".
               if (metadataTitle != null && (metadataTitle.endsWith(".epub") || metadataTitle.endsWith(".pdf"))) {
                  metadataTitle = metadataTitle.substring(0, metadataTitle.lastIndexOf('.'));
               }
               metadataAuthor = beanBookData.getAuthor();
               metadataCurrentpage = beanBookData.getCurrentPage();
               metadataCountpage = beanBookData.getPageCount();
               metadataReleaseDate = beanBookData.getPublicationDate();
               metadataPurchaseDate = beanBookData.getPurchaseDate();
               thumbnail = beanBookData.getCover();
            }
            
         }
         else  { // other types: title from the file name, current time as dates
            final long currentTimeInMillis = new Date().getTime();
            contentFile = new File(filePath);
            metadataTitle = contentFile.getName();
            // Everything from the last dot on is cut, e.g. "scan.cbz" becomes "scan"; a name
            // without a dot is kept whole.
            if (metadataTitle != null && metadataTitle.lastIndexOf('.') >= 0)
               metadataTitle = metadataTitle.substring(0, metadataTitle.lastIndexOf('.'));
            metadataAuthor = null;
            metadataCurrentpage = -1;
            metadataCountpage = -1;
            metadataReleaseDate = currentTimeInMillis;
            metadataPurchaseDate = currentTimeInMillis;
            thumbnail = null;
         }
         

         final BeanAuthor author;
         // An empty author string produces no author row at all.
         if (metadataAuthor != null && !"".equals(metadataAuthor)) {
            author = new BeanAuthor(metadataAuthor);
         } else {
            author = null;
         }
         
         // This local variable shadows the field, so the rest of this branch works on either the
         // preset bean or a fresh one.
         BeanDeliverable deliverable = this.deliverable != null ? this.deliverable : new BeanDeliverable();
         
         // Checksum and page values are always overwritten, even on a preset bean.
         deliverable.setContentChecksum(contentChecksum);
         deliverable.setCurrentPage(metadataCurrentpage);
         deliverable.setPageCount(metadataCountpage);
         
         // Title priority: a non-empty preset title, then the metadata title, then the file name
         // cut at its last dot.
         if (deliverable.getTitle() == null || deliverable.getTitle().equals("")) {
            if (metadataTitle != null && !"".equals(metadataTitle)) {
               deliverable.setTitle(metadataTitle);
            } else {
               if (contentFile == null)
                  contentFile = new File(filePath);
               metadataTitle = contentFile.getName();
               if (metadataTitle != null)
                  metadataTitle = metadataTitle.substring(0, metadataTitle.lastIndexOf('.'));
               deliverable.setTitle(metadataTitle);
            }
         }
         
         // A null type leaves the bean's existing type untouched.
         if (docutype != null) {
            deliverable.setType(docutype.toInt());
         } 
         // The id becomes "edata_" followed by the current milliseconds. It also names the cover
         // file written in `saveThumbnail`.
         if (deliverable.getDeliverableId() == null || deliverable.getDeliverableId().equals("")) {
            deliverable.setDeliverableId("edata_" + System.currentTimeMillis());
         }
         deliverable.setContentPath(filePath);

         // The order is fixed: the deliverable insert needs the publishing key, and the
         // offline-edata insert runs after the deliverable's primary key has been set.
         long fkeyPublishing = insertPublishing(deliverable);
         long fkeyDeliverable = DataFacade.insertDeliverable(fkeyPublishing, deliverable);
         deliverable.setPrimaryKey(fkeyDeliverable);
         long offlineEdataPK = DataFacade.insertOfflineEdata(deliverable);
         deliverable.setOfflineEdataPrimaryKey(offlineEdataPK);

         // The author row is inserted even when the bean already lists authors; the bean itself
         // only gains this author if its list is empty.
         if (author != null) {
            if (deliverable.getAuthors() == null || deliverable.getAuthors().isEmpty()) {
               deliverable.addAuthor(author);
            }
            // create author
            DataFacade.insertAuthor(fkeyDeliverable, fkeyPublishing, author);
         }

         // add dates
         deliverable.setPurchaseDate(metadataPurchaseDate);
         // The purchase date is always replaced, while the publication date is filled only when it
         // is still 0.
         if (deliverable.getPublicationDate() == 0) {
            deliverable.setPublicationDate(metadataReleaseDate);
         }
         
         // A table-of-contents failure is logged and does not stop the import. The deliverable is
         // still returned.
         try {
         // Prepare table of contents
         ContentFacade.prepareTocFor(filePath, fkeyDeliverable, useLooper);
         } catch (Throwable t) {
            Logger.e("", t);
         }

         alreadExistingDeliverable = deliverable;
         saveThumbnail(fkeyPublishing, coverLoadingRequired, deliverable);
      }

      return alreadExistingDeliverable;
   }

   /**
    * Draws a default cover from the file name when nothing was extracted and a cover is required.
    * It then writes the bitmap to the path `BitmapManager` derives from the deliverable id, sets
    * both cover URLs to that id, and passes the bean with the given publishing key to
    * `DataFacade.insertDeliverable` again. Any failure is logged. If the PNG write fails, the URLs
    * stay unset.
    */
   private void saveThumbnail(long fkeyPublishing, final boolean coverLoadingRequired, BeanDeliverable deliverable) {
      if (thumbnail == null && coverLoadingRequired) {
         thumbnail = defaultCoverProvider.drawBitmap(Globals.getApplicationContext(), null, (new File(filePath)).getName(), null, maxCoverWidth, maxCoverHeight);
      }
      
      if (thumbnail!=null) {
         // ensure, that the thumbnail will be stored locally
         String writeBitmapTo = BitmapManager.generateUriFromUrl(deliverable.getDeliverableId());
         FileOutputStream fOut = null;
         try {
            fOut = new FileOutputStream(new File(writeBitmapTo));

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            deliverable.setScaledcoverUrl(deliverable.getDeliverableId());
            deliverable.setFrontcoverUrl(deliverable.getDeliverableId());
            DataFacade.insertDeliverable(fkeyPublishing, deliverable);
         } catch (Exception e) {
            Logger.e("failed saving cover", e);
         } finally {
            if (fOut!=null) {
               try { fOut.close(); } catch (IOException e) { Logger.e("", e);}
            }
         }
      }
   }

   /**
    * With no checksum list, the database is queried directly. With a list, it is queried only when
    * the checksum is listed, so an empty list means every file is imported as new. Duplicate list
    * entries trigger another query only while no row has been found.
    */
   private BeanDeliverable getDeliverableWithSameContent(final String contentChecksum) {
      BeanDeliverable alreadExistingDeliverable = null;
      if (checksumsOfExistingContent != null) {
         for (String checksum : checksumsOfExistingContent) {
            if (contentChecksum.equals(checksum)) {
               alreadExistingDeliverable = selectExistingDeliverable(contentChecksum);
               if (alreadExistingDeliverable != null)
                  break;
            }
         }
      } else {
         alreadExistingDeliverable = selectExistingDeliverable(contentChecksum);
      }
      return alreadExistingDeliverable;
   }

   /**
    * Adds "_n" before the extension until the name is free. Example: with "book.epub" and
    * "book_1.epub" present, the scan renames to "book_1.epub", restarts, renames to "book_2.epub",
    * restarts, finds no match and returns "folder/book_2.epub". The suffix is always built from
    * the original name, so names never nest like "book_1_1".
    */
   private String getUniqueDestinationFileNamePath() {
      final String documentFolderPath = Globals.FILE_DOCUMENTS.getAbsolutePath();
      // Takes the text after the last '/'; a path without a slash is used whole.
      final String fileNameString = filePath.substring(filePath.lastIndexOf('/')+1);
      File destinationFolder = new File(documentFolderPath);
      File[] destinationFiles = destinationFolder.listFiles();
      int numberOfEqualNamedFiles = 0;
      String destinationFileName = fileNameString;
      
      for (int i = 0; i < destinationFiles.length; i++) {
         if (destinationFiles[i].getName().equals(destinationFileName)) {
            numberOfEqualNamedFiles = numberOfEqualNamedFiles + 1;
            int formatSeparatorIndex = fileNameString.lastIndexOf('.'); 
            // With no dot, the extension part is empty and the suffix goes at the end.
            if (formatSeparatorIndex < 0) formatSeparatorIndex = fileNameString.length();
            String fileNamePartOne = fileNameString.substring(0, formatSeparatorIndex);
            String fileFormat = fileNameString.substring(formatSeparatorIndex);
            destinationFileName = fileNamePartOne + "_" + numberOfEqualNamedFiles + fileFormat;
            // restart the scan from the first entry with the new name
            i = -1;
         }
      }
      return documentFolderPath + File.separator + destinationFileName;
   }

   /**
    * Returns null when `Epub3Document` throws `Epub3Exception`. Other exceptions reach the
    * caller's catch.
    */
   private BeanBookData openEpub3(String localFileUriPath) {
      Logger.i("[Epub3]: Opening file: " + localFileUriPath);
      if (localFileUriPath == null || "".equalsIgnoreCase(localFileUriPath.trim())) {
         throw new IllegalArgumentException("filepath expected");
      }

      BeanBookData bean = null;

      try {
         File file = new File(localFileUriPath);
         Epub3Document epub3Document = new Epub3Document(file);
         bean = epub3Document.getBeanBookData();
      } catch (Epub3Exception e) {
         Logger.e("[Epub3]: Unable to open file: " + localFileUriPath, e);
      }

      return bean;
   }

   private long insertPublishing(BeanDeliverable deliverable) {
      // A bean without a publishing type is stored as `EDATA`.
      final PublishingType publishingType = deliverable.getPublishingType() == null ? PublishingType.EDATA : deliverable.getPublishingType();
      return DataFacade.insertPublishing(deliverable, publishingType);
   }
   
   /**
    * Returns only the first row with this checksum, or null if none. The cursor is closed before
    * returning.
    */
   private BeanDeliverable selectExistingDeliverable(final String checksum) {
      String selection = "contentChecksum=?";
      String[] selectionArgs = { checksum };
      final Cursor deliverablesCursor = DbHelper.getInstance().selectDeliverables(null, selection, selectionArgs, null);
      BeanDeliverable alreadExistingDeliverable = null;
      if (deliverablesCursor.moveToFirst()) { // try to find the correct deliverable
         alreadExistingDeliverable = HelperCursorToBean.deliverableFrom(deliverablesCursor);
      }
      deliverablesCursor.close();
      return alreadExistingDeliverable;
   }

   /**
    * Must be called before `executeCommand` to have any effect on the duplicate lookup.
    */
   public void setChecksumsOfExistingContent(List<String> checksumsOfExistingContent) {
      this.checksumsOfExistingContent = checksumsOfExistingContent;
   }
   
   /**
    * Called with a null cover and a null bitmap config, the file name as `aUrl`, and the maximum
    * cover size.
    */
   public static interface DefaultCoverProvider {
      Bitmap drawBitmap(final Context context, final String cover, final String aUrl, final Bitmap.Config aConfig, int aWidth, int aHeight);
   }

}
