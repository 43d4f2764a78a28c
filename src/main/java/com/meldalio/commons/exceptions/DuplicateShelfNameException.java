/*
 * Checked exception whose getMessage returns its own final field, so the superclass message is
 * never set.
 */
package com.meldalio.commons.exceptions;

public class DuplicateShelfNameException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String message;

    public DuplicateShelfNameException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
