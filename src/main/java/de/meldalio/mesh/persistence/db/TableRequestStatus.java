/*
 * Defines the requestStatus table and wraps its basic operations: create builds the schema, and
 * the instance methods insert, read, update and delete rows through a DbHelper passed to each
 * call. Writes use getWritableDatabase and reads use getReadableDatabase. Each lookup binds its
 * value as a selection argument, and the select methods return open Cursors that the caller must
 * close.
 */
package de.meldalio.mesh.persistence.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

public class TableRequestStatus {

    public static final String PRIMARY_KEY = "autoRowId";
    public static final String TABLE_NAME = "requestStatus";
    public static final String REQUEST_ID_COLUMN = "requestId";
    public static final String STATUS_COLUMN = "status";
    public static final String TIMESTAMP_OF_STATUS_COLUMN = "statusTimestamp";

    protected static void create(SQLiteDatabase db) {

        StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        // INTEGER PRIMARY KEY without AUTOINCREMENT makes autoRowId the SQLite rowid, so after the
        // highest row is deleted, its id can be assigned again.
        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY, ");
        builder.append(REQUEST_ID_COLUMN).append(" TEXT, ");
        builder.append(STATUS_COLUMN).append(" INTEGER NOT NULL, ");
        builder.append(TIMESTAMP_OF_STATUS_COLUMN).append(" INTEGER NOT NULL");
        builder.append(");");

        String createRequestStatusTableStmt = builder.toString();

        if( Globals.DEBUG_MODE ) {
            Log.d(TableRequestStatus.class.getSimpleName(), "create RequestStatusTable " + createRequestStatusTableStmt);
        }
        db.execSQL(createRequestStatusTableStmt);
    }

    /**
     * Returns the number of rows removed: 1 when the id exists and 0 otherwise, since the primary
     * key is unique.
     */
    public int deleteRequestStatus(long id, DbHelper dbHelper){

        String where = PRIMARY_KEY+"=?";
        String args[] = {String.valueOf(id)};

        int rows = dbHelper.getWritableDatabase().delete(TABLE_NAME, where, args);

        return rows;
    }

    /**
     * insertOrThrow throws an SQLException instead of returning -1 when the insert fails, for
     * example when status or statusTimestamp is missing; on success it returns the new autoRowId.
     */
    public long insertRequestStatus(ContentValues values, DbHelper dbHelper){
        SQLiteDatabase requestStatusTable = dbHelper.getWritableDatabase();
        long pk = requestStatusTable.insertOrThrow(TABLE_NAME, null, values);
        return pk;
    }

    public Cursor selectAllRequestStatus(DbHelper dbHelper){
        String stmt = "SELECT * FROM "+TABLE_NAME;
        SQLiteDatabase requestStatusTable = dbHelper.getReadableDatabase();
        Cursor cursor = requestStatusTable.rawQuery(stmt, null);

        return cursor;
    }

    /**
     * Filters on the requestId column, binding the int as its decimal string, so 42 matches rows
     * whose requestId holds "42".
     */
    public Cursor selectAllRequestStatusByState(int requestId, DbHelper dbHelper){
        String stmt = "SELECT * FROM "+TABLE_NAME+" WHERE "+REQUEST_ID_COLUMN+"=?";
        String [] selectionArgs = {String.valueOf(requestId)};
        SQLiteDatabase requestStatusTable = dbHelper.getReadableDatabase();
        Cursor c = requestStatusTable.rawQuery(stmt, selectionArgs);
        return c;
    }

    public Cursor selectRequestStatusById(long id, DbHelper dbHelper){
        String stmt = "SELECT * FROM "+TABLE_NAME+" WHERE "+PRIMARY_KEY+"=?";
        String [] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase requestStatusTable = dbHelper.getReadableDatabase();
        Cursor c = requestStatusTable.rawQuery(stmt, selectionArgs);
        return c;
    }

    /**
     * Changes only the columns present in values for the row with this id and returns how many
     * rows changed, which is 0 when no row has that id.
     */
    public int updateRequest(ContentValues values, long id, DbHelper dbHelper){
        String where = PRIMARY_KEY+"=?";
        String args[] = {String.valueOf(id)};

        SQLiteDatabase requestStatusTable = dbHelper.getWritableDatabase();
        int rows = requestStatusTable.update(TABLE_NAME, values, where, args);

        return rows;
    }
}
