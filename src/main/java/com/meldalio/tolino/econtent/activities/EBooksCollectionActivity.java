/*
 * Shows the deliverables of one publishing, optionally limited to a shelf's collection, as a list
 * of titles, with buttons for a view mode and a sort order. onCreate reads the publishing id and
 * shelf from the intent, binds the buttons, marks the selected mode and order, and starts a
 * background load. LoadContentAsyncTask fetches deliverables from DataFacade on the thread pool,
 * sorts them by currentOrderBy and builds adapter items, and onPostExecute puts their titles into
 * the content ListView. Sort clicks change currentOrderBy and reload; view-mode clicks change
 * currentViewMode and swap in a fragment taken from fragmentsCache.
 */
package com.meldalio.tolino.econtent.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.utils.business.BooksShelfUtils;
import com.meldalio.tolino.utils.econtent.BookAdapterItemFactory;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDeliverableComparatorFactory;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.beans.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EBooksCollectionActivity extends BaseActivity {
	
	private static final String LOG_TAG  = EBooksCollectionActivity.class.getSimpleName();
	
	private TextView  viewModeButtonList;
	private TextView  viewModeButtonGird;
	private TextView  viewModeButtonCategory;
	
	private TextView  sortByTitleMenuButton;
	private TextView  sortByPurchasedateMenuButton;
	private TextView  sortByRecentOrderMenuButton;
	private TextView  sortByAuthorMenuButton;
	
	/**
	 * Set from the intent's ShelfUtils.SHELF extra; null when that extra is absent.
	 */
	private  Shelf      shelf;

	/**
	 * Starts as RECENT in onCreate, is changed on the UI thread by SortingClicklistener and is
	 * read on a background thread by doInBackground for sorting.
	 */
	public  OrderBy currentOrderBy;

	// view modes: 0 = list, 1 = grid, 2 = category
	private  int         currentViewMode;
	
	/**
	 * Loaded only when the intent carries a publishing id other than -1; while it is null the
	 * loading task leaves the list empty and the title stays the generic books label.
	 */
	private BeanPublishing relatedPublishing;

	/**
	 * Guards clearSortButtons, because the sort buttons are only looked up in findCommonViews and
	 * are null before that.
	 */
	private boolean isInitialized;

	/**
	 * The most recently started load; cleared when it finishes or is cancelled while still
	 * current, so a non-null value means a load may still be running.
	 */
	private LoadContentAsyncTask loadContentAsynchTask;

	/**
	 * Keyed by the view mode constants and read with get in replaceFragment.
	 */
	private SparseArray<MediaFragment> fragmentsCache = new SparseArray<MediaFragment>();
	private MediaFragment currentFragment = null;

	/**
	 * Only shows the author sort for BOOK shelves and never hides it; otherwise the layout's own
	 * visibility applies, as it also does when shelf is null.
	 */
	public void adjustSortingOptionsByParentShelf () {
		if (shelf != null && Shelf.ShelfType.BOOK.equals(shelf.getType())) {
			sortByAuthorMenuButton.setVisibility(View.VISIBLE);
		}
	}

	private void clearSortButtons(){
		if(isInitialized){
			sortByTitleMenuButton.setSelected(false);
			sortByPurchasedateMenuButton.setSelected(false);
			sortByRecentOrderMenuButton.setSelected(false);
			sortByAuthorMenuButton.setSelected(false);
		}
	}
	
	private void clearViewModeButtons(){
		// Unlike clearSortButtons this has no guard, so it may only run after findCommonViews.
		viewModeButtonList.setSelected(false);
		viewModeButtonGird.setSelected(false);
		viewModeButtonCategory.setSelected(false);
	}
	
	private void findCommonViews() {
		viewModeButtonList = (TextView) findViewById(R.id.book_content_activity_contextmenu_view_mode_button_list);
		viewModeButtonGird = (TextView) findViewById(R.id.book_content_activity_contextmenu_view_mode_button_grid);
		viewModeButtonCategory = (TextView) findViewById(R.id.book_content_activity_contextmenu_view_mode_button_category);

		sortByRecentOrderMenuButton = (TextView) findViewById(R.id.book_content_activity_contextmenu_sorting_button_recent);
		sortByTitleMenuButton = (TextView) findViewById(R.id.book_content_activity_contextmenu_sorting_button_titel);
		sortByPurchasedateMenuButton = (TextView) findViewById(R.id.book_content_activity_contextmenu_sorting_button_purchase);
		sortByAuthorMenuButton = (TextView) findViewById(R.id.book_content_activity_contextmenu_sorting_button_author);

		// Runs after the lookups so the author button exists when its visibility is set.
		adjustSortingOptionsByParentShelf();
		isInitialized = true;
	}

	/**
	 * For example a magazine or newspaper publishing gives the archive title, a book publishing
	 * the collection title, and no publishing the books title.
	 */
	protected String getScreenTitle() {
		String label = getString(R.string.book_content_activity_topbar_title_books);
		if (relatedPublishing != null) {
			PublishingType type = relatedPublishing.getType();
			if (type == PublishingType.MAGAZINE || type == PublishingType.NEWSPAPER) {
				label = getString(R.string.ebook_collection_activity_title_archive);
			} else {
				label = getString(R.string.ebook_collection_activity_title_collection);
			}
		}			
		return label;
	}
	
	private void handleIntent(Intent intent) {
		if (intent != null ) {
			// -1 is the default for a missing extra, so a publishing id of -1 is treated as
			// absent.
			long relatedPublishingID = intent.getLongExtra(UIConstants.EXTRA_PUBLISHING_ID, -1);
			if (relatedPublishingID != -1) {
				this.relatedPublishing = DataFacade.getPublishingById(relatedPublishingID);
			}
			
			// Read whether or not a publishing id was present.
			this.shelf = (Shelf) intent.getParcelableExtra(ShelfUtils.SHELF);

		}
	}

	/**
	 * At most one button per group gets marked; a mode or order matching no branch leaves that
	 * group unselected.
	 */
	private void initContextMenu(int viewMode) {
		clearViewModeButtons();
		if(viewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST){
			viewModeButtonList.setSelected(true);
		}else if(viewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID){
			viewModeButtonGird.setSelected(true);
		}else if(viewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY){
			viewModeButtonCategory.setSelected(true);
		}
		
		clearSortButtons();
		if(currentOrderBy == OrderBy.AUTHOR){
			sortByAuthorMenuButton.setSelected(true);
		}else if(currentOrderBy == OrderBy.RECENT){
			sortByRecentOrderMenuButton.setSelected(true);
		}else if(currentOrderBy == OrderBy.TITLE){
			sortByTitleMenuButton.setSelected(true);
		}else if(currentOrderBy == OrderBy.PURCHASE_DATE){
			sortByPurchasedateMenuButton.setSelected(true);
		}
	}
	
	private void initContextMenuButtonListeners(){
		ViewModeClicklistener viewModeClicklistener = new  ViewModeClicklistener();
		viewModeButtonList.setOnClickListener(viewModeClicklistener);
		viewModeButtonGird.setOnClickListener(viewModeClicklistener);
		viewModeButtonCategory.setOnClickListener(viewModeClicklistener);
		
		SortingClicklistener sortingClicklistener = new SortingClicklistener();
		sortByRecentOrderMenuButton.setOnClickListener(sortingClicklistener);
		sortByTitleMenuButton.setOnClickListener(sortingClicklistener);
		sortByAuthorMenuButton.setOnClickListener(sortingClicklistener);
		sortByPurchasedateMenuButton.setOnClickListener(sortingClicklistener);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_collection_fragment);
		
		updateBottombar();
		
		// handleIntent must run before findCommonViews, because adjustSortingOptionsByParentShelf
		// reads shelf.
		handleIntent(getIntent());
		findCommonViews();
		
		isInitialized = true;
		// The view mode comes from preferences, while the sort order is reset on every create
		// rather than restored.
		currentViewMode = ApplicationPreferencesManager.getInstance().getPrefBookViewMode();
		currentOrderBy = OrderBy.RECENT;
		
		initContextMenuButtonListeners();
		initContextMenu(currentViewMode);
		// currentFragment is still null here, so the first load carries no fragment.
		reloadMediaContent(currentFragment, 0);
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onProgressDialogCancel() { }

	@Override
	protected void onResume() {
		super.onResume();
            // Scrolls the content view back to the top on every resume.
            findViewById(R.id.content).setScrollY(0);
	}
	
	/**
	 * Cancels the running load without interrupting its thread; the old task still finishes
	 * doInBackground, but it then gets onCancelled instead of onPostExecute, so only the newest
	 * load updates the list.
	 */
	public void reloadMediaContent(MediaFragment fragment, int firstVisibleItem) {
		
		if (loadContentAsynchTask != null) {
			loadContentAsynchTask.cancel(false);
		}
		
		loadContentAsynchTask = new LoadContentAsyncTask(fragment, firstVisibleItem);
		// The thread pool lets a new load start while a cancelled one is still finishing, instead
		// of queuing behind it as on the serial executor.
		loadContentAsynchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * main thread.
	 */
	private final Handler handler = new Handler();
	
	private void replaceFragment(int viewMode) {
		setSortingLabelText(currentOrderBy);
		if(currentFragment != null ){
			currentFragment.getCurrentScrollPosition();
		}
		// Assigned before posting, so the runnable sees the fragment of the newly chosen mode.
		currentFragment = fragmentsCache.get(viewMode);
		// Posting defers the transaction until the click handler has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A mode without a cached fragment keeps the content list as it is.
				if (currentFragment == null) {
					return;
				}
				final FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_container,currentFragment).commit();
				// Applies the replace immediately instead of waiting for the manager's next pass.
				fragmentManager.executePendingTransactions();
			}
		});
	}

	/**
	 * Lists the titles of the loaded deliverables; group headers are left out.
	 */
	private void showContent(List<ContentAdapterItem> items) {
		// Items whose payload is not a BookItem are skipped too, so the list can be shorter than
		// items.
		List<String> titles = new ArrayList<String>();
		for (ContentAdapterItem item : items) {
			if (!item.isGroupHeader && item.item instanceof BookItem) {
				titles.add(((BookItem) item.item).deliverable.getTitle());
			}
		}
		((ListView) findViewById(R.id.content)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	/**
	 * Picks the label resource for the given order; null or any other order matches no branch.
	 */
	private void setSortingLabelText (OrderBy orderBy) {
		
		if( OrderBy.RECENT.equals(orderBy) ) {
			
			getString(R.string.display_by_recent);
			
		} else if ( OrderBy.TITLE.equals(orderBy) ) {
			
			getString(R.string.display_by_alphabet);
			
		} else if ( OrderBy.AUTHOR.equals(orderBy) ) {
			
			getString(R.string.display_by_author);
			
		} else if ( OrderBy.PURCHASE_DATE.equals(orderBy) ) {
			
			getString(R.string.display_by_last_added);
			
		}
	}
	
	/**
	 * Sets the buy button's text and hides the shelf button.
	 */
	private void updateBottombar () {
		final TextView buyButtonText = (TextView) findViewById(R.id.buy_title);
		buyButtonText.setText(R.string.button_buy_book);
				
		final ViewGroup buyButton = (ViewGroup) findViewById(R.id.buy_button);
				
		final  View showbutton = findViewById(R.id.shelf_button);
		showbutton.setVisibility(View.GONE);				
	}
	
	
	/**
	 * One instance serves all four sort buttons; the clicked view is matched by identity.
	 */
	private class SortingClicklistener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			EBooksCollectionActivity.this.clearSortButtons();
			// The clicked button is marked even when the order does not change, so repeated clicks
			// keep it selected.
			view.setSelected(true);

			OrderBy newOrderBy = EBooksCollectionActivity.this.currentOrderBy;

			if(view == EBooksCollectionActivity.this.sortByRecentOrderMenuButton){
				newOrderBy = OrderBy.RECENT;
			}else if(view == EBooksCollectionActivity.this.sortByTitleMenuButton){
				newOrderBy = OrderBy.TITLE;
			}else if(view == EBooksCollectionActivity.this.sortByPurchasedateMenuButton){
				newOrderBy = OrderBy.PURCHASE_DATE;
			}else if (view == EBooksCollectionActivity.this.sortByAuthorMenuButton ) {
				newOrderBy = OrderBy.AUTHOR;
			}
			
			// Reloads only on a real change, starting again at item 0; clicking Title while TITLE
			// is current does nothing more.
			if(EBooksCollectionActivity.this.currentOrderBy != newOrderBy){
				EBooksCollectionActivity.this.currentOrderBy = newOrderBy;
				EBooksCollectionActivity.this.reloadMediaContent(currentFragment, 0);
			}
		}
	}
	
	private class ViewModeClicklistener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			EBooksCollectionActivity.this.clearViewModeButtons();
			view.setSelected(true);

			// Starting from the current mode means a view that is none of the three buttons leaves
			// the mode unchanged.
			int newViewMode = EBooksCollectionActivity.this.currentViewMode;

			if(view == viewModeButtonList){
				newViewMode = ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST;
			}else if(view == viewModeButtonGird){
				newViewMode = ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID;
			}else if(view == viewModeButtonCategory){
				newViewMode = ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY;
			}
			
			// A mode change swaps the fragment but starts no reload, so the category grouping flag
			// in the loading task takes effect only on the next load.
			if(EBooksCollectionActivity.this.currentViewMode != newViewMode){
				EBooksCollectionActivity.this.currentViewMode = newViewMode;
				EBooksCollectionActivity.this.replaceFragment(newViewMode);
			}
		}
	}

	/**
	 * Result items come from BookAdapterItemFactory; fragment and firstVisibleItem are only
	 * stored.
	 */
	private class LoadContentAsyncTask extends AsyncTask<Void, Void, List<ContentAdapterItem>> {
		
		private final MediaFragment fragment;
		private final int firstVisibleItem;
		
		public LoadContentAsyncTask(MediaFragment fragment, int firstVisibleItem) {
			this.fragment = fragment;
			this.firstVisibleItem = firstVisibleItem;
		}

		@Override
		protected List<ContentAdapterItem> doInBackground(Void... args) {
		
			Logger.d("load book content");
			List<BeanDeliverable> contentList = new ArrayList<BeanDeliverable>();			
		
			// With a default book shelf, all deliverables of the publishing are loaded; with a
			// non-null, non-default shelf, only those in its collection, and a shelf id that is
			// not numeric makes Long.parseLong throw. Otherwise the list stays empty.
			if (relatedPublishing != null && BooksShelfUtils.isDefaultBookShelf(shelf)) {
				contentList = DataFacade.getDeliverablesForPublishing(relatedPublishing.getPrimaryKey());
			} else if (BooksShelfUtils.isDefaultBookShelf(shelf) == false && shelf != null && relatedPublishing != null) {
				contentList = DataFacade.getDeliverablesForPublishingInCollection (relatedPublishing.getPrimaryKey(), Long.parseLong(shelf.getId()), true);
			}
			
			// Sorts in place, so the list returned by DataFacade is itself reordered.
			Collections.sort(contentList, BeanDeliverableComparatorFactory.getComparator(currentOrderBy));
			
			// group items are only added in category view mode
			boolean addGroupItems = (currentViewMode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY);
			// Grouping uses PURCHASE_DATE whatever the sort order is, and header items are only
			// produced in category mode.
			List<ContentAdapterItem> books = BookAdapterItemFactory.createGroupedList(OrderBy.PURCHASE_DATE, contentList, addGroupItems);
			
			return books;
		}

		@Override
		protected void onCancelled() {
			// Clears the field only if it still points to this task, so a newer task stored by
			// reloadMediaContent is kept.
			if (loadContentAsynchTask == this) {
				loadContentAsynchTask = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<ContentAdapterItem> result) {
			// Runs only for a task that was not cancelled, and since each new load cancels the
			// previous one, this is the current task.
			loadContentAsynchTask = null;
			super.onPostExecute(result);
			showContent(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts.
			setSortingLabelText(currentOrderBy);
		}

	}

}
