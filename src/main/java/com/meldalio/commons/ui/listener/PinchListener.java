/*
 * Touch listener that feeds multi-finger events to a ScaleGestureDetector and sorts each pinch by
 * how far the finger span changed between its start and end. Closing the fingers by more than 100
 * pixels posts a ZoomOut event on the Otto bus, and widening them by the same amount calls zoomIn,
 * which has an empty body.
 */
package com.meldalio.commons.ui.listener;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.meldalio.commons.controller.OttoBusManager;
import com.meldalio.commons.events.otto.ZoomOut;

public class PinchListener implements View.OnTouchListener {

    ScaleGestureDetector scaleGestureDetector;

    Activity context;

    /**
     * Cleared in onScaleBegin and set in onScaleEnd only when a pinch passes the threshold; read
     * by onTouch.
     */
    private boolean isPinch = false;

    public PinchListener(Activity pContext) {
        context = pContext;
        scaleGestureDetector = new ScaleGestureDetector(context,new ZoomScaleListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean proceed = false;

        // Single-finger events are never consumed, so the view still gets taps and scrolls;
        // multi-finger events are consumed only while isPinch is set.
        if( event.getPointerCount() > 1) {
            scaleGestureDetector.onTouchEvent(event);
            if( !isPinch) {
                proceed = false;
                isPinch = false;
            }
            else
                proceed = true;
        }

        return proceed;
    }

    public void zoomIn() {
    }

    public void zoomOut() {
        OttoBusManager.getBus().post(new ZoomOut());
    }

    class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private final float ZOOM_THRESHOLD = 100f;

        private float startSpann;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startSpann = detector.getCurrentSpan();
            isPinch = false;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            // With a starting span of 400, an end at 250 gives 150 > 100, so zoomOut; an end at
            // 450 gives -50, inside the threshold, so nothing happens.
            if(startSpann-detector.getCurrentSpan() > ZOOM_THRESHOLD) {
                startSpann = 0f;
                isPinch= true;
                zoomOut();
            }
            else if(startSpann-detector.getCurrentSpan() < -ZOOM_THRESHOLD) {
                isPinch= true;
                startSpann = 0f;
                zoomIn();
            }
        }
    }
}
