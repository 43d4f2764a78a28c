/*
 * Subtype of the no-devices-left exception that adds nothing; its constructors forward directly,
 * and the no-argument one leaves the status code at zero.
 */
package com.meldalio.commons.exceptions;

/**
 * Used in case of a wrong device.
 * 
 * 
 */
public class BackendWrongDeviceException extends BackendNoDevicesLeftException {

	private static final long serialVersionUID = -7897153133094854504L;

	public BackendWrongDeviceException() {
		super();
	}

	public BackendWrongDeviceException(int statusCode, String message) {
		super(statusCode, message);
	}

	public BackendWrongDeviceException(int httpStatusCode, Throwable cause) {
		super(httpStatusCode, cause);
	}

}
