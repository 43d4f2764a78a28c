/*
 * Serializable holder of what is needed to fetch one deliverable's content: its URL, the string
 * fields cf1 and cf2, and the owning deliverable's string id. It only stores these values and
 * neither checks nor uses them.
 */
package de.meldalio.mesh.beans;

import java.io.Serializable;

public class BeanDownloadInfo implements Serializable {

    private static final long serialVersionUID = -7245092546244655373L;
    private String cf1;
    private String cf2;
    private String contentUrl;
    /**
     * Holds the deliverable's string id, which the setter receives as deliverableId, rather than
     * its numeric key. It is null until set.
     */
    private String fKeyDeliverables = null;
    /**
     * Stays -1 until a key is assigned.
     */
    private long primaryKey = -1;

    public String getCf1() {
        return cf1;
    }

    public String getCf2() {
        return cf2;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getFKeyDeliverable() {
        return fKeyDeliverables;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setCf1(String cf1) {
        this.cf1 = cf1;
    }

    public void setCf2(String cf2) {
        this.cf2 = cf2;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setFKeyDeliverables(String deliverableId) {
        this.fKeyDeliverables = deliverableId;
    }

    public void setPrimaryKey(long primaryKey) {
        this.primaryKey = primaryKey;
    }
}
