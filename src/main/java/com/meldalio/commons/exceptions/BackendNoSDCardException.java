/*
 * Backend exception whose one constructor always passes the same fixed message to the superclass.
 */
package com.meldalio.commons.exceptions;

/**
 * There is no SDCard
 * 
 * 
 */
public class BackendNoSDCardException extends BackendException {

	private static final long serialVersionUID = -45861446244029254L;

	public BackendNoSDCardException() {
		super("There is no SDCard");
	}

}
