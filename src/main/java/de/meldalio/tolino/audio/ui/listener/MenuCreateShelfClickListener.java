/*
 * Opens the create-shelf screen when the add-shelf button is clicked. The shelf type given to the
 * constructor goes to a new CreateShelfFragment as a serialized argument, and that fragment
 * replaces the container's content. Clicks from any other view, or from a view whose context is
 * not an Activity, do nothing.
 */
package de.meldalio.tolino.audio.ui.listener;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.meldalio.commons.model.Shelf;
import com.meldalio.tolino.util.FragmentUtils;
import com.meldalio.tolino.util.ShelfUtils;

import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.fragment.CreateShelfFragment;
import de.meldalio.tolino.audio.ui.fragment.MediaFragment;

public class MenuCreateShelfClickListener implements View.OnClickListener
{
    private final Shelf.ShelfType mType;

    public MenuCreateShelfClickListener(Shelf.ShelfType type)
    {
        mType = type;
    }

    @Override
    public void onClick(View view)
    {
        Context ctx = view.getContext();
        if (ctx != null && ctx instanceof Activity)
        {
            final Activity activity = (Activity) ctx;
            // The same listener may be attached to other views, but only this button id acts.
            if (view.getId() == R.id.add_shelf_button)
            {
                final Bundle extras = new Bundle();
                extras.putSerializable(ShelfUtils.SHELF_TYPE, mType);

                Fragment fragment = new CreateShelfFragment();
                fragment.setArguments(extras);

                FragmentUtils.replaceFragment(activity.getFragmentManager(), R.id.container, fragment, true, MediaFragment.class.toString());
            }
        }
    }
}
