/*
 * Event that carries two independent delete flags, set at construction and only read afterward;
 * nothing here stops both being true or both being false.
 */
package com.meldalio.commons.events;

public class DeleteContentEvent {

	private boolean deleteFromDevice;
	private boolean deleteFromDeviceAndCloud;
	
	public DeleteContentEvent(boolean deleteFromDevice, boolean deleteFromDeviceAndCloud) {
		this.deleteFromDevice = deleteFromDevice;
		this.deleteFromDeviceAndCloud = deleteFromDeviceAndCloud;
	}
	
	public boolean isDeleteFromDevice() {
		return deleteFromDevice;
	}
	
	public boolean isDeleteFromDeviceAndCloud() {
		return deleteFromDeviceAndCloud;
	}
}
