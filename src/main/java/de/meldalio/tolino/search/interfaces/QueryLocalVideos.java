package de.meldalio.tolino.search.interfaces;

import android.provider.MediaStore.Video;

/**
 * Constants for querying the video table.
 */
public interface QueryLocalVideos {

	/** Projection represents the columns which are requested in the query. */
	String[] PROJECTION = new String[] { Video.Media._ID, Video.Media.TITLE, Video.Media.DISPLAY_NAME, Video.Media.ARTIST, Video.Media.DATA };
	/** Value of _ID column index. */
	int _ID = 0;

	/** Value of VIDEO_TITLE column index. */
	int VIDEO_TITLE = 1;

	/** Value of VIDEO_DISPLAY_NAME. */
	int VIDEO_DISPLAY_NAME = 2;

	/** Value of ARTIST_NAME column index. */
	int ARTIST_NAME = 3;

	/** Value of video CONTENT_PATH. */
	int CONTENT_PATH = 4;

	/** The video thumbnail selection string. */
	String VIDEO_THUMBNAIL_SELECTION_STRING = Video.Thumbnails.VIDEO_ID + "=? ";
	/** Projection represents the columns which are requested in the query. */
	String[] VIDEO_THUMBNAIL_PROJECTION = new String[] { Video.Thumbnails._ID, Video.Thumbnails.DATA };

	/** The Constant SELECTION_SEARCH_STRING. */
	String SELECTION_SEARCH_STRING = Video.Media.TITLE + " LIKE ? OR " + Video.Media.DISPLAY_NAME + " LIKE ? OR " + Video.Media.ARTIST + " LIKE ?";

	/** The SUGGESTIONS selection string. */
	String SUGGESTIONS_SELECTION_STRING = Video.Media.TITLE + " NOT LIKE ? AND " + Video.Media.DISPLAY_NAME + " NOT LIKE ?";

}
