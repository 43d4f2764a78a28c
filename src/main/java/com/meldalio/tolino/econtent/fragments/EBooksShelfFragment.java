/*
 * Shows the books of one shelf as a grid or as a list/category view, and drives sorting, view-mode
 * switching, edit and deletion modes, book opening and an hourly background sync from it. The
 * EBookShelfController created in onActivityCreated holds the content list, sort order, view mode
 * and both adapters, and most methods here read it, so the order handleArguments, controller,
 * adapters, action bar must be kept. Sort, view, delete, edit-mode, book-open and removal events
 * arrive through the event bus while the fragment is resumed. The buses are registered in onResume
 * and unregistered in onPause, except the settings dialog bus, which spans attach to detach. Edit
 * and deletion modes are started by posting an ActivateEditModeEvent that this fragment receives
 * itself to rebuild the action bar.
 */
package com.meldalio.tolino.econtent.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.meldalio.annotations.Nullable;
import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.ActivateEditModeEvent;
import com.meldalio.commons.events.DeleteContentEvent;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.exceptions.BackendNoNetworkExceptionAtDelete;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.EnhancedAbsScrollViewContainer;
import com.meldalio.commons.ui.GuedaTextView;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.dialog.BaseDialogFactory;
import com.meldalio.commons.ui.dialog.TelekomAlertDialog;
import com.meldalio.commons.ui.fragments.ShopBaseFragment;
import com.meldalio.commons.ui.popup.FirstTimeUsagePopupFactory;
import com.meldalio.tolino.android.controller.ControllerBookContent;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.fragment.SettingsAdobeFragment;
import com.meldalio.tolino.android.fragment.TopMenuBooksFragment;
import com.meldalio.tolino.android.fragment.TopMenuFragment;
import com.meldalio.tolino.android.ui.dialog.BooksDialogFactory;
import com.meldalio.tolino.android.ui.events.FirstTimeUsageBooksDialogNegativeButtonEvent;
import com.meldalio.tolino.android.ui.events.OpenBookEvent;
import com.meldalio.tolino.android.ui.events.RefreshBookShelvesOnRemovalEvent;
import com.meldalio.tolino.android.ui.events.TopMenuBooksEvent;
import com.meldalio.tolino.android.ui.listener.BooksShopUtil;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.authentication.client.AuthUtils;
import com.meldalio.tolino.authentication.client.DemoTokenManager;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.econtent.adapters.BookCategoryAdapter;
import com.meldalio.tolino.econtent.adapters.BookGridAdapter;
import com.meldalio.tolino.econtent.controllers.EBookShelfController;
import com.meldalio.tolino.reader.activities.BaseActivity;
import com.meldalio.tolino.reader.activities.OpenAdobeSettingsEvent;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.NetworkUtils;
import com.meldalio.tolino.util.SharedPrefsHelper;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.util.StatusNotificationUtils;
import com.meldalio.tolino.util.UIConstants;
import com.meldalio.tolino.util.ViewType;
import com.meldalio.tolino.util.configuration.ConfigurationUtils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;
import com.meldalio.tolino.utils.business.BooksShelfUtils;

import de.meldalio.epub.R;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.LocalContentEventListener;

import java.util.ArrayList;

public class EBooksShelfFragment extends MediaFragment {


	/**
	 * Null until onActivityCreated, so lifecycle and event methods that dereference it must not
	 * run before that.
	 */
	private EBookShelfController mediaController;
	/**
	 * Found in initActionbar inside the activity's custom action bar view; it is rewritten
	 * whenever the sort order changes.
	 */
	private TelekomTextView actionBarsubtitle;
	public static final String BOOK_ITEM_ID = "BOOK_ITEM";
	/**
	 * Items taken from the arguments and passed to the controller together with the previous shelf
	 * data.
	 */
	private ArrayList<ShelfItem> currentShelfItems;
	/**
	 * Assigned only in initContentAdapter, which is why the edit-mode handlers check it for null
	 * before changing its padding.
	 */
	private ListView contentCategoryListView;
	/**
	 * Created lazily on the first tap of the top menu selector. It can point to a fragment that
	 * has since been removed, so the tap handler looks it up again by tag.
	 */
	private TopMenuFragment topMenuShelfFragment;
	/**
	 * Set by startDeletionMode and cleared by resetMultiSelectionFlags; while it is true, onResume
	 * skips the reload, so the list offered for deletion is not replaced.
	 */
	private boolean isDeleteModeOn = false;
	/**
	 * Kept so onConfigurationChanged can post it again and rebuild the selection action bar on the
	 * re-inflated views; deactivateMultiselectionMode clears it.
	 */
	private ActivateEditModeEvent lastActivateEditModeEvent;
	/**
	 * Captured in onActivityCreated and used for the settings fragment lookup in
	 * handleAdobeSettings.
	 */
	private FragmentManager fragmentManager;
	/**
	 * Tag under which the first-start login dialog is shown, so showLoginForLibrary can detect a
	 * copy already on screen.
	 */
	private static final String FIRST_START_BOOK_LOGIN_DIALOG = "FIRST_START_BOOK_LOGIN_DIALOG";

