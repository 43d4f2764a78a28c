/*
 * Loads the default shelves for one shelf type through the adapter and passes the list to a
 * callback. The constructor's runOnUiThread flag decides how the result is delivered: true posts
 * the call through the CommandUIRunner singleton, and false calls the callback directly on the
 * thread running execute.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelvesLoaderCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.List;

public class LoadDefaultShelvesCommand implements Command {

    @Override
    public void execute() throws Exception {

        // The second argument is the literal true; its meaning is decided by the adapter.
        List<Shelf> shelves = adapter.getDefaultShelvesForMediaType(shelfType, true);

        notifyCompleted(shelves);
    }

    private final ShelvesLoaderCallback callback;

    private final boolean runOnUi;
    private Shelf.ShelfType shelfType;

    private AbstractShelvesDbAdapter adapter;


    public LoadDefaultShelvesCommand(ShelvesLoaderCallback callback, boolean runOnUiThread, Shelf.ShelfType shelfType, AbstractShelvesDbAdapter adapter) {
        this.callback = callback;
        this.runOnUi = runOnUiThread;
        this.shelfType = shelfType;
        this.adapter =adapter;
    }

    private void notifyCompleted(final List<Shelf> shelves) {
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
