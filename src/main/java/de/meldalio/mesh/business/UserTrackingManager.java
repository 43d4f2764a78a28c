/*
 * Measures how long activities stay in the foreground and stores each duration as a tracking row.
 * enterActivity remembers one activity name and start time in static fields. A matching
 * leaveActivity computes the elapsed time and hands it to putUserTrackingEntry, which writes it on
 * a background thread. calculateForegroundExecutionTime sums the stored durations back up.
 */
package de.meldalio.mesh.business;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.meldalio.tolino.util.Globals;

import de.meldalio.mesh.persistence.db.DbHelper;
import de.meldalio.mesh.types.UserTrackingActionType;
import de.meldalio.mesh.types.UserTrackingType;

public class UserTrackingManager {

	private static final String TAG = UserTrackingManager.class.getSimpleName();

	private static String lastEnteredActivity = null;
	private static long lastEnteredTimestamp = 0;

	/**
	 * Sums the "data" column of rows whose action is TIME_SPEND_IN_ACTIVITY, skipping values of
	 * zero or less. For example, such rows holding 1500 and 2500 plus a row with another action
	 * give 4000. Returns 0 when the cursor is null or empty.
	 */
	public static long calculateForegroundExecutionTime() {
		long ret = 0;

		Cursor c = DbHelper.getInstance().selectAllUserTracking();
		if (c != null) {
			if (c.getCount() > 0) {
				String timeSpendInActivityString = UserTrackingActionType.TIME_SPEND_IN_ACTIVITY
						.toString();
				int colExecutionTime = c.getColumnIndex("data");
				int colTrackingAction = c.getColumnIndex("action");
				while (c.moveToNext()) {

					long executionTime = c.getLong(colExecutionTime);
					String action = c.getString(colTrackingAction);

					if (executionTime > 0 && timeSpendInActivityString.equals(action)) {
						ret += executionTime;
					}

				}
			}
			c.close();
		}

		return ret;
	}

	public static void enterActivity(Class<?> clazz) {
		if (clazz != null) {
			enterActivity(clazz.getSimpleName());
		}
	}

	/**
	 * Only one pending activity is kept, so entering a second activity discards the first, and
	 * leaving the first later records nothing.
	 */
	public static void enterActivity(String clazz) {
		lastEnteredActivity = clazz;
		lastEnteredTimestamp = System.currentTimeMillis();
	}

	public static void leaveActivity(Class<?> clazz) {
		if (clazz != null) {
			leaveActivity(clazz.getSimpleName());
		}
	}

	public static void leaveActivity(String clazz) {
		long leaveTimestamp = System.currentTimeMillis();
		// Records only when the name matches the pending activity and time has advanced. For
		// example, entering "Reader" at 10000 ms and leaving it at 13500 ms stores 3500.
		if (clazz != null && clazz.equals(lastEnteredActivity)
				&& lastEnteredTimestamp < leaveTimestamp) {
			// The duration is stored in the "data" column.
			putUserTrackingEntry(UserTrackingType.ForegroundExecutionTime, leaveTimestamp
					- lastEnteredTimestamp, clazz, UserTrackingActionType.TIME_SPEND_IN_ACTIVITY);

			// Clearing the pending state keeps a repeated leave from recording the same span
			// twice.
			lastEnteredActivity = null;
			lastEnteredTimestamp = 0;
		}
	}

	public static void putUserTrackingEntry(final UserTrackingType trackingType,
			final long duration, final String clazz, final UserTrackingActionType action) {

		// Zero or negative durations, and any null argument, are dropped without writing a row.
		if (trackingType == null || clazz == null || action == null || duration <= 0) {

			if (Globals.DEBUG_MODE) {
				Log.d(TAG, "parameters missing. not tracking this one.");
			}
		} else {

			// Each entry gets its own thread, so the caller never waits on the database write.
			new Thread(new Runnable() {

				@Override
				public void run() {

					ContentValues cv = new ContentValues();

					cv.put("type", trackingType.toInt());
					cv.put("data", duration);
					cv.put("class", clazz);
					cv.put("action", action.toString());

					// write into db
					DbHelper db = DbHelper.getInstance();
					db.insertUserTracking(cv);
				}
			}).start();
		}
	}

	/**
	 * All members are static, and the private constructor prevents instances.
	 */
	private UserTrackingManager() {
	}

}
