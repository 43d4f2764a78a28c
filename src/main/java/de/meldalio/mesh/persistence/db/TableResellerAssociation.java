/*
 * Names the columns of the reseller_associations table and creates it, pairing a deliverable id
 * with a reseller's id and name.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableResellerAssociation {
    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "reseller_associations";
    public static final String DELIVERABLE_ID = "deliverableId";
    public static final String RESELLER_ID = "resellerId";
    public static final String RESELLER_NAME = "resellerName";

    protected static void create(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // deliverableId is required but not unique, so one deliverable may be linked to several
        // resellers; the reseller id and name may be null.
        builder.append(DELIVERABLE_ID).append(" TEXT NOT NULL, ");
        builder.append(RESELLER_ID).append(" INTEGER, ");
        builder.append(RESELLER_NAME).append(" TEXT");

        builder.append(");");

        db.execSQL(builder.toString());
    }
}
