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

/**
 * Loads every library entry as a suggestion candidate off the UI thread; the task reads no search
 * term.
 */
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
		// The only filter drops rows whose title contains the literal "<unknown>".
		Cursor c = context.getContentResolver().query(BooksContract.Deliverables.CONTENT_JOIN_URI,
				QueryBooks.PROJECTION, "deliverables.title NOT LIKE ?",
				new String[] { "%" + "<unknown>" + "%" }, null);
		if ((c != null) && c.moveToFirst()) {
			do {
				// The same rules as the book search apply here: a null publishing type counts as
				// BOOK, and non-numeric text makes Integer.valueOf throw.
				String pType = c.getString(9);
				PublishingType pt;
				if (pType != null) {
					pt = PublishingType.fromInt(Integer.valueOf(pType));
				} else {
					pt = PublishingType.BOOK;
				}
				// A null result from fromName defaults to epub.
				DocumentType fileType = DocumentType.fromName(c.getString(10));
				if (fileType == null) {
					fileType = DocumentType.epub;
				}
				BeanSearchResult result = new BeanSearchResult(c.getLong(0),
						c.getString(1), c.getString(2),
						c.getString(3), c.getString(4),
						c.getString(5), c.getString(6),
						c.getString(7), c.getString(8), pt,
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
		listener.onSuccess(bookSearchResults);
	}

}
