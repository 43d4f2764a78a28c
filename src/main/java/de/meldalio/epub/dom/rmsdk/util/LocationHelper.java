/*
 * Decides whether one reading location lies in a range bounded by two others, using the results of
 * RMLocation.compare. The three-argument form is the non-reverse case.
 */
package de.meldalio.epub.dom.rmsdk.util;

import de.meldalio.epub.dom.interfaces.Location;
import de.meldalio.epub.dom.rmsdk.RMLocation;

public class LocationHelper {
	public static boolean isLocationBetween(final Location startLoc, final Location endLoc, final Location toCheck) {
		return isLocationBetween(startLoc, endLoc, toCheck, false);
	}

	public static boolean isLocationBetween(final Location startLoc, final Location endLoc, final Location toCheck,
			boolean isReverse) {
		// A missing location gives false rather than an exception.
		if (startLoc == null || endLoc == null || toCheck == null) {
			return false;
		}
		// All three arguments must be RMLocation instances; any other Location type fails these
		// casts with a ClassCastException.
		RMLocation checkLocation = (RMLocation) toCheck;
		RMLocation rmStartLoc = (RMLocation) startLoc;
		RMLocation rmEndLoc = (RMLocation) endLoc;
		int resStart = rmStartLoc.compare(checkLocation);
		int resEnd = rmEndLoc.compare(checkLocation);
		// True when toCheck matches either endpoint (equal or similar), or when start compares as
		// comes-first and end as comes-second, with approximate results also accepted. In reverse
		// mode the swapped pair is accepted too, so a range given end-first still matches.
		if (resStart == Location.COMPARE_EQUAL || resStart == Location.COMPARE_SIMILIAR
				|| resEnd == Location.COMPARE_EQUAL || resEnd == Location.COMPARE_SIMILIAR
				|| ((resStart == Location.COMPARE_COMES_FIRST || resStart == Location.COMPARE_COMES_FIRST_APPROX)
						&& (resEnd == Location.COMPARE_COMES_SECOND || resEnd == Location.COMPARE_COMES_SECOND_APPROX))
				|| (isReverse && ((resStart == Location.COMPARE_COMES_SECOND || resStart == Location.COMPARE_COMES_SECOND_APPROX)
						&& (resEnd == Location.COMPARE_COMES_FIRST || resEnd == Location.COMPARE_COMES_FIRST_APPROX)))) {
			return true;
		}
		return false;
	}
}
