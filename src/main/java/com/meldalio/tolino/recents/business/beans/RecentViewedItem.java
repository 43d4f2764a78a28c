/*
 * Models one recents entry on top of ContentItem, adding provider, uri, content path, timestamp
 * and author, and passes it across process boundaries as a Parcelable. CREATOR rebuilds items
 * through the Parcel constructor, which hands the parcel to readFromParcel, so unparcelling always
 * follows the read order that writeToParcel produces.
 */
package com.meldalio.tolino.recents.business.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldalio.commons.model.ContentItem;
import com.meldalio.commons.model.ContentType;

import java.util.Date;

/**
 * Content item for the recents list. Its parcel form adds uri, contentPath, timestamp, provider and author after the
 * superclass fields.
 */
public class RecentViewedItem extends ContentItem{
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Parcelable requires this static field. newArray returns an array of nulls for the framework
	 * to fill.
	 */
	public static final Parcelable.Creator<RecentViewedItem> CREATOR = new Parcelable.Creator<RecentViewedItem>() {
		
		@Override
		public RecentViewedItem[] newArray(int size) {
			return new RecentViewedItem[size];
		}
		
		@Override
		public RecentViewedItem createFromParcel(Parcel source) {
			return (new RecentViewedItem(source));
		}
	};
	
	private String provider;
	private String uri;
	private String contentPath;
	private Date timestamp;
	private String author;

	/**
	 * The title is set directly on the inherited field because the superclass constructor takes no
	 * title. The uri and timestamp stay null until their setters run.
	 */
	public RecentViewedItem(String itemId, ContentType type, String title, String iconUrl, String contentPath, boolean isSample, String provider, String author) {
		super(itemId, type, iconUrl, isSample);
		this.title = title;
		this.contentPath = contentPath;
		this.provider = provider;
		this.author = author;
	}
	
	/**
	 * Leaves the fields declared in this class null.
	 */
	public RecentViewedItem() {
	}
	
	public RecentViewedItem(final Parcel p) {
		readFromParcel(p);
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public String getUri() {
		return uri;
	}
		
	@Override
	public boolean containsIgnoreCase(String relation) {
		// disabled filter for recents, always return false
		return false;
	}
	
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getContentPath() {
		return contentPath;
	}
	
	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}
	
	public void setUri(String uri) {
		this.uri  = uri;
	}
	
	/**
	 * Order must match readFromParcel: superclass fields, then uri, contentPath, timestamp, provider, author.
	 * Reordering either side shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uri);
		dest.writeString(contentPath);
		// A null timestamp is written as a null serializable and read back as null.
		dest.writeSerializable(timestamp);
		dest.writeString(provider);
		dest.writeString(author);
	}
	
	@Override
	protected void readFromParcel(final Parcel source) {
		super.readFromParcel(source);
		uri = source.readString();
		contentPath = source.readString();
		// The cast holds because only a Date is written at this position.
		timestamp = (Date) source.readSerializable();
		provider = source.readString();
		author = source.readString();
	}
	
	/**
	 * The author and the superclass fields are not included in the output.
	 */
	@Override
	public String toString() {
		return "RecentViewedItem{" +
				"uri='" + uri + '\'' +
				", timestamp=" + timestamp +
				", contentPath='" + contentPath + '\'' +
				", provider='" + provider + '\'' +
				'}'
				;
	}
	
	public String getProvider() {
		return provider;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
}
