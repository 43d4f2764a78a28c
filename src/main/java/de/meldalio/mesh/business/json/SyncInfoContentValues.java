package de.meldalio.mesh.business.json;

import android.content.ContentValues;

import java.util.List;

/**
 * This Class is used to manage the informations of the sync-json, kept as
 * lists of ContentValues.
 * 
 */
public class SyncInfoContentValues {

	/**
	 * No constructor initializes these lists, so each getter returns null until its setter has
	 * been called.
	 */
	private List<ContentValues>	bookmarkContentValuesList;
	private List<ContentValues>	comments;
	private List<ContentValues>	dogears;
	private List<ContentValues>	lastReadDates;

	/**
	 * Getter for bookmarkContentValuesList.
	 * 
	 * @return bookmarkContentValuesList
	 */
	public List<ContentValues> getBookmarks() {
		return bookmarkContentValuesList;
	}

	/**
	 * Getter for comments.
	 * 
	 * @return comments
	 */
	public List<ContentValues> getComments() {
		return comments;
	}

	/**
	 * Getter for dogears.
	 * 
	 * @return dogears
	 */
	public List<ContentValues> getDogears() {
		return dogears;
	}

	/**
	 * Getter for lastReadDates.
	 * 
	 * @return lastReadDates
	 */
	public List<ContentValues> getLastReadDates() {
		return lastReadDates;
	}

	/**
	 * Setter for list of bookmarks.
	 * 
	 * @param bookmarks
	 *            bookmarks
	 */
	public void setBookmarks(List<ContentValues> bookmarks) {
		// Stored in bookmarkContentValuesList, which getBookmarks returns. The list is kept by
		// reference, not copied.
		this.bookmarkContentValuesList = bookmarks;
	}

	/**
	 * Setter for list of comment items.
	 * 
	 * @param comments
	 *            comments
	 */
	public void setComments(List<ContentValues> comments) {
		this.comments = comments;
	}

	/**
	 * Setter for list of dogears.
	 * 
	 * @param dogears
	 *            dogears
	 */
	public void setDogears(List<ContentValues> dogears) {
		this.dogears = dogears;
	}

	/**
	 * Setter for list of lastReadDates.
	 * 
	 * @param lastReadDates
	 *            lastReadDates
	 */
	public void setLastReadDates(List<ContentValues> lastReadDates) {
		this.lastReadDates = lastReadDates;
	}
}
