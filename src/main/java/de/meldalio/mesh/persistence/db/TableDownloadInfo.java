/*
 * Names the columns of the downloadInfos table and creates it, with one row per deliverable key.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableDownloadInfo {

   public static final String PRIMARY_KEY = "_id";
   public static final String TABLE_NAME = "downloadInfos";
   public static final String FKEY_DELIVERABLE = "fkeyDeliverable";
   public static final String CF1 = "cf1";
   public static final String CF2 = "cf2";

    protected static void create(SQLiteDatabase db) {

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // TEXT UNIQUE NOT NULL allows at most one row per deliverable key, and every insert must
        // give that key.
        builder.append(FKEY_DELIVERABLE).append(" TEXT UNIQUE NOT NULL, ");
        // cf1 and cf2 are optional text values; the last one has no trailing comma before the
        // closing parenthesis.
        builder.append(CF1).append(" TEXT, ");
        builder.append(CF2).append(" TEXT");

        builder.append(");");

        db.execSQL( builder.toString() );
    }
}
