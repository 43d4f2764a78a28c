/*
 * Names the columns of the pendingUploads table, whose rows track an upload's status, retry count
 * and last attempt time, and creates the table. When the debug flag is set, it logs the statement
 * first.
 */
package de.meldalio.mesh.persistence.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

public class TablePendingAcsmUploads {
    public static final String PRIMARY_KEY = "_id";
    public static final String TABLE_NAME = "pendingUploads";
    public static final String DELIVERABLE_ID = "deliverableId";
    public static final String CONTENT_PATH = "contentPath";
    public static final String PUBLICATION_ID = "publicationId";
    public static final String STATUS = "status";
    public static final String LAST_UPLOAD_ATTEMPT_TIMESTAMP = "last_upload_attempt_timestamp";
    public static final String RETRY_COUNTER = "retries";


    /**
     * Log tag used by create, taken from the class's simple name.
     */
    private static final String TAG = TablePendingAcsmUploads.class.getSimpleName();


    protected static void create(SQLiteDatabase db) {

        StringBuffer builder = new StringBuffer();

        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append(" (");

        builder.append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append(DELIVERABLE_ID).append(" TEXT, ");
        builder.append(PUBLICATION_ID).append(" TEXT, ");
        builder.append(CONTENT_PATH).append(" TEXT, ");
        // status and the last attempt timestamp are NOT NULL with no default, so each insert must
        // give both; retries may be left null.
        builder.append(STATUS).append(" INTEGER NOT NULL, ");
        builder.append(RETRY_COUNTER).append(" INTEGER, ");
        builder.append(LAST_UPLOAD_ATTEMPT_TIMESTAMP).append(" INTEGER NOT NULL ");


        builder.append(" );");

        // The statement is built once into stmt, so the logged text and the executed text are the
        // same string.
        String stmt = builder.toString();

        if( Globals.DEBUG_MODE ) {
            Log.d(TAG, "create pending uploads table: " + stmt);
        }

        db.execSQL(stmt);

    }


}
