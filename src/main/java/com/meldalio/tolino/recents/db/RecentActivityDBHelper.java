/*
 * Creates and versions recent_activities.db, currently at version 2, for the recents provider. A
 * fresh install gets the full table from onCreate, while an existing older database is upgraded by
 * adding the provider column.
 */
package com.meldalio.tolino.recents.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldalio.commons.logger.Logger;

public class RecentActivityDBHelper extends SQLiteOpenHelper {
    public static final String NAME = "recent_activities.db";
    public static final int VERSION = 2;
    
    public RecentActivityDBHelper(final Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d("Creating RecentActivities DB");
		final String createSql = "CREATE TABLE [recent_activities] ([_id] CHAR PRIMARY KEY,  [title] CHAR, [author] CHAR, [contentpath] CHAR, [mediatype] CHAR, [url] CHAR, [provider] CHAR, [last_modified] INTEGER NOT NULL, [progress] INTEGER );";
		Logger.v("Creating tables " + createSql);

        db.execSQL(createSql);
    }

    @Override public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.d("Upgrading RecentActivities DB");
        // Runs for every upgrade regardless of oldVersion, and existing rows receive the default
        // value in the new column.
        db.execSQL("ALTER TABLE recent_activities ADD COLUMN provider CHAR DEFAULT 'ms_';");
    }
}
