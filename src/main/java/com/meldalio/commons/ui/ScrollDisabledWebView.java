/*
 * A WebView whose scrolling can be switched off: while the flag is false, fling, scrollBy and
 * scrollTo do nothing, and any scroll that still happens is snapped back to the origin in
 * onScrollChanged.
 */
package com.meldalio.commons.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollDisabledWebView extends WebView {

    /**
     * Starts true, so the view scrolls normally until setScrollingEnabled(false) is called.
     */
    private boolean isScrollingEnabled = true;
    
    public ScrollDisabledWebView(Context context) {
        super(context);
    }
    
    public ScrollDisabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledWebView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    public void flingScroll(int vx, int vy) {
        if (isScrollingEnabled) {
            super.flingScroll(vx, vy);
        }
    }

    public boolean isScrollingEnabled() {
        return isScrollingEnabled;
    }

    /**
     * Disabling resets the view to the origin through super.scrollTo, because this class's own
     * scrollTo is already blocked once the flag is false; the scroll bars follow the flag.
     */
    public void setScrollingEnabled(boolean isScrollingEnabled) {
        this.isScrollingEnabled = isScrollingEnabled;

        if (!isScrollingEnabled) {
            super.scrollTo(0, 0);
        }
        
        this.setHorizontalScrollBarEnabled(isScrollingEnabled);
        this.setVerticalScrollBarEnabled(isScrollingEnabled);
    }

    /**
     * While disabled, the superclass callback is not invoked, and any position other than (0, 0)
     * is reset through super.scrollTo, which bypasses the blocked override.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        if (isScrollingEnabled) {
            super.onScrollChanged(l, t, oldl, oldt);
        } else {
            if (l != 0 || t != 0) {
                super.scrollTo(0, 0);
            }
        }
    }
    
    @Override
    public void scrollBy(int x, int y) {
        if (isScrollingEnabled) {
            super.scrollBy(x, y);
        }
    }
    
    @Override
    public void scrollTo(int x, int y) {
        if (isScrollingEnabled) {
            super.scrollTo(x, y);
        }
    }
    
}
