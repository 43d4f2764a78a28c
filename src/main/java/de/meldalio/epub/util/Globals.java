package de.meldalio.epub.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Static configuration. The FILE_ paths are built from the default names at class load and rebuilt
 * by init.
 */
public class Globals {
	private static final String LOG_TAG = Globals.class.getSimpleName();
	
	/** Globally declared application context */
	private static Context context;
	
	/** Name of the version name of the application as defined in AndroidManifest.xml */
	private static String versionName = null;
	/** Issued once at the first call to getUniqueDeviceId() and cached. */
	private static String uniqueDeviceId;
	
	/** The identifier name of the ID field in a android.os.Build instance. */
	private static final String FIELD_SERIAL = "SERIAL";
	
	/** Frequently used zoom factor base: 1000 */
	public static final int ZOOM_BASE = 1000;
	
	/** The ratio of a thumbnail related to the page/screen size */ 
	public static final double PAGE_THUMBNAIL_RATIO = 0.25d;
	
	/** Name of the company directory under the external storage root directory */
	public static String COMPANY_FOLDER_NAME = ".telekom";
	/** Name of the directory where the application data is stored */
	public static String APP_FOLDER_NAME = "dt_rmsdk";
		
	/** The absolute path to the company folder */
	public static File FILE_COMPANY = new File(Environment.getExternalStorageDirectory(), COMPANY_FOLDER_NAME);

	/** The absolute path to the applicaton folder */
	public static File FILE_APPDIR = new File(FILE_COMPANY, APP_FOLDER_NAME);
	/** The absolute path to font directory */
	public static File FILE_FONTSDIR = new File(FILE_APPDIR, "fonts");
	/** The absolute path to hypenation dictionaries directory */
	public static File FILE_HYPHENDICTDIR = new File(FILE_APPDIR, "hyphenDicts");
	/** The absolute path to document directory */
	public static File FILE_DOCUMENTS = new File(FILE_APPDIR, "documents");
	/** The absolute path to css directory */
	public static File FILE_CSSDIR = new File(FILE_APPDIR, "css");
	
	/** The absolute path to the thumbnail cache directory */
	public static File FILE_THUMB_CACHE = new File(FILE_APPDIR, "thumb_cache");
	
	/** declares the logging level of the Globals class */
	public static Boolean DEBUG_MODE = false;
	
	private Globals() {
	}
	
