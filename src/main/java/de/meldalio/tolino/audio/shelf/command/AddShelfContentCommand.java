package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.UiRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to add content to Shelves in background
 */
public class AddShelfContentCommand implements Command {

    /**
     * Starts as an empty list, but the constructor always replaces it with the caller's list.
     */
    private List<ShelfItem> items = new ArrayList<ShelfItem>();
    private final String shelfId;
    private final TolinoDbHelper adapter;
    private final AddContentToShelfCallback addContentToShelfCallback;
    private final UiRunner uiRunnable;



    /**
     * constructor call with information
     * @param shelfId id of the shelf
     * @param items items to add
     * @param adapter persistence adapter
     * @param addContentToShelfCallback callback to deliver result to
     * @param uiRunnable ui runner to use to enqueue calls on ui thread
     */
    public AddShelfContentCommand(String shelfId, List<ShelfItem> items, TolinoDbHelper adapter, AddContentToShelfCallback addContentToShelfCallback, UiRunner uiRunnable) {
        this.shelfId = shelfId;
        this.items = items;
        this.adapter = adapter;
        this.addContentToShelfCallback = addContentToShelfCallback;
        this.uiRunnable = uiRunnable;
    }


    /**
     * Persists the items, then reports the shelf returned by the adapter.
     */
    @Override
    public void execute() {
        Shelf shelf = adapter.addItemsToShelf(shelfId,items);
        notifyCompleted(shelf);
    }

    /**
     * With a UI runner the callback runs on the UI thread; without one it runs on the thread that
     * executed the command. The callback must not be null.
     */
    private void notifyCompleted(final Shelf shelf) {
        if (uiRunnable != null) {
            uiRunnable.enqueuOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addContentToShelfCallback.onCommandCompleted(shelf);
                }
            });
        } else {
            addContentToShelfCallback.onCommandCompleted(shelf);
        }
    }
}
