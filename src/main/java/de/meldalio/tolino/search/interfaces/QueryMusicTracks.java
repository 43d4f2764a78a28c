package de.meldalio.tolino.search.interfaces;

/**
 * The index constants below are listed out of order. Each must still equal its column's position
 * in PROJECTION: 0 tracks.id, 2 releases.id, 5 releases.imageUrl, 7 tracks.contentType.
 */
public interface QueryMusicTracks {

	/** Projection represents the columns which are requested in the query. */
	String[] PROJECTION = new String[] { "tracks.id",
	// Track title
			"tracks.title", "releases.id",
			// Album title
			"releases.title",
			// Artist Title
			"appearsAs",
			// ALbum imageUrl
			"releases.imageUrl",
			// contentLocation
			"tracks.contentLocation", "tracks.contentType" };

	/** Value of TITLE column index. */
	int TRACK_TITLE = 1;

	/** Value of TRACK_ID column index. */
	int TRACK_ID = 0;

	/** Value of TRACK_CONTENT_LOCATION column index. */
	int TRACK_CONTENT_LOCATION = 6;

	/** Value of CONTENT_TYPE column index. */
	int CONTENT_TYPE = 7;

	/** Value of ALBUM_TITLE column index. */
	int ALBUM_TITLE = 3;

	/** Value of ALBUM_ID column index. */
	int ALBUM_ID = 2;

	/** Value of ARTIST_NAME column index. */
	int ARTIST_NAME = 4;

	/** Value of TRACK_IMAGE_URL column index. */
	int TRACK_IMAGE_URL = 5;

	/** The SUGGESTIONS selection string. */
	String MUSIC_SUGGESTIONS_SELECTION_STRING = "tracks.title NOT LIKE ? AND appearsAs NOT LIKE ?";

	/** The Constant SELECTION_SEARCH_STRING. */
	String SELECTION_SEARCH_STRING = "(tracks.title LIKE ? OR releases.title LIKE ? OR appearsAs LIKE ?) AND NOT releases.isDeleted";

}
