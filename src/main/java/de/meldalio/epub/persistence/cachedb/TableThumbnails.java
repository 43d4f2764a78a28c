/*
 * Holds the column names of the thumbnail cache, which maps a page of a content to an image path.
 * It also builds the table's CREATE statement for DbHelper.
 */
package de.meldalio.epub.persistence.cachedb;

import android.database.sqlite.SQLiteDatabase;

public class TableThumbnails {

	
	public static final String TABLE_NAME = "thumbsnails";

    public static final String PRIMARY_KEY = "_id";

    public static final String PAGE_NUMBER = "pageNumber";

    public static final String IMAGE_PATH = "imagePath";

    public static final String FKEY_CONTENT = "fkeyDeliverable";
	
	
	protected static void create(SQLiteDatabase db) {

		StringBuffer createStatement = new StringBuffer();

		createStatement.append("CREATE TABLE IF NOT EXISTS ");
		createStatement.append(TABLE_NAME);
		createStatement.append(" (");
		createStatement.append("_ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createStatement.append(FKEY_CONTENT + " INTEGER NOT NULL,");
		createStatement.append(PAGE_NUMBER + " INTEGER NOT NULL,");

		createStatement.append(IMAGE_PATH + " STRING NOT NULL,");
		// Allows one image path per content and page. The IF NOT EXISTS clause lets the statement
		// run again on an existing database without error.
		createStatement.append(" UNIQUE(");
		createStatement.append(FKEY_CONTENT);
		createStatement.append(", ");
		createStatement.append(PAGE_NUMBER);
		createStatement.append(" ))");
		createStatement.append(";");

		db.execSQL(createStatement.toString());
	}
}