	@Nullable
	private TopMenuFragment getTopMenu() {
		// Returns the tagged fragment only when it really is a TopMenuFragment, so any other
		// fragment under the same tag yields null.
		final Fragment frag = getFragmentManager().findFragmentByTag(UIConstants.TOP_MENU_TAG);
		return frag == null || !(frag instanceof TopMenuFragment) ? null
				: (TopMenuFragment) getFragmentManager().findFragmentByTag(UIConstants.TOP_MENU_TAG);
	}

	/**
	 * Requires both a non-null view and mediaController. Each adapter is registered with the
	 * controller and serves as its view's item-click listener, long-click listener and scroll
	 * container controller. Called from onActivityCreated and again after re-inflation.
	 */
	private void initContentAdapter() {
		GridView contentGridView =  (GridView) getView().findViewById(R.id.media_content_grid_grid);
		EnhancedAbsScrollViewContainer contentGridContainer = (EnhancedAbsScrollViewContainer) getView()
				.findViewById(R.id.media_content_grid_container);
		// The grid adapter shares the controller's content list, the multi-selection handler, the
		// edit flag and the shelf, so the grid reflects later controller reloads and selection
		// changes.
		mediaController.setContentGridAdapter(new BookGridAdapter((BaseActivity) getActivity(), mediaController.getContentList(),
				multiSelectionHandler, contentGridView, isShelfInEditMode, shelf, mediaController));
		contentGridView.setAdapter(mediaController.getContentGridAdapter());
		contentGridView.setOnItemClickListener(mediaController.getContentGridAdapter());
		contentGridView.setOnItemLongClickListener(mediaController.getContentGridAdapter());
		contentGridContainer.setListViewContainerController(mediaController.getContentGridAdapter());

		// The parent of this list is cast to EnhancedAbsScrollViewContainer below, so the layout
		// must nest the list directly inside that container.
		contentCategoryListView = (ListView) getView().findViewById(R.id.book_content_category_list_list);

		BookCategoryAdapter contentCategoryAdapter = new BookCategoryAdapter((BaseActivity) getActivity(),
				multiSelectionHandler, this, contentCategoryListView, isShelfInEditMode, shelf, mediaController,
				(GuedaTextView) getView().findViewById(R.id.current_category));
		mediaController.setContentCategoryAdapter(contentCategoryAdapter);
		contentCategoryListView.setAdapter(mediaController.getContentCategoryAdapter());
		contentCategoryListView.setOnItemClickListener(mediaController.getContentCategoryAdapter());
		contentCategoryListView.setOnItemLongClickListener(mediaController.getContentCategoryAdapter());
		((EnhancedAbsScrollViewContainer) contentCategoryListView.getParent())
				.setListViewContainerController(mediaController.getContentCategoryAdapter());

		// Applies the visibility of the current view mode now that both containers exist.
		onViewModeChanged();
	}

