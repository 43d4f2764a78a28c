/*
 * Maps the shelf interface onto stored collections, where a shelf id is the decimal string of a
 * collection's primary key and a shelf item id is a deliverable id. Every DataFacade call that
 * takes a shelf id first parses it with Long.valueOf or Long.parseLong. Deletions expand each
 * selected deliverable whose publishing has more than one element into all deliverables of that
 * publishing, then remove that set from one collection or from every collection. Default shelves
 * have no stored rows; they are built on demand from the deliverables of the content category that
 * matches the shelf type. Creating and renaming check the name against all existing collection
 * names first.
 */
package de.meldalio.mesh.persistence.db;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.meldalio.AbstractShelvesDbAdapter;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.Shelf.ShelfType;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.tolino.authentication.client.TokenManager;

import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.R;
import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCollections;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.business.command.local.CleaningCommandGetShelfDeliverables;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("javadoc")
public class BookCollectionsDbAdapter implements AbstractShelvesDbAdapter {

    /**
     * Lazily created single instance returned by getInstance; the private constructor keeps other
     * code from making more.
     */
    private static BookCollectionsDbAdapter dbAdapter;

    public static BookCollectionsDbAdapter getInstance() {
        if (dbAdapter == null) {
            dbAdapter = new BookCollectionsDbAdapter();
        }
        return dbAdapter;
    }

    private BookCollectionsDbAdapter() {
    }

    @Override
    public Shelf addItemsToShelf(String shelfId, List<ShelfItem> shelfItem) {
        // A non-numeric shelfId throws NumberFormatException from Long.valueOf before anything is
        // added. The returned shelf is read again after the add.
        BeanCollections col = DataFacade.getCollection(Long.valueOf(shelfId));
        DataFacade.addDeliverablesToCollection(col, convertShelfItemsToDeliverables(shelfItem));
        return getShelf(shelfId);
    }

    /**
     * Uses an exact, case-sensitive match against every stored collection name and stops at the
     * first match. With no stored collections any name passes. Example: with "Holiday" and "Work"
     * stored, "work" passes and "Work" fails.
     */
    private boolean checkCollectionNameValidity(String newCollectionName) {
        boolean nameOK = true;
        List<BeanCollections> beanCollections = DataFacade.getCollections();
        for (BeanCollections beanCollection : beanCollections) {
            if (newCollectionName.equals(beanCollection.getName())) {
                nameOK = false;
                break;
            }
        }
        return nameOK;
    }

    /**
     * Makes one DataFacade lookup per item id and keeps the input order.
     */
    private List<BeanDeliverable> convertShelfItemsToDeliverables(List<com.meldalio.commons.model.ShelfItem> shelfItems) {
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();
        for (com.meldalio.commons.model.ShelfItem shelfItem : shelfItems) {
            deliverables.add(DataFacade.getDeliverable(shelfItem.getItemId()));
        }
        return deliverables;
    }

    @Override
    public void deleteDefaultShelves(Shelf.ShelfType keepType) {
    }

    @Override
    public boolean deleteGroupsFromShelf(String shelfId, List<String> shelfItemGroupIds) {
        // A deliverable whose publishing has more than one element stands for its whole group, so
        // every deliverable of that publishing is removed, not just the one passed in. Example:
        // with id 7, where deliverable 7 belongs to a publishing with deliverables 7, 8 and 9, all
        // three are removed from the collection.
        BeanCollections collection = DataFacade.getCollection(Long.valueOf(shelfId).longValue());
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();
        for (BeanDeliverable beanDeliverables : getDeliverablesByIds(shelfItemGroupIds)) {
            if (beanDeliverables.getNumberOfPublishingElements() > 1) {
                BeanPublishing publishing = DataFacade.getPublishingById(beanDeliverables.getFKeyPublishing());
                List<BeanDeliverable> deliverablesByPublishingId = (DataFacade.getDeliverablesForPublishing(publishing
                        .getPrimaryKey()));
                // If the publishing lookup returns null, nothing is added, so that group is
                // skipped.
                if (deliverablesByPublishingId != null) {
                    deliverables.addAll(deliverablesByPublishingId);
                }
            } else {
                deliverables.add(beanDeliverables);
            }
        }
        DataFacade.removeDeliverablesFromCollection(collection, deliverables);
        return true;
    }

