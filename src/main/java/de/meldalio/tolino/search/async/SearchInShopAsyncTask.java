/*
 * Asks a shop content provider, chosen by ShopType, for a result count for a term in the
 * background and reports that count to the listener on the UI thread.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.meldalio.commons.content_provider.SearchInShopContract;

import de.meldalio.tolino.search.business.model.ShopType;
import de.meldalio.tolino.search.interfaces.SearchInShopListener;

public class SearchInShopAsyncTask extends AsyncTask<String, Void, Integer> {

    private SearchInShopListener listener;
    private Activity context;
    private final ShopType shopType;

    public SearchInShopAsyncTask(SearchInShopListener listener, Activity context, ShopType type) {
        this.listener = listener;
        this.context = context;
        shopType = type;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int count = 0;
        // The term is passed without added % wildcards, so LIKE compares it against the whole
        // stored search_term. A null projection asks for all columns, and the count is read from
        // column 0.
        Cursor c = context.getContentResolver().query(getContentUri(shopType), null,
                "search_term LIKE ? ", new String[]{params[0]}, null);
        // Each row overwrites count, so column 0 of the last row wins. A null or empty cursor
        // leaves the count at 0.
        if ((c != null) && c.moveToFirst()) {
            do {
                count = c.getInt(0);
            } while (c.moveToNext());
        }
        if (null != c) {
            c.close();
        }
        return count;
    }

    /**
     * Only AUDIOBOOKS and BOOKS map to a URI. Any other ShopType returns null, which is then
     * handed to query.
     */
    private Uri getContentUri(ShopType type) {
        Uri contentUri = null;
        switch (type) {
            case AUDIOBOOKS:
                contentUri = SearchInShopContract.SearchAudiobooksInShop.CONTENT_URI;
                break;
            case BOOKS:
                contentUri = SearchInShopContract.SearchBooksInShop.CONTENT_URI;
                break;
            default:
                break;
        }
        return contentUri;
    }

    @Override
    protected void onPostExecute(Integer count) {
        super.onPostExecute(count);
        listener.onSearchCompleted(count);
    }
}
