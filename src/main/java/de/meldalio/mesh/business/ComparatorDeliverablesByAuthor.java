/*
 * Sorts deliverables by a key taken from the first author's name, compared without regard to case,
 * and puts deliverables with no authors after all others. overheadSorting derives that key, and
 * compare applies it to the first author of each side.
 */
package de.meldalio.mesh.business;

import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.Comparator;
import java.util.List;

public class ComparatorDeliverablesByAuthor implements Comparator<BeanDeliverable> {

	/**
	 * A name containing a space is cut down to its sort key: if it has a comma, the key is the
	 * text before the first comma ("Doe, Jane" gives "Doe"); if not, the key is the text after the
	 * last space ("Jane Doe" gives "Doe"). A name with no space is returned unchanged, even if it
	 * has a comma.
	 */
	public static String overheadSorting(String name) {
		int lastIndex = name.lastIndexOf(" ");
		int firstIndex = name.indexOf(",");
		if (lastIndex >= 0) {
			if (firstIndex < 0) {
				name = name.substring(lastIndex + 1, name.length());
			} else {
				name = name.substring(0, firstIndex);
			}
		}
		return name;
	}

	@Override
	public int compare(BeanDeliverable bdA, BeanDeliverable bdB) {
		int result = 0;

		List<BeanAuthor> authorsA = bdA.getAuthors();
		if (authorsA.size() == 0) {
			// deliverables without authors are sorted last
			result = (bdB.getAuthors().size() == 0) ? 0 : 1;
		} else {
			List<BeanAuthor> authorsB = bdB.getAuthors();
			if (authorsB.size() == 0) {
				result = -1;
			} else {

				BeanAuthor authorA = authorsA.get(0);
				BeanAuthor authorB = authorsB.get(0);

				String aName = overheadSorting(authorA.getName());
				String bName = overheadSorting(authorB.getName());

				// Only the first author of each side counts, so two deliverables whose first
				// authors share a key compare as equal.
				result = aName.compareToIgnoreCase(bName);
			}
		}
		return result;
	}
}
