/*
 * Completion callback delivering a List of Shelf; errors use onCommandError.
 */
package com.meldalio.commons.interfaces;

import com.meldalio.commons.model.Shelf;

import java.util.List;

public interface ShelvesLoaderCallback extends Callback {

	public void onCommandCompleted(List<Shelf> shelves);

}
