package de.meldalio.mesh.business.json;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * This Class holds all necessary informations of a publishing combined with its list of
 * deliverables. It is used for pushing the content of the synchronization json object
 * into the local SQLite database.
 * 
 */
public class PublishingDeliverableContentValues {

	/** Deletion items of the deliverable. */
	private ArrayList<String>				deletionItems;

	/** Whether this request was a deletion container or not. */
	private boolean							deletionContainer;

	/** ContentValues, which are used to represent the Publishing. **/
	private ContentValues					publishingContentValues;

	/** List with the deliverables belonging the one publishing. **/
	private List<DeliverableContentValues>	deliverablesContentValues;

	/** Authors ContentValues of the publishing. **/
	private List<ContentValues>				authorsOfPublishing;

	/** ContentValues of the reseller associations. **/
	private List<ContentValues>				resellerAssociationContentValues;

	/**
	 * Constructor, initializes attributes.
	 */
	public PublishingDeliverableContentValues() {
		// All collections start empty and non-null and the deletion flag starts false, so a new
		// instance describes a publishing with nothing to delete.
		publishingContentValues = new ContentValues();
		deliverablesContentValues = new ArrayList<DeliverableContentValues>();
		authorsOfPublishing = new ArrayList<ContentValues>();
		resellerAssociationContentValues = new ArrayList<ContentValues>();
		deletionItems = new ArrayList<String>();
		deletionContainer = false;
	}

	/**
	 * Getter for the List with ContentValues of the authors belonging to the
	 * publishing.
	 * 
	 * @return List with ContenValues of authors, belonging the publishing.
	 */
	public List<ContentValues> getAuthorsOfPublishing() {
		return authorsOfPublishing;
	}

	/**
	 * Getter for deletion items.
	 * 
	 * @return list of deletion items.
	 */
	public ArrayList<String> getDeletionsItems() {
		// Recreated here because setDeletionItems accepts null. This getter therefore never
		// returns null, while the other list getters return whatever their setter stored.
		if (this.deletionItems == null) {
			deletionItems = new ArrayList<String>();
		}
		return this.deletionItems;
	}

	/**
	 * Getter for deliverablesContentValues.
	 * 
	 * @return List with ContentValues of the deliverables, belonging to the publishing.
	 */
	public List<DeliverableContentValues> getDeliverablesContentValues() {
		return deliverablesContentValues;
	}

	/**
	 * Getter for ContentValues of the publishing.
	 * 
	 * @return ContentValues of the publishing.
	 */
	public ContentValues getPublishingContentValues() {
		return publishingContentValues;
	}

	/**
	 * Getter for List of resellerAssociationContentValues
	 * 
	 * @return List of resellerAssociationContentValues
	 */
	public List<ContentValues> getResellerAssociationContentValues() {
		return resellerAssociationContentValues;
	}

	/**
	 * Whether this request was a deletion container or not.
	 * 
	 * @return deletion container
	 */
	public boolean isDeleteContainer() {
		return deletionContainer;
	}

	/**
	 * Setter for the List with ContentValues of the authors belonging to the
	 * publishing.
	 * 
	 * @param authorsPublishing
	 *            List with ContenValues of authors, belonging the publishing.
	 */
	public void setAuthorsPublishing(List<ContentValues> authorsPublishing) {
		// Keeps the caller's list itself, not a copy. A null list is stored and returned as null.
		this.authorsOfPublishing = authorsPublishing;
	}

	/**
	 * Whether this request was a deletion container or not.
	 * 
	 * @param isDeleteContainer
	 *            deletion container, or not
	 */
	public void setDeleteEntries(boolean isDeleteContainer) {
		// This setter and isDeleteContainer both use the deletionContainer field, so a true value
		// marks the whole request as a deletion container.
		this.deletionContainer = isDeleteContainer;
	}

	/**
	 * Setter for all deletion items.
	 * 
	 * @param deletionItems
	 *            deletion items.
	 */
	public void setDeletionItems(ArrayList<String> deletionItems) {
		this.deletionItems = deletionItems;
	}

	/**
	 * Setter for deliverablesContentValues.
	 * 
	 * @param deliverableContentValues
	 *            List with ContentValues of the deliverables, belonging to the publishing.
	 */
	public void setDeliverablesContentValues(
			List<DeliverableContentValues> deliverableContentValues) {
		// Keeps the caller's list itself, not a copy. A null list makes
		// getDeliverablesContentValues return null.
		this.deliverablesContentValues = deliverableContentValues;
	}

	/**
	 * Setter for the ContentValues which represents the publishing.
	 * 
	 * @param publishingContentValues
	 *            ContentValues of the publishing.
	 */
	public void setPublishingContentValues(
			ContentValues publishingContentValues) {
		this.publishingContentValues = publishingContentValues;
	}

	/**
	 * Setter for List of resellerAssociationContentValues
	 * 
	 * @param resellerContentValues
	 *            List of resellerAssociationContentValues
	 */
	public void setResellerAssociationContentValues(List<ContentValues> resellerContentValues) {
		// Keeps the caller's list itself, not a copy. A null list makes the getter return null.
		this.resellerAssociationContentValues = resellerContentValues;
	}
}
