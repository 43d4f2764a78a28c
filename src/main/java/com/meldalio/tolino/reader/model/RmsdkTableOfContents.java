/*
 * Adapts a list of TOC beans to the table of contents interface by reading level, text, URL and
 * page from the entry at each index.
 */
package com.meldalio.tolino.reader.model;

import com.meldalio.tolino.reader.interfaces.TableOfContents;

import de.meldalio.epub.beans.BeanTocEntry;

import java.util.List;

public class RmsdkTableOfContents implements TableOfContents {

	protected int activeChapter = -1;
	List<BeanTocEntry> beanTocEntryList;

	/**
	 * Keeps the given list itself; the index getters throw for an index outside it.
	 */
	public RmsdkTableOfContents(List<BeanTocEntry> btocel) {

		beanTocEntryList = btocel;
	}

	@Override
	public int getLength() {
		return beanTocEntryList.size();
	}

	@Override
	public Object getItem(int index) {
		return beanTocEntryList.get(index);
	}

	@Override
	public int getLevel(int index) {
		return beanTocEntryList.get(index).getTocLevel();
	}

	@Override
	public String getTitle(int index) {
		return beanTocEntryList.get(index).getTocText();
	}

	@Override
	public String getUrl(int index) {
		return beanTocEntryList.get(index).getTocUrl();
	}

	@Override
	public double getChapterPage(int index) {
		return beanTocEntryList.get(index).getTocPage();
	}

	@Override
	public int getActiveChapter() {
		return 0;
	}

	@Override
	public void setActiveChapter(int index) {
		activeChapter = index;
	}

	@Override
	public String getId() {
		return "rmsdk";
	}

}
