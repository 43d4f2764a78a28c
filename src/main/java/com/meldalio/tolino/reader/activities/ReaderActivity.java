/*
 * Shows one ReaderFragment as the whole content view. A fragment already registered under the tag
 * "ReaderFragment", for example after recreation, is reused; otherwise a new one is created.
 */
package com.meldalio.tolino.reader.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldalio.tolino.reader.fragments.ReaderFragment;

public class ReaderActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = this.getFragmentManager();
		ReaderFragment readerFrag = (ReaderFragment) fm.findFragmentByTag("ReaderFragment");
		if (readerFrag == null) {
			readerFrag = new ReaderFragment();
		}
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		// replace removes any other fragment in the content view and keeps the same tag, so the
		// lookup above finds this fragment next time.
		fragmentTransaction.replace(android.R.id.content, readerFrag, "ReaderFragment").commit();
	}
}
