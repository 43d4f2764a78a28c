/*
 * HTTP-family counterpart of the no-free-space exception, with a fixed message, a final sizeNeeded
 * set once, and a deliverable title that may be set later through the setter.
 */
package com.meldalio.commons.exceptions;

/**
 * There is no free memory-space on SD-Catd
 * 
 */
public class HttpBackendNoFreeSpaceException extends HttpBackendException {

	private static final long serialVersionUID = 2650978309773774207L;
	private String deliverableTile;
	/**
	 * Zero when a constructor without a size argument is used, so zero also stands for an unknown
	 * size.
	 */
	private final long sizeNeeded;

	public HttpBackendNoFreeSpaceException() {
		super("there is no free memory-space on the SDCatd");
		sizeNeeded = 0;
	}

	public HttpBackendNoFreeSpaceException(long sizeNeeded) {
		super("there is no free memory-space on the SDCatd");
		this.sizeNeeded = sizeNeeded;
	}

	public HttpBackendNoFreeSpaceException(long sizeNeeded, String deliverableTitle) {
		super("there is no free memory-space on the SDCatd");
		this.sizeNeeded = sizeNeeded;
		this.deliverableTile = deliverableTitle;
	}

	public HttpBackendNoFreeSpaceException(String deliverableTitle) {
		super("there is no free memory-space on the SDCatd");
		sizeNeeded = 0;
		this.deliverableTile = deliverableTitle;
	}

	public String getDeliverableTitle() {
		return deliverableTile;
	}

	public long getSizeNeeded() {
		return sizeNeeded;
	}

	public void setDeliverableTitle(String deliverableTitle) {
		this.deliverableTile = deliverableTitle;
	}

}
