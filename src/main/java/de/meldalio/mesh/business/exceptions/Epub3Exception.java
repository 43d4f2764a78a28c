package de.meldalio.mesh.business.exceptions;

/**
 * Checked exception that stands apart from the BackendException hierarchy and offers four
 * constructors: none, message only, message with cause, and cause only. Callers must catch it or
 * declare it.
 */
public class Epub3Exception extends Exception {

    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = -1816610406035907028L;

    public Epub3Exception() {
        super();
    }

    public Epub3Exception(final String detailMessage) {
        super(detailMessage);
    }

    public Epub3Exception(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public Epub3Exception(final Throwable throwable) {
        super(throwable);
    }

}
