package com.meldalio.commons.exceptions;

/**
 * The user has not enough devices left to use this content.
 * 
 */
public class BackendNoDevicesLeftException extends BackendException {

	private static final long serialVersionUID = -1477864830309909294L;
	/**
	 * BackendWrongDeviceException extends this class, so catching this type also catches
	 * wrong-device errors.
	 */
	private int httpStatusCode;

	/**
	 * Leaves httpStatusCode at 0, which getHttpStatusCode then returns.
	 */
	public BackendNoDevicesLeftException() {
	}

	public BackendNoDevicesLeftException(int httpStatusCode, String errorMessage) {
		super(errorMessage);
		this.httpStatusCode = httpStatusCode;
	}

	public BackendNoDevicesLeftException(int httpStatusCode, Throwable cause) {
		super(cause);
		this.httpStatusCode = httpStatusCode;
	}

	/**
	 * Returns the http status code.
	 * 
	 * @return the status code
	 */
	public synchronized int getHttpStatusCode() {
		return httpStatusCode;
	}

}
