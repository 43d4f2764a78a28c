/*
 * Names the columns of the extracts table and creates it, linking a purchase URL to a deliverable.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableExtracts {
    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "extracts";
    public static final String FKEY_DELIVERABLE = "fkeyDeliverable";

    public static final String PURCHASE_URL = "purchaseUrl";

    protected static void create(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // NOT NULL without UNIQUE, so each row must name a deliverable, but one deliverable may
        // have several extract rows.
        builder.append(FKEY_DELIVERABLE).append(" INTEGER NOT NULL,");
        // The purchase URL is optional and may be null.
        builder.append(PURCHASE_URL).append(" TEXT");
        builder.append(");");

        db.execSQL(builder.toString());
    }
}