    @Override
    public boolean deleteItemsFromDevice(List<String> multiChoiceItemIds) {
        return true;
    }

    @Override
    public List<Shelf> getListShelvesByType(List<String> selectedItemsTypes) {
        return null;
    }

    @Override
    public boolean deleteItemsFromShelves(List<String> multiChoiceItemIds) {
        List<BeanCollections> booksCollections = DataFacade.getCollections();
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();
        // Uses the same group expansion as deleteGroupsFromShelf, but the resulting set is then
        // removed from every stored collection.
        for (BeanDeliverable beanDeliverables : getDeliverablesByIds(multiChoiceItemIds)) {
            if (beanDeliverables.getNumberOfPublishingElements() > 1) {
                BeanPublishing publishing = DataFacade.getPublishingById(beanDeliverables.getFKeyPublishing());
                List<BeanDeliverable> deliverablesByPublishingId = (DataFacade.getDeliverablesForPublishing(publishing
                        .getPrimaryKey()));
                if (deliverablesByPublishingId != null) {
                    deliverables.addAll(deliverablesByPublishingId);
                }
            } else {
                deliverables.add(beanDeliverables);
            }
        }
        // Each collection is passed the full expanded list, whether or not it holds those
        // deliverables.
        for (BeanCollections col : booksCollections) {
            DataFacade.removeDeliverablesFromCollection(col, deliverables);
        }
        return true;
    }

    @Override
    public boolean deleteItemsFromShelf(String shelfId, List<String> multiChoiceItemIds) {
        BeanCollections collection = DataFacade.getCollection(Long.valueOf(shelfId).longValue());
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();
        // Applies the same expansion as deleteGroupsFromShelf, so a grouped deliverable takes its
        // whole publishing out of this one collection.
        for (BeanDeliverable beanDeliverables : getDeliverablesByIds(multiChoiceItemIds)) {
            if (beanDeliverables.getNumberOfPublishingElements() > 1) {
                BeanPublishing publishing = DataFacade.getPublishingById(beanDeliverables.getFKeyPublishing());
                List<BeanDeliverable> deliverablesByPublishingId = (DataFacade.getDeliverablesForPublishing(publishing
                        .getPrimaryKey()));
                if (deliverablesByPublishingId != null) {
                    deliverables.addAll(deliverablesByPublishingId);
                }
            } else {
                deliverables.add(beanDeliverables);
            }
        }
        DataFacade.removeDeliverablesFromCollection(collection, deliverables);
        return true;
    }

    @Override
    public boolean deleteShelf(String shelfId) {
        // A non-numeric shelfId throws NumberFormatException here, while deleteShelves catches it
        // per id.
        BeanCollections collection = DataFacade.getCollection(Long.valueOf(shelfId).longValue());
        DataFacade.deleteCollection(collection);
        return true;
    }

