package com.meldalio.commons.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {
    private static final String TAG = SlidingLinearLayout.class.getName();
    
    private ImageView screenshot;

    public SlidingLinearLayout(Context context) {
        super(context);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return A value between 0.0 and 1.0 indicating the horizontal position of the layout
     */
    public float getXFraction() {
        final int width = this.getWidth();
        // Before layout the width is 0, so this returns the raw X in pixels rather than a
        // fraction.
        return this.getWidth() != 0 ? this.getX() / getWidth() : this.getX();
    }

    /**
     * Sets the horizontal position of the layout.
     * @param fraction a value between 0.0 and 1.0, where 0.0 indicates completely visible, and 1.0 indicates completely off screen.
     */
    public void setXFraction(float fraction) {
        final int width = this.getWidth();
        // With no width yet, the view is parked at -9999 px so it stays off screen. For example,
        // width 480 and fraction 0.5 give x = 240.
        this.setX((width > 0) ? (width * fraction) : -9999);
    }

    /**
     * @return A value between 0.0 and 1.0 indicating the vertical position of the layout
     */
    public float getYFraction() {
        final int height = this.getHeight();
        return this.getHeight() != 0 ? this.getY() / getHeight() : this.getY();
    }

    /**
     * Sets the vertical position of the layout.
     * @param fraction a value between 0.0 and 1.0, where 0.0 indicates completely visible, and 1.0 indicates completely off screen.
     */
    public void setYFraction(float fraction) {
        final int height = this.getHeight();
        this.setY((height > 0) ? (height * fraction) : -9999);

        if (screenshot != null) {
            // Keeps the screenshot directly below this layout. For example, height 800 and
            // fraction 0.25 put the layout at y = 200 and the screenshot at y = 1000.
            screenshot.setY((height > 0) ? this.getY() + height : -9999);
        }
    }
    
    /**
     * Registers the screenshot view so that it moves vertically along with this layout.
     */
    public void setScreenshot(ImageView imageView) {
        this.screenshot = imageView;
    }
}
