/*
 * Loads the shelves of one type from the database helper and hands the list to a callback. The
 * callback runs either on the thread that calls execute or is queued onto the UI thread. The
 * constructor fixes every query parameter, so each instance always runs the same query.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.shelf.listener.ShelvesLoaderCallback;

import java.util.List;

public class LoadShelvesCommand implements Command {

    private final ShelvesLoaderCallback callback;
    private final boolean runOnUi;
    private final boolean includeEmptyShelves;
    private String shelfId;
    private Shelf.ShelfType shelfType;
    private TolinoDbHelper adapter;

    public LoadShelvesCommand(ShelvesLoaderCallback callback, boolean runOnUiThread, boolean includeEmptyShelves, String shelfId, Shelf.ShelfType shelfType, TolinoDbHelper adapter) {
        this.callback = callback;
        this.runOnUi = runOnUiThread;
        this.includeEmptyShelves = includeEmptyShelves;
        this.shelfId = shelfId;
        this.shelfType = shelfType;
        this.adapter = adapter;
    }

    @Override
    public void execute() throws Exception {
        // The second argument is always true, while includeEmptyShelves and shelfId are passed
        // through unchanged from the constructor.
        List<Shelf> shelves = adapter.getShelvesByType(shelfType, true, includeEmptyShelves, shelfId);
        notifyCompleted(shelves);
    }

    private void notifyCompleted(final List<Shelf> shelves) {
        // The callback is invoked without a null check on both branches, so it has to be non-null.
        if (runOnUi) {
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callback.onCommandCompleted(shelves);
                }
            });
        } else {
            callback.onCommandCompleted(shelves);
        }
    }

}
