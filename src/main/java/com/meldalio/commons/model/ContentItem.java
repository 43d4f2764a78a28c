package com.meldalio.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A <code>ContentItem</code> is the common base of the items shown in shelves, search results,
 * recommendations and recents (books, albums, tracks). Its parcel form holds id, type, title,
 * description, cover, fileName and sampleContent, in this order; subclasses append their own fields.
 */
public abstract class ContentItem implements Parcelable {

    protected String id;
    protected ContentType type;
    protected String title;
    protected String description;
    protected String cover;
    protected String fileName;
    protected String searchTerm;
    protected boolean sampleContent;

    public ContentItem() {
    }

    public ContentItem(String id, ContentType type, String cover, boolean sampleContent) {
        this.id = id;
        this.type = type;
        this.cover = cover;
        this.sampleContent = sampleContent;
    }

    public ContentItem(String id, ContentType type, String title, String cover, boolean sampleContent) {
        this(id, type, cover, sampleContent);
        this.title = title;
    }

    /**
     * True when the given text occurs in the item's searchable metadata (case insensitive).
     */
    public abstract boolean containsIgnoreCase(String text);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type == null ? null : type.name());
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(cover);
        dest.writeString(fileName);
        dest.writeInt(sampleContent ? 1 : 0);
    }

    protected void readFromParcel(Parcel source) {
        id = source.readString();
        final String typeName = source.readString();
        type = typeName == null ? null : ContentType.valueOf(typeName);
        title = source.readString();
        description = source.readString();
        cover = source.readString();
        fileName = source.readString();
        sampleContent = source.readInt() == 1;
    }
}
