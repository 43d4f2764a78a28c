/*
 * Draws a list item's cover image, or a generated placeholder cover, with optional last-read and
 * new badges drawn over it. initialize stores the image provider, the cover URI and either a
 * publishing type or a document type, drops any cached placeholder and schedules a redraw. onDraw
 * asks the provider for the cover only in the publishing-type case and otherwise draws a generated
 * placeholder that it caches until the next initialize. The provider calls back onImageLoaded,
 * which redraws so onDraw can pick up the loaded image. onLayout computes the destination
 * rectangles that onDraw draws into.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCoverThumbnail;
import com.meldalio.tolino.android.provider.CoverImageProvider;

import de.meldalio.mesh.types.DocumentType;

public class ListCoverImageView extends View implements CoverImageProviderListener {

    private static final String LOG_TAG = ListCoverImageView.class.getSimpleName();

    /**
     * Each initialize overload sets one of these two types and clears the other, which decides
     * whether onDraw fetches a cover.
     */
    private DocumentType documentType;
    private PublishingType publishingType;

    private String coverUri;

    private CoverImageProvider<Bitmap> imageProvider;

    /**
     * Set in onLayout: starts at the indicator offsets and runs to the view's right and bottom
     * edges, leaving a margin for the badges at the top left.
     */
    private Rect coverDestRect = new Rect();

    private boolean isNew = false;
    private boolean isLastRead = false;

    private Drawable newIndicator;
    private Rect newIndicatorDestRect = new Rect();
    private int newIndicatorWidth;
    private int newIndicatorHeight;
    
    /**
     * Shift the cover right and down; the new badge is placed at the origin, in that margin.
     */
    private int indicatorOffsetLeft;
    private int indicatorOffsetTop;
    
    private Drawable lastReadIndicator;
    private Rect lastReadIndicatorDestRect = new Rect();
    private int lastReadIndicatorWidth;
    private int lastReadIndicatorHeight;
    /**
     * Added to indicatorOffsetLeft to give the last-read badge's left edge.
     */
    private int lastReadIndicatorPaddingLeft;

    public ListCoverImageView(Context context) {
        
        super(context);
        init();
    }

    public ListCoverImageView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        init();
    }

    public ListCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A new drawable wraps the bitmap on each draw and is scaled into coverDestRect, so a bitmap
     * of any size fills the cover area.
     */
    private void drawBitmap(Canvas canvas, Bitmap coverBitmap) {
        
        BitmapDrawable coverDrawable = new BitmapDrawable(getResources(), coverBitmap);
        coverDrawable.setBounds(coverDestRect);
        coverDrawable.setDither(true);
        coverDrawable.draw(canvas);
    }

    /**
     * A null drawable is skipped, so a missing badge resource draws nothing.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, Rect bounds) {
        
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.setDither(true);
            drawable.draw(canvas);
        }
    }

    /**
     * Converts all sizes to pixels and loads both badge drawables once per view; each constructor
     * calls it so the fields are ready before layout and drawing.
     */
    private void init() {
        
        Resources r = getResources();
        newIndicatorWidth = r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_new_width);
        newIndicatorHeight = r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_new_height);
        indicatorOffsetLeft = r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_offsetLeft);
        indicatorOffsetTop = r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_offsetTop);
        lastReadIndicatorWidth = r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_last_read_width);
        lastReadIndicatorHeight = r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_last_read_height);
        lastReadIndicatorPaddingLeft =
                r.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_last_read_paddingLeft);
        newIndicator = r.getDrawable(R.drawable.application_content_list_item_indicator_new);
        lastReadIndicator = r.getDrawable(R.drawable.application_content_list_item_indicator_last_read);
    }

    /**
     * Sets up the view to show the cover of a document of the given type.
     */
    public void initialize(CoverImageProvider<Bitmap> imageProvider,
            String coverUri,
            DocumentType documentType,
            boolean isNew,
            boolean isLastRead) {
        
        this.imageProvider = imageProvider;
        this.coverUri = coverUri;
        this.documentType = documentType;
        this.publishingType = null;
        this.isNew = isNew;
        this.isLastRead = isLastRead;
        // The placeholder depends on the type, so one cached for a previous item is recycled and
        // dropped, and onDraw generates a new one; postInvalidate can be called off the UI thread.
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        postInvalidate();
    }

    /**
     * Sets up the view to show the cover of a publication of the given type.
     */
    public void initialize(CoverImageProvider<Bitmap> imageProvider,
            String coverUri,
            PublishingType publishingType,
            boolean isNew,
            boolean isLastRead) {
        
        this.imageProvider = imageProvider;
        this.coverUri = coverUri;
        this.publishingType = publishingType;
        this.documentType = null;
        this.isNew = isNew;
        this.isLastRead = isLastRead;
        // Same reset as the document-type overload, since the placeholder cached for the previous
        // item no longer applies.
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        postInvalidate();
    }
    
    /**
     * Generated placeholder cover, cached between draws and reset by initialize.
     */
    private Bitmap defaultBitmap;
    
    @Override
    public void onDraw(Canvas canvas) {

        Bitmap coverBitmap = null;
        // Covers are requested only with a non-empty URI and a publishing type; the document-type
        // case always draws the placeholder. The provider gets this view as its listener and the
        // target size in RGB_565.
        if (imageProvider != null && coverUri != null && !"".equals(coverUri) && null != publishingType) {
            coverBitmap =
                    imageProvider.getImage(coverUri, publishingType, this, coverDestRect.width(), coverDestRect.height(),
                            Bitmap.Config.RGB_565);
        }
        // A null or recycled result counts as not available. Example: a document-type item never
        // fetches, so the placeholder is drawn; a publishing-type item shows the placeholder until
        // onImageLoaded triggers a draw that gets the real image.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            if (defaultBitmap == null || defaultBitmap.isRecycled()) {
                // A document type gives a type-specific placeholder; without one the generic books
                // placeholder is drawn, both at the current cover size.
                if (null != documentType) {
                    defaultBitmap =
                            DeliverableDefaultCoverThumbnail.drawNewDocumentBitmap(getContext(), null,
                                    coverDestRect.width(), coverDestRect.height(), documentType);
                } else {
                    defaultBitmap =
                            DeliverableDefaultCoverThumbnail.drawBitmap(getContext(), null, coverDestRect.width(),
                                    coverDestRect.height(), DeliverableDefaultCover.CONTENT_TYPE_BOOKS);
                }

            }
            drawBitmap(canvas, defaultBitmap);
        } else {
            drawBitmap(canvas, coverBitmap);
        }
        // Badges are drawn after the cover so they appear on top of it, with the new badge drawn
        // last.
        if (isLastRead) {
            drawDrawable(canvas, lastReadIndicator, lastReadIndicatorDestRect);
        }
        if (isNew) {
            drawDrawable(canvas, newIndicator, newIndicatorDestRect);
        }
    }

    /**
     * Redraws so onDraw asks the provider again and now receives the loaded image.
     */
    @Override
    public void onImageLoaded() {

        postInvalidate();
    }

    /**
     * Nothing to redraw: the placeholder already drawn stays in place.
     */
    @Override
    public void onImageLoadingFailed() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        
        super.onLayout(changed, left, top, right, bottom);

        // Width and height from the bounds, so all rectangles are in the view's own coordinates.
        int width = right - left;
        int height = bottom - top;

        // Example: a 100x150 view with offsets 8 and 6 gives a cover area of (8,6)-(100,150),
        // 92x144 pixels. A placeholder cached at an older size is kept but scaled into this
        // rectangle.
        coverDestRect.set(indicatorOffsetLeft, indicatorOffsetTop, width, height);
        newIndicatorDestRect.set(0, 0, newIndicatorWidth, newIndicatorHeight);
        // Example: offset 8 and padding 4 put the last-read badge's left edge at 12 and its right
        // edge at 12 plus its width, aligned to the top.
        int startX = indicatorOffsetLeft + lastReadIndicatorPaddingLeft;
        lastReadIndicatorDestRect.set(startX, 0, lastReadIndicatorWidth+startX, lastReadIndicatorHeight);
    }
}
