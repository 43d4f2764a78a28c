package com.meldalio.tolino.util;

import android.graphics.Bitmap;

/**
 * Mutable holder with public fields that callers may change directly.
 */
public class ShelfOverviewCoverParams {

	/**
	 * Ratio between cover width and cover height of an item in the item overview (assuming height to be 1).
	 */
	public static final double COVER_WIDTH_HEIGHT_RATIO = 0.75d;

	public int spacing;
	public Bitmap.Config config;
	public int height;
	public int width;
	public int spacingColor;

	public ShelfOverviewCoverParams(int spacing, Bitmap.Config config, int height, int width, int spacingColor) {
		this.spacing = spacing;
		this.config = config;
		this.height = height;
		this.width = width;
		this.spacingColor = spacingColor;
	}

	/**
	 * Spacing is added once per item, not on both sides.
	 */
	public int getWidthWithSpacing() {
		return width + spacing;
	}

	public int getHeightWithSpacing() {
		return height + spacing;
	}
}
