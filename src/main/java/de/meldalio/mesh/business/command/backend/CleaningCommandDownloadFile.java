/*
 * Downloads a URL to a destination file unconditionally, always as a full rather than teaser
 * download. If the first attempt fails with BackendUnauthorizedException, the token manager is
 * notified and the download is tried exactly once more. Any exception from that retry, or any
 * other BackendException from the first try, propagates to the caller without cleanup.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.business.http.ConnectorDownload;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.io.File;

public class CleaningCommandDownloadFile implements CleaningCommand<Boolean> {

  private final String remoteUrl;
  private final String destinationPath;
  private final AuthenticationInterface tokenManager;

  private BusinessBaseProgressListener<Boolean> progressListener;

  public CleaningCommandDownloadFile(AuthenticationInterface tokenManager,
                                     String url,
                                     String destinationPath,
                                     BusinessBaseProgressListener<Boolean> progressListener) {
    this.tokenManager = tokenManager;
    this.remoteUrl = url;
    this.destinationPath = destinationPath;
    this.progressListener = progressListener;
  }

  @Override
  public void cleanupAndClose() {
  }

  @Override
  public Boolean executeCommand() throws BackendException, BackendUnauthorizedException {
    // One connector serves both attempts, so the same progress listener sees the retry.
    ConnectorDownload downloadConnector = new ConnectorDownload(progressListener);
    Boolean result;
    try {
      result = downloadConnector.download(new File(destinationPath), remoteUrl, false, tokenManager);
    } catch (BackendUnauthorizedException e) {
      tokenManager.onAuthenticationFailed();
      // There is no catch here, so a second unauthorized failure reaches the caller instead of
      // looping.
      result = downloadConnector.download(new File(destinationPath), remoteUrl, false, tokenManager);
    }
    return result;
  }
}
