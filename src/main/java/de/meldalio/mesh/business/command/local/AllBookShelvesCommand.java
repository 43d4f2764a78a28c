/*
 * Builds the shelf list handed to a BuildShelvesCallback. execute first adds the default category
 * shelves, if the flags ask for them, and then, unless only defaults are wanted, adds one shelf
 * per stored collection from DataFacade. Each default shelf other than the "all" shelf is kept
 * only when a CleaningCommandGetShelfDeliverables query for its category returns at least one
 * deliverable. The finished list goes to the callback, either on the executing thread or queued
 * onto the UI thread. Apart from its final constructor fields the command keeps no state, so every
 * execute call builds the list afresh.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.commons.commands.Command;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.runner.CommandUIRunner;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanCollections;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.interfaces.BuildShelvesCallback;
import de.meldalio.mesh.types.DocumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AllBookShelvesCommand implements Command
{
    /**
     * Receives the finished shelf list exactly once per execute, through notifyCommandCompleted.
     */
    private final BuildShelvesCallback shelfCallbak;
    private final boolean includeCloudItems;
    private final String defaultBookShelfName;
    private final String defaultAllContentShelfName;
    private final String defaultMagazinesShelfName;
    private final String defaultNewspapersShelfName;
    private final String defaultDocumentsShelfName;
    private final boolean runOnUiThread;
    private final boolean includeDefaultShelves;
    private final boolean includeEmptyShelves;
    /**
     * Primary key of a collection to leave out of the custom shelves; when it is null, no
     * collection is skipped.
     */
    private final String  shelfId;
    /**
     * When true, execute builds the default shelves even if includeDefaultShelves is false, and it
     * never builds the custom shelves.
     */
    private final boolean includeOnlyDefaultShelves;
    /**
     * Read only to decide whether collection deliverables are fetched with reseller information.
     */
    private final AuthenticationInterface tokenManager;

    public AllBookShelvesCommand(final BuildShelvesCallback callback,
                                 final String defaultAllContentShelfName,
                                 final String defaultBookShelfName,
                                 final String defaultMagazinesShelfName,
                                 final String defaultNewspapersShelfName,
                                 final String defaultDocumentsShelfName,
                                 final boolean runOnUiThread,
                                 final boolean includeCloudItems,
                                 final boolean includeDefaultShelves,
                                 final boolean includeEmptyShelves,
                                 final String shelfId,
                                 final boolean includeOnlyDefaultShelves, final AuthenticationInterface tokenManager)
    {
        this.shelfCallbak = callback;
        this.includeCloudItems = includeCloudItems;
        this.defaultBookShelfName = defaultBookShelfName;
        this.defaultAllContentShelfName = defaultAllContentShelfName;
        this.defaultMagazinesShelfName = defaultMagazinesShelfName;
        this.defaultNewspapersShelfName = defaultNewspapersShelfName;
        this.defaultDocumentsShelfName = defaultDocumentsShelfName;
        this.runOnUiThread = runOnUiThread;
        this.includeDefaultShelves = includeDefaultShelves;
        this.includeEmptyShelves = includeEmptyShelves;
        this.shelfId = shelfId;
        this.includeOnlyDefaultShelves = includeOnlyDefaultShelves;
        this.tokenManager = tokenManager;
    }
    
    /**
     * Creates one BOOK shelf per collection, using the collection's primary key as a string for
     * the shelf id and its deliverables (ordered by RECENT) as the items. Shelves with no items
     * are dropped unless includeEmptyShelves is set, and the resulting list is reversed before it
     * is returned.
     */
    private List<Shelf> buildCustomShelves()
    {
        final List<Shelf> allShelves = new ArrayList<>();
        final List<BeanCollections> collections = DataFacade.getCollections();
        
        for (BeanCollections collection : collections)
        {
            // Leaves out the collection that matches shelfId, so that shelf does not appear among
            // the results.
            if(shelfId != null && shelfId.equals(collection.getPrimaryKey()))
            {
                continue;
            }
            
            final List<ShelfItem> list = new ArrayList<>();
            boolean withResellerInformation;
            // Reseller information is requested only while an access token exists; the check runs
            // again for each collection.
            if(tokenManager.getAccessToken() != null)
            {
                withResellerInformation = true;
            }
            else
            {
                withResellerInformation = false;
            }
            final List<BeanDeliverable> beanDeliverables = DataFacade.getDeliverablesForCollection(collection.getPrimaryKey(), true, OrderBy.RECENT, withResellerInformation);
            for (BeanDeliverable bd : beanDeliverables)
            {
                list.add(convertBeanDeliverableToShelfItem(bd));
            }
            
            // With includeEmptyShelves, a collection with no deliverables still yields a shelf
            // with an empty item list; otherwise it is left out.
            if(includeEmptyShelves)
            {
                final Shelf shelf = new Shelf(String.valueOf(collection.getPrimaryKey()), collection.getName(), Shelf.ShelfType.BOOK, list);
                allShelves.add(shelf);
            }
            else if(list.size() > 0)
            {
                final Shelf shelf = new Shelf(String.valueOf(collection.getPrimaryKey()), collection.getName(), Shelf.ShelfType.BOOK, list);
                allShelves.add(shelf);
            }
        }

        // Reverses the order in which DataFacade returned the collections, after the skips:
        // collections A, B, C become shelves C, B, A.
        Collections.reverse(allShelves);
        
        return allShelves;
    }
    
    /**
     * The "all" shelf always comes first, followed by books, magazines, newspapers and documents
     * in that fixed order; a category shelf is present only if createDefaultShelf returned
     * non-null for it.
     */
    private List<Shelf> buildDefaultShelves()
    {
        final List<Shelf> allShelves = new ArrayList<>();
        // Never null, because createDefaultShelf builds the ALL shelf without querying any
        // content.
        allShelves.add(createDefaultShelf(ContentCategory.ALL, defaultAllContentShelfName,Shelf.ShelfType.ALL_READ_MEDIA));

        Shelf booksShelf = createDefaultShelf(ContentCategory.BOOKS, defaultBookShelfName, Shelf.ShelfType.DEFAULT_BOOK);
        if(booksShelf != null)
            allShelves.add(booksShelf);

        Shelf magazinesShelf = createDefaultShelf(ContentCategory.MAGAZINES, defaultMagazinesShelfName, Shelf.ShelfType.DEFAULT_MAGAZINES);
        if(magazinesShelf != null)
            allShelves.add(magazinesShelf);

        Shelf newspapersShelf = createDefaultShelf(ContentCategory.NEWSPAPER, defaultNewspapersShelfName, Shelf.ShelfType.DEFAULT_NEWSPAPERS);
        if(newspapersShelf != null)
            allShelves.add(newspapersShelf);

        Shelf documentsShelf = createDefaultShelf(ContentCategory.DOCUMENTS, defaultDocumentsShelfName, Shelf.ShelfType.DEFAULT_DOCUMENTS);
        if(documentsShelf != null)
            allShelves.add(documentsShelf);
        
        return allShelves;
    }

    private ShelfItem convertBeanDeliverableToShelfItem(final BeanDeliverable bd)
    {
        // The deliverable id fills both of the first two arguments, and the content type is always
        // BOOK whatever the deliverable holds.
        return new ShelfItem(bd.getDeliverableId(), bd.getDeliverableId(), ContentType.BOOK);
    }
    
    /**
     * Each call creates a new random UUID as the shelf id, so ids differ between runs. For a
     * category other than ALL, a BackendException from the query is logged and leaves the list
     * empty, so an error, a null result and an empty result all make the method return null.
     */
    private Shelf createDefaultShelf(final ContentCategory type, final String defaultShelfName, final Shelf.ShelfType shelfType)
    {
        final String id = UUID.randomUUID().toString();
        Shelf shelf;

        if(type == ContentCategory.ALL)
        {
            shelf = new Shelf(id, defaultShelfName, shelfType);
        }
        else
        {
            List<BeanDeliverable> deliverables = new ArrayList<>();

            CleaningCommandGetShelfDeliverables commandGetShelfDeliverables = new CleaningCommandGetShelfDeliverables(new Shelf(id, defaultShelfName, shelfType), type, OrderBy.RECENT);
            try {
                deliverables = commandGetShelfDeliverables.executeCommand();
            } catch (BackendException e) {
                Logger.e("", e);
            }

            if(deliverables == null || deliverables.size() <= 0)
            {
                shelf = null;
            }
            else
            {
                shelf = new Shelf(id, defaultShelfName, shelfType);
            }
        }
        
        return shelf;
    }
    
    @Override
    public void execute() throws Exception
    {
        final List<Shelf> shelves = new ArrayList<>();
        
        // Default shelves are added before the custom ones, so they always come first in the
        // callback's list.
        if(includeDefaultShelves || includeOnlyDefaultShelves)
        {
            shelves.addAll(buildDefaultShelves());
        }
        
        if(!includeOnlyDefaultShelves)
        {
            shelves.addAll(buildCustomShelves());
        }
        
        // The list may be empty, for example when no category has content and no collection yields
        // a shelf.
        notifyCommandCompleted(shelves);
    }
    
    private boolean isDeliverableRelatedToDocuments(final BeanDeliverable deliverable)
    {
        return deliverable.getPublishingType() == PublishingType.EDATA && deliverable.getType() != DocumentType.epub;
    }
    
    /**
     * With runOnUiThread set, the callback is queued through CommandUIRunner and runs after
     * execute has returned; otherwise it runs on the calling thread before execute returns.
     */
    private void notifyCommandCompleted(final List<Shelf> shelves)
    {
        if (runOnUiThread)
        {
            CommandUIRunner.getInstance().enqueuOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    shelfCallbak.onCommandCompleted(shelves);
                }
            });
        }
        else
        {
            shelfCallbak.onCommandCompleted(shelves);
        }
    }
}
