/*
 * PDF slider bubble: like the EPUB variant it inflates its own layout and binds the label, and it
 * also binds an icon view so that a bitmap can be shown with the text.
 */
package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.epub.R;

public class PdfReaderPageSliderInfoBubble extends ReaderPageSliderInfoBubble {

	public PdfReaderPageSliderInfoBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	@Override
	protected void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bubble = (RelativeLayout) inflater.inflate(R.layout.pdf_reader_page_slider, null);
		
		addView(bubble);
		
		firstLabel = (TelekomTextView) bubble.findViewById(R.id.slider_text);
		iconView = (VerySimpleBitmapView) bubble.findViewById(R.id.icon);
	}
	
	public void setIconBitmap(final Bitmap bitmap) {
		iconView.setBitmap(bitmap);
		
		// postInvalidate may be called off the UI thread; both the icon and the bubble are marked
		// for redraw.
		iconView.postInvalidate();
		postInvalidate();
	}
}
