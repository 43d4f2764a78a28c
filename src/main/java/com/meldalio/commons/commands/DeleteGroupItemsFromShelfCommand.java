/*
 * Deletes the items with the given ids from one shelf through the adapter and posts the adapter's
 * boolean result to a callback on the UI thread through the CommandUIRunner singleton. The
 * deletion runs on the thread that calls execute; only the notification moves to the UI thread,
 * and it is skipped when no callback was given.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.List;

public class DeleteGroupItemsFromShelfCommand implements Command {

    @Override
    public void execute() throws Exception {
        boolean status = adapter.deleteItemsFromShelf(shelfId, shelfItemsIds);
        notifyCompleted(status);
    }

    private final String shelfId;
    private final List<String> shelfItemsIds;
    private final ShelfContentDeletedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public DeleteGroupItemsFromShelfCommand(String shelfId, List<String> shelfItemsIds, ShelfContentDeletedCallback shelfDeletedCallback, AbstractShelvesDbAdapter adapter) {
        this.shelfId = shelfId;
        this.shelfItemsIds = shelfItemsIds;
        this.shelfCallback = shelfDeletedCallback;
        this.adapter = adapter;
    }

    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            public void run() {
                if (shelfCallback != null) {
                    shelfCallback.onCommandCompleted(status);
                }
            }
        });
    }

}
