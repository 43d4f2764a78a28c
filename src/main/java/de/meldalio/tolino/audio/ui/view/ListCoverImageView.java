/*
 * Draws a list item's cover into an area inset from the top-left corner, with optional last-read
 * and new badges in that corner. initialize stores the image source and flags and schedules a
 * redraw. onDraw asks the CoverImageProvider for the bitmap, passing this view as listener so
 * onImageLoaded can trigger another draw, and falls back to a generated default cover cached in
 * defaultBitmap. onLayout computes the three destination rectangles used by onDraw, so the sizes
 * passed to the provider and to the default cover come from the last layout.
 */
package de.meldalio.tolino.audio.ui.view;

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

import de.meldalio.mesh.types.DocumentType;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.util.DeliverableDefaultCover;
import de.meldalio.tolino.audio.ui.util.DeliverableDefaultCoverThumbnail;

public class ListCoverImageView extends View implements CoverImageProviderListener  {

	private final static String LOG_TAG = ListCoverImageView.class.getSimpleName();
	
	private CoverImageProvider<Bitmap> imageProvider;
	private String coverUri;
	private PublishingType publishingType;
	private DocumentType documentType;
	/**
	 * The generated fallback cover. It is kept across draws and recycled whenever initialize
	 * changes the source.
	 */
	private Bitmap defaultBitmap;

	/**
	 * The area the cover is scaled into. It is set in onLayout and is empty before the first
	 * layout.
	 */
	private Rect coverDestRect = new Rect();
	
	private boolean isNew = false;
	private boolean isLastRead = false;
	
	// ---- NEW INDICATOR ----
	private int newIndicatorWidth;
	private int newIndicatorHeight;
	private Rect newIndicatorDestRect = new Rect();
	
	// ---- LAST READ INDICATOR ----
	private int lastReadIndicatorWidth;
	private int lastReadIndicatorHeight;
	private int lastReadIndicatorPaddingLeft;
	private Rect lastReadIndicatorDestRect = new Rect();
	
	private int indicatorOffsetLeft;
	private int indicatorOffsetTop;
	
	private Drawable newIndicator;
	private Drawable lastReadIndicator;
	
	public ListCoverImageView(Context context) {
		super(context);
		init();
	}

