/*
 * Serializable link row joining a deliverable key to a collection key, with its own primary key.
 * Each constructor sets -1 in every key field it is not handed.
 */
package de.meldalio.mesh.beans;

import java.io.Serializable;

public class BeanCollectionDeliverable
    implements Serializable
{
    private static final long serialVersionUID = 4615590866374200308L;

    private long primaryKey, fKeyDeliverable, fKeyCollection;

    public BeanCollectionDeliverable()
    {
        this.primaryKey = -1;
        this.fKeyDeliverable = -1;
        this.fKeyCollection = -1;

    }

    /**
     * Note the parameter order: the deliverable key comes first and the collection key second,
     * while the primary key stays -1.
     */
    public BeanCollectionDeliverable(final long fKeyDeliverable,
        final long fKeyCollection)
    {
        this.primaryKey = -1;
        this.fKeyCollection = fKeyCollection;
        this.fKeyDeliverable = fKeyDeliverable;
    }

    /**
     * Equality compares all three keys, so setting the primary key after storing the row changes
     * both equals and hashCode. A row held in a HashSet or used as a map key must not have its
     * keys changed.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        BeanCollectionDeliverable other = (BeanCollectionDeliverable) obj;
        if (fKeyCollection != other.fKeyCollection) { return false; }
        if (fKeyDeliverable != other.fKeyDeliverable) { return false; }
        if (primaryKey != other.primaryKey) { return false; }
        return true;
    }


    public long getfKeyCollection()
    {
        return this.fKeyCollection;
    }

    public long getfKeyDeliverable()
    {
        return this.fKeyDeliverable;
    }

    public long getPrimaryKey()
    {
        return this.primaryKey;
    }


    /**
     * Each long is folded to an int by XOR with its upper half shifted down, keeping the low 32
     * bits, which gives 0 for -1. The results are combined with factor 31, so a default row hashes
     * to ((31+0)*31+0)*31+0 = 29791.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (int) (fKeyCollection ^ (fKeyCollection >>> 32));
        result = 31 * result + (int) (fKeyDeliverable ^ (fKeyDeliverable >>> 32));
        result = 31 * result + (int) (primaryKey ^ (primaryKey >>> 32));
        return result;
    }


    public void setfKeyCollection(long fKeyCollection)
    {
        this.fKeyCollection = fKeyCollection;
    }


    public void setfKeyDeliverable(long fKeyDeliverable)
    {
        this.fKeyDeliverable = fKeyDeliverable;
    }


    public void setPrimaryKey(final long primaryKey)
    {
        this.primaryKey = primaryKey;
    }
}
