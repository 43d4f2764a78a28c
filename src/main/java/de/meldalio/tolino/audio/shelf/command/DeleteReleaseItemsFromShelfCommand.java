/*
 * Removes the given items from one shelf through the persistence adapter, then reports the
 * adapter's boolean result to the callback on the UI thread. A null callback is allowed.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;

import java.util.List;

/**
 * Command to delete Releases from a Shelf
 */
public class DeleteReleaseItemsFromShelfCommand implements Command {


    private final String shelfId;
    private final List<String> shelfItemsIds;
    private final ShelfContentDeletedCallback shelfCallback;
    private TolinoDbHelper adapter;

    public DeleteReleaseItemsFromShelfCommand(String shelfId,List<String> shelfItemsIds, ShelfContentDeletedCallback shelfDeletedCallback, TolinoDbHelper adapter) {
        this.shelfId = shelfId;
        this.shelfItemsIds = shelfItemsIds;
        this.shelfCallback = shelfDeletedCallback;
        this.adapter = adapter;
    }

    @Override
    public void execute() throws Exception {
        // The adapter's boolean is passed to the callback unchanged; this command adds no meaning
        // of its own to it.
        final boolean status = adapter.deleteItemsFromShelf(shelfId,shelfItemsIds);
        notifyCompleted(status);
    }


    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the UI-thread task, so the deletion still happens and
                // only the notice is skipped.
                if (shelfCallback != null) {
                    shelfCallback.onCommandCompleted(status);
                }
            }
        });
    }
    

}
