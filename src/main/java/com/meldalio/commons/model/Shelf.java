/*
 * Stores a named, typed shelf of ShelfItems as a row of an ORMLite table and passes it between
 * Android components as a Parcelable. The nested ShelfType enum gives each kind of shelf a stable
 * int, and static helpers translate between shelf types, content categories and content types.
 * Writing and reading a parcel go in one order: id, name, the type as a serialized enum, then a
 * typed list of items. Equality and hashing depend on id alone.
 */
package com.meldalio.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldalio.commons.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <code>Shelf</code> is used for data-modeling purpose to hold {@link ShelfItem}s.
 **/
@DatabaseTable(tableName = "shelf")
public class Shelf implements Parcelable {

    /**
     * ORMLite needs a no-arg constructor to build rows. All fields, including items, stay null
     * until they are set or filled in.
     */
    public Shelf() {
        // empty constructor for ormlite
    }

    /**
     * Used by CREATOR. Always leaves items as a non-null ArrayList.
     */
    public Shelf(Parcel in) {
        this.readShelfFromParcel(in);
    }

    public Shelf(String id, String defaultShelfName, ShelfType type) {
        this.id = id;
        this.name = defaultShelfName;
        this.type = type;
    }

    /**
     * items keeps the list passed in without copying it, so later changes to that list show up in
     * this shelf.
     */
    public Shelf(String id, String name, ShelfType type, List<ShelfItem> items) {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.items = items;
    }

    /**
     * Each type has an explicit int. The values run from 0 to 14 with no gaps, and UNKNOWN is -1.
     */
    public static enum ShelfType {
        ALL_AUDIO_MEDIA(0),
        DEFAULT_MUSIC(1),
        DEFAULT_AUDIOBOOK(2),
        MUSIC(3),
        DEFAULT_BOOK(4),
        DEFAULT_MAGAZINES(5),
        DEFAULT_NEWSPAPERS(6),
        DEFAULT_DOCUMENTS(7),
        BOOK(8),
        ALL_VIEW_MEDIA(9),
        DEFAULT_VIDEO(10),
        VIDEO(11),
        YOUTUBE(12),
        AUDIOBOOK(13),
        ALL_READ_MEDIA(14),
        UNKNOWN(-1);

        /**
         * Scans every constant in order. An int with no match returns null, not UNKNOWN; for
         * example, valueOf(15) is null.
         */
        public static ShelfType valueOf(int value) {
            for (ShelfType ctype : ShelfType.values()) {
                if (ctype.getValue() == value) {
                    return ctype;
                }
            }
            return null;
        }

        private int value;

        private ShelfType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

    }

    @DatabaseField(id = true)
    private String id;

    /**
     * name and type together form a unique combination, so two shelves may share a name as long as
     * their types differ.
     */
    @DatabaseField(uniqueCombo = true)
    private String name;

    /**
     * ORMLite fills this from ShelfItem rows for shelves read from the database. It is null for
     * shelves built with the three-argument constructor.
     */
    @ForeignCollectionField
    private Collection<ShelfItem> items;

    @DatabaseField(uniqueCombo = true)
    private Shelf.ShelfType type;

    /**
     * _ID is persisted, but it is not parceled and takes no part in equals.
     */
    @DatabaseField
    private Integer _ID;

    /**
     * Only the four specific categories map to a default shelf type, and ALL yields null. A null
     * category throws NullPointerException at the switch.
     */
    public static ShelfType getShelfTypeForContentCategory(ContentCategory type) {
        switch (type) {
        case ALL:
            return null;
        case BOOKS:
            return ShelfType.DEFAULT_BOOK;
        case DOCUMENTS:
            return ShelfType.DEFAULT_DOCUMENTS;
        case MAGAZINES:
            return ShelfType.DEFAULT_MAGAZINES;
        case NEWSPAPER:
            return ShelfType.DEFAULT_NEWSPAPERS;
        default:
            return null;
        }
    }

    /**
     * Reverses the method above for the four default types. Any other shelf type, such as BOOK or
     * DEFAULT_VIDEO, yields ALL instead of null.
     */
    public static ContentCategory getContentCategoryForShelfType(ShelfType type) {
        switch (type) {
        case DEFAULT_BOOK:
            return ContentCategory.BOOKS;

        case DEFAULT_DOCUMENTS:
            return ContentCategory.DOCUMENTS;

        case DEFAULT_MAGAZINES:
            return ContentCategory.MAGAZINES;

        case DEFAULT_NEWSPAPERS:
            return ContentCategory.NEWSPAPER;

        default:
            return ContentCategory.ALL;
        }
    }

    /**
     * Maps BOOK, MUSIC and VIDEO to their default types, and maps the default music and audiobook
     * shelves up to ALL_AUDIO_MEDIA. Every other type, including AUDIOBOOK and YOUTUBE, gives
     * null.
     */
    public static ShelfType getDefaultShelfTypeForCustomShelfType(ShelfType type) {
        switch (type) {
        case BOOK:
            return ShelfType.DEFAULT_BOOK;
        case MUSIC:
            return ShelfType.DEFAULT_MUSIC;
        case VIDEO:
            return ShelfType.DEFAULT_VIDEO;
        case DEFAULT_MUSIC:
            return ShelfType.ALL_AUDIO_MEDIA;
        case DEFAULT_AUDIOBOOK:
            return ShelfType.ALL_AUDIO_MEDIA;
        default:
            return null;
        }
    }

