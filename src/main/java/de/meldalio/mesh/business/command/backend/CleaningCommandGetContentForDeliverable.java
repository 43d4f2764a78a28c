/*
 * Makes sure a deliverable's content file is present locally, downloading it when needed.
 * executeCommand treats the content as current when its stored path names an existing file and,
 * for encrypted content, stored download info carries the required cf1/cf2 fields. Otherwise it
 * fetches fresh download info, deletes any old file, and downloads to a type-specific path. On
 * success it records the path and MD5 checksum on the deliverable and in the database, then
 * notifies the optional listeners. A failed download removes the download info row, marks the URL
 * as invalid and rethrows.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;
import android.database.SQLException;
import android.util.Log;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendNoSDCardException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.business.CorruptContentManager;
import de.meldalio.mesh.business.DownloadInfoManager;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.connection.ContentListener;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.DocumentType;
import de.meldalio.mesh.util.Md5Checksum;

import java.io.File;

public class CleaningCommandGetContentForDeliverable implements CleaningCommand<Boolean> {

  private static final String                   LOG_TAG                  = CleaningCommandGetContentForDeliverable.class.getSimpleName();
  private final BeanDeliverable                 deliverable;
  private final AuthenticationInterface         tokenManager;
  private final BusinessBaseProgressListener<Boolean> progressListener;
  private final LocalContentListener            localContentConnection;
  private final ContentListener                 contentConnection;

  /**
   * Convenience form with no ContentListener, so the onContentAvailable callback is skipped.
   */
  public CleaningCommandGetContentForDeliverable(AuthenticationInterface tokenManager, final BeanDeliverable deliverable, final BusinessBaseProgressListener<Boolean> progressListener,
      final LocalContentListener localContentConnection) {
    this(tokenManager,deliverable, progressListener, localContentConnection, null);
  }

  public CleaningCommandGetContentForDeliverable(AuthenticationInterface tokenManager,
                                                 final BeanDeliverable deliverable,
                                                 final BusinessBaseProgressListener<Boolean> progressListener,
                                                 final LocalContentListener localContentConnection,
                                                 final ContentListener contentConnection) {
    this.tokenManager = tokenManager;
    this.deliverable = deliverable;
    this.progressListener = progressListener;
    this.localContentConnection = localContentConnection;
    this.contentConnection = contentConnection;

  }

  @Override
  public void cleanupAndClose() {
  }

  /**
   * An exception while fetching download info propagates before anything is deleted; only errors
   * in the download itself trigger the cleanup below.
   */
  private boolean downloadInfoAndContent(DocumentType docType, String deliverableId) throws BackendException {
    CleaningCommandGetDownloadInfo commandGetDownloadInfo = new CleaningCommandGetDownloadInfo(tokenManager, deliverable);
    BeanDownloadInfo downloadInfo =  commandGetDownloadInfo.executeCommand();
    boolean result = false;
    String resultPath = getFilePath(docType, deliverableId);
    File content = new File(resultPath);
    // Deleting first matters because CleaningCommandDownloadContent skips the download and returns
    // false when a non-empty file already exists at the path.
    if (content.exists()) {
      FileUtils.deleteFile(resultPath, Globals.getApplicationContext());
    }
    String remoteUrl = downloadInfo.getContentUrl();
    try {
      // ignoreExceptions is false, so download failures arrive here as exceptions, and the inner
      // command has already deleted the file at resultPath.
      CleaningCommandDownloadContent commandDownloadContent = new CleaningCommandDownloadContent(tokenManager,
          remoteUrl, resultPath, progressListener, false);

      result = commandDownloadContent.executeCommand();

      if (result) {
        deliverable.setContentPath(resultPath);

        if (contentConnection != null) {
          contentConnection.onContentAvailable(deliverable, remoteUrl, progressListener);
        }
      }

    } catch (BackendException e) {
      Utils.logError(e);

      // Dropping the download info row means isDownloadInfoValid no longer finds it for encrypted
      // content, so a later run fetches new info instead of reusing the URL that just failed.
      long downloadInfoPrimaryKey = downloadInfo.getPrimaryKey();
      DbHelper dbHelper = DbHelper.getInstance();
      dbHelper.deleteDownloadInfo(downloadInfoPrimaryKey);
      CorruptContentManager.putInvalidCdpLink(Globals.getApplicationContext(), remoteUrl, e);
      result = false;
      throw e; // pass exception on

    } finally {
      // Here result is true only when no exception occurred, so the checksum and database write
      // happen just for successful downloads; the checksum is read from the content path set
      // above.
      if (result) {
        deliverable.setContentChecksum(Md5Checksum.getMD5Checksum(deliverable.getContentPath()));
        updateDeliverableContentPath(deliverable); // write contentPath to db
      }
    }

    // The listener is told only after the database update, and it receives the download info
    // fetched at the start of this method.
    if (result && localContentConnection != null) { // content successfully downloaded and new downloadInfo
      localContentConnection.onLocalContentAdded(deliverable, downloadInfo, tokenManager);
    }

    return result;
  }

  @Override
  public Boolean executeCommand() throws BackendException, BackendUnauthorizedException {
    Boolean result;
    // The file check runs first, and the DownloadInfoManager lookup happens only when that file
    // exists.
    if (isContentAvailable() && isDownloadInfoValid() ) {
      result = true;
    } else {
      DocumentType docType = deliverable.getType();
      String deliverableId = deliverable.getDeliverableId();
      result = downloadInfoAndContent(docType, deliverableId);
    }
    return result;
  }

  /**
   * Builds dir/deliverableId.ext. For example, epub deliverable 123 gives FILE_EPUBDIR's absolute
   * path, a separator, then 123 and the epub type's file extension.
   */
  private String getFilePath(final DocumentType docType, final String deliverableId) throws BackendNoSDCardException {
    String dir = null;
    switch (docType) {
      case pdf:
        dir = Globals.FILE_PDFDIR.getAbsolutePath();
        break;
      case epub:
        dir = Globals.FILE_EPUBDIR.getAbsolutePath();
        break;
      case acsm:
        dir = Globals.FILE_DOCUMENTS.getAbsolutePath();
        break;
      case txt:
        dir = Globals.FILE_TXTDIR.getAbsolutePath();
        break;
      default:
        Log.e(LOG_TAG, "unknown document type: " + docType);
        break;
    }
    return dir + File.separator + deliverableId + "." + docType.getFileExt();
  }

  /**
   * A path that is null, empty or points to a missing file counts as unavailable; the file size is
   * not checked.
   */
  private boolean isContentAvailable() {
    boolean available = false;
    String contentPath = deliverable.getContentPath();
    if (contentPath != null && !"".equals(contentPath)) {
      File file = new File(contentPath);
      if (file.exists()) {
        available = true;
      }
    }
    return available;
  }

  /**
   * Unencrypted content needs no download info. For encrypted content, stored info must exist:
   * epub also requires both cf1 and cf2, pdf requires cf1, and any other type accepts the info as
   * is.
   */
  private boolean isDownloadInfoValid() {
    boolean valid;

    boolean isContentEncrypted = deliverable.isContentEncrypted();
    if (!isContentEncrypted) { // unencrypted
      valid = true;
    } else {
      DownloadInfoManager downloadInfoManager = DownloadInfoManager.getInstance();
      BeanDownloadInfo downloadInfo = downloadInfoManager.getDownloadInfoForDeliverable(deliverable.getDeliverableId());
      valid = false;
      if (downloadInfo != null) {
        valid = true;
        String cf1 = downloadInfo.getCf1();
        String cf2 = downloadInfo.getCf2();
        DocumentType docType = deliverable.getType();
        if (DocumentType.epub == docType) {
          if (cf1 == null || cf2 == null) {
            valid = false;
          }
        } else if (docType == DocumentType.pdf) {
          if (cf1 == null) {
            valid = false;
          }
        }
      }

    }
    return valid;
  }

  /**
   * Updates the contentPath of the deliverable
   * 
   * @param deliverable
   *          The deliverable to be updated
   * @return true if the operation was successful, false otherwise
   */
  private boolean updateDeliverableContentPath(BeanDeliverable deliverable) {
    int affectedRows = 0;
    String contentPath = deliverable.getContentPath();
    long primaryKey = deliverable.getPrimaryKey();
    // A null path or a primary key of -1 skips the update, leaving zero affected rows and a false
    // result.
    if (contentPath != null && primaryKey != -1) {
      try {
        ContentValues cv = new ContentValues();
        cv.put("contentPath", contentPath);

        try {
          DbHelper dbHelper = DbHelper.getInstance();
          affectedRows = dbHelper.updateDeliverable(cv, primaryKey);
        } catch (SQLException e) {
          Utils.logErrorMessage(LOG_TAG, "could not write deliverable with the primary key " + primaryKey);

        }

      } catch (SQLException e) {
        Utils.logErrorMessage(LOG_TAG, "SQLException reading TableDeliverable for deliverable with the primary key " + primaryKey);
      }
    }
    // Success means at least one row was changed; SQLExceptions are logged, not rethrown.
    return affectedRows > 0;
  }
}
