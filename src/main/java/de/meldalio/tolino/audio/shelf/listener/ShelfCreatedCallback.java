/*
 * Callback handing back the Shelf produced when the command completes.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.model.Shelf;

public interface ShelfCreatedCallback extends Callback {

    void onCommandCompleted(Shelf shelf);
}