    public static final Parcelable.Creator<Shelf> CREATOR = new Parcelable.Creator<Shelf>() {

        @Override
        public Shelf createFromParcel(Parcel source) {
            return new Shelf(source);
        }

        @Override
        public Shelf[] newArray(int size) {
            return new Shelf[size];
        }
    };

    /**
     * Every constant except UNKNOWN has a case; UNKNOWN reaches the default, which logs an error
     * and returns null. Audiobook shelves count as MUSIC, and the document, magazine and newspaper
     * shelves count as BOOK.
     */
    public static ContentType getContentTypeForShelfType(ShelfType shelfType) {
        switch (shelfType) {
        case BOOK:
            return ContentType.BOOK;
        case MUSIC:
            return ContentType.MUSIC;
        case VIDEO:
            return ContentType.VIDEO;
        case ALL_READ_MEDIA:
            return ContentType.BOOK;
        case DEFAULT_VIDEO:
            return ContentType.VIDEO;
        case YOUTUBE:
            return ContentType.VIDEO;
        case ALL_VIEW_MEDIA:
            return ContentType.VIDEO;
        case DEFAULT_MUSIC:
            return ContentType.MUSIC;
        case DEFAULT_BOOK:
            return ContentType.BOOK;
        case DEFAULT_DOCUMENTS:
            return ContentType.BOOK;
        case DEFAULT_MAGAZINES:
            return ContentType.BOOK;
        case DEFAULT_NEWSPAPERS:
            return ContentType.BOOK;
        case DEFAULT_AUDIOBOOK:
            return ContentType.MUSIC;
        case AUDIOBOOK:
            return ContentType.MUSIC;
        case ALL_AUDIO_MEDIA:
            return ContentType.MUSIC;
        default:
            Logger.e("The content type for the shelf vas not found!");
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Matches a value to its {@link ShelfType}
     * @param num is the <code>int</code> value to be checked, if a {@link ShelfType} exists and returned.
     * @return the {@link ShelfType}
     */
    public static ShelfType valueOf(int num) {

        // Same lookup as ShelfType.valueOf(int), and it also returns null when no constant
        // matches.
        for (ShelfType type : ShelfType.values()) {
            if (type.getValue() == num) {
                return type;
            }
        }

        return null;

    }

    /**
     * Returns the <code>Collection</code> of {@link ShelfItem}s.
     * When a new <code>Collection</code> should be set, {@link #setItems(List)} should be used.
     *
     * @return the {@link Collection} of {@link ShelfItem}s.
     */
    public Collection<ShelfItem> getItems() {
        return items;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public Shelf.ShelfType getType() {
        return type;
    }

    public void setType(ShelfType type) {
        this.type = type;
    }

    /**
     * Must read in the order writeToParcel writes. The cast to List holds because items was just
     * set to an ArrayList.
     */
    private void readShelfFromParcel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.type = (Shelf.ShelfType) in.readSerializable();
        this.items = new ArrayList<ShelfItem>();
        in.readTypedList((List<ShelfItem>) this.items, ShelfItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // Written as a serialized enum, so a null type comes back as null.
        dest.writeSerializable(this.type);
        if (this.items != null) {
            // Copying into an ArrayList lets any Collection, such as an ORMLite foreign
            // collection, be written as a typed list.
            dest.writeTypedList(new ArrayList<ShelfItem>(this.items));
        } else {
            // the reader always expects a list
            dest.writeTypedList(new ArrayList<ShelfItem>());
        }
    }

    /**
     * Removes the {@link ShelfItem} <code>selectedItem</code> from the current shelf.
     * @param selectedItem item to be removed.
     */
    public void remove(ShelfItem selectedItem) {
        // Requires items to be non-null, as it is after unparceling or after the four-argument
        // constructor with a list.
        items.remove(selectedItem);
    }

    public void setId(String newId) {
        this.id = newId;
    }

    public void setItems(List<ShelfItem> items) {
        this.items = items;
    }

    public void setName(String shelfName) {
        this.name = shelfName;
    }

    @Override
    public String toString() {
        return "Shelf{" +
               "id='" + id + '\'' +
               ", name='" + name + '\'' +
               ", items=" + items +
               ", type=" + type +
               '}';
    }

    public void addItems(List<ShelfItem> items) {
        // Also requires items to be non-null. It appends to whatever collection is held, which
        // after setItems is the caller's own list.
        this.items.addAll(items);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Shelf shelf = (Shelf) o;

        // Two shelves that both have a null id are equal.
        if (id != null ? !id.equals(shelf.id) : shelf.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id != null ? id.hashCode() + 31 : 0;
    }

}
