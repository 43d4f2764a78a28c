package de.meldalio.tolino.search.interfaces;

import de.meldalio.tolino.search.business.model.SearchResult;
import de.meldalio.tolino.search.business.read.BeanSearchResult;
import de.meldalio.tolino.search.business.read.BookType;

import java.util.List;
import java.util.Map;

/**
 * The listener interface for receiving bookSearch events.
 */
public interface BooksSearchListener {

	/**
	 * On book search completed.
	 *
	 * @param bookSearchResultTypeListMap
	 *            the search results grouped by book type
	 */
	void onBooksSearchCompleted(final Map<BookType, List<SearchResult<BeanSearchResult>>> bookSearchResultTypeListMap);

}
