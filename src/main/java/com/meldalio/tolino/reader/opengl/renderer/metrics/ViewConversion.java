/*
 * Holds the view's pixel size, display density and layout flags for the OpenGL reader renderer,
 * and carries the ViewConversionMaths object that does the pixel-to-OpenGL scaling. The
 * constructor reads the tablet flag from resources, reads the orientation only when the
 * default-columns preference is on, and reads the density from the default display, then stores
 * the dimensions.
 */
package com.meldalio.tolino.reader.opengl.renderer.metrics;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.tolino.app.TolinoApplication;
import com.meldalio.tolino.util.UtilsDeviceInfo;

import de.meldalio.epub.R;

/**
 * Provides some convenience methods for converting pixel measures to OpenGL measures.
 */
public class ViewConversion {

	/**
	 * Width and height stay -1 until the constructor's setNewDimensions call stores the passed
	 * values.
	 */
	private int width = -1;
	private int height = -1;
	private float density = Float.NaN;
	private float densityScale = Float.NaN;

	/**
	 * Stays true unless the default-columns preference is on and the device is in landscape, so a
	 * multi-screen view needs that preference as well as a tablet.
	 */
	private boolean portrait = true;
	private boolean tab = false;

	private ViewConversionMaths conversionMaths = null;

	public ViewConversion(final int width, final int height, final ViewConversionMaths conversionMaths, boolean newPage) {
		Context context = TolinoApplication.getInstance();

		this.conversionMaths = conversionMaths;

		tab = context.getResources().getBoolean(R.bool.application_flag_is_tablet_device);

		if (ApplicationPreferencesManager.getInstance().isReaderDefaultColumns()) {
			portrait = !UtilsDeviceInfo.isLandscapeMode(context);
		}

		// determine the current density
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		this.density = displayMetrics.density;
		// The density scale is fixed at 1.0 here, and no shown code changes it later.
		this.densityScale = 1.0f;

		setNewDimensions(width, height, newPage);
	}

	public final ViewConversionMaths getConversionMaths() {
		return conversionMaths;
	}

	public final float getDensity() {
		return density;
	}

	public final float getDensityScale() {
		return densityScale;
	}

	public final int getHeight() {
		return height;
	}

	public final int getWidth() {
		return width;
	}

	public final boolean isMultiScreen() {
		return tab && !portrait;
	}

	public final boolean isOnRightSide(int x) {
		boolean value = isMultiScreen();
		if (value) {
			// Only a multi-screen view has a right side, and x must lie strictly past the integer
			// midpoint, e.g. width 1200 and x 600 gives false while x 601 gives true.
			if (x > width / 2) {
				value = true;
			} else {
				value = false;
			}
		}
		return value;
	}

	public final boolean isPortrait() {
		return portrait;
	}

	public final boolean isTab() {
		return tab;
	}

	private void setNewDimensions(final int width, final int height, boolean newPage) {
		this.width = width;
		this.height = height;
	}
}
