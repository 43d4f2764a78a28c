/*
 * HTTP-family exception whose only constructor always passes the same fixed message upward.
 */
package com.meldalio.commons.exceptions;

/**
 * There is no SDCard
 * 
 * 
 */
public class HttpBackendNoSDCardException extends HttpBackendException {

	private static final long serialVersionUID = -45861446244029254L;

	public HttpBackendNoSDCardException() {
		super("There is no SDCard");
	}

}
