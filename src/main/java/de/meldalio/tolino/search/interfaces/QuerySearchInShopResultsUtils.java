package de.meldalio.tolino.search.interfaces;

/**
 * The projection has a single column, so SEARCH_COUNT reads count at index 0.
 */
public interface QuerySearchInShopResultsUtils {

	/** Projection represents the columns which are requested in the query. */
	String[] PROJECTION = new String[] { "count" };

	/** Value of SEARCH_COUNT column index. */
	int SEARCH_COUNT = 0;

	/** The Constant SELECTION_SEARCH_STRING. */
	String SELECTION_SEARCH_STRING = "search_term LIKE ? ";
}
