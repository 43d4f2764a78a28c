/*
 * HTTP exception built only from a message and a status code; because the constructor stores the
 * code, isHttpError stays false.
 */
package de.meldalio.mesh.business.exceptions;

public class BackendUnknownHttpException extends BackendHttpException {


/**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

public BackendUnknownHttpException(String detailMessage, int errorCode) {
        super(detailMessage, errorCode);
    }
}
