/*
 * Loads the shelves of one type through the adapter, passing the includeDefaultShelves flag and a
 * shelf id along, and hands the list to a callback. With runOnUi set, the callback is posted
 * through the CommandUIRunner singleton to the UI thread. Otherwise it runs directly on the thread
 * that called execute, so a caller on a worker thread receives the results there.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelvesLoaderCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.List;

public class LoadShelvesCommand implements Command {

    @Override
    public void execute() throws Exception {

        List<Shelf> shelves = adapter.getShelvesByType(shelfType, includeDefaultShelves, shelfId);

        notifyCompleted(shelves);
    }

    private final ShelvesLoaderCallback callback;

    /**
     * Passed unchanged to the adapter, which decides how it is used.
     */
    private String shelfId;

    private Shelf.ShelfType shelfType;

    private final boolean runOnUi;
    private final boolean includeDefaultShelves;

    private AbstractShelvesDbAdapter adapter;


    public LoadShelvesCommand(ShelvesLoaderCallback callback, boolean runOnUiThread, boolean includeDefaultShelves, String shelfId, Shelf.ShelfType shelfType, AbstractShelvesDbAdapter adapter) {
        this.callback = callback;
        this.runOnUi = runOnUiThread;
        this.includeDefaultShelves = includeDefaultShelves;
        this.shelfId = shelfId;
        this.shelfType = shelfType;
        this.adapter = adapter;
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
