/*
 * Declares the content-provider contract for the books library in the same shape as the audio one.
 * Each table has column-name strings, a collection URI, an id-URI base and a buildIdUri/getId
 * pair. All URIs share one AUTHORITY assembled from BRANDING at class initialization, so changing
 * BRANDING moves every URI together. Several tables declare PRIMARY_KEY as "_id" beside a separate
 * id column, and the relation table carries columns named fkeyAuthor, fkeyPublishing and
 * fkeyDeliverable.
 */
package com.meldalio.commons.content_provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldalio.tolino.util.BuildConfigHolder;

public class BooksContract
{
	/**
	 * Built from separate literals plus BRANDING: for a branding value B it reads
	 * "com.meldalio.B.content_provider.books". Changing any piece changes the authority every URI
	 * here points at.
	 */
	public static final String AUTHORITY = "com." + "telekom." + BuildConfigHolder.BRANDING + ".content_provider" + ".books";
	/**
	 * The path value is "books_join_authors_join_publishing", which does not follow the constant's
	 * name; the provider matches the string, not the name.
	 */
	public static final String BOOKS_JOIN_AUTHOR_JOIN_PUBLISHING_TYPE = "books_join_authors_join_publishing";

	/**
	 * Deliverables table. Its CONTENT_JOIN_URI points at the join path instead of this table.
	 */
	public static final class Deliverables implements BaseColumns
	{
		public static final String TABLE_NAME = "deliverables";
		/**
		 * Same "_id" value as BaseColumns._ID. DELIVERABLE_ID, "deliverableId", is a different
		 * column.
		 */
		public static final String PRIMARY_KEY = "_id";
		public static final String DELIVERABLE_ID = "deliverableId";
		/**
		 * Column name "fkeyPublishing". AllAuthorPublishingRelations uses the same string for its
		 * own column.
		 */
		public static final String FKEY_PUBLISHING = "fkeyPublishing";
		public static final String PREFERRED_FONT_TYPE = "fontType";
		public static final String PREFERRED_FONT_SIZE = "fontSize";
		public static final String ZOOM_LEVEL = "zoomLevel";
		public static final String CONTENT_PATH = "contentPath";
		public static final String CONTENT_CHECKSUM = "contentChecksum";
		public static final String IS_CONTENT_ENCRYPTED = "isContentEncrypted";
		public static final String BOOKMARK_POSITION = "bookmarkPosition";
		public static final String LAST_READING_DATE = "lastReadingDate";
		public static final String PAGE_COUNT = "pageCount";
		public static final String KEYWORDS = "keywords";
		public static final String TITLE = "title";
		public static final String SUB_TITLE = "subtitle";
		public static final String DESC_ABSTRACT = "descAbstract";
		public static final String SUBJECTS = "subjects";
		public static final String PUBLICATION_DATE = "publishingDate";
		public static final String FRONT_COVER_URL = "frontCoverUrl";
		public static final String BACK_COVER_URL = "backCoverUrl";
		public static final String SCALED_COVER_URL = "scaledCoverUrl";
		public static final String COVER_LAST_MODIFIED = "coverLastModified";
		public static final String PUBLISHING_ID = "publishingId";
		public static final String OWN_SORTING = "ownSorting";
		public static final String PURCHASE_DATE = "purchaseDate";
		public static final String IS_HIDDEN = "hidden";
		public static final String CURRENT_PAGE = "currentPage";
		public static final String COVER_NEEDS_SYNC = "coverNeedsSync";
		public static final String DEFAULT_COVER = "defaultCover";
		public static final String SEQUENCE_NUMBER = "sequenceNumber";
		public static final String PAGES = "pages";

