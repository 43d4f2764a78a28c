/*
 * Maps a bookmarks row that stores a playback progress for one track of one release. The release
 * and track columns reference their tables with on delete cascade and form a unique combination,
 * so there is at most one bookmark for each release and track pair.
 */
package de.meldalio.tolino.audio.common.persistence.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookmarks")
public class LocalReleaseBookmark implements Serializable {
	/**
	 * The column names, shared with the annotations below so queries can refer to them.
	 */
	public static final String ATTR_RELEASE_ID = "release_id";
	public static final String ATTR_TRACK_ID = "track_id";

	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "playback_progress")
	private int playbackProgress;
	
	@DatabaseField(columnDefinition = "integer references releases(id) on delete cascade", columnName = ATTR_RELEASE_ID, uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private LocalBeanRelease release;
	
	@DatabaseField(columnDefinition = "integer references tracks(id) on delete cascade", columnName = ATTR_TRACK_ID, uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
	private LocalBeanTrack track;
	
	public LocalReleaseBookmark() {
		super();
	}

	/**
	 * Leaves id at 0 so that ORMLite generates it on insert.
	 */
	public LocalReleaseBookmark(int playbackProgress, LocalBeanRelease release, LocalBeanTrack track) {
		super();
		this.playbackProgress = playbackProgress;
		this.release = release;
		this.track = track;
	}

	public int getId() {
		return id;
	}

	public int getPlaybackProgress() {
		return playbackProgress;
	}

	public LocalBeanRelease getRelease() {
		return release;
	}

	public LocalBeanTrack getTrack() {
		return track;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlaybackProgress(int playbackProgress) {
		this.playbackProgress = playbackProgress;
	}

	public void setRelease(LocalBeanRelease release) {
		this.release = release;
	}

	public void setTrack(LocalBeanTrack track) {
		this.track = track;
	}
	
}
