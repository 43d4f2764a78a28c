/*
 * Orders PriorityTask elements through their own compareTo; any other element type fails the cast.
 */
package de.meldalio.epub.provider.executor;

import java.util.Comparator;

public class PriorityTaskComparator implements Comparator<Object> {

	public int compare(Object lhs, Object rhs) {
		return ((PriorityTask<?>) lhs).compareTo(rhs);
	}
}
