package com.meldalio.commons.exceptions;

/**
 * Checked exception to indicate that an error
 * occurred during a backend transaction. 
 * 
 */
public class BackendCheckedException extends BackendException {
	private static final long serialVersionUID = 4022697617838157760L;
	
	/**
	 * Extends BackendException, so a catch of BackendException also catches this type.
	 */
	public BackendCheckedException() {
		super();
	}
 
	public BackendCheckedException(String detailMessage) {
		super(detailMessage);
	}
	
	public BackendCheckedException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
	
	public BackendCheckedException(Throwable cause) {
		super(cause);
	}

}
