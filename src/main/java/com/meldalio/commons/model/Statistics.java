package com.meldalio.commons.model;

import java.util.Date;

/**
 * Contains statistics for user behavior for each content item.
 */

public abstract class Statistics {

    /**
     * Subclasses may set this directly. It stays null until set.
     */
    protected Date lastViewed;

    public Date getLastViewed() {
        return lastViewed;
    }

    public void setLastViewed(final Date lastViewed) {
        this.lastViewed = lastViewed;
    }
}
