/*
 * Exposes the recent_activities SQLite table through a ContentProvider and maps three URI shapes:
 * the whole table, one row by id, and clear_all. Every operation is synchronized on the provider
 * and goes through the RecentActivityDBHelper created in onCreate, so onCreate must run before any
 * call. insert acts as an upsert keyed on _id and hands existing rows to update, and both stamp
 * last_modified. Inserts, updates and deletes notify observers only when a row was affected.
 */
package com.meldalio.tolino.recents.content_provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meldalio.commons.content_provider.RecentActivitiesContract;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.recents.db.RecentActivityDBHelper;

public class RecentActivitiesProvider extends ContentProvider {
	/**
	 * Any URI not registered below matches NO_MATCH and falls to the default branches, which apply
	 * the caller's selection unchanged.
	 */
	private static final UriMatcher uriMatcher;
	
	private static final int RECENT_ACTIVITIES = 1;
	private static final int RECENT_ACTIVITY_ID = 2;
	private static final int RECENT_CLEAR_ALL = 3;
	
	private RecentActivityDBHelper recentActivityDBHelper;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(RecentActivitiesContract.AUTHORITY, "recent_activities", RECENT_ACTIVITIES);
		uriMatcher.addURI(RecentActivitiesContract.AUTHORITY, "recent_activities/#", RECENT_ACTIVITY_ID);
		uriMatcher.addURI(RecentActivitiesContract.AUTHORITY, "clear_all", RECENT_CLEAR_ALL);
	}
	
	@Override
	public boolean onCreate() {
		recentActivityDBHelper = new RecentActivityDBHelper(getContext());
		Logger.d("Created Recents Provider!");
		
		// Opening the database here triggers table creation or upgrade on first use. The row count
		// is only logged.
		final Cursor c = recentActivityDBHelper.getReadableDatabase().rawQuery("select * from recent_activities", null);
		Logger.d("Nr rec: "+c.getCount());
		c.close();
		
		return true;
	}
	
	@Override public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
			case RECENT_ACTIVITIES:
				break;
			case RECENT_ACTIVITY_ID:
				// The caller's selection is replaced by an id match, but selectionArgs are still
				// passed through. For recent_activities/7 the filter becomes _id = 7.
				selection = "_id = " + uri.getLastPathSegment();
				break;
			default:
				break;
		}
		
		final SQLiteDatabase database = recentActivityDBHelper.getReadableDatabase();
		Cursor result = null;
		if (database != null) {
			result = database.query("recent_activities", projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (result != null) {
			result.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return result;
	}
	
	@Override public synchronized String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
			case RECENT_ACTIVITIES:
				type = "vnd.android.cursor.dir" + "/" + "vnd." + RecentActivitiesContract.AUTHORITY
								+ "." + "recent_activities";
				break;
			case RECENT_ACTIVITY_ID:
				type = "vnd.android.cursor.item" + "/" + "vnd." + RecentActivitiesContract.AUTHORITY
								+ "." + "recent_activities";
				break;
			default:
				break;
		}
		return type;
	}
	
	@Override public synchronized Uri insert(Uri uri, ContentValues values) {
		final int recentType = uriMatcher.match(uri);
		switch (recentType) {
			case RECENT_ACTIVITY_ID:
				throw new SQLException("Cannot insert for an ID.");
			default:
				// pass
		}
		// This mutates the caller's ContentValues. The column is declared NOT NULL.
		values.put("last_modified", System.currentTimeMillis());
		
		final SQLiteDatabase database = recentActivityDBHelper.getWritableDatabase();
		if (database != null) {
			// update if needed
			final String id = values.getAsString("_id");
			// If values has no _id, getAsString returns null and String.valueOf turns it into the
			// text "null", so the lookup matches a row whose _id is that text.
			final Cursor c = database.rawQuery("select * from recent_activities where _id=?",
							new String[] { String.valueOf(id) });
			final boolean exists = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			if (exists) {
				// _id is removed so that update does not rewrite the key. The row is updated
				// through the same uri, and that uri is returned rather than an id uri.
				values.remove("_id");
				update(uri, values, "_id=?", new String[] { String.valueOf(id) });
				return uri;
			}
		}
		
		long rowId = 0;
		if (database != null) {
			rowId = database.insert("recent_activities", null, values);
		}
		
		// insert returns -1 on failure. The appended id is SQLite's rowid, which for this table is
		// separate from the CHAR _id column.
		if (rowId > 0) {
			final Uri returnUri = ContentUris.withAppendedId(RecentActivitiesContract.RecentActivities.CONTENT_ID_URI_BASE, rowId);
			getContext().getContentResolver().notifyChange(returnUri, null, true);
			return returnUri;
		}
		throw new SQLException("Failed to insert into " + uri);
	}
	
	@Override public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		switch(uriMatcher.match(uri)) {
			case RECENT_CLEAR_ALL:
				// A null selection makes SQLiteDatabase.delete remove every row.
				selection = null;
				selectionArgs = null;
				break;
			case RECENT_ACTIVITY_ID:
				selection = "_id = " + uri.getLastPathSegment();
				break;
			default:
				break;
		}
		
		final SQLiteDatabase database = recentActivityDBHelper.getReadableDatabase();
		int rv = 0;
		if (database != null) {
			rv = database.delete("recent_activities", selection, selectionArgs);
		}
		if (rv > 0) {
			getContext().getContentResolver().notifyChange(uri, null, true);
		}
		return rv;
	}
	
	@Override public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
			case RECENT_CLEAR_ALL:
				break;
			case RECENT_ACTIVITY_ID:
				selection = "_id = " + uri.getLastPathSegment();
				break;
			default:
				break;
		}
		
		// Every update refreshes last_modified, including updates that come from insert.
		values.put("last_modified", System.currentTimeMillis());
		
		final SQLiteDatabase database = recentActivityDBHelper.getWritableDatabase();
		int rv = 0;
		if (database != null) {
			rv = database.update("recent_activities", values, selection, selectionArgs);
		}
		if (rv > 0) {
			getContext().getContentResolver().notifyChange(uri, null, true);
		}
		return rv;
	}
	
}
