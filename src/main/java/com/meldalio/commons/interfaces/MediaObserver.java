/*
 * Listener given an event kind and the affected media as an untyped Object.
 */
package com.meldalio.commons.interfaces;

public interface MediaObserver {
	
	public enum EventType {
		CREATE, DELETE, MODIFY, UNKNOWN
	}
	
	public void onChange(EventType eventType, Object media);

}
