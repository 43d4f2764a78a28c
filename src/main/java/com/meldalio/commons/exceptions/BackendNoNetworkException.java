/*
 * Backend exception whose getMessage returns its own field instead of the superclass message;
 * after the no-argument constructor, that field is the empty string.
 */
package com.meldalio.commons.exceptions;

public class BackendNoNetworkException extends BackendException {

    private static final long serialVersionUID = 3064994669938965853L;

    private String message = "";

    public BackendNoNetworkException() {
    }

    public BackendNoNetworkException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