		private static final String SCHEME = "content://";
		private static final String PATH_DELIVERABLE = "/deliverables";
		private static final String PATH_DELIVERABLE_PRIMARY_KEY = PATH_DELIVERABLE + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_DELIVERABLE);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_DELIVERABLE_PRIMARY_KEY);
		public static final Uri CONTENT_JOIN_URI = Uri.parse(SCHEME + AUTHORITY + "/" + BOOKS_JOIN_AUTHOR_JOIN_PUBLISHING_TYPE);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		/**
		 * Reads the decoded segment at index 1, the id after "deliverables". A URI with a single
		 * segment, such as CONTENT_URI, makes get(1) throw IndexOutOfBoundsException.
		 */
		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Deliverables()
		{
		}
	}

	/**
	 * Publishings table. Its column "publishingId" also appears as a column name in Deliverables.
	 */
	public static final class Publishings implements BaseColumns
	{
		public static final String TABLE_NAME = "publishings";
		public static final String PRIMARY_KEY = "_id";
		public static final String PUBLISHING_ID = "publishingId";
		public static final String TYPE = "type";
		public static final String TITLE = "title";
		public static final String LAST_BOUGHT_DATE = "lastBoughtDate";
		public static final String KEYWORDS = "keywords";
		public static final String DOI = "doi";
		public static final String EDITION = "edition";
		public static final String PUBLISHING_DATE = "publishingDate";
		public static final String FRONT_COVER_URL = "frontCoverUrl";
		public static final String SCALED_COVER_URL = "scaledCoverUrl";
		public static final String LANGUAGE = "language";
		public static final String TEASER = "teaser";
		public static final String BACK_COVER_URL = "backCoverUrl";
		public static final String ISBN = "isbn";
		public static final String SUBTITLE = "subtitle";
		public static final String PUBLISHER = "publisher";
		public static final String SUBJECTS = "subjects";

		private static final String SCHEME = "content://";
		private static final String PATH_PUBLISHING = "/publishings";
		private static final String PATH_PUBLISHING_PRIMARY_KEY = PATH_PUBLISHING + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_PUBLISHING);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_PUBLISHING_PRIMARY_KEY);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Publishings()
		{
		}
	}

	/**
	 * Same simple name as AudioContract.Authors, but a different authority and column set; qualify
	 * it with the outer class when both are imported.
	 */
	public static final class Authors implements BaseColumns
	{
		public static final String TABLE_NAME = "authors";
		public static final String PRIMARY_KEY = "_id";
		public static final String BIOGRAPHY = "biography";
		public static final String NAME = "name";
		public static final String FIRST_NAME = "firstname";
		public static final String LAST_NAME = "lastname";

		private static final String SCHEME = "content://";
		private static final String PATH_AUTHOR = "/authors";
		private static final String PATH_AUTHOR_PRIMARY_KEY = PATH_AUTHOR + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_AUTHOR);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_AUTHOR_PRIMARY_KEY);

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
	 * Relation table with three fkey columns. Its table name and path keep the mixed-case
	 * "allauthorPublishingRelations".
	 */
	public static final class AllAuthorPublishingRelations implements BaseColumns
	{
		public static final String TABLE_NAME = "allauthorPublishingRelations";
		public static final String PRIMARY_KEY = "_id";
		public static final String FKEY_AUTHOR = "fkeyAuthor";
		public static final String FKEY_PUBLISHING = "fkeyPublishing";
		public static final String FKEY_DELIVERABLE = "fkeyDeliverable";

		private static final String SCHEME = "content://";
		private static final String PATH_ALL_AUTHOR_PUBLISHING_RELATIONS = "/allauthorPublishingRelations";
		private static final String PATH_ALL_AUTHOR_PUBLISHING_PRIMARY_KEY = PATH_ALL_AUTHOR_PUBLISHING_RELATIONS + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ALL_AUTHOR_PUBLISHING_RELATIONS);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_ALL_AUTHOR_PUBLISHING_PRIMARY_KEY);

		public static Uri buildIdUri(String id)
		{
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private AllAuthorPublishingRelations()
		{
		}
	}

	/**
	 * The table name and the path are "knownResellers". This class declares no PRIMARY_KEY, so
	 * BaseColumns._ID is its only "_id" name.
	 */
	public static final class Resellers implements BaseColumns
	{
		public static final String TABLE_NAME = "knownResellers";
		public static final String RESELLER_ID = "reseller_id";
		public static final String RESELLER_NAME = "reseller_name";
		public static final String RESELLER_IS_CONNECTED = "reseller_connected";
		/**
		 * The constant says icon URL, but the stored column is "reseller_logo".
		 */
		public static final String RESELLER_ICON_URL = "reseller_logo";

		private static final String SCHEME = "content://";
		private static final String PATH_RESELLERS = "/knownResellers";
		private static final String PATH_RESELLERS_PRIMARY_KEY = PATH_RESELLERS + "/";

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_RESELLERS);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_RESELLERS_PRIMARY_KEY);

		public static Uri buildIdUri(String id)
		{
			// For example, buildIdUri("x") gives .../knownResellers/x, and getId returns "x".
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getId(Uri uri)
		{
			return uri.getPathSegments().get(1);
		}

		private Resellers()
		{
		}
	}
}
