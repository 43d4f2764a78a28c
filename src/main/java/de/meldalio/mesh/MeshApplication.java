/*
 * Sets up the library once per process. onCreate stores the application context and debug flag,
 * applies optional folder and BOSH ping settings, makes sure the directories exist, opens the
 * database and creates the ServiceHelper singleton. initEnvironment forwards connection settings
 * to CommunicationProperties, and onLowMemory empties the bitmap memory cache.
 */
package de.meldalio.mesh;

import android.content.Context;
import android.util.Log;

import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.configuration.common.CommunicationProperties;
import com.meldalio.tolino.util.configuration.common.ConnectionInformation;

import de.meldalio.mesh.business.executer.ServiceHelper;
import de.meldalio.mesh.persistence.BitmapManager;
import de.meldalio.mesh.persistence.db.DbHelper;

public class MeshApplication {
    private static final String LOG_TAG = MeshApplication.class.getSimpleName();

    /**
     * Returns whatever CommunicationProperties reports for the given connection.
     */
    public static boolean initEnvironment(ConnectionInformation connection) {
        if (Globals.DEBUG_MODE) {
            Log.w(LOG_TAG, "=============== DT MESH: initEnvironment==========================");
        }
        return CommunicationProperties.getInstance().initEnvironment(connection);
    }

    /**
     * Has to be called in the onCreate() method of the application for initialization.
     */
    public final static void onCreate(Context applicationContext, boolean debugEnabled, String companyRootFolder, String applicationRootFolder, String boshPingUrl) {
        // init the managers
        Globals.setApplicationContext(applicationContext);

        // Set before any logging, so the start banner follows the flag passed in.
        Globals.DEBUG_MODE = debugEnabled;
        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "=============== DT MESH Application is starting ==========================");
        }

        // The folders are applied only as a pair: if either is null or empty, as in ("root", ""),
        // Globals.init is skipped and its existing values stay.
        if (null != companyRootFolder && !"".equals(companyRootFolder) && null != applicationRootFolder && !"".equals(applicationRootFolder)) {
            Globals.init(companyRootFolder, applicationRootFolder);
        }
        if (null != boshPingUrl && !"".equals(boshPingUrl)) {
            Globals.BOSH_PING_URL = boshPingUrl;
        }

        //check if file path exists
        Globals.checkAndEstablishDirectoryAvailability();

        // check if db is ok at startup time ...
        final DbHelper dbHelper = DbHelper.getInstance();
        // The return value is discarded; the call is made only to open the database at startup.
        dbHelper.getWritableDatabase();

        // init service helper
        ServiceHelper.getInstance();
    }

    public static void onLowMemory() {
        if (Globals.DEBUG_MODE) {
            Log.w(LOG_TAG, "=============== DT MESH WARNING: LOW MEMORY==========================");
        }
        BitmapManager bitmapManager = BitmapManager.getInstance();
        bitmapManager.clearMemoryCache();
        // Only a request to the JVM; the cache is cleared first so its bitmaps can be collected.
        System.gc();
    }

}
