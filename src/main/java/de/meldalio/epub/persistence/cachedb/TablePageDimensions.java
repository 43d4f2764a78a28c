/*
 * Names the columns of the page dimension cache and builds its CREATE statement, which DbHelper
 * runs inside its table setup.
 */
package de.meldalio.epub.persistence.cachedb;

import android.database.sqlite.SQLiteDatabase;

public class TablePageDimensions {

    public static final String TABLE_NAME = "pageDimensions";

    public static final String PRIMARY_KEY = "_id";

    public static final String PAGE_NUMBER = "pageNumber";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String FKEY_CONTENT = "fkeyDeliverable";

    protected static void create(SQLiteDatabase db) {
    	
        StringBuffer createStmt = new StringBuffer();

        createStmt.append("CREATE TABLE IF NOT EXISTS ");
        createStmt.append(TABLE_NAME);
        createStmt.append(" (");
        // SQLite compares column names without regard to case, so this _ID column is the one that
        // PRIMARY_KEY names as _id.
        createStmt.append("_ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        createStmt.append(FKEY_CONTENT + " INTEGER NOT NULL,");
        createStmt.append(PAGE_NUMBER + " INTEGER NOT NULL,");
        createStmt.append(WIDTH + " REAL NOT NULL,");
        createStmt.append(HEIGHT + " REAL NOT NULL,");
        // The UNIQUE pair allows one width and height per page of each content. A second insert
        // for the same pair fails instead of adding a row.
        createStmt.append(" UNIQUE(");
        createStmt.append(FKEY_CONTENT);
        createStmt.append(", ");
        createStmt.append(PAGE_NUMBER);
        createStmt.append(" ))");
        createStmt.append(";");
        
        db.execSQL(createStmt.toString());
    }
}
