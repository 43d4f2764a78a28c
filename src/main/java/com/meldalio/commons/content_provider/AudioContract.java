package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldalio.tolino.util.BuildConfigHolder;

public class AudioContract
{

	/**
	 * The authority includes BuildConfigHolder.BRANDING, so each branding gives a different
	 * authority. A URI built under one branding only resolves against a provider registered with
	 * that same string. The "de.meldalio." prefix differs from the "com.meldalio." prefix of the
	 * books contracts.
	 */
	public static final String AUTHORITY = "de.meldalio." + BuildConfigHolder.BRANDING + ".audio.content_provider";
	public static final String TRACKS_JOIN_ALBUMS = "tracks_join_albums";



	/**
	 * Contract for the "shelf_item" table. Implementing BaseColumns brings in _ID and _COUNT, and
	 * this class then re-declares _ID.
	 */
	public static final class ShelfItemContract implements BaseColumns
	{
		public static final String TABLE_NAME = "shelf_item";
		/**
		 * Hides BaseColumns._ID with the same "_id" value, so both names resolve to the same
		 * string for now; changing this one makes them diverge.
		 */
		public static final String _ID = "_id";
		/**
		 * A separate column from _ID, so a selection on "shelf_item_id" and a selection on "_id"
		 * are not interchangeable.
		 */
		public static final String SHELF_ITEM_ID = "shelf_item_id";
		public static final String RELEASE_ID = "release_id";
		public static final String SHELF_ID = "shelf_id";
		public static final String CONTENT_TYPE = "content_type";

		private static final String PATH_SHELF_ITEM = "/shelf_item";
		private static final String PATH_SHELF_ITEM_ID = PATH_SHELF_ITEM + "/";

