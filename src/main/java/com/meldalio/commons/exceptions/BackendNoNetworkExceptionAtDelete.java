/*
 * Backend exception with no state; message and cause stay null from the implicit super() call.
 */
package com.meldalio.commons.exceptions;

public class BackendNoNetworkExceptionAtDelete extends BackendException {

	public BackendNoNetworkExceptionAtDelete() {
	}

}
