package com.meldalio.tolino.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Static helpers that read display metrics, configuration and build fields from the platform.
 * Nothing is cached, so every call reflects the current state.
 */
public final class UtilsDeviceInfo {

	/**
	 * Category numbers follow 4 * (size - 1) + density rank, with sizes small=1 to xlarge=4 and
	 * ranks ldpi=1, mdpi=2, hdpi=3, xhdpi=4. For example, large (3) at hdpi (3) gives 4 * 2 + 3 =
	 * 11.
	 */
	private static final int LARGE_HDPI_SCREEN = 11;
	private static final int LARGE_LDPI_SCREEN = 9;

	private static final int LARGE_MDPI_SCREEN = 10;

	private static final int LARGE_XHDPI_SCREEN = 12;

	private static final int NORMAL_HDPI_SCREEN = 7;

	private static final int NORMAL_LDPI_SCREEN = 5;
	private static final int NORMAL_MDPI_SCREEN = 6;
	private static final int NORMAL_XHDPI_SCREEN = 8;
	private static final int SMALL_HDPI_SCREEN = 3;
	private static final int SMALL_LDPI_SCREEN = 1;
	private static final int SMALL_MDPI_SCREEN = 2;
	private static final int SMALL_XHDPI_SCREEN = 4;
	
	private static final int XLARGE_HDPI_SCREEN = 15;
	
	private static final int XLARGE_LDPI_SCREEN = 13;
	private static final int XLARGE_MDPI_SCREEN = 14;
	private static final int XLARGE_XHDPI_SCREEN = 16;
	/**
	 * These hold the same values as DisplayMetrics.DENSITY_XHIGH and
	 * Configuration.SCREENLAYOUT_SIZE_XLARGE.
	 */
	public static final int DENSITY_XHIGH = 320;
	public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	/**
	 * Field name of build field MANUFACTURER
	 */
	public static final String FIELD_MANUFACTURER = "MANUFACTURER";

	/**
	 * Field name of build field MODEL
	 */
	public static final String FIELD_MODEL = "MODEL";

	/**
	 * Field name of build field SERIAL
	 */
	public static final String FIELD_SERIAL = "SERIAL";

	/**
	 * Get the scaling factor of the displays density independent pixels.
	 * 
	 * @param context
	 *            the application that calls
	 * 
	 * @return the scaling density factor
	 */
	public static float getDensity(final Context context) {

		// getMetrics fills this object in place; a fresh one is made on each call.
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		return dm.density;
	}

	/**
	 * Get the density of the display in dots per inch.
	 * 
	 * @param context
	 *            the application that calls
	 * 
	 * @return the density dpi factor
	 */
	public static int getDensityDp(final Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.densityDpi;
	}

	/**
	 * Getting the Devicemodel
	 * 
	 * @return The Getter-name from the class android.os.Build.class, for the fieldname "MODEL"
	 */
	public static String getDeviceModelName() {
		// Passing false means a missing or unreadable field yields a placeholder string instead of
		// null.
		return getOsBuildField(UtilsDeviceInfo.FIELD_MODEL, false);
	}

	/**
	 * Returns the dimension of the device display.
	 * 
	 * @param context
	 *            any context to the android SDK
	 * @return the dimension
	 */
	public static Point getDisplayDimensions(final Context context) {

		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(size);

		return size;
	}

	/**
	 * Get the output device's screen's height in pixels.
	 * 
	 * @param context
	 *            is the application context on which the view that need the budget is located
	 * @return the screens height in pixels
	 */
	public static int getHeightPixel(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.heightPixels;
	}

	/**
	 * 
	 * @param fieldName
	 *            name of field which should be retrieved from android.os.Build
	 * @param returnNull
	 *            whether null instead of a placeholder is returned if the field is unavailable
	 * @return either the actual value or a placeholder describing, that the method or field is
	 *         unavailable
	 */
	public static String getOsBuildField(final String fieldName, final boolean returnNull) {

		String fieldValue;
		try {
			// get(null) works because Build fields are static. A field that is not a String fails
			// the cast and lands in the generic catch as "error", as does a null fieldName.
			fieldValue = (String) Build.class.getField(fieldName).get(null);
		} catch (NoSuchFieldException e) {
			// The placeholders tell an absent field apart from other failures; returnNull
			// collapses both cases to null.
			fieldValue = returnNull ? null : "(unavailable)";
		} catch (Exception e) {
			fieldValue = returnNull ? null : "error";
		}
		return fieldValue;
	}

	/**
	 * Get the android release version string
	 * 
	 * @return the user-visible version string of the OS
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * A scaling factor for fonts displayed on the display density
	 * 
	 * This value is subject to change while the application is running due to configuration
	 * changes that override the device's default density. For example: The user may have selected a
	 * custom font scaling in the settings that alters the pixel density.
	 * 
	 * @param context
	 *            the application that calls
	 * 
	 * @return the scaling density factor
	 */
	public static float getScaledDensity(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.scaledDensity;
	}
	
