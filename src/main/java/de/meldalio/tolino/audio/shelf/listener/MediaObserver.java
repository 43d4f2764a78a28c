/*
 * Observer told about media changes through an event type and an untyped payload.
 */
package de.meldalio.tolino.audio.shelf.listener;

public interface MediaObserver {
	
	enum EventType {
		
		CREATE, DELETE, MODIFY, UNKNOWN
		
		
	}
	
	void onChange(EventType type, Object data);
	
	
}
