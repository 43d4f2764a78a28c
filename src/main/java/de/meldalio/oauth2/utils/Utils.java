package de.meldalio.oauth2.utils;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Auxiliary methods for common usage
 */
public final class Utils {

	/**
	 * Extracts the GET parameters from the query part of a URL.
	 *
	 * @param url
	 *            The URL which query we want.
	 *
	 * @return An {@link List} with Key Value Pairs.
	 */
	public static List<Pair<String, String>> extractGetParameterFromURL(String url) {

		// Stays empty when the URL has no "?".
		List<Pair<String, String>> list = new ArrayList<>();

		// check if the GET parameters are available
		int questionMarkStart = url.indexOf("?");

		if (questionMarkStart > -1) {
			// get the stuff after the question mark
			String getParametersString = url.substring(url.indexOf("?") + 1);

			// split it at the ampersand
			String[] tokens = getParametersString.split("&");

			String[] parametersTokens;
			// For example, "x?a=1&b=" yields (a, "1") and (b, ""). Keys and values are taken
			// verbatim and are not URL-decoded.
			for (String parameter : tokens) {
				// the right side may be empty, so trailing empty strings are kept
				parametersTokens = parameter.split("=", -1);
				list.add(new Pair<>(parametersTokens[0], parametersTokens.length > 1 ? parametersTokens[1] : ""));
			}
		}

		return list;
	}

	/**
	 * Write exception's stack trace to logcat error output with its cause
	 * stack trace.
	 *
	 * @param throwable
	 */
	public static void logError(Throwable throwable) {

		// A null throwable logs nothing. The cause, when present, gets its own second log entry
		// after the exception.
		if (throwable != null) {
			Log.e("LogUtils", "EXCEPTION \n", throwable);
			if (throwable.getCause() != null) {
				Log.e("LogUtils", "CAUSE \n", throwable.getCause());
			}
		}
	}

	public static void logErrorMessage(String tag, String message) {

		Log.e(tag, message);
	}

	public static void logErrorMessage(String tag, String message, Throwable throwable) {

		Log.e(tag, message, throwable);
	}

	/**
	 * Write exception's stack trace to logcat warning output with its cause
	 * stack trace.
	 *
	 * @param throwable
	 */
	public static void logWarning(Throwable throwable) {

		// Same as logError, but at warning level.
		if (throwable != null) {
			Log.w("LogUtils", "EXCEPTION \n", throwable);
			if (throwable.getCause() != null) {
				Log.w("LogUtils", "CAUSE \n", throwable.getCause());
			}
		}
	}

	/**
	 * Null constructor, no instance allowed on this utility class.
	 */
	private Utils() {
	}
}
