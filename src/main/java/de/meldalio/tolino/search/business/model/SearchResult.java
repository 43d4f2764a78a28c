package de.meldalio.tolino.search.business.model;

import com.meldalio.commons.model.ContentType;

/**
 * Represents a search result item.The item and its type are transported in an object of this class
 *
 * @param <T> the item type which was found during search
 */
public class SearchResult<T> {
    private T searchResultItem;
    /**
     * Held as Enum<?> so any category enum, such as VideoSearchResultType or
     * MusicSearchResultType, can tag a result; callers must cast when reading it.
     */
    private Enum<?> type;
    /**
     * Stored and returned by getShelfType, but left out of equals and hashCode.
     */
    private ContentType contentType;

    public SearchResult(T searchResultItem, Enum<?> type, ContentType contentType) {
        this.searchResultItem = searchResultItem;
        this.type = type;
        this.contentType = contentType;

    }

    /**
     * Equality depends on the item and the type only. Two results that differ just in contentType
     * are equal, and a null item or type equals only another null.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SearchResult<?> other = (SearchResult<?>) obj;
        if (searchResultItem == null) {
            if (other.searchResultItem != null) {
                return false;
            }
        } else if (!searchResultItem.equals(other.searchResultItem)) {
            return false;
        }
        if (type == null) {
            if (other.type != null) {
                return false;
            }
        } else if (!type.equals(other.type)) {
            return false;
        }
        return true;
    }

    public T getSearchResultItem() {
        return searchResultItem;
    }

    public Enum<?> getType() {
        return type;
    }

    /**
     * Returns the value passed as contentType.
     */
    public ContentType getShelfType() {
        return contentType;
    }

    /**
     * Hashes the same two fields as equals, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((searchResultItem == null) ? 0 : searchResultItem.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

}
