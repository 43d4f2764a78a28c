/*
 * Serializable holder for three client settings: a rating switch, a retry count and a retry
 * interval, read and written through plain accessors. Fields start at false and zero, and the
 * setters store any value unchecked.
 */
package de.meldalio.mesh.beans;

import java.io.Serializable;

public class BeanClientConfig implements Serializable {

    private static final long serialVersionUID = -1191933279389020458L;
    
    private boolean ratingActive;
    private int retryCount;    
    private long retryInterval;

    public int getRetryCount() {
        return retryCount;
    }

    public long getRetryInterval() {
        return  retryInterval;
    }

    public boolean isRatingActive() {
        return ratingActive;
    }
    
    public void setRatingActive(boolean ratingActive) {
        this.ratingActive = ratingActive;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

}
