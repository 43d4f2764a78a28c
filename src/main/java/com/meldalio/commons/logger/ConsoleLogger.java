package com.meldalio.commons.logger;

import android.util.Log;

/**
 * Logger, which logs all messages into the logcat. 
 *
 */
public class ConsoleLogger extends AbstractLogger {

    public static final String EMPTY_STRING = "";

    /**
     * Stack frame index of the code that called Logger. The frames above it belong to the stack
     * capture itself, getClassName, the log method here, MixedLogger and Logger. Calling
     * ConsoleLogger directly or adding another wrapper layer therefore reports the wrong class as
     * tag.
     */
    public static final int CLASS_POSITION = 6;

    /**
     * This method returns the name of the class, from which it is called. 
     *
     * @return The name of the class from which it is called.
     */
	private static String getClassName() {
        String clsName = EMPTY_STRING;
        // This runs on every log line, so each message pays for a full stack capture.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // A shorter stack falls back to the empty tag instead of throwing
        // ArrayIndexOutOfBoundsException.
        if (stackTraceElements.length > CLASS_POSITION) {
            clsName = stackTraceElements[CLASS_POSITION].getClassName();
        }
		return clsName;
	}

    /**
     * Debug messages.
     *
     * @param message The message that should be logged.
     */
    @Override
	public void d(final String message) {
		// The tag is the caller's fully qualified class name, not the className field.
		Log.d(getClassName(), message);
	}

    /**
     * Verbose messages.
     *
     * @param message The message that should be logged.
     */
	@Override
	public void v(final String message) {
		Log.v(getClassName(), message);
	}

    /**
     * Info messages.
     *
     * @param message The message that should be logged.
     */
    @Override
	public void i(final String message) {
		Log.i(getClassName(), message);
	}

    /**
     * Warning messages.
     *
     * @param message The message that should be logged.
     */
    @Override
	public void w(final String message) {
		Log.w(getClassName(), message);
	}

    /**
     * Error messages. Important to log critical errors which occur in the application.
     *
     * @param message The message that should be logged.
     */
    @Override
	public void e(final String message) {
		Log.e(getClassName(), message);
	}
	
    @Override
	public void d(final String message, final Throwable throwable) {
		Log.d(getClassName(), message, throwable);
	}
	
    @Override
	public void e(final String message, final Throwable throwable) {
		Log.e(getClassName(), message, throwable);
	}

    @Override
	public void drawTolino() {
        final String tolinoDrawString = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWW@*+=WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWW*+++++*@WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWW@++::::::@WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWW#:::::::::@WWWWWWWWWWWWWWWWW@*++++*@WWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWW+:::::::::*WWWWWWWWWWW@*::::::++++WWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWW=::::::::::+WWWWWWW@:::::::::::+=WWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWW@:::::::::::=WWWW@::::::::::::+WWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWW:::::----:::@WW+::::::::::::*WWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWW*:::---------::------:::::+WWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW*:------------------::::*WWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWW@::::-----------------:::=WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWW::::------------------::@WWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWW@:::::-----------------:::@WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWW#:::::::::::=W+-------::::*WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWW*:::::::::*WW*:::::::::::#WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWW+:::::::*WWW=::::::::::#WWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW@=*#@WWWWWW+::::::::@WWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW#*++=@WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
            + "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";

		// Uses a fixed tag and the verbose level. Logger.drawTolino sends this without checking
		// the minimum level.
		Log.v("Tolino", tolinoDrawString);
	}
	
}
