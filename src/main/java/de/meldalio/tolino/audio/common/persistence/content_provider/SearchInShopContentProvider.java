/*
 * Answers a query with a one-row, one-column cursor holding how many audiobooks a shop search
 * finds for the term in selectionArgs[0]. It does this by running SearchResultsCountInShopTask
 * against a search URL that depends on the brand. No database is involved, and the write methods
 * change nothing.
 */
package de.meldalio.tolino.audio.common.persistence.content_provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.meldalio.commons.content_provider.SearchInShopContract;
import com.meldalio.tolino.util.BooksAndAudiobooksShoppingUtils;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.TextUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.tolino.audio.command.SearchResultsCountInShopTask;
import de.meldalio.tolino.search.business.model.SearchResultsCountInShopResult;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Content provider to get the search results count of an audiobooks shop.
 */

public class SearchInShopContentProvider extends ContentProvider {

    /**
     * The only match code; its path comes from the contract.
     */
    private static final int SEARCH_IN_AUDIOBOOKS_SHOP = 1;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(SearchInShopContract.AUTHORITY, SearchInShopContract.SEARCH_IN_AUDIOBOOKS_SHOP, SEARCH_IN_AUDIOBOOKS_SHOP);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since every query builds its own URL and task.
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        final String[] audiobooksCountcolumns = {
                SearchInShopContract.SearchAudiobooksInShop.COUNT
        };

        MatrixCursor matrixCursor = new MatrixCursor(audiobooksCountcolumns);
        // selectionArgs must be non-null and hold the search term first; the term is encoded
        // before it goes into the URL, and projection, selection and sortOrder are ignored.
        String encodedSearchTerm = TextUtils.encodeString(selectionArgs[0]);
        String searchUrl;
        // Tolino builds take the shop API URL from the shopping utils, other brands take the
        // configured endpoint.
        if (BrandHelper.isTolino()) {
            searchUrl = BooksAndAudiobooksShoppingUtils.getAudiobooksSearchApiUrl();
        } else {
            searchUrl = ApplicationProperties.getInstance().getConfigUrlShopAudioSearchEndpoint();
        }
        String searchUrlWithSearchTerm;

        // A URL with a {0} placeholder gets the term put in its place, otherwise the term is
        // appended; for example search?q={0} with the term harry gives search?q=harry.
        if (searchUrl.contains("{0}")) {
            searchUrlWithSearchTerm = MessageFormat.format(searchUrl, encodedSearchTerm);
        } else {
            searchUrlWithSearchTerm = searchUrl + encodedSearchTerm;
        }

        SearchResultsCountInShopTask command = new SearchResultsCountInShopTask(searchUrlWithSearchTerm);
        // execute hands the result back to this thread, so the query waits for the task to finish.
        SearchResultsCountInShopResult result = command.execute();
        // A null result yields a count of 0, so the cursor always has exactly one row.
        if (result != null){
            matrixCursor.addRow(new Object[]{result.getNumberOfResults()});
        } else {
            matrixCursor.addRow(new Object[]{0});
        }

        return matrixCursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        // Returns this single item type for any URI, without consulting uriMatcher.
        return "vnd.android.cursor.item/vnd." + SearchInShopContract.AUTHORITY + ".search_audiobooks_shop";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here, so insert returns null, and delete and update return 0.
        return null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Batches are not applied, and null is returned in place of a results array.
        return null;
    }
}
