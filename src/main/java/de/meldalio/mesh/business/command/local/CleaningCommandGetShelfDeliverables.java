/*
 * Returns the deliverables shown on a shelf, filtered by content category and sorted by orderBy.
 * Default shelves (book, magazine, document, newspaper and all-read-media types) are filled from
 * the whole library by category. Any other shelf is read as a collection by its numeric id. TXT
 * documents are always dropped from the result, and reseller information is requested only when an
 * access token is present.
 */
package de.meldalio.mesh.business.command.local;

import com.meldalio.commons.commands.CleaningCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.authentication.client.TokenManager;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.types.DocumentType;

import java.util.ArrayList;
import java.util.List;

public class CleaningCommandGetShelfDeliverables implements CleaningCommand<List<BeanDeliverable>> {

    private final Shelf shelf;

    private final ContentCategory contentCategory;

    private final OrderBy orderBy;

    public CleaningCommandGetShelfDeliverables(Shelf shelf, ContentCategory contentCategory, OrderBy orderBy) {
        this.shelf = shelf;
        this.contentCategory = contentCategory;
        this.orderBy = orderBy;
    }

    @Override
    public void cleanupAndClose() {

    }

    /**
     * A null shelf is not a default shelf; executeCommand then also skips the collection query and
     * returns an empty list.
     */
    private boolean isDefaultBookShelf() {
        return (shelf != null
                && (Shelf.ShelfType.DEFAULT_BOOK.equals(shelf.getType())
                || Shelf.ShelfType.DEFAULT_MAGAZINES.equals(shelf.getType())
                || Shelf.ShelfType.DEFAULT_DOCUMENTS.equals(shelf.getType())
                || Shelf.ShelfType.DEFAULT_NEWSPAPERS.equals(shelf.getType())
                || Shelf.ShelfType.ALL_READ_MEDIA.equals(shelf.getType())));
    }

    @Override
    public List<BeanDeliverable> executeCommand() throws BackendException {

        List<BeanDeliverable> contentList = new ArrayList<>();

        List<BeanDeliverable> tempContentList = new ArrayList<>();

        boolean withResellerInformation = TokenManager.getInstance().getAccessToken() != null;
        if (isDefaultBookShelf()) {
            if (contentCategory == ContentCategory.ALL) {
                List<BeanDeliverable> allContent = DataFacade.getDeliverablesBy(ContentCategory.ALL, orderBy, withResellerInformation);
                for (BeanDeliverable deliverable : allContent) {
                    tempContentList.add(deliverable);
                }
            } else if (contentCategory == ContentCategory.BOOKS) {
                // BOOKS loads the whole library and narrows it here, so EDATA EPUB files count as
                // books.
                List<BeanDeliverable> allContent = DataFacade.getDeliverablesBy(ContentCategory.ALL, orderBy, withResellerInformation);
                for (BeanDeliverable deliverable : allContent) {
                    if (isDeliverableRelatedToBooks(deliverable)) {
                        tempContentList.add(deliverable);
                    }
                }
            } else if (contentCategory == ContentCategory.DOCUMENTS) {
                // DOCUMENTS is queried by its own category and then narrowed to non-EPUB EDATA
                // entries, so an EDATA PDF stays and an EDATA EPUB is dropped.
                List<BeanDeliverable> allContent = DataFacade.getDeliverablesBy(contentCategory, orderBy, withResellerInformation);
                for (BeanDeliverable deliverable : allContent) {
                    if (isDeliverableRelatedToDocuments(deliverable)) {
                        tempContentList.add(deliverable);
                    }
                }
            } else {
                // For other categories the query result is used unfiltered, apart from the TXT
                // step below.
                tempContentList = DataFacade.getDeliverablesBy(contentCategory, orderBy, withResellerInformation);
            }
        } else {
            // select data from database for collection
            if (shelf != null) {
                // Long.parseLong throws NumberFormatException if the shelf id is not numeric.
                tempContentList = DataFacade.getDeliverablesForCollection(Long.parseLong(shelf.getId()), true, orderBy, withResellerInformation);
            }
        }

        //Filter TXT files from results
        for (BeanDeliverable beanDeliverable : tempContentList) {
            // Runs after every branch, so TXT entries never reach the caller.
            if (beanDeliverable.getType() != DocumentType.txt) {
                contentList.add(beanDeliverable);
            }
        }
        return contentList;
    }

    /**
     * BOOK and EXTRACT always count; EDATA counts only when its type is EPUB.
     */
    private boolean isDeliverableRelatedToBooks(final BeanDeliverable deliverable) {
        return (deliverable.getPublishingType() == PublishingType.BOOK
                || deliverable.getPublishingType() == PublishingType.EXTRACT
                || (deliverable.getPublishingType() == PublishingType.EDATA
                && deliverable.getType() == DocumentType.epub));
    }

    private boolean isDeliverableRelatedToDocuments(final BeanDeliverable deliverable) {
        // This is the complement of the EDATA case in isDeliverableRelatedToBooks: every EDATA
        // entry counts as either a book or a document.
        return (deliverable.getPublishingType() == PublishingType.EDATA
                && deliverable.getType() != DocumentType.epub);
    }
}
