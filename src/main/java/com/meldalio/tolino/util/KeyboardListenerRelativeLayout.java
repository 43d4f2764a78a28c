package com.meldalio.tolino.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells a listener when the soft keyboard appears or goes: the window
 * resizes the layout, so a height that shrinks by more than a quarter of the screen means the
 * keyboard was shown, and growing back by as much means it was hidden.
 */
public class KeyboardListenerRelativeLayout extends RelativeLayout {

    public interface KeyboardVisibilityChangeListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private KeyboardVisibilityChangeListener listener;

    public KeyboardListenerRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardVisibilityChangeListener(KeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        final int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (listener != null && actualHeight > 0) {
            if (actualHeight - proposedHeight > threshold) {
                listener.onKeyboardShow();
            } else if (proposedHeight - actualHeight > threshold) {
                listener.onKeyboardHide();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
