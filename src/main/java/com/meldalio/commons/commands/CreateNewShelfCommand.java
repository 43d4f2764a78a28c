/*
 * Creates a new, empty shelf with a random UUID as its id, stores it through the adapter and posts
 * the shelf to a callback on the UI thread through the CommandUIRunner singleton. When updateId is
 * set, the id is replaced with the value the adapter's insert returns before the callback sees it.
 * An exception from the adapter stops execute before any callback is posted.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.ShelfCreatedCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.ArrayList;
import java.util.UUID;

public class CreateNewShelfCommand implements Command {

    @Override
    public void execute() throws DuplicateShelfNameException {
        String id = UUID.randomUUID().toString();
        Shelf shelf = new Shelf(id, name, type, new ArrayList());
        long newId = adapter.insertOrUpdateShelf(shelf);
        // For example, if the adapter returns 42, the UUID id becomes "42"; with updateId false
        // the UUID stays.
        if(updateId) {
            shelf.setId(String.valueOf(newId));
        }
        notifyCompleted(shelf);

    }

    private boolean updateId;

    private final String name;
    private Shelf.ShelfType type;
    private final ShelfCreatedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public CreateNewShelfCommand(String name, ShelfCreatedCallback shelfCreatedCallback, Shelf.ShelfType type, AbstractShelvesDbAdapter adapter, boolean updateId) {
        this.name = name;
        this.type = type;
        this.shelfCallback = shelfCreatedCallback;
        this.adapter = adapter;
        this.updateId = updateId;
    }

    private void notifyCompleted(final Shelf shelf) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            @Override
            public void run() {
                shelfCallback.onCommandCompleted(shelf);
            }
        });
    }

}