	public ListCoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ListCoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * A new drawable wraps the bitmap on each draw, and its bounds scale the whole bitmap to
	 * coverDestRect.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap) {
		// Draw the bitmap scaled into the cover area
		Drawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
		bitmapDrawable.setBounds(coverDestRect);
		bitmapDrawable.setDither(true);
		bitmapDrawable.draw(canvas);
	}
	
	private void drawDrawable(Canvas canvas, Drawable drawable, Rect rect) {
		if(drawable != null) {
		    drawable.setBounds(rect);
		    drawable.setDither(true);
		    drawable.draw(canvas);
		}
	}
	
	private void init() {
		// Read indicator dimensions and drawables from resources
		Resources resources = getResources();
		
		newIndicatorWidth = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_new_width);
		newIndicatorHeight = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_new_height);
		
		indicatorOffsetLeft = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_offsetLeft);
		indicatorOffsetTop = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_offsetTop);
		
		lastReadIndicatorWidth = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_last_read_width);
		lastReadIndicatorHeight = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_last_read_height);
		lastReadIndicatorPaddingLeft = resources.getDimensionPixelSize(R.dimen.application_content_list_item_indicator_last_read_paddingLeft);
		
		this.newIndicator  = resources.getDrawable(R.drawable.application_content_list_item_indicator_new);
		this.lastReadIndicator = resources.getDrawable(R.drawable.application_content_list_item_indicator_last_read);
	}
	
	/**
	 * Document-type variant. publishingType is cleared, and onDraw consults the provider only when
	 * a publishing type is set, so this path always draws the generated document cover.
	 */
	public void initialize(CoverImageProvider<Bitmap> imageProvider, String imageUri, DocumentType documentType, boolean isNew, boolean isLastRead) {
		this.imageProvider = imageProvider;
		this.coverUri = imageUri;
		this.documentType = documentType;
		this.publishingType = null;
		this.isNew = isNew;
		this.isLastRead = isLastRead;
		// Recycling the old default cover makes onDraw build a new one for the new source and the
		// current size.
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		postInvalidate();
	}

	/**
	 * Publishing-type variant. The provider is asked for the cover, and documentType is cleared,
	 * so any fallback is the generic books cover.
	 */
	public void initialize(CoverImageProvider<Bitmap> imageProvider, String imageUri, PublishingType publishingType, 
			boolean isNew, boolean isLastRead) {
		this.imageProvider = imageProvider;
		this.coverUri = imageUri;
		this.publishingType = publishingType;
		this.documentType = null;
		this.isNew = isNew;
		this.isLastRead = isLastRead;
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Cover
		Bitmap bitmap = null;
		// The provider is skipped for a null or empty URI or a missing publishing type. The
		// requested size is the cover rectangle, and RGB_565 stores each pixel without alpha in
		// two bytes.
		if (imageProvider != null && coverUri != null && !"".equals(coverUri) && publishingType != null)
			bitmap = imageProvider.getImage(coverUri, publishingType, this, coverDestRect.width(), coverDestRect.height(), Bitmap.Config.RGB_565);
		// A missing or already recycled bitmap falls back to the default cover, which is rebuilt
		// only when it is absent or recycled.
		if (bitmap == null || bitmap.isRecycled()) {
			if (defaultBitmap == null || defaultBitmap.isRecycled()) {
				if (documentType != null)
					defaultBitmap = DeliverableDefaultCoverThumbnail.drawNewDocumentBitmap(getContext(), null, coverDestRect.width(), coverDestRect.height(), documentType);
				else
					defaultBitmap = DeliverableDefaultCoverThumbnail.drawBitmap(getContext(), null, coverDestRect.width(), coverDestRect.height(), DeliverableDefaultCover.CONTENT_TYPE_BOOKS);
			}	
			bitmap = defaultBitmap;
		}
		// The badges are drawn after the cover and the new badge last, so where they overlap the
		// new badge is on top.
		drawBitmap(canvas, bitmap);
		
		// Last Read
		if(isLastRead)
		    drawDrawable(canvas, lastReadIndicator, lastReadIndicatorDestRect);

		// New
		if(isNew)
		    drawDrawable(canvas, newIndicator, newIndicatorDestRect);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int width = right - left;
		// Example: a 100 by 150 view with offsets 8 and 6 gives a cover rectangle of (8, 6, 100,
		// 150), 92 by 144. That leaves a strip at the top and left where the badges overhang the
		// cover.
		int height = bottom - top;
		
		// Cover origin within the view
		int coverLeft = 0;
		int coverTop = 0;
				
		// Set sizes
		coverDestRect.set((indicatorOffsetLeft + coverLeft), (indicatorOffsetTop + coverTop), width, height);
		
		// New Indicator
		newIndicatorDestRect.set(coverLeft, coverTop, coverLeft + newIndicatorWidth, newIndicatorHeight);
		
		// Last Read Indicator
		int lastReadIndicatorLeft = (indicatorOffsetLeft + coverLeft) + lastReadIndicatorPaddingLeft;
		// The last-read badge starts at the cover's left edge plus its padding. Like the new badge
		// in the very corner, it is anchored at the view's top, above the cover's inset top.
		lastReadIndicatorDestRect.set(lastReadIndicatorLeft, coverTop, lastReadIndicatorLeft + lastReadIndicatorWidth, lastReadIndicatorHeight);
		
	}

	@Override
	public void onImageLoaded() {
		// The provider reports a finished load here, and redrawing lets onDraw fetch the bitmap
		// again. postInvalidate may be called from any thread.
		postInvalidate();
	}

	@Override
	public void onImageLoadingFailed() {
	}
}
