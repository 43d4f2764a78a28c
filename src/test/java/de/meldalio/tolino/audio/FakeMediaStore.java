/*
 * Serves media store queries from four in-memory SQLite tables. Tests fill the tables through
 * addAlbum, addTrack and addGenre and thin them out through removeAlbum and removeTrack. install
 * builds the tables and registers the instance under the media authority, so the app's content
 * resolver reaches it. Each query or delete maps the request URI to a table and passes the app's
 * projection, selection and ordering straight to SQLite. Inserts, updates and type lookups through
 * the provider do nothing.
 */
package de.meldalio.tolino.audio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Test stand-in for the device's media store ("media" authority): albums, audio rows and genres in
 * an in-memory SQLite database, answered with the selection the app passes. Track files are written
 * so the app finds them on disk.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * The in-memory database is null until onCreate runs, so onCreate must be called before any
     * add, remove or query.
     */
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        FakeMediaStore store = new FakeMediaStore();
        store.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT, album TEXT, numsongs INTEGER, minyear INTEGER, maxyear INTEGER, artist_id INTEGER, artist TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, duration INTEGER, _data TEXT, date_added INTEGER, track INTEGER, artist_id INTEGER, artist TEXT, album_id INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (genre_id INTEGER, audio_id INTEGER)");
        return true;
    }

    public void addAlbum(long id, String title, String artist, int songs) {
        // The artist id is the album id plus 100, the same rule addTrack uses, so album 1 and its
        // tracks both carry artist id 101. The minimum and maximum years are fixed.
        db.execSQL("INSERT INTO albums VALUES (?, NULL, ?, ?, 2001, 2002, ?, ?)", new Object[]{id, title, songs, id + 100, artist});
    }

    /** Writes a small file of the given size at path and adds its audio row. */
    public File addTrack(long id, long albumId, String title, String artist, int trackNo, File path, int size) throws IOException {
        // Parent folders are created first so that nested paths such as Blue/1.mp3 can be written.
        // The file holds size zero bytes, so its length on disk equals size.
        path.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[size]);
        out.close();
        // Every track gets the same duration, 180000, and the same date added. Its artist id
        // follows the albumId + 100 rule of addAlbum.
        db.execSQL("INSERT INTO audio VALUES (?, ?, 180000, ?, 1500000000, ?, ?, ?, ?)",
                new Object[]{id, title, path.getAbsolutePath(), trackNo, albumId + 100, artist, albumId});
        return path;
    }

    public void addGenre(long id, String name, long... audioIds) {
        db.execSQL("INSERT INTO genres VALUES (?, ?)", new Object[]{id, name});
        // Each audio id becomes one membership row; with no ids, the genre exists but has no
        // members.
        for (long audioId : audioIds) {
            db.execSQL("INSERT INTO members VALUES (?, ?)", new Object[]{id, audioId});
        }
    }

    public void removeAlbum(long id) {
        // The album's tracks are deleted first, so no audio row is left pointing at the removed
        // album.
        db.execSQL("DELETE FROM audio WHERE album_id = ?", new Object[]{id});
        db.execSQL("DELETE FROM albums WHERE _id = ?", new Object[]{id});
    }

    public void removeTrack(long id) {
        db.execSQL("DELETE FROM audio WHERE _id = ?", new Object[]{id});
    }

    /**
     * Maps a URI to a FROM clause by its last path segment. A .../genres/5/members URI becomes a
     * subquery of the audio ids in genre 5, and that subquery exposes only audio_id. A last
     * segment of media, as in the external audio media URI, becomes the audio table. Any other
     * segment, such as albums or genres, is used as the table name as it stands. parseLong throws
     * on a genre segment that is not a number.
     */
    private String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        String last = s.get(s.size() - 1);
        if ("members".equals(last)) {
            return "(SELECT audio_id FROM members WHERE genre_id = " + Long.parseLong(s.get(s.size() - 2)) + ")";
        }
        return "media".equals(last) ? "audio" : last;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always null; the selection and its arguments are passed through
        // exactly as the app gave them.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
