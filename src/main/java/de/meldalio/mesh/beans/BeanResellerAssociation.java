/*
 * Links a reseller id to a deliverable id under an association id; the two int ids read 0 and the
 * deliverable id reads null until they are set.
 */
package de.meldalio.mesh.beans;

public class BeanResellerAssociation {

	private int    associationId;
	private int    resellerId;
	private String deliverableId;

	public int getAssociationId() {
		return this.associationId;
	}

	public String getDeliverableId() {
		return this.deliverableId;
	}

	public int getResellerId() {
		return this.resellerId;
	}

	public void setAssociationId(final int associationId) {
		this.associationId = associationId;
	}

	public void setDeliverableId(final String deliverableId) {
		this.deliverableId = deliverableId;
	}

	public void setResellerId(final int resellerId) {
		this.resellerId = resellerId;
	}

}
