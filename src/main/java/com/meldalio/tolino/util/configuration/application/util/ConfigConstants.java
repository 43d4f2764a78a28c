/*
 * Static constants for the app: two update file paths in a hidden .tolino folder on external
 * storage, a request path, property keys for update settings and fixed identifiers; the private
 * constructor blocks instantiation.
 */
package com.meldalio.tolino.util.configuration.application.util;

import android.os.Environment;

import java.io.File;

/**
 * This class contains all required application constants.
 *
 */
public final class ConfigConstants {

	/**
	 * Computed once at class initialization from the external storage directory the platform
	 * reports at that moment.
	 */
	public static final String UPDATE_TARGET_SHOP_APP = new File (
			Environment.getExternalStorageDirectory(), ".tolino").getPath ()
			+ File.separator
			+ "shop_update.apk";
	
	public static final String UPDATE_TARGET = new File (
			Environment.getExternalStorageDirectory(), ".tolino").getPath ()
			+ File.separator
			+ "tolino_update.apk";
	
	public static final String VERSIONCHECK = "/versioncheck";

	public static final int NUMBER_OF_BOOK_RECOMMENDATIONS = 10;

	private ConfigConstants() {
		super();
	}

	/**
	 * Keys for the update server, version, apk and local folder settings.
	 */
	public static final String CONFIG_UPDATE_SERVER_URL = "com.meldalio.tolino.android.config.update_server";
	public static final String CONFIG_UPDATE_VERSION = "com.meldalio.tolino.android.config.update_version";
	public static final String CONFIG_UPDATE_APK = "com.meldalio.tolino.android.config.update_apk";
	public static final String CONFIG_LOCAL_UPDATE_FOLDER = "com.meldalio.tolino.android.config.local_update_folder";

	public static final String BOOKSHOPAPPID = "APP";

	public static final String MUSIC_SHOP_CONTACT_PAGE_EXTENSION = "#kontakt/einstellungen";

}
