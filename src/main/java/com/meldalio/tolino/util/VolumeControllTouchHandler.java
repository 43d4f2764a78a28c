/*
 * Turns a two-finger touch with the fingers close together into a volume-control gesture, and
 * while it holds, onTouch consumes the events and keeps the overlay visible. Each consumed event
 * cancels and reposts a hide task, so the overlay stays up until events stop for 500 ms.
 * OverlayRunner then fades it out on the UI thread and sets it gone. The enable flag carries over
 * between onTouch calls.
 */
package com.meldalio.tolino.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldalio.commons.logger.R;
import com.meldalio.commons.ui.VolumeControlOverlay;

public class VolumeControllTouchHandler implements View.OnTouchListener {

    private static final int HIDE_OVERLAY_DELAY = 500;
    private static final int HIDE_OVERLAY_ANIMATION_DURATION = 500;

    /**
     * Pixel threshold read from a dimension resource in the constructor; a second finger landing
     * closer than this enables the gesture.
     */
    private final int MAX_FINGER_DISTANCE;
    private boolean isVolumeControlEnabled = false;
	private VolumeControlOverlay volumeControlOverlay;
	private Activity activity;
    private Runnable overlayRunner;
    private Handler overlayRunnerHandler;

	
	public VolumeControllTouchHandler(Activity activity, VolumeControlOverlay volumeControlOverlay) {
		this.activity = activity;
		this.volumeControlOverlay = volumeControlOverlay;
		this.volumeControlOverlay.setAudioManager((AudioManager)activity.getSystemService(Context.AUDIO_SERVICE));
        // The Handler binds to the looper of the thread running the constructor, and the delayed
        // hide tasks run there.
        overlayRunnerHandler = new Handler();
        overlayRunner = new OverlayRunner();
        MAX_FINGER_DISTANCE = activity.getResources().getDimensionPixelSize(R.dimen.volume_control_max_finger_distance);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getPointerCount() == 2){	
			// second finger down		
			if( event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() == 1){

				float X1 = event.getX(0);
				float X2 = event.getX(1);
				float Y1 = event.getY(0);
				float Y2 = event.getY(1);

				// Straight-line distance between the two pointers, e.g. pointers at (0,0) and
				// (30,40) give 50 px.
				double distance = Math.sqrt((X1 - X2) * (X1 - X2) + (Y1 - Y2) * (Y1 - Y2));

				if(distance < MAX_FINGER_DISTANCE){
					isVolumeControlEnabled = true;
				}
				else{
					isVolumeControlEnabled = false;
				}
			}

			if(isVolumeControlEnabled){
				volumeControlOverlay.setVisibility(View.VISIBLE);
                // Removing the pending task before reposting keeps at most one hide queued, so
                // each event pushes the fade 500 ms later.
                overlayRunnerHandler.removeCallbacks(overlayRunner);
                overlayRunnerHandler.postDelayed(overlayRunner, HIDE_OVERLAY_DELAY);
				// Returning true consumes the event so the view underneath does not also handle
				// it.
				return true;
			} else {
                //second finger up
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 1) {
                    isVolumeControlEnabled = false;
                }
            }
        } 
		return false;
	}

    private class OverlayRunner implements Runnable {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
                    fadeOutAnimation.setDuration(HIDE_OVERLAY_ANIMATION_DURATION );
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Without GONE the overlay would show again once the fade animation
                            // ends.
                            volumeControlOverlay.setVisibility(View.GONE);
                        }
                    });

                    volumeControlOverlay.startAnimation(fadeOutAnimation);
                }
            });
        }

    }

}
