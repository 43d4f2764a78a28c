/*
 * Adds a current deliverable, which callers set and read, to the byte-based progress listener,
 * plus an abstract hook for changes of it.
 */
package de.meldalio.mesh.business.interfaces;

import de.meldalio.mesh.beans.BeanDeliverable;

public abstract class BusinessBaseItemProgressListener<ResultType> extends
		BusinessBaseProgressListener<ResultType> {
	private BeanDeliverable currentDeliverable;

	public BeanDeliverable getCurrentDeliverable() {
		return currentDeliverable;
	}

	/**
	 * This method is invoked, whenever the deliverable currently processed
	 * changes.
	 */
	public abstract void onCurrentDeliverableChanged();

	/**
	 * Only stores the value and does not call onCurrentDeliverableChanged itself, so the caller
	 * must invoke it.
	 */
	public void setCurrentDeliverable(BeanDeliverable currentDeliverable) {
		this.currentDeliverable = currentDeliverable;
	}
}
