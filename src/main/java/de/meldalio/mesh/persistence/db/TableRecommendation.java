/*
 * Names the columns of the recommendation table and creates it. Each row describes a recommended
 * title with its author, description, cover and shop URL, and may be tied to a publishing through
 * fkeyRelatedPublishing.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;

public class TableRecommendation {
    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "recommendation";
    public static final String FKEY_RELATED_PUBLISHING = "fkeyRelatedPublishing";
    public static final String PUBLISHING_ID = "publishingId";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String AUTHOR = "author";
    public static final String FRONT_COVER_URL = "frontCoverUrl";
    public static final String SHOP_URL = "shopUrl";

    protected static void create(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // This link column is nullable and not unique, so a publishing may have many
        // recommendations and a recommendation may have none.
        builder.append(FKEY_RELATED_PUBLISHING).append(" INTEGER, ");
        // No column besides _id has a NOT NULL or UNIQUE constraint, so duplicate rows are
        // accepted.
        builder.append(PUBLISHING_ID).append(" TEXT, ");
        builder.append(TITLE).append(" TEXT, ");
        builder.append(DESCRIPTION).append(" TEXT, ");
        builder.append(AUTHOR).append(" TEXT, ");
        builder.append(FRONT_COVER_URL).append(" TEXT, ");
        builder.append(SHOP_URL).append(" TEXT");

        builder.append(");");

        db.execSQL(builder.toString());
    }
}
