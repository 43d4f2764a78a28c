/*
 * Backend exception that may carry an HTTP status code, which defaults to -1 when none is known,
 * and a flag recording whether the code was set through the setter.
 */
package de.meldalio.mesh.business.exceptions;

import com.meldalio.commons.exceptions.BackendException;

public class BackendHttpException extends BackendException {
    private static final long serialVersionUID = 4022697617838157760L;

    private int httpErrorCode = -1;
    /**
     * Becomes true only through setHttpErrorCode; a code passed to the constructor leaves it
     * false.
     */
    private boolean httpError = false;

    public BackendHttpException() {
        super();
    }

    public BackendHttpException(final String detailMessage) {
        super(detailMessage);
    }

    public BackendHttpException(String detailMessage, int errorCode) {
        super(detailMessage);
        // Stores the code without setting httpError.
        this.httpErrorCode = errorCode;   
    }

    public BackendHttpException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BackendHttpException(final Throwable throwable) {
        super(throwable);
    }

	/**
	 * @return the httpErrorCode
	 */
	public int getHttpErrorCode() {
		return httpErrorCode;
	}    

    @Override
    public String getMessage() {
    	String message = super.getMessage();
    	// Always appends the code, e.g. "Not found Http Error Code: 404", or "... Http Error Code:
    	// -1" when none was given; a null message becomes the text "null".
    	message += " Http Error Code: " + this.httpErrorCode;
    	return message;
    }

	/**
	 * @return the httpError
	 */
	public boolean isHttpError() {
		return httpError;
	}

	/**
	 * @param httpErrorCode the httpErrorCode to set
	 */
	public void setHttpErrorCode(int httpErrorCode) {
		this.httpErrorCode = httpErrorCode;
		// Marks the exception as an HTTP error whenever a code is set this way.
		this.httpError = true;
	}
    
}
