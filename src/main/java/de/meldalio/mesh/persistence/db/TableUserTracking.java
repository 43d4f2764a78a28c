/*
 * Builds and runs the SQLite statement that creates the user-tracking table, which has an
 * autoincrement integer key, two required integer columns and two required text columns. The
 * public column-name constants let other code refer to the same columns. Because the statement
 * uses IF NOT EXISTS, calling create again on a database that already has the table leaves it
 * unchanged.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

public class TableUserTracking {
		
	public static final String TABLE_NAME = "userTracking";
		
	/** Primary Key */
	public static final String PRIMARY_KEY = "_id";		
	public static final String TYPE= "type";	
	public static final String DATA= "data";
	public static final String CLASS= "class";
	public static final String ACTION= "action";
	

	
	/**
	 * The caller must pass an open, writable database; the statement is appended piece by piece
	 * from the same constants that other code uses.
	 */
	protected static void create (SQLiteDatabase db) {
		StringBuffer createStmt = new StringBuffer();
		createStmt.append	("CREATE TABLE IF NOT EXISTS ")
				  .append	(TABLE_NAME);
		createStmt.append	(" (")
				  .append	(PRIMARY_KEY)
				  .append	(" INTEGER PRIMARY KEY AUTOINCREMENT");

		createStmt.append	(", ")
		  .append	(TYPE)
		  .append	(" INTEGER NOT NULL");		
		
		createStmt.append	(", ")
		  .append	(DATA)
		  .append	(" INTEGER NOT NULL");
		
		createStmt.append	(", ")
		  .append	(CLASS)
		  .append	(" TEXT NOT NULL");		

		createStmt.append	(", ")
				  .append	(ACTION)
				  .append	(" TEXT NOT NULL");					
		
		createStmt.append	(" );");

		// The logging happens only when debug mode is on, and it happens before execution, so a
		// failing statement is still visible in the log.
		if (Globals.DEBUG_MODE) {
			String logTag = TableUserTracking.class.getSimpleName();
			Log.d(logTag, "creating table: "+TABLE_NAME);
			Log.d(logTag, createStmt.toString());
		}
		db.execSQL(createStmt.toString());
	}
}
