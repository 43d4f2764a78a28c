/*
 * Orders deliverables by ascending purchase date, so those with an unset date of 0 come first.
 */
package de.meldalio.mesh.beans;

import java.util.Comparator;

public class BeanDeliverablePurchaseDateComparator implements Comparator<BeanDeliverable>{
	@Override
	public int compare(BeanDeliverable current, BeanDeliverable another) {
		return (current.getPurchaseDate() < another.getPurchaseDate()) ? -1 : ((current
				.getPurchaseDate() == another.getPurchaseDate()) ? 0 : 1);
	}
}
