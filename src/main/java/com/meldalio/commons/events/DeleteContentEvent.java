package com.meldalio.commons.events;

public class DeleteContentEvent {

	private boolean deleteFromDevice;
	private boolean deleteFromDeviceAndCloud;
	
	/**
	 * The two flags are stored independently; nothing stops both being true or both false.
	 */
	public DeleteContentEvent(boolean deleteFromDevice, boolean deleteFromCloudAndCloud) {
		this.deleteFromDevice = deleteFromDevice;
		this.deleteFromDeviceAndCloud = deleteFromCloudAndCloud;
	}
	
	public boolean isDeleteFromDevice() {
		return deleteFromDevice;
	}
	
	public boolean isDeleteFromDeviceAndCloud() {
		return deleteFromDeviceAndCloud;
	}
}
