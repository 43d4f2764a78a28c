package com.meldalio.tolino.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.meldalio.commons.logger.Logger;

import java.io.File;
import java.util.List;

/**
 * Globals, e.g. paths
 * 
 */
public class Globals {

	public static final String SHAREDPREFS = "dt_mesh";

	public static final double PAGE_THUMBNAIL_RATIO = 0.25;

	public static String COMPANY_FOLDER_NAME = ".telekom";
	public static String APP_FOLDER_NAME_RMSDK = "dt_rmsdk";

	/**
	 * These paths are computed at class load from the default folder names. init() replaces the
	 * File objects, so a reference taken earlier keeps the old path.
	 */
	public static File FILE_COMPANY = new File(
			Environment.getExternalStorageDirectory(), COMPANY_FOLDER_NAME);
	public static File FILE_APPDIR = new File(
			Globals.FILE_COMPANY, APP_FOLDER_NAME_RMSDK);
	public static File FILE_FONTSDIR = new File(
			Globals.FILE_APPDIR, "fonts");

	private static final String LOG_TAG = Globals.class.getSimpleName();

	public static Boolean DEBUG_MODE = false;

	public static String BOSH_PING_URL = "http://bosh.service.example/bosh/rest/ping";
	public static String APP_FOLDER_NAME = "dt_mesh";

	public static File FILE_DOCUMENTS = new File(
			Globals.FILE_APPDIR, "documents");
	public static File FILE_EXTRACTS = new File(
			Globals.FILE_APPDIR, "extracts");

	public static File FILE_EPUBDIR = new File(
			Globals.FILE_APPDIR, "epub");
	public static File FILE_PDFDIR = new File(Globals.FILE_APPDIR,
			"pdf");
	public static File FILE_BITMAP = new File(Globals.FILE_APPDIR,
			"cover_images");
	public static File FILE_TEASER = new File(
			Globals.FILE_APPDIR, "teaser");
	public static File FILE_TXTDIR = new File(Globals.FILE_APPDIR,
			"txt");

	public static final String RECOMMENDATION_TEASER_FILE_PATH = Globals.FILE_TEASER
			+ File.separator + "teaser.html";

	public static boolean IS_BITMAP_MANAGER_CACHING_ENABLED = false;

	public static final int TIMEOUT_DOWNLOAD_CONTENT_DATA = 30000;

	public static final int HTTP_TIMEOUT = 20000;
	public static final String SYSTEM_DELIVERABLE_ID_PREFIX = "systemDoc_";
	public static final int ZOOM_BASE = 1000;

	/**
	 * -1 and null mean "not read yet" for the lazy caches below.
	 */
	private static int versionCode = -1;
	private static String versionName = null;
	private static String screenCategory = null;

	/**
	 * The application context is used by some of the API functions and must be set
	 * once (usually on application start) via
	 * {@link #setApplicationContext(Context)}.
	 */
	private static Context context;

