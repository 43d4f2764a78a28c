package org.readium.sdk.android;

/**
 * Stand-in for the Readium SDK's spine item (see {@link Container}): one itemref of the package's
 * spine with the href of the manifest item it refers to.
 */
public class SpineItem {

    private final String idRef;
    private final String href;
    private final boolean fixedLayout;

    public SpineItem(String idRef, String href, boolean fixedLayout) {
        this.idRef = idRef;
        this.href = href;
        this.fixedLayout = fixedLayout;
    }

    public String getIdRef() {
        return idRef;
    }

    public String getHref() {
        return href;
    }

    public boolean isFixedLayout() {
        return fixedLayout;
    }
}
