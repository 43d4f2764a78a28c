package de.meldalio.mesh.business.command.backend;

import android.os.Looper;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.util.List;

/**
 * Downloads the content for a list of deliverables
 */
public class CleaningCommandGetContentForDeliverableList implements CleaningCommand<Boolean> {

  private static final String LOG_TAG = CleaningCommandGetContentForDeliverableList.class.getSimpleName();

  private final AuthenticationInterface tokenManager;
  private final List<BeanDeliverable> deliverables;
  private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
  private final BusinessBaseProgressListener<Boolean> overallProgressListener;

  public CleaningCommandGetContentForDeliverableList(final List<BeanDeliverable> deliverables,
                                                     final BusinessBaseItemProgressListener<Boolean> itemProgressListener,
                                                     final BusinessBaseProgressListener<Boolean> overallProgressListener,
                                                     AuthenticationInterface tokenManager) {
    this.deliverables = deliverables;
    this.itemProgressListener = itemProgressListener;
    this.overallProgressListener = overallProgressListener;
    this.tokenManager = tokenManager;
  }

  @Override
  public void cleanupAndClose() {
  }

  @Override
  public Boolean executeCommand() throws BackendException, BackendUnauthorizedException {

    if (deliverables != null && !deliverables.isEmpty()) {
      // Looper.prepare() throws if the thread already has a Looper, so it is called only when the
      // thread has none.
      if (Looper.myLooper() == null) {
        Looper.prepare();
      }

      // check that the thread is not interrupted (current progress cannot be aborted...)
      boolean isInterrupted = Thread.currentThread().isInterrupted();

      // initialize the overall progress listener
      if (overallProgressListener != null) {
        // The overall total is the item count, for example 5 for five deliverables. It advances by
        // 1 per item, null entries included.
        overallProgressListener.setTotalLength(deliverables.size());
        overallProgressListener.setProgress(0);
        overallProgressListener.onProgressChanged();
      }

      for (BeanDeliverable deliverable : deliverables) {
        // Interruption is checked only between items; a download that is already running is not
        // cancelled.
        if (isInterrupted) { break; }

        // initialize the item progress listener
        if (itemProgressListener != null) {
          itemProgressListener.setCurrentDeliverable(deliverable);
          // notifies the listener of having a new current item
          itemProgressListener.onCurrentDeliverableChanged();

          // Item progress is reset to 0 before each download.
          itemProgressListener.setTotalLength(0);
          itemProgressListener.setProgress(0);
          itemProgressListener.onProgressChanged();
        }

        if (deliverable != null) {

          // update an overall progress listener with deliverable
          if (overallProgressListener != null) {
            overallProgressListener.setDeliverableTitle(deliverable.getTitle());
          }

          CleaningCommandGetContentForDeliverable command = new CleaningCommandGetContentForDeliverable(tokenManager,
              deliverable, itemProgressListener, null);
          // Any BackendException aborts the rest of the list; items already downloaded stay on
          // disk.
          command.executeCommand(); // download item
        }

        // notify the listener about the completed item
        if (overallProgressListener != null) {
          overallProgressListener.addProgress(1);
        }

        isInterrupted = Thread.currentThread().isInterrupted(); // check again whether the thread is interrupted (after
                                                                // the current progress has been completed)
      }
      // The result is true whether the list is fully processed, interrupted, empty or null.
      return true;
    } else {
      return true;
    }
  }
}
