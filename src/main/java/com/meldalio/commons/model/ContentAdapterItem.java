package com.meldalio.commons.model;

/**
 * A <code>ContentAdapterItem</code> is an Item for the {@link ContentItem} Adapter in the book shelve.  
 */
public class ContentAdapterItem {

    public boolean isGroupHeader = false;
    public ContentItem item = null;
    public String groupName;

    /**
     * Constructor for a  {@link ContentItem} content item, which has no group name. 
     */
    public ContentAdapterItem(ContentItem item) {
        this.isGroupHeader = false;
        this.item = item;
    }
    /**
     * Constructor for a {@link ContentItem} content item, which belongs to a group with the name <code>name</code>. 
     * 
     * @param item
     * @param name
     */
    public ContentAdapterItem(final ContentItem item , String name) {
        this.groupName = name;
        this.isGroupHeader = false;
        this.item = item;
    }

    /**
     * Builds a group header. It carries only the name, and item stays null.
     */
    public ContentAdapterItem(String groupName) {
        this.groupName = groupName;
        this.isGroupHeader = true;
        this.item = null;
    }

    /**
     * Checks whether the current item contains the <code>filter</code> String. This comparison will be done
     * case insensitive. Group header items always match a non-empty filter.
     *    
     * @param filter 
     * @return <code>false</code> if filter is <code>null</code> or empty, <code>true</code> for group items.
     */
    public boolean containsIgnoreCase(String filter ) {
        boolean result = false;
        // A null or empty filter matches nothing, not even group headers.
        if (filter != null && !filter.isEmpty()) {
            if (isGroupHeader) {
                result = true;
            } else {
                // Entries that are not headers need a non-null item here, otherwise this throws a
                // NullPointerException.
                result = item.containsIgnoreCase(filter);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        // Headers compare by group name only. Content entries compare by item id and ignore
        // groupName. Two null items, or two null ids, count as equal.
        if (this.isGroupHeader != ((ContentAdapterItem) obj).isGroupHeader) {
            return false;
        } else if (isGroupHeader) {
            return this.groupName.equals( ((ContentAdapterItem) obj).groupName);
        } else {
            ContentAdapterItem other = (ContentAdapterItem) obj;

            if (this.item == null) {
                if (other.item != null) {
                    return false;
                }
            } else if (other.item == null) {
                return false;
            } else if (this.item.getId() == null) {
                if (other.item.getId() != null) {
                    return false;
                }
            } else if (!this.item.getId().equals(other.item.getId())) {
                return false;
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only item contributes to the hash. Every header has a null item and so hashes to 31 * 1
        // + 0 = 31.
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ContentAdapterItem [isGroupHeader=" + isGroupHeader + ", groupName=" + groupName + ", item=" + item + ", type=" + ((item != null) ? item.getType() : "") + "]";
    }

}
