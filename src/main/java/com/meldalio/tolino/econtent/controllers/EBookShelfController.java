/*
 * Drives a book shelf screen by loading the shelf's deliverables, filtering and grouping them into
 * adapter items, and pushing them into a grid adapter and a category adapter that the fragment
 * displays. The constructor derives the content category from the shelf type and reconciles view
 * mode and sort order with stored preferences. reloadMediaContent then starts an asynchronous
 * fetch; its LoadContentListener expands archives, drops items already on the current or previous
 * shelf, and either updates the adapters on the UI thread or swaps in an empty-shelf fragment.
 * Deleting from shelves goes through DataFacade callbacks that prune both adapters, while deleting
 * from device or cloud reports through DeleteLocalContentEventListener, which clears caches and
 * reloads. Both adapters are set from outside through setters and must be set before content
 * arrives or deletions complete, because several paths use them without checks.
 */
package com.meldalio.tolino.econtent.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.controller.ShelfContentMultiSelectionHandler;
import com.meldalio.commons.events.HideProgressBarEvent;
import com.meldalio.commons.events.ShowProgressBarEvent;
import com.meldalio.commons.events.TopMenuScreenshotEvent;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.Callback;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentAdapterItem;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.dialog.TelecomImageToast;
import com.meldalio.commons.ui.dialog.TelekomToast;
import com.meldalio.commons.ui.fragments.BaseEmptyShelfFragment;
import com.meldalio.tolino.android.fragment.BookEmptyShelfFragment;
import com.meldalio.tolino.android.ui.controller.MediaController;
import com.meldalio.tolino.android.ui.menu.interfaces.BookShelfActivityControl;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.econtent.adapters.BookCategoryAdapter;
import com.meldalio.tolino.econtent.adapters.BookGridAdapter;
import com.meldalio.tolino.econtent.fragments.BookDetailPageFragment;
import com.meldalio.tolino.econtent.fragments.EBooksShelfFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.ShelfUtils;
import com.meldalio.tolino.utils.business.BooksShelfUtils;
import com.meldalio.tolino.utils.econtent.BookAdapterItemFactory;
import com.meldalio.tolino.utils.econtent.BookBaseAdapter;
import com.meldalio.tolino.utils.econtent.DeleteBookContentListener;

import de.meldalio.epub.R;
import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDownloadInfo;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.beans.BookItem;
import de.meldalio.mesh.business.interfaces.LocalContentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for the books in the shelves
 */
public class EBookShelfController extends MediaController implements BookShelfActivityControl {

    /**
     * Source of the activity, the multi-selection handler and the views; every UI-thread hop and
     * fragment replacement goes through its activity.
     */
    private EBooksShelfFragment fragment;
    private BookGridAdapter contentGridAdapter;
    private BookCategoryAdapter contentCategoryAdapter;

    protected ShelfContentMultiSelectionHandler multiSelectionHandler;

    /**
     * When non-null, reloadMediaContent kills this call before starting a new load; both outcomes
     * of LoadContentListener reset it to null.
     */
    private CommandCallBean loadContentCall;
    /**
     * Last full list handed to updateContentList; filterContent and filterContentForDemo build
     * filtered views from it without changing it, so an empty filter restores everything.
     */
    private List<ContentAdapterItem> contentList;
    /**
     * Grouped items built by the most recent load; a copy of it is what reaches the UI thread.
     */
    private List<ContentAdapterItem> bookAdapterItems;
    private Shelf shelf;
    /**
     * When non-null, loaded deliverables whose ids match previousShelfItems are removed before
     * display.
     */
    private Shelf previousShelf;
    private List<ShelfItem> previousShelfItems;
    /**
     * Ids of these items are excluded from the list only when this controller shows the default
     * book shelf.
     */
    private ArrayList<ShelfItem> currentShelfItems;

