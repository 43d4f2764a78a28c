/*
 * Adds a list of shelf items to one shelf through the database adapter and passes the shelf the
 * adapter returns to a callback. execute does the write on the thread that calls it, then
 * notifyCompleted delivers the result. If the adapter throws, execute leaves before
 * notifyCompleted, so the callback is not called on failure.
 */
package com.meldalio.commons.commands;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.UiRunner;

import java.util.ArrayList;
import java.util.List;

public class AddShelfContentCommand implements Command {

    @Override
    public void execute() throws Exception {
        // The callback receives the shelf object the adapter returns.
        Shelf shelf = adapter.addItemsToShelf(shelfId, items);
        notifyCompleted(shelf);
    }

    private List<ShelfItem> items = new ArrayList<ShelfItem>();


    private void notifyCompleted(final Shelf shelf) {
        // With no runner, the callback runs on whatever thread called execute; with a runner, the
        // call is posted through it instead.
        if (uiRunnable == null) {
            addContentToShelfCallback.onCommandCompleted(shelf);
        } else {
            uiRunnable.enqueuOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addContentToShelfCallback.onCommandCompleted(shelf);
                }
            });
        }
    }

    private final AddContentToShelfCallback addContentToShelfCallback;

    private final String shelfId;

    private final AbstractShelvesDbAdapter adapter;

    private final UiRunner uiRunnable;



    public AddShelfContentCommand(final String shelfId, final List<ShelfItem> items, AbstractShelvesDbAdapter adapter, 
                                  AddContentToShelfCallback addContentToShelfCallback, UiRunner uiRunnable) {
        this.shelfId = shelfId;
        this.items = items;
        this.adapter = adapter;
        this.addContentToShelfCallback = addContentToShelfCallback;
        this.uiRunnable = uiRunnable;
    }



}
