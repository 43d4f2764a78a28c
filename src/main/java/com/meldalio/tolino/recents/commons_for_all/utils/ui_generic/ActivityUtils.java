/*
 * Brings up the home screen with an ACTION_MAIN intent in the HOME category;
 * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context.
 */
package com.meldalio.tolino.recents.commons_for_all.utils.ui_generic;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

	/**
	 * Starts the device's home screen (launcher) app.
	 */
	public static void startLauncherApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
