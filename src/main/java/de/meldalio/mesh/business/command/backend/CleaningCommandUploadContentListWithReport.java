/*
 * Uploads a list of deliverables one by one and collects the outcome in a BeanCloudTransferReport
 * instead of stopping at the first error. Null deliverables and ones without local content are
 * recorded as failed with BackendTriedToUploadEmptyFile, and any other BackendException is
 * recorded against its deliverable while the loop moves on. A BackendUnauthorizedException
 * triggers a relogin through the token manager and one retry of the same deliverable; a failed
 * relogin or a second unauthorized error for the same item ends the run by rethrowing. Progress
 * goes to an optional overall listener and an optional per-item listener, the latter fed by the
 * inner UploadListener.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCloudTransferReportType;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanTransferFailedContainer;
import de.meldalio.mesh.business.exceptions.BackendTriedToUploadEmptyFile;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;

import java.util.List;

public class CleaningCommandUploadContentListWithReport implements
        CleaningCommand<BeanCloudTransferReport> {

    private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
    private final BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener;
    private final AuthenticationInterface tokenManager;
    private final List<BeanDeliverable> deliverables;
    /**
     * The report is created once per instance, so running the same command twice adds the second
     * run's entries to the first run's report.
     */
    private final BeanCloudTransferReport report = new BeanCloudTransferReport(
            BeanCloudTransferReportType.Upload);

    /**
     * Reset after each finished deliverable, so each deliverable is retried at most once after a
     * relogin.
     */
    private boolean tryingWithRefreshRelogin;

    public CleaningCommandUploadContentListWithReport(List<BeanDeliverable> deliverables,
            BusinessBaseItemProgressListener<Boolean> itemProgressListener,
            BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener,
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
    public BeanCloudTransferReport executeCommand() throws BackendException,
            BackendUnauthorizedException {
        // A null or empty list returns the empty report without notifying any listener.
        if (deliverables == null || deliverables.isEmpty()) {
            return report;
        }

        boolean interrupted = Thread.currentThread().isInterrupted();
        if (overallProgressListener != null) {
            // Every finished item adds 1, whether it succeeded or was recorded as failed, so an
            // uninterrupted run ends with progress equal to this total.
            overallProgressListener.setTotalLength(deliverables.size());
            overallProgressListener.setProgress(0);
            overallProgressListener.onProgressChanged();
        }

        // An index loop is used so that the unauthorized branch can step i back and revisit the
        // same deliverable.
        for (int i = 0; i < deliverables.size(); i++) {
            BeanDeliverable deliverable = deliverables.get(i);
            if (interrupted) {
                break;
            }

            // The per-item listener is reset again when a deliverable is retried after a relogin.
            if (itemProgressListener != null) {
                itemProgressListener.setCurrentDeliverable(deliverable);
                itemProgressListener.onCurrentDeliverableChanged();
                itemProgressListener.setTotalLength(0);
                itemProgressListener.setProgress(0);
                itemProgressListener.onProgressChanged();
            }

            try {
                if (deliverable != null && deliverable.hasLocalContent()) {
                    CommandUploadFile uploadFileCommand = new CommandUploadFile(tokenManager,
                            deliverable, new UploadListener());
                    uploadFileCommand.execute();
                    report.addSuccessful(deliverable);
                } else {
                    BeanTransferFailedContainer container = new BeanTransferFailedContainer();
                    container.setDeliverable(deliverable);
                    container.setException(new BackendTriedToUploadEmptyFile());
                    report.addFailed(container);
                }
            } catch (BackendException e) {
                // Trace for one item: the first unauthorized error relogs in, sets the flag and
                // repeats the index; the flag survives because continue skips the reset below. A
                // second unauthorized error relogs in again, finds the flag set, and rethrows.
                if (e instanceof BackendUnauthorizedException) {
                    if (reloginWithRefreshToken()) {
                        if (tryingWithRefreshRelogin) {
                            throw e;
                        }
                        tryingWithRefreshRelogin = true;
                        // retry the same deliverable once after the relogin
                        i--;
                        continue;
                    }
                    // A failed relogin rethrows the unauthorized error, so the report built so far
                    // is not returned.
                    throw e;
                }

                // Failures other than unauthorized errors become report entries, and the loop
                // continues with the next deliverable.
                BeanTransferFailedContainer container = new BeanTransferFailedContainer();
                container.setDeliverable(deliverable);
                container.setException(e);
                report.addFailed(container);
            }
            // This point is reached once per deliverable, because the retry path jumps back with
            // continue before adding progress.
            if (overallProgressListener != null) {
                overallProgressListener.addProgress(1);
            }
            // The flag is cleared only after an item has been recorded, so each deliverable gets
            // its own single retry.
            tryingWithRefreshRelogin = false;
            interrupted = Thread.currentThread().isInterrupted();
        }
        return report;
    }

    /**
     * Returns true only if onAuthenticationFailed completes without a BackendException; such
     * exceptions are swallowed, while unchecked exceptions still propagate.
     */
    private boolean reloginWithRefreshToken() {
        boolean relogin = false;
        try {
            tokenManager.onAuthenticationFailed();
            relogin = true;
        } catch (BackendException e) {
            // Do nothing
        }
        return relogin;
    }

    /**
     * Bridges the upload command's callbacks to itemProgressListener, copying total and progress
     * on each change and reporting a finished call as true; each callback does nothing when no
     * item listener was given.
     */
    private class UploadListener extends BusinessProgressListener {

        @Override
        public void onCallFailed(Throwable fail) {
            if (itemProgressListener != null) {
                itemProgressListener.onCallFailed(fail);
            }
        }

        @Override
        public void onCallFinished() {
            if (itemProgressListener != null) {
                itemProgressListener.onCallFinished(true);
            }
        }

        @Override
        public void onProgressChanged() {
            if (itemProgressListener != null) {
                itemProgressListener.setTotalLength(getTotalLength());
                itemProgressListener.setProgress(getProgress());
                itemProgressListener.onProgressChanged();
            }
        }
    }
}