    /**
     * Order matters: the category is derived from the shelf first because adjustViewMode reads it,
     * and adjustCurrentOrderByFor reads the book filter preference that setCurrentContentCategory
     * has just stored when shelf is non-null.
     */
    public EBookShelfController(EBooksShelfFragment fragment, Shelf shelf, ArrayList<ShelfItem> currentShelfItems, Shelf previousShelf, ArrayList<ShelfItem> previousShelfItems) {
        this.shelf = shelf;
        this.currentShelfItems = currentShelfItems;
        this.fragment = fragment;
        this.previousShelf = previousShelf;
        this.previousShelfItems = previousShelfItems;
        // Uses the fragment's handler, so the selection seen by the delete methods is the one the
        // fragment's UI builds.
        this.multiSelectionHandler = fragment.getMultiSelectionHandler();
        if (shelf != null) {
            setCurrentContentCategory(shelf);
        }
        setCurrentViewMode(ApplicationPreferencesManager.getInstance().getPrefBookViewMode());
        setCurrentOrderBy(ApplicationPreferencesManager.getInstance().getPrefBookSorting());
        //according to the current shelf we update the allowed orderBy
        adjustCurrentOrderByFor(ApplicationPreferencesManager.getInstance().getPrefBookFilter());
        adjustViewMode();


        // Runs after adjustCurrentOrderByFor to catch AUTHOR outside BOOKS: for DOCUMENTS with
        // AUTHOR, adjustCurrentOrderByFor keeps AUTHOR because it only drops PUBLISHING_DATE
        // there, and validateOrderBy then switches to RECENT.
        validateOrderBy();
    }

