/*
 * Maps one track_download_info row, linking a track to one available format and the URL to fetch
 * it from. ORMLite fills LocalBeanTrack's download collection from these rows through the track_id
 * column, and getDownloadInfoFor reads their trackFormat to choose one.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "track_download_info")
public class LocalBeanTrackDownloadInfo implements Serializable {
	
	@DatabaseField(generatedId = true)
	private int id;
		
	/**
	 * Forms a unique combination with trackFormat, so a track has at most one entry per format
	 * row.
	 */
	@DatabaseField(columnName = "track_id", uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private LocalBeanTrack track;
	
	@DatabaseField(uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private LocalBeanTrackFormat trackFormat;
	
	@DatabaseField
	private String downloadUrl;
	
	public LocalBeanTrackDownloadInfo() {
		super();		
	}
	
	public LocalBeanTrackDownloadInfo(LocalBeanTrack track) {
		super();
		this.track = track;
	}
	
	/**
	 * Compares id, download URL, track and format; the track comparison goes through
	 * LocalBeanTrack.equals, which ignores the download list and so does not lead back into this
	 * method.
	 */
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
		LocalBeanTrackDownloadInfo other = (LocalBeanTrackDownloadInfo) obj;
		if (downloadUrl == null) {
			if (other.downloadUrl != null) {
				return false;
			}
		} else if (!downloadUrl.equals(other.downloadUrl)) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (track == null) {
			if (other.track != null) {
				return false;
			}
		} else if (!track.equals(other.track)) {
			return false;
		}
		if (trackFormat == null) {
			if (other.trackFormat != null) {
				return false;
			}
		} else if (!trackFormat.equals(other.trackFormat)) {
			return false;
		}
		return true;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getId() {
		return id;
	}

	public LocalBeanTrack getTrack() {
		return track;
	}

	public LocalBeanTrackFormat getTrackFormat() {
		return trackFormat;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
		result = prime * result + id;
		result = prime * result + ((track == null) ? 0 : track.hashCode());
		result = prime * result + ((trackFormat != null) ? trackFormat.hashCode() : 0);
		return result;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTrack(LocalBeanTrack track) {
		this.track = track;
	}

	public void setTrackFormat(LocalBeanTrackFormat trackFormat) {
		this.trackFormat = trackFormat;
	}

	/**
	 * Prints the track's id and display name rather than the whole track; track must be set.
	 */
	@Override
	public String toString() {
		return "LocalBeanTrackDownloadInfo [id=" + id + ", trackFormat=" + trackFormat + ", track=" + track.getId() + " [" + track.getDisplayName() + "] , downloadUrl="
				+ downloadUrl + "]";
	}

}
