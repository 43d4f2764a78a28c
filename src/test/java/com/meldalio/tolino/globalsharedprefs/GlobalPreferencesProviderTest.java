/*
 * One test stores a reseller configuration JSON through ApplicationPreferencesManager. It reads
 * the value back both from the manager and with a content-resolver query on the preference's URI,
 * then removes it and expects null from the manager and no row from the query.
 */
package com.meldalio.tolino.globalsharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldalio.commons.ApplicationPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A value the app stores through ApplicationPreferencesManager goes into the global prefs
 * provider registered in the manifest and is read back from there; removing it clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPreferencesProviderTest {

    /**
     * The URI is the provider authority, then /pref/, then the preference key. A query on it
     * returns the stored value in column 0.
     */
    private static final Uri RESELLER_JSON = Uri.parse("content://com.meldalio.ottomedia.globalprefs/pref/"
            + ApplicationPreferencesManager.PREFS_RESELLER_CONFIGURATION_JSON);

    @Test
    public void storedValueIsReadBackThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // init must run before getInstance so the manager has a context.
        ApplicationPreferencesManager.init(context);
        ApplicationPreferencesManager prefs = ApplicationPreferencesManager.getInstance();

        prefs.setPrefResellerConfigurationJSON("{\"reseller\":1}");

        assertEquals("{\"reseller\":1}", prefs.getPrefResellerConfigurationJSON());
        Cursor cursor = context.getContentResolver().query(RESELLER_JSON, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("{\"reseller\":1}", cursor.getString(0));
        cursor.close();

        prefs.removePrefResellerConfigurationJSON();

        assertNull(prefs.getPrefResellerConfigurationJSON());
        cursor = context.getContentResolver().query(RESELLER_JSON, null, null, null, null);
        // moveToFirst returns false on an empty cursor, which shows the removal reached the
        // provider. The query itself must still return a cursor.
        assertFalse(cursor.moveToFirst());
        cursor.close();
    }
}
