/*
 * Extends ContentItem with a shop callback URL for one recommendation and adds that URL to the
 * parcel form. The URL is written after the inherited fields and read back in the same order by
 * the private Parcel constructor, which the creator calls.
 */
package com.meldalio.commons.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A <code>RecommendationItem</code> holds the data returned for a single
 * recommendation by a recommendation call.
 */
public class RecommendationItem extends ContentItem {

    private String callbackShopURL;
    
    /**
     * Leaves callbackShopURL null.
     */
    public RecommendationItem() {
    }
    
    public RecommendationItem(String id, ContentType type, String title, String cover, String callbackShopURL) {
        super(id, type, title, cover, false);
        this.callbackShopURL = callbackShopURL;
    }

    public String getCallbackShopURL() {
        return callbackShopURL;
    }

    @Override
    public boolean containsIgnoreCase(String filter) {
        // Always returns false, so no text filter ever matches a recommendation, whatever its
        // title.
        return false;
    }

    @Override
    public String toString() {
        return "RecommendationItem [type=" + type + ", title=" + title + ", description=" + description + ", cover=" + cover + ", sampleContent=" + sampleContent + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields must be written first, because the Parcel constructor reads them
        // through readFromParcel before it reads callbackShopURL.
        super.writeToParcel(dest, flags);
        dest.writeString(callbackShopURL);
    }

    /**
     * Reads what writeToParcel wrote: the ContentItem fields, then callbackShopURL.
     */
    private RecommendationItem(Parcel in) {
        super.readFromParcel(in);
        callbackShopURL = in.readString();
    }

    public static final Parcelable.Creator<RecommendationItem> CERATOR = new Parcelable.Creator<RecommendationItem>() {

        @Override
        public RecommendationItem createFromParcel(Parcel source) {
            return new RecommendationItem(source);
        }

        @Override
        public RecommendationItem[] newArray(int size) {
            return new RecommendationItem[size];
        }
    };

    /**
     * Android looks for a static field named CREATOR. Both fields refer to the same creator
     * object.
     */
    public static final Parcelable.Creator<RecommendationItem> CREATOR = CERATOR;

}
