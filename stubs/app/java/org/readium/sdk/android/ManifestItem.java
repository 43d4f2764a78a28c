package org.readium.sdk.android;

/**
 * Stand-in for the Readium SDK's manifest item (see {@link Container}): id, href relative to the
 * package document, media type and properties of one manifest entry.
 */
public class ManifestItem {

    private final String id;
    private final String href;
    private final String mediaType;
    private final String properties;

    public ManifestItem(String id, String href, String mediaType, String properties) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean hasProperty(String property) {
        return properties != null && (" " + properties + " ").contains(" " + property + " ");
    }

    public boolean isHtml() {
        return "application/xhtml+xml".equals(mediaType) || "text/html".equals(mediaType);
    }
}
