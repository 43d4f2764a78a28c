/*
 * Routes content URIs for the audio library tables to SQLite through one UriMatcher. Each table
 * has a collection path and a numeric id path, and there is one more path that joins tracks,
 * releases, artists and shelf items. query, update and delete map the URI to a table and an
 * optional id filter in buildSimpleSelection, add the caller's selection, and run on the database
 * from TolinoDbHelper. insert accepts only collection URIs and works as an upsert, falling back to
 * update on a constraint failure. Each successful insert, update and delete notifies observers of
 * the URI it was given, and applyBatch wraps a list of operations in one transaction.
 */
package de.meldalio.tolino.audio.common.persistence.content_provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meldalio.commons.content_provider.AudioContract;
import com.meldalio.tolino.util.SelectionBuilder;

import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;

import java.util.ArrayList;

/**
 * {@link ContentProvider} that stores all data of tolino audio.
 */
public class AudioContentProvider extends ContentProvider {

    /**
     * Match codes returned by uriMatcher: each odd code stands for a whole table and the even code
     * after it for the same table addressed by one numeric id, except TRACKS_JOIN_ALBUMS, which
     * has no id form.
     */
    private static final int ARTIST = 1;
    private static final int ARTIST_ID = 2;
    private static final int GENRE = 3;
    private static final int GENRE_ID = 4;
    private static final int ALBUM = 5;
    private static final int ALBUM_ID = 6;
    private static final int TRACK_DOWNLOAD_INFO = 7;
    private static final int TRACK_DOWNLOAD_INFO_ID = 8;
    private static final int TRACK_FORMAT = 9;
    private static final int TRACK_FORMAT_ID = 10;
    private static final int TRACK = 11;
    private static final int TRACK_ID = 12;
    private static final int AUTHOR = 13;
    private static final int AUTHOR_ID = 14;
    private static final int SHELF_ITEM = 15;
    private static final int SHELF_ITEM_ID = 16;
    private static final int SHELF = 17;
    private static final int SHELF_ID = 18;
    private static final int TRACKS_JOIN_ALBUMS = 19;

    /**
     * Shared by all instances and filled once in the static block; NO_MATCH makes unregistered
     * URIs return -1, which every switch below sends to its default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate; every database call goes through this helper, so no other method may run
     * before onCreate.
     */
    private TolinoDbHelper tolinoDbHelper;

    static {
        uriMatcher.addURI(AudioContract.AUTHORITY, "artists", ARTIST);
        // The # wildcard matches only a numeric segment, so artists/17 maps to ARTIST_ID while
        // artists/abc matches nothing.
        uriMatcher.addURI(AudioContract.AUTHORITY, "artists/#", ARTIST_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "genre", GENRE);
        uriMatcher.addURI(AudioContract.AUTHORITY, "genre/#", GENRE_ID);
        // The album codes are bound to the releases path, matching the releases table used in
        // buildSimpleSelection.
        uriMatcher.addURI(AudioContract.AUTHORITY, "releases", ALBUM);
        uriMatcher.addURI(AudioContract.AUTHORITY, "releases/#", ALBUM_ID);

        uriMatcher.addURI(AudioContract.AUTHORITY, "track_download_info", TRACK_DOWNLOAD_INFO);
        uriMatcher.addURI(AudioContract.AUTHORITY, "track_download_info/#", TRACK_DOWNLOAD_INFO_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "track_format", TRACK_FORMAT);
        uriMatcher.addURI(AudioContract.AUTHORITY, "track_format/#", TRACK_FORMAT_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "tracks", TRACK);
        uriMatcher.addURI(AudioContract.AUTHORITY, "tracks/#", TRACK_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "authors", AUTHOR);
        uriMatcher.addURI(AudioContract.AUTHORITY, "authors/#", AUTHOR_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "shelf_item", SHELF_ITEM);
        uriMatcher.addURI(AudioContract.AUTHORITY, "shelf_item/#", SHELF_ITEM_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "shelf", SHELF);
        uriMatcher.addURI(AudioContract.AUTHORITY, "shelf/#", SHELF_ID);
        uriMatcher.addURI(AudioContract.AUTHORITY, "tracks_join_albums", TRACKS_JOIN_ALBUMS);
    }


