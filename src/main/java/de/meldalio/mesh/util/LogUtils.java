/*
 * Static helpers that write errors and warnings to the Android log, plus one method that logs a
 * fixed block of text. logError and logWarning each log a throwable and then, if it has one, its
 * direct cause as a second entry, both under the class's own tag. logWarning does this only while
 * Globals.DEBUG_MODE is set. The logErrorMessage overloads pass the caller's tag and message
 * straight to Log.e.
 */
package de.meldalio.mesh.util;

import android.util.Log;

import com.meldalio.tolino.util.Globals;

public final class LogUtils {

	private static final String LOG_TAG = LogUtils.class.getSimpleName();

	/**
	 * Private so that this class, which has only static methods, cannot be instantiated.
	 */
	private LogUtils() {
	}

	public static void logError(final Throwable t) {
		// A null throwable is dropped silently, with no log entry.
		if (t != null) {
			Log.e(LOG_TAG, "EXCEPTION \n", t);
			// Only the direct cause gets its own entry; a cause of that cause does not.
			if (t.getCause() != null) {
				Log.e(LOG_TAG, "CAUSE \n", t.getCause());
			}
		}
	}

	public static void logErrorMessage(String outerClass, String message, Throwable t) {
		Log.e(outerClass, message, t);
	}
	
	public static void logErrorMessage(String outerClass, String message) {
		Log.e(outerClass, message);
	}

	public static void logWarning(final Throwable t) {
		// Unlike logError, nothing is logged at all outside debug mode, even for a non-null
		// throwable.
		if (t != null && Globals.DEBUG_MODE) {
			Log.w(LOG_TAG, "EXCEPTION \n", t);
			if (t.getCause() != null) {
				Log.w(LOG_TAG, "CAUSE \n", t.getCause());
			}
		}
	}

	public static void drawTolino() {
		// The rows are joined with \n into one string, so the whole block becomes a single verbose
		// entry under its own literal tag, not LOG_TAG.
		String tolino =""
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWW@*+=WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWW*+++++*@WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWW@++::::::@WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWW#:::::::::@WWWWWWWWWWWWWWWWW@*++++*@WWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWW+:::::::::*WWWWWWWWWWW@*::::::++++WWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWW=::::::::::+WWWWWWW@:::::::::::+=WWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWW@:::::::::::=WWWW@::::::::::::+WWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWW:::::----:::@WW+::::::::::::*WWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWW*:::---------::------:::::+WWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW*:------------------::::*WWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWW@::::-----------------:::=WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWW::::------------------::@WWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWW@:::::-----------------:::@WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWW#:::::::::::=W+-------::::*WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWW*:::::::::*WW*:::::::::::#WWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWW+:::::::*WWW=::::::::::#WWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW@=*#@WWWWWW+::::::::@WWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW#*++=@WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n"
				+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
				
		Log.v("Tolino", tolino);
	}

}
