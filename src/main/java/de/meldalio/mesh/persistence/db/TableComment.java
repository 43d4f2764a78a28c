package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * TableComment describes the 'comments' table.
 * 
 * CREATE TABLE comments ( _id INTEGER PRIMARY KEY AUTOINCREMENT, fkey_deliverable INTEGER NOT NULL, rmsdkPosition TEXT,
 * endPosition TEXT, number INTEGER, deliverableId TEXT NOT NULL, markerTitle TEXT, markerSection TEXT, markerComment
 * TEXT, markerColor INTEGER, markedBookText TEXT, lastEdited INTEGER, deleted INTEGER );
 * 
 * 
 */
public class TableComment {

    public static final String TABLE_NAME = "comments";
    public static final String PRIMARY_KEY = BaseColumns._ID;
    public static final String FKEY_DELIVERABLE = "fkey_deliverable";
    /**
     * The constant name and the column name differ; always refer to the column through this
     * constant.
     */
    public static final String START_POSITION = "rmsdkPosition";
    public static final String END_POSITION = "endPosition";
    public static final String NUMBER = "number";
    /**
     * Separate from fkey_deliverable: this one is TEXT, and both are NOT NULL, so every insert
     * must fill both.
     */
    public static final String DELIVERABLE_ID = "deliverableId";
    public static final String MARKER_TITLE = "markerTitle";
    public static final String MARKER_SECTION = "markerSection";
    public static final String MARKER_COMMENT = "markerComment";
    public static final String MARKER_COLOR = "markerColor";
    public static final String MARKED_BOOK_TEXT = "markedBookText";
    public static final String LASTEDITED = "lastEdited";
    /**
     * SQLite has no boolean type, so this flag is stored as an INTEGER.
     */
    public static final String IS_DELITED = "deleted";

    /**
     * Creates the table comments. Implicitly used by DbOpenHelper.
     * 
     * @param db
     *            The {@link SQLiteDatabase} in which the table is created.
     */
    protected static void create(final SQLiteDatabase db) {
        final StringBuilder sb = new StringBuilder();

        // IF NOT EXISTS lets this run against a database that already has the table.
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append(PRIMARY_KEY);
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(FKEY_DELIVERABLE);
        sb.append(" INTEGER NOT NULL, ");
        sb.append(START_POSITION);
        sb.append(" TEXT, ");
        sb.append(END_POSITION);
        sb.append(" TEXT, ");
        sb.append(NUMBER);
        sb.append(" INTEGER, ");
        sb.append(DELIVERABLE_ID);
        sb.append(" TEXT NOT NULL, ");
        sb.append(MARKER_TITLE);
        sb.append(" TEXT, ");
        sb.append(MARKER_SECTION);
        sb.append(" TEXT, ");
        sb.append(MARKER_COMMENT);
        sb.append(" TEXT, ");
        sb.append(MARKER_COLOR);
        sb.append(" INTEGER, ");
        sb.append(MARKED_BOOK_TEXT);
        sb.append(" TEXT, ");
        sb.append(LASTEDITED);
        sb.append(" INTEGER, ");
        sb.append(IS_DELITED);
        // No column except the two deliverable references is NOT NULL, and none has a default, so
        // unset fields are stored as NULL.
        sb.append(" INTEGER );");

        db.execSQL(sb.toString());
    }
}
