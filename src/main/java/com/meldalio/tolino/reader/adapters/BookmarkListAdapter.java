/*
 * ListView adapter that passes count, items, row views and edit mode through to a
 * BookmarksAdapterHelper. It adds view-type classification and turns null input in the setters
 * into empty collections.
 */
package com.meldalio.tolino.reader.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.model.Bookmark;
import com.meldalio.tolino.reader.model.BookmarksAdapterHelper;

import de.meldalio.mesh.beans.BeanBookmark;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDogear;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BookmarkListAdapter extends BaseAdapter {

    /**
     * Values must lie between 0 and ITEM_TYPE_COUNT - 1, because ListView uses the view type to
     * pick recycled rows.
     */
    private static final int ITEM_TYPE_DOGEAR = 0;
    private static final int ITEM_TYPE_COMMENT = 1;
    private static final int ITEM_TYPE_UNDEFINED = 2;
    private static final int ITEM_TYPE_COUNT = 3;

    private BookmarksAdapterHelper adapterHelper;

    public BookmarkListAdapter(BookmarksAdapterHelper adapterHelper) {
        this.adapterHelper = adapterHelper;
    }

    @Override
    public int getCount() {
        Logger.d("SIZE : " + adapterHelper.getSize());
        return adapterHelper.getSize();
    }

    @Override
    public Object getItem(int position) {
        return adapterHelper.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // instanceof is false for null, so null items and items that are not bookmarks become
        // UNDEFINED. So do bookmarks of any other type.
        if (getItem(position) instanceof BeanBookmark) {
            BeanBookmark bookmark = (BeanBookmark) getItem(position);
            if (bookmark != null) {
                if (bookmark.getBookmarkType() == BeanBookmark.BOOKMAR_TYPE_DOGEAR) {
                    return ITEM_TYPE_DOGEAR;
                }
                if (bookmark.getBookmarkType() == BeanBookmark.BOOKMAR_TYPE_COMMENT) {
                    return ITEM_TYPE_COMMENT;
                }
            }
        }
        return ITEM_TYPE_UNDEFINED;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d("Position " + position);
        return adapterHelper.getView(position, convertView);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    public boolean isEditMode() {
        return adapterHelper.isEditMode();
    }

    /**
     * Neither this setter nor setDogears refreshes the list; only setReadiumBookmarks calls
     * notifyDataSetChanged. Call it last, or the new comments and dogears won't appear.
     */
    public void setComments(List<BeanComment> comments) {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        adapterHelper.setComments(comments);
    }

    public void setDogears(List<BeanDogear> dogears) {
        if (dogears == null) {
            dogears = new ArrayList<>();
        }

        adapterHelper.setDogears(dogears);
    }

    /**
     * A null map becomes an empty one before it is passed to the helper as CFI bookmarks, and then
     * the list is refreshed.
     */
    public void setReadiumBookmarks(TreeMap<String, Bookmark> rBookmarks) {
        if (rBookmarks == null) {
            rBookmarks = new TreeMap<String, Bookmark>();
        }
        adapterHelper.setCfiBookmarks(rBookmarks);

        updateContentList();
    }

    private void updateContentList() {
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered here, so visible rows keep their old mode until the next
     * notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        adapterHelper.setEditMode(editMode);
    }

}
