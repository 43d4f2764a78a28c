/*
 * Defines the columns of the join table linking collections to deliverables and creates it, with
 * each row pairing one collection key with one deliverable key. IF NOT EXISTS lets create run
 * again without error. No UNIQUE constraint is declared, so the table can hold the same pair more
 * than once.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

public class TableCollectionDeliverables {

	public static final String TABLE_NAME = "collectionDeliverables";
	public static final String PRIMARY_KEY = BaseColumns._ID;
	public static final String COLLECTION_ID = "fkeyCollectionId";
	public static final String DELIVERABLE_ID = "fkeyDeliverableId";

	/**
	 * Holds a column alias for a per-collection deliverable count; it is not created as a column
	 * of this table.
	 */
	public static final String COUNT_DELIVERABLE_PER_COLLECTION_FIELD_NAME = "countDeliverables";
	
	/**
	 * Creates the table collectionDeliverables. Implicitly used by DbOpenHelper.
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
		sb.append(COLLECTION_ID);
		sb.append(" INTEGER NOT NULL, ");
		sb.append(DELIVERABLE_ID);
		sb.append(" INTEGER NOT NULL ");
		sb.append(");");

		// The statement is logged only when Globals.DEBUG_MODE is set, before it is executed.
		if (Globals.DEBUG_MODE) {
			Log.d(TableCollectionDeliverables.class.getSimpleName(),
					"create TableCollectionsDeliverable: " + sb.toString());
		}

		db.execSQL(sb.toString());
	}

}
