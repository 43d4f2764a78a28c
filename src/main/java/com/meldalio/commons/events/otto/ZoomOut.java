package com.meldalio.commons.events.otto;

/**
 * this will trigger a zoom out
 *
 */
public class ZoomOut {
	/**
	 * No payload; the event type alone triggers the zoom out.
	 */
	public ZoomOut() {
	}
}
