package de.meldalio.tolino.audio.common;

import android.util.Log;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.business.command.BusinessCall;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.tolino.audio.cloud.audiobooks.tasks.CommandGetAudiobookSyncData;
import de.meldalio.tolino.audio.command.CommandInitializeApplication;
import de.meldalio.tolino.audio.common.persistence.TaskSynchronizeAudiobooksBookmarks;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;

/**
 * 
 * Central point of creation for all Mesh <-> Audio related commands and calls. This facade
 * provides methods for asynchronous tasks to be executed in background via the
 * {@link ServiceHelper}.
 * 
 */
public final class CommandFacade {

    /**
     * Initializes the application with Mesh by queueing a {@link CommandInitializeApplication} on
     * the {@link ServiceHelper} and executing it.
     * 
     * @param callback
     *            listener notified when the call has finished or failed
     * @param loadRecommendations
     *            passed on to the initialization command
     * @return call wrapping the queued command
     */
    public static BusinessCall initializeApplicationWithMesh(final BusinessServiceListener callback,
            final boolean loadRecommendations) {
        // The command is queued before execute() is triggered, so this run can pick it up.
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        final CommandInitializeApplication command = new CommandInitializeApplication(loadRecommendations);
        serviceHelper.addRequest(command, callback, true);
        serviceHelper.execute();
        // The returned call wraps the command after it has already been queued and started.
        final BusinessCall call = new BusinessCall(command);
        return call;
    }

    /**
     * Synchronizes audiobooks listended bookmarks offline- and onlinestorage.
     * 
     * @param audiobook
     *            audiobook to sync bookmarks for
     * @param tokenConnection
     *            used by the mesh call to authenticate
     */
    public static void synchronizeAudiobooksBookmarks(final LocalBeanRelease audiobook,
            final AuthenticationInterface tokenConnection) {
        // Only the token connection is checked. The audiobook is passed to the task as given, even
        // if null.
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        final ServiceCommand command = new TaskSynchronizeAudiobooksBookmarks(tokenConnection, audiobook);
        // One retry is allowed. A failure lowers the listener's counter, but the shown listener
        // does not send the command again.
        serviceHelper.addRequest(command, new OnBooksSynchronizedListener(tokenConnection, 1),
                true);
        serviceHelper.execute();
    }

    /**
     * Fetches the audiobook bookmark sync data and stores the time of this sync.
     * 
     * @param tokenConnection
     *            used by the mesh call to authenticate
     */
    public static void getAudiobooksBookmarks(final AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }
        // remember when the last sync was started
        ApplicationPreferencesManager.getInstance().setPrefAudioBookLastSyncDate(System.currentTimeMillis());
        final ServiceHelper serviceHelper = ServiceHelper.getInstance();
        final ServiceCommand command = new CommandGetAudiobookSyncData(tokenConnection);
        serviceHelper.addRequest(command, new OnBooksSynchronizedListener(tokenConnection, 1),
                true);
        serviceHelper.execute();
    }

    /**
     * Listener that logs the outcome of a synchronization call and counts down the remaining
     * retries on failure.
     */
    private static class OnBooksSynchronizedListener implements BusinessServiceListener {

        /**
         * Log output is produced only when Globals.DEBUG_MODE is set.
         */
        private static final String TAG = OnBooksSynchronizedListener.class.getSimpleName();

        /*
         * remaining retries of the synchronization
         */
        private int syncRetries;

        private final AuthenticationInterface tokenConnection;

        public OnBooksSynchronizedListener(final AuthenticationInterface tc, final int updateRetries) {
            this.tokenConnection = tc;
            this.syncRetries = updateRetries;
        }

        @Override
        public void onCallFailed(final Throwable fail) {
            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "Synchronization of ebook data failed.");
            }
            // The counter stops at zero and never becomes negative.
            if (this.syncRetries > 0) {
                this.syncRetries--;
            }
        }

        @Override
        public void onCallFinished() {
            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "ebook data successfully synchronized.");
            }
        }
    }
}
