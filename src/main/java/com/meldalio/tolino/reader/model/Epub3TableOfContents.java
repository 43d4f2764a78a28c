/*
 * Flattens a navigation table into a depth-first list of entries with a parallel list of nesting
 * levels, and answers the table of contents interface from those two lists.
 */
package com.meldalio.tolino.reader.model;

import com.meldalio.tolino.reader.interfaces.TableOfContents;

import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class Epub3TableOfContents implements TableOfContents {

	protected NavigationTable navigationTable;
	protected ArrayList<Integer> elementLevel;
	protected List<NavigationElement> tocList;
	protected ArrayList<Integer> Pages;
	/**
	 * Starts at -1 and holds whatever setActiveChapter stores.
	 */
	protected int activeChapter = -1;

	public Epub3TableOfContents(NavigationTable nt) {

		navigationTable = nt;
		elementLevel = new ArrayList<Integer>();
		// The table itself is not listed; its direct children get level 1.
		tocList = buildTocList(navigationTable,
				new ArrayList<NavigationElement>(), 0);
	}

	@Override
	public int getLength() {
		return tocList.size();
	}

	@Override
	public Object getItem(int index) {
		return tocList.get(index);
	}

	@Override
	public int getLevel(int index) {
		return elementLevel.get(index);
	}

	@Override
	public String getTitle(int index) {

		// Gives an empty string for an index outside the list instead of throwing, unlike the
		// other index getters.
		return (tocList != null && index >= 0 && (tocList.size() > index)) ? tocList
				.get(index).getTitle() : "";

	}

	@Override
	public String getUrl(int index) {
		return navigationTable.getSourceHref();
	}

	@Override
	public double getChapterPage(int index) {
		// No page numbers are known for these entries, so the result is always -1.
		return -1;
	}

	@Override
	public int getActiveChapter() {
		return activeChapter;
	}

	@Override
	public void setActiveChapter(int index) {
		activeChapter = index;
	}

	@Override
	public String getId() {
		return "epub3";
	}

	/**
	 * Adds each child, then its subtree, before the next sibling; e.g. a root with children A
	 * (which has A1) and B gives [A, A1, B] with levels [1, 2, 1].
	 */
	private List<NavigationElement> buildTocList(NavigationElement element,
			List<NavigationElement> tocList, int lvl) {
		int childLevel = lvl + 1;
		for (NavigationElement ne : element.getChildren()) {

			tocList.add(ne);
			elementLevel.add(childLevel);
			buildTocList(ne, tocList, childLevel);

		}

		return tocList;
	}

}
