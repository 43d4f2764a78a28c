/*
 * Lists the sort orders for title, artist, genre and date, each ascending or descending, tied to
 * the fixed ids 1 to 8 given in the constants.
 */
package de.meldalio.tolino.audio.common.persistence;

public enum SortType {
	TITLE_ASC(1), TITLE_DESC(2), ARTIST_ASC(3), ARTIST_DESC(4), GENRE_ASC(5), GENRE_DESC(6), DATE_ASC(7), DATE_DESC(8);
	private final int id;

	/**
	 * Any id without a match, such as 0 or 9, falls through to TITLE_ASC, which id 1 also yields,
	 * so fromId never returns null.
	 */
	public static SortType fromId(int id) {
		if (id == TITLE_DESC.getId()) {
			return TITLE_DESC;
		}
		if (id == ARTIST_ASC.getId()) {
			return ARTIST_ASC;
		}
		if (id == ARTIST_DESC.getId()) {
			return ARTIST_DESC;
		}
		if (id == GENRE_ASC.getId()) {
			return GENRE_ASC;
		}
		if (id == GENRE_DESC.getId()) {
			return GENRE_DESC;
		}
		if (id == DATE_ASC.getId()) {
			return DATE_ASC;
		}
		if (id == DATE_DESC.getId()) {
			return DATE_DESC;
		}
		return TITLE_ASC;
	}

	SortType(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}
}
