/*
 * Shows the activity_lock_screen_proxy layout when created and does nothing else.
 */
package com.meldalio.tolino.android.widget;

import android.app.Activity;
import android.os.Bundle;

import com.meldalio.tolino.android.R;

public class LockScreenProxy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_screen_proxy);
	}
	
}
