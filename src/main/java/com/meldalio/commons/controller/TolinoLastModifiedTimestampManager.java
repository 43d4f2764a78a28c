package com.meldalio.commons.controller;

import android.content.SharedPreferences;

import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

/**
 * The <code>TolinoLastModifiedTimestampManager</code> keeps the last-modified
 * timestamps in the preferences.
  */
public class TolinoLastModifiedTimestampManager {
	
	/**
	 * Preference key of the reseller configuration timestamp.
	 */
	private static final String RESELLER_CONFIGURATION_TIMESTAMP = "com.meldalio.tolino.business.resellerConfiguration";
	
	/**
	 * Cached reseller configuration timestamp, loaded lazily from the preferences.
	 */
	private static String resellerConfigurationTimestamp = null;
	
	/**
	 * Returns reseller configuration timestamp.
	 * 
	 * @return The reseller configuration timestamp.
	 */
	public static String getResellerConfigurationTimestamp() {
		// A null result means no stored value, so the preferences are read again on every call
		// until a timestamp is set.
		if (resellerConfigurationTimestamp == null) {
			resellerConfigurationTimestamp = Utils.getPreferences(Globals.getApplicationContext()).getString(RESELLER_CONFIGURATION_TIMESTAMP, null);
		}
		
		return resellerConfigurationTimestamp;
	}
	
	
	/**
	 * Writes back a timestamp to the preferences.
	 * 
	 * @param key
	 * 	The key
	 * @param value
	 * 	The value
	 */
	private static void persistKeyValue(String key, String value) {
		SharedPreferences prefs = Utils.getPreferences(Globals.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Short-cut for removing all timestamps from the storage.
	 */
	public static void removeAllTimestamps() {
	    // The cache is cleared together with the stored entry, so the next get reads the
	    // preferences again.
	    resellerConfigurationTimestamp = null;

		SharedPreferences prefs = Utils.getPreferences(Globals.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove(RESELLER_CONFIGURATION_TIMESTAMP);
		editor.commit();
	}
	
	/**
	 * Short-cut to reset reseller timestamp to null.
	 */
	public static void resetResellerTimestamp() {
	    resellerConfigurationTimestamp = null;

		SharedPreferences prefs = Utils.getPreferences(Globals.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(RESELLER_CONFIGURATION_TIMESTAMP);
		editor.commit();
	}
	
	/**
	 * Persists the current reseller configuration timestamp.
	 * @param timestampValue The new reseller configuration timestamp value
	 */
	public static void setResellerConfigurationTimestamp(String timestampValue) {
		// Null or empty values are ignored, so this method cannot clear the timestamp. Use
		// resetResellerTimestamp for that.
		if (timestampValue == null || timestampValue.length() == 0) {
			return;
		}
		
		// The value is written only when it differs from the cached one. commit() writes
		// synchronously before the cache is updated.
		if (resellerConfigurationTimestamp == null || !resellerConfigurationTimestamp.equals(timestampValue)) {
			persistKeyValue(RESELLER_CONFIGURATION_TIMESTAMP, timestampValue);
			resellerConfigurationTimestamp = timestampValue;
		}
	}
}
