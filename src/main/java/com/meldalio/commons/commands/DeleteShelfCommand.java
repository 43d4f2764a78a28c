/*
 * Deletes one shelf by id through the adapter on the caller's thread and posts the adapter's
 * boolean result to a callback on the UI thread through the CommandUIRunner singleton.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

public class DeleteShelfCommand implements Command {

    @Override
    public void execute() throws Exception {
        boolean status = adapter.deleteShelf(shelfId);
        notifyCompleted(status);
    }

    private final String shelfId;
    private final ShelfDeletedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public DeleteShelfCommand(String shelfId, ShelfDeletedCallback shelfDeletedCallback, AbstractShelvesDbAdapter adapter) {
        this.shelfId = shelfId;
        this.shelfCallback = shelfDeletedCallback;
        this.adapter = adapter;
    }

    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            public void run() {
                // The callback is called without a null check, so it has to be non-null.
                shelfCallback.onCommandCompleted(status);
            }
        });

    }

}
