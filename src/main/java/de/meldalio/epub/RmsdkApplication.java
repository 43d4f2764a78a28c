package de.meldalio.epub;

import android.content.Context;
import android.util.Log;

import de.meldalio.epub.dom.rmsdk.RMSDKWrapper;
import de.meldalio.epub.dom.rmsdk.util.RmsdkHelper;
import de.meldalio.epub.persistence.cachedb.DbHelper;
import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.ByteBufferCache;
import de.meldalio.epub.util.Globals;

/**
 * Application entry-point. Perform app-wide housekeeping here.
 */
public class RmsdkApplication {

    private static final String NATIVE_LIBRARY_NAME = "adobe";
    private static final String LOG_TAG = RmsdkApplication.class.getSimpleName();

    /**
     * Order matters: the native library is loaded before anything else, and the application
     * context is set before the directory check. DEBUG_MODE is assigned only after the library
     * load, so load failures are logged only if it was already true.
     */
    public static final void onCreate( Context applicationContext, boolean debugMode, String companyRootFolderName, String applicationRootFolderName,
    		String adobeDeviceName ) {

        if (!loadNativeLibrary(NATIVE_LIBRARY_NAME)) {
        }

        Globals.setApplicationContext(applicationContext);

        // Init runs only when both folder names are non-null and non-empty. Otherwise it is
        // skipped and the directory check below runs anyway.
        if (companyRootFolderName != null && !"".equals(companyRootFolderName) && applicationRootFolderName != null
        		&& !"".equals(applicationRootFolderName)) {
        	Globals.init(companyRootFolderName, applicationRootFolderName);
        }
        
        Globals.checkAndEstablishDirectoryAvailability();        

        Globals.DEBUG_MODE = debugMode;

        if (Globals.DEBUG_MODE) {
            Log.d(LOG_TAG, "=============== DT RMSDK Application is starting ==========================");
        }

        // Initialize DB if necessary...
        DbHelper.getInstance().getWritableDatabase();

        // Copy the RMSDK asset files to the file system (if they have not already been copied):
        RMSDKWrapper.getInstance().loadAssetsIfNecessary();

        RmsdkHelper.createDeviceXmlFileAsync(applicationContext, adobeDeviceName);
    }

    /**
     * Empties both caches and then asks for a collection. System.gc() is only a request, so memory
     * may not be freed right away.
     */
    public static void onLowMemory () {

        if (Globals.DEBUG_MODE) {
            Log.w(LOG_TAG, "=============== DT RMSDK WARNING: LOW MEMORY==========================");
        }

        // Clear all bitmap caches.
        BitmapCache.getInstance().clear();

        // Clear all ByteBuffer caches.
        ByteBufferCache.getInstance().clear();

        // Try to GC now...
        System.gc();
    }

    /**
     * Helper function to load our native library.
     *
     * @param libName - Library name WITHOUT the common prefix (lib) and suffix (.so)
     * @return true if operation was successful.
     */
    private static boolean loadNativeLibrary(String libName) {

        // Stays false unless System.loadLibrary returns normally. Every caught error ends up as a
        // false result rather than a thrown exception.
        boolean result = false;
        try {
            System.loadLibrary(libName); result = true;
        }
        catch (SecurityException se) {
            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "loadNativeLibrary(\"" + libName + "\"): " +
                "Security Manager exists and does not allow to load the library");
            }
        }
        catch (UnsatisfiedLinkError le) {
            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "loadNativeLibrary(\"" + libName + "\"): " +
                "Library does not exist.");
            }
        }
        catch (NullPointerException npe) {
            // System.loadLibrary throws NullPointerException when libName is null.
            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "loadNativeLibrary(null): Library path not set.");
            }
        }

        return result;
    }

}
