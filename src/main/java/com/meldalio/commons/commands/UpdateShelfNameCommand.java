/*
 * Renames one shelf through the adapter on the caller's thread and posts the adapter's boolean
 * result to a callback on the UI thread through the CommandUIRunner singleton. If the adapter
 * throws DuplicateShelfNameException, no callback is posted, so the caller learns of the failure
 * only through the exception.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.ShelfNameUpdatedCallback;
import com.meldalio.commons.ui.runner.CommandUIRunner;

public class UpdateShelfNameCommand implements Command {

    @Override
    public void execute() throws DuplicateShelfNameException {
        boolean status = adapter.updateShelfName(shelfId, shelfNewName);
        notifyCompleted(status);
    }

    private final String shelfId;
    private final String shelfNewName;

    private final ShelfNameUpdatedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    public UpdateShelfNameCommand(String shelfId, String shelfName, ShelfNameUpdatedCallback shelfNameUpdatedCallback, AbstractShelvesDbAdapter adapter) {
        this.shelfId = shelfId;
        this.shelfNewName = shelfName;
        this.shelfCallback = shelfNameUpdatedCallback;
        this.adapter = adapter;
    }

    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            public void run() {
                // The callback is called without a null check, so it has to be supplied.
                shelfCallback.onCommandCompleted(status);
            }
        });
    }


}
