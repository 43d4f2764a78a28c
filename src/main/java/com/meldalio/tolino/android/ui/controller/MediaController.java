package com.meldalio.tolino.android.ui.controller;

import android.widget.BaseAdapter;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.ShelfItem;

import de.meldalio.mesh.beans.BeanDeliverable;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Class for common methods of all content categories presenter.
 *
 */
public abstract class MediaController {

  /**
   * Different sort types, which can be applied on content adapter list / grid. 
   */
  public enum SortType {
    ACTUALITY, ALPHABETICAL, DIRECTOR, GENRE, DURATION, SPEAKER, DEFAULT; 
  }

  /**
   * Different view types which can be shown by the content adapters. 
   */
  public enum ViewType {
    /**
     * List of books.
     */
    LIST, 
    /**
     * Grid of books.
     */
    GRID, 
    /**
     * Used for side bar when grid/list content is displayed.
     */
    CATEGORY 
  }

  /** The current content category, which is selected in category adapter*/
  private ContentCategory currentContentCategory;
  /** The current order by. */
  private OrderBy         currentOrderBy;
  /** The current view mode. */
  private int             currentViewMode;

  /**
   * Filter the content list according to the filter text.
   * 
   * @param filterText the filter text
   * @param contentList the content list
   */
  public List<? extends Object> filterContentList(String filterText, List<? extends Object> contentList) {
    List<ContentAdapterItem> filteredList = null;

    // A null or empty input yields a new empty list, never null.
    if (contentList == null || contentList.isEmpty()) {
      filteredList = new ArrayList<ContentAdapterItem>();
    } else if (contentList.get(0) instanceof ContentAdapterItem) {
      // list is filtered
      filteredList = new ArrayList<ContentAdapterItem>();
      List<ContentAdapterItem> adapterList = (List<ContentAdapterItem>) contentList;

      for (ContentAdapterItem adapterItem : adapterList) {
        // Group headers in the input are dropped. Matching items keep their input order.
        if (!adapterItem.isGroupHeader && adapterItem.containsIgnoreCase(filterText)) {

          // add group header in category view mode if not already contained in list
          String groupName = adapterItem.groupName;
          ContentAdapterItem adapterItemGroupName = new ContentAdapterItem(groupName);
          // Only in category view mode is a header built from the item's groupName inserted before the
          // first match of its group. Duplicates are detected through ContentAdapterItem.equals.
          // For example, with matches A(g1), B(g1) and C(g2), the result is [g1, A, B, g2, C] when
          // headers with equal names compare equal.
          if (getCurrentViewMode() == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY && !filteredList.contains(adapterItemGroupName)) {
            filteredList.add(adapterItemGroupName);
          }

          // add adapter item to list
          filteredList.add(adapterItem);
        }
      }
    } else {
      // other item types are not filtered
      return new ArrayList<Object>(contentList);
    }

    // The result is always a new list, so changing it leaves contentList untouched.
    return filteredList;
  }

  /**
   * Gets the adapter.
   * 
   * @return the adapter
   */
  public abstract BaseAdapter getAdapter();

  /**
   * Gets the all shelf items ignoring queries.
   * 
   * @return the all shelf items
   */
  public abstract List<ShelfItem> getAllShelfItems();

  /**
   * Gets the category adapter.
   * 
   * @return the category adapter
   */
  public abstract BaseAdapter getCategoryAdapter();

  /**
   * Gets the complete shelf items (including subtypes).
   * 
   * @param completeShelfItemList the shelf items
   * @return the complete shelf items
   */
  public abstract List<ShelfItem> getCompleteShelfItems(List<ShelfItem> completeShelfItemList);

  /**
   * Gets the currently selected content category.
   * Be sure to share same instance of MediaController between fragments and activities.
   *
   * @return the currentContentCategory
   */
  public ContentCategory getCurrentContentCategory() {
    return currentContentCategory;
  }

  /**
   * Gets the current order by, which is used for sorting the content list.
   * 
   * @return the current order by
   */
  public OrderBy getCurrentOrderBy() {
    return currentOrderBy;
  }

  /**
   * Gets the current view mode, which is used for displaying the content list.
   * Be sure to share same instance of MediaController between fragments and activities.
   *
   * @return the current view mode
   */
  public int getCurrentViewMode() {
    return currentViewMode;
  }

  /**
   * Gets the grid adapter.
   * 
   * @return the grid adapter
   */
  public abstract BaseAdapter getGridAdapter();

  /**
   * Gets the list adapter.
   * 
   * @return the list adapter
   */
  public abstract BaseAdapter getListAdapter();

  /**
   * Sets the currently selected content category.
   * Be sure to share same instance of MediaController between fragments and activities.
   *
   * @param currentContentCategory the currentContentCategory to set
   */
  public void setCurrentContentCategory(ContentCategory currentContentCategory) {
    this.currentContentCategory = currentContentCategory;
  }

  /**
   * Sets the current order by, which is used for sorting the content list.
   * 
   * @param currentOrderBy the order by
   */
  public void setCurrentOrderBy(OrderBy currentOrderBy) {
    this.currentOrderBy = currentOrderBy;
  }

  /**
   * Sets the current view mode, which is triggered from outside.
   * 
   * @param currentViewMode the new view mode
   */
  public void setCurrentViewMode(int currentViewMode) {
    this.currentViewMode = currentViewMode;
  }

  /**
   * Filter content according to the given filter text.
   * 
   * @param filterText the filter text
   */
  public abstract void filterContent(String filterText);

  /**
   * Delete the selected media from the users shelf.
   */
  public abstract void deleteSelectedMediaFromShelf(boolean isTriggeredByUser);

  public abstract void deleteSelectedMediaFromDeviceAndCloud(List<BeanDeliverable> selectedBeans, boolean isTriggeredByUser);

  /**
   * Reload media content.
   */
  public abstract void reloadMediaContent(int viewOption);
}
