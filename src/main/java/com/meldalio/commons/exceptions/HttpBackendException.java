/*
 * Checked base of the HTTP backend exceptions, separate from the backend family; constructors
 * forward unchanged to Exception, so message and cause work as in the standard library.
 */
package com.meldalio.commons.exceptions;

public class HttpBackendException extends Exception {

	private static final long serialVersionUID = 4022697617838157760L;

	public HttpBackendException() {
		super();
	}

	public HttpBackendException(String detailMessage) {
		super(detailMessage);
	}

	public HttpBackendException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpBackendException(Throwable throwable) {
		super(throwable);
	}
}