	/**
	 * This method returns a UnifiedMetrics metrics Screen Screen Category
	 * 
	 * @param densityDpi
	 * @param screenSize
	 * @return ScreenCategory string
	 */
	public static String getScreenCategory(final int densityDpi, final int screenSize, boolean useDefault) {
		// -1 means no density and size pair matched.
		int category = -1;
		
		// Only these four exact dpi values match. Any other value, such as 213 or 480, falls
		// through to -1 whatever the size.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				category= SMALL_LDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				category = NORMAL_LDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				category = LARGE_LDPI_SCREEN;
			} else if (screenSize == SCREENLAYOUT_SIZE_XLARGE) {
				category = XLARGE_LDPI_SCREEN;
			}

		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				category = SMALL_MDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				category = NORMAL_MDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				category = LARGE_MDPI_SCREEN;
			} else if (screenSize == SCREENLAYOUT_SIZE_XLARGE) {
				category = XLARGE_MDPI_SCREEN;
			}

		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				category = SMALL_HDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				category = NORMAL_HDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				category = LARGE_HDPI_SCREEN;
			} else if (screenSize == SCREENLAYOUT_SIZE_XLARGE) {
				category = XLARGE_HDPI_SCREEN;
			}

		}else if (densityDpi == DENSITY_XHIGH) { //DENSITY_XHIGH is not realy Available on all API versions 

			if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				category = SMALL_XHDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				category = NORMAL_XHDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				category = LARGE_XHDPI_SCREEN;
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				category = XLARGE_XHDPI_SCREEN;
			}

		}
		
		String categoryString;
		if (category == -1){
			if(useDefault){
				// This fallback is the same number as NORMAL_MDPI_SCREEN (6).
				categoryString = "ANDROID_GK_6";
			}
			else{
				// An empty string tells the caller that no category applies.
				categoryString = "";
			}
		}
		else{
			// Example: densityDpi 240 with SCREENLAYOUT_SIZE_LARGE gives "ANDROID_GK_11".
			categoryString = "ANDROID_GK_" + category;
		}
		return categoryString;
	}
	
	/**
	 * @param context
	 * @return ScreenCategory string
	 */
	public static String getScreenCategoryOfDevice(boolean useDefault, Context context) {

		// Density comes from the default display, while size comes from the resources
		// configuration.
		int densityDpi = UtilsDeviceInfo.getDensityDp(context);
		int screenSize = UtilsDeviceInfo.getScreenLayout(context);
		return getScreenCategory(densityDpi, screenSize, useDefault);
	}

	/**
	 * Think of a morsel as 320dp square. So if a display is 480 x 320 dp, then small, normal,
	 * large, and xlarge can be defined thus: smaller screen = 12 morsels normal = 18 morsels large
	 * = 24 morsels xlarge = >24 morsels
	 * 
	 * @param applicationContext
	 */
	public static int getScreenHeightDp(final Context applicationContext) {
		final Configuration deviceConfiguration = applicationContext.getResources()
				.getConfiguration();
		// This follows the current configuration, so it swaps with width when the orientation
		// changes.
		return deviceConfiguration.screenHeightDp;
	}

	/**
	 * Available sizes are SCREENLAYOUT_SIZE_SMALL, SCREENLAYOUT_SIZE_NORMAL,
	 * SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE. Think of a morsel as 320dp square. So
	 * if a display is 480 x 320 dp, then small, normal, large, and xlarge can be defined thus:
	 * 
	 * @param applicationContext
	 *            to get the device display configuration
	 * @return Available returned values are SCREENLAYOUT_SIZE_SMALL, SCREENLAYOUT_SIZE_NORMAL,
	 *         SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE.
	 */
	public static int getScreenLayout(final Context applicationContext) {
		final Configuration deviceConfiguration = applicationContext.getResources()
				.getConfiguration();
		// The mask keeps only the size bits. An unknown size returns 0, which getScreenCategory
		// maps to no category.
		return deviceConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Available sizes are SCREENLAYOUT_SIZE_SMALL, SCREENLAYOUT_SIZE_NORMAL,
	 * SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE. Think of a morsel as 320dp square. So
	 * if a display is 480 x 320 dp, then small, normal, large, and xlarge can be defined thus:
	 * 
	 * @param applicationContext
	 *            to get the device display configuration
	 * @return Available returned values are SCREENLAYOUT_SIZE_SMALL, SCREENLAYOUT_SIZE_NORMAL,
	 *         SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE.
	 */
	public static String getScreenLayoutText(final Context applicationContext) {
		final Configuration deviceConfiguration = applicationContext.getResources()
				.getConfiguration();
		final int screenLayout = deviceConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// This stays as the result for the undefined size value 0.
		String layoutString = "SCREENLAYOUT_SIZE_UNDEFINED";

		if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			layoutString = "SCREENLAYOUT_SIZE_SMALL";

		} else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			layoutString = "SCREENLAYOUT_SIZE_NORMAL";

		} else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			layoutString = "SCREENLAYOUT_SIZE_LARGE";

		} else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			layoutString = "SCREENLAYOUT_SIZE_XLARGE";

		}

		return layoutString;
	}

	/**
	 * @param applicationContext
	 */
	public static int getScreenWidthDp(final Context applicationContext) {
		final Configuration deviceConfiguration = applicationContext.getResources()
				.getConfiguration();
		return deviceConfiguration.screenWidthDp;
	}

	/**
	 * Getting the serialnumber of the device
	 * 
	 * @return the value of android.os.Build.SERIAL
	 */
	public static String getSerial() {
		// This reads the field directly, unlike getDeviceModelName, which goes through reflection.
		return Build.SERIAL;
	}

	/**
	 * Get the smallest screen width in dp of the current configuration
	 * 
	 * @return the smallest screen width in dp
	 */
	public static int getSmallestScreenWidthDp(final Context applicationContext) {
		final Configuration deviceConfiguration = applicationContext.getResources()
				.getConfiguration();
		// Unlike screenWidthDp, this value does not change with orientation.
		return deviceConfiguration.smallestScreenWidthDp;
	}

	/**
	 * Get the output device's screen's width in pixels.
	 * 
	 * @param context
	 *            is the application context from which the view need the budget is located
	 * @return the screens width in pixels
	 */
	public static int getWidthPixel(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	/**
	 * This method checks for active wifi connection and extract the MAC address
	 * 
	 * @param context
	 *            any context to the android SDK
	 * @return MAC address or empty string if wifi is not connected
	 */
	public static String getWifiMACAddress(final Context context) {
		String mac = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// Returns an empty string when there is no connection info or the address is null or
		// empty.
		if ((wifiInfo != null) && (wifiInfo.getMacAddress() != null)
				&& (!wifiInfo.getMacAddress().isEmpty())) {
			mac = wifiManager.getConnectionInfo().getMacAddress();
		}
		return mac;
	}

	/**
	 * The exact physical pixels per inch of the screen in the X dimension.
	 * 
	 * @param context
	 *            the application that calls
	 * 
	 * @return the exact physical pixels per inch of the screen in the X dimension.
	 */
	public static float getXDpi(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.xdpi;
	}

	/**
	 * The exact physical pixels per inch of the screen in the Y dimension.
	 * 
	 * @param context
	 *            the application that calls
	 * 
	 * @return the exact physical pixels per inch of the screen in the Y dimension.
	 */
	public static float getYDpi(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		return dm.ydpi;
	}

	/**
	 * Check if device is currently in landscape mode.
	 * 
	 * @param applicationContext
	 * @return true if the orientation is landscape
	 */
	public static boolean isLandscapeMode(final Context applicationContext) {
		final Configuration deviceConfiguration = applicationContext.getResources()
				.getConfiguration();
		// Any other orientation value, including undefined, yields false.
		return deviceConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Helper method which takes an integer value as dp, and converts it into pixels. Pixel are
	 * calculated against the display density of the target device.
	 * 
	 * @param context
	 *            the context of the application
	 * @param dp
	 *            the dp value to be converted into pixels
	 * @return the pixels calculated on base of dp value
	 */
	public static int transformDpToPx(final Context context, final int dp) {
		// Only the context is checked here.
		if (context == null) {
			throw new IllegalArgumentException("context expected");
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Multiplying before dividing keeps precision, but the result is truncated. For example,
		// 10 dp at 240 dpi gives 2400 / 160 = 15 px, and 1 dp at 120 dpi gives 0. The product
		// overflows int once dp exceeds about 6.7 million at 320 dpi.
		return (dp * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * 
	 * @param context
	 * @return density resolution class - values are -> # density-dependent pixel
	 *         DisplayMetrics.DENSITY_LOW = 120! (ldpi) DisplayMetrics.DENSITY_MEDIUM = 160!
	 *         (mdpi) DisplayMetrics.DENSITY_HIGH = 240! (hdpi) DENSITY_XHIGH = 320! (xhdpi)
	 */
	public static int getResolutionClass(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Returns the same value as getDensityDp.
		return dm.densityDpi;

	}

	/**
	 * @return the device height
	 */
	public static int getScreenHeight(final Context context) {

		// Reads the context's resource metrics rather than the default display used by
		// getHeightPixel.
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();

		return dm.heightPixels;

	}

	/**
	 * @return the device width
	 */
	public static int getScreenWidth(final Context context) {

		// Reads the context's resource metrics rather than the default display used by
		// getWidthPixel.
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();

		return dm.widthPixels;

	}

}