	/*
	 * Re-layout views on configuration change
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only when the brand check passes are the views rebuilt; other brands keep the existing
		// view tree unchanged.
		if (BrandHelper.isTolino()) {
			((ViewGroup) getView()).removeAllViewsInLayout();
			LayoutInflater.from(getActivity()).inflate(R.layout.book_shelf_fragment, (ViewGroup) getView());
			// The selection is read before initUI and initContentAdapter build new adapters, so it
			// can be put back on them afterwards.
			ArrayList<ShelfItem> selectedItems = multiSelectionHandler.getSelection();
			initUI();
			initContentAdapter();
			if (lastActivateEditModeEvent != null) {
				// Posting the saved event again makes initMultiselectionActionbar rebuild the
				// selection bar and bottom padding for the new views.
				OttoBusManager.getBus().post(lastActivateEditModeEvent);
			}
			if (selectedItems != null && selectedItems.size() > 0) {
				// Restored only when something was selected; an empty or null selection leaves the
				// fresh handler state untouched.
				multiSelectionHandler.setSelection(getActivity(), selectedItems);
			}
		}
	}

	/**
	 * The list and category modes both show the category container, and only the grid mode shows
	 * the grid.
	 */
	public void onViewModeChanged() {
		final View contentGridView = getView().findViewById(R.id.media_content_grid_container);
		final View contentCategoryListView = getView().findViewById(R.id.media_content_category_container);
		switch (mediaController.getCurrentViewMode()) {
			case ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST:
				contentCategoryListView.setVisibility(View.VISIBLE);
				contentGridView.setVisibility(View.GONE);
				mediaController.setCurrentViewMode(ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST);
				break;
			case ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID:
				contentCategoryListView.setVisibility(View.GONE);
				contentGridView.setVisibility(View.VISIBLE);
				mediaController.setCurrentViewMode(ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID);
				break;
			case ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY:
				contentCategoryListView.setVisibility(View.VISIBLE);
				mediaController.setCurrentViewMode(ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY);
				contentGridView.setVisibility(View.GONE);
				break;
			// An unknown mode is reset to grid without changing visibility, so the views keep
			// whatever state they had.
			default:
				mediaController.setCurrentViewMode(ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID);
				break;
		}
		// A screenshot request is posted after every call, including the default case that leaves
		// visibility unchanged.
		OttoBusManager.getBus().post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_TAKE_SCREENSHOT));
	}

	/**
	 * Copies shelf, previous shelf, previous items, initial shelf and current items from the
	 * arguments. Any throwable, such as a failed cast, is logged and the back stack is popped,
	 * leaving only the fields read up to that point.
	 */
	private void handleArguments() {
		try {
			if (getArguments() != null) {
				shelf = (Shelf) getArguments().getParcelable(ShelfUtils.SHELF);
				previousShelf = (Shelf) getArguments().getParcelable(ShelfUtils.PREVIOUS_SHELF);
				previousShelfItems = (ArrayList<ShelfItem>) getArguments().getSerializable(ShelfUtils.PREVIOUS_SHELF_ITEMS);
				initialShelf = (Shelf) getArguments().getParcelable(ShelfUtils.INITIAL_SHELF);
				currentShelfItems = getArguments().getParcelableArrayList(ShelfUtils.SHELF_ITEMS);

				// The argument can only switch edit mode on; a true flag already set, for example
				// by an earlier edit-mode event, is never reset here.
				if (!isShelfInEditMode) {
					isShelfInEditMode = getArguments().getBoolean(ShelfUtils.IS_SHELF_IN_EDIT_MODE, false);
				}

				// Without a shelf, shelfName is left as it was, and initActionbar shows that value
				// as the title.
				if (shelf != null) {
					shelfName = shelf.getName();
				}
			}
		} catch (Throwable t) {
			Logger.e(t);
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not attached to the container here, since the fragment manager adds the returned view
		// itself.
		View rootView = inflater.inflate(R.layout.book_shelf_fragment, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Multiple selection for library content is reset to off each time the activity is
		// created.
		SharedPrefsHelper.setMultipleSelectionModeForLibrariesContent(getActivity(), false);
		fragmentManager = getFragmentManager();
		// Arguments must be read first, because the controller is built from the shelf and item
		// fields they fill.
		handleArguments();
		mediaController = new EBookShelfController(this, shelf, currentShelfItems,
				previousShelf, previousShelfItems);
		// Adapters need the controller built above, and initActionbar reads its sort order string,
		// so these calls keep this order.
		initContentAdapter();
		setController(mediaController);
		initActionbar();
		handleBackButton();
	}

	/**
	 * Sets the listener only when a view exists. It fires only for key events that are dispatched
	 * to the root view.
	 */
	private void handleBackButton() {
		if (getView() != null) {
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					// Both the down and up events of the back key are consumed because the action
					// is not checked; every other key is left unhandled.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SORTING);
						result = true;
					}
					return result;
				}
			});
		}
	}

	@Override
	protected MediaType getMediaType() {
		return MediaType.BOOKS;
	}

	@Override
	public void onPause() {
		// If a top menu is present, its screenshot is dropped and the back stack is popped before
		// the fragment pauses.
		if (getTopMenu() != null) {
			OttoBusManager.getBus()
					.post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_DESTROY_SCREENSHOT));
			getFragmentManager().popBackStack();
		}
		// Mirrors the registration in onResume, so bus events are delivered only while the
		// fragment is resumed.
		OttoBusManager.getProgressDialogBus().unregister(this);
		OttoBusManager.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped in deletion mode so the list being selected for deletion stays as it is;
		// otherwise content is reloaded from position 0 on each resume.
		if (!isDeleteModeOn) {
			mediaController.reloadMediaContent(0);
		}
		// The first-start login check runs only after the application properties have loaded.
		if (ApplicationProperties.getInstance().isLoaded()) {
			showLoginForLibrary();
		}

		synchronizeBackendData();
		if (SharedPrefsHelper.isFirstTimeUsageShelfSettings(getActivity()) && !BooksShelfUtils.isDefaultBookShelf(shelf)) {
		}
		// Both buses are registered only after the reload and sync start above.
		OttoBusManager.getBus().register(this);
		OttoBusManager.getProgressDialogBus().register(this);
	}

	@Subscribe
	public void onCloudBooksRemoved(RefreshBookShelvesOnRemovalEvent event) {
		Logger.d("onCloudBooksRemoved event received: " + event);
		// Any removal event triggers a full reload from position 0, whatever its contents.
		mediaController.reloadMediaContent(0);
	}

	/**
	 * The dialog appears only when there is no refresh token and the first-start preference is
	 * still set; handleFirstTimeUsageEvent clears that preference. The tag lookup stops a second
	 * copy from appearing on every resume.
	 */
	private void showLoginForLibrary() {
		ApplicationPreferencesManager preferencesManager = ApplicationPreferencesManager.getInstance();
		if (!TokenManager.getInstance().hasRefreshToken() && preferencesManager.isPrefFirstStartBookLibrary()) {
			DialogFragment booksLoginDialog = (DialogFragment) getFragmentManager()
					.findFragmentByTag(FIRST_START_BOOK_LOGIN_DIALOG);
			if (booksLoginDialog == null) {
				DialogFragment firstTimeeUsageDialog = BooksDialogFactory.creatFirstUsageBooksDialog(getActivity(),
						getString(R.string.book_content_activity_login_request_dialog_negative_button), true);
				firstTimeeUsageDialog.show(getFragmentManager(), FIRST_START_BOOK_LOGIN_DIALOG);
			}
		}
	}

	@Subscribe
	public void openEbookAfterAdobeDRMLogin(final OpenBookEvent event) {
		// Events without a deliverable are ignored.
		if (event.getDeliverable() != null) {
			Activity activityContext = getActivity();
			//skip processing if the fragment is not attached
			if (isAdded() && !isDetached() && activityContext != null) {
				// Local content opens at once; otherwise the open goes through the mobile network
				// check.
				if (event.getDeliverable().hasLocalContent()) {
					ControllerBookContent.openBook(activityContext, event.getDeliverable());
				} else {
					showCellularNetworkConnectionWarning(activityContext, event.getDeliverable());
				}
			}
		}
	}

	/**
	 * Static, so it depends only on the given activity. With only a mobile connection, a
	 * two-button dialog shows the file size: cancel just dismisses, and continue opens the book
	 * and then dismisses. With any other connection state the book opens directly.
	 */
	private static void showCellularNetworkConnectionWarning(final Activity context, final BeanDeliverable deliverable) {
		if (NetworkUtils.hasOnlyMobileConnection(context)) {
			String title = context.getString(de.meldalio.epub.R.string.download_over_mobile_network_warning_dialog_title);
			String message = context.getString(
					de.meldalio.epub.R.string.download_no_data_size_over_mobile_network_warning_dialog_message,
					deliverable.getFileSize());

			DialogFragment dialog = BaseDialogFactory.createTwoButtonDialog(context, title, message, "", "",
					context.getString(
							de.meldalio.epub.R.string.download_over_mobile_network_warning_dialog_cancel_button_text),
					context.getString(
							de.meldalio.epub.R.string.download_over_mobile_network_warning_dialog_continue_button_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							ControllerBookContent.openBook(context, deliverable);
							dialogInterface.dismiss();
						}
					}, false, false, false, null);

			DialogFragment networkDialog = (DialogFragment) context.getFragmentManager()
					.findFragmentByTag(BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);

			// Shown only when the activity is not finishing, the factory returned a dialog and no
			// dialog with the same tag is already showing.
			if (!context.isFinishing() && dialog != null && networkDialog == null) {
				dialog.show(context.getFragmentManager(), BaseDialogFactory.MOBILE_NETWORK_WARNING_DIALOG);
			}
		} else {
			ControllerBookContent.openBook(context, deliverable);
		}
	}

	/**
	 * Runs only when an account exists. A stored timestamp of 0 means no sync has finished yet.
	 * Example: last sync at 10:00, now 10:30: 10:00 plus 3600000 ms is 11:00, which is not before
	 * 10:30, so nothing happens; at 11:00:01 a sync starts. The timestamp is only written on
	 * success, so a failed sync is tried again on the next resume.
	 */
	private void synchronizeBackendData() {
		if (AuthUtils.hasAccount(getActivity())) {
			long now = System.currentTimeMillis();
			long lastSyncTimeStamp = ApplicationPreferencesManager.getInstance().getPrefBookLastSyncDate();
			// sync at most once per hour
			if (lastSyncTimeStamp == 0 || 3600000L
					+ lastSyncTimeStamp < now) {
				// start background synchronization with backend

				StatusNotificationUtils.statusNotify(R.drawable.notification_sync,
						getString(R.string.sync_start_notification_text),
						getString(R.string.sync_notification_content_title),
						getString(R.string.sync_start_notification_content_text),
						getActivity(), StatusNotificationUtils.NOTIFICATION_ID_SYNC, de.meldalio.epub.R.drawable.icon_launcher);

				// Each sync gets its own listener instance, which captures the current activity
				// for its notifications.
				DataFacade.synchronizeAllMetaData(new SynchronizeServiceListener(),
						TokenManager.getInstance(), new LocalContentEventListener(), false, true, false,
						10, false);

				// On other brands with a configured demo token, a second sync runs for the demo
				// user; its listener also writes the timestamp and posts notifications under the
				// same id.
				if (BrandHelper.isTolino() != true && ApplicationProperties.getInstance().getConfigTokenDemoUser() != null) {
					DataFacade.synchronizeAllMetaData(new SynchronizeServiceListener(),
							DemoTokenManager.getInstance(ApplicationProperties.getInstance().getConfigTokenDemoUser()), new LocalContentEventListener(),
							false, true, false, 10, false);
				}
			}
		}
	}

	@Subscribe
	public void onDeleteContentEvent(DeleteContentEvent event) {
		// Three cases: delete from the device only, delete from device and cloud (which needs a
		// network connection, else an error dialog is shown and nothing is deleted), or otherwise
		// only remove the selection from the shelf.
		if (event.isDeleteFromDevice()) {
			mediaController.deleteSelectedMediaFromDeviceAndCloud(deliverablesToDelete, false);
		} else if (event.isDeleteFromDeviceAndCloud()) {
			if (NetworkUtils.hasNetworkConnection(getActivity(), false) != true) {
				displayNoInternetConnectionDialog();
			} else {
				mediaController.deleteSelectedMediaFromDeviceAndCloud(deliverablesToDelete, true);
			}
		} else {
			mediaController.deleteSelectedMediaFromShelf(false);
		}
	}

	/**
	 * Starts from the controller's current sort order and view mode and lets the action change one
	 * of them. Each is applied, persisted and shown only if it differs from before. Example: grid
	 * view sorted by title, action sort-by-author: newOrderBy becomes AUTHOR, which differs, so it
	 * is stored, saved, shown in the subtitle and reloaded, while the view mode stays and
	 * visibility is untouched.
	 */
	@Subscribe
	public void onTopMenuBooksEvent(TopMenuBooksEvent event) {
		TopMenuBooksEvent.Action action = event.getCurrentAction();
		OrderBy newOrderBy = mediaController.getCurrentOrderBy();
		int newViewMode = mediaController.getCurrentViewMode();

		switch (action) {
			case ACTION_SORT_BY_AUTHOR:
				newOrderBy = OrderBy.AUTHOR;
				break;
			case ACTION_SORT_BY_TITLE:
				newOrderBy = OrderBy.TITLE;
				break;
			case ACTION_SORT_BY_PUBLISHING_DATE:
				newOrderBy = OrderBy.PUBLISHING_DATE;
				break;
			case ACTION_SORT_BY_PURCHASE_DATE:
				newOrderBy = OrderBy.PURCHASE_DATE;
				break;
			case ACTION_SORT_BY_RECENT_ORDER:
				newOrderBy = OrderBy.RECENT;
				break;
			case ACTION_SWITCH_LIST_VIEW:
				newViewMode = ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST;
				break;
			case ACTION_SWITCH_GRID_VIEW:
				newViewMode = ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_GRID;
				// Switching to grid or category reloads content even when that mode is already
				// active.
				mediaController.reloadMediaContent(0);
				break;
			case ACTION_SWITCH_CATEGORY_VIEW:
				newViewMode = ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY;
				mediaController.reloadMediaContent(0);
			default:
				break;
		}

		if (mediaController.getCurrentOrderBy() != newOrderBy) {
			mediaController.setCurrentOrderBy(newOrderBy);
			ApplicationPreferencesManager.getInstance().setPrefBookSorting(mediaController.getCurrentOrderBy());
			// The subtitle text comes from the event rather than from the controller.
			actionBarsubtitle.setText(event.getSortedByName());
			mediaController.reloadMediaContent(0);
		}

		// A new mode is stored in both the controller and the preferences before onViewModeChanged
		// reads it back to set visibility.
		if (mediaController.getCurrentViewMode() != newViewMode) {
			mediaController.setCurrentViewMode(newViewMode);
			ApplicationPreferencesManager.getInstance().setPrefBookViewMode(newViewMode);
			onViewModeChanged();
		}
	}

	/**
	 * Replaces the action bar's custom view with the title/subtitle layout, so it is called again
	 * on leaving multi-selection, which swaps in another layout. It needs mediaController for the
	 * subtitle.
	 */
	@Override
	public void initActionbar() {
		final ActionBar actionBar = getActivity().getActionBar();
		setHasOptionsMenu(true);
		actionBar.setCustomView(de.meldalio.epub.R.layout.actionbar_title_subtitle);
		if (!actionBar.isShowing()) {
			actionBar.show();
		}
		final TelekomTextView title = (TelekomTextView) getActivity().findViewById(de.meldalio.epub.R.id.title);
		title.setText(shelfName);

		actionBarsubtitle = (TelekomTextView) getActivity().findViewById(de.meldalio.epub.R.id.subtitle);
		actionBarsubtitle.setText(mediaController.getCurrentOrderByString());

		final ImageButton menuButton = (ImageButton) getActivity().findViewById(de.meldalio.epub.R.id.home_button);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPreviousFragment();
			}
		});

		final LinearLayout topMenuSelector = (LinearLayout) getActivity().findViewById(de.meldalio.epub.R.id.top_menu_selector);
		topMenuSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selector toggles the top menu: a missing menu is created and added under the
				// top menu tag, and a present one is removed with animation.
				if (topMenuShelfFragment == null) {
					topMenuShelfFragment = new TopMenuBooksFragment();
					FragmentUtils.addFragment(getFragmentManager(), R.id.top_menu, topMenuShelfFragment,
							true, UIConstants.TOP_MENU_TAG);
				} else {
					topMenuShelfFragment = getTopMenu();
					if (topMenuShelfFragment == null) {
						topMenuShelfFragment = new TopMenuBooksFragment();
						FragmentUtils.addFragment(getFragmentManager(), R.id.top_menu,
								topMenuShelfFragment, true, UIConstants.TOP_MENU_TAG);
					} else {
						topMenuShelfFragment.removeWithAnimation();
					}
				}
				// Every tap on the selector destroys the sorting first-usage popup, whether the
				// menu opens or closes.
				FirstTimeUsagePopupFactory.destroy(TolinoApplication.getInstance(),
						FirstTimeUsagePopupFactory.PopupType.SORTING);
			}
		});
	}

	private void goToPreviousFragment() {
		// In edit mode, back from the home button replaces the container with the shelves overview
		// instead of a plain back press.
		if (isShelfInEditMode) {
			final Fragment content = new BookShelvesOverviewFragment();
			FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, content, true);
		} else {
			getActivity().onBackPressed();
		}
	}

	/**
	 * Receives edit-mode events, including those this fragment posts itself. The list gets bottom
	 * padding equal to the edit bar height, which deactivateMultiselectionMode resets to 0.
	 */
	@Subscribe
	public void initMultiselectionActionbar(ActivateEditModeEvent event) {
		lastActivateEditModeEvent = event;
		isShelfInEditMode = true;
		initMultiselectionActionbar(event.getMultiSelectionMode());
		if (contentCategoryListView != null) {
			contentCategoryListView.setPadding(contentCategoryListView.getPaddingLeft(),
					contentCategoryListView.getPaddingTop(),
					contentCategoryListView.getPaddingRight(),
					getResources().getDimensionPixelOffset(de.meldalio.epub.R.dimen.edit_bottom_bar_height));
		}
	}

	/**
	 * Turns off the options menu and swaps in the selection top bar, whose title view the handler
	 * uses for the selected count. The total is passed only when the shelf has items.
	 */
	private void initMultiselectionActionbar(ShelfContentMultiSelectionHandler.MultiSelectionMode multiSelectionMode) {
		ActionBar actionBar = getActivity().getActionBar();
		setHasOptionsMenu(false);
		actionBar.setCustomView(R.layout.topbar_selection);
		TelekomTextView selectedItemsNumberText = (TelekomTextView) actionBar.getCustomView().findViewById(R.id.topbar_selection_title);
		int totalNumberOfItems = mediaController.getAllShelfItems().size();
		if (totalNumberOfItems > 0) {
			multiSelectionHandler.setTotalNumberOfItems(context, totalNumberOfItems);
		}
		multiSelectionHandler.activateMultiSelectionMode(context, multiSelectionMode, selectedItemsNumberText,
				ViewType.BOOKS);
		// Items in selectedItems are added to the handler again after activation.
		if (selectedItems != null && selectedItems.size() > 0) {
			for (ShelfItem currentItem : selectedItems) {
				multiSelectionHandler.addSelection(getActivity(), currentItem);
			}
		}

		TelekomButton cancelMultiselectionButton = (TelekomButton) getActivity().findViewById(R.id.topbar_cancel_button);
		cancelMultiselectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags are cleared before the back press, so onBackPressed sees edit mode off and
				// handles the back in the shelf.
				resetMultiSelectionFlags();
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Undoes the multi-selection setup: clears the saved event so a configuration change does not
	 * bring it back, restores the normal action bar, clears flags, removes the demo filter on
	 * other brands, deactivates the handler, reloads and resets the list padding.
	 */
	public void deactivateMultiselectionMode() {
		lastActivateEditModeEvent = null;
		initActionbar();
		resetMultiSelectionFlags();
		//filter content from demo folder
		if (BrandHelper.isTolino() != true) {
			mediaController.filterContentForDemo(false);
		}
		multiSelectionHandler.deactivateMultiSelectionMode(context.getApplicationContext());
		mediaController.reloadMediaContent(0);
		if (contentCategoryListView != null) {
			contentCategoryListView.setPadding(contentCategoryListView.getPaddingLeft(),
			contentCategoryListView.getPaddingTop(),
			contentCategoryListView.getPaddingRight(),
					0);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Shop and edit wiring is skipped while search is expanded.
		if (!searchExpanded) {
			MenuItem shopLink = menu.findItem(de.meldalio.epub.R.id.shop_menu_button);
			if (shopLink != null) {
				// The same behaviour is set on both the action view's click and the menu item's
				// click, since an item with an action view may be triggered either way.
				shopLink.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isTopMenuFragmentShown() && topMenuShelfFragment != null) {
							topMenuShelfFragment.removeWithAnimation();
						} else {
							BooksShopUtil.openBooksShop(getActivity(), ShopBaseFragment.ShopOpenedFrom.SHELVES);
						}
					}
				});
				shopLink.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == de.meldalio.epub.R.id.shop_menu_button) {
							if (isTopMenuFragmentShown() && topMenuShelfFragment != null) {
								topMenuShelfFragment.removeWithAnimation();
								// False is returned when the tap only closed the top menu, and
								// true in every other case.
								return false;
							} else {
								BooksShopUtil.openBooksShop(getActivity(), ShopBaseFragment.ShopOpenedFrom.SHELVES);
							}
						}
						return true;
					}
				});
			}
			MenuItem editButton = menu.findItem(de.meldalio.epub.R.id.edit_button);
			if (editButton != null) {
				editButton.getActionView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startEditMode();
					}
				});
				editButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startEditMode();
						return true;
					}
				});
			}

		}
		// The delete item is kept only when the shelf has items and is the all-content shelf; in
		// every other case it is removed.
		if (mediaController.getAllShelfItems().size() > 0) {

			if (menu.findItem(de.meldalio.epub.R.id.delete_menu_item) != null) {
				MenuItem deleteButton = menu.findItem(de.meldalio.epub.R.id.delete_menu_item);

				if (BooksShelfUtils.isAllMediaContentShelf(shelf)) {
					deleteButton.getActionView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startDeletionMode();
						}
					});
					deleteButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							startDeletionMode();
							return true;
						}
					});
				} else {
					menu.removeItem(de.meldalio.epub.R.id.delete_menu_item);
				}
			}

		} else {
			menu.removeItem(de.meldalio.epub.R.id.delete_menu_item);
		}

		// The sync button is always removed from this menu.
		if (menu.findItem(de.meldalio.epub.R.id.sync_button) != null) {
			menu.removeItem(de.meldalio.epub.R.id.sync_button);
		}
		if (isMultiSelectionModeEnabled()) {
			FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SORTING);
		}

	}

	/**
	 * A showing top menu is closed instead of entering deletion mode. Otherwise the REMOVE mode
	 * event is posted, which initMultiselectionActionbar receives while the fragment is
	 * registered.
	 */
	private void startDeletionMode() {
		if (isTopMenuFragmentShown() && topMenuShelfFragment != null) {
			topMenuShelfFragment.removeWithAnimation();
		} else {
			//filter content from demo folder
			if (BrandHelper.isTolino() != true) {
				mediaController.filterContentForDemo(true);
			}

			OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE));
			isDeleteModeOn = true;
		}
	}

	private void startEditMode() {
		if (isTopMenuFragmentShown() && topMenuShelfFragment != null) {
			topMenuShelfFragment.removeWithAnimation();
		} else {
			// Default shelves only allow adding to another shelf; other shelves also allow
			// removing and creating new ones.
			if (BooksShelfUtils.isDefaultBookShelf(shelf.getType())) {
				OttoBusManager.getBus().post(new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.ADD_TO));
			} else {
				OttoBusManager.getBus().post(
						new ActivateEditModeEvent(ShelfContentMultiSelectionHandler.MultiSelectionMode.REMOVE_ADD_NEW_ADD_TO));
			}
		}
	}

	/**
	 * Checks only that a fragment with the tag exists, regardless of its type, unlike getTopMenu.
	 */
	private boolean isTopMenuFragmentShown() {
		Fragment topMenuFragment = context.getFragmentManager().findFragmentByTag(
				UIConstants.TOP_MENU_TAG);
		return topMenuFragment != null;
	}

	@Override
	public boolean onBackPressed() {
		FirstTimeUsagePopupFactory.hide(FirstTimeUsagePopupFactory.PopupType.SORTING);
		// In edit mode false is returned so the caller handles back itself; otherwise the shelf
		// handles it and the press is consumed.
		if (isShelfInEditMode) {
			return false;
		} else {
			handleBackInShelf();
			return true;
		}
	}

	private void displayNoInternetConnectionDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		DialogFragment exceptionDialog = (DialogFragment) fragmentManager
				.findFragmentByTag(BooksDialogFactory.EXCEPTION_DIALOG);
		// An existing exception dialog is removed first so only one dialog with this tag is kept.
		if (exceptionDialog != null) {
			fragmentManager.beginTransaction().remove(exceptionDialog).commit();
		}
		BooksDialogFactory.createExceptionDialog(new BackendNoNetworkExceptionAtDelete(),
				getActivity(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show(fragmentManager, BooksDialogFactory.EXCEPTION_DIALOG);
	}

	/**
	 * Opens the DRM settings fragment for the event's deliverable, asking it to finish on success.
	 * Nothing happens when a settings fragment is already present.
	 */
	@Subscribe
	public void handleAdobeSettings(OpenAdobeSettingsEvent event) {
		Fragment fragment = new SettingsAdobeFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(UIConstants.EXTRA_SETTINGS_ADOBE_DELIVERABLE, event.getDeliverable());
		bundle.putBoolean(UIConstants.EXTRA_SETTINGS_ADOBE_FINISH_ON_SUCCESS, true);
		fragment.setArguments(bundle);
		if (fragmentManager.findFragmentByTag(UIConstants.SETTINGS_FRAGMENT_TAG) == null) {
			FragmentUtils.replaceFragment(getFragmentManager(), R.id.container, fragment,
					true, true, UIConstants.SETTINGS_FRAGMENT_TAG);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This bus stays registered from attach to detach, so settings events are received even
		// while the fragment is paused.
		OttoBusManager.getSettingsAdobeDialogBus().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		OttoBusManager.getSettingsAdobeDialogBus().unregister(this);
	}

	/**
	 * Clearing the first-start preference stops showLoginForLibrary from showing the login dialog
	 * again.
	 */
	@Subscribe
	public void handleFirstTimeUsageEvent(FirstTimeUsageBooksDialogNegativeButtonEvent event) {
		//show the demo mode start dialog
		ApplicationPreferencesManager.getInstance().setPrefFirstStartBookLibrary(false);
		final String title = getActivity().getString(R.string.book_content_activity_start_demo_dialog_title);
		final String message = ConfigurationUtils.getBrandSpecifiedText(getActivity()
				.getString(R.string.book_content_activity_start_demo_dialog_message));

		final TelekomAlertDialog.TelekomAlertDialogFragment continueDialog = (TelekomAlertDialog.TelekomAlertDialogFragment) BooksDialogFactory.createSingleButtonDialog(getActivity(), title, message,
				null, null, null, null, true, true, null);

		final FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
		ft.add(continueDialog, null);
		if (!getActivity().isFinishing()) {
			// State loss is allowed because the event can arrive after the activity saved its
			// state; nothing is committed while the activity is finishing.
			ft.commitAllowingStateLoss();
		}

	}

	/**
	 * Synchronize library service listener.
	 */
	private class SynchronizeServiceListener implements BusinessServiceListener {

		// Taken when the sync starts, so the notifications still come after the user left the shelf.
		private final Activity activity = getActivity();

		/**
		 * The sync timestamp is not written on failure, so the next resume can try again.
		 */
		@Override
		public void onCallFailed(Throwable fail) {
			// Uses the same notification id as the start and success notifications.
			StatusNotificationUtils.statusNotifyWithinSeconds(R.drawable.notification_sync_failed,
					activity.getString(R.string.sync_failed_notification_text),
					activity.getString(R.string.sync_notification_content_title),
					activity.getString(R.string.sync_failed_notification_content_text),
					activity, StatusNotificationUtils.NOTIFICATION_ID_SYNC, de.meldalio.epub.R.drawable.icon_launcher);
		}

		@Override
		public void onCallFinished() {

			// Written before the UI reload, so a resume that follows does not start another sync
			// within the hour.
			ApplicationPreferencesManager.getInstance().setPrefBookLastSyncDate(System.currentTimeMillis());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The reload is skipped if the fragment is no longer added when the runnable
					// runs.
					if (isAdded()) {
						mediaController.reloadMediaContent(-1);
					}
				}
			});
			StatusNotificationUtils.statusNotify(R.drawable.notification_sync_success,
					activity.getString(R.string.sync_success_notification_text),
					activity.getString(R.string.sync_notification_content_title),
					activity.getString(R.string.sync_success_notification_content_text),
					activity, StatusNotificationUtils.NOTIFICATION_ID_SYNC, de.meldalio.epub.R.drawable.icon_launcher);
			// The success notification is posted and then scheduled to be cancelled under the same
			// id.
			StatusNotificationUtils.cancelNotificationAfterSeconds(activity, StatusNotificationUtils.NOTIFICATION_ID_SYNC);
		}
	}

	/**
	 * Clears both flags together, so onResume reloads again and back is handled in the shelf.
	 */
	private void resetMultiSelectionFlags() {
		isDeleteModeOn = false;
		isShelfInEditMode = false;
	}

}
