/*
 * Callback with a single completion signal that carries no data.
 */
package de.meldalio.tolino.audio.shelf.listener;

import com.meldalio.commons.interfaces.Callback;

public interface LocalShelfCallback extends Callback {

    void onCommandCompleted();
}
