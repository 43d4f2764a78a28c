/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package de.meldalio.mesh.util;

public class StringUtils {

	public final static boolean isEmpty(final String string) {
		return string == null || string.isEmpty();
	}
}
