/*
 * Exception for HTTP-level failures that carries a status code alongside the message; HttpUtils
 * throws it for 404 responses and for bodies whose ResponseInfo reports a negative responseStatus.
 */
package de.meldalio.oauth2.exception;

public class OAuthHttpException extends OAuthException {

	private static final long serialVersionUID = 4022697617838157760L;
	/**
	 * -1 means no code was given; getMessage still appends it, so the suffix reads " Http Error
	 * Code: -1".
	 */
	private int httpErrorCode = -1;
	private boolean httpError = false;

	public OAuthHttpException() {
		super();
	}

	public OAuthHttpException(String detailMessage) {
		super(detailMessage);
	}

	public OAuthHttpException(String message, int httpErrorCode) {
		super(message);
		this.httpErrorCode = httpErrorCode;
	}

	public OAuthHttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public OAuthHttpException(Throwable cause) {
		super(cause);
	}

	public int getHttpErrorCode() {
		return httpErrorCode;
	}

	@Override
	public String getMessage() {
		String result = super.getMessage();
		return result + " Http Error Code: " + httpErrorCode;
	}

	public boolean isHttpError() {
		return httpError;
	}

	/**
	 * Only this setter raises httpError; the (String, int) constructor stores the code but leaves
	 * isHttpError() false, as in the 404 case.
	 */
	public void setHttpErrorCode(int httpErrorCode) {
		this.httpErrorCode = httpErrorCode;
		this.httpError = true;
	}
}
