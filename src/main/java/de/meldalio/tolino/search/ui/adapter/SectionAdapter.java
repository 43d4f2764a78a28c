/*
 * Base adapter for one section of the global search list: the constructor wraps each raw item in a
 * SectionContentItem tagged with the section's category, and the getters return either the wrapper
 * or the value inside it. When marked as the last section, getCount reports one extra slot, for
 * which getItem and getContentItem return null. Subclasses supply the row views and the id
 * lookups.
 */
package de.meldalio.tolino.search.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.meldalio.tolino.search.business.model.SectionContentItem;
import de.meldalio.tolino.search.ui.activity.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter<T> extends BaseAdapter {

    protected Object category;

    protected List<SectionContentItem<T>> items;

    protected GlobalSearchActivity context;

    private boolean isLastSection;

    public SectionAdapter(GlobalSearchActivity context, List<T> items, Object category) {

        this.category = category;
        // category must already be set here, because convertItems stamps it onto every wrapper it
        // builds.
        this.items = convertItems(items);
        this.context = context;

    }

    protected List<SectionContentItem<T>> convertItems(List<?> items) {

        List<SectionContentItem<T>> finalList = new ArrayList<SectionContentItem<T>>();

        // A null list gives an empty section instead of an exception.
        if (items != null) {
            for (Object o : items) {

                // The unchecked cast means a wrongly typed element only fails when its value is
                // later read as T.
                SectionContentItem<T> item = new SectionContentItem<T>(category, (T) o);

                finalList.add(item);

            }
        }

        return finalList;

    }

    public abstract void deleteItem(String id);

    public String getAdapterCategoryName() {

        if (!(category instanceof String)) {
            // Sections whose category is not a String, such as the music types used by audio
            // result sections, throw here.
            throw new IllegalStateException("Categories in this adapter are not String!");
        }

        return (String) category;

    }

    public T getContentItem(int position) {

        SectionContentItem<T> item = (SectionContentItem<T>) getItem(position);
        // Null for the extra slot of the last section, where getItem returns null.
        return item != null ? item.getItem() : null;

    }

    @Override
    public int getCount() {

        // E.g. three items in the last section give a count of 4, and getItem(3) returns null.
        return isForLastSection() ? items.size() + 1 : items.size();
    }

    @Override
    public Object getItem(int position) {

        return isForLastSection() ? position < items.size() ? items.get(position) : null : items.get(position);

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public List<SectionContentItem<T>> getItems() {

        return items;

    }

    public int getItemsCount() {

        return items.size();
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract boolean isIdInSection(String id);
    
    public boolean isForLastSection() {
        return isLastSection;
    }
    
    public boolean isItemInAdapter(SectionContentItem<T> item) {
        // Membership uses SectionContentItem's equals, so a matching wrapper counts even if it is
        // a different instance.
        return items.contains(item);
    }

    public void setLastSection(boolean isLastSection) {

        this.isLastSection = isLastSection;

    }

}
