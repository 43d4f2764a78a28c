/*
 * Exposes the authors, deliverables, publishings and knownResellers tables, plus a join of
 * deliverables with authors and publishings, through a ContentProvider backed by the DbHelper
 * database. Query, update and delete all pass the URI to buildSimpleSelection, which picks the
 * table or join and, for id URIs, an id filter. The caller's selection is then added through
 * SelectionBuilder. Insert accepts only the four collection URIs and turns into an update when the
 * row's key already exists. applyBatch wraps all operations in one database transaction.
 */
package com.meldalio.tolino.content_provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meldalio.commons.content_provider.BooksContract;
import com.meldalio.tolino.util.SelectionBuilder;

import de.meldalio.mesh.persistence.db.DbHelper;

import java.util.ArrayList;

public class BooksContentProvider extends ContentProvider {

	// matcher for URIs
	private static final int AUTHOR = 1;
	private static final int AUTHOR_PRIMARY_KEY = 2;
	private static final int DELIVERABLE = 3;
	private static final int DELIVERABLE_PRIMARY_KEY = 4;
	private static final int PUBLISHING = 5;
	private static final int PUBLISHING_PRIMARY_KEY = 6;
	private static final int RESELLER = 7;
	private static final int RESELLER_ID = 8;
	private static final int BOOKS_JOIN_AUTHOR_JOIN_PUBLISHING_TYPE = 9;

