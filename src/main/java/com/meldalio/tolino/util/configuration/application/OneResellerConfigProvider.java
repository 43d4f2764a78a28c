package com.meldalio.tolino.util.configuration.application;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BuildConfigHolder;
import com.meldalio.tolino.util.Globals;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple content provider.</br>
 * It serves the in-memory one reseller config values by key via a cursor</br>
 * 
 */
public class OneResellerConfigProvider extends ContentProvider {

    public static final int                       PARAMS        = 1;
    public static final int                       PARAM_KEY     = 2;
    /**
     * Shared by every instance and by the static helpers; setConfigDataMap swaps in a freshly
     * built map rather than editing this one in place.
     */
    protected static HashMap<String, String>      configData    = new HashMap<String, String>();
    protected static boolean                      isInitiallyLoaded = false;
    public static final UriMatcher                uriMatcher;

    /**
     * URI passed to notifyChange by broadcastUpdateNotification; it is built from TABLE_NAME, not
     * PATH_CONFIG, so observers have to register on this URI rather than on CONTENT_URI to hear
     * about updates.
     */
    public static final Uri                       ONE_RESELLER_CONFIG_NOTIFICATION_URI = Uri.parse(OneResellerConfigContract.OneResellerConfig.SCHEME + OneResellerConfigContract.AUTHORITY
                                                                                                     + OneResellerConfigContract.OneResellerConfig.TABLE_NAME);


    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(OneResellerConfigContract.AUTHORITY, OneResellerConfigContract.OneResellerConfig.PATH_CONFIG + "/" + "*", PARAM_KEY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    public static boolean isInitiallyLoaded() {
        return isInitiallyLoaded;
    }

    /**
     * Only stores the flag; within this class it is read back only by isInitiallyLoaded.
     */
    public static void setInitiallyLoaded(boolean alreadyLoaded) {
        isInitiallyLoaded = alreadyLoaded;
    }

    /**
     * Projection, selection and sort order are ignored. For a known key the cursor has one row
     * {key, value}; for an unknown key it is empty rather than null, which callers see as
     * moveToFirst returning false.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        MatrixCursor cursor = null;
        switch (uriMatcher.match(uri)) {
        case PARAM_KEY:
            String key = OneResellerConfigContract.OneResellerConfig.getKey(uri);
            if (key != null) {
                cursor = new MatrixCursor(new String[]{OneResellerConfigContract.OneResellerConfig.NAME,
                                                       OneResellerConfigContract.OneResellerConfig.VALUE});
                String value = configData.get(key);
                if (value != null) cursor.addRow(new Object[]{key, configData.get(key)});
            }
            break;


        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getConfigValLocally(String key) {
        return configData.get(key);
    }

    
    /**
     * Merges rather than replaces: the result holds every old key plus every incoming key, with
     * incoming values winning. For example, old {a=1, b=2} and new {b=3} give {a=1, b=3}. A null
     * argument leaves the map as it is.
     */
    public static synchronized void setConfigDataMap(HashMap<String, String> configMap) {
        if (configMap != null) {
            HashMap<String, String> newConfigData = new HashMap<String, String>(configData);
            for (Map.Entry<String, String> entry : configMap.entrySet()) {
                newConfigData.put(entry.getKey(), entry.getValue());
            }
            configData = newConfigData;
        }
    }

    public static void broadcastUpdateNotification(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Notifies observers of the notification URI; the final false requests no network sync.
        resolver.notifyChange(ONE_RESELLER_CONFIG_NOTIFICATION_URI, null, false);

    }
    
    /**
     * convenience method to access single string values directly via content provider.<br/>
     * The key signature MUST contain the fully qualified key include prefixes (such as "config." or "configLanguageSpecific.XY")
     * @param key fully qualified orc key
     * @return the value, or null if not available
     */
    public static String getORCValueViaContentProvider(String key) {
        String value=null;
        try {
            // Returns null without querying when the key is empty or no application context is
            // set.
            if (!TextUtils.isEmpty(key) && Globals.getApplicationContext()!=null) {
                Uri uri = OneResellerConfigContract.OneResellerConfig.CONTENT_URI;
                // withAppendedPath takes the key as an already encoded segment, unlike
                // buildKeyUri, which encodes it; keys made of letters, digits, dots and
                // underscores come out the same either way.
                uri = Uri.withAppendedPath(uri, key);
                Cursor orcKeyCursor = Globals.getApplicationContext().getContentResolver()
                        .query(uri,    //Uri
                                null,    //Projection
                                null,    //Selection
                                null,    //Selection Args
                                null);    //Sort Args
                if (orcKeyCursor!=null) {
                    try {
                        if (orcKeyCursor.moveToFirst()) {
                            // Column 1 is VALUE; column 0 holds the key.
                            value = orcKeyCursor.getString(1);
                        }
                    } finally {
                        orcKeyCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the query or the cursor is logged, and the method returns null.
            Logger.e(" getORCValueViaContentProvider " + e.getMessage() );
        }
        return value;
    }
    
    
    
    public static boolean isToBeUsed() {
        return BuildConfigHolder.ORC_USING;
    }
}
