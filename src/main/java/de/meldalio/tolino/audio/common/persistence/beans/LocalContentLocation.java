/*
 * Lists the content sources, each with the int id stored in a track's contentLocation column and
 * the prefix that cloud ids from that source carry.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

public enum LocalContentLocation {
	MEDIA_STORE(1, "ms_"),
	SEVEN_DIGITAL(2, "sd_"),
	THALIA(3, "th_");
	
	private final int id;
	private final String idPrefix;
		
	LocalContentLocation(int id, String idPrefix) {
		this.id = id;
		this.idPrefix = idPrefix;
	}

	/**
	 * Unlike LocalContentFormat.fromId, an unknown id throws IllegalArgumentException instead of
	 * returning a fallback.
	 */
	public static LocalContentLocation fromId(int searchId) {
		LocalContentLocation ret;
		if(searchId == MEDIA_STORE.getId()) {
			ret = MEDIA_STORE;
		} else if(searchId == SEVEN_DIGITAL.getId()) {
			ret = SEVEN_DIGITAL;
		} else if(searchId == LocalContentLocation.THALIA.getId()) {
			ret = LocalContentLocation.THALIA;
		} else {
			throw new IllegalArgumentException("Enum type does not exist");
		}		
		
		return ret;
	}
	
	public int getId() {
		return id;
	}
	
	public String getIdPrefix() {
		return idPrefix;
	}
}
