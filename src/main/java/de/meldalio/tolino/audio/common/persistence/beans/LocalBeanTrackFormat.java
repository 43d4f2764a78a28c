/*
 * Maps a track_format row describing one delivery variant: a file format id, a bit rate and a
 * DRM-free flag. Download entries point at these rows, and getDownloadInfoFor uses
 * getFileFormatAsType and getBitRate to pick the best entry.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable (tableName = "track_format")
public class LocalBeanTrackFormat implements Serializable {
	
	// A plain primary key rather than a generated one, so the value given to setId is what gets
	// stored.
	@DatabaseField(id = true)
	private int id;
	
	// Holds a LocalContentFormat id; getFileFormatAsType maps any value it does not know to
	// UNKNOWN.
	@DatabaseField
	private int fileFormat;
	
	@DatabaseField
	private int bitRate;
	
	@DatabaseField
	private boolean drmFree;	
	
	public LocalBeanTrackFormat() {
		super();		
	}
	
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LocalBeanTrackFormat other = (LocalBeanTrackFormat) obj;
		if (bitRate != other.bitRate) {
			return false;
		}
		if (drmFree != other.drmFree) {
			return false;
		}
		if (fileFormat != other.fileFormat) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		return true;
	}

	public int getBitRate() {
		return bitRate;
	}
	
	public int getFileFormat() {
		return fileFormat;
	}
	
	public LocalContentFormat getFileFormatAsType() {
		return LocalContentFormat.fromId(fileFormat);
	}
		
	public int getId() {
		return id;
	}
	
	// Mixes the same four fields that equals compares; 1231 and 1237 are the values
	// Boolean.hashCode uses for true and false.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bitRate;
		result = prime * result + (drmFree ? 1231 : 1237);
		result = prime * result + fileFormat;
		result = prime * result + id;
		return result;
	}

	public boolean isDrmFree() {
		return drmFree;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public void setDrmFree(boolean drmFree) {
		this.drmFree = drmFree;
	}

	public void setFileFormat(int fileFormat) {
		this.fileFormat = fileFormat;
	}
	
	public void setFileFormatAsType(LocalContentFormat fs) {
		this.setFileFormat(fs.getId());
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return "LocalBeanTrackFormat [id=" + id + ", fileFormat=" + fileFormat + ", bitRate=" + bitRate
				+ ", drmFree=" + drmFree + "]";
	}

}
