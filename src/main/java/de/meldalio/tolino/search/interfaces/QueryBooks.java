package de.meldalio.tolino.search.interfaces;

/**
 * Constants for querying the books table.
 */
public interface QueryBooks {

	/** Projection represents the columns which are requested in the query. */
	String[] PROJECTION = new String[] { "deliverables._id", "deliverables.deliverableId", "deliverables.title",
			"deliverables.subtitle", "deliverables.scaledCoverUrl", "deliverables.frontCoverUrl", "authors.name",
			"authors.firstname", "authors.lastname", "publishings.type", "deliverables.contentPath" };
	/** Value of DELIVERABLE_PRIMARY_KEY column index. */
	int DELIVERABLE_PRIMARY_KEY = 0;

	/** Value of DELIVERABLE_ID column index. */
	int DELIVERABLE_ID = 1;

	/** Value of TITLE column index. */
	int TITLE = 2;

	/** Value of SUBTITLE column index. */
	int SUBTITLE = 3;

	/** Value of thumb URL column index. */
	int SCALED_COVER_IMAGE_URL = 4;

	/** Value of medium thumb URL column index. */
	int FRONT_COVER_IMAGE_URL = 5;

	/** Value of AUTHOR_NAME column index. */
	int AUTHOR_NAME = 6;

	/**
	 * Every index must equal its column's position in PROJECTION. Reordering PROJECTION means
	 * updating these constants and the BeanSearchResult constructor order too.
	 */
	int AUTHOR_FIRST_NAME = 7;

	int AUTHOR_LAST_NAME = 8;

	int PUBLISHING_TYPE = 9;

	/**
	 * Index 10 reads deliverables.contentPath, the last entry in PROJECTION.
	 */
	int TYPE = 10;

	/** The BOOK suggestions selection string. */
	String BOOK_SUGGESTIONS_SELECTION_STRING = "deliverables.title NOT LIKE ?";

	/** The Constant SELECTION_SEARCH_STRING. */
	String SELECTION_SEARCH_STRING = "deliverables.title LIKE ? OR deliverables.subtitle LIKE ? OR authors.name LIKE ?";

}
