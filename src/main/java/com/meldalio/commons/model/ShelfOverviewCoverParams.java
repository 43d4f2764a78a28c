/*
 * Holds the sizes, gap, gap colour and bitmap config for drawing shelf overview covers, and gives
 * cover sizes with one gap added.
 */
package com.meldalio.commons.model;

import android.graphics.Bitmap;

public class ShelfOverviewCoverParams {

    public int spacing;
    public int height;
    public int width;
    public int spacingColor;
    public Bitmap.Config config;

    public ShelfOverviewCoverParams(final int spacing, final Bitmap.Config config, final int height, final int width, final int spacingColor) {
        this.spacing = spacing;
        this.config = config;
        this.height = height;
        this.width = width;
        this.spacingColor = spacingColor;
    }

    /**
     * Width is three quarters of height, so a cover 200 px high is 150 px wide.
     */
    public static final double COVER_WIDTH_HEIGHT_RATIO = 0.75;

    /**
     * One cover plus one gap; width 150 with spacing 10 gives 160.
     */
    public int getWidthWithSpacing() {
        return width + spacing;
    }

    public int getHeightWithSpacing() {
        return height + spacing;
    }
}
