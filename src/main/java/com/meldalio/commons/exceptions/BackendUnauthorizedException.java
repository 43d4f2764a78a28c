/*
 * Authentication-failure exception that keeps its own message and an HTTP code; getMessage returns
 * the field, so the superclass message stays null and unused.
 */
package com.meldalio.commons.exceptions;

/**
 * Used in case of a authentication error.
 * 
 * 
 */
public class BackendUnauthorizedException extends BackendCheckedException {

	private static final long serialVersionUID = 1L;

	private String message = "";

	/**
	 * Stays -1 unless the two-argument constructor supplies a code, so -1 marks an absent code.
	 */
	private int httpReturnCode = -1;

	public BackendUnauthorizedException() {
		super();
	}
 
	public BackendUnauthorizedException(String detailMessage) {
		this.message = detailMessage;
	}
	
	public BackendUnauthorizedException(String message, int httpReturnCode){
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
