/*
 * Subclass of TopMenuClosedEvent that carries one TopMenuFragment fixed at construction; it only
 * returns it through its getter.
 */
package com.meldalio.tolino.android.ui.events;

import com.meldalio.commons.events.TopMenuClosedEvent;
import com.meldalio.tolino.android.fragment.TopMenuFragment;

public class TopMenuCloseAndOpenNextEvent extends TopMenuClosedEvent
{
    private final TopMenuFragment mFragment;

    public TopMenuCloseAndOpenNextEvent(TopMenuFragment frag)
    {
        mFragment = frag;
    }

    public TopMenuFragment getFragment()
    {
        return mFragment;
    }
}
