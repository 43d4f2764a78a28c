package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the horizontally scrolling views that show one adapter view at a time in their center
 * (see {@link SwipeView}).
 */
public abstract class AnimatedScrollView extends ViewGroup {

    /**
     * Delivers the views of an {@link AnimatedScrollView}, one per position.
     */
    public interface AnimateScrollViewAdapter {
        public int getCount();

        public View getView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Told the position of the view that has become the center view.
     */
    public interface OnCenterViewChangeListener {
        public void onCenterViewChanged(int position);
    }

    public AnimatedScrollView(Context context) {
        super(context);
    }

    public AnimatedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** @return the position of the center view */
    public abstract int getCurrentScreenPosition();

    /** Reloads all views from the adapter. */
    public abstract void notifyDataSetChanged();

    /** Reloads the view at the position from the adapter. */
    public abstract void notifyViewChanged(int position);

    public abstract void setAdapter(AnimateScrollViewAdapter adapter);

    public abstract void setOnCenterViewChangeListener(OnCenterViewChangeListener listener);

    /** Shows the view at the position in the center, without animation. */
    public abstract boolean switchToViewAt(int position);
}