    /**
     * Posts the show event from the UI thread; when the fragment has no activity nothing is
     * posted. The flag is passed into the event to say whether the user may cancel the overlay.
     */
    private void showProgress(final boolean cancelable) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OttoBusManager.getProgressDialogBus().post(new ShowProgressBarEvent(cancelable));
                    Logger.e("show progress event trigerred");
                }
            });
        }

    }

    /**
     * Counterpart of showProgress, posting the hide event on the same bus and skipped in the same
     * way when the fragment has no activity.
     */
    private void hideProgressDialog() {

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OttoBusManager.getProgressDialogBus().post(new HideProgressBarEvent());
                }
            });
        }
    }


    @Override
    public void deleteSelectedMediaFromShelf(final boolean deleteFromAllShelves) {
        List<ShelfItem> selectedShelfItemList = multiSelectionHandler.getSelection();
        final List<String> idsList = new ArrayList<>();
        //remove the duplicates
        for (ShelfItem selectedShelfItem : selectedShelfItemList) {
            if (!idsList.contains(selectedShelfItem.getItemId()))
                idsList.add(selectedShelfItem.getItemId());
        }

        if (deleteFromAllShelves) {
            // Removes the ids from every shelf; on completion each id is pruned from both
            // adapters, multi-selection ends, and an empty grid adapter replaces the screen with
            // this shelf's empty-shelf fragment.
            DataFacade.deleteItemsFromAllShelves(idsList, new ShelfContentDeletedCallback() {
                @Override
                public void onCommandCompleted(boolean singleMediaItemDeleted) {
                    for (final String id : idsList) {
                        contentGridAdapter.deleteItem(id);
                        contentCategoryAdapter.deleteItem(id);
                    }

                    fragment.deactivateMultiselectionMode();
                    // The grid adapter's size decides emptiness for both view modes, since both
                    // adapters received the same deletions just above.
                    if (contentGridAdapter.getContentListSize() == 0) {

                        FragmentUtils.replaceFragment(fragment.getActivity().getFragmentManager(), R.id.container,
                                BooksShelfUtils.getEmptyShelfFragment(shelf), false,
                                BaseEmptyShelfFragment.class.toString());
                    }
                }

                @Override
                public void onCommandError(Callback.ErrorType... errorType) {
                    Logger.e("The media was not deleted from shelf. " + errorType.toString());
                }
            });
        } else {
            // Removes the ids only from this shelf; on success the adapters are pruned, emptiness
            // checked, multi-selection ended and the progress overlay hidden, and on error the
            // overlay is hidden as well.
            DataFacade.deleteGroupItemsFromShelf(shelf.getId(), idsList, new ShelfContentDeletedCallback() {
                @Override
                public void onCommandCompleted(boolean singleMediaItemDeleted) {
                    for (final String id : idsList) {
                        contentGridAdapter.deleteItem(id);
                        contentCategoryAdapter.deleteItem(id);
                    }

                    if (contentGridAdapter.getContentListSize() == 0) {
                        FragmentUtils.replaceFragment(fragment.getActivity().getFragmentManager(), R.id.container,
                                BooksShelfUtils.getEmptyShelfFragment(shelf), false,
                                BookEmptyShelfFragment.class.toString());
                    }
                    fragment.deactivateMultiselectionMode();
                    hideProgressDialog();
                }

                @Override
                public void onCommandError(Callback.ErrorType... errorType) {
                    Logger.e("The media was not deleted from shelf. " + errorType.toString());
                    hideProgressDialog();
                }
            });
        }

    }

    @Override
    public void deleteSelectedMediaFromDeviceAndCloud(List<BeanDeliverable> deliverables, boolean deleteFromCloud) {
        // The adapter for the current view mode is cast to BookBaseAdapter, so whichever adapter
        // getAdapter returns must be one; the listener also receives the activity and the
        // selection handler.
        DeleteBookContentListener deleteBookContentListener = new DeleteBookContentListener((BookBaseAdapter) getAdapter(), fragment.getActivity(), multiSelectionHandler);
        deleteBooks(deliverables, deleteBookContentListener, deleteFromCloud);
    }

    private void deleteBooks(List<BeanDeliverable> deliverablesToDelete, BusinessServiceListener serviceListener, boolean deleteFromCloud) {
        // A non-cancelable overlay is shown before the call; DataFacade gets both the service
        // listener and a local-content listener sized to the number of deliverables, plus the flag
        // deciding whether cloud copies go too.
        showProgress(false);
        DataFacade.deleteUserContent(deliverablesToDelete, serviceListener, new DeleteLocalContentEventListener(deliverablesToDelete.size()), TokenManager.getInstance(), deleteFromCloud);

    }

    /**
     * Receives per-deliverable and completion callbacks from deleteUserContent; the stored count
     * chooses the plural form of the success message.
     */
    public class DeleteLocalContentEventListener implements LocalContentListener {
        private int numberOfDeletedDeliverables;

        public DeleteLocalContentEventListener(int numberOfDeletedDeliverables) {
            this.numberOfDeletedDeliverables = numberOfDeletedDeliverables;
        }

        @Override
        public void onLocalContentAdded(BeanDeliverable deliverable, BeanDownloadInfo downloadInfo, AuthenticationInterface tokenConnection) {
        }

        @Override
        public void onLocalContentDeleted(long pkDeliverable) {
            de.meldalio.epub.ContentFacade.deleteThumbnails(pkDeliverable);
            de.meldalio.epub.ContentFacade.deletePageDimensions(pkDeliverable);
            de.meldalio.epub.ContentFacade.deleteToc(pkDeliverable);
            showProgress(false);
        }

        @Override
        public void onAllContentDeleted(boolean deviceAndCloudContentDeleted) {
            String successNotificationString;
            if (deviceAndCloudContentDeleted) {
                successNotificationString = fragment.getResources().getQuantityString(de.meldalio.epub.R.plurals.delete_from_device_and_cloud_success_notification, numberOfDeletedDeliverables, numberOfDeletedDeliverables);
            } else {
                successNotificationString = fragment.getResources().getQuantityString(de.meldalio.epub.R.plurals.delete_from_device_success_notification, numberOfDeletedDeliverables, numberOfDeletedDeliverables);
            }
            // Beyond the per-item cleanup, the whole thumbnail cache, all page dimensions and all
            // tables of contents are dropped once everything is deleted.
            de.meldalio.epub.ContentFacade.deleteThumbCache();
            de.meldalio.epub.ContentFacade.deleteAllPageDimensions();
            de.meldalio.epub.ContentFacade.deleteTocs();
            // UI work runs only while the fragment still has an activity: multi-selection ends and
            // the shelf reloads scrolled to the top, since the deleted items are gone.
            if (fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.deactivateMultiselectionMode();
                        reloadMediaContent(0);
                    }
                });
            }
            hideProgressDialog();
            if (fragment != null && fragment.getActivity() != null) {
                // Copied into a final local so the anonymous Runnable can read it.
                final String notificationText = successNotificationString;
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TelekomToast toast = TelecomImageToast.makeText(fragment.getActivity(), notificationText, de.meldalio.epub.R.drawable.checkmark, false, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

            }

        }
    }

    /**
     * adjust the order by functionality based on the provided ContentCategory
     *
     * @param contentCategory
     */
    private void adjustCurrentOrderByFor(ContentCategory contentCategory) {
        // adjust the "Currently ordered by" field if nedeed for the new "new" content category

        if (contentCategory == ContentCategory.BOOKS || contentCategory == ContentCategory.DOCUMENTS) {
            // BOOKS and DOCUMENTS do not sort by publishing date, so that choice falls back to
            // RECENT.
            if (getCurrentOrderBy() == OrderBy.PUBLISHING_DATE) {
                setCurrentOrderBy(OrderBy.RECENT);
            }
        } else if (contentCategory == ContentCategory.MAGAZINES || contentCategory == ContentCategory.NEWSPAPER) {
            // MAGAZINES and NEWSPAPER do not sort by author; for example MAGAZINES with AUTHOR
            // becomes RECENT and is saved below.
            if (getCurrentOrderBy() == OrderBy.AUTHOR) {
                setCurrentOrderBy(OrderBy.RECENT);
            }
        } else {
            // Any other category, such as ALL, disallows both publishing date and author except on
            // the default book shelf.
            if (!BooksShelfUtils.isDefaultBookShelf(shelf) && (getCurrentOrderBy() == OrderBy.PUBLISHING_DATE || getCurrentOrderBy() == OrderBy.AUTHOR)) {
                setCurrentOrderBy(OrderBy.RECENT);
            }
        }

        // A missing sort order also falls back to RECENT, so after this method the order is never
        // null.
        if (getCurrentOrderBy() == null) {
            setCurrentOrderBy(OrderBy.RECENT);
        }

        // The possibly changed order is always written back, keeping the preference and this
        // controller in step.
        ApplicationPreferencesManager.getInstance().setPrefBookSorting(getCurrentOrderBy());
    }


    /**
     * Acts only in list mode: for NEWSPAPER and MAGAZINES nothing changes, and for any other
     * category list mode is stored again in preferences; any other view mode is left untouched.
     */
    public void adjustViewMode() {
        if (getCurrentViewMode() == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST) {
            if (getCurrentContentCategory() == ContentCategory.NEWSPAPER || getCurrentContentCategory() == ContentCategory.MAGAZINES) {
                // keep the current view mode
            } else {
                setCurrentViewMode(ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST);
                ApplicationPreferencesManager.getInstance().setPrefBookViewMode(getCurrentViewMode());
            }
        }
    }

    /**
     * Dereferences currentShelfItems without a null check; its only caller runs it after
     * shouldIntersectContentItems has confirmed the list is present.
     */
    private List<String> getShelfItemsIds() {
        List<String> ids = new ArrayList<>();

        for (ShelfItem shelfItem : currentShelfItems) {
            ids.add(shelfItem.getItemId());
        }

        return ids;
    }

    /**
     * True only for the default book shelf with a supplied current-item list;
     * filterBookDeliverablesToDisplay uses it to decide whether to drop items.
     */
    public boolean shouldIntersectContentItems() {
        // only the default books shelf is filtered against the current shelf items
        return BooksShelfUtils.isDefaultBookShelf(shelf) && (currentShelfItems != null);
    }

    /**
     * processes the books list to show in the UI according to the current shelf:
     * items already contained in the current shelf items are left out
     */
    private List<BeanDeliverable> filterBookDeliverablesToDisplay(List<BeanDeliverable> result) {
        // When filtering applies, a new list is built; otherwise the same list instance is
        // returned, so the listener's later removeAll and addAll change the list DataFacade
        // delivered.
        List<BeanDeliverable> contentItems = new ArrayList<>();

        if (shouldIntersectContentItems()) {
            List<String> shelfItemsIds = getShelfItemsIds();
            for (BeanDeliverable deliverable : result) {
                if (!shelfItemsIds.contains(deliverable.getDeliverableId())) {
                    contentItems.add(deliverable);
                }
            }
        } else {
            contentItems = result;
        }

        return contentItems;
    }

    private void filterBookDeliverablesIfPreviousShelfIsNotNull(List<BeanDeliverable> contentList) {
        for (int i = 0; i < contentList.size(); i++) {
            // A null previousShelfItems leaves the list unchanged; otherwise each deliverable id
            // is compared against every previous-shelf item id.
            if (previousShelfItems != null) {
                for (ShelfItem shelfItem : previousShelfItems) {
                    if (shelfItem.getItemId().equals(contentList.get(i).getDeliverableId())) {
                        // Removes in place: for [A, B, C] with previous item B, B is removed at
                        // index 1, the index drops to 0 and the loop's increment brings it back to
                        // 1, which now holds C.
                        contentList.remove(i);
                        // recheck the element that moved into this index
                        i--;
                        break;
                    }
                }
            }
        }
    }

    public void filterContentForDemo(boolean exclude) {
        if (null != contentList) {
            // Keeps only items whose BookItem has a deliverable; with exclude true demo content is
            // also dropped, with exclude false every such item stays. contentList itself is not
            // changed.
            final List<ContentAdapterItem> filteredContentList = new ArrayList<ContentAdapterItem>();
            for (ContentAdapterItem item : contentList) {
                BookItem bookItem = (BookItem) item.item;
                if (bookItem != null && bookItem.deliverable != null) {
                    if (!exclude || !bookItem.deliverable.isDemoContent()) {
                        filteredContentList.add(item);
                    }
                }
            }
            // Both adapters show the filtered items and the views scroll to the top; the category
            // adapter's last argument is false here, while text filtering passes true.
            if (contentGridAdapter != null) {
                contentGridAdapter.updateContentList(filteredContentList);
                contentCategoryAdapter.updateContentList(filteredContentList, getCurrentOrderBy(), previousShelf, false);
                fragment.scrollViewsToPosition(0);
            }
        }
    }

    @Override
    public void filterContent(String filterText) {
        if (null != contentList) {
            final List<ContentAdapterItem> filteredContentList;
            // Null or empty text restores the full contentList; any other text goes through the
            // inherited filterContentList.
            if (filterText != null && !filterText.isEmpty()) {
                filteredContentList = (List<ContentAdapterItem>) filterContentList(filterText, contentList);
            } else {
                filteredContentList = contentList;
            }
            if (contentGridAdapter != null) {
                contentGridAdapter.updateContentList(filteredContentList);
                contentCategoryAdapter.updateContentList(filteredContentList, getCurrentOrderBy(), previousShelf, true);
                fragment.scrollViewsToPosition(0);
            }
            if (fragment.getNoSearchResultsFound() != null) {
                // The grid adapter's item count decides the no-results message in both view modes,
                // shown when the filter left nothing.
                if (contentGridAdapter.getItems().size() == 0) {
                    fragment.getNoSearchResultsFound().setVisibility(View.VISIBLE);
                } else {
                    fragment.getNoSearchResultsFound().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        BaseAdapter adapter;

        int mode = getCurrentViewMode();
        // The category mode uses the category adapter; every other mode uses the grid adapter.
        if (mode == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY) {
            adapter = getContentCategoryAdapter();
        } else {
            adapter = getContentGridAdapter();
        }

        return adapter;
    }

    @Override
    public BaseAdapter getGridAdapter() {
        return contentGridAdapter;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return contentCategoryAdapter;
    }

    @Override
    public BaseAdapter getCategoryAdapter() {
        return null;
    }

    @Override
    public List<ShelfItem> getCompleteShelfItems(List<ShelfItem> items) {
        return null;
    }

    @Override
    public List<ShelfItem> getAllShelfItems() {
        List<ShelfItem> list = new ArrayList<ShelfItem>();

        for (ContentAdapterItem item : contentGridAdapter.getContentList()) {
            if (!item.isGroupHeader) {
                BookItem bookItem = (BookItem) item.item;

                String id = bookItem.deliverable.getDeliverableId();
                list.add(new ShelfItem(id, id, ContentType.BOOK));
            }
        }
        return list;
    }

    /**
     * Counts through getAllShelfItems, so group headers are not included in the total.
     */
    public int getItemsTotalNumberOfItems() {
        return getAllShelfItems().size();
    }

    public List<ContentAdapterItem> getContentList() {
        return contentList;
    }

    public void updateContentList(final List<ContentAdapterItem> contentList, final OrderBy orderBy, final int firstVisiblePosition) {
        // The list is stored and pushed to both adapters only while the fragment has an activity;
        // the saved position is then restored in the views.
        if (fragment.getActivity() != null) {
            this.contentList = contentList;
            if (contentGridAdapter != null) {
                contentGridAdapter.updateContentList(contentList);
                contentCategoryAdapter.updateContentList(contentList, getCurrentOrderBy(), previousShelf, false);
                fragment.scrollViewsToPosition(firstVisiblePosition);
            }
        }
        if (fragment.getActivity() != null) {
            // Invalidating the options menu lets the menu rebuild against the new content.
            fragment.getActivity().invalidateOptionsMenu();
        }
        // Both adapters are notified without a null check, so they must have been set through
        // their setters before any load completes.
        contentGridAdapter.notifyDataSetChanged();
        contentCategoryAdapter.notifyDataSetChanged();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one; the load listener calls it from runOnUiThread. After 100 ms the top menu
        // is asked to take a screenshot.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OttoBusManager.getBus().post(new TopMenuScreenshotEvent(TopMenuScreenshotEvent.Action.ACTION_TAKE_SCREENSHOT));
            }
        }, 100);
    }

    public void setCurrentContentCategory(Shelf shelf) {
        // The four default shelf types map to their own categories and any other type maps to ALL;
        // the result is stored as the book filter preference, which the constructor then reads
        // back.
        switch (shelf.getType()) {
            case DEFAULT_BOOK:
                setCurrentContentCategory(ContentCategory.BOOKS);
                break;
            case DEFAULT_DOCUMENTS:
                setCurrentContentCategory(ContentCategory.DOCUMENTS);
                break;
            case DEFAULT_NEWSPAPERS:
                setCurrentContentCategory(ContentCategory.NEWSPAPER);
                break;
            case DEFAULT_MAGAZINES:
                setCurrentContentCategory(ContentCategory.MAGAZINES);
                break;
            default:
                setCurrentContentCategory(ContentCategory.ALL);
                break;
        }
        ApplicationPreferencesManager.getInstance().setPrefBookFilter(getCurrentContentCategory());
    }


    public void validateOrderBy() {
        // Only BOOKS may sort by author; the preference is written only when the order actually
        // changes.
        if (!ContentCategory.BOOKS.equals(getCurrentContentCategory())) {
            if (OrderBy.AUTHOR.equals(getCurrentOrderBy())) {
                //author is only allowed on books - switch to recent
                setCurrentOrderBy(OrderBy.RECENT);
                ApplicationPreferencesManager.getInstance().setPrefBookSorting(getCurrentOrderBy());
            }
        }
    }

    @Override
    public void reloadMediaContent(int firstVisibleItem) {
        // Any outstanding load is killed first so an older result cannot overwrite a newer one.
        if (loadContentCall != null) {
            killCall(loadContentCall);
        }
        // The order rules are re-applied for the current category before fetching, which may
        // switch the sort to RECENT and persist it.
        adjustCurrentOrderByFor(getCurrentContentCategory());
        LoadContentListener loadContentListener = new LoadContentListener(firstVisibleItem);
        // Results arrive in LoadContentListener together with the scroll position to restore.
        DataFacade.getShelfDeliverables(loadContentListener, shelf, getCurrentContentCategory(), getCurrentOrderBy());
    }

    /**
     * Accepts null and then does nothing.
     */
    public void killCall(CommandCallBean commandCallBean) {
        if (commandCallBean != null) {
            ContentFacade.killCall(commandCallBean);
        }
    }


    @Override
    public void showBookDetailPage(BeanDeliverable item) {
        // The detail fragment receives the shelf name and the deliverable id in its arguments and
        // replaces the container under the tag "details".
        BookDetailPageFragment detailPageFragment = new BookDetailPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ShelfUtils.SHELF_NAME, shelf.getName());
        bundle.putSerializable(EBooksShelfFragment.BOOK_ITEM_ID, item.getDeliverableId());
        detailPageFragment.setArguments(bundle);
        FragmentUtils.replaceFragment(fragment.getFragmentManager(), R.id.container, detailPageFragment, true, "details");
    }

    @Override
    public void setAddContentFragmentForEmptyShelf() {
    }

    public BookCategoryAdapter getContentCategoryAdapter() {
        return contentCategoryAdapter;
    }

    public void setContentCategoryAdapter(BookCategoryAdapter contentCategoryAdapter) {
        this.contentCategoryAdapter = contentCategoryAdapter;
    }

    public BookGridAdapter getContentGridAdapter() {
        return contentGridAdapter;
    }

    public void setContentGridAdapter(BookGridAdapter contentGridAdapter) {
        this.contentGridAdapter = contentGridAdapter;
    }

    public String getCurrentOrderByString() {
        String string = null;

        // Maps each of the five orders to its localized menu label through the application
        // context; any other value leaves the result null.
        switch (getCurrentOrderBy()) {
            case RECENT:
                string = Globals.getApplicationContext().getResources().getString(R.string.book_content_activity_contextmenu_sorting_recent);
                break;
            case TITLE:
                string = Globals.getApplicationContext().getResources().getString(R.string.contextmenu_alphabetical);
                break;
            case AUTHOR:
                string = Globals.getApplicationContext().getResources().getString(R.string.book_content_activity_contextmenu_sorting_author);
                break;
            case PURCHASE_DATE:
                string = Globals.getApplicationContext().getResources().getString(R.string.book_content_activity_contextmenu_sorting_purchase);
                break;
            case PUBLISHING_DATE:
                string = Globals.getApplicationContext().getResources().getString(R.string.book_content_activity_contextmenu_sorting_publishing);
                break;
        }

        return string;
    }

    /**
     * Carries the scroll position from reloadMediaContent to the UI update that follows a
     * successful load.
     */
    private class LoadContentListener implements BusinessBaseListener<List<BeanDeliverable>> {
        private final int firstVisibleItem;

        public LoadContentListener(int firstVisibleItem) {
            this.firstVisibleItem = firstVisibleItem;
        }

        @Override
        public void onCallFinished(List<BeanDeliverable> contentList) {
            // Clearing the handle first means a later reload will not try to kill a finished call.
            loadContentCall = null;
            List<BeanDeliverable> list = filterBookDeliverablesToDisplay(contentList);

            List<BeanDeliverable> archiveDeliverables = new ArrayList<>();
            List<BeanDeliverable> archiveDeliverablesToBeRemoved = new ArrayList<>();
            for (BeanDeliverable deliverable : list) {
                // A deliverable with more than one publishing element is an archive; it is
                // replaced by all deliverables of its publishing, appended at the end. If that
                // lookup returns null, the archive is removed and nothing is added.
                if (deliverable.getNumberOfPublishingElements() > 1) {
                    //this is an archive
                    archiveDeliverablesToBeRemoved.add(deliverable);
                    BeanPublishing relatedPublishing = DataFacade.getPublishingById(deliverable.getFKeyPublishing());
                    List<BeanDeliverable> partialCollection = DataFacade.getDeliverablesForPublishing(relatedPublishing.getPrimaryKey());
                    if (partialCollection != null) {
                        archiveDeliverables.addAll(partialCollection);
                    }
                }
            }

            // Removal and addition happen after the loop because changing the list while iterating
            // it would throw ConcurrentModificationException.
            list.removeAll(archiveDeliverablesToBeRemoved);
            list.addAll(archiveDeliverables);

            // Runs after archive expansion so the expanded parts are also checked against the
            // previous shelf.
            if (previousShelf != null) {
                filterBookDeliverablesIfPreviousShelfIsNotNull(list);

            }
            boolean addGroupItems = false;
            // Group header items are built only for the category and list view modes.
            if (getCurrentViewMode() == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_CATEGORY || getCurrentViewMode() == ApplicationPreferencesManager.PREFS_BOOK_VIEW_MODE_LIST) {
                addGroupItems = true;
            }

            // Items are grouped by the current order, and a copy is handed to the UI thread so
            // that thread works on its own list.
            bookAdapterItems = BookAdapterItemFactory.createGroupedList(getCurrentOrderBy(), list, addGroupItems);
            final List<ContentAdapterItem> finalAdapterItems = new ArrayList<>(bookAdapterItems);

            Activity activity = fragment.getActivity();
            if (fragment != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-empty results, or any result on the default book shelf, go to the
                        // adapters; an empty result on any other shelf replaces the container with
                        // that shelf's empty-shelf fragment.
                        if (!finalAdapterItems.isEmpty() || BooksShelfUtils.isDefaultBookShelf(shelf)) {
                            updateContentList(finalAdapterItems, getCurrentOrderBy(), firstVisibleItem);
                        } else {
                            FragmentUtils.replaceFragment(fragment.getActivity().getFragmentManager(), R.id.container,
                                    BooksShelfUtils.getEmptyShelfFragment(shelf), false,
                                    BaseEmptyShelfFragment.class.toString());
                        }
                    }
                });
            }
        }

        @Override
        public void onCallFailed(Throwable fail) {
            // The failure is only logged and the handle cleared; the adapters keep their previous
            // content.
            Logger.e(fail);
            loadContentCall = null;
        }
    }
}
