/*
 * Shared SQLite helper for a cache database that holds page thumbnails, page dimensions and
 * table-of-contents blobs, with every row keyed by a content id column. The three table classes
 * supply the names and CREATE statements. onCreate runs them when the database file is first
 * opened, and both reset methods reuse it. Callers go through getInstance, then use the typed
 * insert, delete and select methods or the generic ones. Every Cursor returned stays open until
 * the caller closes it.
 */
package de.meldalio.epub.persistence.cachedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.meldalio.epub.util.Globals;

public class DbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_PATH = "";

        /**
         * Passed to SQLiteOpenHelper, which compares it with the version stored in the file to
         * decide between calling onCreate and onUpgrade.
         */
        private static final int SCHEMA_VERSION = 1;

        public static final String DATABASE_NAME = "dt_rmsdk.db";

        private static DbHelper INSTANCE;

        /**
         * Builds the helper on the first call from the application context held by Globals, so
         * Globals must have that context before any call. Every later call returns the same object
         * and therefore the same database.
         */
        public static DbHelper getInstance() {
                if (INSTANCE == null) {
                        INSTANCE = new DbHelper(Globals.getApplicationContext());
                }

                return INSTANCE;
        }

        private DbHelper(Context context) {
                super(context, DATABASE_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

                // One transaction covers all three creates, so if any statement throws, none of
                // the tables is committed.
                db.beginTransaction();
                try {
                        TableThumbnails.create(db);
                        TablePageDimensions.create(db);
                        TableTocs.create(db);

                        db.setTransactionSuccessful();
                } finally {
                        db.endTransaction();
                }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

       /**
        * Empties the three tables but keeps their schema, all in one transaction, so a failing
        * delete rolls back all three.
        */
       public void clearAllTables() {

                SQLiteDatabase database = getWritableDatabase();
                database.beginTransaction();
                try {
                        database.delete(TableThumbnails.TABLE_NAME, null, null);
                        database.delete(TablePageDimensions.TABLE_NAME, null, null);
                        database.delete(TableTocs.TABLE_NAME, null, null);

                        database.setTransactionSuccessful();
                } finally {
                        database.endTransaction();
                }
        }

        

        /**
         * Drops the three tables in one committed transaction. It then calls onCreate, which opens
         * its own transaction and builds them again, empty, from the current statements.
         */
        public void dropAndRecreateAllTables() {

                SQLiteDatabase database = getWritableDatabase();
                database.beginTransaction();
                try {
                        database.execSQL("DROP TABLE IF EXISTS "+ TableThumbnails.TABLE_NAME);
                        database.execSQL("DROP TABLE IF EXISTS "+ TablePageDimensions.TABLE_NAME);
                        database.execSQL("DROP TABLE IF EXISTS "+ TableTocs.TABLE_NAME);

                        database.setTransactionSuccessful();
                } finally {
                        database.endTransaction();
                }

                onCreate(database);
        }

        
        /**
         * Inserts cv into any named table and returns the new row id. It returns -1 when
         * SQLiteDatabase.insert reports an error, such as a row that breaks a UNIQUE constraint.
         */
        public long insert(String table, ContentValues cv){
                SQLiteDatabase wdb = getWritableDatabase();

                long _ID = wdb.insert(table, null, cv);
                return _ID;
        }
        
 

        public long insertToc(ContentValues contentValues) {
                SQLiteDatabase wdb = getWritableDatabase();

                long insertId = wdb.insert(TableTocs.TABLE_NAME, null, contentValues);

                return insertId;
        }

        /**
         * Removes every toc row of that content id. TableTocs has no unique key on the content id,
         * so this can delete several rows.
         */
        public void deleteToc(long contentId) {
                SQLiteDatabase wdb = getWritableDatabase();
                String whereClause = TableTocs.FKEY_CONTENT + "=?";
                String[] whereArgs = { String.valueOf(contentId) };

                wdb.delete(TableTocs.TABLE_NAME, whereClause, whereArgs);
        }

        /**
         * Returns a cursor over the toc column only, for the given content id. The cursor may be
         * empty or hold several rows, and the caller must close it.
         */
        public Cursor selectToc(long contentId) {
                SQLiteDatabase rdb = getReadableDatabase();
                String[] projection = { TableTocs.TOC };
                String selection = TableTocs.FKEY_CONTENT + "=?";
                String[] selectionArgs = { String.valueOf(contentId) };

                Cursor cursor = rdb.query(TableTocs.TABLE_NAME, projection, selection, selectionArgs, null, null, null);

                return cursor;
        }

        
        
     
       public int deleteThumbnailData(long contentId) {
                        SQLiteDatabase wdb = getWritableDatabase();

                        String whereClause = TableThumbnails.FKEY_CONTENT + "=?";
                        String[] whereArgs = { String.valueOf(contentId) };

                        int rowsAffected = wdb.delete(TableThumbnails.TABLE_NAME, whereClause, 
                                whereArgs);

                        return rowsAffected;
                }

                /**
                 * Deletes the thumbnail of one page and returns the number of rows removed. The
                 * page number is bound in its string form, for example 4.0 becomes "4.0".
                 */
                public int deleteThumbnailData(long contentId, double pageNumber) {
                        SQLiteDatabase wdb = getWritableDatabase();

                        String whereClause = TableThumbnails.FKEY_CONTENT + "=? AND "
                                                        + TableThumbnails.PAGE_NUMBER + "=?";
                        String[] whereArgs = { String.valueOf(contentId), String.valueOf(pageNumber) };

                        int rowsAffected = wdb.delete(TableThumbnails.TABLE_NAME, whereClause, 
                                whereArgs);

                        return rowsAffected;
                }
        
         /**
          * Removes all page dimension rows of one content id and returns how many were deleted.
          * The id is a long, so it is written into the clause as digits; for example, 42 gives
          * fkeyDeliverable=42.
          */
         public int deletePageDimensions(long contentId) {
                                 
                 SQLiteDatabase wdb = getWritableDatabase();

                 String whereClause = TablePageDimensions.FKEY_CONTENT + "=" + contentId;
                     

                 int rowsAffected = wdb.delete(TablePageDimensions.TABLE_NAME, whereClause, null);

                 return rowsAffected;
         }

        
        
      

        /**
         * Cursor over the image path of one page of one content. It holds at most one row because
         * of the UNIQUE key on content and page, and the caller closes it.
         */
        public Cursor selectThumbnailPath(long deliverableId, double pageNumber) {
                SQLiteDatabase rdb = getReadableDatabase();
                String selection = TableThumbnails.FKEY_CONTENT + "=? AND "
                                + TableThumbnails.PAGE_NUMBER + "=?";
                String[] selectionArgs = { String.valueOf(deliverableId), String.valueOf(pageNumber) };
                String[] columns = { TableThumbnails.IMAGE_PATH };

                Cursor cursor = rdb.query(TableThumbnails.TABLE_NAME, columns, selection, selectionArgs, null, null, null);

                return cursor;
        }
        
        
        /*
                PageDimensions select
         */
        public Cursor selectPageDimensions(long deliverableId) {
                // Selects the page number, width and height of every page of one content, with the
                // id written straight into the clause. These are the three columns that
                // HelperCursorToBean.pageDimensionsMapFrom reads by name.
                SQLiteDatabase rdb = getReadableDatabase();
                String[] projection = { TablePageDimensions.PAGE_NUMBER, TablePageDimensions.WIDTH, 
TablePageDimensions.HEIGHT};
                String selection = TablePageDimensions.FKEY_CONTENT + "=" + deliverableId;
                
                
                Cursor cursor = rdb.query(
                        										TablePageDimensions.TABLE_NAME, 
                        										projection, 
                        										selection, 
                        										null, 
                        										null, 
                        										null, 
                        										null
                        										);

                return cursor;
        }

        /**
         * Deletes all rows of whatever table name is given, outside any transaction and without
         * returning a count.
         */
        public void clearTable(String tablename) {
                SQLiteDatabase db = getWritableDatabase();

                db.execSQL("DELETE FROM " + tablename);
        }


        /**
         * Generic query on the readable database. The arguments pass unchanged to
         * SQLiteDatabase.query, where null means no filter, grouping or ordering.
         */
        public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
                String groupby, String having, String order) {
                Cursor cursor = getReadableDatabase()
                                        .query(table, 
                                                        columns,
                                                        selection, 
                                                        selectionArgs, 
                                                        groupby, 
                                                        having, 
                                                        order);
                
                return cursor;
        }
}
