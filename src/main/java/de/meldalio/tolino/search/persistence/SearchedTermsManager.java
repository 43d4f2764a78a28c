package de.meldalio.tolino.search.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.business.model.SearchedTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Recent search terms live as a string set in private shared preferences, each stored in its
 * toString form.
 */
public class SearchedTermsManager {

	private static final String PREFS_FILE = "recently_searched_terms";
	private static final String SEARCHED_TERMS_KEY = "searched_terms";

	private int maxNumberOfItem = 6;
	private SharedPreferences searchedTermPrefs;

	public SearchedTermsManager(Context context) {

		searchedTermPrefs = context.getSharedPreferences(PREFS_FILE, android.content.Context.MODE_PRIVATE);
		// The resource value replaces the initial 6 as the size limit.
		maxNumberOfItem = context.getResources().getInteger(R.integer.recent_search_max_number_of_items);
	}

	/*
	 * Loads persisted recently searched query strings In case no query strings were found, empty list is returned
	 */
	public List<SearchedTerm> loadSearchedTerms() {

		List<SearchedTerm> searchedTerms = new ArrayList<>();

		// A stored string set keeps no order, so list order comes only from the sort below, by
		// SearchedTerm's natural ordering.
		Set<String> persistedTerms = searchedTermPrefs.getStringSet(SEARCHED_TERMS_KEY, new TreeSet<String>());
		for (String searchedTerm : persistedTerms) {
			searchedTerms.add(SearchedTerm.fromTermData(searchedTerm));
		}

		Collections.sort(searchedTerms);

		return searchedTerms;
	}

	/*
	 * If query string is not already in the recently searched list, and the max size is reached, then the last item will be deleted and the new query string will
	 * be added If query string is already in the recently searched list, it will be moved on top If query string is not in the list and the max size is NOT reached, it will
	 * be simple added on the list
	 */
	public void saveSearchedTerm(SearchedTerm searchedTerm) {

		List<SearchedTerm> searchedTerms = loadSearchedTerms();

		int alreadyThereIDX = -1;
		// Terms match by getTerm alone; if several match, the last index is the one replaced.
		for (int i = 0; i < searchedTerms.size(); i++) {
			// compares only relevant data from the termData, that is the specific query string
			if (searchedTerms.get(i).getTerm().equals(searchedTerm.getTerm())) {
				alreadyThereIDX = i;
			}
		}

		if (alreadyThereIDX != -1) {
			searchedTerms.remove(alreadyThereIDX);
			searchedTerms.add(0, searchedTerm);
		} else {
			// Eviction happens only when size equals the limit exactly; a list already above it
			// grows by one.
			if (searchedTerms.size() == maxNumberOfItem) {
				searchedTerms.remove(searchedTerms.size() - 1);
			}
			searchedTerms.add(searchedTerm);
		}

		// List positions are not stored; the next load reorders by the sort. Terms with equal
		// toString forms collapse into one entry.
		Set<String> persistedTerms = new TreeSet<>();
		for (SearchedTerm term : searchedTerms) {
			persistedTerms.add(term.toString());
		}

		SharedPreferences.Editor prefsEditor = searchedTermPrefs.edit();
		prefsEditor.putStringSet(SEARCHED_TERMS_KEY, persistedTerms);
		// commit writes synchronously on the calling thread.
		prefsEditor.commit();
	}

}
