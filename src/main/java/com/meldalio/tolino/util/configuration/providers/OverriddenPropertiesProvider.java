/*
 * Lets debug Tolino builds override selected device values with key/value files on the device. On
 * lookup it loads each existing file in locations into one shared Properties, then answers from
 * memory. Other builds get null without touching the files.
 */
package com.meldalio.tolino.util.configuration.providers;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.util.BrandHelper;
import com.meldalio.tolino.util.BuildConfigHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class OverriddenPropertiesProvider {

	private static Properties overriddenProperties = new Properties();
	private static boolean isLoaded = false;

	/**
	 * Order matters: /system/etc is loaded last, so its entries replace same-named ones from
	 * /sdcard.
	 */
	private static String[] locations = { "/sdcard/tolinooverrides", "/system/etc/tolinooverrides" };

	private OverriddenPropertiesProvider() {

	}

	public static String getOverriddenProperty(String property) {
		if (BuildConfigHolder.DEBUG && BrandHelper.isTolino()) {
			synchronized (overriddenProperties) {
				if (!isLoaded) {
					Logger.i("Going to load overriden properties.");
					for (final String filename : locations) {
						final File f = new File(filename);
						if (f.exists()) {
							Logger.i("Load properties " + f.getAbsolutePath());
							FileInputStream fis = null;
							// A read failure skips the rest of that file. Entries already parsed
							// from it remain in the shared Properties.
							try {
								fis = new FileInputStream(f);
								overriddenProperties.load(fis);
								fis.close();
							} catch (IOException e) {
								// do nothing, just ignore.
							} finally {
								try {
									if (fis != null) {
										fis.close();
									}
								} catch (IOException e) {
									// do nothing, just ignore.
								}
							}
						}
					}
				}
			}
			// Returns null when no loaded file defines the key.
			return overriddenProperties.getProperty(property);
		} else {
			return null;
		}

	}
}
