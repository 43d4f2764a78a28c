package com.meldalio.tolino.reader.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldalio.tolino.reader.interfaces.TableOfContents;

import de.meldalio.epub.R;

public class TableOfContentsListAdapter extends BaseAdapter implements ListAdapter {

	private static String TAG = "com.meldalio.tolino.reader.adapters.TableOfContentsListAdapter";
	TableOfContents toc;
	private Context context;
	private String pageNumberSuffix;
	private LayoutInflater inflater;
	private int activeTocEntryPosition;

	/**
	 * Throws if toc or context is null. currentPage picks the highlighted entry, and a null suffix
	 * falls back to the PDF page suffix string.
	 */
	public TableOfContentsListAdapter(
			Context context, LayoutInflater inflater, String pageLocationSuffix, double currentPage, TableOfContents tocEntries) {

		if (tocEntries == null) {
			throw new IllegalArgumentException("Toc entries can't be null");
		}
		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}

		this.toc = tocEntries;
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
	 * Refreshes the rows but keeps the old active position; call setCurrentPage to recompute it.
	 */
	public void setTocEntries(TableOfContents tocEntries) {
		Log.d(TAG, "SET THE TOC entries");
		this.toc = tocEntries;
		Log.d(TAG, "SET THE TOC entries");

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return toc.getLength();
	}

	@Override
	public Object getItem(int position) {
		return this.toc.getItem(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	public String getTocUrl(int position) {
		return this.toc.getUrl(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Variables
		LinearLayout tocListElement;
		TocViewHolder holder;

		// Cache views
		// check if view is reusable
		if (convertView == null) {

			tocListElement = (LinearLayout) inflater.inflate(
					R.layout.viewer_content_list_toc_list_element, null);

			holder = new TocViewHolder();

			holder.chapterName = (TextView) tocListElement.findViewById(R.id.viewer_content_list_toc_list_element_chapter_name);
			holder.chapterStartPage = (TextView) tocListElement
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
	        holder.chapterName.setText(toc.getTitle(position));
	        // A chapter page of -1 shows no page label. Otherwise the page is shown one-based,
	        // e.g. 4.0 becomes "<suffix> 5".
	        if (toc.getChapterPage(position) == -1) {
	            holder.chapterStartPage.setText("");
	        } else {
	            holder.chapterStartPage.setText(pageNumberSuffix + " " + String.valueOf((int) toc.getChapterPage(position) + 1));
	        }
	        // set different padding for different levels
	        int tocLevel = toc.getLevel(position);
	        // Levels 1 to 3 get zero left padding. Deeper levels get the tab size per level beyond
	        // 3 as left padding, e.g. level 5 with a 20px tab gets 40px.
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
			// Both branches set visibility because a recycled row may still carry the indicator
			// state of another position.
			holder.currentChapterIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.currentChapterIndicator.setVisibility(View.GONE);
		}

		return tocListElement;
	}



	/**
	 * Only stores the new position. Visible rows change when getView runs again.
	 */
	public void setCurrentPage(double currentPage) {
		this.activeTocEntryPosition =  determineActiveTocEntry(currentPage);
	}

	/**
	 * For "rmsdk", the result is the first entry whose page is <= currentPage and whose next
	 * entry's page, if any, is >= currentPage. With pages 0, 10, 20: current 15 gives 1, current
	 * 10 gives 0 (a shared boundary goes to the earlier entry), and current 25 gives 2. A page
	 * before the first entry matches nothing and returns the length, so no row is marked. For
	 * "epub3" the toc supplies the active chapter; any other id gives 0.
	 */
	private int determineActiveTocEntry(double currentPage) {
		int entryPosition = 0;
            if (this.toc.getId() == "rmsdk") {
                // Vergleiche die entries nur, falls es nicht der letzte ist.
                for (int i = 0; i < this.toc.getLength(); i++) {
                    if (this.toc.getChapterPage(i) <= currentPage
                    		&& (entryPosition + 1 == this.toc.getLength()
                            || this.toc.getChapterPage(entryPosition + 1) >= currentPage)) {
                        break;
                    }
                    entryPosition++;
                }

            }
            else if (this.toc.getId() == "epub3") {
            	Log.d(TAG,"Active Chapter: "+toc.getActiveChapter());
                entryPosition = toc.getActiveChapter();
            }
		return entryPosition;
	}

	private static class TocViewHolder {

		TextView chapterName;
		TextView chapterStartPage;
		LinearLayout currentChapterIndicator;
	}
}
