/*
 * Names the columns of the knownResellers table and creates it, with one row per reseller holding
 * its name, logo URL and a connected flag.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableResellerData {
    public static final String TABLE_NAME = "knownResellers";

    public static final String RESELLER_ID = "reseller_id";
    public static final String RESELLER_NAME = "reseller_name";
    public static final String RESELLER_ICON_URL = "reseller_logo";
    public static final String RESELLER_IS_CONNECTED = "reseller_connected";

    protected static void create(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        // The reseller id is itself the INTEGER PRIMARY KEY, with no separate _id column, so
        // inserting an id that exists fails, and an insert without one gets the next rowid.
        builder.append(RESELLER_ID).append(" INTEGER PRIMARY KEY, ");
        // A reseller name is required on every insert.
        builder.append(RESELLER_NAME).append(" TEXT NOT NULL, ");
        builder.append(RESELLER_ICON_URL).append(" TEXT, ");
        builder.append(RESELLER_IS_CONNECTED).append(" INTEGER");

        builder.append(");");

        db.execSQL(builder.toString());
    }
}
