/*
 * Creates and stores a new empty shelf with the given name and type under a random UUID, then
 * hands the shelf to the callback on the UI thread. A duplicate name aborts the command with
 * DuplicateShelfNameException before any callback runs.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.shelf.listener.ShelfCreatedCallback;

import java.util.ArrayList;
import java.util.UUID;

public class CreateNewShelfCommand implements Command {
    
    private final String name;
    private final ShelfCreatedCallback shelfCallback;
    private Shelf.ShelfType type;
    private  TolinoDbHelper adapter;
    private boolean updateId;

    public CreateNewShelfCommand(String name, ShelfCreatedCallback shelfCreatedCallback, Shelf.ShelfType type,
            TolinoDbHelper adapter, boolean updateId) {
        this.name = name;
        this.type = type;
        this.shelfCallback = shelfCreatedCallback;
        this.adapter = adapter;
        this.updateId = updateId;
    }
        
    @Override
    public void execute() throws DuplicateShelfNameException {
        String id = UUID.randomUUID().toString();
        final Shelf shelf = new Shelf(id, name, type, new ArrayList<ShelfItem>());
        // If insertOrUpdateShelf throws DuplicateShelfNameException, it propagates out of execute
        // and the callback is never called.
        long newId = adapter.insertOrUpdateShelf(shelf);
        // When updateId is set, the UUID is replaced by the id returned from the database insert,
        // so the callback sees the stored id rather than the generated one.
        if (updateId) {
            shelf.setId(String.valueOf(newId));
        }
        notifyCompleted(shelf);
    }
    
    private void notifyCompleted(final Shelf shelf) {
        // Delivery always goes through the UI thread, and the callback is called without a null
        // check, so one must be given.
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            @Override
            public void run() {
                shelfCallback.onCommandCompleted(shelf);
            }
        });        
    }
}
