/*
 * Runs the zoom transition between a shelf item and a full-screen view. animateOpen stores the
 * tapped view's window-relative centre and size as intent extras under the FragmentUtils.SHELF_*
 * keys. animateClose takes such a centre and size, then shrinks, shifts and fades a root view
 * toward that point over 350 ms. It can finish the activity without a window transition when the
 * animation ends.
 */
package com.meldalio.tolino.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Animator class for shelf.
 *
 */
public class LibraryShelfAnimationUtils {
	
	/**
	 * Passing -1 for either centre coordinate skips scaling and moving, so the view only fades
	 * out.
	 */
	public static void animateClose(final Activity activity, View rootView, int width, int height, int toCenterX, int toCenterY, boolean closeActivityOnEnd, final Runnable onEnd) {
		AnimatorSet as = new AnimatorSet();
		as.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			// onEnd runs before the activity finishes. overridePendingTransition(0,0) suppresses
			// the default window animation. Android also delivers this callback after a cancel.
			@Override
			public void onAnimationEnd(Animator animation) {
				if(onEnd != null)
					onEnd.run();
				
				if(closeActivityOnEnd) {
					activity.finish();
					activity.overridePendingTransition(0,0);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		int screenWidth  = UtilsDeviceInfo.getScreenWidth(activity);
		int screenHeight = UtilsDeviceInfo.getScreenHeight(activity);
		// The float cast avoids integer division, so a height of 480 on a 1920 screen gives
		// 1/(1920f/480) = 0.25. The shift moves the screen centre onto the target: a screen width
		// of 1080 with toCenterX 200 ends at translationX -(540-200) = -340.
		float scaleFactorY = 1/((float) screenHeight/height);
		float scaleFactorX = 1/((float) screenWidth/width);
		
		ObjectAnimator scaleY  = ObjectAnimator.ofFloat(rootView, "scaleY"       , 1, scaleFactorY);
		ObjectAnimator scaleX  = ObjectAnimator.ofFloat(rootView, "scaleX"       , 1, scaleFactorX);
		ObjectAnimator transY  = ObjectAnimator.ofFloat(rootView, "translationY" , 0, -(screenHeight/2-toCenterY) );
		ObjectAnimator transX  = ObjectAnimator.ofFloat(rootView, "translationX" , 0, -(screenWidth/2-toCenterX));
		ObjectAnimator alpha   = ObjectAnimator.ofFloat(rootView, "alpha"  		 , 1, 0);
		
		if(toCenterX == -1 || toCenterY == -1) {
			as.play(alpha);
		}
		else {
			as.play(scaleX).with(scaleY).with(transX).with(transY).with(alpha);
		}
		
		as.setDuration(350);
		as.start();
	}

	
	/**
	 *Animation for lauching library from shelf
	 * **/
	public static void animateOpen(final Activity context, final View view, final Intent intent) {
		
		// Records the extras before the view's pressed state and drawing cache are changed.
		putIntentLibraryAnimationExtras(context, view, intent);
		
		// Clears the pressed highlight and redraws before the cache bitmap is built, so the cache
		// shows the unpressed view; the returned bitmap is not stored here.
		view.setDrawingCacheEnabled(true);
		view.setPressed(false); 
		view.refreshDrawableState();
		view.getDrawingCache(); 
	}
	
	/**
	 * The centre is the window location plus half the size. A view at (100, 400) sized 200x300
	 * yields SHELF_TRANSLATE_X 200 and SHELF_TRANSLATE_Y 550, matching animateClose's toCenter and
	 * width/height parameters.
	 */
	private static void putIntentLibraryAnimationExtras(Context context, View view, Intent intent) {
		int[] location = new int[2];
		
		view.getLocationInWindow(location);
		
		Log.i("", "view "+ view.getX() + " "+view.getY()+" "+view.getWidth()+" "+view.getHeight() +" "+location[0] +" "+location[1] );
		Log.i("", "view compute"+ (location[0] + view.getWidth()/2) + " "+(location[1] + view.getHeight()/2 ));
		intent.putExtra(FragmentUtils.SHELF_TRANSLATE_X, location[0] + view.getWidth()/2);
		intent.putExtra(FragmentUtils.SHELF_TRANSLATE_Y, location[1] + view.getHeight()/2);
		intent.putExtra(FragmentUtils.SHELF_WIDTH, view.getWidth());
		intent.putExtra(FragmentUtils.SHELF_HEIGHT, view.getHeight());
	}
}
