/*
 * Event with one flag, fixed at construction, telling whether the progress bar may be cancelled.
 */
package com.meldalio.commons.events;

public class ShowProgressBarEvent {

	private boolean isCancelable;

	public ShowProgressBarEvent(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

}
