/*
 * Resizes the single AdapterView child once, to the width of its widest visible row. The resize
 * happens after the first layout pass. onFinishInflate rejects a second child, so onLayout can
 * always read index 0. The alreadyResized flag limits the work to a single resize. Setting new
 * layout params triggers another layout pass, and the flag keeps that pass from measuring again.
 */
package com.meldalio.tolino.clientinit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Passt die Breite des einzigen AdapterView-Kindes einmalig an die breiteste sichtbare Zeile an.
 */
public class AdapterViewWrapContentWidthLayout extends FrameLayout {

    /**
     * Set only after a non-zero width is applied and never cleared, so later adapter changes do
     * not resize again.
     */
    private boolean alreadyResized;

    public AdapterViewWrapContentWidthLayout(Context context) {
        super(context);
    }

    public AdapterViewWrapContentWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterViewWrapContentWidthLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Zero children pass this check; onLayout then does nothing.
        if (getChildCount() > 1) {
            throw new IllegalArgumentException("Only one child is allowed.");
        }

    }
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // The child must be laid out first, because the visible positions read below come from its
        // own layout.
        super.onLayout(changed,left,top,right,bottom);
        if (getChildCount() == 1 && getChildAt(0) instanceof AdapterView && ! alreadyResized) {
            AdapterView view = (AdapterView)getChildAt(0);
            Adapter adapter = view.getAdapter();
            if (adapter != null) {
                int maxWidth = 0;
                // Only rows between the first and last visible positions count; rows scrolled out
                // of view are ignored. If last is below first, the loop does not run and maxWidth
                // stays 0.
                int firstPosition = view.getFirstVisiblePosition();
                int lastPosition = view.getLastVisiblePosition();
                for (int i = firstPosition; i <= lastPosition; i++) {
                    // A null convertView makes the adapter build a new row just for measuring,
                    // leaving the rows on screen untouched.
                    View v = adapter.getView(i,null,view);
                    v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int width = v.getMeasuredWidth();
                    maxWidth = Math.max(maxWidth,width);
                }
                // A zero width leaves the flag false, so a later layout pass (for example once
                // data arrives) tries again.
                if (maxWidth != 0) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.width = maxWidth;
                    view.setLayoutParams(lp);
                    alreadyResized = true;
                }
            }
        }
    }
}
