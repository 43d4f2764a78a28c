/*
 * Holds one BeanDeliverable, set in the constructor and returned unchanged by its getter; null is
 * accepted and stored as is.
 */
package com.meldalio.tolino.android.ui.events;

import de.meldalio.mesh.beans.BeanDeliverable;

public class OpenBookEvent
{
    private final BeanDeliverable deliverable;

    public OpenBookEvent(BeanDeliverable deliverable)
    {
        this.deliverable = deliverable;
    }

    public BeanDeliverable getDeliverable()
    {
        return deliverable;
    }
}