	/**
	 * Establishes the directory structure
	 * 
	 * @return true if successful, otherwise false
	 */
	public static boolean checkAndEstablishDirectoryAvailability() {
		// Returns false when external storage is not mounted, or at the first required directory
		// that cannot be created. Later directories are then not attempted.
		boolean result = false;
		
		// Call init first when non-default folder names are needed, since the paths are used here
		// as they stand.
		if (hasExtMemory()) {
			// check/create company dir
			if(!FILE_COMPANY.isDirectory()){
				// mkdirs also creates missing parents; checking the company directory first lets
				// each level report its own failure.
				if(!FILE_COMPANY.mkdirs()) {
					Utils.logErrorMessage(LOG_TAG, "Error creating company directory");
					return result;
				} else if (Globals.DEBUG_MODE) {
					Log.d(LOG_TAG, "Company directory successfully created.");
				} 
			}
			
			// check/create app dir
			if(!FILE_APPDIR.isDirectory()){
				if(!FILE_APPDIR.mkdirs()) {
					Utils.logErrorMessage(LOG_TAG, "Error creating app directory");
					return result;
				} else if (Globals.DEBUG_MODE) {
					Log.d(LOG_TAG, "App directory successfully created.");
				}
			}
			
	        // check/create font dir
			if(!FILE_FONTSDIR.isDirectory()){
				if(!FILE_FONTSDIR.mkdirs()) {
					Utils.logErrorMessage(LOG_TAG, "Error creating fonts directory");
					return result;
				} else if (Globals.DEBUG_MODE) {
					Log.d(LOG_TAG, "fonts directory successfully created.");
				}
			}
			// check/create hyphen dict dir
			FILE_HYPHENDICTDIR.mkdirs();
			
			// check/create documents dir
			if(!FILE_DOCUMENTS.isDirectory()){
				if(!FILE_DOCUMENTS.mkdirs()) {
					Utils.logErrorMessage(LOG_TAG, "Error creating documents directory");
					return result;
				} else if (Globals.DEBUG_MODE) {
					Log.d(LOG_TAG, "documents directory successfully created.");
				}
			}
			
			// check/create thumbcache dir
			if(!FILE_THUMB_CACHE.isDirectory()){
				if(!FILE_THUMB_CACHE.mkdirs()) {
					Utils.logErrorMessage(LOG_TAG, "Error creating thumb cache directory");
					return result;
				} else if (Globals.DEBUG_MODE) {
					Log.d(LOG_TAG, "thumb cache directory successfully created.");
				}
			}
			
			// The results for the css and hyphenation dictionary directories are ignored, so a
			// failure there does not change the return value.
			FILE_CSSDIR.mkdirs();
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * @return The application context.
	 */
	public static Context getApplicationContext() {
		// setApplicationContext must run before this, and before the version name and device id
		// lookups, which read the field directly.
		if (context == null) {
			throw new IllegalStateException("Globals is not initialized correctly. No Application Context set!");
		}
		return context;
	}
	
	/**
	 * Returns the public version name as defined in the AndroidManifest.xml. Catches
	 * the PackageManager.NameNotFoundException and just logs it internally.
	 * 
	 * @return The public version name as defined in AndroidManifest.xml of the application's context package
	 */
	public static String getApplicationVersionName() {
		// The result, including "(unknown)" after a failed lookup, is cached for the life of the
		// process.
		if (versionName == null) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Utils.logError(e);
				versionName = "(unknown)";
			}
		}
		return versionName;
	}
	
