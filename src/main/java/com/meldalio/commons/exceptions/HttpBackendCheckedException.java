package com.meldalio.commons.exceptions;

/**
 * Checked exception to indicate that an error
 * occurred during a backend transaction.
 * 
 */
public class HttpBackendCheckedException extends HttpBackendException {
	private static final long serialVersionUID = 4022697617838157760L;
	
	/**
	 * Extends HttpBackendException, so catching that base also catches this; unrelated to
	 * BackendCheckedException.
	 */
	public HttpBackendCheckedException() {
		super();
	}
 
	public HttpBackendCheckedException(String detailMessage) {
		super(detailMessage);
	}
	
	public HttpBackendCheckedException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
	
	public HttpBackendCheckedException(Throwable cause) {
		super(cause);
	}
}
