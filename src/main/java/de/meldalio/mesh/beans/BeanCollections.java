/*
 * Serializable collection record adding an item count, a last-modified value and a primary key to
 * the inherited name. The primary key and last-modified value start at -1 and the count at 0.
 */
package de.meldalio.mesh.beans;

public class BeanCollections
    extends AbstractBeanCollection
{

    private static final long serialVersionUID = 8154391034136731255L;

    private int mItemCount;

    private long mPrimaryKey, mLastModified;

    public BeanCollections()
    {
        this.mPrimaryKey = -1;
        this.mLastModified = -1;
    }

    /**
     * Equality needs the same item count, last-modified value, name and primary key, with two null
     * names counting as a match. Two records differing only in count are therefore unequal, and
     * hashCode uses the same four fields, keeping the two methods consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }
        BeanCollections other = (BeanCollections) obj;
        if (mItemCount != other.mItemCount) { return false; }
        if (mLastModified != other.mLastModified) { return false; }
        if (name == null) {
            if (other.name != null) { return false; }
        } else if (!name.equals(other.name)) { return false; }
        if (mPrimaryKey != other.mPrimaryKey) { return false; }
        return true;
    }

    public int getItemCount()
    {
        return mItemCount;
    }

    public long getLastModified()
    {
        return mLastModified;
    }

    public long getPrimaryKey()
    {
        return mPrimaryKey;
    }

    /**
     * Each long is folded to an int before mixing with 31, and a null name contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mItemCount;
        result = prime * result + (int) (mLastModified ^ (mLastModified >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (int) (mPrimaryKey ^ (mPrimaryKey >>> 32));
        return result;
    }

    public void setItemCount(final int itemCount)
    {
        this.mItemCount = itemCount;
    }

    public void setLastModified(final long lastModified)
    {
        this.mLastModified = lastModified;
    }

    public void setPrimaryKey(final long primaryKey)
    {
        this.mPrimaryKey = primaryKey;
    }

}
