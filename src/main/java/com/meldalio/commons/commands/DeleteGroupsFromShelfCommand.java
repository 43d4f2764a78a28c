/*
 * Removes the groups named by the given ids from one shelf through the adapter, then posts the
 * boolean result to a callback on the UI thread through the CommandUIRunner singleton. The delete
 * itself runs on the caller's thread.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import java.util.List;

public class DeleteGroupsFromShelfCommand implements Command {

    @Override
    public void execute() throws Exception {
        boolean status = adapter.deleteGroupsFromShelf(shelfId, shelfItemsIds);
        notifyCompleted(status);
    }

    private final String shelfId;
    private final List<String> shelfItemsIds;
    private final ShelfContentDeletedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public DeleteGroupsFromShelfCommand(String shelfId, List<String> shelfItemsIds, ShelfContentDeletedCallback shelfDeletedCallback, AbstractShelvesDbAdapter adapter) {
        this.shelfId = shelfId;
        this.shelfItemsIds = shelfItemsIds;
        this.shelfCallback = shelfDeletedCallback;
        this.adapter = adapter;
    }

    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            public void run() {
                // The callback is called without a null check, so it must be non-null or the
                // posted runnable throws a NullPointerException on the UI thread.
                shelfCallback.onCommandCompleted(status);
            }
        });

    }

}
