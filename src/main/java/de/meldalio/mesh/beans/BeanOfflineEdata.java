/*
 * Plain holder that pairs an offline Edata key with its deliverable's numeric key and a flag for
 * changed metadata. The fields have no initializers, so both keys start at 0 and the flag starts
 * false.
 */
package de.meldalio.mesh.beans;

public class BeanOfflineEdata {
	private long pkOfflineEdta;
	private long fkDeliverable;
	private boolean metadataChanged;
	
	public long getFkDeliverable() {
		return fkDeliverable;
	}
	public long getPkOfflineEdta() {
		return pkOfflineEdta;
	}
	public boolean isMetadataChanged() {
		return metadataChanged;
	}
	public void setFkDeliverable(long fkDeliverable) {
		this.fkDeliverable = fkDeliverable;
	}
	public void setMetadataChanged(boolean metadataChanged) {
		this.metadataChanged = metadataChanged;
	}
	public void setPkOfflineEdta(long pkOfflineEdta) {
		this.pkOfflineEdta = pkOfflineEdta;
	}
}
