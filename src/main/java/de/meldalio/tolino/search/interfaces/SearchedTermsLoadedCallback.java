package de.meldalio.tolino.search.interfaces;

import com.meldalio.commons.interfaces.Callback;

import de.meldalio.tolino.search.business.model.SearchedTerm;

import java.util.List;

/**
 * Callback to notify execution of the command.
 */
public interface SearchedTermsLoadedCallback extends Callback {

	/**
	 * Called when command completed.
	 *
	 * @param results
	 *            list of {@link SearchedTerm}
	 */
	void onCommandCompleted(final List<SearchedTerm> results);

}
