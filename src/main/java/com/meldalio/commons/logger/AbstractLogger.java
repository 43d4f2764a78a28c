package com.meldalio.commons.logger;

/**
 * Abstract class for all logger child loggers. Every logger has to extend the AbstractLogger and 
 * implement all the abstract methods.
 *
 */
public abstract class AbstractLogger {

    /** Name of the loggers subclass, where the logger is called from. */
	protected String className;

    /**
     * Debug messages.
     *
     * @param message The message that should be logged.
     */
	public abstract void d(final String message);
	
    /**
     * Verbose messages.
     *
     * @param message The message that should be logged.
     */
	public abstract void v(final String message);
	
    /**
     * Info messages.
     *
     * @param message The message that should be logged.
     */
	public abstract void i(final String message);
	
    /**
     * Warning messages.
     *
     * @param message The message that should be logged.
     */
	public abstract void w(final String message);

    /**
     * Error messages. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     */
	public abstract void e(final String message);
	
    /**
     * Debug messages with a Throwable.
     *
     * @param message The message that should be logged.
     * @param throwable The Throwable or Exception that should be logged.
     */
	public abstract void d(final String message, final Throwable throwable);
	
    /**
     * Error messages. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     * @param throwable The Throwable or Exception that should be logged.
     */
	public abstract void e(final String message, final Throwable throwable);

    /**
     * A special log message, where we want to draw a Tolino in the logcat.
     */
	public abstract void drawTolino();
	
}
