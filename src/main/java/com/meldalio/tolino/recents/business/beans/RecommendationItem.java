package com.meldalio.tolino.recents.business.beans;

import com.meldalio.commons.model.ContentType;

/**
 * One recommendation shown in the recommendations strip: its id, shop url, cover image url and
 * content type.
 */
public class RecommendationItem {

    private final String id;
    private final String url;
    private final String imageUrl;
    private final ContentType contentType;

    public RecommendationItem(String id, String url, String imageUrl, ContentType contentType) {
        this.id = id;
        this.url = url;
        this.imageUrl = imageUrl;
        this.contentType = contentType;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
