/*
 * Names the columns of the dogears table and creates it, with each row tied to a deliverable
 * through fkey_deliverable. A table-level UNIQUE constraint over that key and position lets each
 * deliverable hold a given position only once.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableDogear {
    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "dogears";
    public static final String FKEY_DELIVERABLE = "fkey_deliverable";
    public static final String POSITION = "position";
    public static final String NAME = "name";
    public static final String SECTION_NUMBER = "sectionNumber";
    public static final String DELIVERABLE_ID = "deliverableId";
    public static final String INDEXDOGEAR = "indexDogear";

    protected static void create(SQLiteDatabase db) {

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // This link to a deliverable row is required, but no foreign-key clause is declared, so
        // SQLite does not check that the row exists.
        builder.append(FKEY_DELIVERABLE).append(" INTEGER NOT NULL,");
        builder.append(SECTION_NUMBER).append(" INTEGER, ");
        builder.append(POSITION).append(" TEXT, ");
        builder.append(NAME).append(" TEXT, ");
        builder.append(DELIVERABLE_ID).append(" TEXT, ");
        builder.append(INDEXDOGEAR).append(" INTEGER, ");

        // SQLite rejects a second row with the same deliverable key and position; rows whose
        // position is null never clash, because SQLite treats nulls as distinct in a UNIQUE
        // constraint.
        builder.append("UNIQUE(").append(FKEY_DELIVERABLE).append(", ").append(POSITION).append(")");

        builder.append(");");

        // Hier in das SQL Statement noch eine Einschränkung - "CASCADE" oder so - dass Dogears automatisch gelöscht werden (?)

        db.execSQL( builder.toString() );
    }

}
