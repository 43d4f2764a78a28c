/*
 * A persisted and parcelable record of one shelf entry: a release id, an item id, a content type
 * and the Shelf it belongs to. ORMLite stores it in the shelf_item table. Android Parcels carry
 * only the release id, the item id and the type, through writeToParcel and the private Parcel
 * constructor. Equality and hashing use those same three values, so the database id and the shelf
 * play no part in either.
 */
package com.meldalio.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Simple object holding the release id and the type of a shelf item.
 */
@DatabaseTable(tableName = "shelf_item")
public class ShelfItem implements Parcelable {

    @DatabaseField(columnName = "release_id")
    private String releaseId;

    /**
     * Primary key column; it is neither parceled nor compared, so an item rebuilt from a Parcel
     * has a null _ID.
     */
    @DatabaseField(id = true)
    private Integer _ID;

    /**
     * Together with shelf this forms the unique index unique_items_ids, so one item id can appear
     * at most once per shelf but may appear on several shelves.
     */
    @DatabaseField(columnName = "shelf_item_id",
            uniqueCombo = true,
            uniqueIndexName = "unique_items_ids")
    private String itemId;

    /**
     * foreignAutoRefresh makes ORMLite load the full Shelf row when an item is queried, not just
     * its id.
     */
    @DatabaseField(columnName = "shelf_id",
            foreignAutoRefresh = true,
            foreign = true,
            uniqueCombo = true,
            uniqueIndexName = "unique_items_ids")
    private Shelf shelf;

    @DatabaseField(columnName = "content_type")
    private ContentType type;

    /**
     * Used only by CREATOR; fields not read from the Parcel stay null.
     */
    private ShelfItem(final Parcel source) {
        readShelfItemFromParcel(source);
    }

    public ShelfItem(final String releaseId, final String itemId, final ContentType type) {
        this.releaseId = releaseId;
        this.itemId = itemId;
        this.type = type;
    }

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public ShelfItem() {
    }

    public static final Parcelable.Creator<ShelfItem> CREATOR = new Parcelable.Creator<ShelfItem>() {

        @Override
        public ShelfItem createFromParcel(final Parcel source) {
            return new ShelfItem(source);
        }

        @Override
        public ShelfItem[] newArray(final int size) {
            return new ShelfItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public ContentType getType() {
        return type;
    }

    /**
     * Reads in the same order writeToParcel writes: releaseId, itemId, then type. A null source
     * leaves every field null. Any value that is not a ContentType, including null from an item
     * whose type was null, and any exception while reading both make the type BOOK. A null type
     * therefore does not survive a round trip.
     */
    private void readShelfItemFromParcel(final Parcel source) {
        if (source != null) {
            releaseId = source.readString();
            itemId = source.readString();
            try {
                // the type is written once, so it must be read only once
                final Serializable serializable = source.readSerializable();
                if (serializable instanceof ContentType) {
                    type = (ContentType) serializable;
                }else {
                    type = ContentType.BOOK;
                }
            } catch (Exception e) {
                type = ContentType.BOOK;
            }
        }
    }

    public void setReleaseId(final String releaseId) {
        this.releaseId = releaseId;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public Shelf getShelf() {
        return shelf;
    }

    public void setShelf(final Shelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public String toString() {
        return "ShelfItem{" +
                "releaseId='" + releaseId + '\'' +
                ", itemId='" + itemId + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * The order here must match readShelfItemFromParcel; shelf and _ID are not written.
     */
    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        dest.writeString(releaseId);
        dest.writeString(itemId);
        dest.writeSerializable(type);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ShelfItem shelfItem = (ShelfItem) o;

        if (releaseId != null ? !releaseId.equals(shelfItem.releaseId) : shelfItem.releaseId != null) return false;
        if (itemId != null ? !itemId.equals(shelfItem.itemId) : shelfItem.itemId != null) return false;
        return type == shelfItem.type;

    }

    /**
     * Kept in step with equals: null fields add 0, and each step multiplies by 31 before adding
     * the next hash.
     */
    @Override
    public int hashCode() {
        int result = releaseId != null ? releaseId.hashCode() : 0;
        result = 31 * result + (itemId != null ? itemId.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    public void setType(final ContentType type) {
        this.type = type;
    }
}
