package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

/**
 * TableCollections describes the 'collections' table.
 * 
 * 
 */
public class TableCollections {

	public static final String TABLE_NAME = "collections";
	public static final String PRIMARY_KEY = BaseColumns._ID;
	public static final String COLLECTION_NAME = "collectionName";
	public static final String LAST_MODIFIED = "lastModified";

	/**
	 * Creates the table collections. Implicitly used by DbOpenHelper.
	 * 
	 * @param db
	 *            The {@link SQLiteDatabase} in which the table is created.
	 */
	protected static void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append(" (");
		sb.append(PRIMARY_KEY);
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(COLLECTION_NAME);
		// There is no UNIQUE constraint; duplicate names are rejected in BookCollectionsDbAdapter,
		// not by the schema.
		sb.append(" TEXT NOT NULL, ");
		sb.append(LAST_MODIFIED);
		// NOT NULL with no default, so every insert must supply lastModified.
		sb.append(" INTEGER NOT NULL ");
		sb.append(");");

		if (Globals.DEBUG_MODE) {
			Log.d(TableCollections.class.getSimpleName(),
					"create TableCollections: " + sb.toString());
		}

		db.execSQL(sb.toString());
	}

}
