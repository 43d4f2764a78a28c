/*
 * Orders deliverables by ascending last-read date alone rather than by getRecentDate, so
 * never-read items with date 0 come first.
 */
package de.meldalio.mesh.beans;

import java.util.Comparator;

public class BeanDeliverableRecentComparator implements Comparator<BeanDeliverable>{
	@Override
	public int compare(BeanDeliverable current, BeanDeliverable another) {
		return (current.getLastReadDate() < another.getLastReadDate()) ? -1 : ((current
				.getLastReadDate() == another.getLastReadDate()) ? 0 : 1);
	}
}
