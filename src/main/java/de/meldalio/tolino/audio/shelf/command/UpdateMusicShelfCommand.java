/*
 * Rebuilds the music shelf from the locally stored releases. execute fetches them through
 * LocalContentFacade, passes the list to the database helper, and then signals completion. The
 * callback is optional. When it is present, it fires after the update, on the UI thread if that
 * was requested at construction and otherwise on the thread running execute.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.LocalContentFacade;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.common.persistence.beans.LocalBeanRelease;
import de.meldalio.tolino.audio.shelf.listener.LocalShelfCallback;

import java.util.List;

public class UpdateMusicShelfCommand implements Command {

    private final LocalShelfCallback callback;
    private final boolean runOnUiThread;
    private final TolinoDbHelper adapter;

    public UpdateMusicShelfCommand(LocalShelfCallback callback, boolean runOnUiThread, TolinoDbHelper adapter) {
        this.callback = callback;
        this.runOnUiThread = runOnUiThread;
        this.adapter = adapter;
    }

    @Override
    public void execute() throws Exception {
        List<LocalBeanRelease> releases = LocalContentFacade.getAllReleases(false);
        updateShelfFromReleases(releases);
    }

    private void notifyCommandCompleted() {
        // A null callback is allowed and just skips the notification.
        if (callback != null) {
            if (runOnUiThread) {
                CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCommandCompleted();
                    }
                });
            } else {
                callback.onCommandCompleted();
            }
        }
    }

    private void updateShelfFromReleases(List<LocalBeanRelease> releases) {
        // Notification comes after the update, so the listener sees the finished shelf. If the
        // helper throws, no callback is sent and the exception leaves execute.
        adapter.updateShelfFromReleases(releases);
        notifyCommandCompleted();
    }
}
