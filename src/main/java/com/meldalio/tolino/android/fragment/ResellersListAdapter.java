/*
 * Adapts a list of reseller beans to rows that show each reseller's logo and name. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, so findViewById runs only when a row
 * is first inflated. The list is held by reference, not copied, so the caller's changes show after
 * notifyDataSetChanged; it must be non-null, since getCount calls size on it.
 */
package com.meldalio.tolino.android.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import de.meldalio.mesh.beans.BeanResellerInformation;

import java.util.List;

public class ResellersListAdapter extends BaseAdapter {

    private final List<BeanResellerInformation> resellers;
    private final Activity context;

    public ResellersListAdapter(Activity context, List<BeanResellerInformation> resellers) {
        this.resellers = resellers;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.resellers.size();
    }

    @Override
    public BeanResellerInformation getItem(int position) {
        return this.resellers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        BeanResellerInformation item = getItem(position);
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.detail_page_reseller_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.resellerLogo = (ImageView) rowView.findViewById(R.id.book_detail_page_reseller_logo);
            viewHolder.resellerName = (TelekomTextView) rowView.findViewById(R.id.book_detail_page_reseller);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Rebinds the logo and name views for the current item on every call, including recycled
        // rows that still show an earlier reseller.
        ConfigurationUtils.getResellerLogo(context, item.getResellerImageUrl(), viewHolder.resellerLogo, viewHolder.resellerName);
        return rowView;
    }

    private static class ViewHolder {
        ImageView resellerLogo;
        TelekomTextView resellerName;
    }
}
