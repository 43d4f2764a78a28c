package com.meldalio.tolino.android;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Runnable that smoothly scrolls a view from one y position to another. You can drive this runnable by
 * posting it to a {@link Handler}.
 * 
 */
public class SmoothScrollRunnable implements Runnable {
    
    /**
     * Frame delay in milliseconds: 1000 / 60 = 16 in integer division.
     */
    private static final int ANIMATION_FRAME_DELAY_MS = 1000 / 60;
    
    private final Interpolator interpolator;
    
    private final int scrollToY;
    
    private final int scrollFromY;
    
    private final View listViewLayout;
    
    private final int animationDurationMs;
    
    private final Handler handler;
    
    private boolean continueRunning = true;
    
    /**
     * -1 means not started. The first run only records the time and reposts.
     */
    private long startTime = -1;
    
    /**
     * If toY is -1, the first run finds currentY already at the target and stops without
     * scrolling.
     */
    private int currentY = -1;
    
    /**
     * Constructor for {@link SmoothScrollRunnable}.
     * 
     * @param handler - Handler to use for this Runnable, used for posting on UI-thread.
     * @param fromY - Position to scroll from
     * @param toY - Position to scroll to
     * @param listViewLayout - LinearLayout of the ListView
     * @param speed - Duration of the animation in milliseconds
     */
    public SmoothScrollRunnable(Handler handler, int fromY, int toY, View listViewLayout, int speed) {
        // speed must be positive, because run divides by it.
        this.handler = handler;
        this.scrollFromY = fromY;
        this.scrollToY = toY;
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.listViewLayout = listViewLayout;
        this.animationDurationMs = speed;
    }
    
    @Override
    public void run() {
        
        /**
         * Only set startTime if this is the first time we're starting, else actually calculate the Y delta
         */
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        } else {
            
            /**
             * We do all calculations in long to reduce software float calculations. We use 1000 as it gives us good
             * accuracy and small rounding errors
             */
            long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / animationDurationMs;
            // Clamped to 0..1000 so frames past the duration land exactly on toY and the animation
            // ends. For example, 250 ms into a 500 ms animation gives 500.
            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
            
            final int deltaY = Math.round((scrollFromY - scrollToY)
                * interpolator.getInterpolation(normalizedTime / 1000f));
            // Example: from 0 to 100 at interpolation 0.5, deltaY = -50 and currentY = 50.
            currentY = scrollFromY - deltaY;
            setHeaderScroll(currentY);
        }
        
        // If we're not at the target Y, keep going...
        if (continueRunning && scrollToY != currentY) {
            handler.postDelayed(this, ANIMATION_FRAME_DELAY_MS);
        }
    }
    
    private void setHeaderScroll(int y) {
        // Negated, so a positive y moves the content down.
        listViewLayout.scrollTo(0, -y);
    }
    
    public void stop() {
        continueRunning = false;
        // removeCallbacks drops a frame already posted. The flag stops a run that is executing
        // from posting again.
        handler.removeCallbacks(this);
    }
}
