package de.meldalio.tolino.search.interfaces;

/**
 * The listener interface for receiving searchInShop events.
 */
public interface SearchInShopListener {

	/**
	 * On search completed.
	 *
	 * @param resultCount
	 *            the result count
	 */
	void onSearchCompleted(final int resultCount);

}
