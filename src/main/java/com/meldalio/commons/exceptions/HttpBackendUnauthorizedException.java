/*
 * Authentication-failure exception in the HTTP family that holds its own message and HTTP code;
 * getMessage returns the field and leaves the superclass message unused.
 */
package com.meldalio.commons.exceptions;

/**
 * Used in case of a authentication error.
 * 
 * 
 */
public class HttpBackendUnauthorizedException extends HttpBackendCheckedException {

	private static final long serialVersionUID = 1L;

	private String message = "";

	/**
	 * Stays -1 unless the two-argument constructor supplies a code.
	 */
	private int httpReturnCode = -1;

	public HttpBackendUnauthorizedException() {
		super();
	}
 
	public HttpBackendUnauthorizedException(String detailMessage) {
		this.message = detailMessage;
	}
	
	public HttpBackendUnauthorizedException(String message, int httpReturnCode){
		this(message);
		this.httpReturnCode = httpReturnCode;
	}

	public int getHttpReturnCode() {
		return httpReturnCode;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
