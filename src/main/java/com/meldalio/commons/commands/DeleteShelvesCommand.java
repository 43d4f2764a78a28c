/*
 * Deletes several shelves in one adapter call. execute collects the id of each passed shelf into
 * an array, wraps the array as a list and passes it to the adapter. It then posts the boolean
 * result to a callback on the UI thread through the CommandUIRunner singleton.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.Arrays;

public class DeleteShelvesCommand implements Command {

    @Override
    public void execute() throws Exception {
        String[] shelvesId = getShelfIds(shelves);
        boolean status = adapter.deleteShelves(Arrays.asList(shelvesId));
        notifyCompleted(status);
    }

    private final Shelf[] shelves;
    private final ShelfDeletedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public DeleteShelvesCommand(ShelfDeletedCallback shelfDeletedCallback, AbstractShelvesDbAdapter adapter, Shelf... shelves) {
        this.shelves = shelves;
        this.shelfCallback = shelfDeletedCallback;
        this.adapter = adapter;
    }

    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            public void run() {
                shelfCallback.onCommandCompleted(status);
            }
        });

    }

    /**
     * Keeps the input order, so shelves {A, B} give ids {A.getId(), B.getId()}; a call with no
     * shelves yields an empty array.
     */
    private String[] getShelfIds(Shelf[] shelves) {
        int i = 0;
        String[] shelvesId = new String[shelves.length];
        for (Shelf shelf : shelves) {
            shelvesId[i] = shelf.getId();
            i++;
        }
        return shelvesId;
    }

}
