package com.meldalio.tolino.utils.econtent;

/**
 * The minimal adapter surface needed to remove deleted books from a list.
 */
public interface BookBaseAdapter {

	/**
     * Notifies the adapter that the data set has changed.
     */
	public void notifyDataSetChanged();

	/**
     * Removes a book if present.
     *
     * @param id The id of the corresponding book.
     */
	public void deleteItem(final String id);
}
