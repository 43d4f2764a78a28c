package de.meldalio.mesh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.beans.BeanDeliverable;
import de.meldalio.mesh.business.CorruptContentManager;

/**
 * This class remembers which deliverable was last opened. If the id of a former deliverable is still stored when another one is
 * opened, the former one was not properly closed and the opening is reported to {@link CorruptContentManager}.
 */
public class UtilsCorruptContent {

	private static final String PREFS_CORRUPT_CONTENT_UTILS = "de.meldalio.epub.PREFS_CORRUPT_CONTENT_UTILS";
	private static final String KEY_DELIVERABLE_ID = "deliverableId";
	private static final String KEY_DELIVERABLE_TITLE = "deliverableTitle";
	private static final String KEY_DELIVERABLE_TYPE = "deliverableType";

	private static final String TAG = UtilsCorruptContent.class.getSimpleName();

	/**
	 * Clear all values by setting them to empty or no value.
	 * @param context a context
	 */
	public static void clear(Context context) {
		// Writes "" as the id because lastDeliverableClosedProperly treats exactly "" as closed.
		// The -1 type matches the default read in getLastOpenedAsBundle.
		if (Globals.DEBUG_MODE) {
			Log.d(TAG, "clear");
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_CORRUPT_CONTENT_UTILS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_DELIVERABLE_ID, "");
		editor.putString(KEY_DELIVERABLE_TITLE, "");
		editor.putInt(KEY_DELIVERABLE_TYPE, -1);
		// commit writes synchronously and blocks; clearAsync exists for callers that must not
		// wait.
		editor.commit();		
	}

	/**
	 * Launch {{@link #clear(Context)}} in a new thread
	 * @param context a context
	 */
	public static void clearAsync(final Context context) {
		// Gives no ordering against other async writes; callers that need the clear finished first
		// should call clear directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				clear(context);
			}
		}).start();
	}

	/**
	 * Persist deliverable info in Shared Preferences.
	 * Blocks while writing synchronously.
	 * 
	 * @param context
	 * @param deliverable
	 */
	public static void setLastOpenedDeliverable(Context context, BeanDeliverable deliverable) {
		// A null deliverable leaves the stored entry untouched.
		if (deliverable == null) {
			return;
		}
		if (!lastDeliverableClosedProperly(context)) {
			final Bundle lastOpenedBundle = getLastOpenedAsBundle(context);
			final String previousDeliverableId = lastOpenedBundle.getString(KEY_DELIVERABLE_ID);
			final String newDeliverableId = deliverable.getDeliverableId();
			// A different id still stored means the previous one was never cleared. The
			// deliverable passed in is reported, not the stored one.
			if (!previousDeliverableId.equals(newDeliverableId)) {
				if (Globals.DEBUG_MODE) {
					Log.d(TAG, "attempting to open + '" + newDeliverableId + "' while a former deliverable (" + previousDeliverableId + ") was not properly closed.");
				}
				CorruptContentManager.putImproperClosing(context, deliverable);
			} else {
				// The same id still stored is only logged, not reported.
				if (Globals.DEBUG_MODE) {
					Log.d(TAG, "deliverable '" + newDeliverableId + "'" + " reopened?");
				}
			}
		}
		if (Globals.DEBUG_MODE) {
			Log.d(TAG, "remembering: " + deliverable + " as last opened deliverable.");
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_CORRUPT_CONTENT_UTILS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Overwrites the previous entry, so only the most recent deliverable is ever remembered.
		editor.putString(KEY_DELIVERABLE_ID, deliverable.getDeliverableId());
		editor.putString(KEY_DELIVERABLE_TITLE, deliverable.getTitle());
		editor.putInt(KEY_DELIVERABLE_TYPE, deliverable.getType().toInt());
		editor.commit();
	}

	public static void setLastOpenedDeliverableAsync(final Context context, final BeanDeliverable deliverable) {
		if (deliverable != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					setLastOpenedDeliverable(context, deliverable);
				}
			}).start();
		}
	}

	/**
	 * When starting the app, read the Preferences and look what the last opened deliverable was. If it's id is present, it has not been
	 * closed properly.
	 * @param context
	 * @return true if empty entry -> The deliverable was closed properly, false => it was closed improperly.
	 */
	public static boolean lastDeliverableClosedProperly(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_CORRUPT_CONTENT_UTILS, Context.MODE_PRIVATE);
		// A missing key also yields "", so a fresh install counts as properly closed.
		String deliverableId = prefs.getString(KEY_DELIVERABLE_ID, "");
		return ("").equals(deliverableId);

	}

	/**
	 * @param context
	 * @return a Bundle with deliverable info from the preferences. see {@link #KEY_DELIVERABLE_ID} etc.
	 */
	public static Bundle getLastOpenedAsBundle(Context context) {
		Bundle bundle;
		if (lastDeliverableClosedProperly(context)) {
			// Bundle.EMPTY is shared and immutable, so callers must not write into the result.
			// Lookups on it return null or the default.
			bundle = Bundle.EMPTY;
		} else {
			bundle = new Bundle();
			SharedPreferences prefs = context.getSharedPreferences(PREFS_CORRUPT_CONTENT_UTILS, Context.MODE_PRIVATE);
			String deliverableId = prefs.getString(KEY_DELIVERABLE_ID, "");
			String deliverableTitle = prefs.getString(KEY_DELIVERABLE_TITLE, "");
			int deliverableType = prefs.getInt(KEY_DELIVERABLE_TYPE, -1);
			bundle.putString(KEY_DELIVERABLE_ID, deliverableId);
			bundle.putString(KEY_DELIVERABLE_TITLE, deliverableTitle);
			bundle.putInt(KEY_DELIVERABLE_TYPE, deliverableType);
		}
		return bundle;
	}
}
