/*
 * Holds the column names of the deliverables table as public constants and builds its CREATE TABLE
 * statement from those same constants, so queries elsewhere and the schema share one spelling of
 * each column. create joins the column definitions into one string in a fixed order and runs it
 * once with execSQL. Because the statement uses IF NOT EXISTS, calling create on a database that
 * already holds the table changes nothing, so a column added here reaches only tables created
 * afresh.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableDeliverable {

    public static final String PRIMARY_KEY = "_id";

    public static final String TABLE_NAME = "deliverables";
    public static final String DELIVERABLE_ID = "deliverableId";
    public static final String TITLE = "title";

    public static final String FKEY_PUBLISHING = "fkeyPublishing";
    /**
     * Though marked deprecated, this column is still created as TEXT NOT NULL, so every insert
     * must still supply it alongside FKEY_PUBLISHING.
     */
    @Deprecated
    public static final String PUBLISHING_ID = "publishingId";
    /**
     * The constant name differs from its column text: PUBLICATION_DATE maps to the column
     * publishingDate.
     */
    public static final String PUBLICATION_DATE = "publishingDate";
    public static final String IS_CONTENT_ENCRYPTED = "isContentEncrypted";
    public static final String CONTENT_CHECKSUM = "contentChecksum";


    public static final String CONTENT_FORMAT = "contentFormat";
    public static final String BOOKMARK_POSITION = "bookmarkPosition";
    public static final String CONTENT_PATH = "contentPath";
    public static final String LAST_READING_DATE = "lastReadingDate";
    public static final String PURCHASE_DATE = "purchaseDate";

    public static final String FRONT_COVER_URL = "frontCoverUrl";
    public static final String SCALED_COVER_URL = "scaledCoverUrl";
    public static final String BACK_COVER_URL = "backCoverUrl";

    public static final String KEYWORDS = "keywords";
    public static final String SUBJECTS = "subjects";
    public static final String SUB_TITLE = "subtitle";

    public static final String DESC_ABSTRACT = "descAbstract";

    public static final String PREFERRED_FONT_TYPE = "fontType";
    public static final String PREFERRED_FONT_SIZE = "fontSize";

    public static final String PAGES = "pages";
    public static final String SEQUENCE_NUMBER = "sequenceNumber";
    /**
     * Also deprecated, but still created as a nullable INTEGER, so rows may leave it out.
     */
    @Deprecated
    public static final String OWN_SORTING = "ownSorting";
    public static final String PAGE_COUNT = "pageCount";
    public static final String CURRENT_PAGE = "currentPage";
    public static final String IS_HIDDEN = "hidden";
    public static final String IS_DEMO_CONTENT = "demoContent";
    public static final String DEFAULT_COVER = "defaultCover";
    public static final String COVER_NEEDS_SYNC = "coverNeedsSync";
    public static final String ZOOM_LEVEL = "zoomLevel";
    public static final String COVER_LAST_MODIFIED = "coverLastModified";

    /**
     * Expects an open, writable database; an SQL error from execSQL reaches the caller as an
     * SQLException.
     */
    protected static void create(SQLiteDatabase db) {

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // deliverableId is the natural key: UNIQUE NOT NULL means SQLite rejects a second row with
        // the same value, and also a row without one.
        builder.append(DELIVERABLE_ID).append(" TEXT UNIQUE NOT NULL, ");
        builder.append(TITLE).append(" TEXT, ");
        // contentFormat is NOT NULL with no default, so each insert must set it.
        builder.append(CONTENT_FORMAT).append(" INTEGER NOT NULL, ");
        builder.append(BOOKMARK_POSITION).append(" TEXT, ");
        builder.append(LAST_READING_DATE).append(" INTEGER, ");
        builder.append(PURCHASE_DATE).append(" INTEGER, ");
        builder.append(PUBLICATION_DATE).append(" INTEGER, ");
        builder.append(IS_CONTENT_ENCRYPTED).append(" INTEGER, ");

        builder.append(FRONT_COVER_URL).append(" TEXT, ");
        builder.append(SCALED_COVER_URL).append(" TEXT, ");
        builder.append(BACK_COVER_URL).append(" TEXT, ");
        builder.append(CONTENT_PATH).append(" TEXT, ");
        builder.append(SEQUENCE_NUMBER).append(" INTEGER, ");
        builder.append(KEYWORDS).append(" TEXT, ");
        builder.append(SUBJECTS).append(" TEXT, ");
        builder.append(PUBLISHING_ID).append(" TEXT NOT NULL").append(", ");
        builder.append(FKEY_PUBLISHING).append(" INTEGER NOT NULL, ");
        builder.append(SUB_TITLE).append(" TEXT, ");
        builder.append(DESC_ABSTRACT).append(" TEXT, ");
        builder.append(PAGES).append(" INTEGER, ");
        builder.append(OWN_SORTING).append(" INTEGER, ");
        builder.append(PREFERRED_FONT_SIZE).append(" INTEGER, ");
        builder.append(PREFERRED_FONT_TYPE).append(" TEXT,");
        // When an insert leaves them out, pageCount and currentPage start at -1, while hidden and
        // demoContent start at 0.
        builder.append(PAGE_COUNT).append(" INTEGER DEFAULT -1, ");
        builder.append(CURRENT_PAGE).append(" INTEGER DEFAULT -1, ");
        builder.append(IS_HIDDEN).append( " INTEGER DEFAULT 0, ");
        builder.append(IS_DEMO_CONTENT).append(" INTEGER DEFAULT 0, " );
        builder.append(CONTENT_CHECKSUM).append(" TEXT, ");
        // These three INT columns have no default and read as null until set; coverLastModified,
        // the last column, defaults to 0 and has no trailing comma before the closing parenthesis.
        builder.append(DEFAULT_COVER).append(" INT, ");
        builder.append(COVER_NEEDS_SYNC).append(" INT, ");
        builder.append(ZOOM_LEVEL).append(" INT, ");
        builder.append(COVER_LAST_MODIFIED).append(" INT DEFAULT 0");
        builder.append(");");

        db.execSQL(builder.toString());

    }
}
