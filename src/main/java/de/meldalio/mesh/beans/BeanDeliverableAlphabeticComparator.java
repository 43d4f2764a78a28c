/*
 * Orders deliverables by getTitle using a German-locale Collator, which is created once per
 * comparator and reused for every comparison.
 */
package de.meldalio.mesh.beans;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class BeanDeliverableAlphabeticComparator implements Comparator<BeanDeliverable>{
	
	private final Collator de_DECollator;
	
	public BeanDeliverableAlphabeticComparator() {
		de_DECollator = Collator.getInstance(new Locale("de", "DE"));
	}
	
	@Override
	public int compare(BeanDeliverable current, BeanDeliverable another) {
		int result;
		// A null second deliverable compares as equal to any first deliverable.
		if(another!=null){
			if(current.getTitle()!=null && another.getTitle()!=null)
				result =de_DECollator.compare(current.getTitle(),(another.getTitle()));
			else
				result = -1;
		}
		else {
			result = 0;
		}
		return result;
	}
}
