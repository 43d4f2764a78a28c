/*
 * Exposes the recommendations table through query only, with a collection path and a numeric id
 * path, while insert, update and delete change nothing. The first query on a provider instance
 * also starts GetRecommendationAsync, which, when BrandHelper.isTolino() holds, asks Core for
 * music recommendations and notifies observers of CONTENT_URI from the callback.
 */
package de.meldalio.tolino.audio.common.persistence.content_provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.meldalio.commons.content_provider.AudioContract;
import com.meldalio.commons.content_provider.RecommendationsContract;
import com.meldalio.commons.model.RecommendationResult;
import com.meldalio.commons.model.RecommendationType;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.SelectionBuilder;

import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.TolinoDbHelper;
import de.meldalio.tolino.audio.shelf.listener.RecommendationCallback;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Read-only provider over the recommendations table. The first query also starts a background refresh,
 * and observers of CONTENT_URI are notified once it completes.
 */
public class RecommendationsContentProvider extends ContentProvider {

    /**
     * Match codes: the whole table, and a single row by numeric id.
     */
    private static final int RECOMMENDATIONS = 1;
    private static final int RECOMMENDATIONS_ID = 2;
    static final String PROVIDER_NAME = RecommendationsContract.AUTHORITY;
    static final String URL = "content://" + PROVIDER_NAME + "/recommendations";
    /**
     * Built from the contract authority plus the recommendations path; the refresh callback
     * notifies this URI.
     */
    static final Uri CONTENT_URI = Uri.parse(URL);
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private TolinoDbHelper tolinoDbHelper;
    private Map<String, String> projectionMap;
    /**
     * False until the first query starts the refresh, and never reset afterwards.
     */
    private final AtomicBoolean refreshStarted = new AtomicBoolean(false);
    
    static {
        uriMatcher.addURI(PROVIDER_NAME, "recommendations", RECOMMENDATIONS);
        uriMatcher.addURI(PROVIDER_NAME, "recommendations/#", RECOMMENDATIONS_ID);
    }

    @Override
    public boolean onCreate() {
        tolinoDbHelper = TolinoDbHelper.getInstance(getContext());
        return true;
    }

    /**
     * Returns the rows stored now. The refresh started by the first query finishes later, so callers should
     * observe CONTENT_URI and query again after the notification.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // build query
        SQLiteDatabase database = tolinoDbHelper.getWritableDatabase();

        // query is not synchronized, so the atomic compareAndSet ensures that concurrent first
        // queries start only one task.
        if (refreshStarted.compareAndSet(false, true)) {
            new GetRecommendationAsync().execute();
        }
        // execute query
        SelectionBuilder builder = buildSimpleSelection(uri);
        // Returns the rows stored now, without waiting for the task started above.
        return builder.where(selection, selectionArgs).query(database, projection, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case RECOMMENDATIONS:
                return "vnd.android.cursor.dir/vnd.tolino.recommendations";
            case RECOMMENDATIONS_ID:
                return "vnd.android.cursor.item/vnd.tolino.recommendations";
            default:
                // Unlike AudioContentProvider, an unknown URI throws here instead of returning
                // null.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns no URI, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    /**
     * Builds up a SELECT query for the given URI.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();

        final int match = uriMatcher.match(uri);
        switch (match) {
            case RECOMMENDATIONS:
                return builder.table("recommendations");
            case RECOMMENDATIONS_ID:
                final String id = AudioContract.Artists.getId(uri);
                return builder.table("recommendations")
                        .where("id=?", id);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * A non-static inner class, so getContext() inside the callback reaches the enclosing
     * provider.
     */
    class GetRecommendationAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // On other brands nothing is fetched and no notification is sent.
            if (BrandHelper.isTolino()) {
                Core.getInstance().getRecommendation(RecommendationType.MUSIC, null, new RecommendationCallback() {

                    @Override
                    public void onCommandCompleted(RecommendationResult recommendation) {
                        // Notifies for any result passed in; false skips a network sync.
                        getContext().getContentResolver().notifyChange(CONTENT_URI, null, false);
                    }
                });
            }
            return null;
        }

        protected void onPostExecute() {
            if (BrandHelper.isTolino()) {
                query(RecommendationsContract.Recommendations.CONTENT_URI, null, null, null, null);
            }
        }
    }
}
