/*
 * Callback interface that receives the built shelves when a command completes.
 */
package de.meldalio.mesh.business.interfaces;

import com.meldalio.commons.model.Shelf;

import java.util.List;

public interface BuildShelvesCallback {

	public void onCommandCompleted(List<Shelf> results);

}
