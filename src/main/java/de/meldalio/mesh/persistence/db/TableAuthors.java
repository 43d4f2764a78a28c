package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 *
 * CREATE TABLE authors (
 * 
 * _id INTEGER PRIMARY KEY AUTOINCREMENT,
 * name TEXT DEFAULT 'null',
 * firstname TEXT DEFAULT 'null',
 * lastname TEXT DEFAULT 'null',
 * biography  TEXT DEFAULT 'null',
 * 
 * UNIQUE (name, firstname, lastname, biography))
 *
 *
 */

public class TableAuthors {

	public static final String TABLE_NAME = "authors";

	public static final String PRIMARY_KEY = BaseColumns._ID;

	public static final String NAME = "name";
	public static final String FIRST_NAME = "firstname";
	public static final String LAST_NAME = "lastname";
	public static final String BIOGRAPHY = "biography";

	
	/**
	 * Creates the table authors. Implicitly used by DbOpenHelper.
	 * 
	 * @param db
	 *            The {@link SQLiteDatabase} in which the table is created.
	 */
	protected static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		
		// IF NOT EXISTS lets this run against a database that already has the table.
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		
		sb.append(" (");
		sb.append(PRIMARY_KEY);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(NAME);
		// DEFAULT 'null' stores the four-letter text, not SQL NULL. Omitted fields therefore hold
		// a real value, and the UNIQUE constraint below still catches duplicate authors with
		// missing parts.
		sb.append(" TEXT DEFAULT 'null', ");
		sb.append(FIRST_NAME);
		sb.append(" TEXT DEFAULT 'null', ");
		sb.append(LAST_NAME);
		sb.append(" TEXT DEFAULT 'null', ");
		sb.append(BIOGRAPHY);
		sb.append(" TEXT DEFAULT 'null', ");
		sb.append("UNIQUE(");
		sb.append(NAME);
		sb.append(", ");
		sb.append(FIRST_NAME);
		sb.append(", ");
		sb.append(LAST_NAME);
		sb.append(", ");
		sb.append(BIOGRAPHY);
		sb.append("));");
		db.execSQL(sb.toString());
		
	}
}
