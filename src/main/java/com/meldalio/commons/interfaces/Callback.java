package com.meldalio.commons.interfaces;

/**
 * errorTypes is varargs, so it may be empty or hold several types at once.
 */
public interface Callback {

    /**
     * Called, when getting errors from backend
     * @param errorTypes provides extra error information.
     */
	public void onCommandError(final ErrorType... errorTypes);

    /**
     * The error type parameters for {@link #onCommandError(Callback.ErrorType...)}
     */
	public static enum ErrorType {
        /** item not found in database error */
        NOT_FOUND,

        /** authentication failure in backend external API */
        AUTH_ERROR,

        /** disk I/O error in database / filesystem */
        IO_ERROR
    }

}
