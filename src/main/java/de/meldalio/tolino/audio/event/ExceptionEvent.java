/*
 * Pairs a caught exception with a type saying where it arose; the enum holds one type, a
 * progressive music download failure.
 */
package de.meldalio.tolino.audio.event;

public class ExceptionEvent {

    public enum Type {
        MUSIC_PROGRESSIVE_DOWNLOAD_EXCEPTION;
    }

    private Exception exception;
    private Type type;

    public ExceptionEvent(Exception exception, Type type) {
        this.exception = exception;
        this.type = type;
    }

    public Exception getException() {
        return this.exception;
    }

    public Type getType() {
        return type;
    }
}