		private static final String SCHEME = "content://";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SHELF_ITEM);
		/**
		 * The same path with a trailing slash. buildIdUri does not use this base; it appends to
		 * CONTENT_URI instead.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_SHELF_ITEM_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		/**
		 * Returns the second decoded path segment, so getId(buildIdUri("42")) is "42". The path
		 * needs at least two segments; CONTENT_URI has only one, and get(1) then throws
		 * IndexOutOfBoundsException. The table in the path is not checked, so any nested class's
		 * getId accepts any other class's id URI.
		 */
		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		/**
		 * Private, so the contract is used only through its static members.
		 */
		private ShelfItemContract()
		{
		}
	}

	/**
	 * Shelf table contract with the same URI layout and helpers as ShelfItemContract.
	 */
	public static final class ShelfContract implements BaseColumns
	{
		public static final String TABLE_NAME = "shelf";
		public static final String _ID = "_id";
		/**
		 * The value is "id", not "_id", so SHELF_ID and _ID name two different columns.
		 */
		public static final String SHELF_ID = "id";
		public static final String SHELF_TYPE = "type";
		public static final String SHELF_NAME = "name";

		private static final String SCHEME = "content://";
		private static final String PATH_SHELF = "/shelf";
		private static final String PATH_SHELF_ID = PATH_SHELF + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_SHELF);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_SHELF_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private ShelfContract()
		{

		}
	}

	/**
	 * Track table contract with the usual build and parse pair. It adds CONTENT_JOIN_URI for the
	 * join path.
	 */
	public static final class Tracks implements BaseColumns
	{
		public static final String TABLE_NAME = "tracks";
		/**
		 * The value is "id", while the inherited BaseColumns._ID stays "_id"; keep the two apart
		 * in projections.
		 */
		public static final String TRACK_ID = "id";
		public static final String RELEASE_ID = "release_id";
		public static final String ARTIST_ID = "artist_id";
		public static final String GENRE_ID = "genre_id";
		public static final String URL = "url";
		public static final String VERSION = "version";
		public static final String TITLE = "title";
		public static final String DURATION = "duration";
		public static final String TRACK_NUMBER = "trackNumber";
		public static final String CONTENT_LOCATION = "contentLocation";
		public static final String CLOUD_ID = "cloudId";
		public static final String LOCAL_PATH = "localPath";
		public static final String CONTENT_TYPE = "contentType";
		public static final String REMAINING_DOWNLOADS = "remainingDownloads";
		public static final String PURCHASE_DATE = "purchaseDate";
		public static final String IS_DELETED = "isDeleted";

		private static final String SCHEME = "content://";
		private static final String PATH_TRACK = "/tracks";
		private static final String PATH_TRACK_ID = PATH_TRACK + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TRACK);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_TRACK_ID);
		public static final Uri CONTENT_JOIN_URI = Uri.parse(SCHEME + AUTHORITY + "/" + TRACKS_JOIN_ALBUMS);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Tracks()
		{
		}
	}

	/**
	 * Both the table name and the path are "releases", not "albums", so the provider must match on
	 * "/releases".
	 */
	public static final class Albums implements BaseColumns
	{
		public static final String TABLE_NAME = "releases";
		public static final String ALBUM_ID = "id";
		public static final String TITLE = "title";
		public static final String TYPE = "type";
		/**
		 * The constant name says songs, but the stored column name is "numberOfTracks"; queries
		 * see only the string.
		 */
		public static final String NUMBER_OF_SONGS = "numberOfTracks";
		public static final String IMAGE_URL = "imageUrl";
		public static final String GENRE_ID = "genre_id";
		public static final String BARCODE = "barcode";
		public static final String PURCHASE_DATE = "purchaseDate";
		public static final String PURCHASE_DATE_LAST = "purchaseDateLast";
		public static final String ARTIST_ID = "artist_id";
		public static final String VERSION = "version";
		public static final String CONTENT_LOCATION = "contentLocation";
		public static final String URL = "url";
		public static final String RELEASE_DATE_FIRST = "releaseDateFirst";
		public static final String IS_DELETED = "isDeleted";

		private static final String SCHEME = "content://";
		private static final String PATH_ALBUM = "/releases";
		private static final String PATH_ALBUM_ID = PATH_ALBUM + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ALBUM);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_ALBUM_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Albums()
		{
		}
	}

	public static final class Artists implements BaseColumns
	{
		public static final String TABLE_NAME = "artists";
		public static final String ARTIST_ID = "id";
		public static final String NAME = "name";
		public static final String URL = "url";
		public static final String CONTENT_LOCATION = "contentLocation";
		public static final String APPEARS_AS = "appearsAs";

		private static final String SCHEME = "content://";
		private static final String PATH_ARTIST = "/artists";
		private static final String PATH_ARTIST_ID = PATH_ARTIST + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ARTIST);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_ARTIST_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Artists()
		{
		}
	}

	/**
	 * Shares its simple name with BooksContract.Authors, but the authority and columns differ;
	 * qualify it with the outer class when both are in scope.
	 */
	public static final class Authors implements BaseColumns
	{
		public static final String TABLE_NAME = "authors";
		public static final String AUTHOR_ID = "id";
		public static final String NAME = "name";
		public static final String URL = "url";

		private static final String SCHEME = "content://";
		private static final String PATH_AUTHOR = "/authors";
		private static final String PATH_AUTHOR_ID = PATH_AUTHOR + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_AUTHOR);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_AUTHOR_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Authors()
		{
		}
	}

	/**
	 * The table name and the path are the singular "genre", unlike the plural paths around it.
	 */
	public static final class Genres implements BaseColumns
	{
		public static final String TABLE_NAME = "genre";
		public static final String GENRE_ID = "id";
		public static final String NAME = "name";

		private static final String SCHEME = "content://";
		private static final String PATH_GENRE = "/genre";
		private static final String PATH_GENRE_ID = PATH_GENRE + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_GENRE);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_GENRE_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Genres()
		{
		}
	}

	/**
	 * Track-format table. Its column names are camel-case strings such as "bitRate", which must
	 * match the provider's schema exactly.
	 */
	public static final class TrackFormat implements BaseColumns
	{
		public static final String TABLE_NAME = "track_format";
		public static final String TRACK_FORMAT_ID = "id";
		public static final String BITRATE = "bitRate";
		public static final String FILE_FORMAT = "fileFormat";
		public static final String DRM_FREE = "drmFree";

		private static final String SCHEME = "content://";
		private static final String PATH_TRACK_FORMAT = "/track_format";
		private static final String PATH_TRACK_FORMAT_ID = PATH_TRACK_FORMAT + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TRACK_FORMAT);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_TRACK_FORMAT_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private TrackFormat()
		{
		}

	}

	/**
	 * Download-info table. An id URI such as .../track_download_info/3 reads back through getId as
	 * "3".
	 */
	public static final class TrackDownloadInfo implements BaseColumns
	{
		public static final String TABLE_NAME = "track_download_info";
		public static final String TRACK_DOWNLOAD_INFO_ID = "id";
		public static final String TRACK_ID = "track_id";
		/**
		 * The value "trackFormat_id" mixes camel case with an underscore; use the constant rather
		 * than retyping the string.
		 */
		public static final String TRACK_FORMAT_ID = "trackFormat_id";
		public static final String DOWNLOAD_URL = "downloadUrl";

		private static final String SCHEME = "content://";
		private static final String PATH_TRACK_DOWNLOAD_INFO = "/track_download_info";
		private static final String PATH_TRACK_DOWNLOAD_INFO_ID = PATH_TRACK_DOWNLOAD_INFO + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TRACK_DOWNLOAD_INFO);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_TRACK_DOWNLOAD_INFO_ID);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private TrackDownloadInfo()
		{
		}

	}

}
