/*
 * Extends Statistics with per-book figures (read time, progress and comment count) that belong to
 * one BookItem.
 */
package de.meldalio.mesh.beans;

import com.meldalio.commons.model.Statistics;

public class BookStatistics extends Statistics {

	private long     readTime         = 0;
	private int      progress         = 0;
	private int      numberOfComments = 0;
	/**
	 * No setter exists for item, so it is fixed by whichever constructor ran; the numeric fields
	 * can still be changed later.
	 */
	private BookItem item;

	public BookStatistics(final long readTime, final int progress, final int numberOfComments, final BookItem item) {
		this.readTime = readTime;
		this.progress = progress;
		this.numberOfComments = numberOfComments;
		this.item = item;
	}

	/**
	 * Creates an BookStatistics for the specified BookItem. Since no other information is given, numberOfComments, progress and readTime are initialized
	 * with 0.
	 */
	public BookStatistics(final BookItem item) {
		this.item = item;
	}

	public BookItem getItem() {
		return this.item;
	}

	public int getNumberOfComments() {
		return this.numberOfComments;
	}

	public int getProgress() {
		return this.progress;
	}

	public long getReadTime() {
		return this.readTime;
	}

	public void setNumberOfComments(final int numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	/**
	 * Any int is stored; the class does not limit progress to a range.
	 */
	public void setProgress(final int progress) {
		this.progress = progress;
	}

	public void setReadTime(final long readTime) {
		this.readTime = readTime;
	}

}
