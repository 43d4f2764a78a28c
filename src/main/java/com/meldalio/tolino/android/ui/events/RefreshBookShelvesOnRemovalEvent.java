/*
 * Empty class with one no-argument constructor; only its type carries meaning.
 */
package com.meldalio.tolino.android.ui.events;

public class RefreshBookShelvesOnRemovalEvent
{

    public RefreshBookShelvesOnRemovalEvent()
    {
    }
}
