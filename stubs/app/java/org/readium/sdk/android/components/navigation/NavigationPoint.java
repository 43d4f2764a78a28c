package org.readium.sdk.android.components.navigation;

/**
 * Stand-in for the Readium SDK's navigation point (see org.readium.sdk.android.Container): one
 * table of contents entry; its content is the link target as written in the navigation document.
 */
public class NavigationPoint extends NavigationElement {

    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
