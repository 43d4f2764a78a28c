package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Readium SDK's navigation tree node (see org.readium.sdk.android.Container): a
 * titled node with children.
 */
public class NavigationElement {

    private final String title;
    private final List<NavigationElement> children = new ArrayList<NavigationElement>();

    public NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationElement> getChildren() {
        return children;
    }
}
