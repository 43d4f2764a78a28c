package com.meldalio.tolino.reader.interfaces;

/**
 * Interface for a Table of Contents to use in the EpubViewer or what controls it.
 *
 *
 */
public interface TableOfContents {

	/**
	 * Entry getters take a position index. getChapterPage returns a decimal page, like the
	 * PageViewController page numbers.
	 */
	int getActiveChapter();
	Object getItem(int position);
	String getId();
	String getTitle(int position);
	String getUrl(int position);
	int getLevel(int position);
	double getChapterPage(int position);
	void setActiveChapter(int position);
	int getLength();
}
