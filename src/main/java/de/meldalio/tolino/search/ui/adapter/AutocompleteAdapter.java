/*
 * Drop-down suggestion list for a search box: addAll collects candidate strings in items, the
 * Filter from getFilter keeps those that start with the typed text ignoring case, and
 * publishResults copies them into filtered, which alone backs getCount, getItem and getView. Each
 * row shows the matched prefix in bold white, and a tap passes the row's text to the
 * AutocompleteClickListener. getView reads searchString, which is only set when results are
 * published, so rows appear only after a filter pass has run.
 */
package de.meldalio.tolino.search.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.tolino.search.R;
import de.meldalio.tolino.search.ui.listener.AutocompleteClickListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class AutocompleteAdapter extends BaseAdapter implements Filterable {

	private Activity context;
	/**
	 * The list that is actually displayed; it is replaced only in publishResults, which Filter
	 * runs on the UI thread.
	 */
	private ArrayList<String> filtered = new ArrayList<>();
	/**
	 * The full candidate pool: addAll appends without dropping duplicates, and clear() leaves this
	 * list intact, so later filtering still sees every entry.
	 */
	private List<String> items = new ArrayList<>();
	private String searchString;

	private AutocompleteClickListener listener;

	private Filter mediaFilter = new MediaFilter();

	public AutocompleteAdapter(Activity context, AutocompleteClickListener autocompleteClickListener) {

		this.context = context;
		this.listener = autocompleteClickListener;
	}

	public void addAll(List<String> items) {

		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {

		filtered.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return filtered.size();
	}

	@Override
	public Filter getFilter() {

		return mediaFilter;
	}

	@Override
	public Object getItem(int position) {

		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		String item = (String) getItem(position);

		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.autocomplete_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TelekomTextView) row.findViewById(R.id.autocomplete_text);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		if (item.length() > 0 && searchString.length() > 0) {

			// Every shown item starts with searchString ignoring case, so its first
			// searchString.length() characters are the match; e.g. item "Harry Potter" with typed
			// "har" bolds "Har" in the item's own casing and leaves "ry Potter" plain.
			String styledTextPartOne = item.substring(0, searchString.length());

			// Both parts are HTML-escaped before the markup is added, so characters such as < or &
			// in an item are displayed literally.
			String html = "<font color=\"white\"><b>" + TextUtils.htmlEncode(styledTextPartOne) + "</b></font>" + TextUtils.htmlEncode(item.substring(searchString.length(), item.length()));

			viewHolder.text.setText(Html.fromHtml(html));
		} else {
			viewHolder.text.setText(item);
		}

		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				TelekomTextView textView = (TelekomTextView) v.findViewById(R.id.autocomplete_text);

				// The displayed text is the item with spans only, so its plain string equals the
				// item that was filtered.
				listener.optionSelected(textView.getText().toString());
			}
		});

		return row;

	}

	private class MediaFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// A fresh local list, because performFiltering runs on the filter's worker thread and
			// must not touch the adapter's own list.
			ArrayList<String> filtered = new ArrayList<>();

			// An empty pool, a null input or whitespace-only input returns results with null
			// values, which publishResults does not copy in.
			if (items.size() == 0 || constraint == null || constraint.toString().trim().length() == 0) {
				return results;
			}

			for (String item : items) {
				if (item != null && item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
					filtered.add(item);
				}
			}
			results.values = filtered;

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			if (constraint != null && constraint.length() > 0) {

				// Null values leave filtered and searchString as they were; the adapter is still
				// notified.
				if (results.values instanceof ArrayList<?>) {
					searchString = constraint.toString();

					AutocompleteAdapter.this.filtered.clear();
					AutocompleteAdapter.this.filtered.addAll((ArrayList<String>) results.values);
				}

				AutocompleteAdapter.this.notifyDataSetChanged();
			}
		}

	}

	static class ViewHolder {

		TelekomTextView text;

	}

}
