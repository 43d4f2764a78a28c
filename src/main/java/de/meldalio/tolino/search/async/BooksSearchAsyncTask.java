/*
 * Searches the local book library for a term off the main thread and hands the grouped matches to
 * a BooksSearchListener on the UI thread. doInBackground queries the deliverables join for rows
 * whose title, subtitle or author name contains params[0] and turns each new deliverable into a
 * BeanSearchResult. searchInBooks then sorts those beans into BOOK, DOCUMENTS and MAGAZINE lists.
 * onPostExecute forwards that map to the listener. execute must be given at least one string, the
 * search term.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.meldalio.commons.content_provider.BooksContract;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.PublishingType;

import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.business.read.BookType;
import de.meldalio.tolino.search.business.read.DocumentType;
import de.meldalio.tolino.search.interfaces.BooksSearchListener;
import de.meldalio.tolino.search.interfaces.QueryBooks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BooksSearchAsyncTask extends AsyncTask<String, Void, Map<BookType, List<SearchResult<BeanSearchResult>>>> {

    private BooksSearchListener listener;
    /**
     * The Activity is used only for its ContentResolver in doInBackground.
     */
    private Activity context;

    public BooksSearchAsyncTask(BooksSearchListener listener, Activity context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Map<BookType, List<SearchResult<BeanSearchResult>>> doInBackground(String... params) {
        List<BeanSearchResult> bookSearchResults = new ArrayList<>();
        // The join returns one row per author, so a book is copied out only for its first row.
        Set<Long> seenIds = new HashSet<>();
        // The term is wrapped in % on both sides, so each of the three LIKE clauses matches it
        // anywhere in its column; for example "orwell" becomes "%orwell%". A % or _ typed into the
        // term keeps its LIKE wildcard meaning.
        Cursor c = context.getContentResolver().query(BooksContract.Deliverables.CONTENT_JOIN_URI, QueryBooks.PROJECTION,
                "deliverables.title LIKE ? OR deliverables.subtitle LIKE ? OR authors.name LIKE ?",
                new String[]{"%" + params[0] + "%", "%" + params[0] + "%", "%" + params[0] + "%"}, null);
        // A null cursor or an empty result skips the loop and leaves the list empty, so
        // searchInBooks still returns its three empty lists.
        if ((c != null) && c.moveToFirst()) {
            do {
                // HashSet.add returns false for an id already seen, so later author rows of the
                // same deliverable are skipped. The bean therefore carries the author fields of
                // whichever row the cursor returns first.
                if (!seenIds.add(c.getLong(QueryBooks.DELIVERABLE_PRIMARY_KEY))) {
                    continue;
                }
                // The publishing type column holds numeric text. A null value counts as BOOK;
                // text that is not a number makes Integer.valueOf throw NumberFormatException.
                String publishingTypeValue = c.getString(QueryBooks.PUBLISHING_TYPE);
                PublishingType pType;
                if (publishingTypeValue == null) {
                    pType = PublishingType.BOOK;
                } else {
                    pType = PublishingType.fromInt(Integer.valueOf(publishingTypeValue));
                }
                DocumentType fileType = DocumentType.fromName(c.getString(QueryBooks.TYPE));
                // A null from fromName falls back to epub, which in searchInBooks sends an EDATA
                // item to BOOK rather than DOCUMENTS.
                if (fileType == null) {
                    fileType = DocumentType.epub;
                }
                BeanSearchResult result = new BeanSearchResult(c.getLong(QueryBooks.DELIVERABLE_PRIMARY_KEY), c.getString(QueryBooks.DELIVERABLE_ID),
                        c.getString(QueryBooks.TITLE), c.getString(QueryBooks.SUBTITLE), c.getString(QueryBooks.SCALED_COVER_IMAGE_URL),
                        c.getString(QueryBooks.FRONT_COVER_IMAGE_URL), c.getString(QueryBooks.AUTHOR_NAME), c.getString(QueryBooks.AUTHOR_FIRST_NAME),
                        c.getString(QueryBooks.AUTHOR_LAST_NAME), pType, fileType.toInt());
                bookSearchResults.add(result);
            }
            while (c.moveToNext());
        }

        // The cursor is closed after the loop, whether or not any row was read.
        if (null != c) {
            c.close();
        }

        return searchInBooks(bookSearchResults, params[0]);
    }

    @Override
    protected void onPostExecute(Map<BookType, List<SearchResult<BeanSearchResult>>> bookSearchResultTypeListMap) {
        // onPostExecute runs on the UI thread, and the listener gets the map even when all three
        // lists are empty.
        super.onPostExecute(bookSearchResultTypeListMap);
        listener.onBooksSearchCompleted(bookSearchResultTypeListMap);
    }

    /**
     * Buckets each book by publishing type. BOOK and EXTRACT go to BOOK. EDATA goes to BOOK when
     * its file type is epub and to DOCUMENTS otherwise. MAGAZINE and NEWSPAPER go to MAGAZINE. Any
     * other type is dropped. All three keys are put first, so every key is present in the returned
     * map even when its list is empty.
     */
    private Map<BookType, List<SearchResult<BeanSearchResult>>> searchInBooks(List<BeanSearchResult> books, String searchTerm) {
        Map<BookType, List<SearchResult<BeanSearchResult>>> results = new HashMap<>();
        results.put(BookType.BOOK, new ArrayList<SearchResult<BeanSearchResult>>());
        results.put(BookType.DOCUMENTS, new ArrayList<SearchResult<BeanSearchResult>>());
        results.put(BookType.MAGAZINE, new ArrayList<SearchResult<BeanSearchResult>>());
        for (BeanSearchResult book : books) {
            PublishingType publishingType = book.getPublishingType();
            if (publishingType == PublishingType.BOOK || publishingType == PublishingType.EXTRACT) {
                List<SearchResult<BeanSearchResult>> items = results.get(BookType.BOOK);
                if (!items.contains(book)) {
                    SearchResult<BeanSearchResult> result = new SearchResult<>(book, BookType.BOOK, ContentType.BOOK);
                    results.get(BookType.BOOK).add(result);
                }
            }

            // For example, an EDATA row whose type column named epub, or had no name fromName
            // recognised, lands here in BOOK. An EDATA row with any other DocumentType is caught
            // by the last check and goes to DOCUMENTS.
            if (publishingType == PublishingType.EDATA && book.getType() == DocumentType.epub.toInt()) {
                List<SearchResult<BeanSearchResult>> items = results.get(BookType.BOOK);
                if (!items.contains(book)) {
                    SearchResult<BeanSearchResult> result = new SearchResult<>(book, BookType.BOOK, ContentType.BOOK);
                    results.get(BookType.BOOK).add(result);
                }
            }

            if (publishingType.equals(PublishingType.MAGAZINE) || publishingType.equals(PublishingType.NEWSPAPER)) {
                List<SearchResult<BeanSearchResult>> items = results.get(BookType.MAGAZINE);
                if (!items.contains(book)) {
                    SearchResult<BeanSearchResult> result = new SearchResult<>(book, BookType.MAGAZINE, ContentType.BOOK);
                    results.get(BookType.MAGAZINE).add(result);
                }
            }
            if (publishingType == PublishingType.EDATA && book.getType() != DocumentType.epub.toInt()) {
                List<SearchResult<BeanSearchResult>> items = results.get(BookType.DOCUMENTS);
                if (!items.contains(book)) {
                    SearchResult<BeanSearchResult> result = new SearchResult<>(book, BookType.DOCUMENTS, ContentType.BOOK);
                    results.get(BookType.DOCUMENTS).add(result);
                }
            }
        }
        return results;
    }
}
