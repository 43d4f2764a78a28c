/*
 * Removes the given releases from every shelf in one adapter call, then posts the adapter's
 * boolean result to the callback on the UI thread.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;

import java.util.List;

/**
 * Command to delete releases from all shelves
 */
public class DeleteReleasesFromShelfCommand implements Command {


    private final List<String> shelfItemsIds;
    private final ShelfContentDeletedCallback shelfCallback;
    private TolinoDbHelper adapter;

    public DeleteReleasesFromShelfCommand(List<String> shelfItemsIds, ShelfContentDeletedCallback shelfDeletedCallback, TolinoDbHelper adapter) {
        this.shelfItemsIds = shelfItemsIds;
        this.shelfCallback = shelfDeletedCallback;
        this.adapter = adapter;
    }

    @Override
    public void execute() throws Exception {
        // The list is handed over as is; the adapter decides what an empty list means.
        final boolean status = adapter.deleteReleasesFromAllShelves(shelfItemsIds);
        notifyCompleted(status);
    }


    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is invoked without a null check, so one must always be supplied.
                shelfCallback.onCommandCompleted(status);
            }
        });
    }
    

}
