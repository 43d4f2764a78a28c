/*
 * Defines the column names of a table that records content errors and creates that table. Each row
 * holds an error code, severity, text and optional details, an optional deliverable id and title,
 * a user identifier, a timestamp and a data payload. Because of IF NOT EXISTS, calling create when
 * the table already exists leaves its columns unchanged.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

/**
 * Creates the <code>corruptContent</code> table.
 */
public class TableCorruptContent {
	public static final String TABLE_NAME = "corruptContent";

	public static final String PRIMARY_KEY = BaseColumns._ID;
	
	public static final String ERROR_CODE = "errorCode";
	public static final String SEVERITY = "severity";
	public static final String ERROR_TEXT = "errorText";
	public static final String ERROR_DETAILS = "errorDetails";
	public static final String DELIVERABLE_ID = "deliverableId";
	public static final String DELIVERABLE_TITLE = "deliverableTitle";
	public static final String USER_ANID = "anid";
	public static final String TIMESTAMP = "timestamp";
	public static final String DATA = "data";
	
	/**
	 * Each column after the key is preceded by ", ", so the list stays comma-separated with no
	 * trailing comma. The NOT NULL columns are error code, severity, error text, timestamp and
	 * data.
	 */
	protected static void create(SQLiteDatabase db) {

		final StringBuffer createStmt = new StringBuffer();

		createStmt.append("CREATE TABLE IF NOT EXISTS ");
		createStmt.append(TABLE_NAME);

		createStmt.append(" (");

		createStmt.append(PRIMARY_KEY);
		createStmt.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

		createStmt.append(", ");
		createStmt.append(ERROR_CODE);
		createStmt.append(" INTEGER NOT NULL");

		createStmt.append(", ");
		createStmt.append(SEVERITY);
		createStmt.append(" TEXT NOT NULL");

		createStmt.append(", ");
		createStmt.append(ERROR_TEXT);
		createStmt.append(" TEXT NOT NULL");

		createStmt.append(", ");
		createStmt.append(ERROR_DETAILS);
		createStmt.append(" TEXT");
		
		createStmt.append(", ");
		createStmt.append(DELIVERABLE_ID);
		// The deliverable id is a nullable INTEGER, so an error can be recorded without a
		// deliverable.
		createStmt.append(" INTEGER");

		createStmt.append(", ");
		createStmt.append(DELIVERABLE_TITLE);
		createStmt.append(" TEXT");

		createStmt.append(", ");
		createStmt.append(USER_ANID);
		createStmt.append(" TEXT");

		createStmt.append(", ");
		createStmt.append(TIMESTAMP);
		createStmt.append(" TEXT NOT NULL");
		
		createStmt.append(", ");
		createStmt.append(DATA);
		createStmt.append(" TEXT NOT NULL");
		
		createStmt.append(" );");

		// Logs the table name and full statement only in debug mode, before executing it.
		if (Globals.DEBUG_MODE) {
			final String TAG_DEBUG = TableCorruptContent.class.getSimpleName();
			Log.d(TAG_DEBUG, "creating table: " + TABLE_NAME);
			Log.d(TAG_DEBUG, createStmt.toString());
		}
		db.execSQL(createStmt.toString());
	}

}