    @Override
    public boolean deleteShelves(List<String> shelfIds) {
        for (String shelfId : shelfIds) {
            // A malformed id is logged and skipped so the remaining ids are still deleted, and the
            // method still returns true.
            try {
                BeanCollections collection = DataFacade.getCollection(Long.valueOf(shelfId).longValue());
                DataFacade.deleteCollection(collection);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public List<BeanDeliverable> getBeanDeliverablesForCustomShelf(String shelfId) {
        // Whether an access token is present is passed as the last argument, so the query can
        // differ between signed-in and signed-out states.
        String accessToken = TokenManager.getInstance().getAccessToken();
        return DataFacade.getDeliverablesForCollection(Long.parseLong(shelfId), true, OrderBy.RECENT,
               accessToken != null);
    }

    /**
     * Returns every deliverable of the category that matches the shelf type, with no stored
     * collection involved.
     */
    public List<BeanDeliverable> getBeanDeliverablesForDefaultShelf(ShelfType type) {
        return DataFacade.getDeliverablesBy(getContentCategoryForShelfType(type), OrderBy.RECENT);
    }

    /**
     * Only the four DEFAULT_* types map to a category; any other type yields null, which callers
     * pass on to DataFacade.getDeliverablesBy.
     */
    private ContentCategory getContentCategoryForShelfType(ShelfType type) {
        ContentCategory cat = null;
        switch (type) {
        case DEFAULT_BOOK:
            cat = ContentCategory.BOOKS;
            break;
        case DEFAULT_MAGAZINES:
            cat = ContentCategory.MAGAZINES;
            break;
        case DEFAULT_NEWSPAPERS:
            cat = ContentCategory.NEWSPAPER;
            break;
        case DEFAULT_DOCUMENTS:
            cat = ContentCategory.DOCUMENTS;
            break;
        default:
            break;
        }
        return cat;
    }

    @Override
    public int getCustomShelvesCount(ShelfType selectedItemsType, String userAnid) {
        // Counts stored collections, leaving out any whose primary key as a decimal string equals
        // userAnid; selectedItemsType is not used. Removal touches the first fetched list while
        // the loop walks a second fetch, and remove(Object) depends on how BeanCollections
        // compares.
        List<BeanCollections> filteredCollection = DataFacade.getCollections();

        for (BeanCollections collection : DataFacade.getCollections()) {
            if (userAnid.equals(String.valueOf(collection.getPrimaryKey()))) {
                filteredCollection.remove(collection);
            }
        }

        return filteredCollection.size();
    }

    @Override
    public int getDefaultShelvesCount(ShelfType selectedItemsType) {
        // counts the content categories (except ALL) that have at least one deliverable
        List<BeanDeliverable> deliverables = null;
        int count = 0;
        for (ContentCategory cat : ContentCategory.values()) {
            if (cat != ContentCategory.ALL) {
                // Each category is queried through a temporary shelf with null id and name, whose
                // type is derived from the category; selectedItemsType plays no part.
                CleaningCommandGetShelfDeliverables cgsd = new CleaningCommandGetShelfDeliverables(new Shelf(null, null,
                        Shelf.getShelfTypeForContentCategory(cat)), cat, OrderBy.RECENT);
                try {
                    deliverables = cgsd.executeCommand();
                } catch (BackendException e) {
                    // A backend failure is logged and treated as an empty category, so it lowers
                    // the count instead of aborting the loop.
                    Log.e(BookCollectionsDbAdapter.class.getSimpleName(), e.getMessage());
                    deliverables = null;
                }
                if (deliverables != null && deliverables.size() > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public List<Shelf> getDefaultShelvesForMediaType(ShelfType selectedItemsType, boolean isForCloud) {
        return null;
    }

    /**
     * Makes one lookup per id in input order, so duplicate ids give duplicate entries.
     */
    private List<BeanDeliverable> getDeliverablesByIds(List<String> shelfItemGroupIds) {
        List<BeanDeliverable> deliverables = new ArrayList<BeanDeliverable>();
        for (String itemId : shelfItemGroupIds) {
            deliverables.add(DataFacade.getDeliverable(itemId));
        }
        return deliverables;

    }

    @Override
    public Shelf getShelf(String shelfId) {
        // Every custom shelf is reported with type BOOK, whatever it holds; its id is the
        // collection key turned back into a string.
        BeanCollections collection = DataFacade.getCollection(Long.valueOf(shelfId).longValue());
        return new Shelf(String.valueOf(collection.getPrimaryKey()), collection.getName(), Shelf.ShelfType.BOOK);
    }

    @Override
    public Shelf getShelfByType(ShelfType shelfType) {
        return null;
    }

    @Override
    public Shelf getShelfByType(ShelfType type, String name, boolean includeCloudItems) {
        // A fresh random UUID is used on each call, so two calls for the same type give shelves
        // with different ids; nothing is stored.
        String shelfId = UUID.randomUUID().toString();
        List<BeanDeliverable> deliverables = DataFacade.getDeliverablesBy(getContentCategoryForShelfType(type),
                OrderBy.RECENT);
        List<com.meldalio.commons.model.ShelfItem> shelfItems = new ArrayList<com.meldalio.commons.model.ShelfItem>();
        // With includeCloudItems every deliverable is listed; otherwise only those with local
        // content. Both branches use the deliverable key as both item id and group id, tagged
        // BOOK. Example: deliverables 4 (local) and 5 (not local) give [4, 5] or just [4].
        for (BeanDeliverable del : deliverables) {
            if(includeCloudItems) {
                shelfItems.add(new com.meldalio.commons.model.ShelfItem(String.valueOf(del.getPrimaryKey()), 
                        String.valueOf(del.getPrimaryKey()), ContentType.BOOK));
            } else if(del.hasLocalContent()) {
                shelfItems.add(new com.meldalio.commons.model.ShelfItem(String.valueOf(del.getPrimaryKey()), 
                        String.valueOf(del.getPrimaryKey()), ContentType.BOOK));
            }
        }
        return new Shelf(shelfId, name, type, shelfItems);
    }

    @Override
    public List<ShelfItem> getShelfItems(String shelfId) {
       return null;
    }

    @Override
    public List<String> getShelfItemsForGroup(String userAnid, String deliverableId) {
        return null;
    }

    @Override
    public List<Shelf> getShelvesByType(ShelfType shelfType, boolean isForCloud, String userAnid) {
        return null;
    }

    @Override
    public long insertOrUpdateShelf(Shelf shelf) throws DuplicateShelfNameException {
        // Only the name is checked and copied; the shelf's id is ignored, so each call that passes
        // the check creates a new collection and returns the key from createCollection.
        if (!checkCollectionNameValidity(shelf.getName())) {
            throw new DuplicateShelfNameException("There is already a shelf with the name " + shelf.getName());
        }
        BeanCollections collection = new BeanCollections();
        collection.setName(shelf.getName());
        return DataFacade.createCollection(collection);
    }
    
    /**
     * Get all hidden content and unhide it
     * 
     * @return associated command call bean
     */
    public CommandCallBean restoreDeletedBookContent(BusinessBaseItemProgressListener<Boolean> itemProgressListener,
    		BusinessBaseProgressListener<BeanCloudTransferReport> overallProgressListener) {
    	// Every hidden deliverable is handed to ContentFacade, which unhides them and reports
    	// per-item and overall progress to the two listeners.
    	List<BeanDeliverable> bookDeliverables = DataFacade.getHiddenDeliverables();
    	return ContentFacade.unhideDeliverableWithReport(bookDeliverables, itemProgressListener, overallProgressListener, TokenManager.getInstance());
    }

    @Override
    public boolean updateShelfName(String shelfId, String shelfNewName) throws DuplicateShelfNameException {
        // The check includes the collection being renamed, so renaming a shelf to its current name
        // throws.
        if (!checkCollectionNameValidity(shelfNewName)) {
            throw new DuplicateShelfNameException("There is already a shelf with the name " + shelfNewName);
        }
        DataFacade.renameCollection(Long.valueOf(shelfId), shelfNewName);
        return true;
    }

    @SuppressWarnings("boxing")
    @Override
    public boolean updateShelvesNames(Context context, Shelf... shelves) throws DuplicateShelfNameException {
        // Unlike updateShelfName, a duplicate name does not throw: a toast is shown, that shelf is
        // skipped, the others are still renamed and true is returned. Toast.makeText needs a
        // thread with a Looper, usually the main thread.
        for (Shelf shelf : shelves) {
            if(!checkCollectionNameValidity(shelf.getName())) {
                // MessageFormat inserts the rejected shelf name into the resource string's
                // placeholder.
                String validationMessage = MessageFormat.format(context.getResources().
                        getString(R.string.duplicate_shelf_name_message), shelf.getName());
                Toast.makeText(context, validationMessage, Toast.LENGTH_LONG).show();
            } else {
                DataFacade.renameCollection(Long.valueOf(shelf.getId()), shelf.getName());
            }
        }
        return true;
    }

}
