/*
 * Deletes the given shelves by collecting their ids and passing them to the adapter in one call,
 * then posts the boolean result to the callback on the UI thread.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;

import java.util.Arrays;

/**
 * Command to delete shelves
 */
public class DeleteShelvesCommand implements Command {


    private final Shelf[] shelves;
    private final ShelfDeletedCallback shelvesDeletedCallback;
    private TolinoDbHelper adapter;

    /**
     * Shelves are varargs and come last; with none given, an empty id list is passed to the
     * adapter.
     */
    public DeleteShelvesCommand(ShelfDeletedCallback shelvesDeletedCallback, TolinoDbHelper adapter,Shelf... shelves) {
        this.shelves = shelves;
        this.shelvesDeletedCallback = shelvesDeletedCallback;
        this.adapter = adapter;
    }
        
    @Override
    public void execute() throws Exception {
        String[] shelvesId = getShelfIds(shelves);
        boolean status = adapter.deleteShelves(Arrays.asList(shelvesId));
        notifyCompleted(status);
    }

    /**
     * Copies each shelf's id into an array of the same length, keeping the input order.
     */
    private String[] getShelfIds(Shelf[] shelves) {
        int i = 0;
        String[] shelvesId = new String[shelves.length];
        for (Shelf shelf:shelves) {
            shelvesId[i] = shelf.getId();
            i += 1;
        }
        return shelvesId;
    }


    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread without a null check, so a callback must be supplied.
                shelvesDeletedCallback.onCommandCompleted(status);
            }
        });        
    }
}
