package com.meldalio.tolino.util;

/**
 * Static helpers for float comparison, interpolation and integer-string checks.
 */
public final class MathUtils {

	/**
	 * Tells whether two doubles are equal by checking that they differ at most by
	 * 0.0001.
	 * 
	 * @param x
	 *            first operand
	 * @param y
	 *            second operand
	 * @return true if and only if difference of given values is < 0.0001
	 */
	public static boolean equals(double x, double y) {
		// Default tolerance of 0.0001; values exactly 0.0001 apart are unequal, since the test is
		// strict.
		return equals(x, y, 0.0001);
	}

	/**
	 * Tells whether two doubles are equal by checking that they differ less than the
	 * given value.
	 * 
	 * @param x
	 *            first operand
	 * @param y
	 *            second operand
	 * @param epsilon
	 *            precision
	 * @return true if and only if difference of given values is < epsilon
	 */
	public static boolean equals(double x, double y, double epsilon) {
		// If either operand is NaN, the result is false, because the comparison with NaN fails.
		return Math.abs(x - y) < epsilon;
	}

	/**
	 * Tells whether two floats are equal by checking that they differ at most by
	 * 0.0001.
	 * 
	 * @param x
	 *            first operand
	 * @param y
	 *            second operand
	 * @return true if and only if difference of given values is < 0.0001
	 */
	public static boolean equals(float x, float y) {
		// The float literal makes this call the float overload, so the subtraction is done in
		// float precision.
		return equals(x, y, 0.0001f);
	}

	/**
	 * Tells whether two floats are equal by checking that they differ less than the
	 * given value.
	 * 
	 * @param x
	 *            first operand
	 * @param y
	 *            second operand
	 * @param epsilon
	 *            precision
	 * @return true if and only if difference of given values is < epsilon
	 */
	public static boolean equals(float x, float y, float epsilon) {
		return Math.abs(x - y) < epsilon;
	}

	/**
	 * Linear function to interpolate between two values.
	 * 
	 * @param ft
	 *            position between f0 (0.0f) and f1 (1.0f)
	 * @param f0
	 *            first value
	 * @param f1
	 *            second value
	 * @return interpolated value
	 */
	public static float funcLinear(float ft, float f0, float f1) {
		// Example: ft 0.25 between 10 and 20 gives 12.5. If ft is outside 0..1, the result lies
		// beyond the two values.
		return f0 + ((f1 - f0) * ft);
	}

	/**
	 * Tells whether first double is either greater than second double or both seem
	 * to be equal with an accuracy of given epsilon.
	 * 
	 * @param x
	 *            first operand
	 * @param y
	 *            second operand
	 * @param epsilon
	 *            accuracy
	 * @return if and only if (x - y) > -epsilon
	 */
	public static boolean greaterEquals(double x, double y, double epsilon) {
		// Example: epsilon 0.01, x 0.995, y 1 gives true, because the values count as equal.
		return equals(x, y, epsilon) || (x > y);
	}

	/**
	 * Tells whether given string can be parsed to an integer value (radix 10).
	 * 
	 * @param s string to parse
	 * @return true if and only if string successfully parsed
	 */
	public static boolean isInteger(String s) {
		return isInteger(s, 10);
	}

	/**
	 * Tells whether given string can be parsed to an integer value.
	 * 
	 * @param s     string to parse
	 * @param radix radix
	 * @return true if and only if string successfully parsed
	 */
	public static boolean isInteger(String s, int radix) {
		// A null string throws here. An empty string is not an integer.
		if (s.isEmpty())
			return false;
		for (int i = 0; i < s.length(); i++) {
			// A leading '-' is allowed only when digits follow, so "-" alone is false. A '+' sign
			// is always rejected.
			if (i == 0 && s.charAt(i) == '-') {
				if (s.length() == 1)
					return false;
				else
					continue;
			}
			// Only characters are checked, not value range, so "99999999999" is true even though
			// it does not fit an int.
			if (Character.digit(s.charAt(i), radix) < 0)
				return false;
		}
		return true;
	}

	/**
	 * Tells whether first double is either less than second double or both seem to
	 * be equal with an accuracy of given epsilon.
	 * 
	 * @param x
	 *            first operand
	 * @param y
	 *            second operand
	 * @param epsilon
	 *            accuracy
	 * @return if and only if (x - y) < epsilon
	 */
	public static boolean lessEquals(double x, double y, double epsilon) {
		// Example: epsilon 0.01, x 1.005, y 1 gives true, because the values count as equal.
		return equals(x, y, epsilon) || (x < y);
	}
}
