/*
 * Creates the offlineEdata table, which stores an integer metadataChanged value per deliverable,
 * and logs the statement before running it when the debug flag is set.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

public class TableOfflineEdata {

    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "offlineEdata";
    public static final String FKEY_DELIVERABLE = "fkeyDeliverable";
    public static final String METADATA_CHANGED = "metadataChanged";


    protected static void create(SQLiteDatabase db) {

        StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
        builder.append(" (").append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        // UNIQUE NOT NULL allows at most one row per deliverable, so a second insert for the same
        // key fails and later changes must update the existing row.
        builder.append(", ").append(FKEY_DELIVERABLE).append(" INTEGER UNIQUE NOT NULL");
        // metadataChanged has no default, so every insert must set it.
        builder.append(", ").append(METADATA_CHANGED).append(" INTEGER NOT NULL");
        builder.append(" );");

        if (Globals.DEBUG_MODE) {
            String TAG = TableOfflineEdata.class.getSimpleName();
            Log.d(TAG, "creating table: " + TABLE_NAME);
            Log.d(TAG, builder.toString());
        }

        db.execSQL(builder.toString());

    }

}
