package de.meldalio.mesh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.meldalio.annotations.NonNull;
import com.meldalio.commons.commands.AddShelfContentCommand;
import com.meldalio.commons.commands.CommandCallBean;
import com.meldalio.commons.commands.CommandExecutor;
import com.meldalio.commons.commands.CreateNewShelfCommand;
import com.meldalio.commons.commands.DeleteGroupItemsFromShelfCommand;
import com.meldalio.commons.commands.DeleteGroupsFromShelfCommand;
import com.meldalio.commons.commands.DeleteItemsFromShelvesComand;
import com.meldalio.commons.commands.DeleteShelvesCommand;
import com.meldalio.commons.commands.LoadDefaultShelvesCommand;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.commands.UpdateShelfNameCommand;
import com.meldalio.commons.commands.UpdateShelvesNameCommand;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.interfaces.AddContentToShelfCallback;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.interfaces.BusinessServiceListener;
import com.meldalio.commons.interfaces.ShelfContentDeletedCallback;
import com.meldalio.commons.interfaces.ShelfCreatedCallback;
import com.meldalio.commons.interfaces.ShelfDeletedCallback;
import com.meldalio.commons.interfaces.ShelfNameUpdatedCallback;
import com.meldalio.commons.interfaces.ShelvesLoaderCallback;
import com.meldalio.commons.model.ContentCategory;
import com.meldalio.commons.model.ContentType;
import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.model.ShelfOverviewCoverParams;
import com.meldalio.commons.queues.LocalWorkerQueue;
import com.meldalio.commons.ui.runner.CommandUIRunner;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.NetworkUtils;

import de.meldalio.mesh.beans.BeanAuthor;
import de.meldalio.mesh.beans.BeanCloudTransferReport;
import de.meldalio.mesh.beans.BeanCollectionDeliverable;
import de.meldalio.mesh.beans.BeanCollections;
import de.meldalio.mesh.beans.BeanComment;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanDogear;
import de.meldalio.mesh.beans.BeanOfflineEdata;
import de.meldalio.mesh.beans.BeanPublishing;
import de.meldalio.mesh.beans.BeanRecommendation;
import de.meldalio.mesh.beans.BeanResellerAssociation;
import de.meldalio.mesh.beans.BeanResellerInformation;
import de.meldalio.mesh.beans.BeanResultDataImport;
import de.meldalio.mesh.beans.BookItem;
import de.meldalio.mesh.business.ComparatorDeliverablesByAuthor;
import de.meldalio.mesh.business.command.BusinessCall;
import de.meldalio.mesh.business.command.backend.CleaningCommandGetShelfCover;
import de.meldalio.mesh.business.command.backend.CommandDeleteBookCloudData;
import de.meldalio.mesh.business.command.backend.CommandDeleteFile;
import de.meldalio.mesh.business.command.backend.CommandGetAllMetadata;
import de.meldalio.mesh.business.command.backend.CommandGetClientConfig;
import de.meldalio.mesh.business.command.backend.CommandGetResellerInformation;
import de.meldalio.mesh.business.command.backend.CommandGetUserId;
import de.meldalio.mesh.business.command.backend.CommandHardwareRegistration;
import de.meldalio.mesh.business.command.backend.CommandInitializeDemoMode;
import de.meldalio.mesh.business.command.backend.CommandPutCorruptContentAndClear;
import de.meldalio.mesh.business.command.backend.CommandPutCurrentReading;
import de.meldalio.mesh.business.command.backend.CommandPutDeliverableSyncData;
import de.meldalio.mesh.business.command.backend.CommandPutRatingFeedback;
import de.meldalio.mesh.business.command.backend.CommandPutUserTracking;
import de.meldalio.mesh.business.command.backend.CommandSynchronizeServerPut;
import de.meldalio.mesh.business.command.backend.CommandUploadPendingAcsmFiles;
import de.meldalio.mesh.business.command.local.AllBookShelvesCommand;
import de.meldalio.mesh.business.command.local.CleaningCommandAddAllEdataLocally;
import de.meldalio.mesh.business.command.local.CleaningCommandAddEdataLocally;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteUserContentData;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteUserContentDataWithReport;
import de.meldalio.mesh.business.command.local.CleaningCommandFulfillLocalACSM;
import de.meldalio.mesh.business.command.local.CleaningCommandGetShelfDeliverables;
import de.meldalio.mesh.business.command.local.CommandDeleteAllUserContentData;
import de.meldalio.mesh.business.command.local.CommandDeleteUserData;
import de.meldalio.mesh.business.command.local.CommandSearchBy;
import de.meldalio.mesh.business.command.local.CommandUpdateDeliverableCover;
import de.meldalio.mesh.business.command.local.CommandUpdateDeliverableMetadata;
import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.business.interfaces.BuildShelvesCallback;
import de.meldalio.mesh.business.interfaces.BusinessBaseItemProgressListener;
import de.meldalio.mesh.business.interfaces.BusinessBaseProgressListener;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.persistence.db.BookCollectionsDbAdapter;
import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.persistence.utils.HelperBeanToContentValues;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.mesh.types.DocumentType;
import de.meldalio.mesh.types.SearchFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Access to the locally stored content and its synchronization with the server.
 */
public class DataFacade {

    private static final String LOG_TAG = DataFacade.class.getSimpleName();

    /**
     * The default amount of number of recommendations to load.
     */
    private static final int DEFAULT_AMOUNT_OF_RECOMMENDATIONS_TO_LOAD = 8;

