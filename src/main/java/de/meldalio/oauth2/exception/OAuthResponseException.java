/*
 * Exception for an error reply whose body could not be read as expected, holding a detail message,
 * an HTTP status code, or a triple of error code, message and trace strings; HttpUtils throws it
 * when the ResponseInfo object is missing or malformed.
 */
package de.meldalio.oauth2.exception;

public class OAuthResponseException extends OAuthException {

	private static final long serialVersionUID = 3064994669938965851L;

	/**
	 * Unset string fields read as "invalid"; only the three-string constructor replaces them, and
	 * it stores errorTrace here, which getErrorTrace returns.
	 */
	private String errorName = "invalid";

	private String errorCode = "invalid";

	private String errorMessage = "invalid";
	private int statusCode = 0;

	public OAuthResponseException() {
		super();
	}

	public OAuthResponseException(int statusCode, String detailMessage) {
		super(detailMessage);
		setStatusCode(statusCode);
	}

	public OAuthResponseException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Calls the no-argument super constructor implicitly, so this form carries no detail message.
	 */
	public OAuthResponseException(String errorCode, String errorMessage,
			String errorTrace) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorName = errorTrace;
	}

	public OAuthResponseException(Throwable cause) {
		super(cause);
	}

	public synchronized String getErrorCode() {
		return errorCode;
	}

	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	public synchronized String getErrorTrace() {
		return errorName;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
