package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stored in the "releases" table through ORMLite (an album or an audiobook). The id carries the
 * prefix of its content location, e.g. "ms_12" for media store album 12. The tracks refer to the
 * release through their release_id column and are loaded with it.
 */
@DatabaseTable(tableName = "releases")
public class LocalBeanRelease implements Serializable {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String title;

	/** "Album" for media store releases, the metadata type for audiobooks. */
	@DatabaseField
	private String type;

	@DatabaseField(canBeNull = true)
	private String imageUrl;

	@DatabaseField(canBeNull = true)
	private Integer numberOfTracks;

	@DatabaseField
	private Date releaseDateFirst;

	@DatabaseField
	private Date releaseDateLast;

	@DatabaseField
	private Date purchaseDate;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private LocalBeanArtist artist;

	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private LocalBeanGenre genre;

	/** Where the content comes from, see {@link LocalContentLocation} for the values. */
	@DatabaseField
	private int contentLocation = LocalContentLocation.MEDIA_STORE.getId();

	/** A hidden release keeps its row with this flag set. */
	@DatabaseField(canBeNull = false, defaultValue = "false")
	private boolean isDeleted = false;

	@DatabaseField(canBeNull = false, defaultValue = "false")
	private boolean isBookmarked = false;

	@DatabaseField(canBeNull = true)
	private String transactionId;

	@ForeignCollectionField(eager = true)
	private Collection<LocalBeanTrack> tracks;

	@ForeignCollectionField(eager = true)
	private Collection<LocalBeanAuthor> composers;

	public LocalBeanRelease() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Removes the prefix of the current location: "th_42" with THALIA gives "42".
	 */
	public String getIdWithoutPrefix() {
		if (id == null) {
			return null;
		}
		return id.replace(LocalContentLocation.fromId(contentLocation).getIdPrefix(), "");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Integer getNumberOfTracks() {
		return numberOfTracks;
	}

	public void setNumberOfTracks(Integer numberOfTracks) {
		this.numberOfTracks = numberOfTracks;
	}

	public Date getReleaseDateFirst() {
		return releaseDateFirst;
	}

	public void setReleaseDateFirst(Date releaseDateFirst) {
		this.releaseDateFirst = releaseDateFirst;
	}

	public Date getReleaseDateLast() {
		return releaseDateLast;
	}

	public void setReleaseDateLast(Date releaseDateLast) {
		this.releaseDateLast = releaseDateLast;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public LocalBeanArtist getArtist() {
		return artist;
	}

	public void setArtist(LocalBeanArtist artist) {
		this.artist = artist;
	}

	public LocalBeanGenre getGenre() {
		return genre;
	}

	public void setGenre(LocalBeanGenre genre) {
		this.genre = genre;
	}

	public int getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(int contentLocation) {
		this.contentLocation = contentLocation;
	}

	/**
	 * Throws IllegalArgumentException if contentLocation is not a known id.
	 */
	public LocalContentLocation getContentLocationAsType() {
		return LocalContentLocation.fromId(contentLocation);
	}

	public void setContentLocationAsType(LocalContentLocation cl) {
		this.contentLocation = cl.getId();
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public boolean isBookmarked() {
		return isBookmarked;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public Collection<LocalBeanTrack> getTracks() {
		return tracks;
	}

	public void setTracks(List<LocalBeanTrack> tracks) {
		this.tracks = tracks;
	}

	public void setComposers(List<LocalBeanAuthor> composers) {
		this.composers = composers;
	}

	/**
	 * A new list on each call, ordered by track number (ties keep their stored order). Hidden
	 * tracks are left out unless includeHidden is set.
	 */
	public List<LocalBeanTrack> getTracksAsList(boolean includeHidden) {
		List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
		if (tracks != null) {
			for (LocalBeanTrack track : tracks) {
				if (includeHidden || !track.isDeleted()) {
					result.add(track);
				}
			}
		}
		Collections.sort(result, new Comparator<LocalBeanTrack>() {
			@Override
			public int compare(LocalBeanTrack lhs, LocalBeanTrack rhs) {
				return lhs.getTrackNo() < rhs.getTrackNo() ? -1 : (lhs.getTrackNo() == rhs.getTrackNo() ? 0 : 1);
			}
		});
		return result;
	}

	/**
	 * Like getTracksAsList, but a track that equals an earlier one under LocalTrackComparator
	 * (same title and artist name) is left out, so each song is listed once.
	 */
	public List<LocalBeanTrack> getUniqueTracksAsList(boolean includeHidden) {
		List<LocalBeanTrack> result = new ArrayList<LocalBeanTrack>();
		Set<LocalBeanTrack> seen = new TreeSet<LocalBeanTrack>(new LocalTrackComparator());
		for (LocalBeanTrack track : getTracksAsList(includeHidden)) {
			if (seen.add(track)) {
				result.add(track);
			}
		}
		return result;
	}

	/**
	 * True when the release has tracks and every one of them has its file on the device.
	 */
	public boolean hasLocalContent(boolean includeHidden) {
		List<LocalBeanTrack> list = getTracksAsList(includeHidden);
		for (LocalBeanTrack track : list) {
			if (!track.hasLocalContent()) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	/**
	 * True when at least one track has its file on the device.
	 */
	public boolean hasAnyLocalContent(boolean includeHidden) {
		for (LocalBeanTrack track : getTracksAsList(includeHidden)) {
			if (track.hasLocalContent()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the release has tracks and every one is completely on the device (see
	 * LocalBeanTrack.isSynced).
	 */
	public boolean isSynced(boolean includeHidden) {
		List<LocalBeanTrack> list = getTracksAsList(includeHidden);
		for (LocalBeanTrack track : list) {
			if (!track.isSynced()) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	/**
	 * True when every track is hidden; a release without tracks gives false.
	 */
	public boolean hasAllTracksDeleted() {
		List<LocalBeanTrack> list = getTracksAsList(true);
		for (LocalBeanTrack track : list) {
			if (!track.isDeleted()) {
				return false;
			}
		}
		return !list.isEmpty();
	}

	/**
	 * Releases are the same row when their ids are equal. Tracks compare their release with this,
	 * so it must not look at the tracks.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LocalBeanRelease other = (LocalBeanRelease) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "LocalBeanRelease [id=" + id + ", title=" + title + ", artist=" + artist + ", contentLocation="
				+ contentLocation + ", isDeleted=" + isDeleted + "]";
	}
}