    /**
     * Adds deliverables to a collection. The {@link #getCollections} method can show you all collections.
     *
     * @param collection     The collection.
     * @param deliverables   A list of deliverables which exist
     */
    public static void addDeliverablesToCollection(BeanCollections collection, List<BeanDeliverable> deliverables) {
        // A null collection or list changes nothing, not even the timestamp. An empty list still
        // updates the collection's last-modified time.
        if (collection == null || deliverables == null) {
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // All inserts and the last-modified update share one transaction. If any step throws,
        // endTransaction runs without setTransactionSuccessful and everything is rolled back. It
        // also gives one commit instead of one per row.
        db.beginTransaction();
        try {
            long pkCollection = collection.getPrimaryKey();
            for (BeanDeliverable deliverable : deliverables) {
                ContentValues cv = HelperBeanToContentValues.contentValuesFor(new BeanCollectionDeliverable(deliverable
                        .getPrimaryKey(), pkCollection));
                dbHelper.insertDeliverableToCollection(cv);
            }
            // The timestamp update is inside the transaction, so it only persists together with
            // the inserted rows.
            dbHelper.updateLastModifiedOfCollection(collection.getPrimaryKey());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Converts a deliverable to a Bookitem
     *
     * @param book The deliverable to convert
     * @return The complete Bookitem
     */
    public static BookItem convertDeliverableToBookItem(BeanDeliverable book) {
        BookItem bookItem = new BookItem();
        // The item id is the stringified primary key, not the deliverableId.
        bookItem.setId(String.valueOf(book.getPrimaryKey()));
        bookItem.setType(ContentType.BOOK);
        String coverUri = book.getScaledcoverUrl();
        // The scaled cover is preferred, with the front cover as fallback. The cover may still be
        // null when neither is set.
        if (coverUri == null) {
            coverUri = book.getFrontcoverUrl();
        }
        bookItem.setCover(coverUri);
        bookItem.setTitle(book.getTitle());
        return bookItem;
    }

    /**
     * Retrieves the shelfs deliverables for the given criteria.
     *
     * @param businessListener
     * @param shelf
     * @param contentCategory
     * @param orderBy
     * @return
     */
    public static CommandCallBean getShelfDeliverables(BusinessBaseListener<List<BeanDeliverable>> businessListener, Shelf shelf, ContentCategory contentCategory,
                                                       OrderBy orderBy) {
        CleaningCommandGetShelfDeliverables command = new CleaningCommandGetShelfDeliverables(shelf, contentCategory,
                orderBy);
        CommandExecutor<List<BeanDeliverable>> executor = new CommandExecutor<>(command);
        executor.startAsync(businessListener);
        return new CommandCallBean(executor);
    }
    /**
     * Get shelves with user created names for the given ShelfType and the
     * parent id
     *
     * @param shelfType
     * @param parentId
     * @return
     */
    public static int getNumberCustomShelvesForType(Shelf.ShelfType shelfType, String parentId) {
        BookCollectionsDbAdapter bookCollectionsDbAdapter = BookCollectionsDbAdapter.getInstance();
        return bookCollectionsDbAdapter.getCustomShelvesCount(shelfType, parentId);
    }

    /**
     * Delete shelf items from a shelf by being a group
     *
     * @param shelfId
     * @param shelfItemsGroupbyIds
     * @param shelfContentDeletedCallback
     */
    public void deleteGroupsFromShelf(String shelfId, List<String> shelfItemsGroupbyIds,
                                      ShelfContentDeletedCallback shelfContentDeletedCallback) {
        DeleteGroupsFromShelfCommand myCommand = new DeleteGroupsFromShelfCommand(shelfId,
                shelfItemsGroupbyIds, shelfContentDeletedCallback, BookCollectionsDbAdapter.getInstance());
        // Queued on LocalWorkerQueue: the method returns at once, and the result arrives through
        // the callback.
        LocalWorkerQueue.getInstance().enqueueCommand(myCommand);
    }

    /**
     * Delete multiple shelves
     *
     * @param shelfDeletedCallback
     * @param shelvesToDelete
     */
    public static void deleteShelves(ShelfDeletedCallback shelfDeletedCallback, Shelf... shelvesToDelete) {
        DeleteShelvesCommand myCommand = new DeleteShelvesCommand(shelfDeletedCallback,
                BookCollectionsDbAdapter.getInstance(), shelvesToDelete);
        LocalWorkerQueue.getInstance().enqueueCommand(myCommand);
    }

    /**
     * Delete all shelf items of that shelf and id
     *
     * @param shelfId
     * @param shelfItemsGroupbyIds
     * @param shelfContentDeletedCallback
     */
    public static void deleteGroupItemsFromShelf(String shelfId, List<String> shelfItemsGroupbyIds,
                                                 ShelfContentDeletedCallback shelfContentDeletedCallback) {
        DeleteGroupItemsFromShelfCommand myCommand = new DeleteGroupItemsFromShelfCommand(shelfId,
                shelfItemsGroupbyIds, shelfContentDeletedCallback, BookCollectionsDbAdapter.getInstance());
        LocalWorkerQueue.getInstance().enqueueCommand(myCommand);
    }

    /**
     * Update shelf name
     *
     * @param shelfId
     * @param newShelfName
     * @param shelfUpdatedCallback
     */
    public void updateShelfName(String shelfId, String newShelfName,
                                ShelfNameUpdatedCallback shelfUpdatedCallback) throws DuplicateShelfNameException {
        UpdateShelfNameCommand myCommand = new UpdateShelfNameCommand(shelfId, newShelfName,
                shelfUpdatedCallback, BookCollectionsDbAdapter.getInstance());
        // execute() is called directly instead of enqueueing on LocalWorkerQueue, which is how the
        // declared DuplicateShelfNameException can reach the caller.
        myCommand.execute();
    }


    /**
     * Delete all of this EBook's Cloud data.
     *
     * @param clientListener
     * @return
     */
    public static BusinessCall deleteAllBookCloudData(BusinessServiceListener clientListener) {
        ServiceHelper helper = ServiceHelper.getInstance();

        CommandDeleteBookCloudData commandDeleteBookCloudData = new CommandDeleteBookCloudData();
        helper.addRequest(commandDeleteBookCloudData, clientListener, true);
        helper.execute();

        return new BusinessCall(commandDeleteBookCloudData);
    }

    /**
     * Get default shelf for the type
     *
     * @param type
     * @return
     */
    public static Shelf getDefaultShelf(Shelf.ShelfType type) {
        BookCollectionsDbAdapter bookCollectionsDbAdapter = BookCollectionsDbAdapter.getInstance();
        return bookCollectionsDbAdapter.getShelfByType(type);
    }
    /**
     * Get all shelves for the given shelf type.
     *
     * @param shelfType
     */
    public void getDefaultShelvesForType(Shelf.ShelfType shelfType, ShelvesLoaderCallback shelvesLoaderCallback) {
        LoadDefaultShelvesCommand myCommand = new LoadDefaultShelvesCommand(shelvesLoaderCallback,
                true, shelfType, BookCollectionsDbAdapter.getInstance());
        LocalWorkerQueue.getInstance().enqueueCommand(myCommand);
    }
    /**
     * Get number of shelves for ShelfType
     *
     * @param shelfType
     */
    public static int getNumberOfDefaultShelvesForType(Shelf.ShelfType shelfType) {
        BookCollectionsDbAdapter bookCollectionsDbAdapter = BookCollectionsDbAdapter.getInstance();
        return bookCollectionsDbAdapter.getDefaultShelvesCount(shelfType);
    }
    /**
     * Save new shelf
     *
     * @param shelfCreatedCallback
     * @throws DuplicateShelfNameException
     */
    public static void saveShelf(String newName, Shelf.ShelfType shelfType,
                                 ShelfCreatedCallback shelfCreatedCallback, boolean addNewShelfFirst) throws DuplicateShelfNameException {
        CreateNewShelfCommand myCommand = new CreateNewShelfCommand(newName,
                shelfCreatedCallback, shelfType, BookCollectionsDbAdapter.getInstance(), addNewShelfFirst);
        // Like updateShelfName, this executes directly so that DuplicateShelfNameException can
        // propagate to the caller.
        myCommand.execute();
    }
    /**
     * Update shelves name
     *
     * @param shelvesToUpdate
     * @param shelfUpdatedCallback
     */
    public static void updateShelvesName(ShelfNameUpdatedCallback shelfUpdatedCallback, Context context, Shelf... shelvesToUpdate) throws DuplicateShelfNameException {
        UpdateShelvesNameCommand myCommand = new UpdateShelvesNameCommand(shelfUpdatedCallback, context,
                BookCollectionsDbAdapter.getInstance(), shelvesToUpdate);
        // Executes directly so that DuplicateShelfNameException can propagate to the caller.
        myCommand.execute();
    }
    /**
     * Delete shelf items from all shelves
     *
     * @param shelfItemsIds
     * @param shelfContentDeletedCallback
     */
    public static void deleteItemsFromAllShelves(List<String> shelfItemsIds, ShelfContentDeletedCallback shelfContentDeletedCallback) {
        DeleteItemsFromShelvesComand myCommand = new DeleteItemsFromShelvesComand(shelfItemsIds,
                shelfContentDeletedCallback, BookCollectionsDbAdapter.getInstance());
        LocalWorkerQueue.getInstance().enqueueCommand(myCommand);
    }
    /**
     * Add shelfItem to one shelf
     *
     * @param newShelfId
     * @param shelfItems
     * @param addContentToShelfCallback
     */
    public static void addContentToShelf(String newShelfId, List<ShelfItem> shelfItems,
                                         AddContentToShelfCallback addContentToShelfCallback) {
        AddShelfContentCommand addShelfContentCommand = new AddShelfContentCommand(newShelfId,
                shelfItems, BookCollectionsDbAdapter.getInstance(), addContentToShelfCallback, new CommandUIRunner());
        LocalWorkerQueue.getInstance().enqueueCommand(addShelfContentCommand);

    }
    /**
     * Get all ids of the shelf items for group by id and shelf id
     *
     * @param shelfId
     * @param groupId
     * @return
     */
    public List<String> getShelfItemsForGroup(String shelfId,
                                              String groupId) {
        BookCollectionsDbAdapter bookCollectionsDbAdapter = BookCollectionsDbAdapter.getInstance();
        return bookCollectionsDbAdapter.getShelfItemsForGroup(shelfId, groupId);
    }

    /**
     * Adds a new dogear to the database.
     *
     * @param dogear The dogear to add.
     * @return Unique id of the dogear in the database.
     */
    public static long addDogearToDatabase(BeanDogear dogear) {
        // A null dogear returns -1, the same value SQLiteDatabase.insert uses for a failed insert,
        // so callers check a single value.
        if (dogear == null) {
            return -1;
        }
        ContentValues cv = new ContentValues();
        HelperBeanToContentValues.fillContentValuesFromDogear(cv, dogear);

        DbHelper dbHelper = DbHelper.getInstance();
        return dbHelper.insertDogear(cv);
    }

    /**
     * inserts a deliverable to which a ACSM upload leads
     *
     * @param deliverable The deliverable to add.
     * @return Unique id of the deliverable in the database.
     */
    public static long insertPendingAcsmUpload(BeanDeliverable deliverable) {
        // A null deliverable returns -1 without touching the database.
        if (deliverable == null) {
            return -1;
        }
        ContentValues cv = HelperBeanToContentValues.contentValuesForACSMUpload(deliverable);

        DbHelper dbHelper = DbHelper.getInstance();
        return dbHelper.insertPendingAcsmUpload(cv);
    }

    /**
     * Adds a new Collection to the database.
     *
     * @param collection The collection.
     * @return Unique id of the collection in the database.
     */
    public static long createCollection(BeanCollections collection) {
        DbHelper dbHelper = DbHelper.getInstance();
        return dbHelper.insertCollection(HelperBeanToContentValues.contentValuesFor(collection));
    }

    /**
     * Get cover Bitmap with default cover
     *
     * @param shelfItem
     * @return
     */

    public static CommandCallBean getBookShelfCover(BusinessBaseListener<Bitmap> listener, Shelf shelfItem, ShelfOverviewCoverParams shelfOverviewCoverParams, int defaultTransparentCoverId) {
        CleaningCommandGetShelfCover command = new CleaningCommandGetShelfCover(shelfOverviewCoverParams, defaultTransparentCoverId);
        command.initForBooks(shelfItem);
        CommandExecutor<Bitmap> executor = new CommandExecutor<>(command);
        executor.startAsync(listener);
        return new CommandCallBean(executor);
    }

    /**
     * @param businessServiceListener
     * @param localContentConnection
     * @param tokenConnection
     * @return
     */
    public static BusinessCall deleteAllLocalUserContentData(BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection) {
        // The token check runs before anything is queued. The other arguments are passed on
        // unchecked.
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        CommandDeleteAllUserContentData command = new CommandDeleteAllUserContentData(tokenConnection, localContentConnection);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * @param businessServiceListener
     * @param tokenManager
     * @param determineRegistration
     * @return
     */
    public static BusinessCall deleteAllLocalUserData(BusinessServiceListener businessServiceListener, AuthenticationInterface tokenManager, boolean determineRegistration, LocalContentListener localContentConnection) {
        ServiceHelper helper = ServiceHelper.getInstance();

        CommandDeleteUserData command = new CommandDeleteUserData(tokenManager, determineRegistration, localContentConnection);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * Deletes a collection and all of its deliverable-relations. This does not affect any deliverables existing in the
     * database.
     *
     * @param collection The collection.
     */
    public static void deleteCollection(BeanCollections collection) {
        List<BeanCollections> collections = new ArrayList<>();
        // A null collection becomes an empty list that is still passed on, rather than returning
        // early.
        if (collection != null) {
            collections.add(collection);
        }
        deleteCollections(collections);
    }


    /**
     * This method calls the core method to insert all offline E-Books in the data base.
     */
    public static CommandCallBean addAllEdataLocallyAsync(BusinessBaseProgressListener<BeanResultDataImport> businessBaseProgressListener, int minWidth, int minHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider callback) {
        // false selects the regular import; addDemoEdataLocallyAsync passes true for the demo
        // content.
        CleaningCommandAddAllEdataLocally command = new CleaningCommandAddAllEdataLocally(businessBaseProgressListener, false, minWidth, minHeight, callback);
        CommandExecutor<BeanResultDataImport> executor = new CommandExecutor<>(command);
        executor.startAsync(businessBaseProgressListener);
        return new CommandCallBean(executor);
    }

    /**
     * This method calls the core method to insert an offline E-Book in the data base.
     *
     * @param deliverable The deliverable to insert.
     * @param itemIdentifier If the deliverable is an eData type you have to add its path on the SD card.
     * @param businessServiceListener The listener response the answer.
     * @return CommandCallBean the result of the insert action.
     */
    public static CommandCallBean addEdataLocallyAsync(String itemIdentifier, boolean toAppFolder, BeanDeliverable deliverable, BusinessBaseListener<BeanDeliverable> businessServiceListener, int minWidth, int minHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider callback) {
        CleaningCommandAddEdataLocally addEdataCmd = new CleaningCommandAddEdataLocally(itemIdentifier, toAppFolder, deliverable, minWidth, minHeight, callback);

        CommandExecutor<BeanDeliverable> executor = new CommandExecutor<>(addEdataCmd);
        executor.startAsync(businessServiceListener);

        return new CommandCallBean(executor);
    }

    public static CommandCallBean fullfillLocalACSM(BeanDeliverable deliverable, BusinessBaseProgressListener<BeanDeliverable> businessBaseProgressListener, int minWidth, int minHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider callback) {
        CleaningCommandFulfillLocalACSM command = new CleaningCommandFulfillLocalACSM(deliverable, businessBaseProgressListener, minWidth, minHeight, callback);
        CommandExecutor<BeanDeliverable> executor = new CommandExecutor<>(command);
        executor.startAsync(businessBaseProgressListener);
        return new CommandCallBean(executor);
    }

    public static void getAllBookShelves(BuildShelvesCallback buildShelvesCallback, String defaultAllContentShelfName, String defaultBookShelfName, String defaultMagazinesShelfName, String defaultNewspapersShelfName, String defaultDocumentsShelfName, boolean includeCloudItems, boolean includeDefaultShelves, boolean includeEmptyShelves, String shelfId, boolean includeOnlyDefaultShelves, AuthenticationInterface authenticationInterface) {
        AllBookShelvesCommand buildBookShelvesCommand = new AllBookShelvesCommand(buildShelvesCallback,
                defaultAllContentShelfName, defaultBookShelfName, defaultMagazinesShelfName, defaultNewspapersShelfName,
                defaultDocumentsShelfName, true, includeCloudItems, includeDefaultShelves, includeEmptyShelves, shelfId, includeOnlyDefaultShelves, authenticationInterface);
        LocalWorkerQueue.getInstance().enqueueCommand(buildBookShelvesCommand);
    }

    /**
     * This method calls the core method to insert all offline E-Books (demo books) in the data base.
     */
    public static CommandCallBean addDemoEdataLocallyAsync(BusinessBaseProgressListener<BeanResultDataImport> businessBaseProgressListener, int minWidth, int minHeight, CleaningCommandAddEdataLocally.DefaultCoverProvider callback) {
        // true marks the demo import; the other arguments match addAllEdataLocallyAsync.
        CleaningCommandAddAllEdataLocally command = new CleaningCommandAddAllEdataLocally(businessBaseProgressListener, true, minWidth, minHeight, callback);
        CommandExecutor<BeanResultDataImport> executor = new CommandExecutor<>(command);
        executor.startAsync(businessBaseProgressListener);
        return new CommandCallBean(executor);
    }

    /**
     * Deletes a list of collections and all of its deliverable relations. This does not affect any deliverables existing
     * in the database and won't notify any relevant listeners.
     *
     * @param collections The list of collections to be deleted.
     */
    public static void deleteCollections(List<BeanCollections> collections) {
        DbHelper dbHelper = DbHelper.getInstance();

        ArrayList<Long> collectionsPKs = new ArrayList<>();

        // The collections are only read for their primary keys, and all of them are deleted in one
        // helper call.
        for (BeanCollections c : collections) {
            collectionsPKs.add(c.getPrimaryKey());
        }

        dbHelper.deleteCollections(collectionsPKs);
    }

    /**
     * Deletes the dogears of a deliverable.
     *
     * @param deliverableId The deliverable's id to delete the dogear for.
     */
    public static void deleteDogearsFromDb(String orientation, String deliverableId) {
        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.deleteDogears(orientation, deliverableId);
    }

    /**
     * Deletes an extract's stored purchase url from the database.
     *
     * @param pkDeliverable The deliverable's primary key.
     */
    public static void deleteExtractPurchaseUrl(long pkDeliverable) {
        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.deleteExtractPurchaseUrl(pkDeliverable);
    }

    /**
     * Deletes and unregisters all local data related to the selected deliverables.
     *
     * <u>will not remove the EBook-files from cloud</u>
     *
     * @param deliverableList
     * @param localContentConnection
     * @param tokenConnection
     * @return
     */
    public static BusinessCall deleteLocalUserContent(List<BeanDeliverable> deliverableList, BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection) {
        return deleteUserContent(deliverableList, businessServiceListener, localContentConnection, tokenConnection, false);
    }

    /**
     * Deletes and unregisters all local data related to the selected deliverable.
     *
     * @param deliverable
     * @param listener
     * @param localContentConnection
     * @param tokenConnection
     * @return
     */
    public static BusinessCall deleteLocalUserContentItem(BeanDeliverable deliverable, BusinessServiceListener listener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection) {
        return deleteUserContentItem(deliverable, listener, localContentConnection, tokenConnection, false);
    }

    /**
     * Deletes and unregisters all local data related to the selected deliverables.
     *
     * <u>will remove all EBook-files only if deleteCloud is true</u>
     *
     * @param deliverableList
     * @param businessServiceListener
     * @param localContentConnection
     * @param tokenConnection
     * @param deleteCloud
     * @return
     */
    public static BusinessCall deleteUserContent(List<BeanDeliverable> deliverableList, BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection, boolean deleteCloud) {
        // This throws before any command is built or queued.
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        CleaningCommandDeleteUserContentData command = new CleaningCommandDeleteUserContentData(tokenConnection, deliverableList, localContentConnection, deleteCloud);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * Deletes and unregisters all local data related to the selected deliverables.
     *
     * <u>will remove all EBook-files only if deleteCloud is true</u>
     *
     * @param deliverableList
     * @param businessServiceListener
     * @param localContentConnection
     * @param tokenConnection
     * @param deleteCloud
     * @return
     */
    public static CommandCallBean deleteUserContent(List<BeanDeliverable> deliverableList, BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection, boolean deleteCloud, BusinessBaseItemProgressListener<Boolean> businessBaseItemProgressListener, BusinessBaseProgressListener<Boolean> businessBaseProgressListener) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        // This overload runs on its own CommandExecutor and reports through the progress
        // listeners, instead of going through ServiceHelper.
        CleaningCommandDeleteUserContentData command = new CleaningCommandDeleteUserContentData(tokenConnection, deliverableList, localContentConnection, deleteCloud, businessBaseItemProgressListener, businessBaseProgressListener);
        CommandExecutor<Boolean> executor = new CommandExecutor<>(command);
        executor.startAsync(businessBaseProgressListener);

        return new CommandCallBean(executor);
    }

    /**
     * Deletes and unregisters all local data related to the selected deliverable.
     *
     * <u>will remove all EBook-files only if deleteCloud is true</u>
     *
     * @param deliverable
     * @param listener
     * @param localContentConnection
     * @param tokenConnection
     * @param deleteCloud
     * @return
     */
    public static BusinessCall deleteUserContentItem(BeanDeliverable deliverable, BusinessServiceListener listener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection, boolean deleteCloud) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        // The single-item variant uses CommandDeleteFile through ServiceHelper, while the list
        // variants use the cleaning commands.
        CommandDeleteFile command = new CommandDeleteFile(tokenConnection, deliverable, localContentConnection, deleteCloud);

        ServiceHelper helper = ServiceHelper.getInstance();
        helper.addRequest(command, listener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * Deletes and unregisters all local data related to the selected deliverables.
     * A report of the transfer is created.
     *
     * <u>will remove all EBook-files only if deleteCloud is true</u>
     *
     * @param deliverableList
     * @param businessServiceListener
     * @param localContentConnection
     * @param tokenConnection
     * @param deleteCloud
     * @return
     */
    public static CommandCallBean deleteUserContentWithReport(List<BeanDeliverable> deliverableList, BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection, boolean deleteCloud, BusinessBaseItemProgressListener<Boolean> businessBaseItemProgressListener, BusinessBaseProgressListener<BeanCloudTransferReport> businessBaseProgressListener) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        CleaningCommandDeleteUserContentDataWithReport command = new CleaningCommandDeleteUserContentDataWithReport(tokenConnection, deliverableList, localContentConnection, deleteCloud, businessBaseItemProgressListener, businessBaseProgressListener);
        CommandExecutor<BeanCloudTransferReport> executor = new CommandExecutor<>(command);
        executor.startAsync(businessBaseProgressListener);

        return new CommandCallBean(executor);
    }

    /**
     * Descending by file size, because size2 is compared with size1. Example: sizes 5 MB, 1 MB and
     * 3 MB sort as 5, 3, 1.
     */
    private static final Comparator<BeanDeliverable> COMP_FILE_SIZE = new Comparator<BeanDeliverable>() {
        @Override
        public int compare(BeanDeliverable b1, BeanDeliverable b2) {
            Long size1 = b1.getFileSize();
            Long size2 = b2.getFileSize();
            return size2.compareTo(size1);
        }
    };

    /**
     * Sets each item's file size from the file on disk and removes items whose file does not
     * exist. Items with a null or empty content path are neither measured nor removed, and keep
     * whatever size they already had.
     */
    private static void determineContentfileSizes(List<BeanDeliverable> searchLocalContentResultList) {
        List<BeanDeliverable> noSearchLocalContentResult = new ArrayList<BeanDeliverable>();
        for (Iterator<BeanDeliverable> it = searchLocalContentResultList.iterator(); it.hasNext(); ) {
            BeanDeliverable searchLocalContentResult = it.next();
            String path = searchLocalContentResult.getContentPath();
            if (path != null && path.length() != 0) {
                File fl = new File(path);
                if (fl.exists()) {
                    long size = fl.length();
                    searchLocalContentResult.setFileSize(size);
                } else {
                    // Missing files are only collected here. Removing them during the iteration
                    // would throw ConcurrentModificationException.
                    noSearchLocalContentResult.add(searchLocalContentResult);
                }
            }
        }
        //Remove all items witch are not available on disc
        for (Iterator<BeanDeliverable> it = noSearchLocalContentResult.iterator(); it.hasNext(); ) {
            BeanDeliverable searchLocalContentResult = it.next();
            // remove(Object) deletes the first element equal to the given one.
            searchLocalContentResultList.remove(searchLocalContentResult);
        }
    }

    /**
     * Gets an array of all saved content paths
     * @return is an array of strings with all saved paths
     */
    public static String[] getAllContentPaths() {
        DbHelper dbHelper = DbHelper.getInstance();

        Cursor allContentPathsCursor = dbHelper.getAllContentPaths();
        // The array is sized from getCount, and the cursor is positioned on the first row before
        // the loop. Each pass reads a row and then advances.
        allContentPathsCursor.moveToFirst();

        String[] result = new String[allContentPathsCursor.getCount()];

        // The column is looked up by name once and reused for every row.
        int contentPathColumnIndex = allContentPathsCursor.getColumnIndex("contentPath");
        for (int i = 0; i < result.length; i++) {
            result[i] = allContentPathsCursor.getString(contentPathColumnIndex);
            allContentPathsCursor.moveToNext();
        }
        return result;
    }

    /**
     * Gets a list of all deliverables.
     *
     * @return
     */
    public static List<BeanDeliverable> getAllDeliverables() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor allDeliverablesCursor = dbHelper.selectAllDeliverables();
        return HelperCursorToBean.deliverablesFrom(allDeliverablesCursor);
    }

    /**
     * Gets A list of the deliverable IDs of all extracts stored in the database. No other content is included in this
     * list.
     *
     * @return A list of the deliverable IDs of all extracts stored in the database.
     */
    public static List<String> getAllExtractDeliverableIds() {
        return DbHelper.getInstance().selectAllExtractDeliverableIds();
    }

    /**
     * Gets all recommendations. This method will return *all* available recommendations.
     *
     * @return all recommendations
     */
    public static List<BeanRecommendation> getAllRecommendations() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectAllRecommendations();
        return HelperCursorToBean.recommendationsFrom(cursor);
    }

    /**
     *
     * gets a list of all reseller data
     *
     * @return a list of all reseller data
     */
    public static List<BeanResellerInformation> getAllResellerData() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectResellerDataForAllResellers();
        return HelperCursorToBean.resellerDataListFrom(cursor);
    }

    /**
     * Load the authors for the given deliverable
     */
    public static List<BeanAuthor> getAuthorsByDeliverable(long fkeyPublishing, long fkeyDeliverable) {
        DbHelper dbHelper = DbHelper.getInstance();
        // The helper takes the deliverable key first, which is the reverse of this method's
        // parameter order.
        Cursor cursor = dbHelper.selectAuthorsByDeliverableKey(fkeyDeliverable, fkeyPublishing);
        List<BeanAuthor> authors = HelperCursorToBean.authorsFrom(cursor);
        cursor.close();
        return authors;
    }

    /**
     * Get collection with a specified primary key.
     *
     * @param pkCollection The primary key of the collection.
     * @return The collection or <code>null</null> if no collection is found.
     */
    public static BeanCollections getCollection(long pkCollection) {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectCollection(pkCollection);
        BeanCollections collection = null;
        if (cursor.moveToFirst()) {
            collection = HelperCursorToBean.collectionFrom(cursor);
        }
        cursor.close();
        return collection;
    }

    /**
     * Get a collection from the database. If there are multiple collections with the searched name, then only the first
     * is found.
     *
     * @param collectionName The name of the searched collection.
     * @return The collection or <code>null</null> if no collection is found.
     */
    public static BeanCollections getCollection(String collectionName) {
        // LIKE makes this match case-insensitive for ASCII, and % or _ in the name act as
        // wildcards. Only the first matching row is returned.
        String selection = "collectionName like ?";
        String arg[] = { collectionName };

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.select("collections", null, selection, arg, null, null, null);
        BeanCollections collection = null;
        if (cursor.moveToFirst()) {
            collection = HelperCursorToBean.collectionFrom(cursor);
        }
        cursor.close();
        return collection;
    }

    /**
     * Gets a list of collections existing in the user's database.
     *
     * @return
     */
    public static List<BeanCollections> getCollections() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectCollectionsOverview();

        List<BeanCollections> collections = HelperCursorToBean.collectionsFrom(cursor);
        cursor.close();
        return collections;
    }

    /**
     *
     * Gets the comments for the given deliverable
     *
     * @param context of the associated activity
     * @param deliverable the deliverable containing the comment
     * @param commentDefaultName default name for a comment
     * @return the comment list, is null if the query returned no cursor
     */
    public static List<BeanComment> getCommentsByDeliverable(Context context, BeanDeliverable deliverable, String commentDefaultName) {
        // Same pattern as the dogear query: the ORDER BY lives in the selection, and LIKE matching
        // applies to the id.
        String selection = "deliverableId like ?"
                + " ORDER BY number";


        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectComments(selection, new String[] { deliverable.getDeliverableId() });

        List<BeanComment> list = null;
        if (cursor != null) {
            cursor.moveToFirst();
            list = HelperCursorToBean.commentListFrom(context, cursor, commentDefaultName);
            cursor.close();
        }
        return list;
    }

    public static List<BeanDeliverable> getDeleteableDeliverables() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor allDeliverablesCursor = dbHelper.selectDeletableDeliverables();
        return HelperCursorToBean.deliverablesFrom(allDeliverablesCursor);
    }

