/*
 * HTTP-family exception whose only constructor passes one fixed message to the superclass.
 */
package com.meldalio.commons.exceptions;

public class HttpBackendNoNetworkException extends HttpBackendException {

	private static final long serialVersionUID = -45861446244029254L;

	public HttpBackendNoNetworkException() {
		super("There is no network connection");
	}

}