    @Override
    public boolean onCreate() {
        // Returning true tells Android the provider loaded.
        tolinoDbHelper = TolinoDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * Like getType, insert, update and delete, this is synchronized, so these calls run one at a
     * time per provider instance; the URI fixes the table and id filter, and the caller's
     * selection, projection and sort order are applied on top.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // build query
        SQLiteDatabase db = tolinoDbHelper.getReadableDatabase();
        // Throws UnsupportedOperationException for an unmatched URI, so a bad URI fails before any
        // SQL runs.
        SelectionBuilder builder = buildSimpleSelection(uri);

        // execute query
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);

    }

    /**
     * Collection codes map to vnd.android.cursor.dir types and id codes to vnd.android.cursor.item
     * types, each ending in the table path; for example releases/5 yields the item type ending in
     * .releases.
     */
    @Override
    public synchronized String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ARTIST:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".artists";
            case ARTIST_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".artists";
            case GENRE:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".genre";
            case GENRE_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".genre";
            case ALBUM:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".releases";
            case ALBUM_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".releases";
            case TRACK_DOWNLOAD_INFO:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".track_download_info";
            case TRACK_DOWNLOAD_INFO_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".track_download_info";
            case TRACK_FORMAT:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".track_format";
            case TRACK_FORMAT_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".track_format";
            case TRACK:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".tracks";
            case TRACK_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".tracks";
            case AUTHOR:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".authors";
            case AUTHOR_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".authors";
            case SHELF_ITEM:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".shelf_item";
            case SHELF_ITEM_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".shelf_item";
            case SHELF:
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".shelf";
            case SHELF_ID:
                return "vnd.android.cursor.item/vnd." + AudioContract.AUTHORITY + ".shelf";
            case TRACKS_JOIN_ALBUMS:
                // The join type combines both table names and exists only in dir form, since the
                // join has no id path.
                return "vnd.android.cursor.dir/vnd." + AudioContract.AUTHORITY + ".tracks.releases";
            default:
                // Unknown URIs return null here instead of throwing, unlike query, insert, update
                // and delete.
                return null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
        Uri resultUri;
        // Only collection URIs are accepted; each case upserts into its table, notifies observers
        // of the given URI without asking for a network sync, and returns an id URI built from the
        // key in values.
        switch (uriMatcher.match(uri)) {
            case ARTIST:
                insertOrUpdateById(db, uri, "artists", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                // The returned URI uses the id taken from values, so values must carry the key
                // column; inserting artist id 42 returns the artists id URI for 42.
                resultUri = AudioContract.Artists.buildIdUri(values.getAsString("id"));
                break;
            case GENRE:
                insertOrUpdateById(db, uri, "genre", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.Genres.buildIdUri(values.getAsString("id"));
                break;
            case ALBUM:
                insertOrUpdateById(db, uri, "releases", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.Albums.buildIdUri(values.getAsString("id"));
                break;
            case TRACK_DOWNLOAD_INFO:
                insertOrUpdateById(db, uri, "track_download_info", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.TrackDownloadInfo.buildIdUri(values.getAsString("id"));
                break;
            case TRACK_FORMAT:
                insertOrUpdateById(db, uri, "track_format", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.TrackFormat.buildIdUri(values.getAsString("id"));
                break;
            case TRACK:
                insertOrUpdateById(db, uri, "tracks", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.Tracks.buildIdUri(values.getAsString("id"));
                break;
            case AUTHOR:
                insertOrUpdateById(db, uri, "authors", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.Authors.buildIdUri(values.getAsString("id"));
                break;
            case SHELF_ITEM:
                // Shelf items are keyed by shelf_item_id instead of id, both for the upsert and
                // for the returned URI.
                insertOrUpdateById(db, uri, "shelf_item", values, "shelf_item_id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.ShelfItemContract.buildIdUri(values.getAsString("shelf_item_id"));
                break;
            case SHELF:
                insertOrUpdateById(db, uri, "shelf", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                resultUri = AudioContract.ShelfContract.buildIdUri(values.getAsString("id"));
                break;
            default:
                // Id URIs, the join path and unknown URIs all end here.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return resultUri;
    }

    /**
     * Tries to insert data into given database. If an entry with the value of given {@code
     * idColumnName} already exist, the existing entries get updated.
     *
     * @param db             database to perform operation on.
     * @param changedUri     uri of the changed data.
     * @param table          database table to change.
     * @param contentValues  data to insert or update
     * @param idColumnName   name of id column.
     * @throws SQLException throws an Exception if data can't be update or inserted.
     */
    private void insertOrUpdateById(SQLiteDatabase db, Uri changedUri, String table, ContentValues contentValues, String idColumnName) throws SQLException {
        try {
            // insertOrThrow raises SQLiteConstraintException when the row breaks a constraint such
            // as an existing key, and that exception is what switches to the update path.
            db.insertOrThrow(table, null, contentValues);
        } catch (SQLiteConstraintException e) {
            String id = contentValues.getAsString(idColumnName);

            // Calls this provider's update with the same collection URI, so the row is found by
            // idColumnName within that table and observers get an extra notification; the
            // synchronized update re-enters the monitor the caller already holds, which Java
            // allows. Example: inserting artist 42 when 42 exists fails the insert, then updates 1
            // row and returns normally.
            int nrRows = update(changedUri, contentValues, idColumnName + "=?", new String[]{id});
            // Zero updated rows means no row has that key, so the failure was not a duplicate key
            // and the original exception is rethrown.
            if (nrRows == 0) {
                throw e;
            }
        }
    }

    /**
     * Removes rows from the table the URI resolves to, narrowed by the id of an id URI and by the
     * caller's selection, and returns how many went.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);

        int rowsAffected = builder.where(selection, selectionArgs).delete(db);
        // Observers are notified even when no row was removed; the true flag asks for a network
        // sync, unlike insert.
        getContext().getContentResolver().notifyChange(uri, null, true);

        return rowsAffected;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleSelection(uri);

        int rowsAffected = builder.where(selection, selectionArgs).update(db, values);
        // Same notification as delete; insertOrUpdateById uses the row count returned here to
        // decide whether to rethrow.
        getContext().getContentResolver().notifyChange(uri, null, true);

        return rowsAffected;
    }

    /**
     * Builds up a SELECT query for the given URI.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // A fresh builder per call, so no filter carries over between requests.
        SelectionBuilder builder = new SelectionBuilder();

        final int match = uriMatcher.match(uri);
        switch (match) {
            case ARTIST:
                return builder.table("artists");
            case ARTIST_ID:
                // The id read from the URI is bound as a selection argument, not pasted into the
                // SQL text.
                final String id = AudioContract.Artists.getId(uri);
                return builder.table("artists")
                        .where("id=?", id);
            case GENRE:
                return builder.table("genre");
            case GENRE_ID:
                final String genId = AudioContract.Genres.getId(uri);
                return builder.table("genre")
                        .where("id=?", genId);
            case ALBUM:
                return builder.table("releases");
            case ALBUM_ID:
                final String albumId = AudioContract.Albums.getId(uri);
                return builder.table("releases")
                        .where("id=?", albumId);
            case TRACK_DOWNLOAD_INFO:
                return builder.table("track_download_info");
            case TRACK_DOWNLOAD_INFO_ID:
                final String trackDownloadInfoId = AudioContract.TrackDownloadInfo.getId(uri);
                return builder.table("track_download_info")
                        .where("id=?", trackDownloadInfoId);
            case TRACK_FORMAT:
                return builder.table("track_format");
            case TRACK_FORMAT_ID:
                final String trackFormatId = AudioContract.TrackFormat.getId(uri);
                return builder.table("track_format")
                        .where("id=?", trackFormatId);
            case TRACK:
                return builder.table("tracks");
            case TRACK_ID:
                final String trackId = AudioContract.Tracks.getId(uri);
                return builder.table("tracks")
                        .where("id=?", trackId);
            case AUTHOR:
                return builder.table("authors");
            case AUTHOR_ID:
                final String authorId = AudioContract.Authors.getId(uri);
                return builder.table("authors")
                        .where("id=?", authorId);
            case SHELF_ITEM:
                return builder.table("shelf_item");
            case SHELF_ITEM_ID:
                final String shelfItemId = AudioContract.ShelfItemContract.getId(uri);
                // Shelf item rows are filtered on shelf_item_id, the same key insert uses.
                return builder.table("shelf_item")
                        .where("shelf_item_id=?", shelfItemId);
            case SHELF:
                return builder.table("shelf");
            case SHELF_ID:
                final String shelfId = AudioContract.ShelfContract.getId(uri);
                return builder.table("shelf")
                        .where("id=?", shelfId);
            case TRACKS_JOIN_ALBUMS:
                // Inner joins keep only tracks that have a release, an artist and a shelf item for
                // that release; a release with two shelf items yields each of its tracks twice.
                return builder.table(
                        "tracks INNER JOIN releases"
                                + " ON tracks.release_id=releases.id"
                                + " INNER JOIN artists ON artists.id=tracks.artist_id"
                                + " INNER JOIN shelf_item ON releases.id=shelf_item.release_id"
                );
            default:
                // Unmatched URIs abort query, update and delete with this exception.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Applies all given operations within a single database transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
        ContentProviderResult[] results;
        // Every operation runs between beginTransaction and endTransaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results and i lets an operation refer back to the results of earlier
                // operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every operation succeeded; if any throws, endTransaction in the
            // finally block rolls the whole batch back and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }
}
