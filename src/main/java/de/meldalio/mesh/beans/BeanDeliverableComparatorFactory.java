package de.meldalio.mesh.beans;

import com.meldalio.commons.model.OrderBy;

import java.util.Comparator;

public class BeanDeliverableComparatorFactory {

    /**
     * Retrieve the matching comparator for the provided sort order
     *
     * @param descriptor
     *            the order enum
     * @return the comparator or null on unknown sort order
     */
	public static Comparator<BeanDeliverable> getComparator(OrderBy descriptor) {
		Comparator<BeanDeliverable> comparator;

		switch (descriptor) {

        case TITLE:
            comparator = new BeanDeliverableAlphabeticComparator();
            break;

        case RECENT:
            comparator = new BeanDeliverableRecentComparator();
            break;

        case PURCHASE_DATE:
            comparator = new BeanDeliverablePurchaseDateComparator();
            break;

        case AUTHOR:
            comparator = new BeanDeliverableAuthorComparator();
            break;

        default:
            comparator = null;
            break;
		}
		return comparator;
	}
}
