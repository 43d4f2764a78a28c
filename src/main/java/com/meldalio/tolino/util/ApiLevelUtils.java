/*
 * Reports whether the device runs an Android API level below Jelly Bean.
 */
package com.meldalio.tolino.util;

import android.os.Build;

public class ApiLevelUtils {

	public static boolean isSdkLowerThanJellyBean() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}

}
