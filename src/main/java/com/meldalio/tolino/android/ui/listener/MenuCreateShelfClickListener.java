/*
 * Click handler for the add-shelf button. It opens a create-shelf fragment preset with the shelf
 * type given at construction, replacing the container content with a back-stack entry named after
 * MediaFragment.
 */
package com.meldalio.tolino.android.ui.listener;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.fragment.MediaFragment;
import com.meldalio.tolino.android.ui.activities.CreateShelfFragment;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.ShelfUtils;

public class MenuCreateShelfClickListener implements View.OnClickListener {

	private final Shelf.ShelfType mType;

	public MenuCreateShelfClickListener(Shelf.ShelfType type) {
		mType = type;
	}

	@Override
	public void onClick(View v) {
		Context ctx = v.getContext();
		// Views whose context is not an Activity, such as a wrapped context, are ignored because a
		// fragment manager is needed.
		if (ctx instanceof Activity) {
			Activity host = (Activity) ctx;
			int vId = v.getId();
			// Clicks from any other view id are ignored, even if this listener is attached to
			// them.
			if (vId == R.id.add_shelf_button) {
				Bundle args = new Bundle();
				args.putSerializable(ShelfUtils.SHELF_TYPE, mType);
				Fragment fragment = new CreateShelfFragment();
				fragment.setArguments(args);
				// The MediaFragment class string is passed as the tag argument, so code can pop
				// back to this point by that name.
				FragmentUtils.replaceFragment(host.getFragmentManager(), R.id.container, fragment, true, MediaFragment.class.toString());
			}
		}
	}

}
