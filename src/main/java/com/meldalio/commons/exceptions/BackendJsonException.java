/*
 * Backend exception subtype that adds no state; its no-argument constructor implicitly calls
 * super(), which leaves message and cause null.
 */
package com.meldalio.commons.exceptions;

public class BackendJsonException extends BackendException {

	private static final long serialVersionUID = -8670829910949407993L;

	public BackendJsonException() {
	}

	public BackendJsonException(String message) {
		super(message);
	}

	public BackendJsonException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public BackendJsonException(Throwable throwable) {
		super(throwable);
	}

}
