/*
 * Shows the logo with a fade-in and starts the navigation screen after a three-second delay posted
 * on a Handler. The pending start is removed in onStop and re-posted in onRestart unless it
 * already ran. Leaving and returning therefore restarts the full delay, rather than launching
 * navigation while hidden.
 */
package com.meldalio.tolino.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldalio.tolino.util.BrandHelper;

public class SplashScreenActivity extends Activity {

	/**
	 * Delay in milliseconds before the navigation screen is started.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private Handler h;
	private Runnable startNavigation;
	private boolean navigationStarted;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		linkUI();

		h = new Handler();
		startNavigation = new Runnable() {

			@Override
			public void run() {
				// Set before startActivity so onRestart, on returning from navigation, does not
				// schedule a second launch.
				navigationStarted = true;
				Intent intent = new Intent(SplashScreenActivity.this,
						NavigationActivity.class);
				startActivity(intent);
			}

		};
		h.postDelayed(startNavigation, AUTO_HIDE_DELAY_MILLIS);

	}

	@Override
	protected void onStop() {
		super.onStop();
		h.removeCallbacks(startNavigation);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!navigationStarted) {
			h.postDelayed(startNavigation, AUTO_HIDE_DELAY_MILLIS);
		}
	}

	private void linkUI() {
		ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);

		// The brand decides which logo drawable fills the image view.
		if (BrandHelper.isHugendubel()) {
			imgLogo.setBackgroundResource(R.drawable.logo);
		} else {
			imgLogo.setBackgroundResource(R.drawable.splash_logo);
		}

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		imgLogo.startAnimation(anim);
	}

}
