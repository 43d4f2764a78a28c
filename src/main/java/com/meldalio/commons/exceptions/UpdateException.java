/*
 * Checked exception that stores its message in its own final field, which getMessage returns; the
 * no-argument form gives an empty string.
 */
package com.meldalio.commons.exceptions;

public class UpdateException extends Exception {

    private final String message;

    public UpdateException() {
        super();
        this.message = "";
    }

    public UpdateException(String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

}
