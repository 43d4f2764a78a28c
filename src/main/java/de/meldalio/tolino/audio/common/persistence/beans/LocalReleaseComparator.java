/*
 * Orders releases by title and, when titles are equal, by artist name, both with case-sensitive
 * String.compareTo. Titles, artists and their names must be non-null.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

import java.util.Comparator;

public class LocalReleaseComparator implements Comparator<LocalBeanRelease> {

	@Override 
	public int compare(LocalBeanRelease lhs, LocalBeanRelease rhs) {
		String t1 = lhs.getTitle();
		String a1 = lhs.getArtist().getName();
		String t2 = rhs.getTitle();
		String a2 = rhs.getArtist().getName();
		
		int ret = 0;
		if (t1.equals(t2) && a1.equals(a2)) {
			ret = 0;
		} else if (t1.equals(t2)) {
			ret = a1.compareTo(a2);
		} else {
			ret = t1.compareTo(t2);
		}
		
		return ret;
	}

}
