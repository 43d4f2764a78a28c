/*
 * Uploads each deliverable that has local content, one after another, through CommandUploadFile.
 * An optional overall listener counts uploaded items, and an optional per-item listener is told
 * which deliverable is current and receives that upload's progress through the inner
 * UploadListener. The thread's interrupt flag is checked before the loop and after each item, so
 * an interruption stops the run before the next deliverable rather than in the middle of an
 * upload. Exceptions thrown by an upload are not caught here and end the whole run; otherwise the
 * result is always true.
 */
package de.meldalio.mesh.business.command.backend;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessProgressListener;

import java.util.List;

public class CleaningCommandUploadContentList implements CleaningCommand<Boolean> {

    private final BusinessBaseItemProgressListener<Boolean> itemProgressListener;
    private final BusinessBaseProgressListener<Boolean> overallProgressListener;
    private final AuthenticationInterface tokenManager;
    private final List<BeanDeliverable> deliverables;

    public CleaningCommandUploadContentList(List<BeanDeliverable> deliverables,
            BusinessBaseItemProgressListener<Boolean> itemProgressListener,
            BusinessBaseProgressListener<Boolean> overallProgressListener,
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
        // A null or empty list counts as success and leaves both listeners untouched.
        if (deliverables == null || deliverables.isEmpty()) {
            return true;
        }

        // isInterrupted reads the flag without clearing it, so the interrupt stays visible to the
        // caller.
        boolean interrupted = Thread.currentThread().isInterrupted();
        if (overallProgressListener != null) {
            // The total counts every entry, but only uploaded ones add progress, so with three
            // deliverables of which one has no local content the overall progress ends at 2 of 3.
            overallProgressListener.setTotalLength(deliverables.size());
            overallProgressListener.setProgress(0);
            overallProgressListener.onProgressChanged();
        }

        for (BeanDeliverable deliverable : deliverables) {
            if (interrupted) {
                break;
            }

            // The per-item listener is reset to 0 of 0 for every entry, including null entries and
            // ones that are skipped for lacking local content.
            if (itemProgressListener != null) {
                itemProgressListener.setCurrentDeliverable(deliverable);
                itemProgressListener.onCurrentDeliverableChanged();
                itemProgressListener.setTotalLength(0);
                itemProgressListener.setProgress(0);
                itemProgressListener.onProgressChanged();
            }

            // Null entries and deliverables without local content are skipped silently; no failure
            // is reported for them.
            if (deliverable != null && deliverable.hasLocalContent()) {
                CommandUploadFile uploadFileCommand = new CommandUploadFile(tokenManager,
                        deliverable, new UploadListener());
                uploadFileCommand.execute();
                if (overallProgressListener != null) {
                    overallProgressListener.addProgress(1);
                }
            }
            // The flag is re-read only after the current item is done, so an interrupt raised
            // during an upload lets that upload finish.
            interrupted = Thread.currentThread().isInterrupted();
        }
        return true;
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
