/*
 * Event with no data; its class alone carries the message to receivers.
 */
package com.meldalio.commons.events;

public class RestoreContentEvent {

	public RestoreContentEvent() {
	}

}
