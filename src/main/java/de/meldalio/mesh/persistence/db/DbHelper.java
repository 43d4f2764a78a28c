/*
 * Maintains the app's local SQLite library database through a single SQLiteOpenHelper instance. It
 * creates the schema, migrates it step by step up to SCHEMA_VERSION, and offers insert, update,
 * delete, count and query methods over deliverables, publishings, authors, comments, dogears,
 * collections, offline edata and reseller tables. Many queries are built as SQL text that joins
 * deliverables (alias d) to publishings (alias p) and reuses fragments from getOrderByString,
 * getSubselectOrderByString and getPublishingTypeFilteringString, so those helpers depend on the
 * aliases their callers use. Upserts such as writeDeliverable and writePublishing first look up
 * the primary key by the string id, then insert or update. Methods returning a Cursor hand it open
 * to the caller, who must close it, while methods returning lists, counts, strings or keys close
 * the cursors they open.
 */
package de.meldalio.mesh.persistence.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.meldalio.commons.model.OrderBy;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;

import de.meldalio.mesh.DataFacade;
import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.beans.BeanResellerAssociation;
import de.meldalio.mesh.persistence.utils.HelperCursorToBean;
import de.meldalio.mesh.types.DocumentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method fetches the database through getWritableDatabase or getReadableDatabase on every
 * call; SQLiteOpenHelper opens the file once and afterwards hands back the open connection, and
 * that first open is what runs onCreate or onUpgrade. Because methods call each other on that
 * shared connection, a call made inside another method's transaction joins that transaction, which
 * deleteCollections relies on.
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Library filter choices turned into SQL by getPublishingTypeFilteringString: ALL adds no type
	 * condition, and every other value restricts publishings.type to one or more PublishingType
	 * integer values.
	 */
	public enum FilterOptions {
		ALL, BOOKS_ONLY, PRESS_ONLY, DOCUMENTS_ONLY, MAGAZINES_ONLY, NEWSPAPERS_ONLY, BOOKS_AND_DOCUMENTS_ONLY
	}

	/**
	 * Shared by both getInstance overloads; it stays null until the first of them runs and is
	 * never reset afterwards.
	 */
	private static DbHelper INSTANCE = null;

	/**
	 * Column alias under which selectEdataDeliverables returns offlineEdata._id, so that value
	 * does not clash with the deliverable's own _id taken from d.*.
	 */
	public static final String ALIAS_ID = "pkOfflineEdata";
	/**
	 * Column alias for COUNT(d.fkeyPublishing) in the grouped queries, that is, the number of
	 * deliverable rows that fell into each publishing group.
	 */
	public static final String ALIAS_NUMBER_OF_PUBLISHING_CHILDREN = "numberOfPublishingChildren";
	public static final String DATABASE_NAME = "dt_mesh.db";
	/**
	 * Sentinel for the limitResults parameters: when this exact value is passed, no LIMIT clause
	 * is appended to the statement.
	 */
	public static final int NO_SQL_LIMIT = -1;
	/**
	 * Handed to SQLiteOpenHelper; when the stored database version differs, onUpgrade receives the
	 * stored value as oldVersion and this one as newVersion.
	 */
	private static final int SCHEMA_VERSION = 8;
	private static final String DATABASE_PATH = "";
	private static final String LOG_TAG = DbHelper.class.getSimpleName();

	/**
	 * Lazily creates the single instance from the application context held in Globals; later
	 * calls, including calls to the other overload, return that same object.
	 */
	public static DbHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DbHelper(Globals.getApplicationContext());
		}
		return INSTANCE;
	}

	/**
	 * The passed context is used only when no instance exists yet; once the helper has been
	 * created it keeps its first context and this argument is ignored.
	 */
	public static DbHelper getInstance(final Context internalContext) {
		if (INSTANCE == null) {
			INSTANCE = new DbHelper(internalContext);
		}
		return INSTANCE;
	}

	/**
	 * Private so that instances come only from getInstance. The cursor factory argument is null,
	 * so the platform's default cursors are used.
	 */
	private DbHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	/**
	 * Empties the rows of eighteen tables while keeping their schema. All deletes share one
	 * transaction: if any of them throws, setTransactionSuccessful is skipped and endTransaction
	 * rolls every delete back, so the tables are not left partly cleared.
	 */
	public void clearAllTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("deliverables", null, null);
			db.delete("publishings", null, null);
			db.delete("downloadInfos", null, null);
			db.delete("authors", null, null);
			db.delete("allauthorPublishingRelations", null, null);
			db.delete("dogears", null, null);
			db.delete("comments", null, null);
			db.delete("offlineEdata", null, null);
			db.delete("requestStatus", null, null);
			db.delete("pendingUploads", null, null);
			db.delete("extracts", null, null);
			db.delete("collectionDeliverables", null, null);
			db.delete("collections", null, null);
			db.delete("corruptContent", null, null);
			db.delete("reseller_associations", null, null);
			db.delete("knownResellers", null, null);
			db.delete("userTracking", null, null);
			db.delete("recommendation", null, null);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @param table
	 *            name of the table that has to be cleared
	 */
	public void clearTable(final String table) {
		// The table name is concatenated into the statement, so it must be a plain existing table
		// name. execSQL returns nothing, so unlike the delete-based methods this one cannot report
		// how many rows went.
		this.getWritableDatabase().execSQL("DELETE FROM " + table);
	}

	/**
	 * Removes only the link rows of one collection; the deliverables themselves stay. Returns the
	 * number of link rows removed, 0 when the collection had none.
	 */
	public int deleteAllDeliverablesFromCollection(final long pkCollection) {
		return getWritableDatabase().delete("collectionDeliverables",
				"fkeyCollectionId" + "="
						+ pkCollection, null);
	}

	/**
	 * Clears the content paths of all deliverables except offline edata and system documents.
	 */
	public void deleteAllUserContentPaths() {
		// Sets contentPath to the empty string rather than NULL; getAllContentPaths and the
		// downloadable queries treat both NULL and empty as having no content. Rows already NULL
		// or empty fail the != '' test and are left alone, deliverables listed in offlineEdata
		// keep their path, and so do ids matching the systemDoc pattern, in which the underscore
		// is itself a LIKE wildcard for any single character.
		final StringBuffer updateStmt = new StringBuffer();
		updateStmt.append("UPDATE ").append("deliverables")
				.append(" SET ").append("contentPath")
				.append(" = '' WHERE ")
				.append("contentPath").append(" != '' AND ")
				.append("_id")
				.append(" NOT IN (SELECT ")
				.append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata")
				.append(") AND ")
				.append("deliverableId").append(" NOT LIKE '")
				.append("systemDoc_%'");
		getWritableDatabase().execSQL(updateStmt.toString());
	}

	/**
	 * Deletes one author by primary key and returns 0 or 1; relation rows that point at this
	 * author are not deleted by this method.
	 */
	public int deleteAuthor(final long pkAuthor) {
		final String condition = "_id" + "=" + pkAuthor;
		return this.getWritableDatabase().delete("authors", condition,
				null);
	}

	public int deleteCollections(List<Long> pkCollections) {
		// A null or empty list returns -1 before any database access, which keeps it apart from 0,
		// the result when the ids matched no collection.
		final int noAffectedRows = -1;
		if ((pkCollections == null) || (pkCollections.size() <= 0)) { return noAffectedRows; }
		int deletedRows;

		String conditionStr = "";
		final String[] selectionArgs = new String[pkCollections.size()];
		// Builds one placeholder per id joined by OR, so the ids travel as bind arguments.
		// Example: ids [4, 7, 9] make the loop run twice, writing '_id =? OR ' with arguments "4"
		// and "7"; the lines below then add the final '_id =?' and "9".
		if (pkCollections.size() > 1) {
			for (int i = 0; i < pkCollections.size() - 1; i++) {
				conditionStr += "_id" + " =? OR ";
				selectionArgs[i] = pkCollections.get(i).toString();
			}
		}

		// append last part of condition
		conditionStr += "_id" + " =?";
		// The last id is always filled here, so a one-element list skips the loop and ends as '_id
		// =?' with a single argument.
		selectionArgs[pkCollections.size() - 1] = pkCollections
				.get(pkCollections.size() - 1).toString();

		final SQLiteDatabase db = getWritableDatabase();
		// Link rows of every listed collection are removed before the collections themselves. Both
		// steps run in one transaction on the same connection, so if deleting the collections
		// throws, the link deletions roll back as well. The return value counts only rows removed
		// from collections.
		db.beginTransaction();
		try {
			for (final Long pkCollection : pkCollections) {
				deleteAllDeliverablesFromCollection(pkCollection);
			}
			deletedRows = db
					.delete("collections", conditionStr, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return deletedRows;
	}

	/**
	 * Both the clause and its arguments come from the caller; a null clause deletes every comment,
	 * as SQLiteDatabase.delete does for a null whereClause.
	 */
	public int deleteComments(final String clause, final String[] commentIds) {
		final SQLiteDatabase db = this.getWritableDatabase();
		final int countDeletedRows = db.delete("comments", clause,
				commentIds);
		return countDeletedRows;
	}

	/**
	 * Deletes one row by primary key and returns 0 or 1; this method issues no delete on any other
	 * table.
	 */
	public int deleteDeliverable(final long pkDeliverable) {
		final String where = "_id" + "=?";
		final String[] whereArgs = { String.valueOf(pkDeliverable) };
		return this.getWritableDatabase().delete("deliverables", where,
				whereArgs);
	}

	public void deleteDeliverableAuthorRelations(final long pkAuthor,
			final long pkDeliverable, final long pkPublishing) {
		// AND binds tighter than OR, so the clause reads (deliverable AND author) OR (publishing
		// AND author): it removes the author's link to this deliverable as well as the author's
		// link to that publishing. The author string is bound twice because it fills two
		// placeholders, and the argument order below must follow the placeholder order.
		final String where = "fkeyDeliverable"
				+ "=?"
				+ " AND "
				+ "fkeyAuthor"
				+ "=?"
				+ " OR ("
				+ "fkeyPublishing"
				+ "=?"
				+ " AND "
				+ "fkeyAuthor" + "=?)";
		final String stringAuthor = String.valueOf(pkAuthor);
		final String[] whereArgs = { String.valueOf(pkDeliverable), stringAuthor,
				String.valueOf(pkPublishing), stringAuthor };
		this.getWritableDatabase().delete(
				"allauthorPublishingRelations", where, whereArgs);
	}

	public int deleteDeliverableFromCollection(final long pkCollection,
			final long pkDelivrerables) {
		// Removes one deliverable from one collection; both keys are numbers concatenated into the
		// clause. Returns 0 when the pair was not linked.
		final String where = "fkeyCollectionId"
				+ "=" + pkCollection + " AND "
				+ "fkeyDeliverableId" + "="
				+ pkDelivrerables;
		return getWritableDatabase().delete("collectionDeliverables",
				where, null);
	}

	public int deleteDeliverableFromCollections(final long pkDeliverable) {
		// Removes the deliverable from every collection it belongs to and returns how many links
		// were dropped.
		final String where = "fkeyDeliverableId"
				+ "=" + pkDeliverable;
		return getWritableDatabase().delete("collectionDeliverables",
				where, null);
	}

	public int deleteDogears(final String position, final String deliverableId) {
		// The method takes (position, deliverableId), but the arguments below are built as
		// deliverableId then position, which is the order of the two placeholders; keep both in
		// step if the clause changes.
		final String whereClause = "deliverableId" + " =? AND "
				+ "position" + " =?";
		final String[] args = { deliverableId, position };
		final int countDeletedRowds = this.getWritableDatabase().delete(
				"dogears", whereClause, args);
		return countDeletedRowds;
	}

	/**
	 * Generic delete on dogears; a null whereClause removes all dogears.
	 */
	public int deleteDogearsBy(final String whereClause, final String[] whereArgs) {
		final SQLiteDatabase db = this.getWritableDatabase();
		return db.delete("dogears", whereClause, whereArgs);
	}

	/**
	 * Deletes one download info row by its own primary key, not by the deliverable it belongs to.
	 */
	public int deleteDownloadInfo(final long pkDownloadInfo) {
		final String[] whereArgs = { String.valueOf(pkDownloadInfo) };
		return this.getWritableDatabase().delete("downloadInfos",
				"_id" + "=?", whereArgs);
	}

	/**
	 * Deletes the authors first and the relations second: the author delete finds its targets
	 * through the relation rows, so reversing the order would leave those authors in place. Every
	 * author linked to the deliverable is removed, without checking other relation rows for the
	 * same author. The two statements run without a shared transaction, so they commit separately.
	 */
	public void deleteEdataAuthorsAndRelations(final long pkDeliverable) {
		final StringBuffer deleteAuthorsStmt = new StringBuffer();
		deleteAuthorsStmt.append("DELETE FROM ").append("authors")
				.append(" WHERE ").append("_id").append(" IN ")
				.append(" ( ").append(" SELECT ")
				.append("fkeyAuthor")
				.append(" FROM ")
				.append("allauthorPublishingRelations")
				.append(" WHERE ")
				.append("fkeyDeliverable")
				.append("=").append(pkDeliverable).append(" ) ");
		getWritableDatabase().execSQL(deleteAuthorsStmt.toString());

		final StringBuffer deleteRelationsStmt = new StringBuffer();
		deleteRelationsStmt
				.append("DELETE FROM ")
				.append("allauthorPublishingRelations")
				.append(" WHERE ")
				.append("fkeyDeliverable")
				.append("=").append(pkDeliverable);
		this.getWritableDatabase().execSQL(deleteRelationsStmt.toString());
	}

	/**
	 * Removes the stored purchase URL rows of the deliverable, matched by the deliverable's
	 * primary key; returns how many were removed.
	 */
	public int deleteExtractPurchaseUrl(long pkDeliverable) {
		final String where = "fkeyDeliverable" + "=?";
		final String[] whereArgs = { String.valueOf(pkDeliverable) };
		return getWritableDatabase().delete("extracts", where, whereArgs);
	}

	/**
	 * Deletes by the offlineEdata row's own _id, whereas updateOfflineEdata matches on
	 * fkeyDeliverable; the key is concatenated as a number.
	 */
	public int deleteOfflineEdata(final long pkOfflineEdata) {
		final SQLiteDatabase db = this.getWritableDatabase();
		final int affectedRows = db.delete("offlineEdata",
				"_id" + "=" + pkOfflineEdata, null);
		return affectedRows;
	}

	/**
	 * Deletes every pending upload row stored under the given string id and returns how many went;
	 * the debug log shows the id first.
	 */
	public int deletePendingAcsmUpload(final String deliverableId) {
		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "deleting pending acsm upload: " + deliverableId);
		}
		final String where = "deliverableId" + "=?";
		final String[] whereArgs = { deliverableId };
		return getWritableDatabase().delete("pendingUploads", where,
				whereArgs);
	}

	/**
	 * Removes only the author-to-publishing link; links from that author to individual
	 * deliverables stay in place.
	 */
	public void deletePublishingAuthorRelations(final long pkAuthor,
			final long pkPublishing) {
		final String where = "fkeyPublishing"
				+ "=?"
				+ " AND "
				+ "fkeyAuthor" + "=?";
		final String[] whereArgs = { String.valueOf(pkPublishing),
				String.valueOf(pkAuthor) };
		this.getWritableDatabase().delete(
				"allauthorPublishingRelations", where, whereArgs);
	}

	/**
	 * Deletes one publishing by primary key and returns 0 or 1; its deliverables are not touched
	 * here.
	 */
	public int deletePublishingBy(final long pkPublishing) {
		final String[] whereArgs = { String.valueOf(pkPublishing) };
		final String where = "_id" + "=?";
		return this.getWritableDatabase().delete("publishings", where,
				whereArgs);
	}

	/**
	 * Reseller associations are keyed by the string deliverableId, so every reseller row for that
	 * id is removed at once.
	 */
	public int deleteResellerInformationForDeliverable(final String deliverableId) {
		final String where = "deliverableId" + "=?";
		final String[] whereArgs = { deliverableId };
		return getWritableDatabase().delete("reseller_associations", where,
				whereArgs);
	}

	public int deleteResellerMapping(final long pkDeliverable) {
		// The subselect turns the primary key into its string deliverableId, then every
		// association for that id is deleted. If no deliverable has this key, the subselect is
		// empty and nothing is deleted.
		final String where = "deliverableId" + " IN (SELECT " + "deliverableId"
				+ " FROM " + "deliverables" + " WHERE " + "_id" + "=?)";
		final String[] arg = { String.valueOf(pkDeliverable) };

		return this.getWritableDatabase().delete("reseller_associations",
				where, arg);
	}

	/**
	 * Drops eleven tables inside one transaction, then calls onCreate, which rebuilds the schema
	 * in its own transaction. Tables outside this drop list, such as collections,
	 * collectionDeliverables, the reseller tables and userTracking, are not dropped by this
	 * method.
	 */
	public void dropAndRecreateAllTables() {
		final SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {

			final String deliverableTableDropStatement = "DROP TABLE IF EXISTS "
					+ "deliverables";
			db.execSQL(deliverableTableDropStatement);

			final String publishingTableDropStatement = "DROP TABLE IF EXISTS "
					+ "publishings";
			db.execSQL(publishingTableDropStatement);

			final String downloadInfoTableDropStatement = "DROP TABLE IF EXISTS "
					+ "downloadInfos";
			db.execSQL(downloadInfoTableDropStatement);

			final String authorsTableDropStatement = "DROP TABLE IF EXISTS "
					+ "authors";
			db.execSQL(authorsTableDropStatement);

			final String authorPublishingTableDropStatement = "DROP TABLE IF EXISTS "
					+ "allauthorPublishingRelations";
			db.execSQL(authorPublishingTableDropStatement);

			final String bookmarkTableDropStatement = "DROP TABLE IF EXISTS "
					+ "dogears";
			db.execSQL(bookmarkTableDropStatement);

			final String commentTableDropStatement = "DROP TABLE IF EXISTS "
					+ "comments";
			db.execSQL(commentTableDropStatement);

			final String offlineEdataTableDropStatement = "DROP TABLE IF EXISTS "
					+ "offlineEdata";
			db.execSQL(offlineEdataTableDropStatement);

			final String requestStatusTableDropStatement = "DROP TABLE IF EXISTS "
					+ "requestStatus";
			db.execSQL(requestStatusTableDropStatement);

			final String pendingUploadsTableDropStatement = "DROP TABLE IF EXISTS "
					+ "pendingUploads";
			db.execSQL(pendingUploadsTableDropStatement);

			final String extractsTableDropStatement = "DROP TABLE IF EXISTS "
					+ "extracts";
			db.execSQL(extractsTableDropStatement);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Runs after endTransaction, so the drops are already committed; a failure while creating
		// tables cannot bring the dropped ones back.
		this.onCreate(db);
	}

	/**
	 * Reports whether a table has a given column, without reading any row; onUpgradeV5toV6 uses it
	 * to make its column additions repeatable.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable,
			String columnToCheck) {

		boolean exists = false;

		try {
			// LIMIT 0 returns no rows, but the cursor still carries the result column names, which
			// is all getColumnIndex needs to answer.
			Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable
					+ " LIMIT 0", null);

			// getColumnIndex gives us the index (0 to ...) of the column - otherwise
			// we get a -1
			if (mCursor.getColumnIndex(columnToCheck) != -1)
				exists = true;
			mCursor.close();

		} catch (Exception Exp) {
			// Something went wrong. Missing the database? The table?
		}

		// Any exception, for example a missing table, leaves exists false, so callers treat a
		// table that cannot be read as lacking the column.
		return exists;
	}

	/**
	 * Collects contentChecksum of every deliverable row, system documents and hidden rows
	 * included; rows without a checksum add null entries. On an empty table moveToFirst leaves the
	 * cursor past the end, so the loop is skipped and an empty list comes back.
	 */
	public List<String> getAllChecksums() {
		List<String> checksums = new ArrayList<String>();
		String[] columns = new String[] { "contentChecksum" };
		Cursor cursor = this.getReadableDatabase().query("deliverables",
				columns, null, null, null, null, null);
		int index = cursor.getColumnIndex("contentChecksum");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			checksums.add(cursor.getString(index));
			cursor.moveToNext();
		}
		cursor.close();
		return checksums;

	}

	/**
	 * Returns an open cursor with a single contentPath column, leaving out rows whose path is NULL
	 * or empty; the caller closes it.
	 */
	public Cursor getAllContentPaths() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT ").append("contentPath")
				.append(" FROM ").append("deliverables")
				.append(" WHERE ").append("contentPath")
				.append(" IS NOT NULL AND ")
				.append("contentPath").append(" != ''");

		final Cursor cursor = this.getReadableDatabase().rawQuery(
				selectStatement.toString(), null);
		return cursor;
	}

	public List<String> getAllPendingAcsmUploadsDeliverableIds() {
		List<String> deliverableIds = new ArrayList<String>();

		// Reads through the writable connection. The column index is looked up only after
		// moveToFirst succeeds, so an empty table yields an empty list and the cursor is still
		// closed below.
		Cursor pendingUploadsCursor = getWritableDatabase().query(
				"pendingUploads", null, null, null, null, null, null);
		if (pendingUploadsCursor.moveToFirst()) {
			int index = pendingUploadsCursor
					.getColumnIndex("deliverableId");
			while (pendingUploadsCursor.isAfterLast() == false) {
				deliverableIds.add(pendingUploadsCursor.getString(index));

				pendingUploadsCursor.moveToNext();
			}
		}
		pendingUploadsCursor.close();
		return deliverableIds;
	}

	/**
	 * Maps a string deliverableId to its primary key: -1 when no row has that id, and the first
	 * row's _id when several do. It performs the same lookup as selectPkDeliverable.
	 */
	private long getForeignKey(final String deliverableId) {
		long primaryKeyOfDeliverable = -1;
		final String[] columns = { "_id" };
		final String selection = "deliverableId" + " =?";
		final String[] selectionArgs = { deliverableId };

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.query("deliverables", columns, selection,
				selectionArgs, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return primaryKeyOfDeliverable;
		}
		final int columnIndex = cursor.getColumnIndexOrThrow("_id");
		cursor.moveToFirst();
		primaryKeyOfDeliverable = cursor.getLong(columnIndex);
		cursor.close();
		return primaryKeyOfDeliverable;
	}

	/**
	 * Counts deliverables that are not system documents, not listed in offlineEdata and not hidden
	 * (hidden = 0). selectDeletableDeliverables lists rows under the same three conditions plus a
	 * join to publishings, so a change to one should be mirrored in the other.
	 */
	public int getNumberOfDeletableDeliverables() {
		int numberOfItems = 0;

		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("Select COUNT(*) FROM ").append("deliverables")
				.append(" d");
		selectStmt.append(" WHERE ").append("deliverableId")
				.append(" NOT LIKE '").append("systemDoc_%'");
		selectStmt.append(" AND ").append("_id")
				.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStmt.append(" AND ").append(" d.").append("hidden")
				.append(" = 0 ");
		final String selectSql = selectStmt.toString();
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			numberOfItems = cursor.getInt(0);
		}
		cursor.close();
		return numberOfItems;
	}

	/**
	 * Counts visible deliverables outside offlineEdata that have no content yet, where both a NULL
	 * and an empty contentPath count as missing. System documents are not excluded here.
	 * selectDownloadableDeliverables applies the same conditions and adds the publishing join.
	 */
	public int getNumberOfDownloadableDeliverables() {
		int numberOfItems = 0;

		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("Select COUNT(*) FROM ").append("deliverables")
				.append(" d");
		selectStmt.append(" WHERE ").append("_id")
				.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStmt.append(" AND ").append(" d.").append("hidden")
				.append(" = 0 AND ");
		selectStmt.append(" (d.").append("contentPath")
				.append(" IS NULL OR ");
		selectStmt.append(" d.").append("contentPath")
				.append(" = \"\") ");

		final String selectSql = selectStmt.toString();
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			numberOfItems = cursor.getInt(0);
		}
		cursor.close();
		return numberOfItems;
	}

	/**
	 * Counts hidden deliverables (hidden = 1) whose publishing type is neither EDATA nor EXTRACT.
	 * The comma join leaves out deliverables whose fkeyPublishing matches no publishing row.
	 * selectHiddenDeliverables lists the same rows.
	 */
	public int getNumberOfHiddenDeliverables() {
		int numberOfItems = 0;

		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("Select COUNT(*) FROM ").append("deliverables")
				.append(" d, ").append("publishings").append(" p ");
		selectStmt.append(" WHERE d.").append("hidden");
		selectStmt.append(" = 1 AND d.")
				.append("fkeyPublishing");
		selectStmt.append(" = p.").append("_id");
		selectStmt.append(" AND p.").append("type");
		selectStmt.append(" != ").append(
				String.valueOf(PublishingType.EDATA.getIntValue()));
		selectStmt.append(" AND p.").append("type");
		selectStmt.append(" != ")
				.append(String.valueOf(PublishingType.EXTRACT.getIntValue()));
		final String selectSql = selectStmt.toString();
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			numberOfItems = cursor.getInt(0);
		}
		cursor.close();
		return numberOfItems;
	}

	/**
	 * Counts every visible deliverable that is not offline edata; unlike
	 * getNumberOfDeletableDeliverables it keeps system documents in the count.
	 */
	public int getNumberOfMeshDeliverables() {
		int numberOfItems = 0;

		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("Select COUNT(*) FROM ").append("deliverables")
				.append(" d");
		selectStmt.append(" WHERE ").append("_id")
				.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStmt.append(" AND ").append(" d.").append("hidden")
				.append(" = 0");
		final String selectSql = selectStmt.toString();
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			numberOfItems = cursor.getInt(0);
		}
		cursor.close();
		return numberOfItems;
	}

	/**
	 * Counts offline edata deliverables with stored content whose format is neither txt nor acsm
	 * and whose publishing is not an EXTRACT; the path must be non-null and differ from the empty
	 * string. selectUploadableDeliverables joins publishings on d.deliverableId = p.publishingId
	 * and has no path or EXTRACT condition, so its row count is not bound to this number.
	 */
	public int getNumberOfUploadableDeliverables() {
		int numberOfItems = 0;

		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("SELECT COUNT(*) FROM ").append("deliverables")
				.append(" d, ").append("offlineEdata").append(" o, ")
				.append("publishings").append(" p ");
		selectStmt.append(" WHERE d.").append("contentFormat");
		selectStmt.append(" != ").append(String.valueOf(DocumentType.txt.toInt()));
		selectStmt.append(" AND d.").append("contentFormat");
		selectStmt.append(" != ").append(String.valueOf(DocumentType.acsm.toInt()));
		selectStmt.append(" AND o.").append("fkeyDeliverable");
		selectStmt.append(" = d.").append("_id");
		selectStmt.append(" AND d.").append("fkeyPublishing");
		selectStmt.append(" = p.").append("_id");
		selectStmt.append(" AND p.").append("type");
		selectStmt.append(" != ").append(PublishingType.EXTRACT.getIntValue());
		selectStmt.append(" AND d.").append("contentPath")
				.append(" NOT NULL AND ");
		selectStmt.append(" d.").append("contentPath")
				.append(" IS NOT \"\" ");

		final String selectSql = selectStmt.toString();
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);
		if (cursor.moveToFirst()) {
			numberOfItems = cursor.getInt(0);
		}
		cursor.close();
		return numberOfItems;
	}

	/**
	 * Maps an OrderBy to an ORDER BY clause that starts with a space, ready to append; null or an
	 * unhandled value gives the empty string and leaves the row order to SQLite. TITLE names alias
	 * d, so it only fits queries that call deliverables d, and upper() with the UNICODE collation
	 * sorts titles without regard to letter case.
	 */
	private String getOrderByString(final OrderBy orderBy) {
		String orderByString = "";
		if (orderBy != null) {
			if (orderBy == OrderBy.TITLE) {
				orderByString = " ORDER BY upper(" + "d." + "title" + ") COLLATE UNICODE";
			} else if (orderBy == OrderBy.READING_DATE) {
				// Rows with the same lastReadingDate fall back to alphabetical title order.
				orderByString = " ORDER BY lastReadingDate DESC, title";
			} else if (orderBy == OrderBy.PUBLISHING_DATE) {
				orderByString = " ORDER BY publishingDate DESC";
			} else if (orderBy == OrderBy.PURCHASE_DATE) {
				orderByString = " ORDER BY purchaseDate DESC";
			} else if (orderBy == OrderBy.RECENT) {
				// MAX with two arguments is SQLite's scalar max, picking the later of the two
				// dates within each row. Example: purchaseDate 100 and lastReadingDate 250 sort as
				// 250. If either value is NULL the result is NULL.
				orderByString = " ORDER BY MAX(purchaseDate , lastReadingDate)" + " DESC";
			}
		}
		return orderByString;
	}

	/**
	 * Returns a WHERE fragment that joins d to p, restricts p.type and ends with ' AND ', so the
	 * caller appends its next condition directly; ALL returns null and the caller appends nothing.
	 * Example: BOOKS_ONLY yields 'd.fkeyPublishing = p._id AND p.type = <BOOK value> AND '.
	 * Callers also write the same join condition themselves, which leaves the result unchanged.
	 */
	private String getPublishingTypeFilteringString(final FilterOptions option) {
		String stringWithFilteringCondition = null;
		switch (option) {
		case ALL:
			// nothing to do here, no filtering
			break;
		case BOOKS_ONLY:
			final StringBuffer booksFilter = new StringBuffer();
			booksFilter.append("d.").append("fkeyPublishing")
					.append(" = ").append("p.").append("_id");
			booksFilter.append(" AND ").append("p.").append("type")
					.append(" = " + PublishingType.BOOK.getIntValue());
			booksFilter.append(" AND ");

			stringWithFilteringCondition = booksFilter.toString();
			break;
		case PRESS_ONLY:
			final StringBuffer pressFilter = new StringBuffer();
			pressFilter.append("d.").append("fkeyPublishing")
					.append(" = ").append("p.").append("_id");
			// The OR pair is wrapped in parentheses so the surrounding ANDs apply to both types;
			// without them the trailing condition would bind only to the last type.
			pressFilter.append(" AND (").append("p.").append("type")
					.append(" = ").append(PublishingType.NEWSPAPER.getIntValue());
			pressFilter.append(" OR ").append("p.").append("type")
					.append(" = ").append(PublishingType.MAGAZINE.getIntValue());
			pressFilter.append(") AND ");

			stringWithFilteringCondition = pressFilter.toString();
			break;
		case DOCUMENTS_ONLY:
			final StringBuffer edataFilter = new StringBuffer();
			edataFilter.append("d.").append("fkeyPublishing")
					.append(" = ").append("p.").append("_id");
			edataFilter.append(" AND (").append("p.").append("type")
					.append(" = " + PublishingType.EDATA.getIntValue());
			edataFilter.append(" OR ").append("p.").append("type")
					.append(" = ").append(PublishingType.EXTRACT.getIntValue());
			edataFilter.append(") AND ");

			stringWithFilteringCondition = edataFilter.toString();
			break;
		case MAGAZINES_ONLY:
			final StringBuffer magazinesFilter = new StringBuffer();
			magazinesFilter.append("d.").append("fkeyPublishing")
					.append(" = ").append("p.").append("_id");
			magazinesFilter.append(" AND ").append("p.").append("type")
					.append(" = " + PublishingType.MAGAZINE.getIntValue());
			magazinesFilter.append(" AND ");

			stringWithFilteringCondition = magazinesFilter.toString();
			break;
		case NEWSPAPERS_ONLY:
			final StringBuffer newspaperFilter = new StringBuffer();
			newspaperFilter.append("d.").append("fkeyPublishing")
					.append(" = ").append("p.").append("_id");
			newspaperFilter.append(" AND ").append("p.").append("type")
					.append(" = " + PublishingType.NEWSPAPER.getIntValue());
			newspaperFilter.append(" AND ");

			stringWithFilteringCondition = newspaperFilter.toString();
			break;
		case BOOKS_AND_DOCUMENTS_ONLY:
			final StringBuffer bookDocumentFilter = new StringBuffer();
			bookDocumentFilter.append("d.")
					.append("fkeyPublishing").append(" = ")
					.append("p.").append("_id");
			bookDocumentFilter.append(" AND (").append("p.")
					.append("type").append(" = ")
					.append(PublishingType.BOOK.getIntValue());
			bookDocumentFilter.append(" OR ").append("p.")
					.append("type").append(" = ")
					.append(PublishingType.EDATA.getIntValue());
			bookDocumentFilter.append(" OR ").append("p.")
					.append("type").append(" = ")
					.append(PublishingType.EXTRACT.getIntValue());
			bookDocumentFilter.append(") AND ");

			stringWithFilteringCondition = bookDocumentFilter.toString();
			break;
		// Reached only by a FilterOptions value that has no case above; each of the seven current
		// values has one. A null option fails earlier, since switching on a null enum throws
		// NullPointerException.
		default:
			throw new UnsupportedOperationException(
					"This type of filtering is not supported at the moment...");
		}

		return stringWithFilteringCondition;
	}

	/**
	 * Returns an open cursor of resellerId values for one string id; insertResellerAssociation
	 * closes it. String.valueOf turns a null id into the text null, which is then bound as that
	 * text.
	 */
	private Cursor getResellerIdForDeliverableId(final String deliverableId) {
		final StringBuilder query = new StringBuilder();

		query.append("SELECT ").append("resellerId")
				.append(" FROM ").append("reseller_associations")
				.append(" WHERE ")
				.append("deliverableId").append("=?");

		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "select: " + query);
		}

		return getReadableDatabase().rawQuery(query.toString(),
				new String[] { String.valueOf(deliverableId) });
	}

	/**
	 * Order for the inner subselect of the grouped queries. Every branch sorts ascending, and
	 * TITLE shares RECENT's later-of-two-dates key, since the title sort is applied by the outer
	 * query through getOrderByString. The outer GROUP BY then collapses each publishing's rows,
	 * and SQLite decides which row supplies the non-aggregated columns.
	 */
	private String getSubselectOrderByString(final OrderBy orderBy) {
		String orderByString = "";
		if (orderBy != null) {
			if (orderBy == OrderBy.TITLE || orderBy == OrderBy.RECENT) {
				orderByString = " ORDER BY MAX(purchaseDate , lastReadingDate)";
			} else if (orderBy == OrderBy.PUBLISHING_DATE) {
				orderByString = " ORDER BY publishingDate";
			} else if (orderBy == OrderBy.PURCHASE_DATE) {
				orderByString = " ORDER BY purchaseDate";
			} else if (orderBy == OrderBy.READING_DATE) {
				orderByString = " ORDER BY lastReadingDate";
			}
		}

		return orderByString;
	}

	/**
	 * Generic insert; returns the new row id, or -1 when SQLiteDatabase.insert catches an error.
	 */
	public long insert(final String tableName, final ContentValues cv) {
		return this.getWritableDatabase().insert(tableName, null, cv);
	}

	/**
	 * insertOrThrow turns failures into exceptions, and only SQLiteConstraintException is caught,
	 * so an author that breaks a constraint yields -1 while any other SQL error still propagates.
	 * The 'null' string is the nullColumnHack, used only if authorValues is empty.
	 */
	public long insertAuthor(final ContentValues authorValues) {
		final String nullParam = "null";
		long pkAuthor = -1L;
		try {
			pkAuthor = this.getWritableDatabase().insertOrThrow("authors",
					nullParam, authorValues);
		} catch (final SQLiteConstraintException e) {
			// constraint violation: the author is not inserted and -1 is returned
		}
		return pkAuthor;
	}

	/**
	 * Unlike insert, insertOrThrow raises an SQLException on failure instead of returning -1.
	 */
	public long insertCollection(ContentValues cv) {
		final String nullParam = "null";
		return getWritableDatabase().insertOrThrow("collections",
				nullParam, cv);
	}

	/**
	 * Resolves the string deliverableId in values to the deliverable's primary key and stores it
	 * as fkey_deliverable before inserting. Returns -1 without inserting when no deliverable has
	 * that id. The caller's ContentValues object is changed in place.
	 */
	public long insertComment(final ContentValues values) {
		final long ERROR_CODE = -1L;
		long comment_id = ERROR_CODE;

		if (values == null) { throw new IllegalArgumentException(
				"Parameter contentValues is not allowed to be null"); }

		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "insertComment: Values=" + values.toString());
		}

		final String deliverableId = values
				.getAsString("deliverableId");
		// A values object without deliverableId passes null to getForeignKey, where it becomes a
		// null bind argument, which Android rejects with IllegalArgumentException.
		final long deliverableForeignKey = getForeignKey(deliverableId);

		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "insertComment: ForeignKey=" + deliverableForeignKey);
		}

		if (deliverableForeignKey != -1) {
			values.put("fkey_deliverable", deliverableForeignKey);

			comment_id = this.getWritableDatabase().insert("comments",
					null, values);
		}
		return comment_id;
	}

	public long insertCorruptContent(final ContentValues deliverableData) {
		return getWritableDatabase().insert("corruptContent", null,
				deliverableData);
	}

	/**
	 * Writes the reseller id of the current mandator for all deliverables that have no reseller association yet.
	 */
	public void insertDefaultResellerData() {
		// All associations are loaded into memory first; the rest runs only when a mandator id is
		// configured, otherwise the method returns without writing anything.
		final List<BeanResellerAssociation> associations = HelperCursorToBean
				.associationsFrom(selectResellerAssociations());

		if (CommunicationProperties.getInstance().getMandatorId() != null) {
			final List<BeanDeliverable> deliverables = HelperCursorToBean
					.deliverablesFrom(selectAllDeliverables());

			// Parsed with Integer.valueOf, so a mandator id that is not a decimal integer throws
			// NumberFormatException before any row is written.
			final int currentResellerId = Integer.valueOf(CommunicationProperties
					.getInstance().getMandatorId());

			boolean hasAssociation;

			final List<ContentValues> valuesToInsert = new ArrayList<ContentValues>();
			// Each deliverable comes from selectAllDeliverables, which leaves out system documents
			// and deliverables without a matching publishing. A linear scan looks for any
			// association with the same id, compared case-insensitively, so an association for
			// 'ABC' also covers deliverable 'abc'. The cost grows with the number of deliverables
			// times the number of associations.
			for (final BeanDeliverable d : deliverables) {
				final String did = d.getDeliverableId();
				hasAssociation = false;

				// check existing associations
				for (final BeanResellerAssociation a : associations) {
					if (a.getDeliverableId().equalsIgnoreCase(did)) {
						hasAssociation = true;
						break;
					}
				}

				// prepare for non existing associations
				if (!hasAssociation) {
					final ContentValues values = new ContentValues();
					values.put("deliverableId", did);
					values.put("resellerId",
							currentResellerId);
					valuesToInsert.add(values);
				}
			}

			// insert non existing associations
			for (final ContentValues content : valuesToInsert) {
				insertResellerAssociation(content);
			}
		}
	}

	/**
	 * insertOrThrow: a failed insert, such as a constraint violation, raises an exception instead
	 * of returning -1.
	 */
	public long insertDeliverableToCollection(ContentValues cv) {
		String nullParam = "null";
		return getWritableDatabase().insertOrThrow(
				"collectionDeliverables", nullParam, cv);
	}

	/**
	 * Follows the same flow as insertComment, with an extra early -1 when position or
	 * deliverableId is null or empty, returned before any database access.
	 */
	public long insertDogear(final ContentValues values) {
		final long ERROR_CODE = -1L;
		long primaryKeyOfDogear = ERROR_CODE;

		if (values == null) { throw new IllegalArgumentException(
				"Parameter contentValues is not allowed to be null"); }
		final String position = values.getAsString("position");
		final String deliverableId = values
				.getAsString("deliverableId");

		if ((position == null) || (position.length() == 0) || (deliverableId == null)
				|| (deliverableId.length() == 0)) { return ERROR_CODE; }

		/* select key from deliverable table to write foreign key */
		final long deliverableForeignKey = getForeignKey(deliverableId);

		if (deliverableForeignKey != -1) {
			values.put("fkey_deliverable", deliverableForeignKey);

			primaryKeyOfDogear = this.getWritableDatabase().insert(
					"dogears", null, values);
		}
		return primaryKeyOfDogear;
	}

	/**
	 * Inserts the purchase url of an extract.
	 * 
	 * @param pkDeliverable
	 *            the primary key of the deliverable.
	 * @param extractPurchaseUrl
	 *            the purchase url for the document.
	 */
	public void insertExtractPurchaseUrl(long pkDeliverable, String extractPurchaseUrl) {
		ContentValues cv = new ContentValues();
		cv.put("fkeyDeliverable", pkDeliverable);
		cv.put("purchaseUrl", extractPurchaseUrl);

		// The result is not returned to the caller; a failed insert (-1) is only logged.
		if (getWritableDatabase().insert("extracts", null, cv) == -1) {
			Utils.logErrorMessage("DbHelper",
					"Couldn't insert extract purchase url of deliverable!");
		}
	}

	/**
	 * insertOrThrow raises on failure; the empty nullColumnHack matters only for an empty values
	 * object.
	 */
	public long insertOfflineEdata(final ContentValues values) {
		return this.getWritableDatabase().insertOrThrow("offlineEdata",
				"", values);
	}

	public long insertPendingAcsmUpload(final ContentValues values) {
		return getWritableDatabase().insert("pendingUploads", null,
				values);
	}

	public long insertRecommendation(ContentValues contentValues) {
		// A null argument throws before the database is opened; otherwise this is a plain insert
		// returning the row id or -1.
		if (contentValues == null) { throw new IllegalArgumentException(
				"Parameter contentValues is not allowed to be null"); }
		return getWritableDatabase().insert("recommendation", null,
				contentValues);
	}

	/**
	 * Skips the insert and returns -1 when the same deliverable already has an association with
	 * the same resellerId; otherwise inserts and returns the new row id. Example: with (d1, 5) and
	 * (d1, 7) stored, inserting (d1, 7) returns -1 while (d1, 9) is added. Several resellers for
	 * one deliverable are allowed.
	 */
	public long insertResellerAssociation(ContentValues values) {

		if (values == null) { throw new IllegalArgumentException(
				"Parameter contentValues is not allowed to be null"); }

		Cursor resellerIds = getResellerIdForDeliverableId(values
				.getAsString("deliverableId"));

		if (resellerIds != null) {
			try {
				if (resellerIds.moveToFirst()) {
					do {
						// test if the deliverable reseller mapping in contentvalues
						// exist in database
						int resellerIndex = resellerIds
								.getColumnIndex("resellerId");
						// getAsInteger returns an Integer that is unboxed for the == test, so
						// values must hold resellerId whenever matching rows exist; a null there
						// throws NullPointerException.
						if (resellerIds.getInt(resellerIndex) == values
								.getAsInteger("resellerId")) { return -1; }
					} while (resellerIds.moveToNext());
				}

			} finally {
				// The return inside the loop still passes through finally, so the cursor is closed
				// on both the duplicate path and the insert path.
				resellerIds.close();
			}
		}

		return getWritableDatabase().insert("reseller_associations", null,
				values);
	}

	public long insertUserTracking(final ContentValues contentValues) {
		return this.getWritableDatabase().insert("userTracking", null,
				contentValues);
	}

	/**
	 * Called by SQLiteOpenHelper on the first open of a database without a schema, and directly by
	 * dropAndRecreateAllTables after its drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are created in one transaction. If any create throws,
		// setTransactionSuccessful is never reached and endTransaction rolls back every table
		// created so far. The exception is logged in debug mode and passed on to the caller.
		db.beginTransaction();
		try {
			TableDeliverable.create(db);
			TablePublishing.create(db);
			TableDownloadInfo.create(db);
			TableCorruptContent.create(db);
			TableAuthors.create(db);
			TableAllAuthorPublishingRelations.create(db);
			TableComment.create(db);
			TableDogear.create(db);
			TableRecommendation.create(db);
			TableOfflineEdata.create(db);
			TableUserTracking.create(db);
			TableRequestStatus.create(db);
			TablePendingAcsmUploads.create(db);
			TableCollections.create(db);
			TableCollectionDeliverables.create(db);
			TableResellerAssociation.create(db);
			TableResellerData.create(db);
			TableExtracts.create(db);
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			if (Globals.DEBUG_MODE) {
				Log.e(LOG_TAG, "Exception when creating tables: " + e);
				e.printStackTrace();
			}
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Brings an older schema up to SCHEMA_VERSION, or rebuilds it when newVersion is lower.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "onUpgrade: " + oldVersion + " -> " + newVersion);
		}

		// downgrade, destroy and recreate database
		if (newVersion < oldVersion) {
			dropAndRecreateAllTables();
		} else {

			// The cases have no break: each falls through to the next, so a database at any old
			// version runs every later step in order. Example: oldVersion 5 runs V5toV6, V6toV7
			// and V7toV8; oldVersion 8 or higher matches only default and changes nothing. A new
			// schema version needs a new case at the end and a higher SCHEMA_VERSION.
			switch (oldVersion) {
			case 1:
				onUpgradeV1toV2(db);
			case 2:
				onUpgradeV2toV3(db);
			case 3:
				onUpgradeV3toV4(db);
			case 4:
				onUpgradeV4toV5(db);
			case 5:
				onUpgradeV5toV6(db);
			case 6:
				onUpgradeV6toV7(db);
			case 7:
				onUpgradeV7toV8(db);
			default:
			}

		}
	}

	/**
	 * Adds three columns to deliverables. ALTER TABLE ADD COLUMN fails if the column already
	 * exists, so this step expects a table from version 1.
	 */
	private void onUpgradeV1toV2(final SQLiteDatabase db) {
		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "onUpgradeV1toV2()");
		}

		final String alterDeliverableTableChecksum = "ALTER TABLE "
				+ "deliverables" + " ADD COLUMN "
				+ "contentChecksum" + " TEXT;";
		db.execSQL(alterDeliverableTableChecksum);

		final String alterDeliverableTableDefaultCover = "ALTER TABLE "
				+ "deliverables" + " ADD COLUMN "
				+ "defaultCover" + " INTEGER;";
		db.execSQL(alterDeliverableTableDefaultCover);

		final String alterDeliverableTableCoverNeedsSync = "ALTER TABLE "
				+ "deliverables" + " ADD COLUMN "
				+ "coverNeedsSync" + " INTEGER;";
		db.execSQL(alterDeliverableTableCoverNeedsSync);
	}

	/**
	 * Adds zoomLevel. Besides running in the fall-through from version 2, it is called again by
	 * onUpgradeV3toV4.
	 */
	private void onUpgradeV2toV3(SQLiteDatabase db) {

		final String alterDeliverableTableZoomLevel = "ALTER TABLE "
				+ "deliverables" + " ADD COLUMN "
				+ "zoomLevel" + " INTEGER;";
		db.execSQL(alterDeliverableTableZoomLevel);
	}

	private void onUpgradeV3toV4(SQLiteDatabase db) {

		try {
			// When the chain started at version 2 the column was just added, so this ALTER throws
			// and the catch only logs it; either way the column exists afterwards.
			onUpgradeV2toV3(db);
		} catch (Throwable e) {
			Log.i(LOG_TAG, "ZOOM LEVEL already exists");
		}

		// These creates run outside the catch above, so their errors propagate to onUpgrade.
		TableCollections.create(db);
		TableCollectionDeliverables.create(db);
		TableResellerAssociation.create(db);

	}

	private void onUpgradeV4toV5(final SQLiteDatabase db) {
		// Creates the tables built by TableExtracts and TableResellerData.
		TableExtracts.create(db);
		TableResellerData.create(db);

	}

	private void onUpgradeV5toV6(SQLiteDatabase db) {
		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "onUpgradeV1toV2()");
		}

		// Adds the three columns from onUpgradeV1toV2 again, each only if existsColumnInTable
		// reports it absent, so the step succeeds whether or not that earlier step ran in the
		// chain.
		if (!existsColumnInTable(db, "deliverables",
				"contentChecksum")) {

			final String alterDeliverableTableChecksum = "ALTER TABLE "
					+ "deliverables" + " ADD COLUMN "
					+ "contentChecksum" + " TEXT;";
			db.execSQL(alterDeliverableTableChecksum);
		}

		if (!existsColumnInTable(db, "deliverables",
				"defaultCover")) {
			final String alterDeliverableTableDefaultCover = "ALTER TABLE "
					+ "deliverables" + " ADD COLUMN "
					+ "defaultCover" + " INTEGER;";
			db.execSQL(alterDeliverableTableDefaultCover);
		}

		if (!existsColumnInTable(db, "deliverables",
				"coverNeedsSync")) {
			final String alterDeliverableTableCoverNeedsSync = "ALTER TABLE "
					+ "deliverables" + " ADD COLUMN "
					+ "coverNeedsSync" + " INTEGER;";
			db.execSQL(alterDeliverableTableCoverNeedsSync);
		}

	}

	private void onUpgradeV6toV7(SQLiteDatabase db) {

		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "onUpgradeV6toV7()");
		}

		// DEFAULT 0 gives every existing row 0 in the new column, so reads see 0 rather than NULL.
		final String alterDeliverableTableLastCoverModified = "ALTER TABLE "
				+ "deliverables" + " ADD COLUMN "
				+ "coverLastModified"
				+ " INTEGER DEFAULT 0;";
		db.execSQL(alterDeliverableTableLastCoverModified);

	}

	private void onUpgradeV7toV8(SQLiteDatabase db) {

		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "onUpgradeV7toV8()");
		}

		// Same pattern as onUpgradeV6toV7: existing rows get demoContent 0.
		final String alterDeliverableTableDemoContent = "ALTER TABLE "
				+ "deliverables" + " ADD COLUMN "
				+ "demoContent" + " INTEGER DEFAULT 0;";
		db.execSQL(alterDeliverableTableDemoContent);

	}

	public Cursor select(final String tableName, final String[] projection,
			final String selectionString, final String[] selectionArgs,
			final String groupBy, final String having, final String orderBy) {
		// Thin pass-through to SQLiteDatabase.query on any table; the caller owns and closes the
		// cursor.
		return this.getReadableDatabase().query(tableName, projection, selectionString,
				selectionArgs, groupBy, having, orderBy);
	}

	public Cursor selectAllCorruptContent() {
		// Reads every corrupt content row through the writable connection.
		return this.getWritableDatabase().query("corruptContent", null,
				null, null, null, null, null);
	}

	/**
	 * Every non-system deliverable with a matching publishing, plus the publishing type as an
	 * extra column, sorted by title. Hidden rows are included. insertDefaultResellerData walks
	 * this result.
	 */
	public Cursor selectAllDeliverables() {

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, ").append("p.")
				.append("type");
		selectStatement.append(" FROM ").append("deliverables")
				.append(" d,").append("publishings").append(" p");
		selectStatement.append(" WHERE ").append("d.")
				.append("fkeyPublishing");
		selectStatement.append(" = ").append("p.").append("_id");
		selectStatement.append(" AND ").append("deliverableId")
				.append(" NOT LIKE '").append("systemDoc_%'");
		selectStatement.append(" ORDER BY ").append("title");

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectPaperDeliverables: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);
		return cursor;
	}

	/**
	 * Selects all known extract ids from the offline database.
	 */
	public List<String> selectAllExtractDeliverableIds() {
		// Deliverables that have an extracts row, returned as string ids; a deliverable with
		// several extracts rows appears once per row. An empty join gives an empty list.
		List<String> deliverableIds = new ArrayList<String>();

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.").append("deliverableId");
		selectStatement.append(" FROM ").append("deliverables")
				.append(" d, ").append("extracts").append(" e ");
		selectStatement.append(" WHERE e.").append("fkeyDeliverable");
		selectStatement.append(" = d.").append("_id");

		Cursor cursor = getReadableDatabase().rawQuery(selectStatement.toString(), null);

		int index = cursor.getColumnIndexOrThrow("deliverableId");
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			String currentDeliverableId = cursor.getString(index);
			deliverableIds.add(currentDeliverableId);
			cursor.moveToNext();
		}
		cursor.close();
		return deliverableIds;
	}

	public Cursor selectAllPendingAcsmUploads() {
		// Every pending upload row, read through the writable connection.
		return getWritableDatabase().query("pendingUploads", null,
				null, null, null, null, null);
	}

	public Cursor selectAllRecommendations() {
		final SQLiteDatabase db = this.getReadableDatabase();
		// Every recommendation row, with a null limit so nothing is cut off.
		return db.query("recommendation", null, null, null, null, null,
				null, null);
	}

	public Cursor selectAllUserTracking() {
		// Every tracking row, read through the writable connection.
		return this.getWritableDatabase().query("userTracking", null,
				null, null, null, null, null);
	}

	public Cursor selectAuthor(final String[] tableColums, final String whereClause,
			final String[] selectionArgs) {
		// Pass-through to query on authors with caller-chosen columns, clause and arguments.
		return this.getReadableDatabase().query("authors", tableColums,
				whereClause, selectionArgs, null, null, null);
	}

	/**
	 * Returns only fkeyAuthor values for relations tied directly to the deliverable; relations
	 * tied to its publishing are not included. The key is concatenated as a number.
	 */
	public Cursor selectAuthorByDeliverableKey(final long pkDeliverable) {
		final String columns[] = { "fkeyAuthor" };
		final String whereClause = "fkeyDeliverable"
				+ "=" + pkDeliverable;
		final Cursor cursor = this.getReadableDatabase().query(
				"allauthorPublishingRelations", columns, whereClause,
				null, null, null, null);
		return cursor;
	}

	/**
	 * Publishing counterpart of selectAuthorByDeliverableKey: only relations tied directly to the
	 * publishing.
	 */
	public Cursor selectAuthorByPublishingKey(final long pkPublishing) {
		final String columns[] = { "fkeyAuthor" };
		final String whereClause = "fkeyPublishing"
				+ "=" + pkPublishing;
		final Cursor cursor = this.getReadableDatabase().query(
				"allauthorPublishingRelations", columns, whereClause,
				null, null, null, null);
		return cursor;
	}

	/**
	 * All relation columns for one author, covering both deliverable and publishing links.
	 */
	public Cursor selectAuthorRelations(final long pkAuthor) {
		final String whereClause = "fkeyAuthor"
				+ "=" + pkAuthor;
		final Cursor cursor = this.getReadableDatabase().query(
				"allauthorPublishingRelations", null, whereClause, null,
				null, null, null);
		return cursor;
	}

	/**
	 * Selects the authors of a deliverable or of its publishing, ordered by last name.
	 * 
	 * @param deliverableKey
	 *            primary key of the deliverable, must not be -1
	 * @param publishingKey
	 *            primary key of the publishing
	 * @return the {@link Cursor}, which the caller must close.
	 */
	public Cursor selectAuthorsByDeliverableKey(final long deliverableKey,
			final long publishingKey) {
		if (deliverableKey == -1L) { throw new IllegalArgumentException(
				"parameter deliverable primary key has to be not equals -1."); }
		final StringBuffer queryStmt = new StringBuffer();
		// A relation row qualifies when it links the author to the deliverable or to the
		// publishing; DISTINCT drops the duplicate that appears when the same author has both
		// links.
		queryStmt.append("SELECT DISTINCT a.* FROM ")
				.append("authors").append(" a, ")
				.append("allauthorPublishingRelations").append(" ar ")
				.append("WHERE (ar.")
				.append("fkeyDeliverable")
				.append("=" + deliverableKey)
				.append(" AND ar.")
				.append("fkeyAuthor")
				.append("=a.").append("_id").append(")")
				.append(" OR (ar.")
				.append("fkeyPublishing")
				.append("=" + publishingKey).append(" AND ar.")
				.append("fkeyAuthor")
				.append("=a.").append("_id").append(")")
				.append("ORDER BY a.").append("lastname");

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(queryStmt.toString(), null);
		return cursor;
	}

	/**
	 * Bookmark positions of deliverables that are neither extracts nor offline edata and that have
	 * a bookmarkPosition.
	 */
	public Cursor selectBookmarksFiltered() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.").append("deliverableId");
		selectStatement.append(", d.").append("bookmarkPosition");
		selectStatement.append(" FROM ").append("deliverables").append(" d, ");
		selectStatement.append("publishings").append(" p ");

		selectStatement.append(" WHERE p.").append("type");
		selectStatement.append(" != ")
				.append(PublishingType.EXTRACT.getIntValue());
		selectStatement.append(" AND p.").append("_id");
		selectStatement.append(" = d.")
				.append("fkeyPublishing");
		selectStatement.append(" AND d.").append("_id");
		selectStatement.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStatement.append(" AND d.").append("bookmarkPosition").append(" IS NOT NULL");

		return this.getReadableDatabase().rawQuery(selectStatement.toString(), null);
	}

	public Cursor selectCollection(long pkCollection) {
		// One collection by primary key, concatenated as a number; the cursor is empty when no
		// such collection exists.
		final String condition = "_id" + "=" + pkCollection;
		return getReadableDatabase().query("collections", null, condition,
				null, null, null, null);
	}

	/**
	 * One row per collection with countDeliverables. The LEFT JOIN keeps empty collections, and
	 * COUNT(cd._id) counts only matched link rows, so an empty collection shows 0 rather than 1.
	 * The newest lastModified comes first, which updateLastModifiedOfCollection refreshes.
	 */
	public Cursor selectCollectionsOverview() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT c.*, count(cd.")
				.append("_id").append(") as ")
				.append("countDeliverables").append(" FROM ")
				.append("collections").append(" c ")
				.append(" LEFT JOIN ")
				.append("collectionDeliverables").append(" cd ")
				.append(" on c.").append("_id").append(" = cd.")
				.append("fkeyCollectionId")
				.append(" group by c.").append("_id")
				.append(" order by c.").append("lastModified")
				.append(" desc");
		return getReadableDatabase().rawQuery(selectStatement.toString(), null);
	}

	public Cursor selectComments(final String clause, final String[] whereArgs) {
		final SQLiteDatabase db = this.getReadableDatabase();
		// Distinct query on comments with a caller-supplied clause and arguments.
		final Cursor commentCursor = db.query(true, "comments", null,
				clause, whereArgs, null, null, null, null);

		return commentCursor;
	}

	/**
	 * Comments whose deliverable is neither an extract nor offline edata, linked through
	 * fkey_deliverable; the same filter appears in selectDogearsFiltered, selectBookmarksFiltered
	 * and selectLastReadingDatesFiltered.
	 */
	public Cursor selectCommentsFiltered() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT c.*");
		selectStatement.append(" FROM ").append("comments").append(" c, ");
		selectStatement.append("deliverables").append(" d, ");
		selectStatement.append("publishings").append(" p ");

		selectStatement.append(" WHERE p.").append("type");
		selectStatement.append(" != ")
				.append(PublishingType.EXTRACT.getIntValue());
		selectStatement.append(" AND p.").append("_id");
		selectStatement.append(" = d.")
				.append("fkeyPublishing");
		selectStatement.append(" AND d.").append("_id");
		selectStatement.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStatement.append(" AND d.").append("_id").append(" = c.")
				.append("fkey_deliverable");

		return this.getReadableDatabase().rawQuery(selectStatement.toString(), null);
	}

	/**
	 * Rows whose coverNeedsSync equals 1. Rows holding NULL do not match; the column was added
	 * without a default in onUpgradeV1toV2, so rows existing at that time hold NULL.
	 */
	public Cursor selectCoversThatNeedSync() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT * ");
		selectStatement.append("FROM ").append("deliverables");
		selectStatement.append(" WHERE ").append("coverNeedsSync")
				.append(" = 1");

		final String statement = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "select deliverables where cover needs sync: " + statement);
		}

		Cursor cursor = getReadableDatabase().rawQuery(statement, null);
		return cursor;
	}

	/**
	 * Rows whose defaultCover equals 1; NULL rows do not match, as in selectCoversThatNeedSync.
	 */
	public Cursor selectDefaultCoverDeliverables() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT * ");
		selectStatement.append("FROM ").append("deliverables");
		selectStatement.append(" WHERE ").append("defaultCover")
				.append(" = 1");

		final String statement = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "select default cover deliverables: " + statement);
		}

		Cursor cursor = getReadableDatabase().rawQuery(statement, null);
		return cursor;
	}

	/**
	 * Deletable deliverables with their publishing type, sorted by title ignoring case; the
	 * conditions match getNumberOfDeletableDeliverables.
	 */
	public Cursor selectDeletableDeliverables() {
		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("Select d.*, ").append("p.").append("type");
		selectStmt.append(" FROM ").append("deliverables").append(" d,").append("publishings")
				.append(" p");
		selectStmt.append(" WHERE ").append("d.")
				.append("fkeyPublishing");
		selectStmt.append(" = ").append("p.").append("_id");
		selectStmt.append(" AND ").append("deliverableId")
				.append(" NOT LIKE '").append("systemDoc_%'");
		selectStmt.append(" AND ").append("d.").append("_id")
				.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStmt.append(" AND ").append(" d.").append("hidden")
				.append(" = 0 ");
		selectStmt.append(" ORDER BY d.").append("title")
				.append(" COLLATE NOCASE").append(" ASC");

		final String selectSql = selectStmt.toString();
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);

		return cursor;
	}

	/**
	 * Selects data from the deliverables table.
	 * 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @return The cursor from deliverables
	 * 
	 * @see SQLiteDatabase#query(String, String[], String, String[], String, String, String)
	 */
	public Cursor selectDeliverables(String[] projection, String selection,
			String[] selectionArgs, String orderBy) {
		return this.getReadableDatabase().query("deliverables", projection,
				selection, selectionArgs, null, null, orderBy);

	}

	/**
	 * Selects deliverable entries, depending on the chosen filter option. Also limits the number of results!
	 * <p>
	 * 
	 * @param option
	 *            The type of filtering to use
	 * @param orderBy
	 *            the order
	 * @param limitResults
	 *            Limits the number of search Results. Set it to -1 for no limit
	 */
	public Cursor selectDeliverablesByFilterType(final FilterOptions option,
			final OrderBy orderBy, final int limitResults) {
		// Returns one row per publishing rather than per deliverable: the grouping collapses a
		// publishing's visible deliverables and numberOfPublishingChildren counts them.
		final String orderByString = getOrderByString(orderBy);
		final String filterString = getPublishingTypeFilteringString(option);

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, p.").append("type");
		selectStatement.append(", COUNT(d.").append("fkeyPublishing").append(") AS ")
				.append(ALIAS_NUMBER_OF_PUBLISHING_CHILDREN);
		// The FROM reads the pre-ordered subselect aliased d, so the filter fragment and the TITLE
		// order still find their d columns.
		selectStatement.append(" FROM (");
		selectStatement.append(subselectPreorderedDeliverables(orderBy));
		selectStatement.append(") d, ");
		selectStatement.append("publishings").append(" p ");
		selectStatement.append(" WHERE ");
		// The fragment ends with ' AND ', so the join condition follows directly. Example for
		// BOOKS_ONLY, TITLE and 20: '... WHERE d.fkeyPublishing = p._id AND p.type = <BOOK value>
		// AND d.fkeyPublishing = p._id AND deliverableId NOT LIKE 'systemDoc_%' AND hidden=0 GROUP
		// BY d.fkeyPublishing ORDER BY upper(d.title) COLLATE UNICODE LIMIT 20'.
		if (filterString != null) {
			selectStatement.append(filterString);
		}
		selectStatement.append("d.").append("fkeyPublishing");
		selectStatement.append(" = p.").append("_id")
				.append(" AND ");
		selectStatement.append("deliverableId")
				.append(" NOT LIKE '").append("systemDoc_%' ");
		selectStatement.append(" AND ").append("hidden")
				.append("=0");

		selectStatement.append(" GROUP BY d.").append("fkeyPublishing");

		selectStatement.append(orderByString);
		// NO_SQL_LIMIT means no LIMIT clause is added. Any other value is written into the SQL as
		// is.
		if (limitResults != NO_SQL_LIMIT) {
			// SQLite treats any negative LIMIT as no limit, so values below -1 behave like
			// NO_SQL_LIMIT.
			selectStatement.append(" LIMIT " + limitResults);
		}

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectPaperDeliverables: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);
		return cursor;
	}

	/**
	 * All deliverables of one publishing type, hidden and system rows included and not grouped.
	 * The type is written as its integer value, and the limit works as in
	 * selectDeliverablesByFilterType.
	 */
	public Cursor selectDeliverablesByPublishingType(final PublishingType type,
			final OrderBy orderBy, final int limitResults) {
		final String orderByString = getOrderByString(orderBy);

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, p.").append("type");
		selectStatement.append(" FROM ").append("deliverables").append(" d, ")
				.append("publishings").append(" p ");
		selectStatement.append(" WHERE p.").append("type");
		selectStatement.append(" = ").append(type.getIntValue());
		selectStatement.append(" AND d.").append("fkeyPublishing");
		selectStatement.append(" = p.").append("_id");

		selectStatement.append(orderByString);
		if (limitResults != NO_SQL_LIMIT) {
			selectStatement.append(" limit " + limitResults);
		}

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectDeliverablesByPublishingType: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor deliverableCursor = db.rawQuery(selectString, null);
		return deliverableCursor;
	}

	/**
	 * The ids array is both handed to DataFacade.createWhereClause and bound as the query
	 * arguments, so that clause must carry exactly one placeholder for each id, in the same order.
	 */
	public Cursor selectDeliverablesById(String[] deliveralbleIds, OrderBy orderBy,
			int limitResults) {
		final String orderByString = getOrderByString(orderBy);

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, p.").append("type");
		selectStatement.append(" FROM ").append("deliverables").append(" d, ")
				.append("publishings").append(" p ");
		selectStatement.append(" WHERE ");
		selectStatement.append(DataFacade.createWhereClause(
				"deliverableId", deliveralbleIds));
		selectStatement.append(" AND d.").append("fkeyPublishing");
		selectStatement.append(" = p.").append("_id");

		selectStatement.append(orderByString);
		if (limitResults != NO_SQL_LIMIT) {
			selectStatement.append(" limit " + limitResults);
		}

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectDeliverablesByPublishingType: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor deliverableCursor = db.rawQuery(selectString, deliveralbleIds);
		return deliverableCursor;
	}

	/**
	 * Grouped like selectDeliverablesByFilterType but with an explicit column list. isInCollection
	 * switches between IN and NOT IN on the collection's link rows, giving either the deliverables
	 * in the collection or those outside it.
	 */
	public Cursor selectDeliverablesForCollection(final long collectionPk,
			final boolean isInCollection, final OrderBy orderBy) {
		final String orderByString = getOrderByString(orderBy);

		final StringBuffer selectStatement = new StringBuffer();
		// The CASE picks the publishing title when the group holds more than one deliverable and
		// the deliverable's own title otherwise. Example: a publishing with three visible
		// deliverables shows p.title with numberOfPublishingChildren 3, while a single one shows
		// d.title with 1. Hidden rows are filtered before grouping, so they neither count nor
		// decide the title.
		selectStatement.append("SELECT d.").append("_id")
				.append(", d.").append("deliverableId")
				.append(", CASE WHEN COUNT(d.").append("fkeyPublishing").append(") > 1 THEN ")
				.append(" p.").append("title")
				.append(" ELSE d.").append("title")
				.append(" END AS ")
				.append("title")
				.append(", d.").append("contentFormat")
				.append(", d.").append("bookmarkPosition")
				.append(", d.").append("lastReadingDate")
				.append(", d.").append("purchaseDate")
				.append(", d.").append("publishingDate")
				.append(", d.").append("isContentEncrypted")
				.append(", d.").append("frontCoverUrl")
				.append(", d.").append("scaledCoverUrl")
				.append(", d.").append("contentPath")
				.append(", d.").append("fkeyPublishing")
				.append(", d.").append("fontSize")
				.append(", d.").append("fontType")
				.append(", d.").append("pageCount")
				.append(", d.").append("currentPage")
				.append(", d.").append("hidden")
				.append(", d.").append("contentChecksum")
				.append(" , p.").append("type");
		selectStatement.append(", COUNT(d.").append("fkeyPublishing").append(") AS ")
				.append(ALIAS_NUMBER_OF_PUBLISHING_CHILDREN);
		selectStatement.append(" FROM (");
		selectStatement.append(subselectPreorderedDeliverables(orderBy));
		selectStatement.append(") d, ").append("publishings").append(" p ");
		selectStatement.append(" WHERE ").append("d.").append("hidden")
				.append(" != 1 AND ")
				.append("d.").append("fkeyPublishing")
				.append(" = p.").append("_id");
		selectStatement.append(" AND d.").append("_id");
		if (!isInCollection) {
			selectStatement.append(" NOT ");
		}
		selectStatement.append(" IN ").append(" (SELECT cd.")
				.append("fkeyDeliverableId")
				.append(" FROM ").append("collectionDeliverables")
				.append(" cd ")
				.append(" WHERE cd.")
				.append("fkeyCollectionId")
				.append(" = ").append(collectionPk).append(" ) ");
		selectStatement.append(" GROUP BY d.").append("fkeyPublishing");
		selectStatement.append(orderByString);
		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectDeliverablesForCollection: " + selectString);
		}

		final Cursor cursor = this.getReadableDatabase().rawQuery(selectString, null);

		return cursor;

	}

	/**
	 * All deliverables of one publishing, hidden ones included, newest purchase first.
	 */
	public Cursor selectDeliverablesForPublishing(long pkPublishing) {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, p.").append("type");
		selectStatement.append(" FROM ").append("deliverables")
				.append(" d, ").append("publishings").append(" p ");
		selectStatement.append(" WHERE p.").append("_id");
		selectStatement.append(" = ").append(pkPublishing);
		selectStatement.append(" AND d.")
				.append("fkeyPublishing");
		selectStatement.append(" = p.").append("_id");
		selectStatement.append(" ORDER BY d.").append("purchaseDate")
				.append(" DESC;");

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectPaperDeliverables: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);
		return cursor;

	}

	/**
	 * Like selectDeliverablesForPublishing, minus hidden rows and limited by membership in one
	 * collection: isInCollection true keeps members, false keeps non-members.
	 */
	public Cursor selectDeliverablesForPublishingInCollection(long pkPublishing,
			long pkCollection, boolean isInCollection) {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, p.").append("type");
		selectStatement.append(" FROM ").append("deliverables")
				.append(" d, ").append("publishings").append(" p ");
		selectStatement.append(" WHERE p.").append("_id");
		selectStatement.append(" = ").append(pkPublishing);
		selectStatement.append(" AND d.")
				.append("fkeyPublishing");
		selectStatement.append(" = p.").append("_id");
		selectStatement.append(" AND d.").append("hidden")
				.append(" != 1");
		selectStatement.append(" AND d.").append("_id");
		if (!isInCollection) {
			selectStatement.append(" NOT ");
		}
		selectStatement.append(" IN ").append(" (SELECT cd.")
				.append("fkeyDeliverableId")
				.append(" FROM ").append("collectionDeliverables")
				.append(" cd ")
				.append(" WHERE cd.")
				.append("fkeyCollectionId")
				.append(" = ").append(pkCollection).append(" ) ");
		selectStatement.append(" ORDER BY d.").append("purchaseDate")
				.append(" DESC;");

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectPaperDeliverables: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);
		return cursor;
	}

	/**
	 * Deliverables with stored content, joined to author names through their publishing's
	 * relations only, so authors linked just to a deliverable are not reached here. The inner join
	 * drops deliverables without a publishing, and the left joins keep deliverables without
	 * authors, with NULL author columns.
	 */
	public Cursor selectDeliverablesWithContent() {
		final StringBuffer searchStatement = new StringBuffer();
		searchStatement.append("SELECT DISTINCT d.")
				.append("_id");
		searchStatement.append(", d.")
				.append("title");
		searchStatement.append(", d.")
				.append("contentPath");
		searchStatement.append(", d.")
				.append("frontCoverUrl");
		searchStatement.append(", d.")
				.append("scaledCoverUrl");
		searchStatement.append(", d.")
				.append("deliverableId");
		searchStatement.append(", d.")
				.append("publishingDate");
		searchStatement.append(", d.")
				.append("contentFormat");
		searchStatement.append(", a.")
				.append("name");
		searchStatement.append(", a.").append("firstname");
		searchStatement.append(", a.").append("lastname");
		searchStatement.append(", p.").append("type")
				.append(" FROM ");
		searchStatement.append("deliverables")
				.append(" d INNER JOIN ");
		searchStatement.append("publishings")
				.append(" p ON ");
		searchStatement.append(" d.")
				.append("fkeyPublishing").append("=p.")
				.append("_id");
		searchStatement
				.append(" LEFT OUTER JOIN ")
				.append("allauthorPublishingRelations").append(" rp")
				.append(" ON ").append("p.").append("_id")
				.append("=rp.").append("fkeyPublishing");
		searchStatement.append(" LEFT OUTER JOIN ")
				.append("authors").append(" a")
				.append(" ON ").append("rp.")
				.append("fkeyAuthor").append("=a.")
				.append("_id");
		searchStatement.append(" WHERE ").append(" d.")
				.append("contentPath")
				.append(" NOT NULL AND ")
				.append(" d.").append("contentPath")
				.append(" IS NOT \"\" ");
		// Grouping on the concatenation of _id and deliverableId collapses the one-row-per-author
		// join into one row per deliverable; which author's columns remain is left to SQLite.
		// Example: _id 12 with id 'abc' groups under '12abc'.
		searchStatement.append(" GROUP BY d.")
				.append("_id").append(" || ")
				.append("d.").append("deliverableId");

		final String selectStatement = searchStatement.toString();

		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectDeliverablesWithContent: " + selectStatement);
		}

		final Cursor cursor = getReadableDatabase().rawQuery(selectStatement, null);

		return cursor;
	}

	/**
	 * One deliverable by primary key together with its publishing type; the cursor is empty when
	 * the deliverable or its publishing does not exist.
	 */
	public Cursor selectDeliverableWithPublishingType(final long pkDeliverable) {

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, p.").append("type");
		selectStatement.append(" FROM ").append("deliverables")
				.append(" d, ").append("publishings").append(" p ");
		selectStatement.append(" WHERE ").append("d.").append("_id")
				.append("=").append(pkDeliverable);
		selectStatement.append(" AND d.")
				.append("fkeyPublishing");
		selectStatement.append("=p.").append("_id");
		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectPaperDeliverables: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);
		return cursor;
	}

	/**
	 * Distinct query on dogears with caller-chosen columns, clause, arguments and order.
	 */
	public Cursor selectDogears(final String[] columns, final String whereClause,
			final String[] whereArgs, final String orderBy) {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor bookmarkCursor = db.query(true, "dogears", columns,
				whereClause, whereArgs, null, null, orderBy, null);

		return bookmarkCursor;
	}

	/**
	 * Dogears of deliverables that are neither extracts nor offline edata, linked through
	 * fkey_deliverable.
	 */
	public Cursor selectDogearsFiltered() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT do.*");
		selectStatement.append(" FROM ").append("dogears").append(" do, ");
		selectStatement.append("deliverables").append(" d, ");
		selectStatement.append("publishings").append(" p ");

		selectStatement.append(" WHERE p.").append("type");
		selectStatement.append(" != ")
				.append(PublishingType.EXTRACT.getIntValue());
		selectStatement.append(" AND p.").append("_id");
		selectStatement.append(" = d.")
				.append("fkeyPublishing");
		selectStatement.append(" AND d.").append("_id");
		selectStatement.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStatement.append(" AND d.").append("_id").append(" = do.")
				.append("fkey_deliverable");

		return this.getReadableDatabase().rawQuery(selectStatement.toString(), null);
	}

	/**
	 * Lists the rows counted by getNumberOfDownloadableDeliverables, joined to their publishing
	 * type and sorted by title ignoring case.
	 */
	public Cursor selectDownloadableDeliverables() {
		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("SELECT d.*, p.").append("type")
				.append(" FROM ");
		selectStmt.append("deliverables").append(" d, ")
				.append("publishings").append(" p");
		selectStmt.append(" WHERE d.").append("_id")
				.append(" NOT IN (SELECT ")
				.append("fkeyDeliverable").append(" FROM ")
				.append("offlineEdata").append(")");
		selectStmt.append(" AND ").append(" (d.")
				.append("contentPath").append(" IS NULL OR ");
		selectStmt.append(" d.").append("contentPath")
				.append(" = \"\") ");
		selectStmt.append(" AND d.").append("hidden")
				.append(" = 0 ");
		selectStmt.append(" AND p.").append("_id").append(" = d.")
				.append("fkeyPublishing");
		selectStmt.append(" ORDER BY d.").append("title")
				.append(" COLLATE NOCASE").append(" ASC");

		final String selectSql = selectStmt.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Executed the following SQL: " + selectSql);
		}
		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);

		return cursor;
	}

	/**
	 * deliverableKey is the deliverable's primary key given as text and bound against
	 * fkeyDeliverable.
	 */
	public Cursor selectDownloadInfo(final String deliverableKey) {
		final String[] params = { deliverableKey };
		return this.getReadableDatabase().query("downloadInfos", null,
				"fkeyDeliverable" + "=?", params, null,
				null, null);
	}

	/**
	 * Edata deliverables with an optional offline row. The LEFT OUTER JOIN keeps deliverables
	 * without an offlineEdata row, which then carry NULL under ALIAS_ID; a non-null value is that
	 * row's _id. SQLite joins comma and LEFT JOIN from left to right, so the ON clause can refer
	 * to d.
	 */
	private Cursor selectEdataDeliverables(OrderBy orderBy) {
		final String orderByString = getOrderByString(orderBy);

		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.*, o.").append("_id")
				.append(" as ").append(ALIAS_ID).append(", p. ")
				.append("type");
		selectStatement.append(" FROM ").append("deliverables").append(" d, ")
				.append("publishings").append(" p ");
		selectStatement.append(" LEFT OUTER JOIN ").append("offlineEdata")
				.append(" o ON d.").append("_id");
		selectStatement.append("=").append("fkeyDeliverable");

		selectStatement.append(" WHERE d.")
				.append("fkeyPublishing");
		selectStatement.append("=p.").append("_id");
		selectStatement.append(" AND p.").append("type");
		selectStatement.append("=").append(PublishingType.EDATA.getIntValue());
		selectStatement.append(" AND d.").append("deliverableId");
		selectStatement.append(" NOT LIKE '").append("systemDoc_%'");
		selectStatement.append(orderByString);

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectDeliverablesByPublishingType: " + selectString);
		}

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);
		return cursor;
	}

	/**
	 * Returns the first stored purchase URL, or the empty string when there is none; a stored NULL
	 * comes back as null from getString.
	 */
	public String selectExtractPurchaseUrl(final long pkDeliverable) {
		String extractPurchaseUrl = "";
		final String[] columns = { "purchaseUrl" };
		final String selection = "fkeyDeliverable" + "=?";
		final String[] selArgs = { String.valueOf(pkDeliverable) };
		final Cursor cursor = getReadableDatabase().query("extracts",
				columns, selection, selArgs, null, null, null);
		if (cursor.moveToFirst()) {
			int index = 0;
			index = cursor.getColumnIndex("purchaseUrl");
			extractPurchaseUrl = cursor.getString(index);
		}
		cursor.close();
		return extractPurchaseUrl;
	}

	/**
	 * Hidden deliverables whose publishing is neither EDATA nor EXTRACT, with their type, sorted
	 * by title; these are the rows getNumberOfHiddenDeliverables counts.
	 */
	public Cursor selectHiddenDeliverables() {
		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("SELECT d.*, p.").append("type")
				.append(" FROM ");
		selectStmt.append("deliverables").append(" d, ")
				.append("publishings").append(" p ");
		selectStmt.append(" WHERE (d.").append("hidden");
		selectStmt.append(" = 1 AND d.")
				.append("fkeyPublishing");
		selectStmt.append(" = p.").append("_id");
		selectStmt.append(" AND p.").append("type");
		selectStmt.append(" != ").append(
				String.valueOf(PublishingType.EDATA.getIntValue()));
		selectStmt.append(" AND p.").append("type");
		selectStmt.append(" != ")
				.append(String.valueOf(PublishingType.EXTRACT.getIntValue()));
		selectStmt.append(") ORDER BY d.").append("title")
				.append(" ASC");

		final String selectSql = selectStmt.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Executed the following SQL: " + selectSql);
		}
		return this.getReadableDatabase().rawQuery(selectSql, null);
	}

	/**
	 * Searches visible deliverables by title, subtitle and author names with LIKE, optionally
	 * narrowed by a filter. Authors are reached only through the publishing's relations.
	 */
	public Cursor selectItemsBySearch(final String searchParam,
			final FilterOptions option) {
		final String filterString = getPublishingTypeFilteringString(option);

		final StringBuffer searchStatement = new StringBuffer();
		searchStatement.append("SELECT DISTINCT d.")
				.append("_id");
		searchStatement.append(", d.").append("title");
		searchStatement.append(", d.")
				.append("subtitle");
		searchStatement.append(", d.")
				.append("frontCoverUrl");
		searchStatement.append(", d.")
				.append("scaledCoverUrl");
		searchStatement.append(", d.")
				.append("deliverableId");
		searchStatement.append(", d.")
				.append("contentFormat");
		searchStatement.append(", a.")
				.append("name");
		searchStatement.append(", a.")
				.append("firstname");
		searchStatement.append(", a.").append("lastname");
		searchStatement.append(", p.").append("type")
				.append(" FROM ");
		searchStatement.append("deliverables")
				.append(" d INNER JOIN ");
		searchStatement.append("publishings")
				.append(" p ON ");
		searchStatement.append(" d.")
				.append("fkeyPublishing").append("=p.")
				.append("_id");
		searchStatement
				.append(" LEFT OUTER JOIN ")
				.append("allauthorPublishingRelations").append(" rp")
				.append(" ON ").append("p.").append("_id")
				.append("=rp.").append("fkeyPublishing");
		searchStatement.append(" LEFT OUTER JOIN ")
				.append("authors").append(" a")
				.append(" ON ").append("rp.")
				.append("fkeyAuthor").append("=a.")
				.append("_id");
		searchStatement.append(" WHERE ");
		// With a filter, its fragment is followed by an opening parenthesis that the matching ')'
		// below closes, wrapping the hidden test and the OR list. Example with BOOKS_ONLY: 'WHERE
		// d.fkeyPublishing = p._id AND p.type = <BOOK value> AND ( d.hidden=0 AND ( d.title LIKE ?
		// OR ... ))'.
		if (filterString != null) {
			searchStatement.append(filterString).append(" (");
		}
		searchStatement.append(" d.").append("hidden")
				.append("=0 AND (");
		searchStatement.append(" d.").append("title")
				.append(" LIKE ? OR ");
		searchStatement.append(" d.").append("subtitle")
				.append(" LIKE ? OR ");
		searchStatement.append(" a.").append("name")
				.append(" LIKE ? OR ");
		searchStatement.append(" a.")
				.append("firstname")
				.append(" LIKE ? OR ");
		searchStatement.append(" a.").append("lastname")
				.append(" LIKE ? ");
		searchStatement.append(")");
		if (filterString != null) {
			searchStatement.append(")");
		}

		// Same concatenated-key grouping as selectDeliverablesWithContent: one row per deliverable
		// even when several authors matched.
		searchStatement.append(" GROUP BY d.")
				.append("_id").append(" || ")
				.append("d.").append("deliverableId");

		final String selectStatement = searchStatement.toString();

		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectItemsBySearch: " + selectStatement);
		}

		// the search term is bound once for each searched column
		final String pattern = "%" + searchParam + "%";
		// Example: searchParam 'tol' becomes '%tol%' in all five slots. SQLite LIKE ignores case
		// for ASCII letters, and a % or _ inside searchParam keeps its wildcard meaning. A null
		// searchParam becomes the text '%null%'.
		final String[] searchArgs = { pattern, pattern, pattern, pattern, pattern };

		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor searchCursor = db.rawQuery(selectStatement, searchArgs);
		return searchCursor;
	}

	/**
	 * select books and/or documents sorted by the last name of their authors
	 * 
	 * @param isBookTypeSet
	 *            select publishements of type book
	 * @param isDocumentTypeSet
	 *            select publishements of type document
	 * @return cursor with all data sorted by author
	 */
	public Cursor selectItemsSortedByAuthor(final boolean isBookTypeSet,
			final boolean isDocumentTypeSet) {
		// At least one flag must be set; otherwise the type condition built below would have no
		// value after its equals sign.
		if (!isBookTypeSet && !isDocumentTypeSet) { throw new IllegalArgumentException(
				"Method is not applyable without a set document type books and documents"); }

		final StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("SELECT d.*").append(", a.")
				.append("firstname");
		stringBuffer.append(", a.").append("lastname");
		stringBuffer.append(", a.").append("name");
		stringBuffer.append(", p.").append("type");
		stringBuffer.append(", p.").append("title");
		// The relation join matches a row linked either to the deliverable itself or to its
		// publishing, and the authors join adds names; both are LEFT joins, so a deliverable
		// without authors still yields one row with NULL names.
		stringBuffer.append(" FROM ").append("deliverables").append(" d, ")
				.append("publishings").append(" p ").append("LEFT OUTER JOIN ")
				.append("allauthorPublishingRelations").append(" ar ON(d.")
				.append("_id").append(" = ar.")
				.append("fkeyDeliverable")
				.append(" OR p.").append("_id").append(" = ar.")
				.append("fkeyPublishing").append(") ")
				.append("LEFT OUTER JOIN ")
				.append("authors")
				// join the authors
				.append(" a ON ar.")
				.append("fkeyAuthor")
				.append(" = a.").append("_id")
				// append joining step between deliverables and publishings
				.append(" WHERE d.")
				.append("fkeyPublishing")
				.append(" = p.").append("_id")
				// append filter for document types
				.append(" AND (p.").append("type").append(" = ");
		// Builds the type list. Example: both flags give '(p.type = <BOOK> OR p.type = <EDATA> OR
		// p.type = <EXTRACT>)', documents alone give '(p.type = <EDATA> OR p.type = <EXTRACT>)',
		// and books alone give '(p.type = <BOOK>)'.
		if (isBookTypeSet) {
			final int bookType = PublishingType.BOOK.getIntValue();
			stringBuffer.append(String.valueOf(bookType));
		}
		if (isBookTypeSet && isDocumentTypeSet) {
			stringBuffer.append(" OR p.").append("type").append(" = ");
		}
		if (isDocumentTypeSet) {
			final int edataType = PublishingType.EDATA.getIntValue();
			stringBuffer.append(String.valueOf(edataType))
					.append(" OR p.")
					.append("type")
					.append(" = ")
					.append(String.valueOf(PublishingType.EXTRACT.getIntValue()));
		}
		stringBuffer.append(") ");
		// filter hidden publishings and internal system documents
		stringBuffer.append(" AND ")
				.append("hidden").append("= 0")
				.append(" AND ")
				.append("deliverableId")
				.append(" NOT LIKE '").append("systemDoc_%'");
		// Grouping by deliverable and author leaves one row per pair, so a deliverable with two
		// authors appears twice, once under each last name. In ascending order SQLite puts rows
		// with a NULL lastname first.
		stringBuffer.append(" GROUP BY d.").append("_id");
		stringBuffer.append(", a.").append("_id");
		stringBuffer.append(" ORDER BY upper(a.").append(
				"lastname").append(") COLLATE UNICODE");

		final String sqlStatement = stringBuffer.toString();
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = db.rawQuery(sqlStatement, null);
		// The statement is logged only after rawQuery returns, so a statement that fails to
		// compile is not logged.
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectItemsBySortingAuthor: " + sqlStatement);
		}
		return cursor;
	}

	/**
	 * Last reading dates of deliverables that are neither extracts nor offline edata and that were
	 * read at least once; writeDeliverable stores 0 for never read.
	 */
	public Cursor selectLastReadingDatesFiltered() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.").append("deliverableId");
		selectStatement.append(", d.").append("lastReadingDate");
		selectStatement.append(" FROM ").append("deliverables").append(" d, ");
		selectStatement.append("publishings").append(" p ");

		selectStatement.append(" WHERE p.").append("type");
		selectStatement.append(" != ")
				.append(PublishingType.EXTRACT.getIntValue());
		selectStatement.append(" AND p.").append("_id");
		selectStatement.append(" = d.")
				.append("fkeyPublishing");
		selectStatement.append(" AND d.").append("_id");
		selectStatement.append(" NOT IN (SELECT ").append("fkeyDeliverable")
				.append(" FROM ").append("offlineEdata").append(")");
		selectStatement.append(" AND d.").append("lastReadingDate").append(" != 0");

		return this.getReadableDatabase().rawQuery(selectStatement.toString(), null);
	}

	public Cursor selectOfflineEdata(final String[] projection,
			final String whereClause, final String[] selectionArgs) {
		// Pass-through to query on offlineEdata with caller-chosen columns, clause and arguments.
		return this.getReadableDatabase().query("offlineEdata", projection,
				whereClause, selectionArgs, null, null, null);
	}

	/**
	 * Visible offline edata deliverables: hidden must differ from 1, the publishing must be EDATA
	 * and the deliverable needs an offlineEdata row; only deliverables columns are returned.
	 */
	public Cursor selectOfflineEdataDeliverables() {
		final StringBuffer selectStatement = new StringBuffer();
		selectStatement.append("SELECT d.* FROM ")
				.append("deliverables").append(" d, ")
				.append("publishings").append(" p, ")
				.append("offlineEdata").append(" o ");
		selectStatement.append(" WHERE (d.").append("hidden");
		selectStatement.append(" != 1 AND d.")
				.append("fkeyPublishing");
		selectStatement.append(" = p.").append("_id");
		selectStatement.append(" AND ((p.").append("type");
		selectStatement.append(" = ").append(PublishingType.EDATA.getIntValue());
		selectStatement.append(" AND d.").append("_id");
		selectStatement.append(" = o.").append("fkeyDeliverable");
		selectStatement.append(")))");

		final String selectString = selectStatement.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "selectOfflineEdataDeliverables: " + selectString);
		}
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor cursor = db.rawQuery(selectString, null);

		return cursor;
	}

	/**
	 * Returns -1 when no row has the id, else the first match's _id; writeDeliverable uses it to
	 * choose between insert and update.
	 */
	private long selectPkDeliverable(final String deliverableId) {
		final String[] selectionParam = { deliverableId };
		long pkDeliverable = -1L;
		final SQLiteDatabase db = this.getReadableDatabase();
		final String[] selectColumns = { "_id" };
		final Cursor cursor = db.query("deliverables", selectColumns,
				"deliverableId" + "=?", selectionParam, null,
				null, null);
		if (cursor.moveToFirst()) {
			final int index = cursor.getColumnIndex("_id");
			pkDeliverable = cursor.getLong(index);
		}
		cursor.close();
		return pkDeliverable;
	}

	/**
	 * Sorts by lastReadingDate descending and reads only the top row; if even that row has 0, no
	 * deliverable has been read and -1 is returned. An empty table also gives -1. Example: dates
	 * 0, 300 and 120 pick the row with 300.
	 */
	public long selectPkDeliverableOfLastReading() {
		long pkDeliverable = -1L;
		final SQLiteDatabase db = this.getReadableDatabase();
		final String[] selectColumns = { "_id",
				"lastReadingDate" };
		final String orderBy = "lastReadingDate" + " DESC";
		final String limit = 1 + "";
		final Cursor cursor = db.query("deliverables", selectColumns, null,
				null, null, null, orderBy, limit);
		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex("lastReadingDate");

			if (cursor.getLong(index) != 0) {
				index = cursor.getColumnIndex("_id");
				pkDeliverable = cursor.getLong(index);
			} else {
				pkDeliverable = -1L;
			}
		}
		cursor.close();
		return pkDeliverable;
	}

	/**
	 * Publishing counterpart of selectPkDeliverable, keyed by publishingId; writePublishing uses
	 * it to choose between insert and update.
	 */
	private long selectPkPublishing(final String publishingId) {
		final String[] selectionParam = { publishingId };
		long pkPublishing = -1L;
		final SQLiteDatabase db = this.getReadableDatabase();
		final String[] selectColumns = { "_id" };
		final Cursor cursor = db.query("publishings", selectColumns,
				"publishingId" + "=?", selectionParam, null, null,
				null);
		if (cursor.moveToFirst()) {
			final int index = cursor.getColumnIndex("_id");
			pkPublishing = cursor.getLong(index);
		}
		cursor.close();
		return pkPublishing;
	}

	/**
	 * One publishing by primary key, bound as a text argument; the caller closes the cursor.
	 */
	public Cursor selectPublishingById(long primaryKeyOfPublishing) {
		final String[] selectionArgs = { String.valueOf(primaryKeyOfPublishing) };
		final Cursor cursor = getReadableDatabase().query("publishings",
				null, "_id" + "=?", selectionArgs, null, null, null);
		return cursor;
	}

	/**
	 * limitNumber becomes the LIMIT text passed to query.
	 */
	public Cursor selectRecommendations(int limitNumber) {
		final String limit = String.valueOf(limitNumber);
		final SQLiteDatabase db = this.getReadableDatabase();
		return db.query("recommendation", null, null, null, null, null,
				null, limit);
	}

	/**
	 * Every association row; selectResellerInformationForDeliverables runs the same query.
	 */
	public Cursor selectResellerAssociations() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor resellerAssociationCursor = db.query(
				"reseller_associations", null, null, null, null, null, null);

		return resellerAssociationCursor;
	}

	/**
	 * All rows of knownResellers, the table that updateResellerData rewrites.
	 */
	public Cursor selectResellerDataForAllResellers() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor resellerDataCursor = db.query("knownResellers", null,
				null, null, null, null, null);

		return resellerDataCursor;
	}

	/**
	 * Every association row, the same result as selectResellerAssociations.
	 */
	public Cursor selectResellerInformationForDeliverables() {
		final SQLiteDatabase db = this.getReadableDatabase();
		final Cursor resellerInfoCursor = db.query("reseller_associations",
				null, null, null, null, null, null);

		return resellerInfoCursor;
	}

	/**
	 * Select offline deliverables whose content format is neither txt nor acsm
	 * 
	 * @return cursor with data
	 */
	public Cursor selectUploadableDeliverables() {
		// Publishings are joined on d.deliverableId = p.publishingId rather than on
		// fkeyPublishing, so a deliverable appears only when a publishing carries its string id.
		// No hidden, content path or EXTRACT condition applies here.
		final StringBuffer selectStmt = new StringBuffer();
		selectStmt.append("SELECT d.*, p.").append("type")
				.append(" FROM ");
		selectStmt.append("deliverables").append(" d, ")
				.append("offlineEdata").append(" o, ")
				.append("publishings").append(" p ");
		selectStmt.append(" WHERE d.")
				.append("contentFormat");
		selectStmt.append(" != ").append(String.valueOf(DocumentType.txt.toInt()));
		selectStmt
				.append(" AND d.").append("contentFormat");
		selectStmt.append(" != ").append(String.valueOf(DocumentType.acsm.toInt()));
		selectStmt.append(" AND o.").append("fkeyDeliverable");
		selectStmt.append(" = d.").append("_id");
		selectStmt.append(" AND d.").append("deliverableId");
		selectStmt.append(" = p.").append("publishingId");
		selectStmt.append(" ORDER BY d.").append("title")
				.append(" COLLATE NOCASE").append(" ASC");
		final String selectSql = selectStmt.toString();
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Executed the following SQL: " + selectSql);
		}

		final Cursor cursor = this.getReadableDatabase().rawQuery(selectSql, null);
		return cursor;
	}

	/**
	 * Inner subselect for the grouped queries: every deliverables column, pre-ordered by
	 * getSubselectOrderByString; the outer query aliases it d.
	 */
	private String subselectPreorderedDeliverables(final OrderBy orderBy) {
		final String orderByString = getSubselectOrderByString(orderBy);

		final StringBuffer subselectStmt = new StringBuffer();
		subselectStmt.append("SELECT * FROM ").append("deliverables");
		subselectStmt.append(orderByString);
		return subselectStmt.toString();
	}

	/**
	 * Updates one collection by primary key and returns 0 or 1; lastModified changes only if
	 * contentValues carries it.
	 */
	public int updateCollection(final ContentValues contentValues,
			final long pkCollection) {
		int updatedRows;
		final String where = "_id" + "=?";
		final String[] selectionArg = { String.valueOf(pkCollection) };
		updatedRows = getWritableDatabase().update("collections",
				contentValues, where, selectionArg);
		return updatedRows;
	}

	/**
	 * Updates every comment of one deliverable, matched through fkey_deliverable, and returns how
	 * many changed.
	 */
	public int updateCommentsByFkeyDeliverable(final ContentValues contentValues,
			final long pkDeliverable) {
		final String whereClause = "fkey_deliverable" + "=?";
		final String[] selectionArg = { String.valueOf(pkDeliverable) };
		final int updatedRows = this.getWritableDatabase().update(
				"comments", contentValues, whereClause, selectionArg);
		return updatedRows;
	}

	/**
	 * Updates one deliverable by primary key and returns 0 or 1.
	 */
	public int updateDeliverable(final ContentValues contentValues,
			final long pkDeliverable) {
		final String whereClause = "_id" + "=?";
		final String[] whereArgs = { String.valueOf(pkDeliverable) };
		return this.getWritableDatabase().update("deliverables",
				contentValues, whereClause, whereArgs);
	}

	/**
	 * Updates deliverables matching a caller-supplied clause; a null clause updates every row.
	 */
	public int updateDeliverable(final ContentValues contentValues,
			final String whereClause, final String[] whereArgs) {
		int updatedRows;
		updatedRows = this.getWritableDatabase().update("deliverables",
				contentValues, whereClause, whereArgs);
		return updatedRows;
	}

	/**
	 * Updates one dogear by its own primary key.
	 */
	public int updateDogear(final ContentValues contentValues,
			final long pkDogear) {
		final String whereClause = "_id" + "=?";
		final String[] selectionArg = { String.valueOf(pkDogear) };
		final int updatedRows = this.getWritableDatabase().update("dogears",
				contentValues, whereClause, selectionArg);

		return updatedRows;
	}

	/**
	 * Updates every dogear of one deliverable, matched through fkey_deliverable.
	 */
	public int updateDogearsByFkeyDeliverable(final ContentValues contentValues,
			final long pkDeliverable) {
		final String whereClause = "fkey_deliverable" + "=?";
		final String[] selectionArg = { String.valueOf(pkDeliverable) };
		final int updatedRows = this.getWritableDatabase().update("dogears",
				contentValues, whereClause, selectionArg);

		return updatedRows;
	}

	/**
	 * Stamps the collection with the current time in milliseconds since the epoch, which moves it
	 * to the top of selectCollectionsOverview.
	 */
	public int updateLastModifiedOfCollection(long collectionPk) {
		int updatedRows;
		ContentValues cv = new ContentValues();
		cv.put("lastModified", System.currentTimeMillis());
		final String where = "_id" + "=?";
		final String[] selectionArg = { String.valueOf(collectionPk) };
		updatedRows = getWritableDatabase().update("collections", cv,
				where, selectionArg);
		return updatedRows;
	}

	/**
	 * Matches the offline row through fkeyDeliverable, so the argument is the deliverable's key,
	 * not the offlineEdata _id that deleteOfflineEdata uses.
	 */
	public int updateOfflineEdata(final ContentValues contentValues,
			final long pkDeliverable) {
		return this.getWritableDatabase().update(
				"offlineEdata", contentValues,
				"fkeyDeliverable" + "=?",
				new String[] { String.valueOf(pkDeliverable) });
	}

	/**
	 * Updates one publishing by primary key and returns 0 or 1.
	 */
	public int updatePublishing(final ContentValues contentValues,
			final long pkPublishing) {
		final String whereClause = "_id" + "=?";
		final String[] whereArgs = { String.valueOf(pkPublishing) };
		return this.getWritableDatabase().update("publishings",
				contentValues, whereClause, whereArgs);
	}

	/**
	 * Method to replace the known reseller data in database.
	 * 
	 * @param dataV
	 *            content values of reseller data
	 * @return count of successfully inserted reseller data
	 */
	public int updateResellerData(final List<ContentValues> dataV) {
		// Deletes all known resellers before inserting, without a transaction, so after a failure
		// partway the table holds only the rows inserted so far. dataV must not be null, since the
		// table is emptied before the list is read.
		this.getWritableDatabase().delete("knownResellers", null, null);

		int successfully = 0;
		for (final ContentValues data : dataV) {
			long id = this.getWritableDatabase().insert("knownResellers", null,
					data);

			// insert returns -1 on failure, so only positive ids count as successes. Example:
			// three entries where one breaks a constraint return 2.
			if (id > 0) {
				successfully++;
			}
		}
		return successfully;
	}

	/**
	 * replaceOrThrow issues INSERT OR REPLACE: a row that conflicts with an existing one on a
	 * unique constraint replaces it, and other failures throw.
	 */
	public long writeAllAuthorPublishingRelation(final ContentValues authorRelation) {
		final String nullParam = "null";
		return this.getWritableDatabase().replaceOrThrow(
				"allauthorPublishingRelations", nullParam, authorRelation);
	}

	/**
	 * Upsert keyed by the string deliverableId: selectPkDeliverable finds the key, then the row is
	 * inserted or updated. Returns the existing key on update, the new row id on insert, or -1 if
	 * the insert failed. contentValues is changed in place.
	 */
	public long writeDeliverable(final ContentValues contentValues) {
		long pkDeliverable = -1L;
		if (contentValues == null) { throw new IllegalArgumentException(
				"Parameter contentValues is not allowed to be null"); }
		final String deliverableId = contentValues.getAsString("deliverableId");
		pkDeliverable = selectPkDeliverable(deliverableId);
		// A missing or null lastReadingDate is written as 0, the value the reading queries treat
		// as never read.
		if (contentValues.containsKey("lastReadingDate") == false
				|| contentValues.getAsLong("lastReadingDate") == null) {
			contentValues.put("lastReadingDate", 0);
		}
		if (pkDeliverable == -1L) {
			pkDeliverable = this.getWritableDatabase().insert(
					"deliverables", null, contentValues);
		} else {
			// On update, a stored non-zero reading date wins over an incoming 0, so data arriving
			// without a date does not erase it. Example: stored 500 and no date in contentValues:
			// 0 is put above, then replaced by 500 here, while an incoming 800 is written as is.
			final BeanDeliverable data = DataFacade.getDeliverable(pkDeliverable);
			if (data.getLastReadDate() != 0L
					&& contentValues.getAsLong("lastReadingDate") == 0L) {
				// keep the stored lastReadingDate
				contentValues.put("lastReadingDate",
						data.getLastReadDate());
			}
			// The update matches by deliverableId rather than by the key found above; a count
			// other than 1 is only logged in debug mode, and the key is still returned.
			final String whereClause = "deliverableId" + "=?";
			final String[] selectionArgs = { deliverableId };
			final int count = this.getWritableDatabase().update(
					"deliverables", contentValues, whereClause,
					selectionArgs);
			if ((count != 1) && Globals.DEBUG_MODE) {
				Log.d(LOG_TAG,
						"couldn't update deliverable object, number of affected rows: "
								+ count);
			}
		}
		return pkDeliverable;
	}

	/**
	 * Same INSERT OR REPLACE behavior as writeAllAuthorPublishingRelation.
	 */
	public long writeDownloadInfo(final ContentValues contentValues) {
		return this.getWritableDatabase().replaceOrThrow("downloadInfos",
				"null", contentValues);
	}

	/**
	 * Upsert by publishingId, like writeDeliverable but with no null check and no field merging: a
	 * null contentValues throws NullPointerException at getAsString, and on update every supplied
	 * column overwrites the stored one.
	 */
	public long writePublishing(final ContentValues contentValues) {
		long pkPublishing = -1L;
		final String publishingId = contentValues
				.getAsString("publishingId");
		pkPublishing = selectPkPublishing(publishingId);
		if (pkPublishing == -1L) {
			pkPublishing = this.getWritableDatabase().insert("publishings",
					null, contentValues);
		} else {
			final String where = "publishingId" + "=?";
			final String[] selectionArgs = { publishingId };
			final int count = this.getWritableDatabase().update(
					"publishings", contentValues, where, selectionArgs);
			if ((count != 1) && Globals.DEBUG_MODE) {
				Log.d(LOG_TAG,
						"couldn't update publishing object, number of affected rows: "
								+ count);
			}
		}
		return pkPublishing;
	}

}
