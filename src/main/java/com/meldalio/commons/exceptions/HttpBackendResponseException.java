package com.meldalio.commons.exceptions;

/**
 * Used in case of a response error.
 * 
 * 
 */
public class HttpBackendResponseException extends HttpBackendException {

	private static final long serialVersionUID = 3064994669938965851L;

	/**
	 * These three default to "invalid" and change only through the three-string constructor.
	 */
	private String errorName = "invalid";

	private String errorCode = "invalid";

	private String errorMessage = "invalid";

	/**
	 * Stays 0 unless set by the (int, String) constructor or setStatusCode.
	 */
	private int statusCode = 0;

	public HttpBackendResponseException() {
		super();
	}

	public HttpBackendResponseException(int statusCode, String message) {
		super(message);
		setStatusCode(statusCode);
	}

	public HttpBackendResponseException(String message) {
		super(message);
	}

	/**
	 * Passes no message to super, so getMessage returns null; errorTrace is kept in errorName and
	 * returned by getErrorTrace.
	 */
	public HttpBackendResponseException(String errorCode, String errorMessage, String errorTrace) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorName = errorTrace;
	}

	public HttpBackendResponseException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns the error code
	 * 
	 * @return the error code
	 */
	public synchronized String getErrorCode() {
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
	 * Returns the error trace
	 * 
	 * @return the error trace
	 */
	public synchronized String getErrorTrace() {
		return errorName;
	}

	/**
	 * Returns the response-code as integer
	 * 
	 * @return the HTTP status code (e.g. not found = 404)
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Set the response-code as integer
	 * 
	 * @param statusCode the HTTP status code (e.g. not found = 404)
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
