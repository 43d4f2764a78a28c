/*
 * Loads every book row from the deliverables join, except those whose title contains the text
 * <unknown>, into a flat BeanSearchResult list on a background thread. It then passes the list to
 * the success callback on the UI thread. No search term is read, so any parameters given to
 * execute are ignored.
 */
package de.meldalio.tolino.search.async;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import com.meldalio.commons.content_provider.BooksContract;
import com.meldalio.commons.model.PublishingType;

import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.business.read.DocumentType;
import de.meldalio.tolino.search.interfaces.BooksSuggestionsSuccessCallback;
import de.meldalio.tolino.search.interfaces.QueryBooks;

import java.util.ArrayList;
import java.util.List;

public class BooksSuggestionsAsyncTask extends AsyncTask<String, Void, List<BeanSearchResult>> {

	private BooksSuggestionsSuccessCallback listener;
	private Activity context;

	public BooksSuggestionsAsyncTask(BooksSuggestionsSuccessCallback listener, Activity context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected List<BeanSearchResult> doInBackground(String... params) {
		List<BeanSearchResult> bookSearchResults = new ArrayList<>();
		// Rows are not deduplicated by deliverable key here, so a deliverable appears once per
		// joined row. A row with a null title is excluded too, because NOT LIKE on NULL is not
		// true.
		Cursor c = context.getContentResolver().query(BooksContract.Deliverables.CONTENT_JOIN_URI,
				QueryBooks.PROJECTION, "deliverables.title NOT LIKE ?",
				new String[] { "%" + "<unknown>" + "%" }, null);
		if ((c != null) && c.moveToFirst()) {
			do {
				String pType = c.getString(QueryBooks.PUBLISHING_TYPE);
				PublishingType pt;
				// A null publishing type defaults to BOOK. Non-numeric text makes Integer.valueOf
				// throw NumberFormatException.
				if (pType != null) {
					pt = PublishingType.fromInt(Integer.valueOf(pType));
				} else {
					pt = PublishingType.BOOK;
				}
				DocumentType fileType = DocumentType.fromName(c.getString(QueryBooks.TYPE));
				// An unrecognised or missing type name is stored as epub.
				if (fileType == null) {
					fileType = DocumentType.epub;
				}
				BeanSearchResult result = new BeanSearchResult(c.getLong(QueryBooks.DELIVERABLE_PRIMARY_KEY),
						c.getString(QueryBooks.DELIVERABLE_ID), c.getString(QueryBooks.TITLE),
						c.getString(QueryBooks.SUBTITLE), c.getString(QueryBooks.SCALED_COVER_IMAGE_URL),
						c.getString(QueryBooks.FRONT_COVER_IMAGE_URL), c.getString(QueryBooks.AUTHOR_NAME),
						c.getString(QueryBooks.AUTHOR_FIRST_NAME), c.getString(QueryBooks.AUTHOR_LAST_NAME), pt,
						fileType.toInt());

				bookSearchResults.add(result);
			} while (c.moveToNext());
		}

		if (null != c) {
			c.close();
		}

		return bookSearchResults;
	}

	@Override
	protected void onPostExecute(List<BeanSearchResult> bookSearchResults) {
		super.onPostExecute(bookSearchResults);
		// The callback receives the list in cursor order, possibly empty, on the UI thread.
		listener.onSuccess(bookSearchResults);
	}

}