    /**
     * Gets the deliverable with a specific primary key.
     *
     * @param pkDeliverable The deliverable's primary key.
     * @return The deliverable or null if none was found.
     */
    public static BeanDeliverable getDeliverable(long pkDeliverable) {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectDeliverableWithPublishingType(pkDeliverable);
        BeanDeliverable deliverable = null;
        if (cursor.moveToFirst()) {
            deliverable = HelperCursorToBean.deliverableFrom(cursor);
            Log.v(LOG_TAG, "publishing type: " + deliverable.getPublishingType());
        }
        cursor.close();
        return deliverable;
    }

    public static BeanDeliverable getDeliverable(String deliverableId) {
        String arg[] = { deliverableId };

        DbHelper dbHelper = DbHelper.getInstance();
        // The query matches deliverableId exactly. When no row is found, null is returned and no
        // reseller lookup is done.
        Cursor cursor = dbHelper.selectDeliverables(null, "deliverableId =?", arg, null);
        BeanDeliverable deliverable = null;
        if (cursor.moveToFirst()) {
            deliverable = HelperCursorToBean.deliverableFrom(cursor);
        }
        cursor.close();

        List<BeanDeliverable> deliverablesWithResellers = null;
        if (deliverable != null) {
            final BeanPublishing publishing = DataFacade.getPublishingById(deliverable
                    .getFKeyPublishing());
            // The publishing type comes from the publishing row, not from the deliverable row.
            deliverable.setPublishingType(publishing.getType());

            final List<BeanDeliverable> deliverableList = new ArrayList<>();
            deliverableList.add(deliverable);
            deliverablesWithResellers = DataFacade.getDeliverableListWithResellerData(deliverableList);
        }
        // When a row was found, the enriched list holds that same bean. The result is therefore
        // the one deliverable with its publishing type and resellers set.
        return deliverablesWithResellers != null && !deliverablesWithResellers.isEmpty() ? deliverablesWithResellers.get(0) : deliverable;

    }

