/*
 * Builds the books top menu, which has a row of view-mode buttons and a row of sorting buttons. It
 * restores which button in each row is selected from stored preferences and turns each click into
 * a bus event. onActivityCreated finds the TextViews in the inflated view, clears the selection
 * and reads sorting, view mode and filter from ApplicationPreferencesManager. It then sets button
 * visibility for the filter, marks the stored choices and only after that attaches the click
 * listeners. While resumed, the fragment is registered on the Otto bus and answers screenshot
 * events with the base class's takeScreenshot and destroyScreenshot.
 */
package com.meldalio.tolino.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.ViewFlowItem;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.ui.events.TopMenuBooksEvent;

import java.util.ArrayList;
import java.util.List;

public class TopMenuBooksFragment extends TopMenuFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * The super call loads the exit animator in the base class. Every step below uses the button
     * fields, so the lookup has to come first, and it needs getView(), which is set once
     * onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // look up the menu buttons
        initTopMenuButtons();
        
        clearViewModeButtons();
        
        // Each row is matched against its preference by an if-chain. A stored value that matches
        // no branch, such as a view mode other than the three constants, leaves every button in
        // that row unselected.
        OrderBy orderBy = ApplicationPreferencesManager.getInstance().getPrefBookSorting();
        int viewMode = ApplicationPreferencesManager.getInstance().getPrefBookViewMode();
        ContentCategory cc = ApplicationPreferencesManager.getInstance().getPrefBookFilter();
        
        // The filter drives both list-button visibility and which sort buttons are shown; a null
        // filter would throw in the switch inside setContentCategoryViews.
        setContentCategoryViews(cc);
        
        if(viewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST) {
            viewModeButtonList.setSelected(true);
        }
        else if(viewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID) {
            viewModeButtonGird.setSelected(true);
        }
        else if(viewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY) {
            viewModeButtonCategory.setSelected(true);
        }
        // Visibility and selection are set independently. With filter BOOKS and stored order
        // PUBLISHING_DATE, the publishing-date button is hidden yet still marked selected.
        adjustSortButtonFor(cc);
        
        clearSortButtons();
        if( orderBy == OrderBy.AUTHOR) {
            sortByAuthorMenuButton.setSelected(true);
        }
        else if( orderBy == OrderBy.RECENT) {
            sortByRecentOrderMenuButton.setSelected(true);
        }
        else if( orderBy == OrderBy.PUBLISHING_DATE) {
            sortByPublishingdateMenuButton.setSelected(true);
        }
        else if( orderBy == OrderBy.TITLE) {
            sortByTitleMenuButton.setSelected(true);
        }
        else if( orderBy == OrderBy.PURCHASE_DATE) {
            sortByPurchasedateMenuButton.setSelected(true);
        }
        initTopMenuButtonListeners();
    }
    
    /**
     * One listener instance serves each row, and it tells the buttons apart by reference
     * comparison against the fields.
     */
    private void initTopMenuButtonListeners() {
        ViewModeClicklistener viewModeClicklistener = new ViewModeClicklistener();
        viewModeButtonList.setOnClickListener(viewModeClicklistener);
        viewModeButtonGird.setOnClickListener(viewModeClicklistener);
        viewModeButtonCategory.setOnClickListener(viewModeClicklistener);
        
        SortingClicklistener sortingClicklistener = new SortingClicklistener();
        sortByRecentOrderMenuButton.setOnClickListener(sortingClicklistener);
        sortByTitleMenuButton.setOnClickListener(sortingClicklistener);
        sortByAuthorMenuButton.setOnClickListener(sortingClicklistener);
        sortByPublishingdateMenuButton.setOnClickListener(sortingClicklistener);
        sortByPurchasedateMenuButton.setOnClickListener(sortingClicklistener);
    }
    
    /**
     * The inflated root becomes getView(), which initTopMenuButtons and initViewFlow search by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return( inflater.inflate(R.layout.book_content_activity_contextmenu, null));
    }
    
    /**
     * Wraps the same context-menu layout as a single ViewFlowItem keyed "contextMenu" and hands
     * the list to the base class's initViewFlow.
     */
    private void setViewFlowItems() {
        List<ViewFlowItem> viewFlowItems = new ArrayList<ViewFlowItem>();
        viewFlowItems.add(new ViewFlowItem("contextMenu", R.layout.book_content_activity_contextmenu));
        initViewFlow(viewFlowItems);
    }
    
    /**
     * Every id has to exist in the layout; a missing one leaves its field null, and the first
     * setSelected or setVisibility call on it throws.
     */
    private void initTopMenuButtons() {
        
        viewModeButtonList = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_view_mode_button_list);
        viewModeButtonGird = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_view_mode_button_grid);
        viewModeButtonCategory = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_view_mode_button_category);
        
        sortByRecentOrderMenuButton = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_sorting_button_recent);
        sortByTitleMenuButton = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_sorting_button_titel);
        sortByAuthorMenuButton = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_sorting_button_author);
        sortByPublishingdateMenuButton = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_sorting_button_publishing);
        sortByPurchasedateMenuButton = (TextView)getView().findViewById(R.id.book_content_activity_contextmenu_sorting_button_purchase);
    }
    
    /**
     * Only NEWSPAPER and MAGAZINES force the list button visible; every other category leaves it
     * with the visibility the layout gives it. Switching on a null category throws
     * NullPointerException.
     */
    private void setContentCategoryViews( ContentCategory cc ) {
        
        switch(cc) {
            case NEWSPAPER:
                viewModeButtonList.setVisibility(View.VISIBLE);
                break;
            case MAGAZINES:
                viewModeButtonList.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Resets all five sort buttons so that the caller can then select exactly one.
     */
    public void clearSortButtons() {
        sortByAuthorMenuButton.setSelected(false);
        sortByTitleMenuButton.setSelected(false);
        sortByPublishingdateMenuButton.setSelected(false);
        sortByPurchasedateMenuButton.setSelected(false);
        sortByRecentOrderMenuButton.setSelected(false);
    }
    
    private void clearViewModeButtons() {
        viewModeButtonList.setSelected(false);
        viewModeButtonGird.setSelected(false);
        viewModeButtonCategory.setSelected(false);
    }
    
    /**
     * Shows all five sort buttons, then hides publishing date for BOOKS and DOCUMENTS. For
     * example, cc = BOOKS leaves four buttons visible, while NEWSPAPER leaves five.
     */
    private void adjustSortButtonFor(ContentCategory cc) {
        sortByAuthorMenuButton.setVisibility(View.VISIBLE);
        sortByTitleMenuButton.setVisibility(View.VISIBLE);
       
        sortByPurchasedateMenuButton.setVisibility(View.VISIBLE);
        sortByRecentOrderMenuButton.setVisibility(View.VISIBLE);
        sortByPublishingdateMenuButton.setVisibility(View.VISIBLE);
       
        if( cc == ContentCategory.BOOKS || cc == ContentCategory.DOCUMENTS ) {
            sortByPublishingdateMenuButton.setVisibility(View.GONE);
        }
        else {
            sortByPublishingdateMenuButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Registration here is paired with unregistration in onPause, so screenshot events reach this
     * fragment only while it is resumed and registration stays balanced.
     */
    @Override
    public void onResume() {
        OttoBusManager.getBus().register(this);
        super.onResume();
    }
    
    @Override
    public void onPause() {
        OttoBusManager.getBus().unregister(this);
        super.onPause();
    }
    
    /**
     * Otto calls this for each posted TopMenuScreenshotEvent while the fragment is registered; any
     * action other than the two handled ones is ignored.
     */
    @Subscribe
    public void onTopMenuScreenshotEvent(TopMenuScreenshotEvent event) {
        final TopMenuScreenshotEvent.Action action = event.getCurrentAction();
        
        switch (action) {
            case ACTION_TAKE_SCREENSHOT:
                takeScreenshot();
                break;
            case ACTION_DESTROY_SCREENSHOT:
                destroyScreenshot();
                break;
            default:
                break;
        }
    }
    
    /**
     * Clears the row and selects the clicked view, so only one view mode is ever marked. The
     * action starts as grid, so a view that matches no field still posts ACTION_SWITCH_GRID_VIEW.
     */
    private class ViewModeClicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clearViewModeButtons();
            v.setSelected(true);
            
            TopMenuBooksEvent.Action action = TopMenuBooksEvent.Action.ACTION_SWITCH_GRID_VIEW;
            
            if( v == viewModeButtonList ) {
                action = TopMenuBooksEvent.Action.ACTION_SWITCH_LIST_VIEW;
            }
            else if( v == viewModeButtonGird ) {
                action = TopMenuBooksEvent.Action.ACTION_SWITCH_GRID_VIEW;
            }
            else if( v == viewModeButtonCategory ) {
                action = TopMenuBooksEvent.Action.ACTION_SWITCH_CATEGORY_VIEW;
            }
                        
            // The event carries the button's visible label text along with the action.
            OttoBusManager.getBus().post( new TopMenuBooksEvent(action, ((TextView)v).getText().toString()));
        }
    }
    
    /**
     * Works like the view-mode listener, with title as the fallback action. Clicking sort by
     * author, for example, clears all five buttons, selects author and posts
     * ACTION_SORT_BY_AUTHOR.
     */
    private class SortingClicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clearSortButtons();
            v.setSelected(true);
            
            TopMenuBooksEvent.Action action = TopMenuBooksEvent.Action.ACTION_SORT_BY_TITLE;
            
            if( v == sortByRecentOrderMenuButton ) {
                action = TopMenuBooksEvent.Action.ACTION_SORT_BY_RECENT_ORDER;
            }
            else if( v == sortByTitleMenuButton ) {
                action = TopMenuBooksEvent.Action.ACTION_SORT_BY_TITLE;
            }
            else if( v == sortByAuthorMenuButton ) {
                action = TopMenuBooksEvent.Action.ACTION_SORT_BY_AUTHOR;
            }
            else if( v == sortByPublishingdateMenuButton ) {
                action = TopMenuBooksEvent.Action.ACTION_SORT_BY_PUBLISHING_DATE;
            }
            else if( v == sortByPurchasedateMenuButton ) {
                action = TopMenuBooksEvent.Action.ACTION_SORT_BY_PURCHASE_DATE;
            }
            
            OttoBusManager.getBus().post( new TopMenuBooksEvent(action, ((TextView)v).getText().toString()));
        }
    }
    
    /**
     * These fields stay null until initTopMenuButtons runs in onActivityCreated.
     */
    public TextView sortByRecentOrderMenuButton;
    
    private TextView sortByTitleMenuButton;
    private TextView sortByAuthorMenuButton;
    private TextView sortByPublishingdateMenuButton;
    private TextView sortByPurchasedateMenuButton;
    
    private TextView viewModeButtonList;
    private TextView viewModeButtonGird;
    private TextView viewModeButtonCategory;
}
