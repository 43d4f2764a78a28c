/*
 * Lists the audio file formats, each with the int id stored in track_format rows and a name used
 * for parsing. Both lookups fall back to UNKNOWN instead of failing.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

public enum LocalContentFormat {
	UNKNOWN(1, "UNKNOWN"),
	/** MPEG-1 Audio Layer 3, valid filename extension: .mp3 */
	MP3(2, "MP3"),
	/** MPEG-4 audio, valid filename extension: .m4a */
	M4A(3, "M4A");
	
	private final int id;
	private final String name;
	
	public static LocalContentFormat fromId(int searchId) {
		LocalContentFormat ret;
		if(searchId == MP3.getId()) {
			ret = MP3;
		} else if(searchId == M4A.getId()) {
			ret = M4A;
		} else {
			ret = UNKNOWN;
		}		
		
		return ret;
	}
	
	/**
	 * Case-insensitive, so "mp3" gives MP3; a null or unrecognised name gives UNKNOWN.
	 */
	public static LocalContentFormat fromName(String name) {
		LocalContentFormat ret;
		if(MP3.getName().equalsIgnoreCase(name)) {
			ret = MP3;
		} else if(M4A.getName().equalsIgnoreCase(name)) {
			ret = M4A;
		} else {
			ret = UNKNOWN;
		}
		
		return ret;
	}
		
	private LocalContentFormat(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
}
