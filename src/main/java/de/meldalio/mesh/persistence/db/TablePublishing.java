/*
 * Names the columns of the publishings table and builds its schema: one row per publishing,
 * identified by the text publishingId, with title, cover URLs, dates and descriptive metadata.
 * create appends each definition in turn and runs the finished statement with execSQL. With IF NOT
 * EXISTS, an existing table is left as it is, columns included.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TablePublishing {

    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "publishings";
    public static final String PUBLISHING_ID = "publishingId";
    public static final String TITLE = "title";
    public static final String SCALED_COVER_URL = "scaledCoverUrl";  // scaled URL...
    public static final String FRONT_COVER_URL = "frontCoverUrl";
    public static final String BACK_COVER_URL = "backCoverUrl";
    public static final String TYPE = "type";
    public static final String ISBN = "isbn";

    public static final String PUBLISHING_DATE = "publishingDate";
    public static final String LAST_BOUGHT_DATE = "lastBoughtDate";
    public static final String LANGUAGE = "language";
    public static final String PUBLISHER = "publisher";
    public static final String TEASER = "teaser";
    public static final String SUBTITLE = "subtitle";
    public static final String EDITION = "edition";
    public static final String KEYWORDS = "keywords";
    public static final String SUBJECTS = "subjects";
    public static final String DOI = "doi";



    protected static void create(SQLiteDatabase db) {

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // publishingId is UNIQUE NOT NULL, so a publishing can be stored only once and each row
        // must carry its id; the autoincrementing _id is a separate integer key.
        builder.append(PUBLISHING_ID).append(" TEXT UNIQUE NOT NULL, ");
        builder.append(TITLE).append(" TEXT, ");
        // type is the only other required column and has no default, so inserts must set it.
        builder.append(TYPE).append(" INTEGER NOT NULL, ");
        builder.append(ISBN).append(" TEXT, ");

        // The columns appear here in a different order from the constants; code that reads by
        // index after SELECT * sees this statement's order.
        builder.append(LAST_BOUGHT_DATE).append(" INTEGER, ");

        builder.append(SCALED_COVER_URL).append(" TEXT, ");
        builder.append(FRONT_COVER_URL).append(" TEXT, ");
        builder.append(BACK_COVER_URL).append(" TEXT, ");
        builder.append(PUBLISHING_DATE).append(" INTEGER, ");
        builder.append(LANGUAGE).append(" TEXT, ");
        builder.append(PUBLISHER).append(" TEXT, ");
        builder.append(TEASER).append(" TEXT, ");
        builder.append(SUBTITLE).append(" TEXT, ");
        builder.append(EDITION).append(" TEXT, ");
        builder.append(DOI).append(" TEXT, ");
        builder.append(KEYWORDS).append(" TEXT, ");
        // This is the last column, so it has no trailing comma before the closing parenthesis.
        builder.append(SUBJECTS).append(" TEXT");

        builder.append(");");

        db.execSQL(builder.toString());

    }

}
