/*
 * Exception for server-side or transport failures: HttpUtils throws it for status 500, and
 * ProxyConnector throws it for I/O and protocol errors, the latter with only a text message.
 */
package de.meldalio.oauth2.exception;

public class OAuthServerException extends OAuthException {

	private static final long serialVersionUID = 8446224728921051164L;

	private String errorName = "invalid";

	/**
	 * Stays -1 unless a numeric constructor set it; for 500 responses HttpUtils passes 500.
	 */
	private int errorCode = -1;

	private String errorMessage = "invalid";


	public OAuthServerException(int errorCode, String errorMessage) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Like the two-argument form, but also keeps errorTrace, which getErrorName returns.
	 */
	public OAuthServerException(int errorCode, String errorMessage,
			String errorTrace) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorName = errorTrace;
	}

	public OAuthServerException(String detailMessage) {
		super(detailMessage);
	}

	public OAuthServerException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public OAuthServerException(Throwable cause) {
		super(cause);
	}

	public synchronized int getErrorCode() {
		return errorCode;
	}

	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	public synchronized String getErrorName() {
		return errorName;
	}
	
}