    /**
     * Returns a list of the deliverables corresponding to the provided IDs.
     *
     * @param deliverableIds
     *         a list of the IDs for which the deliverables should be returned.
     * @return the list of deliverables corresponding to the provided IDs. May be empty, but never <code>null</code>.
     */
    public static List<BeanDeliverable> getDeliverableList(List<String> deliverableIds) {
        DbHelper dbHelper = DbHelper.getInstance();
        List<BeanDeliverable> deliverables = new ArrayList<>();

        // 999 matches SQLite's long-standing default limit on host parameters per statement, so
        // each query binds at most that many ids. Example: 2500 ids run as three queries with 999,
        // 999 and 502 ids. An empty id list runs no query and returns an empty list.
        final int MAX_ITEMS = 999;

        String[] args = new String[deliverableIds.size()];
        args = deliverableIds.toArray(args);

        for (int i = 0; i < deliverableIds.size(); i += MAX_ITEMS) {
            // Math.min clamps the last chunk, and copyOfRange excludes its end index. With 2500
            // ids the last range is [1998, 2500).
            Cursor cursor = dbHelper.selectDeliverablesById(Arrays.copyOfRange(args, i, Math.min(i + MAX_ITEMS, deliverableIds.size())), null, DbHelper.NO_SQL_LIMIT);
            // The combined list follows chunk order. No ordering is applied across chunks.
            deliverables.addAll(HelperCursorToBean.deliverablesFrom(cursor));
        }

        return deliverables;
    }

    private static List<BeanDeliverable> getDeliverableByFilterOption(DbHelper.FilterOptions filterOption, OrderBy orderBy, long pkDeliverableOfLastReading, int limit) {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectDeliverablesByFilterType(filterOption, orderBy, limit);
        return HelperCursorToBean.deliverablesFrom(cursor, pkDeliverableOfLastReading);
    }

    private static BeanDeliverable getDeliverableById(final List<BeanDeliverable> deliverableList, String deliverableId) {
        for (final BeanDeliverable deliverable : deliverableList) {
            // The first bean with a matching deliverable id wins.
            if (deliverable.getDeliverableId().equals(deliverableId)) {
                return deliverable;
            }
        }
        return null;
    }

    /**
     * Adds reseller information to the given beans in place and returns the same list instance. An
     * association is skipped when its deliverable is not in the list or its reseller id is
     * unknown. Each association does a linear search, so the cost grows with associations times
     * list size.
     */
    private static List<BeanDeliverable> getDeliverableListWithResellerData(final List<BeanDeliverable> deliverableList) {
        final Cursor allAssociationsCursor = DbHelper.getInstance().selectResellerAssociations();

        final List<BeanResellerAssociation> associationBeans = HelperCursorToBean.associationsFrom(allAssociationsCursor);

        Map<Integer, BeanResellerInformation> resellerMap = new HashMap<>();
        final List<BeanResellerInformation> resellers = HelperCursorToBean.resellerDataListFrom(DbHelper.getInstance().selectResellerDataForAllResellers());
        for (BeanResellerInformation info : resellers) {
            // If two rows have the same reseller id, the later one replaces the earlier one in the
            // map.
            resellerMap.put(info.getResellerId(), info);
        }

        for (final BeanResellerAssociation association : associationBeans) {
            final BeanDeliverable deliverable = getDeliverableById(deliverableList, association.getDeliverableId());
            final BeanResellerInformation resellerInformation = resellerMap.get(association.getResellerId());

            if (deliverable != null && resellerInformation != null) {
                deliverable.addAssociatedReseller(resellerInformation);
            }
        }

        return deliverableList;
    }

    /**
     * get a list of all deliverables with a specific ContentCategory and an OrderBy
     *
     * @param contentCategory @NonNull
     * @param orderBy
     * @return
     */
    public static List<BeanDeliverable> getDeliverablesBy(@NonNull ContentCategory contentCategory, OrderBy orderBy) {
        // The key of the last-read deliverable is handed to every cursor conversion below.
        long pkDeliverableOfLastReading = getPkDeliverableOfLastReading();
        List<BeanDeliverable> deliverables = null;

        // NO_SQL_LIMIT is passed as the limit for every query in this method.
        // getLastRecentDeliverable is the caller that passes a real limit.
        int limit = DbHelper.NO_SQL_LIMIT;
        // Check for sort by author and look to the ContentCategory
        if (orderBy == OrderBy.AUTHOR) {
            if (contentCategory == ContentCategory.BOOKS) {
                deliverables = getDeliverablesSortedByAuthor(true, false, pkDeliverableOfLastReading);
            } else if (contentCategory == ContentCategory.DOCUMENTS) {
                deliverables = getDeliverablesSortedByAuthor(false, true, pkDeliverableOfLastReading);
            } else if (contentCategory == ContentCategory.ALL) {
                deliverables = getDeliverablesSortedByAuthor(true, true, pkDeliverableOfLastReading);
                // For ALL, the press items are appended after the author-sorted books and
                // documents, and are ordered by publishing date among themselves.
                List<BeanDeliverable> pressDeliverables = getDeliverableByFilterOption(DbHelper.FilterOptions.PRESS_ONLY, OrderBy.PUBLISHING_DATE, pkDeliverableOfLastReading, limit);
                deliverables.addAll(pressDeliverables);
            }
        } // For ALL by publishing date: press first, then books and documents by recent
        else if ((orderBy == OrderBy.PUBLISHING_DATE) && contentCategory == ContentCategory.ALL) {
            // Press items come first here, followed by books and documents, which are ordered by
            // RECENT within their block.
            deliverables = getDeliverableByFilterOption(DbHelper.FilterOptions.PRESS_ONLY, orderBy, pkDeliverableOfLastReading, limit);
            List<BeanDeliverable> booksAndDokuments = getDeliverableByFilterOption(DbHelper.FilterOptions.BOOKS_AND_DOCUMENTS_ONLY, OrderBy.RECENT, pkDeliverableOfLastReading, limit);
            deliverables.addAll(booksAndDokuments);
        } else {
            DbHelper.FilterOptions filterOption;
            if (contentCategory == ContentCategory.BOOKS) {
                filterOption = DbHelper.FilterOptions.BOOKS_ONLY;
            } else if (contentCategory == ContentCategory.MAGAZINES) {
                filterOption = DbHelper.FilterOptions.MAGAZINES_ONLY;
            } else if (contentCategory == ContentCategory.NEWSPAPER) {
                filterOption = DbHelper.FilterOptions.NEWSPAPERS_ONLY;
            } else if (contentCategory == ContentCategory.DOCUMENTS) {
                filterOption = DbHelper.FilterOptions.DOCUMENTS_ONLY;
            } else {
                filterOption = DbHelper.FilterOptions.ALL;
            }
            deliverables = getDeliverableByFilterOption(filterOption, orderBy, pkDeliverableOfLastReading, limit);
        }

        // For RECENT the whole list is re-sorted in memory by getRecentDate, which replaces
        // whatever order the queries returned.
        if (orderBy == OrderBy.RECENT) {
            sortListByRecent(deliverables);
        }

        return deliverables;
    }

    /**
     * get a list of all deliverables with a specific ContentCategory and an OrderBy
     *
     * @param contentCategory @NonNull
     * @param orderBy
     * @param withResellerInfo
     * @return
     */
    public static List<BeanDeliverable> getDeliverablesBy(@NonNull ContentCategory contentCategory, OrderBy orderBy, boolean withResellerInfo) {
        List<BeanDeliverable> deliverableList = getDeliverablesBy(contentCategory, orderBy);

        if (orderBy == OrderBy.RECENT) {
            sortListByRecent(deliverableList);
        }

        // The reseller data is attached to the same bean instances. The returned list is the same
        // list object.
        if (withResellerInfo) {
            deliverableList = getDeliverableListWithResellerData(deliverableList);
        }

        return deliverableList;
    }

    /**
     * Gets all deliverables contained in a collection.
     *
     * @param collectionPk The collection's primary key.
     * @param isInCollection Whether to return only the collection's deliverables or all deliverables that aren't in said collection
     * @param orderBy the order to fill / sort the list
     * @param withResellerInfo if true each deliverable will get a list of BeanResellerInformation
     *
     * @return A list of the found deliverables.
     */
    public static List<BeanDeliverable> getDeliverablesForCollection(long collectionPk, boolean isInCollection, OrderBy orderBy, boolean withResellerInfo) {
        DbHelper dbHelper = DbHelper.getInstance();

        Cursor cursor = dbHelper.selectDeliverablesForCollection(collectionPk, isInCollection, orderBy);
        List<BeanDeliverable> deliverables = HelperCursorToBean.deliverablesFrom(cursor);

        if (orderBy == OrderBy.RECENT) {
            sortListByRecent(deliverables);
        }

        if (withResellerInfo) {
            deliverables = getDeliverableListWithResellerData(deliverables);
        }

        return deliverables;
    }

    /**
     * Gets all deliverables contained in a collection.
     *
     * @param collectionPk The collection's primary key.
     * @param isInCollection Whether to return only the collection's deliverables or all deliverables that aren't in said collection
     * @param orderBy the order to fill / sort the list
     * @param searchString
     *
     * @return A list of the found deliverables.
     */
    public static List<BeanDeliverable> getDeliverablesForCollectionForSearch(long collectionPk, boolean isInCollection, OrderBy orderBy, String searchString) {
        DbHelper dbHelper = DbHelper.getInstance();

        Cursor cursor = dbHelper.selectDeliverablesForCollection(collectionPk, isInCollection, orderBy);

        List<BeanDeliverable> deliverables = HelperCursorToBean.deliverablesFrom(cursor);

        if (orderBy == OrderBy.RECENT) {
            sortListByRecent(deliverables);
        }

        return deliverables;
    }

