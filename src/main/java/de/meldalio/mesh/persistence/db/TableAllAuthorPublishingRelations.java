package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 *
 * CREATE TABLE allauthorPublishingRelations (
 * 
 * _id INTEGER PRIMARY KEY AUTOINCREMENT,
 * fkeyAuthor INTEGER NOT NULL,
 * fkeyDeliverable INTEGER,
 * fkeyPublishing INTEGER NOT NULL,
 * 
 * UNIQUE ( fkeyAuthor, fkeyDeliverable, fkeyPublishing ) );
 *
 *
 */

public class TableAllAuthorPublishingRelations {

	public static final String TABLE_NAME = "allauthorPublishingRelations";

	public static final String PRIMARY_KEY = BaseColumns._ID;

	public static final String FKEY_AUTHOR = "fkeyAuthor";
	public static final String FKEY_DELIVERABLE = "fkeyDeliverable";
	public static final String FKEY_PUBLISHING = "fkeyPublishing";
	
	
	/**
	 * Creates the table allauthorPublishingRelations. Implicitly used by DbOpenHelper.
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
		sb.append(FKEY_AUTHOR);
		sb.append(" INTEGER NOT NULL, ");
		sb.append(FKEY_DELIVERABLE);
		sb.append(" INTEGER, ");
		sb.append(FKEY_PUBLISHING);
		sb.append(" INTEGER NOT NULL, ");
		// fkeyDeliverable may be NULL. SQLite treats NULLs as distinct in a UNIQUE constraint, so
		// rows with the same author and publishing but no deliverable are not rejected as
		// duplicates.
		sb.append("UNIQUE (");
		sb.append(FKEY_AUTHOR);
		sb.append(", ");
		sb.append(FKEY_DELIVERABLE);
		sb.append(", ");
		sb.append(FKEY_PUBLISHING);
		sb.append("));");

		
		db.execSQL(sb.toString());
	}
}
