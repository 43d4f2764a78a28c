/*
 * Subclass of TopMenuClosedEvent that carries one Runnable fixed at construction; it only returns
 * it and never runs it.
 */
package com.meldalio.tolino.android.ui.events;

import com.meldalio.commons.events.TopMenuClosedEvent;

public class TopMenuCloseAndCloseActionbar extends TopMenuClosedEvent
{
    private final Runnable mAfterAction;

    public TopMenuCloseAndCloseActionbar(Runnable runnable)
    {
        mAfterAction = runnable;
    }

    public Runnable getAfterAction()
    {
        return mAfterAction;
    }
}
