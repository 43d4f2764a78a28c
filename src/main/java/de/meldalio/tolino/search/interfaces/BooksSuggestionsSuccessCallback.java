package de.meldalio.tolino.search.interfaces;

import de.meldalio.tolino.search.business.read.BeanSearchResult;

import java.util.List;

/**
 * The Interface BooksSuggestionsSuccessCallback.
 */
public interface BooksSuggestionsSuccessCallback {

	/**
	 * On success.
	 *
	 * @param results
	 *            the results
	 */
	void onSuccess(final List<BeanSearchResult> results);
}
