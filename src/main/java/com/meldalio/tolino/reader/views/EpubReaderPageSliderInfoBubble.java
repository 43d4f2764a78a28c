/*
 * Slider bubble for the EPUB reader: the constructor's init call inflates the EPUB slider layout,
 * adds it as the bubble child and binds the label, after which the base class measures and
 * positions it on each changed layout.
 */
package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.epub.R;

public class EpubReaderPageSliderInfoBubble extends ReaderPageSliderInfoBubble {

    public EpubReaderPageSliderInfoBubble(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    @Override
    protected void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bubble = (RelativeLayout) inflater.inflate(R.layout.epub_reader_page_slider, null);

        addView(bubble);

        firstLabel = (TelekomTextView) bubble.findViewById(R.id.slider_text);
    }
}
