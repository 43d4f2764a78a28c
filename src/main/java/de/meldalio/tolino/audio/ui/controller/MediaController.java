/*
 * Abstract base for controllers of media lists. It holds the current sort type, order, content
 * category, view mode and a fetching-data flag, and leaves loading, filtering, deletion, reloading
 * and adapter refreshing to subclasses. A shared helper filters a list of content adapter items by
 * a search term. Another helper maps the current sort type to a localized label read from the
 * application resources.
 */
package de.meldalio.tolino.audio.ui.controller;

import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.util.Globals;

import de.meldalio.tolino.audio.lib.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaController {
    /**
     * Protected so subclasses can read and change it directly; getCurrentSortTypeString needs it
     * to be non-null.
     */
    protected SortType sortType;
    /**
     * Starts false and changes only through setFetchingData or direct writes by subclasses.
     */
    protected boolean fetchingData = false;
    private OrderBy currentOrderBy;
    private ContentCategory currentContentCategory;
    private int currentViewMode;

    public abstract int getVisibleItemCount();

    public abstract List<ShelfItem> getAllShelfItems();

    public abstract List<ShelfItem> getGridShelfItems();

    public abstract void filterContent(final String contentTerm);

    public void setFetchingData(boolean fetching) {
        fetchingData = fetching;
    }

    /**
     * Filtert die uebergebene ContentList nach dem term und gibt diese wieder
     * zurueck.
     * 
     * @param term
     *            Suchterm
     * @param contentList
     *            Liste in der gesucht werden soll
     * @return Return the filtered content-list.
     */
    public List<? extends Object> filterContentList(String term, List<? extends Object> contentList) {

        List<? extends Object> result;
        // Null or empty input yields a new empty list, never null; for example
        // filterContentList("x", null) returns an empty list.
        if (contentList == null || contentList.isEmpty()) {
            result = new ArrayList<>();
        } else {
            // The first element decides how the whole list is treated: when it is a
            // ContentAdapterItem, every element is iterated as one, and each item whose
            // containsIgnoreCase(term) is true is kept in its original order.
            if (contentList.get(0) instanceof ContentAdapterItem) {
                result = new ArrayList<ContentAdapterItem>();
                for (ContentAdapterItem item : (List<ContentAdapterItem>) contentList) {
                    if (item.containsIgnoreCase(term)) {
                        ((ArrayList<ContentAdapterItem>) result).add(item);
                    }
                }
            } else {
                // A list whose first element is not a content adapter item is not searched at all;
                // the caller gets an empty list rather than the input.
                result = new ArrayList<>();
            }

        }
        return result;
    }

    public abstract void notifyAdapters();

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public OrderBy getCurrentOrderBy() {
        return currentOrderBy;
    }

    public void setCurrentOrderBy(OrderBy currentOrderBy) {
        this.currentOrderBy = currentOrderBy;
    }

    public ContentCategory getCurrentContentCategory() {
        return currentContentCategory;
    }

    public void setCurrentContentCategory(ContentCategory currentContentCategory) {
        this.currentContentCategory = currentContentCategory;
    }

    public int getCurrentViewMode() {
        return currentViewMode;
    }

    public void setCurrentViewMode(int currentViewMode) {
        this.currentViewMode = currentViewMode;
    }

    public abstract void deleteSelectedMediaFromShelf(DeleteContentEvent eventMain);

    public abstract void deleteSelectedMediaFromDevice();

    public abstract void reloadMediaContent();

    public abstract void deleteSelectedMediaFromDeviceAndCloud();

    public String getCurrentSortTypeString() {
        String sortTypeString = null;
        // Switching on a null sortType throws NullPointerException, so a sort type must be set
        // first; DEFAULT has no case, falls to the default branch and makes the method return
        // null.
        switch (sortType) {
        case ALPHABETICAL:
            sortTypeString = Globals.getApplicationContext().getResources()
                    .getString(R.string.contextmenu_alphabetical);
            break;
        case DIRECTOR_OR_ARTIST:
            sortTypeString = Globals.getApplicationContext().getResources()
                    .getString(R.string.contextmenu_performers);
            break;
        case GENRE:
            sortTypeString = Globals.getApplicationContext().getResources()
                    .getString(R.string.contextmenu_genre);
            break;
        case ACTUALITY:
            sortTypeString = Globals.getApplicationContext().getResources()
                    .getString(R.string.contextmenu_last_added);
            break;
        case AUTHOR:
            sortTypeString = Globals.getApplicationContext().getResources()
                    .getString(R.string.contextmenu_author);
            break;
        default:
            break;
        }
        return sortTypeString;
    }

    public abstract void cleanUpController();

    /**
     * Of these constants only DEFAULT gets no label from getCurrentSortTypeString.
     */
    public enum SortType {
        ACTUALITY, ALPHABETICAL, DIRECTOR_OR_ARTIST, GENRE, AUTHOR, DEFAULT
    }
}
