package com.meldalio.tolino.globalsharedprefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * The app's global preferences, shared by its parts through content URIs
 * (content://com.meldalio.BRANDING.globalprefs/...), as ApplicationPreferencesManager uses them:
 * a query on "pref/KEY" gives one row with the stored string in its first column, or no row when
 * the key is unset; an insert on "pref" stores every key of its values, and a key with a null value
 * is removed. The values are kept in a private SharedPreferences file.
 */
public class GlobalPreferencesProvider extends ContentProvider {

    private static final String PREFS_NAME = "global_prefs";
    private static final String PATH_PREF = "pref";
    private static final String COLUMN_VALUE = "value";

    private SharedPreferences preferences;

    @Override
    public boolean onCreate() {
        preferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !PATH_PREF.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final String key = segments.get(1);
        final MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_VALUE });
        if (preferences.contains(key)) {
            cursor.addRow(new Object[] { preferences.getString(key, null) });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final List<String> segments = uri.getPathSegments();
        if (segments.size() != 1 || !PATH_PREF.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final SharedPreferences.Editor editor = preferences.edit();
        for (String key : values.keySet()) {
            final String value = values.getAsString(key);
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
        }
        editor.commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("values are written by insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("keys are removed by an insert of a null value");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
