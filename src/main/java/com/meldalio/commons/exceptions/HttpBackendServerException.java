package com.meldalio.commons.exceptions;

/**
 * Used in case of a server error.
 * 
 * 
 */
public class HttpBackendServerException extends HttpBackendException {

	private static final long serialVersionUID = 8446224728921051164L;

	private String errorName = "invalid";
	/**
	 * The String and Throwable constructors set none of these fields, so -1 and "invalid" remain.
	 */
	private int errorCode = -1;
	private String errorMessage = "invalid";

	/**
	 * Passes no message to super, so getMessage returns null and errorName stays "invalid".
	 */
	public HttpBackendServerException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public HttpBackendServerException(int errorCode, String errorMessage, String errorName) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorName = errorName;
	}

	public HttpBackendServerException(String message) {
		super(message);
	}

	public HttpBackendServerException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public HttpBackendServerException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Returns the error code
	 * 
	 * @return the error code
	 */
	public synchronized int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the error message
	 * 
	 * @return the error message
	 */
	public synchronized String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Returns the error name
	 * 
	 * @return the error name
	 */
	public synchronized String getErrorName() {
		return errorName;
	}

}