	/**
	 * Creates the folders, if external memory is available.
	 * 
	 * @return false if external memory is missing or an error happened, true otherwise
	 */
	public static boolean checkAndEstablishDirectoryAvailability() {
		// Parents are checked before children, and the method stops at the first directory that
		// cannot be created, so later folders stay missing. Existing directories are left as they
		// are. A regular file at one of these paths makes mkdirs() fail, and the method returns
		// false.
		if (Utils.hasExtMemory()) {
			if (!Globals.FILE_COMPANY.isDirectory()) {
				if (Globals.FILE_COMPANY.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"Company directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating company directory");
					return false;
				}
			}
			if (!Globals.FILE_APPDIR.isDirectory()) {
				if (Globals.FILE_APPDIR.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"App directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating app directory");
					return false;
				}
			}
			if (!Globals.FILE_DOCUMENTS.isDirectory()) {
				if (Globals.FILE_DOCUMENTS.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"documents directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating documents directory");
					return false;
				}
			}
			if (!Globals.FILE_EXTRACTS.isDirectory()) {
				if (Globals.FILE_EXTRACTS.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"extracts directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating extracts directory");
					return false;
				}
			}
			if (!Globals.FILE_EPUBDIR.isDirectory()) {
				if (Globals.FILE_EPUBDIR.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"epub directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating epub directory");
					return false;
				}
			}
			if (!Globals.FILE_PDFDIR.isDirectory()) {
				if (Globals.FILE_PDFDIR.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"pdf directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating pdf directory");
					return false;
				}
			}
			if (!Globals.FILE_BITMAP.isDirectory()) {
				if (Globals.FILE_BITMAP.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"Bitmapls -ac directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating bitmap directory");
					return false;
				}
			}
			if (!Globals.FILE_TEASER.isDirectory()) {
				if (Globals.FILE_TEASER.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"teaser directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating teaser cache directory");
					return false;
				}
			}
			if (!Globals.FILE_TXTDIR.isDirectory()) {
				if (Globals.FILE_TXTDIR.mkdirs()) {
					if (Globals.DEBUG_MODE)
						Log.d(Globals.LOG_TAG,
								"txt directory successfully created.");
				} else {
					Utils.logErrorMessage(Globals.LOG_TAG,
							"Error creating txt directory");
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recursively deletes the files inside a directory; the directories
	 * themselves are kept.
	 * 
	 * @param dir - directory to be emptied
	 * */
	private static void deleteContentFromDir(File dir) {
		// Only regular files are deleted. Subdirectories are entered but kept, so the folder tree
		// survives and only its content is removed.
		final String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
			File f = new File(dir, children[i]);
			if (f.isDirectory()) {
				deleteContentFromDir(f);
			} else {
				Logger.d("Deleting: " + f.getName());
				f.delete();
			}
		}
	}
	
	/**
	 * Empty all caching directories
	 * 
	 * @return always {@code true}
	 * */
	public static boolean clearEstablishedDirectories() {
		// Missing folders are skipped. Results of individual deletes are not checked, which is why
		// the method can always return true.
		if (FILE_DOCUMENTS.isDirectory()) {
			deleteContentFromDir(FILE_DOCUMENTS);
		}
		if (FILE_EXTRACTS.isDirectory()) {
			deleteContentFromDir(FILE_EXTRACTS);
		}
		if (FILE_EPUBDIR.isDirectory()) {
			deleteContentFromDir(FILE_EPUBDIR);
		}
		if (FILE_PDFDIR.isDirectory()) {
			deleteContentFromDir(FILE_PDFDIR);
		}
		if (FILE_BITMAP.isDirectory()) {
			deleteContentFromDir(FILE_BITMAP);
		}
		if (FILE_TEASER.isDirectory()) {
			deleteContentFromDir(FILE_TEASER);
		}
		if (FILE_TXTDIR.isDirectory()) {
			deleteContentFromDir(FILE_TXTDIR);
		}
		clearLegacyStorageFolder();
		return true;
	}

	/**
	 * Empties the legacy branded storage folder on every external storage.
	 * */
	private static void clearLegacyStorageFolder() {
		List<String> externalStoragePaths = ExternalStorage.getAllExternalStoragePaths();
		for (String externalStoragePath : externalStoragePaths) {
			// A trailing slash makes the dot folder a child of the storage root, e.g.
			// "/storage/sdcard1" becomes "/storage/sdcard1/." followed by the branding.
			if(externalStoragePath != null && !externalStoragePath.endsWith("/")) {
				externalStoragePath += "/";
			}
			// The legacy folder is only cleared for brands other than tolino
			if(!BrandHelper.isTolino()) {
				File legacyStorageFolderFile = new File(externalStoragePath + "." + BuildConfigHolder.BRANDING);
				if (legacyStorageFolderFile.isDirectory()) {
					deleteContentFromDir(legacyStorageFolderFile);
				}
			}
		}
	}

	/**
	 * Return the stored application context.
	 * 
	 * @return the application context
	 */
	public static Context getApplicationContext() {
		// Fails fast so a missing setApplicationContext() call shows up here, not as a later null
		// dereference.
		if (context == null)
			throw new IllegalStateException("Globals is not initialized correctly. No Application Context set!");
		return context;
	}
	
	private Globals() {
	}

	/**
	 * Get the number of the application's version.
	 * 
	 * @return the application's version.
	 */
	public static int getApplicationVersionCode() {
		// Reads the static context directly, so setApplicationContext() must have run first. On
		// lookup failure 0 is cached and never retried.
		if (versionCode == -1) {
			int result = 0;
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				result = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Utils.logError(e);
				result = 0;
			}
			versionCode = result;
		}
		return versionCode;
	}

	/**
	 * Get name of the application's version.
	 * 
	 * @return the application's version.
	 */
	public static String getApplicationVersionName() {
		// "(unknown)" is cached on failure. A null versionName from the package is cached as null,
		// so that lookup repeats on every call.
		if (versionName == null) {
			String result = null;
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				result = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Utils.logError(e);
				result = "(unknown)";
			}
			versionName = result;
		}
		return versionName;
	}

	/**
	 * Returns the screen category of the device, determined once and cached.
	 * 
	 * @param context
	 * @return the screen category
	 */
	public static String getScreenCategory(Context context) {
		// Computed from the first caller's context; contexts passed on later calls are ignored.
		if (screenCategory == null) {
			screenCategory = UtilsDeviceInfo.getScreenCategoryOfDevice(true,
					context);
		}
		return screenCategory;
	}

	/**
	 * Setup all default paths.
	 * 
	 * @param companyFolderName
	 *            The folder to use on external storages (without any leading
	 *            path)
	 * 
	 * @param appFolderName
	 *            The applications sub folder to use within the companies target
	 *            folder on the external storage
	 */
	public static void init(String companyFolderName, String appFolderName) {
		// Default values are already set inside static definition
		if (companyFolderName != null) {
			// A leading dot is enforced: "telekom" becomes ".telekom", and ".telekom" stays
			// unchanged. A null argument keeps the current name. The paths are rebuilt even when
			// both arguments are null.
			COMPANY_FOLDER_NAME = companyFolderName.startsWith(".") ? companyFolderName
					: "." + companyFolderName;
		}
		if (appFolderName != null) {
			APP_FOLDER_NAME = appFolderName;
		}
		// The external storage root is read again here, so it reflects the state at init() time,
		// not class load.
		FILE_COMPANY = new File(Environment.getExternalStorageDirectory(),
				COMPANY_FOLDER_NAME);
		FILE_APPDIR = new File(FILE_COMPANY, APP_FOLDER_NAME);

		Log.v(LOG_TAG, "init - company folder: "
				+ Globals.FILE_COMPANY.getAbsolutePath());
		Log.v(LOG_TAG, "init - app folder: "
				+ Globals.FILE_APPDIR.getAbsolutePath());

		// Now refresh all sub folders
		Globals.FILE_EPUBDIR = new File(Globals.FILE_APPDIR, "epub");
		Globals.FILE_PDFDIR = new File(Globals.FILE_APPDIR, "pdf");
		Globals.FILE_TXTDIR = new File(Globals.FILE_APPDIR, "txt");
		Globals.FILE_BITMAP = new File(Globals.FILE_APPDIR,
				"cover_images");
		Globals.FILE_TEASER = new File(Globals.FILE_APPDIR, "teaser");
		Globals.FILE_DOCUMENTS = new File(Globals.FILE_APPDIR, "documents");
		Globals.FILE_EXTRACTS = new File(Globals.FILE_APPDIR, "extracts");
		Globals.FILE_FONTSDIR = new File(Globals.FILE_APPDIR, "fonts");
	}

	/**
	 * Set the context to be used by the static functions.
	 * 
	 * @param context
	 *            Application context
	 */
	public static void setApplicationContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException(
					"Parameter context has to be NonNull");
		}
		Globals.context = context;
	}
}
