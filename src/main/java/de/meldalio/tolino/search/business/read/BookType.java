package de.meldalio.tolino.search.business.read;

/**
 * The Enum BookType.
 */
public enum BookType {
	/** The <code>Book</code> type. */
	BOOK,

	/** The <code>Magazine</code> type. */
	MAGAZINE,
	
	/** The <code>Document</code> type. */
	DOCUMENTS;
}
