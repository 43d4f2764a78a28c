/*
 * A mutable pair of a title and an integer layout id, set in the constructor and changeable
 * through setters.
 */
package com.meldalio.commons.model;

public class ViewFlowItem {
    private String title;
    private int layoutId;

    public ViewFlowItem(final String title, final int layoutId) {
        this.title = title;
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getTitle() {
        return title;
    }

    public void setLayoutId(final int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
