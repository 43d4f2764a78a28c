/*
 * Callback receiving the loaded list of shelves when the loading command completes.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.model.Shelf;

import java.util.List;

public interface ShelvesLoaderCallback extends Callback {

    void onCommandCompleted(List<Shelf> shelves);

}
