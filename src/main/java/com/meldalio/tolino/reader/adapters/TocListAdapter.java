package com.meldalio.tolino.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.epub.R;
import de.meldalio.epub.beans.BeanTocEntry;

import java.util.List;

/**
 * Same table of contents list as TableOfContentsListAdapter, but backed by a plain list of
 * BeanTocEntry.
 */
public class TocListAdapter extends BaseAdapter implements ListAdapter {

	private List<BeanTocEntry> tocEntries;
	private Context context;
	private String pageNumberSuffix;
	private LayoutInflater inflater;
	private int activeTocEntryPosition;

	/**
	 * Throws if the list or context is null. A null suffix falls back to the PDF page suffix
	 * string.
	 */
	public TocListAdapter(
			Context context, LayoutInflater inflater, List<BeanTocEntry> tocEntries, String pageLocationSuffix, double currentPage) {

		if (tocEntries == null) {
			throw new IllegalArgumentException("list of toc entries can't be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}

		this.tocEntries = tocEntries;
		this.context = context;
		this.inflater = inflater;

		this.pageNumberSuffix = pageLocationSuffix;

		// Determine current chapter to highlight
		this.activeTocEntryPosition = determineActiveTocEntry(currentPage);

		if (pageNumberSuffix == null) {
			// set pdf as default
			pageNumberSuffix = context.getResources().getString(R.string.viewer_content_list_page_suffix_pdf);
		}
	}

	/**
	 * Keeps the old active position; call setCurrentPage to recompute it.
	 */
	public void setTocEntries(List<BeanTocEntry> tocEntries) {
		this.tocEntries = tocEntries;

		notifyDataSetChanged();
	}

	/**
	 * Picks the first entry whose page is <= currentPage and whose next entry's page, if any, is >=
	 * currentPage. With pages 0, 10, 20: current 15 gives 1, current 10 gives 0 and current 25
	 * gives 2. If nothing matches, the result equals the list size and no row is highlighted.
	 */
	private int determineActiveTocEntry(double currentPage) {
		int entryPosition = 0;
		for (BeanTocEntry beanTocEntry : this.tocEntries) {
			// Vergleiche die entries nur, falls es nicht der letzte ist.
			if (beanTocEntry.getTocPage() <= currentPage) {
				if (entryPosition + 1 == this.tocEntries.size() || this.tocEntries.get(entryPosition + 1).getTocPage() >= currentPage) {
					break;
				}
			}
			entryPosition++;
		}
		return entryPosition;
	}

	@Override
	public int getCount() {

		return tocEntries.size();
	}

	@Override
	public BeanTocEntry getItem(int position) {
		// Positions at or beyond the count return null; a negative position still throws from
		// List.get.
		if (getCount() > position) {
			return this.tocEntries.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Variables
		BeanTocEntry tocEntry;
		LinearLayout tocListElement;
		TocViewHolder holder;

		// get content
		tocEntry = this.tocEntries.get(position);

		// Cache views
		// check if view is reusable
		if (convertView == null) {

			tocListElement = (LinearLayout) inflater.inflate(
					R.layout.viewer_content_list_toc_list_element, null);

			holder = new TocViewHolder();

			holder.chapterName = (TelekomTextView) tocListElement.findViewById(R.id.viewer_content_list_toc_list_element_chapter_name);
			holder.chapterStartPage = (TelekomTextView) tocListElement
					.findViewById(R.id.viewer_content_list_toc_list_element_chapter_start_page);
			holder.currentChapterIndicator = (LinearLayout) tocListElement
					.findViewById(R.id.viewer_content_list_toc_list_element_chapter_indicator);

			// Cache the viewHolder object inside the fresh view
			tocListElement.setTag(holder);
		} else {
			// View is being recycled, retrieve the viewHolder object from tag
			tocListElement = (LinearLayout) convertView;
			holder = (TocViewHolder) tocListElement.getTag();
		}

		// fill content in the views
	        holder.chapterName.setText(tocEntry.getTocText());
	        // The page is shown one-based, e.g. 0.0 becomes "<suffix> 1".
	        holder.chapterStartPage.setText(pageNumberSuffix + " " + String.valueOf((int) tocEntry.getTocPage() + 1));

	        // set different padding for different levels
	        
	        int tocLevel = tocEntry.getTocLevel();
	        // Levels 1 to 3 get zero left padding. Deeper levels get the tab size per level beyond
	        // 3 as left padding.
	        if (tocLevel == 1 || tocLevel == 2) {
	            // Reset padding
	            holder.chapterName.setPadding(0,
	                    holder.chapterName.getPaddingTop(),
	                    holder.chapterName.getPaddingRight(),
	                    holder.chapterName.getPaddingBottom());
	        } else if (tocLevel == 3) {
	            // Reset padding
	            holder.chapterName.setPadding(0,
	                    holder.chapterName.getPaddingTop(),
	                    holder.chapterName.getPaddingRight(),
	                    holder.chapterName.getPaddingBottom());
	        } else {
	            // Set inset padding by adding offset for each level > 3
	            holder.chapterName.setPadding(
	                    ((int) context.getResources().getDimension(R.dimen.viewer_content_list_toc_list_element_level_tab_size) * (tocLevel - 3)),
	                    holder.chapterName.getPaddingTop(),
	                    holder.chapterName.getPaddingRight(),
	                    holder.chapterName.getPaddingBottom());
	        }

		// set chapter indicator
		if (position == activeTocEntryPosition) {
			// Both branches set visibility because a recycled row may still carry another
			// position's indicator state.
			holder.currentChapterIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.currentChapterIndicator.setVisibility(View.GONE);
		}

		return tocListElement;
	}



	public void setCurrentPage(double currentPage) {
		this.activeTocEntryPosition =  determineActiveTocEntry(currentPage);
	}

	private static class TocViewHolder {

		TelekomTextView chapterName;
		TelekomTextView chapterStartPage;
		LinearLayout currentChapterIndicator;
	}
}
