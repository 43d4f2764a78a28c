/*
 * Categories used as keys when grouping video results for the video search listener.
 */
package de.meldalio.tolino.search.business.view;

public enum VideoSearchResultType {
	FILM_RESULT, TVSHOW_RESULT, DIRECTOR_RESULT;
}
