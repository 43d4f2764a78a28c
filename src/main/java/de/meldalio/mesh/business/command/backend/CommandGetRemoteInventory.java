/*
 * Fetches the purchase inventory delta from the proxy and writes it into the local SQLite database
 * inside one transaction. execute requests the inventory, retrying once after notifying the token
 * manager when the request is rejected as unauthorized, then parses the JSON into publishing
 * containers. writeToContentProvider applies every deletion container first. It then handles each
 * remaining container: it removes stale local extract data, writes the publishing row and its
 * deliverables with their author links, then the publishing authors and the reseller associations.
 * Cached cover bitmaps of deliverables whose cover timestamp grew are evicted before the
 * deliverable row is overwritten.
 */
package de.meldalio.mesh.business.command.backend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalio.commons.commands.ServerResponse;
import com.meldalio.commons.commands.ServiceCommand;
import com.meldalio.commons.exceptions.BackendException;
import com.meldalio.commons.exceptions.BackendResponseException;
import com.meldalio.commons.exceptions.BackendUnauthorizedException;
import com.meldalio.commons.interfaces.AuthenticationInterface;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.command.local.CleaningCommandDeleteLocalDeliverable;
import de.meldalio.mesh.business.http.HttpUtils;
import de.meldalio.mesh.business.http.LastModifiedTimestampManager;
import de.meldalio.mesh.business.http.ProxyConnector;
import de.meldalio.mesh.business.interfaces.LocalContentListener;
import de.meldalio.mesh.business.json.DeliverableContentValues;
import de.meldalio.mesh.business.json.JsonParser;
import de.meldalio.mesh.business.json.PublishingDeliverableContentValues;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * <p>
 * Retrieves data from a purchase inventory.
 * </p>
 */
public class CommandGetRemoteInventory implements ServiceCommand {

	private static final String TAG = CommandGetRemoteInventory.class
			.getSimpleName();
	private final AuthenticationInterface tokenManager;
	/**
	 * Passed to HttpUtils.createHeaderList on each inventory request; it is read once at
	 * construction and stays null in demo mode.
	 */
	private String lastModifiedTimeStamp = null;
	/**
	 * Assigned at the start of execute and read by the write helpers and the author lookup, so
	 * those only work after execute has set it.
	 */
	private DbHelper dbHelper;
	private final LocalContentListener localContentConnection;
	private final boolean shouldShowLogin;

	/**
	 * constructor
	 *
	 * @param tokenManager
	 *            the AuthenticationTokenManager for Http calls
	 * @param localContentConnection
	 *            the LocalContentConnection to delete local data
	 * @param shouldShowLogin
	 *            if set to true the user will asked for login credentials in
	 *            case the bearer token is invalid/expired
	 */
	public CommandGetRemoteInventory(AuthenticationInterface tokenManager,
			LocalContentListener localContentConnection,
			boolean shouldShowLogin) {
		this.tokenManager = tokenManager;
		this.localContentConnection = localContentConnection;
		// Demo mode never uses the stored inventory timestamp, so its requests carry a null
		// timestamp.
		if (!tokenManager.isDemoMode()) {
			lastModifiedTimeStamp = LastModifiedTimestampManager
					.getInventoryTimestamp();
		} else {
			lastModifiedTimeStamp = null;
		}
		this.shouldShowLogin = shouldShowLogin;
	}

	/**
	 * Compares the stored coverLastModified of the deliverable with the incoming one and, when the
	 * incoming value is newer, evicts the stored front and scaled cover URLs from the
	 * BitmapManager cache. Example: stored 1000 and incoming 2000 evicts both URLs; incoming 1000,
	 * no stored row, or a stored value of 0 leaves the cache alone. When a stored value above zero
	 * exists, contentValues must carry coverLastModified, because the Long is unboxed.
	 */
	private void
			cleanUnneededCovers(ContentValues contentValues, String deliverableId) {
		if (contentValues == null) {
			throw new IllegalArgumentException(
					"Parameter contentValues is not allowed to be null");
		}
		String[] columns = {
				"_id", "coverLastModified",
				"scaledCoverUrl",
				"frontCoverUrl" };
		String selection = "deliverableId=?";
		String[] selectionArg = { deliverableId };
		DbHelper dbHelper = DbHelper.getInstance();
		Cursor cursor = dbHelper.getReadableDatabase().query(
				"deliverables", columns, selection,
				selectionArg, null, null, null);
		long lastCoverLastModified = 0;
		String scaledCoverUrl = null;
		String frontCoverUrl = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndexOrThrow("_id");
			// A row whose _id is -1 is handled like a missing row, leaving the stored timestamp at
			// 0 so nothing is evicted.
			if (cursor.getLong(columnIndex) != -1) {
				columnIndex = cursor
						.getColumnIndexOrThrow("coverLastModified");
				lastCoverLastModified = cursor.getLong(columnIndex);
				columnIndex = cursor
						.getColumnIndexOrThrow("scaledCoverUrl");
				scaledCoverUrl = cursor.getString(columnIndex);
				columnIndex = cursor
						.getColumnIndexOrThrow("frontCoverUrl");
				frontCoverUrl = cursor.getString(columnIndex);
			}
		}
		cursor.close();

