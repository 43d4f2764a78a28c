/*
 * A TextView whose typeface requests are replaced by Gueda faces from FontManager: the bold
 * variant for a style of exactly BOLD, otherwise the regular face.
 */
package com.meldalio.commons.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * {@link TextView} using the Gueda {@link Typeface} from assets; bold style uses the bold variant.
 */
public class GuedaTextView extends TextView {

    public GuedaTextView(final Context context) {
        super(context);
    }

    public GuedaTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores tf and sets regular Gueda; in edit mode nothing is set here.
     */
    @Override
    public void setTypeface(final Typeface tf) {
        if (!isInEditMode()) {
            super.setTypeface(FontManager.getGuedaNor(getContext()));
        }
    }

    @Override
    public void setTypeface(final Typeface tf, final int style) {
        // Only an exact BOLD match gets the bold face, and even in edit mode. ITALIC, BOLD_ITALIC
        // and NORMAL go to the one-argument overload and end up regular.
        if (style == Typeface.BOLD) {
            super.setTypeface(FontManager.getGuedaFet(getContext()));
        } else {
            setTypeface(tf);
        }
    }
}
