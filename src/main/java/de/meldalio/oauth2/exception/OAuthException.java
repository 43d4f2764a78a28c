/*
 * Base exception type for the OAuth client code, extending BackendException; its four constructors
 * only pass message and cause through, and every other OAuth exception here derives from it.
 */
package de.meldalio.oauth2.exception;

import com.meldalio.commons.exceptions.BackendException;

public class OAuthException extends BackendException {

	private static final long serialVersionUID = 4022697617838157760L;

	public OAuthException() {
		super();
	}

	public OAuthException(String detailMessage) {
		super(detailMessage);
	}

	public OAuthException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public OAuthException(Throwable cause) {
		super(cause);
	}
}
