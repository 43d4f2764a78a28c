package com.meldalio.commons.events;

/**
 * This event will be fired when the user tries to create, delete or dismiss
 * a book mark.
 * 
 */
public class EpubMarkEvent {

	public enum Type {
		CREATE, DELETE, DISMISS
	}

	private Type type;

	/**
	 * The type is stored as passed; null is not rejected.
	 */
	public EpubMarkEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

}
