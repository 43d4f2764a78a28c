/*
 * Answers read queries on the books recommendation table. The URI is matched to either the whole
 * table or one row by primary key, a SelectionBuilder receives that restriction plus the caller's
 * selection, and the query runs on the shared readable database of DbHelper. Each cursor watches
 * the contract's content URI, so one change notification there makes every open cursor reload.
 * Insert, delete and update change nothing.
 */
package com.meldalio.tolino.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.meldalio.commons.content_provider.BooksRecommendationsContract;
import com.meldalio.tolino.util.SelectionBuilder;

import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.db.TableRecommendation;

/**
 * Read-only provider over the books recommendation table of {@link DbHelper}, at the authority
 * that {@link BooksRecommendationsContract} names. The rows are written by the library sync;
 * InitRecommendationsReceivers notifies observers of the content URI after a refresh.
 */
public class BooksRecommendationsContentProvider extends ContentProvider {

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(BooksRecommendationsContract.AUTHORITY, "recommendation",
				BooksRecommendationsContract.RECOMMENDATIONS);
		uriMatcher.addURI(BooksRecommendationsContract.AUTHORITY, "recommendation/#",
				BooksRecommendationsContract.RECOMMENDATIONS_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// buildSimpleSelection throws UnsupportedOperationException for a URI that fits neither
		// pattern, so an unknown URI fails before the database is opened.
		SelectionBuilder builder = buildSimpleSelection(uri);
		// The caller's selection and arguments go to the builder after the restriction that the
		// URI itself adds.
		Cursor cursor = builder.where(selection, selectionArgs).query(
				DbHelper.getInstance(getContext()).getReadableDatabase(), projection, sortOrder);
		// Each cursor is registered on the collection URI rather than on the requested URI, so one
		// notifyChange on that URI reaches the cursors of the table and of single rows alike.
		cursor.setNotificationUri(getContext().getContentResolver(),
				BooksRecommendationsContract.Recommendations.CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// The dir type belongs to the table path and the item type to "recommendation/#"; any
		// other URI throws here, while query throws UnsupportedOperationException for it.
		switch (uriMatcher.match(uri)) {
		case BooksRecommendationsContract.RECOMMENDATIONS:
			return "vnd.android.cursor.dir/vnd.tolino.books.recommendation";
		case BooksRecommendationsContract.RECOMMENDATIONS_ID:
			return "vnd.android.cursor.item/vnd.tolino.books.recommendation";
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * This provider accepts no writes: insert returns null, and delete and update report 0 rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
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

	private SelectionBuilder buildSimpleSelection(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder().table(TableRecommendation.TABLE_NAME);
		switch (uriMatcher.match(uri)) {
		case BooksRecommendationsContract.RECOMMENDATIONS:
			return builder;
		case BooksRecommendationsContract.RECOMMENDATIONS_ID:
			// The "#" in the pattern matches only a numeric segment, so the last segment is the
			// row id as digits and is bound as the only argument; for example
			// ".../recommendation/7" restricts the query to primary key "7".
			return builder.where(TableRecommendation.PRIMARY_KEY + "=?", uri.getLastPathSegment());
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}
}