		// Zero means no usable stored timestamp, so the incoming value is not even read.
		if (lastCoverLastModified > 0) {
			long newCoverLastModified = contentValues
					.getAsLong("coverLastModified");
			if (newCoverLastModified > lastCoverLastModified) {
				if (Globals.DEBUG_MODE) {
					Log.d(getClass().getSimpleName(),
							"Remove cached cover for a deliverable to trigger a BOSH request for an updated cover");
				}
				if (frontCoverUrl != null) {
					BitmapManager.getInstance().removeEntry(frontCoverUrl);
				}
				if (scaledCoverUrl != null) {
					BitmapManager.getInstance().removeEntry(scaledCoverUrl);
				}
			}
		}
	}

	@Override
	public void cleanupAndClose() {
		// NOP
	}

	/**
	 * Deletes the locally stored deliverable for this id through
	 * CleaningCommandDeleteLocalDeliverable with its third argument set to true, and reports
	 * whether that succeeded. A BackendException is logged and yields false, which makes
	 * writeToContentProvider skip importing that container.
	 */
	private boolean cleanUpExtractData(String deliverableId) {
		boolean success = false;
		BeanDeliverable deliverable = DataFacade
				.getDeliverable(deliverableId);
		CleaningCommandDeleteLocalDeliverable command = new CleaningCommandDeleteLocalDeliverable(
				deliverable, localContentConnection, true);
		try {
			success = command.executeCommand();
		} catch (BackendException e) {
			Utils.logErrorMessage(
					CommandGetRemoteInventory.class.getSimpleName(),
					"Error while deleting local content", e);
		}
		return success;
	}

	/**
	 * Removes each listed deliverable that exists locally; ids without a stored deliverable are
	 * skipped, and a failure on one id is logged without stopping the others.
	 */
	private void deleteItems(ArrayList<String> deliverableIds) {
		for (String deliverableId : deliverableIds) {
			BeanDeliverable deliverable = DataFacade
					.getDeliverable(deliverableId);
			if (deliverable != null) {
				CleaningCommandDeleteLocalDeliverable command = new CleaningCommandDeleteLocalDeliverable(
						deliverable, localContentConnection);
				try {
					command.executeCommand();
				} catch (BackendException e) {
					Utils.logErrorMessage(TAG,
							"Error while deleting local content", e);
				}
			}
		}
	}

	@Override
	public void execute() throws BackendException {
		dbHelper = DbHelper.getInstance();
		// Runs before the request, so it takes effect even if the fetch or the parsing fails
		// afterwards.
		dbHelper.insertDefaultResellerData();
		String jsonResponse;
		try {
			jsonResponse = getInventoryFromProxy();
		} catch (BackendUnauthorizedException e) {
			tokenManager.onAuthenticationFailed(shouldShowLogin);
			jsonResponse = getInventoryFromProxy();
		}

		try {
			List<PublishingDeliverableContentValues> inventoryContentValues = JsonParser
					.getContentValuesFromInventoryJson(jsonResponse,
							tokenManager.isDemoMode());
			// A null parse result writes nothing and opens no transaction.
			if (inventoryContentValues != null) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// insert data from the inventory service in a transaction
				db.beginTransaction();
				// If writeToContentProvider throws, setTransactionSuccessful is skipped and
				// endTransaction rolls back what was written inside the transaction.
				try {
					writeToContentProvider(inventoryContentValues,
							tokenManager.isDemoMode());
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction(); // Make sure the changes get rolled back
				}
			}
		} catch (JSONException e) {
			// Parse failures reach the caller as a BackendResponseException.
			throw new BackendResponseException(e);
		}

	}

	/**
	 * Sends a GET to the inventory delta URL with headers built from the token manager and the
	 * stored timestamp, passes the response to HttpUtils.checkServerResponse, and returns the body
	 * text. Because the headers are built on every call, the retry in execute picks up whatever
	 * state onAuthenticationFailed left in the token manager.
	 */
	private String getInventoryFromProxy() throws BackendException {
		String url = CommunicationProperties.getInstance().getInventoryDeltaUrl();

		if (Globals.DEBUG_MODE) {
			Log.v(TAG, "get inventory - url: " + url);
		}

		ProxyConnector httpClient = ProxyConnector.getInstance();
		List<Header> headerList = HttpUtils.createHeaderList(tokenManager,
				lastModifiedTimeStamp, true, true);
		if (Globals.DEBUG_MODE) {
			Log.v(TAG, "headers: " + Arrays.toString(headerList.toArray()));
		}
		ServerResponse serverResponse = httpClient.get(url, headerList);

		if (Globals.DEBUG_MODE) {
			Log.v(TAG, "rs: " + serverResponse.getResult());
		}
		HttpUtils.checkServerResponse(serverResponse, url);
		return serverResponse.getResult();
	}

	/**
	 * Called after insertAuthor returned -1. Builds a WHERE clause from whichever of name,
	 * firstname, lastname and biography the values carry, joined with AND in that fixed order, and
	 * returns the _id of the first matching author row. Example: values with only firstname and
	 * lastname give "firstname=? AND lastname=? " with arguments [firstname, lastname]. The order
	 * of authorColumnValues must stay in step with the placeholders.
	 */
	private long getPrimaryKeyForExistingAuthor(ContentValues authorOfPublishing) {
		String[] projection = { "_id" };
		StringBuffer selection = new StringBuffer();
		List<String> authorColumnValues = new ArrayList<String>();

		boolean firstEntry = true;
		if (authorOfPublishing.containsKey("name")) {
			authorColumnValues.add(authorOfPublishing
					.getAsString("name"));
			selection.append("name").append("=? ");

			firstEntry = false;
		}
		if (authorOfPublishing.containsKey("firstname")) {
			authorColumnValues.add(authorOfPublishing
					.getAsString("firstname"));
			if (!firstEntry) {
				selection.append("AND ");
			}
			firstEntry = false;
			selection.append("firstname").append("=? ");
		}
		if (authorOfPublishing.containsKey("lastname")) {
			authorColumnValues.add(authorOfPublishing
					.getAsString("lastname"));
			if (!firstEntry) {
				selection.append("AND ");
			}
			firstEntry = false;
			selection.append("lastname").append("=? ");
		}
		if (authorOfPublishing.containsKey("biography")) {
			authorColumnValues.add(authorOfPublishing
					.getAsString("biography"));
			if (!firstEntry) {
				selection.append("AND ");
			}
			// Biography is the last column checked, so firstEntry needs no update here.
			selection.append("biography").append("=? ");
		}
		long primaryKey;
		String[] selectionArgs = new String[authorColumnValues.size()];
		selectionArgs = authorColumnValues.toArray(selectionArgs);
		Cursor cursorPrimaryKey = dbHelper.selectAuthor(projection,
				selection.toString(), selectionArgs);
		cursorPrimaryKey.moveToFirst();
		primaryKey = cursorPrimaryKey.getLong(cursorPrimaryKey
				.getColumnIndex("_id"));
		cursorPrimaryKey.close();
		return primaryKey;
	}

	/**
	 * Returns the simple class name, so every instance of this command shares one identifier.
	 */
	@Override
	public String getUniqueIdentifier() {
		return CommandGetRemoteInventory.class.getSimpleName();
	}

	/**
	 * Links each author to the deliverable, inserting the author or looking up the existing row's
	 * _id when insertAuthor returns -1. For EDATA the deliverable's previous author links are
	 * removed first. EDATA and EXTRACT relations carry the publishing key; all other types store
	 * -1 for it. A null list writes nothing.
	 */
	private void writeDeliverableAuthors(List<ContentValues> deliverableAuthors,
			long primaryKeyOfDeliverable, long primaryKeyOfPublishing,
			PublishingType type) {
		if (deliverableAuthors != null) {
			// For EDATA deliverables all old links from the deliverable
			// to its authors are removed before the new ones are added.
			if (type == PublishingType.EDATA) {
				dbHelper.deleteEdataAuthorsAndRelations(primaryKeyOfDeliverable);
			}
			for (ContentValues authorOfDeliverable : deliverableAuthors) {
				// write data of author to the database
				long primaryKeyOfAuthor = dbHelper
						.insertAuthor(authorOfDeliverable);
				if (primaryKeyOfAuthor == -1) {
					// author data already exists, we need to figure out
					// _ID of author
					primaryKeyOfAuthor = getPrimaryKeyForExistingAuthor(authorOfDeliverable);
				}

				// establish relation between author an deliverable
				// and add it to database
				ContentValues allrelationContentValues = new ContentValues();

				if (type == PublishingType.EDATA
						|| type == PublishingType.EXTRACT) {
					allrelationContentValues.put(
							"fkeyPublishing",
							primaryKeyOfPublishing);
				} else {
					// default fkey set to -1 as value does not make any sense
					// here!
					allrelationContentValues.put(
							"fkeyPublishing", -1);
				}
				allrelationContentValues.put(
						"fkeyAuthor", primaryKeyOfAuthor);
				allrelationContentValues.put(
						"fkeyDeliverable",
						primaryKeyOfDeliverable);

				dbHelper.writeAllAuthorPublishingRelation(allrelationContentValues);
			}

		}
	}

	/**
	 * Writes every deliverable of one publishing, filling cover URLs the deliverable lacks from
	 * the publishing values, then stores the row and, when the write returned a key other than -1,
	 * its author links. The back cover is copied only together with an inherited scaled cover, so
	 * a deliverable with its own scaledCoverUrl does not receive the publishing's backCoverUrl.
	 */
	private void writeDeliverableContentValues(
			List<DeliverableContentValues> deliverableContentValues,
			long primaryKeyOfPublishing, ContentValues publishingContentValues,
			List<String> pendingUploadsAcsm, boolean isDemoMode) {
		int pType = publishingContentValues
				.getAsInteger("type");
		PublishingType publishingType = PublishingType.fromInt(pType);
		String publishingId = publishingContentValues.getAsString("publishingId");
		String publishingScaledCoverUrl = null;
		if (publishingContentValues.containsKey("scaledCoverUrl")) {
			publishingScaledCoverUrl = publishingContentValues
					.getAsString("scaledCoverUrl");
		}
		String publishingFrontCoverUrl = null;
		if (publishingContentValues.containsKey("frontCoverUrl")) {
			publishingFrontCoverUrl = publishingContentValues
					.getAsString("frontCoverUrl");
		}
		String publishingBackCoverUrl = null;
		if (publishingContentValues.containsKey("backCoverUrl")) {
			publishingBackCoverUrl = publishingContentValues
					.getAsString("backCoverUrl");
		}

		for (DeliverableContentValues deliverable : deliverableContentValues) {
			ContentValues contentValues = deliverable.getDeliverableContentValues();
			String deliverableId = contentValues.getAsString("deliverableId");
			// Must run before writeDeliverable, because it reads the previously stored cover URLs
			// and timestamp for comparison.
			cleanUnneededCovers(contentValues, deliverableId);
			if (!contentValues.containsKey("scaledCoverUrl") && publishingScaledCoverUrl != null) {
				contentValues.put("scaledCoverUrl", publishingScaledCoverUrl);
				if (publishingBackCoverUrl != null) {
					contentValues.put("backCoverUrl", publishingBackCoverUrl);
				}
			}
			if (!contentValues.containsKey("frontCoverUrl") && publishingFrontCoverUrl != null) {
				contentValues.put("frontCoverUrl", publishingFrontCoverUrl);
			}

			// Every deliverable written in demo mode is marked as demo content.
			if (isDemoMode) {
				contentValues.put("demoContent", true);
			}

			if (!pendingUploadsAcsm.isEmpty()) {
				// Deliverable is not allowed to provide the format information
				// as long there is a pending ACSM upload
				if (pendingUploadsAcsm.contains(deliverableId)) {
					contentValues.remove("contentFormat");
				}
			}

			// insert publishingForeignKey to deliverable
			contentValues.put(
					"fkeyPublishing",
					primaryKeyOfPublishing);
			// the deliverable keeps the id of its publishing
			contentValues.put("publishingId", publishingId);
			long primaryKeyOfDeliverable = dbHelper
					.writeDeliverable(contentValues);
			// A key of -1 skips the author links for this deliverable.
			if (primaryKeyOfDeliverable != -1) {
				List<ContentValues> authors = deliverable
						.getAuthorsOfDeliverable();
				writeDeliverableAuthors(authors, primaryKeyOfDeliverable,
						primaryKeyOfPublishing, publishingType);
			}
		}
	}

	/**
	 * Uses the same insert-or-look-up for each author as writeDeliverableAuthors, but each
	 * relation points at the publishing and stores -1 as the deliverable key. A null list writes
	 * nothing.
	 */
	private void writePublishingAuthors(List<ContentValues> authorsOfPublishing,
			long primaryKeyOfPublishing) {
		if (authorsOfPublishing != null) {
			for (ContentValues authorOfPublishing : authorsOfPublishing) {
				// write data of author to the database
				long primaryKeyOfAuthor = dbHelper
						.insertAuthor(authorOfPublishing);
				if (primaryKeyOfAuthor == -1) {
					// author data already exists, we need to figure out
					// _ID of author
					primaryKeyOfAuthor = getPrimaryKeyForExistingAuthor(authorOfPublishing);
				}

				// establish relation between author an publishing
				// and add it to database
				ContentValues authorRelationsContentValues = new ContentValues();
				authorRelationsContentValues.put(
						"fkeyPublishing",
						primaryKeyOfPublishing);
				// default fkey set to -1 as value does not make any sense
				// here!
				authorRelationsContentValues.put(
						"fkeyDeliverable", -1);
				authorRelationsContentValues.put(
						"fkeyAuthor", primaryKeyOfAuthor);

				dbHelper.writeAllAuthorPublishingRelation(authorRelationsContentValues);
			}
		}
	}

	/**
	 * Applies one parsed inventory in two passes: deletion containers first, then every other
	 * container in list order. The extract ids and pending ACSM upload ids are read once before
	 * both passes, so they reflect the database as it was before this import.
	 */
	private void writeToContentProvider(List<PublishingDeliverableContentValues> inventoryContentValues,
			boolean isDemoMode) {
		if (inventoryContentValues != null) {
			List<String> extractDeliverableIds = dbHelper.selectAllExtractDeliverableIds();
			List<String> pendingUploadsDeliverableIds = dbHelper.getAllPendingAcsmUploadsDeliverableIds();
			// Process the "delete" elements first
			for (PublishingDeliverableContentValues publishingDeliverableContentValues : inventoryContentValues) {
				if (publishingDeliverableContentValues.isDeleteContainer()) {
					deleteItems(publishingDeliverableContentValues
							.getDeletionsItems());
				}
			}

			// Import publishing data!
			for (PublishingDeliverableContentValues publishingDeliverableContentValues : inventoryContentValues) {
				ContentValues publishingContentValues = publishingDeliverableContentValues
						.getPublishingContentValues();
				if (publishingDeliverableContentValues.isDeleteContainer()) {
					// skip deletion entries since those where already processed
					continue;
				} else {
					// The publishingId is matched against the stored extract deliverable ids. On a
					// match the local extract is deleted first, and the whole container is skipped
					// if that deletion fails.
					String deliverableId = publishingContentValues.getAsString("publishingId");
					if (extractDeliverableIds.contains(deliverableId)) {
						// the item is stored locally as an extract,
						// remove all old data before adding the new one
						boolean success = cleanUpExtractData(deliverableId);
						if (!success) {
							Utils.logErrorMessage(getUniqueIdentifier(),
									"Couldn't completely remove extract metadata. Skip the metadata import of the purchased item");
							continue;
						}
					}

					// first insert publishing data
					long primaryKeyOfPublishing = dbHelper.writePublishing(publishingContentValues);
					// A key of -1 skips the deliverables, authors and reseller associations of
					// this container.
					if (primaryKeyOfPublishing != -1) {
						// insert deliverables
						List<DeliverableContentValues> deliverableContentValues = publishingDeliverableContentValues.getDeliverablesContentValues();
						writeDeliverableContentValues(deliverableContentValues, primaryKeyOfPublishing, publishingContentValues, pendingUploadsDeliverableIds, isDemoMode);

						// insert authors & publishing relations
						int publishingType = publishingContentValues.getAsInteger("type");
						// EDATA and extracts get no publishing authors
						if (!(publishingType == (PublishingType.EDATA.getIntValue()) || publishingType == (PublishingType.EXTRACT.getIntValue()))) {
							List<ContentValues> authorsOfPublishing = publishingDeliverableContentValues.getAuthorsOfPublishing();
							writePublishingAuthors(authorsOfPublishing, primaryKeyOfPublishing);
						}

						// reseller publishing
						List<ContentValues> resellerAssociations = publishingDeliverableContentValues.getResellerAssociationContentValues();
						for (ContentValues resellerAssociation : resellerAssociations) {
							dbHelper.insertResellerAssociation(resellerAssociation);
						}
					}
				}
			}
		}

	}

}
