package com.meldalio.commons.exceptions;

/**
 * Used in case of a wrong user.
 * 
 * 
 */
public class BackendWrongUserException extends BackendException {

	private static final long serialVersionUID = -1477864830309909294L;

	/**
	 * Stays 0 unless the (int, String) constructor is used; getErrorCode returns this value.
	 */
	private int statusCode;

	public BackendWrongUserException() {
		super();
	}

	public BackendWrongUserException(int statusCode, String errorMessage) {
		super(errorMessage);
		this.statusCode = statusCode;
	}

	public BackendWrongUserException(String message) {
		super(message);
	}

	public BackendWrongUserException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns the status code.
	 * 
	 * @return the status code
	 */
	public synchronized int getErrorCode() {
		return statusCode;
	}

}
