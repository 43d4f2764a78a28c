/*
 * Maps one row of the tracks table through ORMLite annotations, holding a track's catalogue data,
 * its download entries and where its file sits on the device. The stored content location id
 * selects a LocalContentLocation, which strips the cloud id prefix and also marks tracks as
 * audiobooks. The local path and stored file size drive the checks for a present or complete file.
 * Download entries come from a foreign collection of LocalBeanTrackDownloadInfo rows, each
 * pointing at a LocalBeanTrackFormat, and getDownloadInfoFor picks among them by format and bit
 * rate.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

import android.os.Environment;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldalio.commons.model.ContentType;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "tracks")
public class LocalBeanTrack implements Comparable, Serializable {
	
	/**
	 * Filled in by ORMLite on insert and 0 before that; equals compares it, so a saved track and
	 * an unsaved copy with the same data are not equal.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Unique on its own through the unique index, and also part of the unique combination with the
	 * release column.
	 */
	@DatabaseField(uniqueCombo = true, uniqueIndex = true) 
	private String cloudId;
	
	/**
	 * The Java field has no initializer, so a new object holds null here until setType is called.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "MUSIC")
	private ContentType contentType;

	/**
	 * The column is declared by hand as a reference to releases(id) with on delete cascade, and
	 * together with cloudId it forms a unique combination; foreignAutoRefresh loads the full
	 * release whenever the track is read.
	 */
	@DatabaseField(columnDefinition = "integer references releases(id) on delete cascade", columnName = "release_id", uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private LocalBeanRelease release;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private LocalBeanArtist artist;
	
	@DatabaseField(canBeNull = true)
	private String url;
	
	@DatabaseField
	private String title;	
	
	@DatabaseField
	private int remainingDownloads;
	
	@DatabaseField
	private int trackNumber;

	@DatabaseField
	private long duration;
	
	@DatabaseField
	private Date purchaseDate;
	
	/**
	 * ORMLite fills this from track_download_info rows whose track_id points at this track.
	 */
	@ForeignCollectionField
	private Collection<LocalBeanTrackDownloadInfo> downloadInfoList;
	
	/** Where the content comes from, see {@link LocalContentLocation} for the values. */
	@DatabaseField
	private int contentLocation = LocalContentLocation.MEDIA_STORE.getId();
	
	@DatabaseField(canBeNull = true) 
	private String localPath;
	
	/** Temporary path, not persisted. **/ 
	private String tmpLocalPath;
	
	@DatabaseField(canBeNull = true) 
	private String version;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true) 
	private LocalBeanGenre genre;
	
	/**
	 * Stored in the row, but neither equals nor hashCode looks at it.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "false")
	private boolean isDeleted = false;
	
    /**
     * Expected byte length of the local file; 0 makes isSynced accept any existing file.
     */
    @DatabaseField
    private long fileSize;
	
	public LocalBeanTrack() {
		super();
	}
	
	public LocalBeanTrack(LocalBeanRelease release) {
		super();
		this.release = release;
	}
	
	/**
	 * No lower bound is checked, so a call at 0 leaves -1.
	 */
	public void decreaseRemainingDownloads() {
		--remainingDownloads;		
	}
		
	/**
	 * Compares id, cloudId, title, version, url, trackNumber, duration, purchaseDate,
	 * contentLocation, fileSize, and release, artist and genre through their own equals;
	 * contentType, remainingDownloads, localPath, isDeleted and the download list are ignored.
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
		LocalBeanTrack other = (LocalBeanTrack) obj;
		if (artist == null) {
			if (other.artist != null) {
				return false;
			}
		} else if (!artist.equals(other.artist)) {
			return false;
		}
		if (cloudId == null) {
			if (other.cloudId != null) {
				return false;
			}
		} else if (!cloudId.equals(other.cloudId)) {
			return false;
		}
		if (contentLocation != other.contentLocation) {
			return false;
		}
		if (duration != other.duration) {
			return false;
		}
		if (genre == null) {
			if (other.genre != null) {
				return false;
			}
		} else if (!genre.equals(other.genre)) {
			return false;
		}
		if (id != other.id) {
			return false;
		}
		if (purchaseDate == null) {
			if (other.purchaseDate != null) {
				return false;
			}
		} else if (!purchaseDate.equals(other.purchaseDate)) {
			return false;
		}
		if (release == null) {
			if (other.release != null) {
				return false;
			}
		} else if (!release.equals(other.release)) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		if (trackNumber != other.trackNumber) {
			return false;
		}
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		if (version == null) {
			if (other.version != null) {
				return false;
			}
		} else if (!version.equals(other.version)) {
			return false;
		}
		if(fileSize != other.fileSize) {
			return false;
		}
		return true;
	}
	
	public LocalBeanArtist getArtist() {
		return artist;
	}

	public void setArtist(LocalBeanArtist artist) {
		this.artist = artist;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}
	
	/**
	 * Removes every occurrence of the location's prefix, not only a leading one: with
	 * contentLocation 2 and cloudId "sd_123" the result is "123". An unknown contentLocation makes
	 * fromId throw IllegalArgumentException.
	 */
	public String getCloudIdWithoutPrefix() {
		if (cloudId == null) {
			return null;
		} else {
			return cloudId.replace(LocalContentLocation.fromId(contentLocation).getIdPrefix(), "");			
		}
	}

	public int getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(int contentLocation) {
		this.contentLocation = contentLocation;
	}
	
	/**
	 * Throws IllegalArgumentException when the stored int matches no LocalContentLocation.
	 */
	public LocalContentLocation getContentLocationAsType() {
		return LocalContentLocation.fromId(contentLocation);
	}
	
	public void setContentLocationAsType(LocalContentLocation cl) {
		this.contentLocation = cl.getId();
	}

	/**
	 * Track 3 titled "Intro" gives "3 - Intro"; a null title prints as "null".
	 */
	public String getDisplayName() {
		return trackNumber + " - " + title;
	}
	
	/**
	 * Returns null when there are no entries, and the first entry when preferedFormat is null or
	 * no entry has that format. Among matching entries the highest bit rate wins, and the strict
	 * comparison keeps the earlier one on a tie: for MP3 128, M4A 256 and MP3 320 with MP3
	 * preferred, the MP3 320 entry is returned. The format of each entry is read, so every entry
	 * needs a track format set.
	 */
	public LocalBeanTrackDownloadInfo getDownloadInfoFor(LocalContentFormat preferedFormat) {
		LocalBeanTrackDownloadInfo ret = null;
		
		List<LocalBeanTrackDownloadInfo> di = getDownloadInfoListAsList();
		if (di != null && !di.isEmpty()) {
			if (preferedFormat == null) {
				ret = di.get(0);
			} else {
				LocalBeanTrackFormat f = null;
				for (LocalBeanTrackDownloadInfo d : di) {
					f = d.getTrackFormat();
					if (f.getFileFormatAsType() == preferedFormat) {
						if (ret == null || ret.getTrackFormat().getBitRate() < f.getBitRate()) {
							ret = d;
						}
					}
				}
				
				if (ret == null) {
					ret = di.get(0);
				}
			}
		}
		
		return ret;
	}

	public Collection<LocalBeanTrackDownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	/**
	 * Accepts a List but stores it in the Collection field that ORMLite fills when reading.
	 */
	public void setDownloadInfoList(List<LocalBeanTrackDownloadInfo> downloadInfoList) {
		this.downloadInfoList = downloadInfoList;
	}
	
	/**
	 * Never returns null: a missing collection gives an empty list, otherwise a fresh ArrayList
	 * copy, so callers can index and change it without touching the stored collection.
	 */
	public List<LocalBeanTrackDownloadInfo> getDownloadInfoListAsList() {
		Collection<LocalBeanTrackDownloadInfo> infos = getDownloadInfoList();
		return infos == null ? new ArrayList<LocalBeanTrackDownloadInfo>() : new ArrayList<>(infos);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public LocalBeanGenre getGenre() {
		return genre;
	}

	public void setGenre(LocalBeanGenre genre) {
		this.genre = genre;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdAsString() {
		return String.valueOf(id);
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public String getTmpLocalPath() {
		return tmpLocalPath;
	}

	public void setTmpLocalPath(String tmpLocalPath) {
		this.tmpLocalPath = tmpLocalPath;
	}
	
	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public LocalBeanRelease getRelease() {
		return release;
	}

	public void setRelease(LocalBeanRelease release) {
		this.release = release;
	}

	public int getRemainingDownloads() {
		return remainingDownloads;
	}

	public void setRemainingDownloads(int remainingDownloads) {
		this.remainingDownloads = remainingDownloads;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTrackNo() {
		return trackNumber;
	}

	public void setTrackNo(int trackNo) {
		this.trackNumber = trackNo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

	/**
	 * Mixes the same thirteen fields that equals compares, so equal tracks hash alike; each long
	 * is folded to an int by xoring its upper and lower 32 bits.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((artist == null) ? 0 : artist.hashCode());
		result = prime * result + ((cloudId == null) ? 0 : cloudId.hashCode());
		result = prime * result + contentLocation;
		result = prime * result + (int) (duration ^ (duration >>> 32));
		result = prime * result + ((genre == null) ? 0 : genre.hashCode());
		result = prime * result + id;
		result = prime * result + ((purchaseDate == null) ? 0 : purchaseDate.hashCode());
		result = prime * result + ((release == null) ? 0 : release.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + trackNumber;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
		return result;
	}

	/**
	 * True only when localPath is non-empty and something exists at that path; unlike isSynced,
	 * the size is not checked.
	 */
	public boolean hasLocalContent() {		
		if(!TextUtils.isEmpty(localPath)) {
		    File f = new File(localPath);
			return f.exists();
		}
		return false;		
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public ContentType getType() {
		return this.contentType;
	}
	
	public void setType(ContentType type) {
		this.contentType = type;
	}

	@Override
	public String toString() {
		// Prints release as null when the track has no release.
		return "LocalBeanTrack [id=" + id + ", cloudId=" + cloudId + ", title=" + title + ", version=" + version
				+ ", release=" + (release == null ? "null" : release.getId() + "[" + release.getArtist() + " - " + release.getTitle() + "]")
				+ ", artist=" + artist + ", url=" + url + ", remainingDownloads=" + remainingDownloads
				+ ", trackNumber=" + trackNumber + ", duration=" + duration + ", purchaseDate="
				+ purchaseDate + ", downloadInfoList=" + downloadInfoList + ", contentLocation="
				+ contentLocation + ", localPath=" + localPath + ", genre="
				+ genre + ", isDeleted=" + isDeleted + ", fileSize="+fileSize+"]";
	}


    @Override
	public int compareTo(Object another) {
		
		return 0;
	}

	/**
	 * Needs an existing file at localPath whose length equals fileSize, and fileSize 0 counts as
	 * unknown, so any existing file passes. With fileSize 5000, a 4000-byte file gives false.
	 */
	public boolean isSynced() {
		boolean isSynced = false;
		if(!TextUtils.isEmpty(localPath)) {
			File f = new File(localPath);
			if(f.exists()) {
				if(fileSize == 0 ||f.length() == fileSize) {
					isSynced = true;
				}
			}
		}
		return isSynced;
	}
	
	/**
	 * Because && binds tighter than ||, this is true when localPath starts with the public
	 * Audiobooks directory path, or when contentLocation is THALIA whatever the path.
	 */
	public boolean isAudiobook() {
		File baseDir = Environment.getExternalStoragePublicDirectory("Audiobooks");
		return 	!TextUtils.isEmpty(localPath) 
					&& localPath.startsWith(baseDir.getPath()) 
				|| LocalContentLocation.THALIA.getId() == contentLocation;
	}

	/**
	 * Only the path prefix against the public Music directory decides; contentType plays no part.
	 */
	public boolean isMusic() {
		File baseDir = Environment.getExternalStoragePublicDirectory("Music");
		return 	!TextUtils.isEmpty(localPath)
				&& localPath.startsWith(baseDir.getPath());
	}
}
