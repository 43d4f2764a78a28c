/*
 * Caches sync-related values in static fields and persists them to the app's shared preferences
 * via Utils.getPreferences. The reseller configuration timestamp and the dirty flag are loaded
 * lazily from preferences on first read; setters write only when the new value differs from the
 * cached one. All state is static and shared by every caller.
 */
package com.meldalio.tolino.util;

import android.content.SharedPreferences;

public class TolinoLastModifiedTimestampManager {
	private static final String SYNCHRONIZED = "synchronized";
	private static final String IS_SYNC_DATA_DIRTY = "isSyncDataDirty";
	private static final String RESELLER_CONFIGURATION_TIMESTAMP = "com.meldalio.tolino.business.resellerConfiguration";
	private static String synchronizationTimestamp;
	private static Boolean isSyncDataDirty;

	/**
	 * resellerConfigurationTimestamp is kept in memory as well as persisted on the device.
	 */
	private static String resellerConfigurationTimestamp;

	/**
	 * A stored value of null is not cached, so each call reads preferences again until a timestamp
	 * is set.
	 */
	public static String getResellerConfigurationTimestamp() {
		if (resellerConfigurationTimestamp == null) {
			resellerConfigurationTimestamp = Utils.getPreferences(Globals.getApplicationContext()).getString(RESELLER_CONFIGURATION_TIMESTAMP, null);
		}
		return resellerConfigurationTimestamp;
	}

	/**
	 * commit() writes synchronously, so the value is on disk when this returns.
	 */
	private static void persistKeyValue(String key, String timestamp) {
		SharedPreferences settings = Utils.getPreferences(Globals.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, timestamp);
		editor.commit();
	}

	/**
	 * Clears the reseller configuration timestamp from memory and preferences; the synchronization
	 * timestamp and dirty flag are left untouched.
	 */
	public static void removeAllTimestamps() {
		resellerConfigurationTimestamp = null;
		SharedPreferences settings = Utils.getPreferences(Globals.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(RESELLER_CONFIGURATION_TIMESTAMP);
		editor.commit();
	}

	public static void resetResellerTimestamp() {
		resellerConfigurationTimestamp = null;
		SharedPreferences settings = Utils.getPreferences(Globals.getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(RESELLER_CONFIGURATION_TIMESTAMP);
		editor.commit();
	}

	/**
	 * Null or empty input is ignored. The check compares with the in-memory value only, so before
	 * any read it writes even when preferences already hold the same timestamp.
	 */
	public static void setResellerConfigurationTimestamp(String resellerConfigurationTimestamp) {
		if ((resellerConfigurationTimestamp != null && resellerConfigurationTimestamp.length() != 0)
				&& (TolinoLastModifiedTimestampManager.resellerConfigurationTimestamp == null || !TolinoLastModifiedTimestampManager.resellerConfigurationTimestamp.equals(resellerConfigurationTimestamp))) {
			persistKeyValue(RESELLER_CONFIGURATION_TIMESTAMP, resellerConfigurationTimestamp);
			TolinoLastModifiedTimestampManager.resellerConfigurationTimestamp = resellerConfigurationTimestamp;
		}
	}

	public static void setSyncDataDirtyFlag(boolean isDirty) {
		// With nothing cached yet, the stored value is loaded first, so the next test compares
		// against it.
		if (isSyncDataDirty == null) {
			isSyncDataDirty = Boolean.valueOf(Utils.getPreferences(Globals.getApplicationContext()).getBoolean(IS_SYNC_DATA_DIRTY, false));
		}
		if (isSyncDataDirty.booleanValue() != isDirty) {
			isSyncDataDirty = Boolean.valueOf(isDirty);
			SharedPreferences settings = Utils.getPreferences(Globals.getApplicationContext());
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(IS_SYNC_DATA_DIRTY, isDirty);
			editor.commit();
		}
	}

	/**
	 * Same rule as the reseller setter, stored under the "synchronized" key; the cached value
	 * starts null and is never loaded from preferences here.
	 */
	public static void setSynchronizationTimestamp(String synchronizationTimestamp) {
		if ((synchronizationTimestamp != null && synchronizationTimestamp.length() != 0)
				&& (TolinoLastModifiedTimestampManager.synchronizationTimestamp == null || !TolinoLastModifiedTimestampManager.synchronizationTimestamp.equals(synchronizationTimestamp))) {
			persistKeyValue(SYNCHRONIZED, synchronizationTimestamp);
			TolinoLastModifiedTimestampManager.synchronizationTimestamp = synchronizationTimestamp;
		}
	}

	/**
	 * A missing preference defaults to false; the result is cached so later calls skip
	 * preferences.
	 */
	public static boolean isSyncDataDirty() {
		if (isSyncDataDirty == null) {
			isSyncDataDirty = Boolean.valueOf(Utils.getPreferences(Globals.getApplicationContext()).getBoolean(IS_SYNC_DATA_DIRTY, false));
		}
		return isSyncDataDirty.booleanValue();
	}
}
