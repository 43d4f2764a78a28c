package com.meldalio.tolino.reader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Simple View which displays a pre-scaled Bitmap.
 */
public class VerySimpleBitmapView extends View {

    private BitmapDrawable coverDrawable;
    private Rect destRect;

    public VerySimpleBitmapView(Context context) {
        super(context);
    }

    public VerySimpleBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fits the bitmap into the view and keeps its aspect ratio. Landscape fills the width and is
     * centered vertically; portrait and square fill the height and are centered horizontally. E.g.
     * a view of 300x400 and a bitmap of 600x300 give height 150 and top 125.
     */
    private Rect determineDestinationRect(int bitmapWidth, int bitmapHeight) {
        // In this method, the size of a bitmap is scaled down the size of the bitmap view frame.
        // The ratio of width and height of the scaled-down bitmap is calculated from the width and height of
        // the original bitmap.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int destLeft;
        int destRight;
        int destTop;
        int destBottom;

        if(bitmapWidth > bitmapHeight) {
            // Landscape bitmap...
            destLeft = 0;
            destRight = destLeft + viewWidth;
            int destHeight = viewWidth * bitmapHeight / bitmapWidth;
            destTop = (viewHeight - destHeight) / 2;
            destBottom = destTop + destHeight;
        } else {	// in case of portrait and square bitmap...
            destTop = 0;
            destBottom = destTop + viewHeight;
            int destWidth = viewHeight * bitmapWidth / bitmapHeight;
            destLeft = (viewWidth - destWidth) / 2;
            destRight = destLeft + destWidth;
        }

        return new Rect(destLeft, destTop, destRight, destBottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap may be recycled after setBitmap, so it is checked on every draw.
        if ((coverDrawable != null) && (coverDrawable.getBitmap() != null) && !coverDrawable.getBitmap().isRecycled()) {
            coverDrawable.setBounds(destRect);
            coverDrawable.setDither(true);
            coverDrawable.draw(canvas);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Uses the view size at the time of this call. The rect is not recomputed when the
            // view is resized.
            destRect = determineDestinationRect(bitmap.getWidth(), bitmap.getHeight());
            coverDrawable = new BitmapDrawable(getResources(), bitmap);
        } else {
            coverDrawable = null;
        }
    }
}
