/*
 * Holds app-wide constants: a recommendation count, shop identifiers, shelf folder names and the
 * target paths for two downloaded update files.
 */
package com.meldalio.tolino.util;

import android.os.Environment;

import java.io.File;

public final class ConfigurationConstants {
	// no instantiation - static constants only
	private ConfigurationConstants() {
	}

	// number of book recommendations
	public static final int NUMBER_OF_BOOK_RECOMMENDATIONS = 10;

	public static final String MUSIC_SHOP_CONTACT_PAGE_EXTENSION = "#kontakt/einstellungen";

	public static final String BOOKSHOPAPPID = "APP";

	/**
	 * Computed once at class initialization from the external storage root, giving
	 * root/.tolino/tolino_update.apk.
	 */
	public static final String UPDATE_TARGET = new File(Environment.getExternalStorageDirectory(), ".tolino").getPath() + File.separator + "tolino_update.apk";

	public static final String UPDATE_TARGET_SHOP_APP = new File(Environment.getExternalStorageDirectory(), ".tolino").getPath()
			+ File.separator + "shop_update.apk";
	
	/**
	 * Plain folder names rather than absolute paths, so callers must join them to a base
	 * directory.
	 */
	public static final String MUSIC_DEFAULT_SHELF_DIR_PATH = "Music";
	
	public static final String AUDIOBOOKS_DEFAULT_SHELF_DIR_PATH = "Audiobooks";
}
