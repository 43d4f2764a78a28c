/*
 * Slides a top and a bottom menu bar in and out over 400 ms and tells an optional
 * MenuAnimationListener when each top-bar animation ends. Below KitKat, hide and show start the
 * animations directly. From KitKat on they only change the anchor view's system UI flags. A
 * listener attached once after the first global layout then turns each flag change into the
 * matching animation, so the menus follow the system bars. isVisible flips when an animation
 * starts, and toggle chooses hide or show from it.
 */
package com.meldalio.tolino.reader.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meldalio.commons.logger.Logger;
import com.meldalio.tolino.reader.menu.handlers.MenuAnimationListener;

import de.meldalio.epub.R;

import java.lang.ref.WeakReference;

public class MenuAnimationController {

	private static final int ANIMATION_DURATION_IN_MILLISECONDS = 400;

	/**
	 * Starts true: the menus count as shown until the first hide animation runs.
	 */
	private boolean isVisible = true;

	/**
	 * Held weakly so the controller does not keep the activity alive; the bar-height helpers
	 * return 0 once it is gone.
	 */
	private WeakReference<Activity> weakReferenceActivity = null;

	private View anchorView = null;
	private View topMenuView = null;
	private View contextMenuView = null;
	private View bottomMenuView = null;

	private MenuAnimationListener menuAnimationListener;

	@SuppressLint("NewApi")
	public MenuAnimationController(final Activity activity, View anchorView, View topMenuView, View contextMenuView, View bottomMenuView){
		super();

		this.weakReferenceActivity = new WeakReference<Activity>(activity);

		this.anchorView = anchorView;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// The stable fullscreen layout lets content draw under the status and navigation bars,
			// which is why the top menu is offset below.
			this.anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		this.topMenuView = topMenuView;
		this.contextMenuView = contextMenuView;
		this.bottomMenuView = bottomMenuView;

		// This code waits until the anchor view was
		// attached to give it a (modified) visibility listener
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			final View view = activity.findViewById(android.R.id.content);
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// Removes itself so the visibility listener is attached only once, after the
					// view tree first lays out.
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					MenuAnimationController.this.onGlobalLayout();
				}
			});
		}
		// Add offset for the status bar height
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Pushes the top menu below the status bar, which the content now overlaps.
			activity.findViewById(R.id.top_menu).setTranslationY(getStatusBarHeight());
		}
	}

	@SuppressLint("NewApi")
	private void onGlobalLayout(){
		View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new OnSystemUiVisibilityChangeListener(this.weakReferenceActivity);
		anchorView.setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
	}

	public void hide(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			startHideAnimation();
		}else{
			// Adding the hide and immersive flags hides the system bars; the visibility listener
			// then starts the hide animation.
			anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					   	    				 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
					   	    				 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					   	    				 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
					   	    				 View.SYSTEM_UI_FLAG_FULLSCREEN |
					   	    				 View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
	
	public void show(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			startShowAnimation();
		}else{
			// Clearing the hide flags brings the system bars back, which starts the show animation
			// through the visibility listener.
			anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
					    					 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
					    					 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	public void toggle(){
		if(isVisible()){
			hide();
		}else{
			show();
		}
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	private int getStatusBarHeight(){
	      int result = 0;
	      Activity activity = weakReferenceActivity.get();
	      if (activity != null){
	    	  Resources resources = activity.getResources();
	    	  // Reads the platform's own dimension; an unknown identifier returns 0 and leaves the
	    	  // height at 0.
	    	  int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
	    	  if (resourceId > 0) {
	    		  result = resources.getDimensionPixelSize(resourceId);
	    	  }
	      }
	      
	      return result;
	}
	
	private int getNavigationBarHeight(){
	      int result = 0;
	      Activity activity = weakReferenceActivity.get();
	      if (activity != null){
	    	  Resources resources = activity.getResources();
	    	  int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
	    	  if (resourceId > 0) {
	    		  result = resources.getDimensionPixelSize(resourceId);
	    	  }
	      }
	      
	      return result;
	}
	
	public void setMenuAnimationListener(MenuAnimationListener menuAnimationListener){
		this.menuAnimationListener = menuAnimationListener;
	}
	
	////////////////////////////////
	//////> ON SYSTEM_VISIBILITY_CHANGE_LISTENER
	////////////////////////////////
	
	private class OnSystemUiVisibilityChangeListener implements
			View.OnSystemUiVisibilityChangeListener {

		/**
		 * Any one of these bits set counts as hidden system bars.
		 */
		private static final int TEST_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		private WeakReference<Activity> weakReferenceActivity = null;

		public OnSystemUiVisibilityChangeListener(
				WeakReference<Activity> weakReferenceActivity) {
			super();

			this.weakReferenceActivity = weakReferenceActivity;
		}

		@SuppressLint("NewApi")
		@Override
		public void onSystemUiVisibilityChange(int visibility) {
			// The framework calls this whenever the flags change, including when the user reveals
			// the bars, so the menus track every change.
			if ((visibility & TEST_FLAGS) != 0) {
				// At least one test flag is set, that means the system bars are hidden.
				startHideAnimation();
				Logger.d("666: onSystemUiVisibilityChange(): hide");
			} else {
				// All test flags are cleared, that means the system bars are shown.
				startShowAnimation();
				Logger.d("666: onSystemUiVisibilityChange(): show");
			}
		}
	}
	
	////////////////////////////////
	//////> ANIMATIONS
	////////////////////////////////
	
	private void startHideAnimation(){
		
		// Set before animating, so a toggle during the animation reverses it.
		isVisible = false;
		
		// The hidden position must clear the status bar as well: a 120 px top menu under a 60 px
		// status bar moves to translationY -180.
		int offsetStatusBarHeight = 0;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			offsetStatusBarHeight = getStatusBarHeight();
		}
		
		// Top menu animation
		topMenuView.animate().setDuration(ANIMATION_DURATION_IN_MILLISECONDS).translationY(-(topMenuView.getHeight() + offsetStatusBarHeight)).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Only the top bar's animation reports its end; the bottom bar's animation has no
				// end action.
				if(menuAnimationListener != null){
					menuAnimationListener.onMenuHidden();
				}
			}
		});
		weakReferenceActivity.get().findViewById(R.id.top_menu).setTranslationY(-topMenuView.getHeight());

		// Bottom menu animation
		bottomMenuView.animate().setDuration(ANIMATION_DURATION_IN_MILLISECONDS).translationY(bottomMenuView.getHeight() + getNavigationBarHeight());
	}

	private void startShowAnimation(){
		
		isVisible = true;
		
		int offsetStatusBarHeight = 0;
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			offsetStatusBarHeight = getStatusBarHeight();
		}
		
		//top menu animation combined with show status bar
		topMenuView.setVisibility(View.VISIBLE);
		// Targets an absolute y equal to the status bar height (0 below KitKat), which puts the
		// top bar just under the status bar.
		topMenuView.animate().setDuration(ANIMATION_DURATION_IN_MILLISECONDS).y(offsetStatusBarHeight).withEndAction(new Runnable() {
			@Override
			public void run() {
				if(menuAnimationListener != null){
					menuAnimationListener.onMenuShown();
				}
			}
		});
		weakReferenceActivity.get().findViewById(R.id.top_menu).setTranslationY(0f);
		
		//bottom menu animation
		bottomMenuView.setVisibility(View.VISIBLE);
		// Translation 0 returns the bottom bar to its laid-out position.
		bottomMenuView.animate().setDuration(ANIMATION_DURATION_IN_MILLISECONDS).translationY(0);
	}
}
