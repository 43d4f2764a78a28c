/*
 * Answers one query URI with a cursor of one row and one column, "count", holding the number of
 * shop search results for a term. The term comes from selectionArgs[0]; projection, selection and
 * sortOrder are ignored. The search URL comes from a brand-dependent endpoint. The count request
 * runs inside the query call, and any failure reports 0.
 */
package com.meldalio.tolino.content_provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meldalio.commons.content_provider.BooksSearchInShopContract;
import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.tasks.SearchResultsCountInShopTask;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.TextUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.search.business.model.SearchResultsCountInShopResult;

import java.text.MessageFormat;
import java.util.ArrayList;

public class BooksSearchInShopContentProvider extends ContentProvider {

	// matcher for URIs
	private static final int SEARCH_IN_BOOKS_SHOP = 1;
	
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	static {
		uriMatcher.addURI(BooksSearchInShopContract.AUTHORITY, "search_books_shop",
				SEARCH_IN_BOOKS_SHOP);
	}

	public boolean onCreate() {
		return true;
	}

	public synchronized Cursor query(Uri uri, String[] projection, String selection,
									 String[] selectionArgs, String sortOrder) {
		// Stays null for unmatched URIs, so such queries return null instead of a cursor.
		MatrixCursor matrixCursor = null;
		switch (uriMatcher.match(uri)) {
			case SEARCH_IN_BOOKS_SHOP:
				String[] booksCountcolumns = {"count"};
				matrixCursor = new MatrixCursor(booksCountcolumns);
				SearchResultsCountInShopResult result = null;
				// A null term skips the request, leaving result null, so the row holds 0.
				if(selectionArgs[0] != null) {
					final String encodedSearchTerm = TextUtils.encodeString(selectionArgs[0]);
					String searchUrl;
					// The Tolino brand takes the books endpoint from the shopping utilities; other
					// brands take the configured e-book search endpoint.
					if(BrandHelper.isTolino()) {
						searchUrl = BooksAndAudiobooksShoppingUtils.getBooksSearchEndPointUrl();
					}
					else {
						searchUrl = ApplicationProperties.getInstance().getConfigUrlShopEBookSearchEndpoint();
					}
					String searchUrlWithSearchTerm;
					// A template with "{0}" gets the encoded term substituted there by
					// MessageFormat, e.g. "q={0}&n=10" with "abc" gives "q=abc&n=10". Otherwise
					// the term is appended, so "q=" gives "q=abc".
					if(searchUrl.contains("{0}")) {
						searchUrlWithSearchTerm = MessageFormat.format(searchUrl, encodedSearchTerm);
					}
					else {
						searchUrlWithSearchTerm = searchUrl + encodedSearchTerm;
					}

					try {

						final SearchResultsCountInShopTask command = new SearchResultsCountInShopTask(searchUrlWithSearchTerm);
						// The query waits for this result. Because query is synchronized,
						// concurrent queries queue behind it.
						result = command.execute();
					} catch(final Exception e) {
						// Any exception is only logged, so callers see a failed request as zero
						// results.
						Logger.e(e.getMessage());
					}
				}
				if(result != null) {
					matrixCursor.addRow(new Object[]{result.getNumberOfResults()});
				} else {
					// A matched query always yields exactly one row, so readers can move to the
					// first row and read "count".
					matrixCursor.addRow(new Object[]{0});
				}
				break;
			default:
				break;
		}

		return matrixCursor;
	}

	public synchronized String getType(Uri uri) {
		String mimeType = null;
		switch (uriMatcher.match(uri)) {
			case SEARCH_IN_BOOKS_SHOP:
				mimeType = "vnd.android.cursor.dir/vnd." + BooksSearchInShopContract.AUTHORITY + ".search_books_shop";
				break;
			default:
				// only reached if UriMatcher does not match this Uri
				break;
		}
		return mimeType;
	}

	public synchronized Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	private void insertOrUpdateById(SQLiteDatabase db, Uri uri, String table,
									ContentValues values, String idColumnName)
			throws SQLException {}

	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		return null;
	}

}
