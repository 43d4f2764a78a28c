/*
 * Saves shelves with changed names through the database helper and reports the helper's boolean
 * result to an optional callback. The report always goes to the UI thread, whatever thread ran
 * execute.
 */
package de.meldalio.tolino.audio.shelf.command;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.shelf.listener.ShelfNameUpdatedCallback;

public class UpdateShelvesNameCommand implements Command {

	private final Shelf[] shelves;
	private final ShelfNameUpdatedCallback shelfCallback;
	private TolinoDbHelper adapter;

	public UpdateShelvesNameCommand(ShelfNameUpdatedCallback shelfNameUpdatedCallback, TolinoDbHelper adapter, Shelf... shelves) {
		this.shelves = shelves;
		this.shelfCallback = shelfNameUpdatedCallback;
		this.adapter = adapter;
	}

	@Override
	public void execute() throws DuplicateShelfNameException {
		final boolean status = adapter.updateShelves(shelves);
		notifyCompleted(status);
	}

	/**
	 * status is final so the anonymous Runnable can capture it. The null check on the callback
	 * happens later, on the UI thread, when the runnable runs.
	 */
	private void notifyCompleted(final boolean status) {
		CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (shelfCallback != null) {
					shelfCallback.onCommandCompleted(status);
				}
			}
		});
	}


}
