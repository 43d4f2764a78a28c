/*
 * Writes the names of several shelves in one adapter call, passing the Android Context along, and
 * posts the boolean result to a callback on the UI thread through the CommandUIRunner singleton.
 * The shelf array goes to the adapter as given, without the id extraction that
 * DeleteShelvesCommand does. If the adapter throws, nothing is posted.
 */
package com.meldalio.commons.commands;

import android.content.Context;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.ShelfNameUpdatedCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

public class UpdateShelvesNameCommand implements Command {

    @Override
    public void execute() throws DuplicateShelfNameException {
        boolean status = adapter.updateShelvesNames(context, shelves);
        notifyCompleted(status);
    }

    private final Shelf[] shelves;

    private final ShelfNameUpdatedCallback shelfCallback;

    private AbstractShelvesDbAdapter adapter;

    private Context context;

    public UpdateShelvesNameCommand(ShelfNameUpdatedCallback shelfNameUpdatedCallback, Context context, AbstractShelvesDbAdapter adapter, Shelf... shelves) {
        this.shelves = shelves;
        this.shelfCallback = shelfNameUpdatedCallback;
        this.adapter = adapter;
        this.context = context;
    }

    private void notifyCompleted(final boolean status) {
        CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {
            public void run() {
                // A null callback is allowed; the result is then dropped.
                if (shelfCallback != null) {
                    shelfCallback.onCommandCompleted(status);
                }
            }
        });
    }


}
