/*
 * Deletes the given item ids through the adapter without naming a shelf, unlike
 * DeleteGroupItemsFromShelfCommand, and posts the boolean result to a callback on the UI thread
 * through the CommandUIRunner singleton. The callback is optional: when it is null, the result is
 * dropped.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.List;

public class DeleteItemsFromShelvesComand implements Command {

    @Override
    public void execute() throws Exception {
        boolean status = adapter.deleteItemsFromShelves(shelfItemsIds);
        notifyCompleted(status);
    }

    private final List<String> shelfItemsIds;
    private final ShelfContentDeletedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public DeleteItemsFromShelvesComand(List<String> shelfItemsIds, ShelfContentDeletedCallback shelfDeletedCallback, AbstractShelvesDbAdapter adapter) {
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