	/**
	 * The "#" patterns match only numeric path segments, so an id URI with letters falls through
	 * to NO_MATCH and is rejected as unknown.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	
	static {
		uriMatcher.addURI(BooksContract.AUTHORITY, "authors",
				AUTHOR);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"authors/#",
				AUTHOR_PRIMARY_KEY);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"deliverables", DELIVERABLE);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"deliverables/#",
				DELIVERABLE_PRIMARY_KEY);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"publishings", PUBLISHING);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"publishings/#",
				PUBLISHING_PRIMARY_KEY);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"knownResellers", RESELLER);
		uriMatcher.addURI(BooksContract.AUTHORITY,
				"knownResellers/#",
				RESELLER_ID);
		// The join has no "#" variant, so single joined rows can only be picked through the
		// caller's selection.
		uriMatcher.addURI(BooksContract.AUTHORITY, "books_join_authors_join_publishing",
				BOOKS_JOIN_AUTHOR_JOIN_PUBLISHING_TYPE);
	}
		
	// one SQLiteHelper per provider is enough
	private DbHelper tolinoDbHelper;

	public boolean onCreate() {
        tolinoDbHelper = DbHelper.getInstance(getContext());
		return true;
	}

	/**
	 * The URI's table and id filter are set first, then the caller's selection is added. Unknown
	 * URIs throw UnsupportedOperationException from buildSimpleSelection.
	 */
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = tolinoDbHelper.getReadableDatabase();
		SelectionBuilder builder = buildSimpleSelection(uri);
		Cursor c = builder.where(selection, selectionArgs).query(
				db, projection, sortOrder);
		return c;
	}

	/**
	 * Collection codes give "dir" types and id codes give "item" types, e.g. AUTHOR_PRIMARY_KEY
	 * gives "vnd.android.cursor.item/vnd.<authority>.authors". Unmatched URIs return null.
	 */
	public String getType(Uri uri) {
		String mimeType = null;
		switch (uriMatcher.match(uri)) {
		case AUTHOR:
			mimeType = "vnd.android.cursor.dir/vnd." + BooksContract.AUTHORITY + ".authors";
			break;
		case AUTHOR_PRIMARY_KEY:
			mimeType = "vnd.android.cursor.item/vnd." + BooksContract.AUTHORITY + ".authors";
			break;
		case DELIVERABLE:
			mimeType = "vnd.android.cursor.dir/vnd." + BooksContract.AUTHORITY + ".deliverables";
			break;
		case DELIVERABLE_PRIMARY_KEY:
			mimeType = "vnd.android.cursor.item/vnd." + BooksContract.AUTHORITY + ".deliverables";
			break;
		case PUBLISHING:
			mimeType = "vnd.android.cursor.dir/vnd." + BooksContract.AUTHORITY + ".publishings";
			break;
		case PUBLISHING_PRIMARY_KEY:
			mimeType = "vnd.android.cursor.item/vnd." + BooksContract.AUTHORITY + ".publishings";
			break;
		case RESELLER:
			mimeType = "vnd.android.cursor.dir/vnd." + BooksContract.AUTHORITY + ".knownResellers";
			break;
		case RESELLER_ID:
			mimeType = "vnd.android.cursor.item/vnd." + BooksContract.AUTHORITY + ".knownResellers";
			break;
		case BOOKS_JOIN_AUTHOR_JOIN_PUBLISHING_TYPE:
			// TODO separat für Erweiterung anlegen, wenn benötigt
			String ct = "vnd.android.cursor.dir/vnd.";
			// Joins the three table names with dots, giving a dir type ending in
			// ".deliverables.authors.publishings".
			mimeType = ct + BooksContract.AUTHORITY + "."
					+ "deliverables" + "."
					+ "authors" + "." + "publishings";
			break;
		default:
			// only reached if UriMatcher does not match this Uri
			break;
		}
		return mimeType;
	}

	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();

		// In all 4 cases we may have to perform an upsert instead of an insert
		// because records in tables with one defined primary key (as opposed to
		// a composite primary key) may already exist and so the primary key
		// needs to be updated.
		Uri insertedUri = null;

		// Only collection URIs are accepted; an id URI such as authors/5 reaches the default case
		// and throws.
		switch (uriMatcher.match(uri)) {
		case AUTHOR:
			insertOrUpdateById(db, uri, "authors", values, "_id");
			// Insert passes false as the sync flag to notifyChange, while update and delete pass
			// true.
			getContext().getContentResolver().notifyChange(uri, null, false);
			// The returned URI is built from the "_id" value the caller supplied, not from a row
			// id assigned by SQLite.
			insertedUri = BooksContract.Authors.buildIdUri(values.getAsString("_id"));
			break;
		case DELIVERABLE:
			insertOrUpdateById(db, uri, "deliverables", values,
					"_id");
			getContext().getContentResolver().notifyChange(uri, null, false);
			insertedUri = BooksContract.Deliverables.buildIdUri(values.getAsString("_id"));
			break;
		case PUBLISHING:
			insertOrUpdateById(db, uri, "publishings", values,
					"_id");
			getContext().getContentResolver().notifyChange(uri, null, false);
			insertedUri = BooksContract.Publishings.buildIdUri(values.getAsString("_id"));
			break;
		case RESELLER:
			insertOrUpdateById(db, uri, "knownResellers", values,
					"reseller_id");
			getContext().getContentResolver().notifyChange(uri, null, false);
			// Resellers are keyed by reseller_id rather than _id, both for the upsert and for the
			// returned URI.
			insertedUri = BooksContract.Resellers.buildIdUri(values.getAsString("reseller_id"));
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return insertedUri;
	}

	private void insertOrUpdateById(SQLiteDatabase db, Uri uri, String table,
			ContentValues values, String idColumnName)
			throws SQLException {

		try {
			// A constraint violation here triggers the update fallback below. Other SQL errors
			// propagate unchanged.
			db.insertOrThrow(table, null, values);
		} catch (SQLiteConstraintException ex) {
			// if insert failed we'll update the item, only assumption here is
			// that there is EXACTLY ONE auto generated PK and really the
			// constraint failed due to a duplicate primary key
			int nrRows = update(uri, values,
					idColumnName + "=?", new String[] { values.getAsString(idColumnName) });
			// No row carries that key, so the violation came from another constraint and the
			// original exception is rethrown.
			if (nrRows == 0) {
				// we had an integrity/pk error but are unable to update
				// the very item that integrity error corresponds to
				// --> rethrow the exception its actually not our job
				// to fix that on DB layer
				throw ex;
			}
		}

	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// For id URIs, the id filter and the caller's selection both go to SelectionBuilder. The
		// notification is sent even when zero rows were deleted.
		SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
		SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).delete(db);
		getContext().getContentResolver().notifyChange(uri, null, true);
		return retVal;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Also reached from insertOrUpdateById during an upsert.
		SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
		SelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).update(db, values);
		getContext().getContentResolver().notifyChange(uri, null, true);
		return retVal;
	}

	/**
	 * basispfad fuer queries, inserts, deletes und updates
	 * 
	 * @param uri content uri
	 * @return SelectionBuilder with table
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		SelectionBuilder builder = new SelectionBuilder();
		// Each id URI filters its key column with "=?", binding the id read from the URI by the
		// contract class as an argument.
		int match = uriMatcher.match(uri);
		switch (match) {
		case AUTHOR:
			return builder.table("authors");
		case AUTHOR_PRIMARY_KEY:
			String id = BooksContract.Authors.getId(uri);
			return builder.table("authors")
					.where("_id" + "=?", id);
		case DELIVERABLE:
			return builder.table("deliverables");
		case DELIVERABLE_PRIMARY_KEY:
			id = BooksContract.Deliverables.getId(uri);
			return builder.table("deliverables")
					.where("_id" + "=?", id);
		case PUBLISHING:
			return builder.table("publishings");
		case PUBLISHING_PRIMARY_KEY:
			id = BooksContract.Publishings.getId(uri);
			return builder.table("publishings")
					.where("_id" + "=?", id);
		case RESELLER:
			return builder.table("knownResellers");
		case RESELLER_ID:
			id = BooksContract.Resellers.getId(uri);
			return builder.table("knownResellers")
					.where("reseller_id" + "=?", id);
		case BOOKS_JOIN_AUTHOR_JOIN_PUBLISHING_TYPE:
			// The left outer joins keep each deliverable even without relation rows, with author
			// and publishing columns null. A deliverable with several relation rows appears once
			// per relation. Column names present in several tables, such as _id, must be qualified
			// in the projection, or SQLite reports them as ambiguous.
			String joinTableName = "deliverables LEFT OUTER JOIN "
					+ "allauthorPublishingRelations ON "
					+ "deliverables._id"
					+ "=allauthorPublishingRelations.fkeyDeliverable"
					+ " LEFT OUTER JOIN "
					+ "authors ON "
					+ "allauthorPublishingRelations.fkeyAuthor"
					+ "=authors._id"
					+ " LEFT OUTER JOIN "
					+ "publishings ON "
					+ "allauthorPublishingRelations.fkeyPublishing"
					+ "=publishings._id";
			return builder.table(joinTableName);
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}
	
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = tolinoDbHelper.getWritableDatabase();
		// Operations call back into this provider's insert, update and delete, so their writes
		// fall inside this transaction.
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing results and i lets an operation use back references to earlier results
				// in the same batch.
				results[i] = operations.get(i)
						.apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			// If any operation throws, setTransactionSuccessful is skipped, and ending the
			// transaction rolls back the whole batch.
			db.endTransaction();
		}
	}

}
