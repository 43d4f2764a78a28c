package de.meldalio.mesh.business.command.backend;

import android.os.Looper;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCloudTransferReportType;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanTransferFailedContainer;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.util.List;

/**
 * Downloads a list of deliverables and records per-item success or failure in a report, continuing
 * past most errors.
 */
public class CleaningCommandGetContentForDeliverableListWithReport implements CleaningCommand<BeanCloudTransferReport> {

  private static final String LOG_TAG = CleaningCommandGetContentForDeliverableListWithReport.class.getSimpleName();
  private final List<BeanDeliverable> deliverables;
  private final AuthenticationInterface tokenManager;
  private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
  private final BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener;
  private final BeanCloudTransferReport report = new BeanCloudTransferReport(BeanCloudTransferReportType.Download);
  private boolean tryingWithRefreshRelogin=false;
  
  public CleaningCommandGetContentForDeliverableListWithReport(List<BeanDeliverable> deliverables, BusinessBaseItemProgressListener<Boolean> itemProgressListener,
      BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener, AuthenticationInterface tokenManager) {
    this.deliverables = deliverables;
    this.itemProgressListener = itemProgressListener;
    this.overallProgressListener = overallProgressListener;
    this.tokenManager = tokenManager;
  }
  
  @Override
  public void cleanupAndClose() {
  }
  
  @Override
  public BeanCloudTransferReport executeCommand() throws BackendException, BackendUnauthorizedException {
    if (deliverables != null && !deliverables.isEmpty()) {
      // Looper.prepare() throws if the thread already has a Looper, so it is only called when the
      // thread has none yet.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }
      
      // check that the thread is not interrupted (current progress cannot be aborted...)
      boolean isInterrupted = Thread.currentThread().isInterrupted();
      
      // initialize the overall progress listener
      if (overallProgressListener != null) {
        overallProgressListener.setTotalLength(deliverables.size());
        overallProgressListener.setProgress(0);
        overallProgressListener.onProgressChanged();
      }
      
      for (int i=0;i<deliverables.size();i++) {
        BeanDeliverable deliverable = deliverables.get(i);
        if (isInterrupted) {
          break;
        }
        // initialize the item progress listener
        if (itemProgressListener != null) {
          itemProgressListener.setCurrentDeliverable(deliverable);
          // notifies the listener of having a new current item
          itemProgressListener.onCurrentDeliverableChanged();
          
          itemProgressListener.setTotalLength(0);
          itemProgressListener.setProgress(0);
          itemProgressListener.onProgressChanged();
        }
        
        if (deliverable != null) {
          
          // update an overall progress listener with deliverable
          if (overallProgressListener != null) {
            overallProgressListener.setDeliverableTitle(deliverable.getTitle());
          }
          try {
            CleaningCommandGetContentForDeliverable command = new CleaningCommandGetContentForDeliverable(tokenManager, deliverable, itemProgressListener, null);
            command.executeCommand(); // download item
            report.addSuccessful(deliverable);
          } catch (BackendException e) {
            // Unauthorized errors are never recorded as failures. After a successful token refresh
            // the same item is retried; if the refresh fails or a retry already happened, the
            // exception aborts the list.
            if (e instanceof BackendUnauthorizedException) {
              if (reloginWithRefreshToken()) {
               if ( tryingWithRefreshRelogin ) {
                 throw e;
               }else {
                 // retry the same deliverable once after a relogin
                 tryingWithRefreshRelogin=true;
                 // The flag is reset once the item is finished, so each item gets at most one
                 // relogin retry. Stepping i back and using continue skips the progress update,
                 // so the retried item is counted once.
                 i--;
                 continue;
               }
              } else {
                throw e;
              }
            }
            // Other backend errors are recorded, and the loop moves on to the next item.
            BeanTransferFailedContainer failedContainer = new BeanTransferFailedContainer();
            failedContainer.setDeliverable(deliverable);
            failedContainer.setException(e);
            report.addFailed(failedContainer);
          }
          tryingWithRefreshRelogin=false;
        }
        
        // notify the listener about the completed item
        if (overallProgressListener != null) {
          // Null entries also advance progress, although they are reported as neither successful
          // nor failed.
          overallProgressListener.addProgress(1);
        }
        
        // check again whether the thread is interrupted (after the current progress has been completed)
        isInterrupted = Thread.currentThread().isInterrupted(); 
      }
    }
    // A null or empty list gives an empty report.
    return report;
  }
  
  private boolean reloginWithRefreshToken() {
    // Only a BackendException from onAuthenticationFailed counts as a failed refresh; other
    // exceptions propagate.
    boolean ret = false;
    try {
      tokenManager.onAuthenticationFailed();
      ret=true;
    } catch (BackendException e) {
      ret=false;
    }
    return ret;
  }
}
