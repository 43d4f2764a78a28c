/*
 * Checked base of the backend exceptions; each constructor forwards unchanged to the matching
 * Exception constructor, so message and cause work as in the standard library.
 */
package com.meldalio.commons.exceptions;

public class BackendException extends Exception {

	private static final long serialVersionUID = 4022697617838157760L;

	public BackendException() {
		super();
	}

	public BackendException(String detailMessage) {
		super(detailMessage);
	}

	public BackendException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BackendException(Throwable throwable) {
		super(throwable);
	}
}
