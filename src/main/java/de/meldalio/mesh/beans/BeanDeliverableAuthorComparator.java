package de.meldalio.mesh.beans;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class BeanDeliverableAuthorComparator implements Comparator<BeanDeliverable>{
	
	private final Collator de_DECollator;
	
	public BeanDeliverableAuthorComparator() {
		de_DECollator = Collator.getInstance(new Locale("de", "DE"));
	}
	
	/**
	 * Compares author strings with German collation. A null second argument gives 0, and a null
	 * author string sorts before a non-null one.
	 */
	@Override
	public int compare(BeanDeliverable current, BeanDeliverable another) {
		int result;
		if(another!=null){
			if(current.getAuthorString()!=null && another.getAuthorString()!=null)
				result =de_DECollator.compare(current.getAuthorString(),(another.getAuthorString()));
			else if(current.getAuthorString()==null && another.getAuthorString()==null)
				result = 0;
			else
				result = current.getAuthorString()==null ? -1 : 1;
		}
		else {
			result = 0;
		}
		return result;
	}
}
