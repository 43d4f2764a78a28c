package com.meldalio;

import android.content.Context;

import com.meldalio.commons.exceptions.DuplicateShelfNameException;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;

import java.util.List;

/**
 * Shelves are addressed by name in most methods here, and items by id strings. Only
 * insertOrUpdateShelf, updateShelfName and updateShelvesNames declare the checked
 * DuplicateShelfNameException, so callers that rename or insert shelves must handle it, while the
 * delete and query methods report outcomes through their boolean, count or list results. The
 * varargs form of updateShelvesNames also accepts zero shelves. getShelfByType has two overloads:
 * one filters by type alone, the other also by sync date and deleted flag.
 */
public interface AbstractShelvesDbAdapter {

	/**
	 * Add shelf with passed {@code shelfName}. Shelf would return with added item's ids.
	 *
	 * @param shelfName a shelf name wherein items should be added
	 * @param shelfItems a list with shelf items to add
	 *
	 * @return the shelf with the added items
	 */
	Shelf addItemsToShelf(String shelfName, List<ShelfItem> shelfItems);

	/**
	 * Deletes all default shelves of {@code shelfType}, and their items.
	 *
	 * @param shelfType The type of the shelves to be deleted.
	 */
	void deleteDefaultShelves(Shelf.ShelfType shelfType);

	/**
	 * Delete group names {@code groupNames} of the shelf with the name {@code shelfName}.
	 *
	 * @param shelfName The name of the shelf from which to delete items.
	 * @param groupNames The names of the group to delete.
	 *
	 * @return true, if the removal was successful
	 *
	 */
	boolean deleteGroupsFromShelf(String shelfName, List<String> groupNames);

	/**
	 * Delete items from every shelfs
	 *
	 * @param itemIds The ids of items list to delete from all shelfs.
	 *
	 * @return true, if the removal was successful
	 *
	 */
	boolean deleteItemsFromDevice(List<String> itemIds);

	/**
	 * Delete items with the {@code itemsWithIdIds} from the shelf with the name {@code shelfName}.
	 *
	 * @param shelfName The name of the shelf from which to delete items.
	 * @param itemsWithIdIds The list of the items' ids to be deleted from shelf.
	 *
	 * @return true, if the removal was successful
	 *
	 */
	boolean deleteItemsFromShelf(String shelfName, List<String> itemsWithIdIds);

	/**
	 * Delete items from every shelfs
	 *
	 * @param itemIds The ids of items list to delete from all shelfs.
	 *
	 * @return true, if the removal was successful
	 *
	 */
	boolean deleteItemsFromShelves(List<String> itemIds);

	/**
	 * Delete the shelf with the name shelfName.
	 *
	 * @param shelfName The name of the shelf to delete.
	 *
	 * @return true, if the removal was successful
	 */
	boolean deleteShelf(String shelfName);

	/**
	 * Deletes all shelves by shelfNames.
	 *
	 * @param shelfNames The names of the shelves to delete.
	 *
	 * @return true, if the removal was successful
	 *
	 */
	boolean deleteShelves(List<String> shelfNames);

	/**
	 * Get number of custom shelves with given shelf type
	 *
	 * @return number of custom shelves of specific ShelfType
	 */
	int getCustomShelvesCount(Shelf.ShelfType shelfType, String defaultMediaType);

	/**
	 * Get number of default shelves with given shelf type
	 *
	 * @return number of default shelves of specific ShelfType
	 */
	int getDefaultShelvesCount(Shelf.ShelfType shelfType);

	/**
	 * Gets default shelves list.
	 *
	 * @param type the type of the {@link com.meldalio.commons.model.Shelf}
	 *
	 * @return default shelves list.
	 */
	List<Shelf> getDefaultShelvesForMediaType(final Shelf.ShelfType type, final boolean onefile);

	/**
	 * Return list of shelf by type and ids shelves.
	 *
	 * @param typeIdentifier The name of the shelf type.
	 *
	 * @return A list of shelves.
	 */
	List<Shelf> getListShelvesByType(List<String> typeIdentifier);

	/**
	 * Return the shelf with the name shelfName.
	 *
	 * @param shelfName The name of the shelf to find.
	 *
	 * @return A Shelf if it exists, null otherwise.
	 */
	Shelf getShelf(String shelfName);

	/**
	 * Return the shelf with the same shelf type.
	 *
	 * @param typeIdentifier the shelf type to find
	 *
	 * @return The shelf of the given type.
	 */

	Shelf getShelfByType(Shelf.ShelfType typeIdentifier);

	/**
	 * Returns shelf by type and last synchronization date
	 *
	 * @return the shelf
	 */
	Shelf getShelfByType(Shelf.ShelfType shelfType, String syncDate, boolean isDeleted);

	/**
	 * Return the shelf items associated with the specific shelf.
	 *
	 * @param shelfName The shelf name to find associated items.
	 *
	 * @return A list of ShelfItems, empty list it no item could be found
	 */
	List<ShelfItem> getShelfItems(String shelfName);

	/**
	 * Return the shelf items for group
	 *
	 * @param shelfName The shelf name to find associated items.
	 * @param groupName the name of the group
	 *
	 * @return The list of items' ids belonged to the current group
	 */
	List<String> getShelfItemsForGroup(String shelfName, String groupName);

	/**
	 * Get the list of shelves with the same shelf type.
	 *
	 * @param type the shelf type to find
	 *
	 * @param lastSyncDate time of last synchronization that returned shelves will match
	 *
	 * @return A list of shelves, empty list it no shelf could be found
	 */
	List<Shelf> getShelvesByType(
		Shelf.ShelfType type, boolean isDeleted, String lastSyncDate
	);

	/**
	 * Adds a new shelf - or if id is not null tries to update shelf by given (shelf's id).
	 *
	 * @param shelf A shelf to update new data
	 *
	 * @return the result of the insert or update
	 *
	 * @throws DuplicateShelfNameException if you try to updating a shelf with a name that
	 *             already exists.
	 */
	long insertOrUpdateShelf(Shelf shelf) throws DuplicateShelfNameException;

	/**
	 * Update the shelf with the current shelfName to have a new value specified with newName.
	 *
	 * @param currentName Name of the shelf to update.
	 * @param newName New value of the name.
	 *
	 * @return true, if the update was successful
	 *
	 * @throws DuplicateShelfNameException if you try to updating a shelf with a name that
	 *         already exists.
	 */
	boolean updateShelfName(String currentName, String newName)
		throws DuplicateShelfNameException;

	/**
	 * Update names of the shelves set.
	 *
	 * @param context the context
	 * @param shelves the shelves
	 *
	 * @return true, if the update was successful
	 *
	 * @throws DuplicateShelfNameException if a shelf name already exists
	 */
	boolean updateShelvesNames(Context context, Shelf... shelves)
		throws DuplicateShelfNameException;

}
