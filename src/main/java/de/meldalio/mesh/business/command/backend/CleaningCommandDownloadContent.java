/*
 * Downloads a remote resource to a local file unless a non-empty file already exists at that path.
 * If the server rejects the token, it retries once after re-authentication. The constructor
 * rejects a missing URL or path up front. Failures either propagate after the file at the result
 * path is deleted or, when ignoreExceptions is set, are logged and reported as a false result.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.business.http.ConnectorDownload;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.io.File;

public class CleaningCommandDownloadContent implements CleaningCommand<Boolean> {

  /**
   * When true, failures are logged and turned into a false return instead of being thrown, and no
   * re-login retry is attempted.
   */
  private boolean ignoreExceptions;
  private String remoteUrl; // the url to the remote resource
  private boolean isTeaserDownload; // flag whether a teaser or the full document will be downloaded
  private String resultPath; // result path of the file
  private final AuthenticationInterface tokenManager;
  private BusinessBaseProgressListener<Boolean> progressListener;

  public CleaningCommandDownloadContent(AuthenticationInterface tokenManager, String remoteUrl, String resultPath, BusinessBaseProgressListener<Boolean> progressListener, boolean ignoreExceptions) {
    this(tokenManager, remoteUrl, resultPath, progressListener, ignoreExceptions, false);
  }

  public CleaningCommandDownloadContent(AuthenticationInterface tokenManager, String remoteUrl, String resultPath, BusinessBaseProgressListener<Boolean> progressListener, boolean ignoreExceptions, boolean isTeaserDownload) {
    this.tokenManager = tokenManager;
    this.progressListener = progressListener;
    // Empty strings are rejected as well as null.
    if (remoteUrl == null || "".equals(remoteUrl)) {
      throw new IllegalArgumentException("remoteUrl is not allowed to be null");
    }
    this.remoteUrl = remoteUrl;
    if (resultPath == null || "".equals(resultPath)) {
      throw new IllegalArgumentException("resultPath is not allowed to be null");
    }
    this.resultPath = resultPath;
    this.ignoreExceptions = ignoreExceptions;
    this.isTeaserDownload = isTeaserDownload;
  }

  @Override
  public void cleanupAndClose() {
  }

  @Override
  public Boolean executeCommand() throws BackendException {
    boolean result = false;
    File content = new File(resultPath);
    // An existing non-empty file counts as already downloaded: nothing is fetched, and false is
    // returned because result keeps its initial value.
    if (!content.exists() || content.length() == 0) {
      ConnectorDownload downloadConnector = new ConnectorDownload(progressListener);
      try {
        result = downloadConnector.download(content, remoteUrl, isTeaserDownload, tokenManager);
      } catch (BackendUnauthorizedException e) {
        // With ignoreExceptions set, an authorization failure is not retried and the file at
        // resultPath is not deleted here.
        if (ignoreExceptions) {
          Utils.logError(e);
          return false;
        }
        // Lets the token manager react before the single retry; any BackendException from that
        // retry goes to the inner handler below, not back through this catch.
        tokenManager.onAuthenticationFailed();

        try {
          result = downloadConnector.download(content, remoteUrl, isTeaserDownload, tokenManager);
        } catch (BackendException e1) {
          Utils.logErrorMessage(getClass().getSimpleName(), "BackendException, download aborted, " + e1.getMessage());
          if (!ignoreExceptions) {
            // Removing the file keeps a partial download from passing the exists-and-non-empty
            // check on a later run.
            FileUtils.deleteFile(resultPath, Globals.getApplicationContext());
            throw e1;
          }
          return false;
        }
      } catch (BackendException e) {
        Utils.logErrorMessage(getClass().getSimpleName(), "BackendException, download aborted, " + e.getMessage());
        if (!ignoreExceptions) {
          FileUtils.deleteFile(resultPath, Globals.getApplicationContext());
          throw e;
        }
        return false;
      }
    }
    return result;
  }

}
