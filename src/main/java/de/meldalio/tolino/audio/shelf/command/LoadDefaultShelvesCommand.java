package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.shelf.listener.ShelvesLoaderCallback;

import java.util.List;

/**
 * Command to load all default Shelves
 */
public class LoadDefaultShelvesCommand implements Command {
    private final ShelvesLoaderCallback callback;
    private final boolean runOnUi;
    private TolinoDbHelper adapter;
    private Shelf.ShelfType shelfType;

    /**
     * constructor call with information
     * @param callback ShelvesLoaderCallback callback to deliver result to
     * @param runOnUiThread flag indicating if callback shall be called on ui thread
     * @param shelfType shelf type to load
     * @param adapter TolinoDbHelper persistence adapter
     */
    public LoadDefaultShelvesCommand(ShelvesLoaderCallback callback, boolean runOnUiThread, Shelf.ShelfType shelfType, TolinoDbHelper adapter) {

        this.callback = callback;
        this.runOnUi = runOnUiThread;
        this.shelfType = shelfType;
        this.adapter = adapter;
    }
        
    /**
     * The loaded list is handed to the callback as is, with no copy or filtering here.
     */
    @Override
    public void execute() throws Exception {
        final List<Shelf> shelves = adapter.getDefaultShelvesForMediaType(shelfType, true);
        notifyCompleted(shelves);                
    }
    
    /**
     * If runOnUi is false, the callback runs on the thread that executed the command. If true, it
     * is enqueued on the UI thread. The callback must not be null in either case.
     */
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