	/**
	 * Reads a property field with specified name from {@link android.os.Build}
	 * class.
	 * 
	 * @param fieldName
	 *            Name of the field to read.
	 * @param defaultNull
	 *            If true result is {@code null} when field not present or an
	 *            error occurred during reflection else it is "(unavailable)" or
	 *            "error" respectively.
	 * @return The requested string value or the default value if there was an error
	 *         accessing the field.
	 * @see android.os.Build
	 */
	private static String getOsBuildField(String fieldName, boolean defaultNull) {
		final String s;
		try {
			// Read by reflection, so a field absent on the running platform yields the default
			// instead of a linkage error. get(null) reads the static field.
			s = (String) Build.class.getField(fieldName).get(null);
		} catch (final NoSuchFieldException e) {
			return defaultNull ? null : "(unavailable)";
		} catch (final Exception e) {
			return defaultNull ? null : "error";
		}
		return s;
	}
	/**
	 * Attempt to read some globally unique and hardware-method independent
	 * identification string. The first found identificator string will be returned.
	 * There is no guarantee that a non-<code>null</code> value will be returned,
	 * you must expect that the application identification methods might not
	 * work on all devices.
	 * 
	 * @return A <em>globally</em> unique device id, "no_id" or <code>null</code>, if
	 *         it's not possible to read one.
	 */	
	public static String getUniqueDeviceId() {
		// Tries the build serial first, then the wifi MAC address, turning wifi on briefly if it
		// is off. A non-null result, including "no_id", is cached; a null result means the next
		// call tries again.
		if (uniqueDeviceId == null) {
			
			// a) the hardware serial number, checked for bogus ids
			uniqueDeviceId = getOsBuildField(FIELD_SERIAL, true);
			// The check tests the static field for null, which holds the same value as the
			// argument here.
			if (!isValidUniqueDeviceId(uniqueDeviceId)) {
				// b) try the wireless MAC address
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = manager.getConnectionInfo();
				uniqueDeviceId = wifiInfo.getMacAddress();
				if (uniqueDeviceId == null) {
					// try to enable WIFI if not enabled to have the mac
					if (!manager.isWifiEnabled()) {
						// enable wifi temporary
						manager.setWifiEnabled(true);
						// get the uniqueDeviceId here and disable the wifi afterwards
						uniqueDeviceId = manager.getConnectionInfo().getMacAddress();
						// Wifi is turned off again only on this path, restoring the device's
						// previous wifi state.
						manager.setWifiEnabled(false);
					} else {
						// "no_id" is set only when wifi is already on and still reports no MAC
						// address.
						uniqueDeviceId = "no_id";
						Utils.logErrorMessage(LOG_TAG, "Eror: couldn't get a unique deviceId.");
					}	
				}
				if(DEBUG_MODE){
					Log.d(LOG_TAG, "The hardware serial identification is not available, the ANDROID_ID is used instead.");
				}
			}
		} 
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, "hardware id: " + uniqueDeviceId);
		}
		return uniqueDeviceId;
	}
	
	/**
	 * Checks if external memory is available or not. Equivalent to
	 * <code>Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)</code>
	 * @return <code>true</code> if mounted
	 */
	private static boolean hasExtMemory() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Reinitialize the global strings with the given parametrization of
	 * company and application directory and calculating all relevant settings related
	 * to their corresponding values.
	 * 
	 * @param companyFolderName
	 *            Name of the company folder, a leading dot is added if missing;
	 *            defaults to ".telekom", null keeps the current value
	 * @param appFolderName
	 * 			  Name of the application-folder (short communicable name of the the application) 
	 *            defaults to "dt_rmsdk", null keeps the current value
	 */
	public static void init(String companyFolderName, String appFolderName) {
		// "data" becomes ".data"; a value that already starts with a dot is kept as given.
		if (companyFolderName != null) {
			if(companyFolderName.startsWith(".")) {
				COMPANY_FOLDER_NAME = companyFolderName;
			} else {
				COMPANY_FOLDER_NAME = "." + companyFolderName;
			}
		}
		if (appFolderName != null) {
			APP_FOLDER_NAME = appFolderName;
		}
		// Every derived path must be rebuilt here, since each one was computed from the old folder
		// names.
		FILE_COMPANY = new File(Environment.getExternalStorageDirectory(), COMPANY_FOLDER_NAME);
		FILE_APPDIR = new File(FILE_COMPANY, APP_FOLDER_NAME);
		Log.v(LOG_TAG, "init - company folder: " + FILE_COMPANY.getAbsolutePath());
		Log.v(LOG_TAG, "init - app folder: " + FILE_APPDIR.getAbsolutePath());
		
		FILE_FONTSDIR = new File(FILE_APPDIR, "fonts");
		FILE_HYPHENDICTDIR = new File(FILE_APPDIR, "hyphenDicts");
		FILE_CSSDIR = new File(FILE_APPDIR, "css");
		FILE_THUMB_CACHE = new File(FILE_APPDIR, "thumb_cache");
		FILE_DOCUMENTS = new File(FILE_APPDIR, "documents");
	}
	/**
	 * Checks if the given unique device id is a valid string.
	 * If it's not valid the android application framework has not the ability 
	 * to load a unique identificator from the used kind of hardware (phone, tablet).
	 * 
	 * @param potentialDeviceId
	 * 			the id to check
	 * @return
	 * 			true if valid, false otherwise
	 */
	private static boolean isValidUniqueDeviceId(String potentialDeviceId) {
		// Rejects null, "unknown", empty and "0". The null test reads the static field rather than
		// the argument.
		return 	uniqueDeviceId != null && 
				!"unknown".equals(potentialDeviceId) &&
				!"".equals(potentialDeviceId) && 
				!"0".equals(potentialDeviceId);	
	}
	/**
	 * Stores the global application context
	 * 
	 * @param context the context to set
	 */
	public static void setApplicationContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter context has to be NonNull");
		}
		Globals.context = context;
	}


}
