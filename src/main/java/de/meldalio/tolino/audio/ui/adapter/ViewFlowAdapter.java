/*
 * Supplies one view per ViewFlowItem, inflating each item's layout the first time its position is
 * asked for and caching it by position. Later calls return the same view instance, and titles come
 * from the items.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldalio.commons.model.ViewFlowItem;

import de.meldalio.tolino.audio.ui.util.TitleProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for views in through which the view flow slides; for optimization, reuses
 * views that are generated only when needed;
 */
public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {

	private LayoutInflater mInflater;

    private Context context;

    public static final int VIEW1 = 0;
	public static final int VIEW2 = 1;
	public static final int VIEW3 = 2;

	/**
	 * Per-position view cache; a slot stays null until that position is first inflated.
	 */
	private List<View> views = null;
	private List<ViewFlowItem> viewFlowItems;

	public ViewFlowAdapter(Context context, List<ViewFlowItem> viewFlowItems) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.viewFlowItems = viewFlowItems;
		
		// Runs after viewFlowItems is set, since it sizes the cache from that list.
		initViews();
		
		this.context = context;
	}

	@Override
	public int getCount() {
		return viewFlowItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewFlowItems.size();
	}

	@Override
	public String getTitle(int position) {
		return viewFlowItems.get(position).getTitle();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position always gets its own cached view.
		if (views.get(position) == null) {
			View view = mInflater.inflate(viewFlowItems.get(position).getLayoutId(), null);
            views.set(position, view);
        }
		return views.get(position);
	}
	
	/**
	 * Returns the cached view, or null if the position has not been shown yet.
	 */
	public Object getViewItem(int position) {
		return views.get(position);
	}
	
	private class Holder {
		View layout;
	}

	private void initViews() {
		// Capacity alone adds no elements, so null slots are appended to let getView call
		// set(position) on them.
		this.views = new ArrayList<View>(viewFlowItems.size());
		
		for (int i = 0; i < viewFlowItems.size(); i++) {
			views.add(null);
		}
	}
}
