/*
 * Supplies the pages of a view flow, one per ViewFlowItem, with page titles taken from the items.
 * On the first getView for a position, the page is inflated from that item's layout ID. It is then
 * cached in views at the same position, so later calls and getViewItem return that same instance.
 */
package com.meldalio.tolino.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.tolino.android.ui.interfaces.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {

	private class Holder {
		View layout;
	}

	public static final int VIEW1 = 0;
	public static final int VIEW2 = 1;
	public static final int VIEW3 = 2;

	private LayoutInflater mInflater;
	private List<ViewFlowItem> viewFlowItems;
	/**
	 * One slot per item, null until that page is inflated.
	 */
	private List<View> views = null;

	private Context context;

	public ViewFlowAdapter(Context context, List<ViewFlowItem> viewFlowItems) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.viewFlowItems = viewFlowItems;
		// initViews only needs viewFlowItems, so it can run before context is stored.
		initViews();
		this.context = context;
	}

	@Override
	public int getCount() {
		return viewFlowItems.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getTitle(int position) {
		return viewFlowItems.get(position).getTitle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// views are inflated lazily and cached per position
		if (views.get(position) == null) {
			// convertView is ignored. The page is inflated without a parent on first use, and the
			// cached instance is returned after that.
			View view = mInflater.inflate(
					viewFlowItems.get(position).getLayoutId(), null);
			views.set(position, view);
		}
		return views.get(position);
	}

	public Object getViewItem(int position) {
		// Returns null for a page that getView has not inflated yet.
		return views.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// One view type per position keeps a page from being handed back as convertView for
		// another position.
		return viewFlowItems.size();
	}

	private void initViews() {
		views = new ArrayList<View>(viewFlowItems.size());

		// Filling with nulls gives the list its full size, so getView can use set at any position.
		for (int i = 0; i < viewFlowItems.size(); i++) {
			views.add(null);
		}
	}
}
