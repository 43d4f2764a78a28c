package de.meldalio.mesh.business.json;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class holds the ContentValues of a deliverable and the
 * ContentValues of the associated authors.
 */
public class DeliverableContentValues {

	/** Authors ContentValues of the deliverable. */
	private List<ContentValues>	authorsOfDeliverable;
	/** ContentValues, which are used to represent the Deliverable. **/
	private ContentValues		deliverableContentValues;

	/**
	 * Constructor, initializes attributes.
	 */
	public DeliverableContentValues() {
		// Both fields start non-null, so the getters return an empty list and empty values until a
		// setter replaces them.
		authorsOfDeliverable = new ArrayList<ContentValues>();
		deliverableContentValues = new ContentValues();
	}

	/**
	 * Getter for authorsOfDeliverable.
	 * 
	 * @return List with ContentValues of the authors, of the deliverable.
	 */
	public List<ContentValues> getAuthorsOfDeliverable() {
		return authorsOfDeliverable;
	}

	/**
	 * Getter for deliverableContentValues.
	 * 
	 * @return ContentValues of the Deliverable.
	 */
	public ContentValues getDeliverableContentValues() {
		return deliverableContentValues;
	}

	/**
	 * Setter for the List with ContentValues of the authors belonging to the
	 * deliverable.
	 * 
	 * @param authorContentValues
	 *            List with ContentValues of the authors, of the deliverable.
	 */
	public void setAuthorsOfDeliverable(
			List<ContentValues> authorContentValues) {
		// Keeps the given list itself, not a copy, so later changes by the caller are visible
		// here. Null is stored as given.
		this.authorsOfDeliverable = authorContentValues;
	}

	/**
	 * Setter for the ContentValues which represents the deliverable.
	 * 
	 * @param deliverableContentValues
	 *            ContentValues of the deliverable.
	 */
	public void setDeliverableContentValues(ContentValues deliverableContentValues) {
		this.deliverableContentValues = deliverableContentValues;
	}
}
