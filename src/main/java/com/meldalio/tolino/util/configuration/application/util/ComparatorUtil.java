package com.meldalio.tolino.util.configuration.application.util;

import java.text.Collator;
import java.util.Locale;

/**
 * 
 * This helper class contains static comparison methods which can be used by several classes.
 * 
 *
 */
public final class ComparatorUtil {
	
	/**
	 * Collation uses German rules for the de_DE locale, so umlauts and case are ordered the German
	 * way, not by raw char codes.
	 */
	private static final Collator DECollator = Collator.getInstance(new Locale ("de", "DE"));

	
    /**
     * 
     * This method compares two different things that can also be <code>null</code>.
     * <p/>
     * If one of the things is <code>null</code> and the other one is not, then the 
     * <code>null</code> thing is less than the other thang.
     * 
     * @param one a thing.
     * @param two a thang.
     * @return int, like in {@link Comparator#compare}
     */
	public static int nullObjectCompare(Object one, Object two) {
    	int toReturn = 1;    
    	
        // The XOR is true only when exactly one argument is null.
        if (one == null ^ two == null) {
            // exactly one of them is null: the null one is the smaller one
            toReturn = (one == null) ? -1 : 1;
        } else {
        	// Both arguments are null, or both are non-null. Either way the result is 0, so
        	// non-null objects are never ordered.
        	toReturn = 0;
        }

        return toReturn;
	}
	
	
	/**
	 * 
	 * This method compares two different Strings that can also be <code>null</code>.
	 * <p/>
     * If one of the things is <code>null</code> and the other one is not, then the 
     * <code>null</code> thing is less than the other thang.
	 * @param one a String.
	 * @param two a String.
	 * @return int, like in {@link Comparator#compare}
	 */
	public static int nullSafeStringCompare(String one, String two) {
        if (one == null ^ two == null) {
            // exactly one of them is null: the null one is the smaller one
            return (one == null) ? -1 : 1;
        }

        // After the XOR check, this is true only when both are null.
        if (one == null && two == null) {
            return 0;
        }

        
        // Both arguments are non-null here, so the collator never receives null.
        return DECollator.compare(one, two);
    }

	
	/**
	 * Private constructor to prevent from being instantiated
	 */
	private ComparatorUtil() {
		// prevent from being instantiated
	}
}
