package com.meldalio.commons.ui;

import android.content.Context;
import android.graphics.PointF;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.meldalio.commons.logger.R;

/**
 * A simple overlay view which listens for a 2-finger/2-pointer touch movement. Once a clockwise/anti-clockwise
 * rotation is detected the music stream volume will be increased/decreased. In addition, a progress bar is displayed
 * as visual feedback.<br/>
 * <br/>
 * <b>Usage:</b> <br/>
 * Create a new instance, add it to a layout and provide an {@link AudioManager} by calling
 * <code>setAudioManager(...)</code>.
 */
public class VolumeControlOverlay extends LinearLayout {

    //points of the touch movement
    private PointF lastPoint = new PointF();
    private PointF currentPoint = new PointF();

    //how many pixels the pointer has to move so we catch the event
    private float touchThreshold = 30;

    private float lastDeltaX = 0f, lastDeltaY = 0f;
    private AudioManager audio;

    private ProgressBar progressBar;

    //quadrant of the last movement direction, -1 if none yet
    private int lastQuadrant = -1;

    public VolumeControlOverlay(Context context) {
        super(context);
        init(context);
    }

    public VolumeControlOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeControlOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //shows a circle using the progress drawable on a progress bar with a fixed size (400x400px)
    private void init(Context context) {
        //using the default Progressbar not the circular one!
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        // Raw pixels, not density-independent units.
        LayoutParams params = new LayoutParams(400, 400);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(false);

        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.volume_control_circle_progress));
        addView(progressBar);
    }

    /**
     * Compares the slopes of the two vectors given by the last x/y delta and the x/y delta of the
     * current movement.
     */
    private boolean isClockwise(float lastDeltaX, float lastDeltaY, float currentDeltaX, float currentDeltaY) {
        // The caller only gets here with all four deltas non-zero, so neither division gives
        // infinity or NaN. Example: last (40, 40) gives 1 and current (40, 80) gives 0.5; 1 > 0.5
        // counts as clockwise.
        float lastSlopeX = lastDeltaX / lastDeltaY;
        float currentSlopeX = currentDeltaX / currentDeltaY;

        //compare both slopes of our two vectors
        return lastSlopeX > currentSlopeX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isHandled = false;

        // 2 finger/2 pointer input
        if (event.getPointerCount() == 2) {
            // Without a pointer index these give the first pointer's position; the second finger
            // only enables the gesture.
            float x = event.getX();
            float y = event.getY();
            //set first point
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() == 1) {
                lastPoint.set(x, y);
                // Zeroed deltas make the next qualifying move a baseline only, with no volume
                // change. lastQuadrant is cleared so the previous gesture's quadrant is not reused.
                lastDeltaX = 0f;
                lastDeltaY = 0f;
                lastQuadrant = -1;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                currentPoint.set(x, y);

                //compare with threshold
                if (Math.abs(currentPoint.x - lastPoint.x) > touchThreshold
                    && Math.abs(currentPoint.y - lastPoint.y) > touchThreshold) {
                    float currentDeltaX = currentPoint.x - lastPoint.x;
                    float currentDeltaY = currentPoint.y - lastPoint.y;

                    boolean doAdjust = false;
                    if (lastDeltaX != 0 && lastDeltaY != 0) {
                        // hasQuadrantChanged updates lastQuadrant, so it only runs once a previous
                        // qualifying move exists. Volume changes only when two consecutive moves
                        // stay in one quadrant; a move into a new quadrant just records it.
                        doAdjust = !hasQuadrantChanged(lastPoint, currentPoint);
                    }

                    if (doAdjust) {
                        if (isClockwise(lastDeltaX, lastDeltaY, currentDeltaX, currentDeltaY)) {
                            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            adjustProgressBar();
                        }
                        else {
                            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            adjustProgressBar();
                        }
                    }

                    lastDeltaX = currentDeltaX;
                    lastDeltaY = currentDeltaY;
                    lastPoint.set(x, y);
                }
            }

            // Every two-pointer event is consumed. Events with any other pointer count return
            // false.
            isHandled = true;
        }

        return isHandled;
    }

    private boolean hasQuadrantChanged(PointF lastPoint, PointF currentPoint) {
        boolean hasChanged = false;

        // Screen y grows downward, so quadrant 1 is right and down. If either coordinate is
        // unchanged, no branch matches and false is returned without touching lastQuadrant.
        if(currentPoint.x > lastPoint.x && currentPoint.y > lastPoint.y) {
            if(1 != lastQuadrant) {
                hasChanged = true;
                lastQuadrant = 1;
            }
        }
        else if(currentPoint.x > lastPoint.x && currentPoint.y < lastPoint.y) {
            if(2 != lastQuadrant) {
                hasChanged = true;
                lastQuadrant = 2;
            }
        }
        else if(currentPoint.x < lastPoint.x && currentPoint.y > lastPoint.y) {
            if(3 != lastQuadrant) {
                hasChanged = true;
                lastQuadrant = 3;

            }
        }
        else if(currentPoint.x < lastPoint.x && currentPoint.y < lastPoint.y) {
            if(4 != lastQuadrant) {
                hasChanged = true;
                lastQuadrant = 4;
            }
        }

        return hasChanged;
    }

    private void adjustProgressBar() {
        // Needs audio to be set through setAudioManager first, including before the view is made
        // VISIBLE.
        progressBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        progressBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void setAudioManager(AudioManager audio) {
        this.audio = audio;
    }

    @Override
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE) {
            adjustProgressBar();
        }
        super.setVisibility(visibility);
    }
}
