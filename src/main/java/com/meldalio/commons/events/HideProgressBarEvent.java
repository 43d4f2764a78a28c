/*
 * Event with no data; receivers react to its type alone.
 */
package com.meldalio.commons.events;

public class HideProgressBarEvent {

	public HideProgressBarEvent() {
	}

}