    /**
     * Gets all deliverables contained in a publishing.
     *
     * @param pkPublishingParent The publishing's primary key.
     * @return A list of the found deliverables.
     */
    public static List<BeanDeliverable> getDeliverablesForPublishing(long pkPublishingParent) {
        List<BeanDeliverable> retVal = null;
        // -1 is treated as "no publishing": an empty list is returned without touching the
        // database.
        if (pkPublishingParent == -1) {
            retVal = new ArrayList<>();
        } else {
            long pkDeliverableOfLastReading = getPkDeliverableOfLastReading();

            DbHelper dbHelper = DbHelper.getInstance();
            Cursor cursor = dbHelper.selectDeliverablesForPublishing(pkPublishingParent);
            // The key of the last-read deliverable is handed to the cursor conversion.
            retVal = HelperCursorToBean.deliverablesFrom(cursor, pkDeliverableOfLastReading);
        }
        return retVal;
    }

    /**
     * Gets all deliverables contained in a publishing.
     * @param pkPublishingParent The publishing's primary key.
     * @param includeResellerData if set each deliverable will hold a list of BeanResellerInformation
     * @return A list of the found deliverables.
     */
    public static List<BeanDeliverable> getDeliverablesForPublishing(long pkPublishingParent, boolean includeResellerData) {
        List<BeanDeliverable> deliverables = getDeliverablesForPublishing(pkPublishingParent);

        // This reuses the unenriched lookup and then attaches resellers to the same beans.
        if (includeResellerData) {
            deliverables = getDeliverableListWithResellerData(deliverables);
        }

        return deliverables;
    }

    /**
     * Gets all deliverables contained in a publishingParent, either in a collection or not (depending on a boolean).
     *
     * @param pkPublishingParent The publishing's primary key.
     * @param pkCollection The collection's primary key.
     * @param isInCollection Whether to return only the publishings in the collection or exclude them.
     * @return A list of the found deliverables.
     */
    public static List<BeanDeliverable> getDeliverablesForPublishingInCollection(long pkPublishingParent, long pkCollection, boolean isInCollection) {
        List<BeanDeliverable> retVal = null;

        // Same -1 rule as getDeliverablesForPublishing: an empty list is returned with no query.
        if (pkPublishingParent == -1) {
            retVal = new ArrayList<>();
        } else {
            long pkDeliverableOfLastReading = getPkDeliverableOfLastReading();

            DbHelper dbHelper = DbHelper.getInstance();
            Cursor cursor = dbHelper.selectDeliverablesForPublishingInCollection(pkPublishingParent, pkCollection, isInCollection);
            retVal = HelperCursorToBean.deliverablesFrom(cursor, pkDeliverableOfLastReading);
        }
        return retVal;
    }

    private static List<BeanDeliverable> getDeliverablesSortedByAuthor(boolean applyForBooks, boolean applyForDocuments, long pkDeliverableOfLastReading) {

        DbHelper dbHelper = DbHelper.getInstance();
        // removeGroupedEntries below only merges rows of the same publishing that are adjacent. It
        // therefore relies on the order in which this cursor returns the rows.
        Cursor cursor = dbHelper.selectItemsSortedByAuthor(applyForBooks, applyForDocuments);

        // Read the raw data of the cursor : the returned list may contains
        // duplicated items
        List<BeanDeliverable> sortedBooks = HelperCursorToBean.deliverablesAndAuthorsFromDirty(cursor, pkDeliverableOfLastReading);
        cursor.close();

        // Remove duplicated items
        removeGroupedEntries(sortedBooks);

        // The author sort runs after deduplication, so the comparator only sees one representative
        // per publishing.
        Collections.sort(sortedBooks, new ComparatorDeliverablesByAuthor());

        return sortedBooks;
    }

    /**
     * Gets the highest dogearIndex of a dogear related to a deliverable. If there is no dogear then 0 is returned.
     *
     * @param deliverableId The deliverable's id for which the highest dogearIndex should be found.
     * @return The highest dogearIndex if found or 0.
     */
    public static int getDogearIndex(String deliverableId) {
        // Define the SQL statement
        final String[] projection = { "indexDogear" };
        final String selection = "deliverableId =?";
        final String orderBy = "indexDogear DESC";
        final String[] arg = { deliverableId };
        int index = 0;

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectDogears(projection, selection, arg, orderBy);
        // Rows are ordered by indexDogear DESC, so the first row holds the highest index. No rows
        // gives 0.
        if (cursor.getCount() != 0) {
            // move to the first row, which holds the highest index
            cursor.moveToFirst();
            final int indexPos = cursor.getColumnIndex("indexDogear");
            index = cursor.getInt(indexPos);
        }
        cursor.close();

        return index;
    }

    /**
     * Gets all dogears of a deliverable
     *
     * @param context
     *            of the associated activity
     * @param deliverable
     *            the deliverable containing the dogears
     * @param dogearTitleDefaultString
     *            default title for a dogear
     * @return the dogears list, is null if the query returned no cursor
     */
    public static List<BeanDogear> getDogearsByDeliverable(Context context, BeanDeliverable deliverable, String dogearTitleDefaultString) {
        List<BeanDogear> list = null;
        // ORDER BY is appended to the selection because the order argument is null. LIKE in SQLite
        // is case-insensitive for ASCII, and treats % and _ in the id as wildcards.
        String selection = "deliverableId like ? ORDER BY indexDogear";

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectDogears(null, selection, new String[] { deliverable.getDeliverableId() }, null);
        if (cursor != null) {
            cursor.moveToFirst();
            list = HelperCursorToBean.dogearsListFrom(context, cursor, dogearTitleDefaultString);
            cursor.close();
        }
        return list;
    }

