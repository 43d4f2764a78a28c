/*
 * Turns a pinch gesture into a font-size category. It takes how far the pinch span has moved from
 * a stored starting span and adds one category step per fixed distance to a stored starting
 * category. It also keeps a copy of the last touch event, so callers can ask for pointer
 * coordinates after the gesture callbacks.
 */
package com.meldalio.tolino.reader.controllers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.meldalio.commons.ui.enums.FontSizeCategory;

public class EpubScaleGestureController extends ScaleGestureDetector {
    private static final String TAG = EpubScaleGestureController.class.getSimpleName();

    /**
     * Span change, in pixels, that counts as one font-size step.
     */
    private float                   baseScaleSpanDistance   = 70;
    private FontSizeCategory        previousFontSize        = FontSizeCategory.XXS;
    private float                   previousScaleSpan;
    private MotionEvent             lastMotionEvent;

    public EpubScaleGestureController(Context context, OnScaleGestureListener listener) {
        super(context, listener);
    }

    public FontSizeCategory calculateFontSizeCategory(float newScaleSpanDistance) {
        // Neither stored value changes here. Callers set the new baseline with setFontSize and
        // setPreviousScaleSpan.
        final float scaleSpanDelta = newScaleSpanDistance - previousScaleSpan;

        // The cast truncates toward zero. With a previous span of 100 and a new span of 250, the
        // delta is 150, and 150 / 70 ≈ 2.14 becomes 2 steps up. A delta of -100 gives -1.43, which
        // becomes -1 step.
        final int fontSizeDiff = (int)(scaleSpanDelta / baseScaleSpanDistance);
        return FontSizeCategory.fromInt(previousFontSize.toInt() + fontSizeDiff);
    }

    public FontSizeCategory getCurrentFontSize() {
        return previousFontSize;
    }

    public float getLastMotionEventX() {
        return lastMotionEvent != null ? lastMotionEvent.getRawX() : 0;
    }

    public float getLastMotionEventY() {
        return lastMotionEvent != null ? lastMotionEvent.getRawY() : 0;
    }

    public float getLowestPointerX() {

        // This requires onTouchEvent to have stored an event first, otherwise lastMotionEvent is
        // null. The loop starts from the raw X and compares it with each pointer's X relative to
        // the view.
        final int pointerCount = lastMotionEvent.getPointerCount();

        float lowest = getLastMotionEventX();
        for(int i = 0 ; i < pointerCount ; i++ ) {
            final float localX = lastMotionEvent.getX(i);
            if( localX< lowest) {
                lowest = localX;
            }
        }

        return lowest;
    }

    public float getLowestPointerY() {

        // Same as getLowestPointerX, but for the Y axis: it starts from the raw Y and compares it
        // with each pointer's view-relative Y.
        final int pointerCount = lastMotionEvent.getPointerCount();

        float lowest = getLastMotionEventY();
        for(int i = 0 ; i < pointerCount ; i++ ) {
            final float localY = lastMotionEvent.getY(i);
            if( localY< lowest) {
                lowest = localY;
            }
        }

        return lowest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MotionEvent.obtain makes a copy, because the framework may recycle the passed event once
        // dispatch returns.
        lastMotionEvent = MotionEvent.obtain(event);

        return super.onTouchEvent(event);
    }

    public void setFontSize(FontSizeCategory fontSize) {
        this.previousFontSize = fontSize;
    }

    public void setPreviousScaleSpan(float scaleSpan) {
        this.previousScaleSpan = scaleSpan;
    }
}
