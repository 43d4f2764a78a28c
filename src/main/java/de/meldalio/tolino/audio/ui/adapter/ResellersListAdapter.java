/*
 * Lists resellers, each row showing a logo fetched from the reseller's image URL. Rows are
 * recycled through a tag-held ViewHolder, so each inflated row looks up its views only once. The
 * list passed to the constructor is used as is, so later changes to it show up after a redraw.
 */
package de.meldalio.tolino.audio.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;

import de.meldalio.mesh.beans.BeanResellerInformation;
import de.meldalio.tolino.audio.lib.R;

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
        return resellers.size();
    }

    @Override
    public BeanResellerInformation getItem(int position) {
        return resellers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final BeanResellerInformation item = getItem(position);

        ViewHolder viewHolder;
        // Inflates and caches views only for new rows; recycled rows reuse the holder stored in
        // their tag.
        if (rowView == null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            rowView = layoutInflater.inflate(R.layout.detail_page_reseller_item_audio_lib, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.resellerLogo = (ImageView) rowView.findViewById(R.id.book_detail_page_reseller_logo);
            viewHolder.resellerName = (TelekomTextView) rowView.findViewById(R.id.book_detail_page_reseller);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Both the logo and the name view are passed in so the utility can fill whichever suits
        // the reseller's image URL.
        ConfigurationUtils.getResellerLogo(context, item.getResellerImageUrl(), viewHolder.resellerLogo,
                viewHolder.resellerName);

        return rowView;
    }

    private static class ViewHolder {
        ImageView resellerLogo;
        TelekomTextView resellerName;
    }
}