    public static List<BeanDeliverable> getDownloadableDeliverables() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor allDeliverablesCursor = dbHelper.selectDownloadableDeliverables();
        return HelperCursorToBean.deliverablesFrom(allDeliverablesCursor);
    }

    /**
     * Gets an extract's stored purchase url from the database.
     *
     * @param pkDeliverable The deliverable's primary key which the extract belongs to.
     * @return The stored url as a string.
     */
    public static String getExtractPurchaseUrl(long pkDeliverable) {
        DbHelper dbHelper = DbHelper.getInstance();
        String purchaseUrl = dbHelper.selectExtractPurchaseUrl(pkDeliverable);
        return purchaseUrl;
    }

    public static List<BeanDeliverable> getHiddenDeliverables() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor allDeliverablesCursor = dbHelper.selectHiddenDeliverables();
        return HelperCursorToBean.deliverablesFrom(allDeliverablesCursor);
    }

    /**
     * get a list of the last recent Deliverables with a specific maxNumberOfItems
     *
     * @param maxNumberOfItems
     * @return
     */
    public static List<BeanDeliverable> getLastRecentDeliverable(int maxNumberOfItems) {
        long pkDeliverableOfLastReading = getPkDeliverableOfLastReading();
        // Both the order and the limit come from the query. There is no in-memory re-sort here,
        // unlike getDeliverablesBy.
        List<BeanDeliverable> deliverables = getDeliverableByFilterOption(DbHelper.FilterOptions.ALL, OrderBy.RECENT, pkDeliverableOfLastReading, maxNumberOfItems);
        return deliverables;
    }

    /**
     * Gets the local contents stored in the application directory, sorted by file size.
     */
    public static List<BeanDeliverable> getListOfLocalContents() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectDeliverablesWithContent();

        List<BeanDeliverable> list = HelperCursorToBean.localContentSearchResultsFrom(cursor);

        cursor.close();

        String filterString = Globals.FILE_APPDIR.getPath();
        List<BeanDeliverable> listToDelete = new ArrayList<>();
        for (BeanDeliverable localContent : list) {
            // Check for ePubs not in the fix directory
            if (!localContent.getContentPath().contains(filterString)) {
                listToDelete.add(localContent);
            }
            // Skip system documents
            if (localContent.getDeliverableId().startsWith("systemDoc_")) {
                listToDelete.add(localContent);
            }
        }
        // Removal happens after the loop, because removing from the list inside the for-each would
        // throw ConcurrentModificationException.
        list.removeAll(listToDelete);

        // This must run after the filter, so only files in the app directory are checked on disk.
        // It also drops entries whose file no longer exists, and sets the sizes that the sort
        // below compares.
        determineContentfileSizes(list);
        // Largest file first.
        Collections.sort(list, COMP_FILE_SIZE);

        return list;
    }

    public static int getNumberOfDeletableDeliverables() {
        return DbHelper.getInstance().getNumberOfDeletableDeliverables();
    }

    public static int getNumberOfDownloadableDeliverables() {
        return DbHelper.getInstance().getNumberOfDownloadableDeliverables();
    }

    public static int getNumberOfHiddenDeliverables() {
        return DbHelper.getInstance().getNumberOfHiddenDeliverables();
    }

    public static int getNumberOfMeshDeliverables() {
        return DbHelper.getInstance().getNumberOfMeshDeliverables();
    }

    public static int getNumberOfUploadableDeliverables() {
        return DbHelper.getInstance().getNumberOfUploadableDeliverables();
    }

    /**
     * Get the respective {@link BeanOfflineEdata} for a deliverable.
     *
     * @param pkDeliverable The deliverable to search the respective {@link BeanOfflineEdata} for.
     * @return Respective {@link BeanOfflineEdata}.
     */
    public static BeanOfflineEdata getOfflineEdata(long pkDeliverable) {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectOfflineEdata(null, "fkeyDeliverable=?", new String[] { String.valueOf(pkDeliverable) });
        return HelperCursorToBean.offlineEdataFrom(cursor);
    }

    /**
     * Get the respective {@link BeanOfflineEdata}'s primary key for a deliverable.
     *
     * @param pkDeliverable The deliverable to search the respective {@link BeanOfflineEdata}'s primary key for.
     * @return Respective {@link BeanOfflineEdata}'s primary key, or <code>-1</code> if no respective {@link BeanOfflineEdata} exists.
     */
    public static long getOfflineEdataPrimaryKey(long pkDeliverable) {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectOfflineEdata(new String[] { "_id" }, "fkeyDeliverable=?", new String[] { String.valueOf(pkDeliverable) });

        long pkOfflineEdata = -1;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("_id");
            pkOfflineEdata = cursor.getLong(index);
        }
        cursor.close();
        return pkOfflineEdata;
    }

    /**
     * Returns the primary key of the last deliverable to be read.
     * @return The deliverable's primary key.
     */
    private static long getPkDeliverableOfLastReading() {
        DbHelper dbHelper = DbHelper.getInstance();
        return dbHelper.selectPkDeliverableOfLastReading();
    }

    /**
     * Get the publishing with a specified primary key
     *
     * @param pkPublishing The primary key of the publishing
     * @return The publishing or null if no publishing is found.
     */
    public static BeanPublishing getPublishingById(long pkPublishing) {
        BeanPublishing beanPublishing = null;

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = dbHelper.selectPublishingById(pkPublishing);
        if (cursor.moveToFirst()) {
            beanPublishing = HelperCursorToBean.publishingFrom(cursor);
        }

        cursor.close();
        return beanPublishing;
    }

    /**
     * Gets all recommendations within the given limit.
     *
     * @param limit
     *            the limit of recommendations that should be retrieved from the database
     * @return the recommendations within the given limit
     */
    public static List<BeanRecommendation> getRecommendations(int limit) {
        DbHelper dbHelper = DbHelper.getInstance();

        Cursor cursor = dbHelper.selectRecommendations(limit);
        return HelperCursorToBean.recommendationsFrom(cursor);
    }

    public static List<BeanDeliverable> getUploadableDeliverables() {
        DbHelper dbHelper = DbHelper.getInstance();
        Cursor allDeliverablesCursor = dbHelper.selectUploadableDeliverables();
        return HelperCursorToBean.deliverablesFrom(allDeliverablesCursor);
    }

    /**
     * initialize the app in demo mode.
     *
     * @param businessServiceListener
     * @return
     */
    public static BusinessCall initForDemoMode(BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection) {
        return initForDemoMode(businessServiceListener, localContentConnection, tokenConnection, DEFAULT_AMOUNT_OF_RECOMMENDATIONS_TO_LOAD);
    }

    /**
     * initialize the app in demo mode.
     *
     * @param recommendationLoadCount
     *            the amount of recommendations that are to be loaded.
     * @param businessServiceListener
     * @return the call to the businessServiceListener
     */
    public static BusinessCall initForDemoMode(BusinessServiceListener businessServiceListener, LocalContentListener localContentConnection, AuthenticationInterface tokenConnection, int recommendationLoadCount) {

        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandInitializeDemoMode(tokenConnection, localContentConnection, recommendationLoadCount);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * insert a new relation item for a author and a deliverable
     * If the insert of a new author failed, we try to get the authorId of the existing from the database
     */
    public static void insertAuthor(long fkeyDeliverable, long fkeyPublishing, BeanAuthor author) {
        DbHelper dbHelper = DbHelper.getInstance();

        // Insert author.
        ContentValues authorCv = HelperBeanToContentValues.contentValuesFor(author);
        long pkAuthor = dbHelper.insertAuthor(authorCv);

        // If insert failed, try to get the authorId from database.
        if (pkAuthor == -1) {
            final String selection = "name=?";
            // The fallback lookup uses the exact author name. If no row is found, pkAuthor stays
            // -1 and no relation is written, without any error.
            Cursor cursor = dbHelper.selectAuthor(new String[] { "_id" }, selection, new String[] { author.getName() });
            if (cursor.moveToFirst()) {
                BeanAuthor existingAuthor = HelperCursorToBean.authorFrom(cursor);
                pkAuthor = existingAuthor.getPrimaryKey();
            }
            cursor.close();
        }

        // Prepare relation between publishing / deliverable / author.
        if (pkAuthor != -1) {

            ContentValues authorRelationsCv = new ContentValues();
            authorRelationsCv.put("fkeyAuthor", pkAuthor);
            authorRelationsCv.put("fkeyDeliverable", fkeyDeliverable);
            authorRelationsCv.put("fkeyPublishing", fkeyPublishing);

            // write the new author relation
            dbHelper.writeAllAuthorPublishingRelation(authorRelationsCv);
        }
    }

    /**
     * Inserts a new deliverable to the data base.
     *
     * @param fkeyPublishing: To associate the deliverable to the respective publishing, the deliverable needs a valid
     *            foreign key.
     * @param deliverable: The deliverable that is to be inserted.
     * @return the result of writing the deliverable to the data base.
     */
    public static long insertDeliverable(long fkeyPublishing, BeanDeliverable deliverable) {
        DbHelper dbHelper = DbHelper.getInstance();

        // The bean itself is modified before conversion, so the stored values include the foreign
        // key and publishingId.
        deliverable.setFKeyPublishing(fkeyPublishing);

        // publishingId is set to the deliverable id, the same value insertPublishing writes as
        // publishingId.
        deliverable.setPublishingId(deliverable.getDeliverableId());

        ContentValues contentValues = HelperBeanToContentValues.contentValuesFor(deliverable);
        return dbHelper.writeDeliverable(contentValues);
    }

    /**
     * Stores offline eData for a deliverable.
     *
     * @param deliverable The deliverable that is inserted to the data base in front of this method.
     * @return the result of inserting the offline eData.
     */
    public static long insertOfflineEdata(BeanDeliverable deliverable) {
        DbHelper dbHelper = DbHelper.getInstance();

        ContentValues offlineEdataCv = new ContentValues();
        // The deliverable must already have its primary key, which means insertDeliverable has to
        // run first.
        offlineEdataCv.put("fkeyDeliverable", deliverable.getPrimaryKey());
        // New offline eData starts with metadataChanged = 0.
        offlineEdataCv.put("metadataChanged", 0);
        return dbHelper.insertOfflineEdata(offlineEdataCv);
    }

    /**
     * Inserts a new publishing to the data base.
     *
     * @param deliverable: The deliverable providing title and id of the publishing.
     * @param publishingType: The publishing type that should be stored to the database.
     * @return the result of writing the publishing to the data base.
     */
    public static long insertPublishing(BeanDeliverable deliverable, PublishingType publishingType) {
        DbHelper dbHelper = DbHelper.getInstance();

        ContentValues publishingCv = new ContentValues();
        publishingCv.put("title", deliverable.getTitle());
        publishingCv.put("type", publishingType.getIntValue());

        publishingCv.put("publishingId", deliverable.getDeliverableId());

        return dbHelper.writePublishing(publishingCv);
    }

    /**
     * Looks at the run [currentLoopIndex - numberOfBooksInGroup, currentLoopIndex). It keeps the
     * item with the greatest recent date, which is max(lastReadDate, purchaseDate), and returns
     * the indices of all the others. Example: a run at 4..6 with recent dates 10, 30, 20, called
     * with currentLoopIndex 7 and a count of 3. Item 4 starts as the maximum. 30 > 10 marks 4 and
     * makes 5 the maximum. 20 is not greater, so 6 is marked. The result is [4, 6], and item 5 is
     * kept.
     */
    private static List<Integer> markRecentBookInGroup(List<BeanDeliverable> sortedBooks, int currentLoopIndex, int numberOfBooksInGroup) {

        List<Integer> indexInGroupToRemove = new ArrayList<>();
        int indexOfFirstBookInGroup = currentLoopIndex - numberOfBooksInGroup;

        long maxRecentDateOfGroup = -1;
        int indexOfCurrentMaxRecentItem = -1;

        for (int j = indexOfFirstBookInGroup; j < currentLoopIndex; j++) {
            BeanDeliverable bookInGroup = sortedBooks.get(j);
            // Every member of the run gets the run size, including the ones that will be removed,
            // so the surviving item carries the number of elements of its publishing.
            bookInGroup.setNumberOfPublishingElements(numberOfBooksInGroup);

            long currentRecentDate = Math.max(bookInGroup.getLastReadDate(), bookInGroup.getPurchaseDate());
            // -1 means no candidate yet, so the first item of the run always becomes the initial
            // maximum.
            if (maxRecentDateOfGroup == -1) {
                maxRecentDateOfGroup = currentRecentDate;
                indexOfCurrentMaxRecentItem = j;
            } else {
                // The comparison is strict, so on equal dates the earlier item in the list is
                // kept.
                if (currentRecentDate > maxRecentDateOfGroup) {
                    indexInGroupToRemove.add(indexOfCurrentMaxRecentItem);
                    indexOfCurrentMaxRecentItem = j;
                    maxRecentDateOfGroup = currentRecentDate;
                } else {
                    indexInGroupToRemove.add(j);
                }
            }
        }

        return indexInGroupToRemove;
    }

    /**
     * Creates or queries a deliverable with a given URL. If no deliverable is found, a new deliverable object with its
     * path attribute set appropriately is being created and stored to the data base. Furthermore id and primary key
     * are assigned.
     *
     * @param fileUri The URL of the searched file as a string.
     * @return The deliverable for a given URL.
     */
    public static BeanDeliverable queryOrCreateDeliverable(String fileUri) {
        BeanDeliverable deliverable = null;

        DbHelper dbHelper = DbHelper.getInstance();

        if (fileUri.startsWith("file:///")) {
            fileUri = fileUri.substring(7);
        }
        // The match is on the exact stored contentPath, so the stripped path must be identical to
        // the one stored at insert time.
        Cursor cursor = dbHelper.select("deliverables", null, "contentPath=?", new String[] { fileUri }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deliverable = HelperCursorToBean.deliverableFrom(cursor);
            }
            cursor.close();
        }

        if (deliverable == null) {
            deliverable = new BeanDeliverable();

            // The title is the file name with exactly four characters cut from its end. Example:
            // "/sdcard/Books/a.pdf" gives "a". The cut is always four characters, whatever the
            // suffix length.
            deliverable.setTitle(fileUri.substring(fileUri.lastIndexOf(File.separatorChar) + 1, fileUri.length() - 4));
            deliverable.setType(DocumentType.fromName(fileUri));
            //Set demo deliverable id to temporary absolute unique id
            deliverable.setDeliverableId("systemDoc_" + System.currentTimeMillis());
            deliverable.setContentPath(fileUri);

            // The publishing is written first because the deliverable needs its key as a foreign
            // key. insertDeliverable then copies the deliverable id into publishingId, so both
            // rows share that id.
            long pkPublishing = DataFacade.insertPublishing(deliverable, PublishingType.EDATA);
            long pkDeliverable = DataFacade.insertDeliverable(pkPublishing, deliverable);

            // Only the primary key is set on the new bean. It is not read back from the database.
            deliverable.setPrimaryKey(pkDeliverable);

        }

        return deliverable;
    }

    /**
     * Registers the device hardware at the server.
     *
     * @param businessServiceListener
     * @param tokenConnection
     * @return
     */
    public static BusinessCall registerHardware(BusinessServiceListener businessServiceListener, final AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();
        ServiceCommand command = new CommandHardwareRegistration(tokenConnection);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * Retrieves the user id from the server, either in registered or in demo mode.
     *
     * @param businessServiceListener
     * @param isDemoMode
     * @param tokenConnection
     * @return
     */
    public static BusinessCall registerUser(BusinessServiceListener businessServiceListener, boolean isDemoMode, final AuthenticationInterface tokenConnection) {

        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandGetUserId(tokenConnection, isDemoMode);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    /**
     * Removes all specified deliverables from the specified collection. The provided deliverables will not be deleted
     * from the database.
     *
     * @param collection The collection the deliverables should be removed from.
     * @param deliverables The deliverables to be removed.
     */
    public static void removeDeliverablesFromCollection(BeanCollections collection, List<BeanDeliverable> deliverables) {
        // A null collection or list is a no-op. An empty list still updates last-modified.
        if (collection == null || deliverables == null) {
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All removals and the timestamp update commit together, or none of them do.
        db.beginTransaction();
        try {

            long pkCollection = collection.getPrimaryKey();

            for (BeanDeliverable deliverable : deliverables) {
                dbHelper.deleteDeliverableFromCollection(pkCollection, deliverable.getPrimaryKey());
            }

            dbHelper.updateLastModifiedOfCollection(collection.getPrimaryKey());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes entries from the provided list to get a confined list where each group of the same publishing has one
     * representative object.
     *
     * @param sortedBooks The list which contains entries that should be grouped.
     */
    private static void removeGroupedEntries(List<BeanDeliverable> sortedBooks) {

        long latestFkPublishing = -1;

        int numberOfPublishingChildren = 1;

        List<Integer> indexInSortedBooksToRemove = null;

        BeanDeliverable deliverable = null;

        // Items of one publishing are expected to sit next to each other. A run of equal
        // publishing keys is handled at the first index whose key differs, with i pointing one
        // past the run. A run that ends the list is handled after the loop.
        for (int i = 0; i < sortedBooks.size(); i++) {
            deliverable = sortedBooks.get(i);

            long fkPublishing = deliverable.getFKeyPublishing();

            // latestFkPublishing starts at -1, so the first item always starts a run with a count
            // of 1.
            if (latestFkPublishing == fkPublishing) {
                numberOfPublishingChildren++;
            } else if (numberOfPublishingChildren > 1) {
                if (indexInSortedBooksToRemove == null) {
                    indexInSortedBooksToRemove = new ArrayList<>();
                }

                // All indices except the run's most recent item are collected here. The actual
                // removal waits until the loop ends, so the indices used by later runs stay valid.
                indexInSortedBooksToRemove.addAll(markRecentBookInGroup(sortedBooks, i, numberOfPublishingChildren));

                // A count of 1 treats the current item, whose key differs, as the first member of
                // the next run.
                numberOfPublishingChildren = 1;
            }
            latestFkPublishing = fkPublishing;
        }

        if (numberOfPublishingChildren > 1) {
            if (indexInSortedBooksToRemove == null) {
                indexInSortedBooksToRemove = new ArrayList<>();
            }
            indexInSortedBooksToRemove.addAll(markRecentBookInGroup(sortedBooks, sortedBooks.size(), numberOfPublishingChildren));
        }

        if (indexInSortedBooksToRemove != null) {
            // Sorting is needed because markRecentBookInGroup does not return indices in ascending
            // order. A run at 0..2 with recent dates 2, 1, 3 yields [1, 0]: 1 is marked first, and
            // 0 is marked later when 2 replaces it as the maximum.
            Collections.sort(indexInSortedBooksToRemove);

            // Indices are removed from the highest down, so that each removal leaves the positions
            // still to be removed unshifted. Example: to drop 1 and 3 from [a,b,c,d,e], removing 1
            // first would shift d to 2, and removing 3 would then hit e. Removing 3 then 1 drops d
            // and b as intended.
            for (int i = indexInSortedBooksToRemove.size() - 1; i >= 0; i--) {
                // The cast to int selects List.remove(int index). Passing the Integer itself would
                // pick remove(Object), which looks for an equal element and leaves the books in
                // place.
                sortedBooks.remove((int)indexInSortedBooksToRemove.get(i));
            }
        }
    }

    /**
     * Renames a collection with a specific primary key
     * to a new name.
     *
     * @param collectionId        The id to the collection to be renamed.
     * @param collectionNewName The new name of the collection.
     */
    public static void renameCollection(long collectionId, String collectionNewName) {
        // A negative id, a null name or an empty name is a silent no-op.
        if ((collectionId < 0) || (collectionNewName == null) || (collectionNewName.length() <= 0)) {
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        ContentValues contentValues = new ContentValues();
        contentValues.put("collectionName", collectionNewName);
        dbHelper.updateCollection(contentValues, collectionId);
    }

    /**
     * These private helpers only queue a request. The caller's helper.execute() is what runs them.
     */
    private static void reportCorruptContent(final AuthenticationInterface manager, final ServiceHelper helper) {
        CommandPutCorruptContentAndClear commandCorruptContent = new CommandPutCorruptContentAndClear(manager);
        helper.addRequest(commandCorruptContent, null, true);
    }

    private static void reportUserTracking(final AuthenticationInterface manager, final ServiceHelper helper) {
        CommandPutUserTracking commandUserTracking = new CommandPutUserTracking(manager);
        helper.addRequest(commandUserTracking, null, true);
    }

    private static void retrieveResellerDataFromBosh(final AuthenticationInterface manager, final ServiceHelper helper) {
        ServiceCommand commandRetrieveResellerData = new CommandGetResellerInformation(manager);
        helper.addRequest(commandRetrieveResellerData, null, true);
    }

    /**
     * Deletes all comments of a deliverable from data base and writes the current ones.
     *
     * @param deliverable The deliverable which is associated to the comments.
     */
    public static void saveCommentsForDeliverable(Context context, BeanDeliverable deliverable) {

        // The comment list and ids are copied on the calling thread, so the background thread
        // never reads the deliverable's own list.
        final List<BeanComment> Comments = new ArrayList<>(deliverable.getComments());
        final String delvId = deliverable.getDeliverableId();
        final long pkDeliverable = deliverable.getPrimaryKey();

        // This is fire and forget: the method returns before the write happens, and no completion
        // is reported. A read made right after the call may still return the old comments.
        new Thread(new Runnable() {
            @Override
            public void run() {

                DbHelper dbHelper = DbHelper.getInstance();

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();

                try {
                    // Delete and re-insert run in one transaction. A failure part-way rolls back
                    // to the previous comments.
                    dbHelper.deleteComments("deliverableId=?", new String[] { delvId });

                    ContentValues cv = new ContentValues();
                    int counter = 0;
                    for (BeanComment beanComment : Comments) {
                        // The same ContentValues is reused, so it is cleared to keep columns of
                        // one comment from carrying over to the next.
                        cv.clear();

                        if (beanComment != null) {
                            // Non-null comments are numbered consecutively from 0. Null entries
                            // are skipped without using up a number. Example: [c0, null, c1] store
                            // numbers 0 and 1.
                            beanComment.setNumber(counter);
                            beanComment.setDeliverableId(delvId);
                            beanComment.setPrimaryKey(pkDeliverable);

                            HelperBeanToContentValues.fillContentValuesFromComment(cv, beanComment);
                            dbHelper.insertComment(cv);

                            counter++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }).start();


    }

    /**
     * Stores the extract's purchase url in the database.
     *
     * @param pkDeliverable The deliverable's primary key which the extract belongs to.
     * @param extractPurchaseUrl The purchase url.
     */
    public static void saveExtractPurchaseUrl(long pkDeliverable, String extractPurchaseUrl) {
        DbHelper.getInstance().insertExtractPurchaseUrl(pkDeliverable, extractPurchaseUrl);
    }

    /**
     * Searches the database for content which matches the search parameters provided. The listeners will inform about
     * the items found. Thus this method does not return a list of found items.
     *
     * @param rawQueryString            The raw string from the user input field used to search for metadata.
     * @param searchFilter              The parameters defining the desired output. See {@link SearchFilter search filter}.
     * @param searchResultListener      Listener to obtain search results.
     * @param businessServiceListener   The listener to be informed about the callback status of the thread executing the
     *                                  search command.
     */
    public static BusinessCall searchMetaDataBy(String rawQueryString, SearchFilter searchFilter, CommandSearchBy.SearchResultListener searchResultListener, BusinessServiceListener businessServiceListener) {
        ServiceHelper helper = ServiceHelper.getInstance();
        final CommandSearchBy command = new CommandSearchBy(rawQueryString, searchFilter, searchResultListener);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();
        return new BusinessCall(command);
    }

    /**
     * Sends the current reading data of the deliverable to the server.
     *
     * @param deliverable
     * @param tokenConnection
     */
    public static void sendCurrentReadingToServer(BeanDeliverable deliverable, AuthenticationInterface tokenConnection) {

        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        final ServiceCommand command = new CommandPutCurrentReading(tokenConnection, deliverable);
        final ServiceHelper helper = ServiceHelper.getInstance();
        // No listener is given, so the outcome of this upload is not reported to the caller.
        helper.addRequest(command, null, true);
        helper.execute();
    }

    /**
     * Sorts the given list by recent date, most recent first.
     *
     * @param list List to sort
     */
    private static void sortListByRecent(List<BeanDeliverable> list) {
        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "Sorting deliverables by Recent, using recent date (see BeanDeliverable)");
        }
        Collections.sort(list, new Comparator<BeanDeliverable>() {

            @Override
            public int compare(BeanDeliverable lhs, BeanDeliverable rhs) {

                // Explicit comparisons are used instead of subtracting two long dates, which could
                // overflow or lose sign when narrowed to the int result. Most recent comes first.
                // Collections.sort is stable, so items with equal dates keep their query order.
                if (lhs.getRecentDate() < rhs.getRecentDate()) {
                    return 1;
                } else if (lhs.getRecentDate() > rhs.getRecentDate()) {
                    return -1;
                }

                return 0;
            }
        });
    }

    /**
     * Stores the reading changes of a deliverable.
     *
     * @param lastReadingDate     The current date of the change.
     * @param bookmarkPosition    The new bookmark position.
     * @param deliverableToStore        The deliverable for which the bookmark has changed.
     */
    public static void storeDeliverableChanges(long lastReadingDate, String bookmarkPosition, BeanDeliverable deliverableToStore) {
        storeDeliverableChanges(lastReadingDate, bookmarkPosition, null, 0, deliverableToStore);
    }

    /**
     * Stores the reading changes of a deliverable.
     *
     * @param lastReadingDate The current date of the change.
     * @param bookmarkPosition The new bookmark position.
     * @param fonttype The new font type.
     * @param fontsize The new font size.
     * @param deliverableToStore The deliverable whose changes to store.
     */
    public static void storeDeliverableChanges(long lastReadingDate, String bookmarkPosition, String fonttype, int fontsize, BeanDeliverable deliverableToStore) {
        storeDeliverableChanges(lastReadingDate, bookmarkPosition, fonttype, fontsize, 0, 0, deliverableToStore);
    }

    /**
     * Stores the reading changes of a deliverable.
     *
     * @param lastReadingDate The current date of the change.
     * @param bookmarkPosition The new bookmark position.
     * @param fonttype The new font type.
     * @param fontsize The new font size.
     * @param currentPage The new current page.
     * @param pageCount The new page count.
     * @param deliverableToStore The deliverable whose changes to store.
     */
    public static void storeDeliverableChanges(long lastReadingDate, String bookmarkPosition, String fonttype, int fontsize, int currentPage, int pageCount, BeanDeliverable deliverableToStore) {

        ContentValues contentValues = new ContentValues();
        // The bookmark position and last reading date are always written. A null bookmark is
        // stored as NULL.
        contentValues.put("bookmarkPosition", bookmarkPosition);
        contentValues.put("lastReadingDate", lastReadingDate);

        // Only negative values leave currentPage and pageCount untouched. The shorter overloads
        // pass 0 for both, so they also write 0 to these columns.
        if (currentPage >= 0) {
            contentValues.put("currentPage", currentPage);
        }

        if (pageCount >= 0) {
            contentValues.put("pageCount", pageCount);
        }

        // A font size of 0 or less, as passed by the shortest overload, leaves the stored size
        // unchanged. A null font type likewise leaves the stored type unchanged.
        if (fontsize > 0) {
            contentValues.put("fontSize", fontsize);
        }

        if (fonttype != null) {
            contentValues.put("fontType", fonttype);
        }

        DbHelper dbHelper = DbHelper.getInstance();
        dbHelper.updateDeliverable(contentValues, deliverableToStore.getPrimaryKey());
    }

    /**
     * Synchronizes all metadata with the default amount of recommendations.
     *
     * @param businessServiceListener
     * @param manager
     * @return
     */
    public static BusinessCall synchronizeAllMetaData(BusinessServiceListener businessServiceListener, final AuthenticationInterface manager, LocalContentListener localContentConnection, boolean onlyNewCovers, boolean retreiveTeaser) {
        // The last argument is an int, so this resolves to the overload at 2021, not to the one
        // taking clearDefaultCovers. Reseller data is therefore not fetched on this path.
        return synchronizeAllMetaData(businessServiceListener, manager, localContentConnection, onlyNewCovers, retreiveTeaser, DEFAULT_AMOUNT_OF_RECOMMENDATIONS_TO_LOAD);
    }

    /**
     * Synchronizes all metadata with the default amount of recommendations.
     *
     * @param businessServiceListener
     * @param manager
     * @param onlyNewCovers
     * @param retreiveTeaser
     * @param clearDefaultCovers
     * @return the BusinessCall.
     */
    public static BusinessCall synchronizeAllMetaData(BusinessServiceListener businessServiceListener, final AuthenticationInterface manager, LocalContentListener localContentConnection, boolean onlyNewCovers, boolean retreiveTeaser, boolean clearDefaultCovers) {
        // This resolves to the seven-argument overload, which in turn adds shouldShowLogin = true.
        return synchronizeAllMetaData(businessServiceListener, manager, localContentConnection, onlyNewCovers, retreiveTeaser, clearDefaultCovers, DEFAULT_AMOUNT_OF_RECOMMENDATIONS_TO_LOAD);
    }
    /**
     * Synchronize all metadata. This method is equal to:
     *
     * <pre>
     * synchronizeAllMetaData(businessServiceListener, manager, localContentConnection, clearCoverImages, retreiveTeaser, clearDefaultCovers, recommendationsCount, true)
     * </pre>
     *
     * @param businessServiceListener {@link BusinessServiceListener} for the {@link CommandGetAllMetadata} command
     * @param manager {@link AuthenticationInterface}
     * @param localContentConnection {@link LocalContentListener} passed to {@link CommandGetAllMetadata}
     * @param clearCoverImages whether cover images should be cleared.
     * @param retreiveTeaser not used.
     * @param clearDefaultCovers whether default covers should be cleared.
     * @param recommendationsCount  Number of recommendations to request.
     * @return
     * @see #synchronizeAllMetaData(BusinessServiceListener, AuthenticationInterface, LocalContentListener, boolean, boolean, boolean, int, boolean)
     */
    public static BusinessCall synchronizeAllMetaData(BusinessServiceListener businessServiceListener, final AuthenticationInterface manager, LocalContentListener localContentConnection, boolean clearCoverImages, boolean retreiveTeaser, boolean clearDefaultCovers, int recommendationsCount) {
        return synchronizeAllMetaData(businessServiceListener, manager, localContentConnection, clearCoverImages, retreiveTeaser, clearDefaultCovers, recommendationsCount, true);
    }

    /**
     * Synchronize all metadata and queue the pending uploads and reports.
     *
     * @param businessServiceListener    {@link BusinessServiceListener} for the {@link CommandGetAllMetadata} command
     * @param manager                    {@link AuthenticationInterface}
     * @param localContentConnection     {@link LocalContentListener} passed to {@link CommandGetAllMetadata}
     * @param clearCoverImages           whether cover images should be cleared.
     * @param retreiveTeaser             not used.
     * @param clearDefaultCovers         whether default covers should be cleared.
     * @param recommendationsCount       Number of recommendations to request.
     * @param shouldShowLogin            passed to {@link CommandGetAllMetadata}.
     * @return the BusinessCall, or null if the user is not authenticated
     */
    public static BusinessCall synchronizeAllMetaData(BusinessServiceListener businessServiceListener, final AuthenticationInterface manager, LocalContentListener localContentConnection, boolean clearCoverImages, boolean retreiveTeaser, boolean clearDefaultCovers, int recommendationsCount, boolean shouldShowLogin) {
        // Without a token and without a refresh token, nothing is queued and null is returned. The
        // listener hears of it only when a network connection exists. Offline, the call silently
        // returns null.
        if (!manager.isAuthenticated() && !manager.hasRefreshToken()) {
            // Report the failure only if a network connection is available
            if (NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false)) {
                final BackendUnauthorizedException error = new BackendUnauthorizedException("oAuth Token or oAuth Secret is not set.");
                businessServiceListener.onCallFailed(error);
            }
            return null;
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandGetAllMetadata(manager, localContentConnection, clearCoverImages, clearDefaultCovers, recommendationsCount, shouldShowLogin);
        // The metadata request is queued first and the follow-up jobs after it. All of them are
        // started by the single execute below.
        helper.addRequest(command, businessServiceListener, true);

        // Only this overload also fetches reseller data. The follow-up jobs are queued with a null
        // listener, so their results are not passed back to the caller.
        retrieveResellerDataFromBosh(manager, helper);
        uploadPendingCovers(manager, helper);
        reportCorruptContent(manager, helper);
        uploadPendingAcsmFiles(manager, helper);
        reportUserTracking(manager, helper);

        helper.execute();

        return new BusinessCall(command);

    }

    /**
     * This variant builds the shorter CommandGetAllMetadata and queues no reseller retrieval. The
     * five-flag overload whose last argument is an int ends up here.
     */
    public static BusinessCall synchronizeAllMetaData(BusinessServiceListener businessServiceListener, final AuthenticationInterface manager, LocalContentListener localContentConnection, boolean onlyNewCovers, boolean retreiveTeaser, int recommendationCount) {

        if (!manager.isAuthenticated() && !manager.hasRefreshToken()) {
            // Report the failure only if a network connection is available
            if (NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), false)) {
                final BackendUnauthorizedException error = new BackendUnauthorizedException("oAuth Token or oAuth Secret is not set.");
                businessServiceListener.onCallFailed(error);
            }
            return null;
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandGetAllMetadata(manager, localContentConnection, onlyNewCovers, recommendationCount);
        helper.addRequest(command, businessServiceListener, true);

        uploadPendingCovers(manager, helper);
        reportCorruptContent(manager, helper);
        uploadPendingAcsmFiles(manager, helper);
        reportUserTracking(manager, helper);

        helper.execute();

        return new BusinessCall(command);

    }

    /**
     * Sends the user data of a {@linkplain BeanDeliverable deliverable} to the server.
     *
     * @param deliverable
     * @param tokenConnection
     */
    public static void synchronizeDeliverableUserData(final BeanDeliverable deliverable, final AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandPutDeliverableSyncData(tokenConnection, deliverable);
        // A retry count of 1 means one failure triggers one full synchronizeUserData, with this
        // same listener. A second failure finds the count at 0 and stops. The retry sends all user
        // data, not just this deliverable.
        helper.addRequest(command, new OnBooksSynchronizedListener(tokenConnection, 1), true);
        helper.execute();
    }

    /**
     * Synchronizes all user data to the platform.
     *
     * @param businessServiceListener
     * @return
     */
    static BusinessCall synchronizeUserData(BusinessServiceListener businessServiceListener, final AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandSynchronizeServerPut(tokenConnection);
        helper.addRequest(command, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(command);
    }

    public static BusinessCall putRatingFeedback(int ratingProposition, BusinessServiceListener listener, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandPutRatingFeedback(tokenConnection, ratingProposition);
        helper.addRequest(command, listener, true);
        helper.execute();
        return new BusinessCall(command);
    }

    public static BusinessCall getClientConfig(BusinessServiceListener listener, AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceHelper helper = ServiceHelper.getInstance();

        ServiceCommand command = new CommandGetClientConfig(tokenConnection);
        helper.addRequest(command, listener, true);
        helper.execute();
        return new BusinessCall(command);
    }

    /**
     * Updates deliverable cover. The cover is synchronized immediately only for non-offline eData and if a network
     * connection is available.
     *
     * @param deliverable  The existing deliverable to change entries.
     * @param newCoverPath The new cover path.
     */
    public static BusinessCall updateDeliverableCoverImage(BeanDeliverable deliverable, String newCoverPath, final AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        boolean isSyncronizedImmediately;
        // Offline eData is never synchronized immediately. Other content is synchronized
        // immediately only when a connection exists. Deferred covers are sent by the pending-cover
        // upload that synchronizeAllMetaData queues.
        if (deliverable.isOfflineEdata() || !NetworkUtils.hasNetworkConnection(Globals.getApplicationContext(), true)) {
            isSyncronizedImmediately = false;
        } else {
            isSyncronizedImmediately = true;
        }
        ServiceCommand updateCover = new CommandUpdateDeliverableCover(tokenConnection, deliverable, newCoverPath, isSyncronizedImmediately);
        ServiceHelper helper = ServiceHelper.getInstance();
        helper.addRequest(updateCover, null, true);
        helper.execute();
        return new BusinessCall(updateCover);
    }

    /**
     * Change one of deliverable's metadata.
     *
     * @param deliverable The deliverable which metadata should be changed.
     * @param title       The new title.
     * @param authorName  The new name of the author.
     * @param publishing  The new publishing.
     * @param newCoverPath The new cover path.
     * @return
     */
    public static BusinessCall updateDeliverableMetadata(BeanDeliverable deliverable, String title, String authorName, String publishing, String newCoverPath, BusinessServiceListener businessServiceListener, final AuthenticationInterface tokenConnection) {
        if (tokenConnection == null) {
            throw new IllegalArgumentException("tokenconnection is not allowed to be null");
        }

        ServiceCommand commmand = new CommandUpdateDeliverableMetadata(tokenConnection, deliverable, title, authorName, publishing, newCoverPath);
        ServiceHelper helper = ServiceHelper.getInstance();
        helper.addRequest(commmand, businessServiceListener, true);
        helper.execute();

        return new BusinessCall(commmand);
    }

    /**
     * Updates a dogear in the database. The dogear has to exist before and/or has
     * to carry a primary key.
     *
     * @param dogear The updated dogear, which has to carry a primary key.
     * @return The count of rows updated in the database, or -1 if the dogear is missing or has no primary key.
     */
    public static int updateDogear(BeanDogear dogear) {
        int noOfUpdatedRows;
        // -1 signals a null dogear or one without a primary key. 0 would mean the update ran but
        // matched no row.
        if (dogear == null || dogear.getPrimaryKey() == -1) {
            noOfUpdatedRows = -1;
        } else {
            ContentValues contentValues = new ContentValues();
            HelperBeanToContentValues.fillContentValuesFromDogear(contentValues, dogear);
            long dogearKey = dogear.getPrimaryKey();

            DbHelper dbHelper = DbHelper.getInstance();
            noOfUpdatedRows = dbHelper.updateDogear(contentValues, dogearKey);
        }

        return noOfUpdatedRows;
    }

    private static void uploadPendingAcsmFiles(final AuthenticationInterface manager, final ServiceHelper helper) {
        CommandUploadPendingAcsmFiles cUploadPendingAcsm = new CommandUploadPendingAcsmFiles(manager);
        helper.addRequest(cUploadPendingAcsm, null, true);
    }

    /**
     * Uploads all pending deliverable covers to the server.
     */
    private static void uploadPendingCovers(final AuthenticationInterface manager, final ServiceHelper helper) {
        // This command variant is queued with every full metadata sync in synchronizeAllMetaData.
        CommandUpdateDeliverableCover updatePendingCommand = new CommandUpdateDeliverableCover(manager, true);
        helper.addRequest(updatePendingCommand, null, true);
    }


    /**
     * Starts the given reseller configuration command.
     *
     * @param serviceCommand
     * @return
     */
    public static BusinessCall loadResellerConfiguration(ServiceCommand serviceCommand, BusinessServiceListener businessServiceListener) {
        // The command is supplied by the caller. Its result goes to businessServiceListener.
        ServiceHelper helper = ServiceHelper.getInstance();

        helper.addRequest(serviceCommand, businessServiceListener, true);

        helper.execute();
        return new BusinessCall(serviceCommand);
    }

    /**
     * simple helper method to create (select, delete) clauses with variables<p/>
     *
     * e.g. name IN (?,?)
     *
     * @param dbFilter the name of the filter WITHOUT any brackets
     * @param idList the list of ids
     * @return returns a where clause with given amount of variables, depending on given idList.length
     */
    public static String createWhereClause(String dbFilter, String[] idList) {
        StringBuilder sb = new StringBuilder(dbFilter);
        sb.append(" in (");
        // One placeholder is always written before the loop, so the placeholder count is max(1,
        // number of ids). Example: ("deliverableId", 3 ids) gives "deliverableId in (?,?,?)". The
        // caller must bind exactly that many arguments.
        sb.append("?");
        for (int i = 1; i < idList.length; i++) {
            sb.append(",?");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * simple helper method to create (select, delete) clauses with variables<p/>
     *
     * e.g. name IN (?,?)
     *
     * @param dbFilter the name of the filter WITHOUT any brackets
     * @param idList the list of ids
     * @return returns a where clause with given amount of variables, depending on given idList.size()
     */
    public static String createWhereClause(String dbFilter, List<String> idList) {
        StringBuilder sb = new StringBuilder(dbFilter);
        sb.append(" in (");
        // Same rule as the array variant: max(1, idList.size()) placeholders. Example: 2 ids give
        // "name in (?,?)".
        sb.append("?");
        for (int i = 1; i < idList.size(); i++) {
            sb.append(",?");
        }
        sb.append(")");
        return sb.toString();
    }

    /*
     * Private Classes
     */
    private static class OnBooksSynchronizedListener implements BusinessServiceListener {

        private static final String TAG = OnBooksSynchronizedListener.class.getSimpleName();

        /**
         * Kept so a failed call can re-issue the full sync with the same authentication.
         * syncRetries is the number of retries left.
         */
        private final AuthenticationInterface tokenConnection;
        private int syncRetries;

        public OnBooksSynchronizedListener(AuthenticationInterface tokenConnection, int syncRetries) {
            this.tokenConnection = tokenConnection;
            this.syncRetries = syncRetries;
        }

        @Override
        public void onCallFailed(Throwable fail) {
            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "Synchronization of ebook data failed.");
            }
            // The count is decremented before the call is re-issued, because the re-issued call
            // reports back to this same listener. That bounds the retries to the initial count.
            if (syncRetries > 0) {
                syncRetries--;
                DataFacade.synchronizeUserData(this, tokenConnection);
            }
        }

        @Override
        public void onCallFinished() {
            if (Globals.DEBUG_MODE) {
                Log.d(TAG, "ebook data successfully synchronized.");
            }
        }
    }
}
