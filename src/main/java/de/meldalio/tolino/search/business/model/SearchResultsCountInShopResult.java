/*
 * Holds a shop search outcome: a link, a result count and an array of alternative queries, each
 * with its own link and count. All fields are final and set only in the constructors.
 */
package de.meldalio.tolino.search.business.model;

public class SearchResultsCountInShopResult  {
	
	/**
	 * Non-static inner class, so each Alternates must be created from an enclosing
	 * SearchResultsCountInShopResult instance (outer.new Alternates(...)).
	 */
	public class Alternates {
		public String getQuery() {
			return query;
		}
		public String getLink() {
			return link;
		}
		public int getNumberOfResults() {
			return numberOfResults;
		}
		private final String query;
		private final String link;
		private final int numberOfResults;

		public Alternates(final String query, final String link, final int numberOfResults) {
			this.query = query;
			this.link = link;
			this.numberOfResults = numberOfResults;
		}
	}
	
	private final String link;
	private final int numberOfResults;

	public String getLink() {
		return link;
	}

	public int getNumberOfResults() {
		return numberOfResults;
	}
	public Alternates[] getAlternateResutls() {
		return alternateResutls;
	}
	private final Alternates[] alternateResutls;

	public SearchResultsCountInShopResult(final String link, final int numberOfResults, final Alternates[] alternateResutls) {
		super();
		this.link = link;
		this.numberOfResults = numberOfResults;
		// Cloning stops later writes to the caller's array from changing this object, though the
		// Alternates elements themselves are shared. A null array throws NullPointerException.
		this.alternateResutls = alternateResutls.clone();
	}

}
