package com.meldalio.tolino.reader.activities;

import de.meldalio.mesh.beans.BeanDeliverable;

/**
 * Intended to be posted on the Bus, signaling the Settings for an Adobe Document should be opened.
 */
public class OpenAdobeSettingsEvent {
    /**
     * Stored as passed to the constructor; it is never checked for null.
     */
    private final BeanDeliverable deliverable;

    public OpenAdobeSettingsEvent( BeanDeliverable deliverable ) {
        this.deliverable = deliverable;
    }

    public BeanDeliverable getDeliverable() {
        return deliverable;
    }
}
