package de.meldalio.mesh.business.http;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

/**
 * Serves as clazz for the 'lastmodifiedtimestamp' during a synchronization activity.
 * 
 */
public class LastModifiedTimestampManager {

	/**
	 * In-memory caches of the stored preference values. null means not loaded or not stored, so an
	 * absent key is re-read from preferences on every get.
	 */
	private static String currentReadingTimestamp;
	private static Boolean isSyncDataDirty;
	private static String inventoryTimestamp;
	private static String synchronizationTimestamp;
	private static String teaserTimestamp;

	private static final String CURRENT_READING = "currentReading";
	private static final String IS_SYNC_DATA_DIRTY = "isSyncDataDirty";
	private static final String INVENTORY = "inventory";
	private static final String SYNCHRONIZED = "synchronized";
	private static final String TEASER = "teaser";

	/**
	 * Loads lazily from the shared preferences on first use. Returns null when nothing is stored.
	 */
	public static String getCurrentReadingTimestamp() {
		if (currentReadingTimestamp == null) {
			currentReadingTimestamp = Utils.getPreferences(Globals.getApplicationContext()).getString(CURRENT_READING, null);
		}
		return currentReadingTimestamp;
	}

	public static String getInventoryTimestamp() {
		if (inventoryTimestamp == null){
			inventoryTimestamp = Utils.getPreferences(Globals.getApplicationContext()).getString(INVENTORY, null);
		}
		return inventoryTimestamp;
	}

	public static String getSynchronizationTimestamp() {
		if (synchronizationTimestamp == null){
			synchronizationTimestamp = Utils.getPreferences(Globals.getApplicationContext()).getString(SYNCHRONIZED, null);
		}
		return synchronizationTimestamp;
	}

	public static String getTeaserTimestamp() {
		if (teaserTimestamp == null){
			teaserTimestamp = Utils.getPreferences(Globals.getApplicationContext()).getString(TEASER, null);
		}
		return teaserTimestamp;
	}

	/**
	 * Checks the status of the dirty-flag which marks the need for data
	 * synchronization with the server.
	 * 
	 * @return {@link Boolean} true if flag is set, false otherwise
	 */
	public static boolean isSyncDataDirty() {
		if (isSyncDataDirty == null) {
			// An absent key counts as not dirty.
			isSyncDataDirty = Utils.getPreferences(Globals.getApplicationContext()).getBoolean(IS_SYNC_DATA_DIRTY, false);
		}
			return isSyncDataDirty;
	}

	/**
	 * commit writes synchronously, so the value is stored when this returns.
	 */
	private static void persistKeyValue(final String key, final String value) {
		final SharedPreferences preferences = Utils.getPreferences(Globals.getApplicationContext());
		final Editor prefsEditor = preferences.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	
	/**
	 * Removes stored 'lastmodifiedtimestamp's of possible pending synchronization
	 */
	public static void removeAllTimestamps() {
		// The cached values are cleared together with the stored keys, so the getters reload and
		// return null.
		inventoryTimestamp = null;
		isSyncDataDirty = null;
		currentReadingTimestamp = null;
		synchronizationTimestamp = null;
		teaserTimestamp = null;
		final SharedPreferences preferences = Utils.getPreferences(Globals.getApplicationContext());
		final Editor prefsEditor = preferences.edit();

		prefsEditor.remove(INVENTORY);
		prefsEditor.remove(CURRENT_READING);
		prefsEditor.remove(SYNCHRONIZED);
		prefsEditor.remove(IS_SYNC_DATA_DIRTY);
		prefsEditor.remove(TEASER);
		prefsEditor.commit();
	}

	/**
	 * Updates the 'lastmodifiedtimestamp' for current reading in the
	 * preferences and in memory, if it is not empty and has changed.
	 */
	public static void setCurrentReadingTimestamp(final String timestampValue) {
		// Null or empty values are ignored, so a stored timestamp can only be cleared through
		// removeAllTimestamps. The comparison uses the cache only; if the cache was never loaded,
		// the value is written even when identical.
		if ((timestampValue != null) && (timestampValue.length() != 0)) {
			if ((currentReadingTimestamp == null) || !currentReadingTimestamp.equals(timestampValue)) {
				persistKeyValue(CURRENT_READING, timestampValue);
				currentReadingTimestamp = timestampValue;
			}

		}
	}

	/**
	 * Updates the 'lastmodifiedtimestamp' for inventory in the preferences
	 * and in memory, if it is not empty and has changed.
	 */
	public static void setInventoryTimestamp(final String timestampValue) {
		// Same rules as setCurrentReadingTimestamp.
		if ((timestampValue != null) && (timestampValue.length() != 0)) {
			if ((inventoryTimestamp == null) || !inventoryTimestamp.equals(timestampValue)) {
				persistKeyValue(INVENTORY, timestampValue);
				inventoryTimestamp = timestampValue;
			}
		}
	}

	/**
	 * Persists the dirty flag which marks the need for data synchronization with the server.
	 * 
	 * @param isDirty
	 *            {@link Boolean}
	 */
	public static void setSyncDataDirtyFlag(final boolean isDirty) {
		if (isSyncDataDirty == null) {
			isSyncDataDirty = isSyncDataDirty();
		}
		// Preferences are written only when the value differs from the cached one.
		if (isSyncDataDirty != isDirty) {	
			isSyncDataDirty = isDirty;
			final SharedPreferences preferences = Utils.getPreferences(Globals.getApplicationContext());
			final Editor prefsEditor = preferences.edit();
			prefsEditor.putBoolean(IS_SYNC_DATA_DIRTY, isDirty);
			prefsEditor.commit();
		}
	}

	/**
	 * Updates the 'lastmodifiedtimestamp' of synchronization in the
	 * preferences and in memory, if it is not empty and has changed.
	 */
	public static void setSynchronizationTimestamp(final String timestampValue) {
		// Same rules as setCurrentReadingTimestamp.
		if ((timestampValue != null) && (timestampValue.length() != 0)) {
			if ((synchronizationTimestamp == null) || !synchronizationTimestamp.equals(timestampValue)) {
				persistKeyValue(SYNCHRONIZED, timestampValue);
				synchronizationTimestamp = timestampValue;
			}
		}
	}

	/**
	 * Updates the 'lastmodifiedtimestamp' for teaser in the preferences and
	 * in memory, if it is not empty and has changed.
	 */
	public static void setTeaserTimestamp(final String timestampValue) {
		// Same rules as setCurrentReadingTimestamp.
		if ((timestampValue != null) && (timestampValue.length() != 0)) {
			if ((teaserTimestamp == null) || !teaserTimestamp.equals(timestampValue)) {
				persistKeyValue(TEASER, timestampValue);
				teaserTimestamp = timestampValue;
			}

		}
	}
}
