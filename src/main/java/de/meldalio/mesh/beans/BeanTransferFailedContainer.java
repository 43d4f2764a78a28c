/*
 * Pairs a deliverable with an exception; both stay null until their setters are called, and
 * nothing requires either to be set.
 */
package de.meldalio.mesh.beans;

public class BeanTransferFailedContainer {

	private BeanDeliverable deliverable;
	private Exception       exception;

	public BeanDeliverable getDeliverable() {
		return this.deliverable;
	}

	public Exception getException() {
		return this.exception;
	}

	public void setDeliverable(final BeanDeliverable failedDeliverable) {
		this.deliverable = failedDeliverable;
	}

	public void setException(final Exception exception) {
		this.exception = exception;
	}

}
