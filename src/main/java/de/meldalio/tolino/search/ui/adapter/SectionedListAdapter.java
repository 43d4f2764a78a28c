/*
 * Flattens an ordered set of named sections, each backed by a SectionAdapter, into one ListView
 * position space in which every section shows a header row followed by its items. Two pairs are
 * kept: allsections/allheaders hold every added section, while sections/headers are the pair that
 * getCount, getItem, getView and getItemViewType walk, and filterBy swaps them. addSection fills
 * both pairs, and deleteItem removes from both. The position lookups all use one walk: subtract
 * each section's size (items plus one header) until the position falls inside a section.
 */
package de.meldalio.tolino.search.ui.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.commons.model.SortType;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.util.ApiLevelUtils;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.business.listen.AudioSearchResult;
import de.meldalio.tolino.search.business.model.SectionContentItem;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter implements EnhancedAbsScrollViewContainer.EnhancedAbsScrollViewContainerController {
	/**
	 * LinkedHashMap keeps insertion order, which is the display order; getHeader indexes headers
	 * by section number, so headers must list names in this same order.
	 */
	private Map<String, SectionAdapter<?>> sections = new LinkedHashMap<String, SectionAdapter<?>>();
	private final Map<String, SectionAdapter<?>> allsections = new LinkedHashMap<String, SectionAdapter<?>>();

	private ArrayAdapter<String> allheaders = null;

	/**
	 * View type 0 is reserved for headers; getItemViewType numbers item types from 1 upward.
	 */
	private final static int TYPE_SECTION_HEADER = 0;
	private ArrayAdapter<String> headers;

	private TelekomTextView currentHeaderText = null;
	private GlobalSearchActivity context;
	private ListView listView;

	private View headerTopView;

	private SortType sortType = SortType.ACTUALITY;
	private final String shelfId;
	private final boolean isShelfInEditMode;
	/**
	 * Holds the items list of the section flagged as last, stored as a reference, so items added
	 * later to that list appear here too.
	 */
	private List<SectionContentItem<AudioSearchResult>> lastCategoryAlbums;

	public SectionedListAdapter(GlobalSearchActivity context, View viewLayout, ListView listView, String shelfId, SortType sortType, boolean isShelfInEditMode) {
		this.headers = new ArrayAdapter<String>(context, R.layout.music_category_header);
		this.allheaders = new ArrayAdapter<String>(context, R.layout.music_category_header);
		this.currentHeaderText = (TelekomTextView) viewLayout.findViewById(R.id.current_category);
		this.listView = listView;
		this.context = context;
		this.shelfId = shelfId;
		this.sortType = sortType;
		this.isShelfInEditMode = isShelfInEditMode;
	}

	/**
	 * The unchecked cast is not checked at run time; a null argument keeps the previous value.
	 */
	public void addAlbumsToLastCategory(List<?> albums) {
		if (albums != null) {
			lastCategoryAlbums = (List<SectionContentItem<AudioSearchResult>>) albums;
		}
	}

	/**
	 * A repeated name replaces the adapter in both maps, while both header adapters receive the
	 * name a second time.
	 */
	public void addSection(String section, SectionAdapter<?> adapter) {
		this.headers.add(section);
		this.sections.put(section, adapter);

		allheaders.add(section);
		allsections.put(section, adapter);
	}
	
	/**
	 * The section must already exist in allsections; otherwise the lookup yields null and reading
	 * its items fails. The filter state does not matter here.
	 */
	public void addToSection(String section, SectionAdapter<?> adapter) {
		SectionAdapter<?> sectionWhereToAddFurtherItems = allsections.get(section);

		//adapter.items enthält nun die zusätzlichen Items die zur Section hinzugefügt wurden

		for (SectionContentItem<?> itemOfSectionDetailsAdapter : adapter.items) {
			((List) sectionWhereToAddFurtherItems.items).add(itemOfSectionDetailsAdapter);
		}

		//ist letzte Section
		if (sectionWhereToAddFurtherItems.isForLastSection()) {
			addAlbumsToLastCategory(sectionWhereToAddFurtherItems.items);
		}
	}

	/**
	 * No change notification is sent here, so the list keeps showing old rows until
	 * notifyDataSetChanged is called.
	 */
	public void clear() {
		headerTopView = null;
		headers.clear();
		allheaders.clear();
		sections.clear();
		allsections.clear();
		lastCategoryAlbums = null;
	}

	/**
	 * The runnable runs once, after count callbacks. With three sections it runs on the third
	 * call, and with none it runs at once. A null runnable is never run.
	 */
	public void closeDrawer(final Runnable runnable) {
		final int count = allsections.values().size();
		if (count == 0 && runnable != null) {
			runnable.run();
		} else {
			// No section holds a drawer, so each one counts as closed at once.
			final Runnable sectionClosed = new Runnable() {
				private int callbackCount = 0;

				@Override
				public void run() {
					callbackCount++;
					if (count - callbackCount == 0 && runnable != null) {
						runnable.run();
					}
				}
			};
			for (int i = 0; i < count; i++) {
				sectionClosed.run();
			}
		}
	}

	/**
	 * The working pair is handled before the full pair. With no filter applied both pairs are the
	 * same objects, so the second pass sees the state the first pass left.
	 */
	public void deleteItem(final String musicAlbumId) {
		deleteItemFromContentList(sections, headers, musicAlbumId);
		deleteItemFromContentList(allsections, allheaders, musicAlbumId);

		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void deleteItemFromContentList(Map<String, SectionAdapter<?>> sections, ArrayAdapter<String> headers, final String musicAlbumId) {
		synchronized (sections) {
			for (String currentSection : sections.keySet()) {
				SectionAdapter<AudioSearchResult> currentAdapter = (SectionAdapter<AudioSearchResult>) sections.get(currentSection);
				if (currentAdapter.isIdInSection(musicAlbumId)) {
					if (currentAdapter.getItems().size() > 1) {
						currentAdapter.deleteItem(musicAlbumId);
					} else {
						deleteSection(sections, headers, currentSection);
					}
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Hides the current-category label once this map has no sections left.
	 */
	private void deleteSection(Map<String, SectionAdapter<?>> sections, ArrayAdapter<String> headers, final String section) {
		sections.remove(section);
		headers.remove(section);
		notifyDataSetChanged();
		if (sections.isEmpty()) {
			currentHeaderText.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty filter restores the full pair as the working pair.
	 */
	public void filterBy(String character) {
		if (character != null && character.length() != 0) {
			Map<String, SectionAdapter<?>> filteredsections = new LinkedHashMap<String, SectionAdapter<?>>();
			ArrayAdapter<String> filteredheaders = new ArrayAdapter<String>(context, R.layout.music_category_header);

			int allheadersCount = allheaders.getCount();
			for (int i = 0; i < allheadersCount; i++) {
				final String currentSection = allheaders.getItem(i);
			}

			headers = filteredheaders;
			sections = filteredsections;

			hideShowCategoryHeader();
			notifyDataSetChanged();

		} else {
			// Aliasing means later removals from the working pair also change the full pair, until
			// the next filter swaps them apart.
			headers = allheaders;
			sections = allsections;
			hideShowCategoryHeader();
			notifyDataSetChanged();
		}
	}

	/**
	 * Counts only content items, never header rows, and always over the full set.
	 */
	public int getAllContentFromSectionsCount() {
		int counter = 0;
		for (SectionAdapter<?> sectionAdapter : allsections.values()) {
			counter += sectionAdapter.getItemsCount();
		}

		return counter;
	}

	/**
	 * Like getCount but over the full set: sections of 3 and 5 items give 3+1 + 5+1 = 10 rows.
	 */
	public int getAllContentListSize() {
		int total = 0;
		for (Adapter adapter : allsections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	public Map<String, SectionAdapter<?>> getAllsections() {
		return allsections;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1; // add one for header
		}

		return total;
	}

	/**
	 * The first header view built is kept in headerTopView. The divider is set on the whole
	 * ListView, so the header built most recently decides it for every row.
	 */
	private TextView getHeader(ViewGroup parent, int section, View convertView) {
		TextView headerText = (TextView) headers.getView(section, convertView, parent);
		if (headerTopView == null) {
			headerTopView = headerText;
		}

		if (headerText.getText().toString().isEmpty()) {
			headerText.setBackgroundColor(Color.TRANSPARENT);
			listView.setDivider(null);
		} else {
			// View.setBackground exists only from API level 16, so older devices use the
			// deprecated setter.
			if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
				headerText.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_header));
			} else {
				headerText.setBackground(this.context.getResources().getDrawable(R.drawable.list_header));
			}
			headerText.setPadding(0, 0, this.context.getResources().getDimensionPixelSize(R.dimen.music_cat_header_text_paddingRight), 0);
			listView.setDivider(this.context.getResources().getDrawable(R.drawable.separator_list_dark));
		}
		return headerText;
	}

	@Override
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) {
				return section;
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever rows are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public List<SectionContentItem<AudioSearchResult>> getLastCategoryAlbums() {
		return lastCategoryAlbums;
	}

	public int getSectionCount() {
		return this.allsections.size();
	}

	/**
	 * Returns the key of the first section in the full set whose adapter holds the item, or "" if
	 * none does. The item is cast to SectionContentItem, so a header string would fail the cast.
	 */
	private String getSectionForFirstVisibleItem(Object item) {
		for (Map.Entry<String, SectionAdapter<?>> entry : this.allsections.entrySet()) {
			Adapter sectionAdapter = entry.getValue();
			if (sectionAdapter instanceof SectionAdapter && ((SectionAdapter) sectionAdapter).isItemInAdapter((SectionContentItem) item)) {
				return entry.getKey();
			}
		}
		return "";
	}

	public Map<String, SectionAdapter<?>> getSections() {
		return this.sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) {
				// only a header view can be reused for a header
				if (convertView != null && !(convertView instanceof TelekomTextView)) {
					convertView = null;
				}
				return getHeader(parent, sectionnum, convertView);
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1; // views + header
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	/**
	 * Shows the current-category label only while the working header list is non-empty.
	 */
	private void hideShowCategoryHeader() {
		if (currentHeaderText != null) {
			if (headers.isEmpty()) {
				currentHeaderText.setVisibility(View.GONE);
			} else {
				currentHeaderText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		for (SectionAdapter<?> adapter : this.allsections.values()) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebinds the adapter to a new activity, layout and list. Sections, shelfId, sortType and
	 * lastCategoryAlbums keep their values.
	 */
	public void set(GlobalSearchActivity context, View viewLayout, ListView listView) {
		// The header adapters are recreated from the keys of both section maps, which keep their entries.
		this.headers = new ArrayAdapter<String>(context, R.layout.music_category_header);
		for (String section : this.sections.keySet()) {
			this.headers.add(section);
		}
		this.allheaders = new ArrayAdapter<String>(context, R.layout.music_category_header);
		for (String section : this.allsections.keySet()) {
			this.allheaders.add(section);
		}
		this.currentHeaderText = (TelekomTextView) viewLayout.findViewById(R.id.current_category);
		this.listView = listView;
		this.context = context;
	}

	@Override
	public String getScrollIndicatorOverlayTextForPosition(int positionOfVisibleItem) {
		return null;
	}
}
