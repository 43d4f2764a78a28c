/*
 * Event with no data; its type alone is the signal receivers react to.
 */
package com.meldalio.commons.events;

public class ActivateEmptyShelfModeEvent {

	public ActivateEmptyShelfModeEvent() {
	}

}
