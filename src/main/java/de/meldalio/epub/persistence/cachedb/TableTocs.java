/*
 * Defines the table that stores a table of contents as a blob per content id, and builds its
 * CREATE statement for DbHelper.
 */
package de.meldalio.epub.persistence.cachedb;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.meldalio.epub.util.Globals;

public class TableTocs {
	
	public static final String TABLE_NAME = "tocs";
	
	public static final String PRIMARY_KEY = "_id";
	
	public static final String FKEY_CONTENT = "fkeyDeliverable";
	
	public static final String TOC = "toc";

	protected static void create(SQLiteDatabase db) {

		StringBuffer createStatement = new StringBuffer();

		createStatement.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
		createStatement.append(" (").append(PRIMARY_KEY)
			           .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		// Unlike the other cache tables, this one has no UNIQUE constraint on the content id, so
		// repeated inserts for one content add rows.
		createStatement.append(", ").append(FKEY_CONTENT).append(" INTEGER NOT NULL");
		createStatement.append(", ").append(TOC).append(" BLOB NOT NULL");
		createStatement.append(" );");

		// Logs the table name and the full statement only when debug mode is on.
		if (Globals.DEBUG_MODE) {
            String logTag = TableTocs.class.getSimpleName();

            Log.d(logTag, "creating table: " + TABLE_NAME);
            Log.d(logTag, createStatement.toString());
		}

		db.execSQL(createStatement.toString());
	}

}
