package com.meldalio.commons.events.otto;

/**
 * this will trigger the cancel of the dialog
 *
 */
public class DialogCancelEvent {
	/**
	 * No payload; the event type alone triggers the cancel.
	 */
	public DialogCancelEvent() {
	}
}
