/*
 * Draws one media cover inside a custom view and layers an optional background frame, outline,
 * pressed overlay, corner badges and selection overlay around it. A caller picks one of the
 * initializeFor methods, which store the item data and call initialize to reset per-item state and
 * request a redraw. onLayout records the view size, and calculateCoverDimensions turns it into the
 * largest cover area by subtracting padding and the extra margins computed in init. Each onDraw
 * asks the provider for a bitmap (book or book shelf only), falls back to a generated default
 * cover, computes the cover and indicator rectangles, then paints the layers in a fixed order. The
 * provider reports back through onImageLoaded and onImageLoadingFailed, and touches inside the
 * cover rectangle drive the pressed state and the stored click listener.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCover;
import com.meldalio.tolino.android.drawing.bitmap.DeliverableDefaultCoverThumbnail;
import com.meldalio.tolino.android.provider.CoverImageProvider;

public class CoverImageView extends View implements CoverImageProviderListener {

	/**
	 * Only COVER_TYPE_BOOK and COVER_TYPE_SHELF_BOOK make retrieveBitmapFromCoverImapeProvider
	 * query the provider; the music and video shelf types get null there, so they show only the
	 * default cover.
	 */
	public static final int COVER_TYPE_BOOK = 1;
	public static final int COVER_TYPE_MUSIC = 2;
	public static final int COVER_TYPE_VIDEO = 3;
	public static final int COVER_TYPE_SHELF_MUSIC = 4;
	public static final int COVER_TYPE_SHELF_BOOK = 5;
	public static final int COVER_TYPE_SHELF_VIDEO = 6;

	/**
	 * Values come from the scaleType XML attribute; calculateCoverDestRect derives the fit axis,
	 * whether to crop, and the anchor edge from them, so the numbers must match the attribute's
	 * enum values.
	 */
	public static final int SCALE_TYPE_FIT_X_TOP = 0;
	public static final int SCALE_TYPE_FIT_X_CENTER = 1;
	public static final int SCALE_TYPE_FIT_X_BOTTOM = 2;
	public static final int SCALE_TYPE_FIT_Y_CENTER = 4;
	public static final int SCALE_TYPE_FIT_Y_LEFT = 3;
	public static final int SCALE_TYPE_FIT_Y_RIGHT = 5;
	public static final int SCALE_TYPE_FIT_XY = 6;
	public static final int SCALE_TYPE_FIT_INSIDE = 7;
	public static final int SCALE_TYPE_CROP_CENTER = 8;
	public static final int SCALE_TYPE_CROP_START = 9;
	public static final int SCALE_TYPE_CROP_END = 10;

	private static final String LOG_TAG = CoverImageView.class.getSimpleName();

	/**
	 * Once onImageLoadingFailed has been called this many times for the current item, onDraw stops
	 * asking the provider and uses the default cover.
	 */
	private static final int imageLoadFailCounterThreshold = 3;

	private View.OnClickListener onClickListener;
	private CoverImageProvider<Bitmap> imageProvider;
	private String bookUri;
	private PublishingType publishingType;
	private DeliverableDefaultCover defaultCoverProvider;
	private int coverType;
	/**
	 * Set by onImageLoaded; while true, onDraw recomputes the cover rectangle on every pass,
	 * because the loaded bitmap's size can differ from the default cover that was measured first.
	 */
	private boolean isCoverLoaded = false;

	private int viewWidth, viewHeight;
	/**
	 * Largest cover area inside the view, computed by calculateCoverDimensions; it is also the
	 * size used to render the default cover bitmap.
	 */
	private int coverMaxWidth, coverMaxHeight;
	private Rect coverDestRect;

	private boolean drawDefaultCover;
	private boolean isExtract;
	private int defaultCoverType;
	private String defaultCoverFirstLineText;
	private String defaultCoverSecondLineText;
	private boolean isThumbnail;
	private boolean isNew;
	private boolean isLastRead;
	private boolean isInCloud;
	private boolean isSelected;

	private Shelf videoShelf;
	private Shelf musicShelf;
	private Shelf bookShelf;

	private int newIndicatorWidth;
	private int newIndicatorHeight;
	private int newIndicatorOffsetLeft;
	private int newIndicatorOffsetTop;
	private int extractIndicatorWidth;
	private int extractIndicatorHeight;
	private int extractIndicatorOffsetLeft;
	private int extractIndicatorOffsetTop;
	private int lastReadIndicatorHeight;
	private int lastReadIndicatorWidth;
	private int lastReadIndicatorOffsetTop;
	private int lastReadIndicatorPaddingLeft;

	private int cloudIndicatorWidth;
	private int cloudIndicatorHeight;
	private int cloudIndicatorOffsetTop;
	private int cloudIndicatorOffsetRight;

	private int outlineWidth;
	private Paint outlinePaint;
	private Paint pressedStatePaint;
	private Rect newIndicatorDestRect;
	private Rect extractIndicatorDestRect;
	private Rect lastReadIndicatorDestRect;
	private Rect cloudIndicatorDestRect;

	/**
	 * Room reserved around the cover so that the outline, background frame and badges drawn
	 * outside the cover rectangle still fall inside the view; fixed once in init.
	 */
	private int additionalPaddingLeft;
	private int additionalPaddingRight;
	private int additionalPaddingTop;
	private int additionalPaddingBottom;

	private int defaultThumbnailWidth;
	private int defaultThumbnailHeight;


	private int scaleType;
	private Drawable backgroundImage;
	private int backgroundWidthLeft;
	private int backgroundWidthRight;
	private int backgroundWidthTop;
	private int backgroundWidthBottom;
	private Drawable lastReadIndicator;
	private Drawable cloudIndicator;
	/**
	 * Toggled only by the gesture listener; STATE_PRESSED makes onDraw paint pressedStatePaint
	 * over the cover.
	 */
	private int state = STATE_IDLE;

	private static final int STATE_PRESSED = 1;
	private static final int STATE_IDLE = 2;

	private GestureDetector gestureScanner;
	private CoverImageViewGestureListener coverImageViewGestureListener;
	private int imageLoadFailCounter = 0;
	/**
	 * Default cover owned by this view; initialize recycles it so the next onDraw renders it again
	 * with the new texts and content type.
	 */
	private Bitmap defaultBitmap;
	private Typeface indicatorTypeface;

	public CoverImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs);
	}

	public CoverImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Returns where the bitmap lands in view coordinates; a zero width or height yields an empty
	 * rect. Example for SCALE_TYPE_FIT_INSIDE with a 200x300 cover area and a 400x500 bitmap:
	 * aspect 0.8, and 300 * 0.8 = 240 is not below 200, so the width is fitted, height is 200 /
	 * 0.8 = 250, and centering moves top down by (300 - 250) / 2 = 25.
	 */
	private Rect calculateCoverDestRect(int coverBitmapWidth, int coverBitmapHeight) {
		Rect resultRect;
		if(coverBitmapWidth != 0 && coverBitmapHeight != 0) {
			int scaleType = getScaleType();
			float aspectRatio = (float) coverBitmapWidth / (float) coverBitmapHeight;
			boolean fitInY;
			boolean fitInX;
			boolean positionCenter;
			boolean positionLeft;
			boolean positionBottom;
			// Both ratios share the factor 1 / coverBitmapHeight, so the comparison reduces to
			// whether coverMaxHeight * aspectRatio < coverMaxWidth, which means the height-fitted
			// image is narrower than the area.
			if(scaleType == SCALE_TYPE_FIT_INSIDE || scaleType == SCALE_TYPE_CROP_CENTER || scaleType == SCALE_TYPE_CROP_START || scaleType == SCALE_TYPE_CROP_END) {
				float imageAspectToMaxSpaceXRatio = (float) coverMaxWidth / (float)coverBitmapWidth * aspectRatio;
				float imageAspectToMaxSpaceYRatio = (float) coverMaxHeight / (float)coverBitmapHeight * aspectRatio;
				fitInY = imageAspectToMaxSpaceYRatio < imageAspectToMaxSpaceXRatio;
				fitInX = !fitInY;
			} else {
				// For the remaining fixed types the axis comes from the constant itself;
				// SCALE_TYPE_FIT_XY sets neither flag and falls through to the stretch branch.
				fitInY = scaleType == SCALE_TYPE_FIT_Y_CENTER || scaleType == SCALE_TYPE_FIT_Y_LEFT || scaleType == SCALE_TYPE_FIT_Y_RIGHT;
				fitInX = scaleType == SCALE_TYPE_FIT_X_CENTER || scaleType == SCALE_TYPE_FIT_X_TOP || scaleType == SCALE_TYPE_FIT_X_BOTTOM;
			}

			// Cropping inverts the fit: the axis that would leave empty space is filled instead,
			// so the other side overflows the area and is not clamped below.
			boolean crop = scaleType == SCALE_TYPE_CROP_CENTER || scaleType == SCALE_TYPE_CROP_START || scaleType == SCALE_TYPE_CROP_END;
			positionCenter = scaleType == SCALE_TYPE_FIT_Y_CENTER || scaleType == SCALE_TYPE_FIT_X_CENTER || scaleType == SCALE_TYPE_FIT_XY || scaleType == SCALE_TYPE_FIT_INSIDE || scaleType == SCALE_TYPE_CROP_CENTER;
			positionLeft = scaleType == SCALE_TYPE_FIT_Y_LEFT || scaleType == SCALE_TYPE_FIT_X_TOP || scaleType == SCALE_TYPE_FIT_X_BOTTOM || scaleType == SCALE_TYPE_CROP_START;
			positionBottom = scaleType == SCALE_TYPE_FIT_X_BOTTOM || scaleType == SCALE_TYPE_FIT_Y_LEFT || scaleType == SCALE_TYPE_FIT_Y_RIGHT || scaleType == SCALE_TYPE_CROP_END;
			int calculatedWidth;
			int calculatedHeight;
			// Without cropping, the derived side is capped at the area size so the result never
			// exceeds the cover area.
			if(fitInY) {
				if(!crop) {
					calculatedHeight = coverMaxHeight;
					calculatedWidth = (int)(calculatedHeight * aspectRatio);
					calculatedWidth = Math.min(calculatedWidth, coverMaxWidth);
				} else /*crop*/ {
					calculatedWidth = coverMaxWidth;
					calculatedHeight = (int)(calculatedWidth / aspectRatio);
				}
			} else if(fitInX) {
				if(!crop) {
					calculatedWidth = coverMaxWidth;
					calculatedHeight = (int)(calculatedWidth / aspectRatio);
					calculatedHeight = Math.min(calculatedHeight, coverMaxHeight);
				} else /*crop*/ {
					calculatedHeight = coverMaxHeight;
					calculatedWidth = (int)(calculatedHeight * aspectRatio);
				}
			} else {
				// stretch to the full available space
				calculatedWidth = coverMaxWidth;
				calculatedHeight = coverMaxHeight;
			}

			int left, right, top, bottom;
			// Anchoring starts from padding plus background width, not from the additional padding
			// used for the area size.
			if(positionCenter) {
				left = getPaddingLeft() + getBackgroundWidthLeft();
				top = getPaddingTop() + getBackgroundWidthTop();
				if(calculatedWidth != coverMaxWidth) {
					left += (coverMaxWidth - calculatedWidth) / 2;
				}
				if(calculatedHeight != coverMaxHeight) {
					top += (coverMaxHeight - calculatedHeight) / 2;
				}
				bottom = top + calculatedHeight;
				right = left + calculatedWidth;
			} else {
				// Types with no left anchor are aligned to the right edge; outside crop mode the
				// left edge is clamped so a wide image cannot start before the padding.
				if(positionLeft) {
					left = getPaddingLeft() + getBackgroundWidthLeft();
				} else {
					left = viewWidth - getPaddingRight() - getBackgroundWidthRight();
					left -= calculatedWidth;
					if (!crop) {
						left = Math.max(getPaddingLeft() + getBackgroundWidthLeft(), left);
					}
				}
				right = left + calculatedWidth;
				// Bottom-anchored types align the cover's lower edge with the padding and
				// background at the bottom of the view, clamped at the top when not cropping.
				if(positionBottom) {
					top = viewHeight - getPaddingBottom() - getBackgroundWidthBottom();
					top -= calculatedHeight;
					if(!crop) {
						top = Math.max(getPaddingTop() + getBackgroundWidthTop(), top);
					}
				} else {
					top = getPaddingTop() + getBackgroundWidthTop();
					top = Math.max(getPaddingTop() + getBackgroundWidthTop(), top);
				}
				bottom = top + calculatedHeight;
			}

			resultRect = new Rect(left, top, right, bottom);
		} else {
			resultRect = new Rect(0, 0, 0, 0);
		}
		return resultRect;
	}

	/**
	 * Keeps the previous values when either size is zero, which happens before the first layout
	 * pass. Example: a 300 px wide view with 10 px padding and 8 px additional padding on each
	 * side gives 300 - 18 - 18 = 264.
	 */
	private void calculateCoverDimensions(int viewWidth, int viewHeight) {
		if(viewWidth != 0 && viewHeight != 0) {
			int topOffset = getPaddingTop() + additionalPaddingTop;
			int bottomOffset = getPaddingBottom() + additionalPaddingBottom;
			int leftOffset = getPaddingLeft() + additionalPaddingLeft;
			int rightOffset = getPaddingRight() + additionalPaddingRight;

			coverMaxWidth = viewWidth - leftOffset - rightOffset;
			coverMaxHeight = viewHeight - topOffset - bottomOffset;
		}
	}

	/**
	 * The new and extract badges hang over the cover's top-left corner, pushed outward by the
	 * outline and their offsets; the last-read badge is moved inward by its left padding; the
	 * cloud badge sits at the top-right, its right edge at cover right plus outline plus
	 * cloudIndicatorOffsetRight.
	 */
	private void calculateIndicatorDestRect(Rect coverDestRect) {
		int left, top;

		left = coverDestRect.left - outlineWidth - newIndicatorOffsetLeft;
		top = coverDestRect.top - outlineWidth - newIndicatorOffsetTop;

		newIndicatorDestRect = new Rect(left, top, left + newIndicatorWidth, top + newIndicatorHeight);


		left = coverDestRect.left - outlineWidth - extractIndicatorOffsetLeft;
		top = coverDestRect.top - outlineWidth - extractIndicatorOffsetTop;

		extractIndicatorDestRect = new Rect(left, top, left + extractIndicatorWidth, top + extractIndicatorHeight);


		left = coverDestRect.left - outlineWidth + lastReadIndicatorPaddingLeft;
		top = coverDestRect.top - outlineWidth - lastReadIndicatorOffsetTop;

		lastReadIndicatorDestRect = new Rect(left, top, left + lastReadIndicatorWidth, top + lastReadIndicatorHeight);


		left = coverDestRect.right + outlineWidth - cloudIndicatorWidth + cloudIndicatorOffsetRight;
		top = coverDestRect.top - outlineWidth - cloudIndicatorOffsetTop;

		cloudIndicatorDestRect = new Rect(left, top, left + cloudIndicatorWidth, top + cloudIndicatorHeight);
	}

	/**
	 * A new BitmapDrawable is built on every draw so that drawDrawable applies the same color
	 * filter and bounds handling to the cover as to other drawables.
	 */
	private void drawBitmap(Canvas canvas, Bitmap bitmap, Rect coverDestRect) {
		Drawable coverDrawable = new BitmapDrawable(getResources(), bitmap);
		drawDrawable(canvas, coverDrawable, coverDestRect);
	}

	/**
	 * The frame surrounds the outline, extending each side by outlineWidth plus the matching
	 * background width.
	 */
	private void drawCoverBackground(Canvas canvas, Rect coverDestRect) {
		if(backgroundImage != null) {
			Rect newRect = new Rect(
					coverDestRect.left - outlineWidth - backgroundWidthLeft,
					coverDestRect.top - outlineWidth - backgroundWidthTop,
					coverDestRect.right + outlineWidth + backgroundWidthRight,
					coverDestRect.bottom + outlineWidth + backgroundWidthBottom);
			drawDrawable(canvas, backgroundImage, newRect);
		}
	}

	/**
	 * Filling a rect one outlineWidth larger than the cover and then drawing the cover over it
	 * leaves a border of that width visible.
	 */
	private void drawCoverOutline(Canvas canvas, Rect coverDestRect) {
		if(outlinePaint != null) {
			Rect outlineRect = new Rect(
					coverDestRect.left - outlineWidth,
					coverDestRect.top - outlineWidth,
					coverDestRect.right + outlineWidth,
					coverDestRect.bottom + outlineWidth);
			canvas.drawRect(outlineRect, outlinePaint);
		}
	}

	/**
	 * Any argument being null skips the draw; a color set through setColorFilter is applied to
	 * every drawable passing through here, including background and badges.
	 */
	private void drawDrawable(Canvas canvas, Drawable drawable, Rect destinationRect) {
		if(drawable != null && destinationRect != null && canvas != null) {
			if(colorFilter != null) {
				drawable.setColorFilter(colorFilter);
			}
			drawable.setDither(true);
			drawable.setBounds(destinationRect);
			drawable.draw(canvas);
		}
	}
	private void drawIndicatorDrawable(Canvas canvas, Drawable drawable, Rect destinationRect) {
		if(drawable != null && destinationRect != null && canvas != null) {
			if(colorFilter != null) {
				drawable.setColorFilter(colorFilter);
			}
			drawable.setDither(true);
			drawable.setBounds(destinationRect);
			drawable.draw(canvas);

			Paint mTextPaint = new Paint();
			mTextPaint.setColor(Color.RED);
			mTextPaint.setTextSize(21);

			Path path = new Path();
			int x = (int) (destinationRect.width()/2.6);
			int y = (int) (destinationRect.height()/1.35);
			path.moveTo(x, y);
			path.lineTo(destinationRect.width(), destinationRect.top);
			canvas.drawTextOnPath("New", path, 0, 0, mTextPaint);
		}
	}

	/**
	 * Darkens the cover rectangle for multi-selection, but only when a background image is
	 * configured.
	 */
	private void drawMultiSelectionOverlay(Canvas canvas, Rect coverDestRect) {
		if (backgroundImage != null) {
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.black_alpha_20));

			canvas.drawRect(coverDestRect, paint);
		}
	}

	public int getBackgroundWidthBottom() {
		return backgroundWidthBottom;
	}

	/**
	 * Each background width setter reruns calculateCoverDimensions with the last laid-out size.
	 */
	public void setBackgroundWidthBottom(int backgroundWidthBottom) {
		this.backgroundWidthBottom = backgroundWidthBottom;
		calculateCoverDimensions(viewWidth, viewHeight);
	}

	public int getBackgroundWidthLeft() {
		return backgroundWidthLeft;
	}

	public void setBackgroundWidthLeft(int backgroundWidthLeft) {
		this.backgroundWidthLeft = backgroundWidthLeft;
		calculateCoverDimensions(viewWidth, viewHeight);
	}

	public int getBackgroundWidthRight() {
		return backgroundWidthRight;
	}

	public void setBackgroundWidthRight(int backgroundWidthRight) {
		this.backgroundWidthRight = backgroundWidthRight;
		calculateCoverDimensions(viewWidth, viewHeight);
	}

	public int getBackgroundWidthTop() {
		return backgroundWidthTop;
	}

	public void setBackgroundWidthTop(int backgroundWidthTop) {
		this.backgroundWidthTop = backgroundWidthTop;
		calculateCoverDimensions(viewWidth, viewHeight);
	}

	public int getScaleType() {
		return scaleType;
	}

	/**
	 * Reads all layout attributes once; dimensions default to 0 and drawables to null, so an unset
	 * attribute simply hides or collapses that element.
	 */
	private void init(AttributeSet attributeSet) {
		indicatorTypeface = Typeface.create("fira_regular", Typeface.NORMAL);
		TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,R.styleable.CoverImageView);

		newIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_width, 0);
		newIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_height, 0);
		newIndicatorOffsetLeft = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_offset_left, 0);
		newIndicatorOffsetTop = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_offset_top, 0);
		extractIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_width, 0);
		extractIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_height, 0);
		extractIndicatorOffsetLeft = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_offset_left, 0);
		extractIndicatorOffsetTop = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_offset_top, 0);
		lastReadIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_width, 0);
		lastReadIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_height, 0);
		lastReadIndicatorOffsetTop = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_offset_top, 0);
		lastReadIndicatorPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_padding_left, 0);
		cloudIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_width, 0);
		cloudIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_height, 0);
		cloudIndicatorOffsetTop = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_offset_top, 0);
		cloudIndicatorOffsetRight = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_offset_right, 0);

		lastReadIndicator = typedArray.getDrawable(R.styleable.CoverImageView_lastread_indicator_drawable);
		cloudIndicator = typedArray.getDrawable(R.styleable.CoverImageView_cloud_indicator_drawable);

		outlineWidth = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_outline_width, 0);
		// -1 marks an absent color; then the paint stays null and drawCoverOutline or the pressed
		// overlay draw nothing.
		int color = typedArray.getColor(R.styleable.CoverImageView_outline_color, -1);
		if (color != -1) {
			outlinePaint = new Paint();
			outlinePaint.setColor(color);
		} else {
			outlinePaint = null;
		}

		color = typedArray.getColor(R.styleable.CoverImageView_pressed_overlay_color, -1);
		if (color != -1) {
			pressedStatePaint = new Paint();
			pressedStatePaint.setColor(color);
		} else {
			pressedStatePaint = null;
		}

		// Without the attribute the cover is fitted to the width and anchored at the bottom left.
		scaleType = typedArray.getInt(R.styleable.CoverImageView_scaleType, SCALE_TYPE_FIT_X_BOTTOM);
		backgroundImage = typedArray.getDrawable(R.styleable.CoverImageView_background_image);
		backgroundWidthLeft = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_background_width_left, 0);
		backgroundWidthRight = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_background_width_right, 0);
		backgroundWidthTop = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_background_width_top, 0);
		backgroundWidthBottom = typedArray.getDimensionPixelSize(R.styleable.CoverImageView_background_width_bottom, 0);

		// The TypedArray must not be read after recycle, so every attribute read comes before this
		// call.
		typedArray.recycle();
		coverImageViewGestureListener = new CoverImageViewGestureListener();
		gestureScanner = new GestureDetector(getContext(), coverImageViewGestureListener);

		// Each side reserves the larger of the badge offset and the background width, plus the
		// outline. Example: outline 2, new badge offset 6, background 4 gives 2 + 6 = 8 px on the
		// left.
		additionalPaddingLeft = outlineWidth + Math.max(newIndicatorOffsetLeft, backgroundWidthLeft);
		additionalPaddingRight =  outlineWidth + Math.max(cloudIndicatorOffsetRight, backgroundWidthRight);

		// The top margin covers the tallest upward badge offset among new, last-read and cloud, or
		// the background top, whichever is larger.
		int indicatorHeightOffset = Math.max(newIndicatorOffsetTop, lastReadIndicatorOffsetTop);
		indicatorHeightOffset = Math.max(indicatorHeightOffset, cloudIndicatorOffsetTop);
		additionalPaddingTop =  outlineWidth + Math.max(backgroundWidthTop, indicatorHeightOffset);
		additionalPaddingBottom = outlineWidth + backgroundWidthBottom;
	}

	/**
	 * Shared reset used by all initializeFor methods: clearing coverDestRect forces onDraw to
	 * recompute geometry, and the failure counter restarts at 0 so the new item gets fresh
	 * provider attempts.
	 */
	private void initialize(int coverType, CoverImageProvider<Bitmap> imageProvider, boolean isThumbnail,boolean isSelected, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText, boolean isNew, boolean isLastRead, boolean isInCloud, int defaultCoverType) {
		this.defaultCoverType = defaultCoverType;
		this.coverType = coverType;
		this.imageProvider = imageProvider;
		this.isThumbnail = isThumbnail;
		this.drawDefaultCover = drawDefaultCover;
		this.defaultCoverFirstLineText = defaultCoverFirstLineText;
		this.defaultCoverSecondLineText = defaultCoverSecondLineText;
		this.coverDestRect = null;
		this.imageLoadFailCounter = 0;
		this.isSelected = isSelected;
		this.isInCloud = isInCloud;
		this.isNew = isNew;
		this.isLastRead = isLastRead;
		// The old default cover was rendered for the previous item's texts, so it is freed and
		// left for onDraw to render again.
		if (defaultBitmap != null) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		// The default cover renderer is created once and then only retargeted to the new content
		// type.
		if(defaultCoverProvider == null) {
			defaultCoverProvider = new DeliverableDefaultCover(getContext(), defaultCoverType);
		} else {
			defaultCoverProvider.setCoverType(getContext(), defaultCoverType);
		}
		// postInvalidate queues the redraw, so this method also works off the UI thread.
		postInvalidate();
	}

	/**
	 * An EXTRACT publishing type turns on the extract badge, which onDraw shows in place of the
	 * last-read and new badges.
	 */
	public void initializeForBookCover(CoverImageProvider<Bitmap> imageProvider, String bookUri, PublishingType publishingType, boolean isNew, boolean isLastRead, boolean isInCloud, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText, boolean isSelected) {
		this.bookUri = bookUri;
		this.publishingType = publishingType;

		if(publishingType == PublishingType.EXTRACT) {
			this.isExtract = true;
		} else {
			this.isExtract = false;
		}

		initialize(COVER_TYPE_BOOK, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, isNew, isLastRead, isInCloud, DeliverableDefaultCover.CONTENT_TYPE_BOOKS);
	}

	public void initializeForBookShelfCover(CoverImageProvider<Bitmap> imageProvider, String bookUri, PublishingType publishingType, boolean isNew, boolean isLastRead, boolean isInCloud, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText, boolean isSelected) {
		this.bookUri = bookUri;
		this.publishingType = publishingType;

		if(publishingType == PublishingType.EXTRACT) {
			this.isExtract = true;
		} else {
			this.isExtract = false;
		}
		initialize(COVER_TYPE_SHELF_BOOK, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, isNew, isLastRead, isInCloud, DeliverableDefaultCover.CONTENT_TYPE_BOOKS);
	}
	/**
	 * Shelf variant: badges for new, last-read and cloud are forced off, and the provider receives
	 * the shelf instead of a book URI.
	 */
	public void initializeForBookShelfCover(CoverImageProvider<Bitmap> imageProvider, Shelf bookShelf, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText, boolean isSelected) {
		this.bookShelf = bookShelf;
		isExtract = false;
		initialize(COVER_TYPE_SHELF_BOOK, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, false, false ,false, DeliverableDefaultCover.CONTENT_TYPE_BOOKS);
	}

	/**
	 * Thumbnail mode makes onDraw render the default cover with DeliverableDefaultCoverThumbnail,
	 * without text lines, at the cover area size.
	 */
	public void initializeForBookThumbnail(CoverImageProvider<Bitmap> imageProvider, String bookUri, PublishingType publishingType, boolean isNew, boolean isLastRead, boolean isInCloud, boolean drawDefaultCover, int thumbnailWidth, int thumbnailHeight) {
		this.bookUri = bookUri;
		this.publishingType = publishingType;
		if(publishingType == PublishingType.EXTRACT) {
			this.isExtract = true;
		} else {
			this.isExtract = false;
		}
		this.defaultThumbnailWidth = thumbnailWidth;
		this.defaultThumbnailHeight = thumbnailHeight;
		initialize(COVER_TYPE_BOOK, imageProvider, true, false, drawDefaultCover, null, null, isNew, isLastRead, isInCloud, DeliverableDefaultCover.CONTENT_TYPE_BOOKS);
	}

	/**
	 * COVER_TYPE_SHELF_MUSIC gets no provider bitmap, so this view shows the default cover only
	 * when drawDefaultCover is true.
	 */
	public void initializeForMusicShelfCover(CoverImageProvider<Bitmap> imageProvider, Shelf musicShelf, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText, boolean isSelected) {
		this.musicShelf = musicShelf;
		isExtract = false;
		initialize(COVER_TYPE_SHELF_MUSIC, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, false, false, false, DeliverableDefaultCover.CONTENT_TYPE_MUSIC);
	}

	public void initializeForVideoShelfCover(CoverImageProvider<Bitmap> imageProvider, Shelf videoShelf, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText, boolean isSelected) {
		this.videoShelf = videoShelf;
		isExtract = false;
		initialize(COVER_TYPE_SHELF_VIDEO, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, false, false, false, DeliverableDefaultCover.CONTENT_TYPE_VIDEO);
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Only stores the flag; it is painted on the next draw.
	 */
	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Paint order is background, outline, cover, pressed overlay, status badge, cloud badge,
	 * selection overlay, so later layers cover earlier ones.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		Bitmap coverBitmap;
		if(imageProvider == null) {
			coverBitmap = null;
		} else {
			// After imageLoadFailCounterThreshold failures the provider is skipped, so a cover
			// that keeps failing is not requested on every redraw.
			if(imageLoadFailCounter < imageLoadFailCounterThreshold) {
				coverBitmap = retrieveBitmapFromCoverImapeProvider();
			} else {
				coverBitmap = null;
			}
		}
		// A missing or recycled bitmap falls back to the default cover only if drawDefaultCover is
		// set; otherwise nothing is drawn for this pass.
		if((coverBitmap == null || coverBitmap.isRecycled()) && drawDefaultCover) {
			// The default bitmap is reused across draws until initialize recycles it.
			if(defaultBitmap == null || defaultBitmap.isRecycled()) {
				if(isThumbnail) {
					defaultBitmap = DeliverableDefaultCoverThumbnail.drawBitmap(getContext(), null, coverMaxWidth, coverMaxHeight, defaultCoverType);
				} else {
					defaultBitmap = defaultCoverProvider.drawBitmap(getContext(), defaultCoverFirstLineText, defaultCoverSecondLineText, null, coverMaxWidth, coverMaxHeight);
				}
			}
			coverBitmap = defaultBitmap;
		}
		if(coverBitmap != null && !coverBitmap.isRecycled()) {
			// Badge rectangles are derived from the cover rectangle, so both are recomputed
			// together.
			if(coverDestRect == null || isCoverLoaded) {
				coverDestRect = calculateCoverDestRect(coverBitmap.getWidth(), coverBitmap.getHeight());
				calculateIndicatorDestRect(coverDestRect);
			}
			drawCoverBackground(canvas, coverDestRect);
			drawCoverOutline(canvas, coverDestRect);
			drawBitmap(canvas, coverBitmap, coverDestRect);
			if(state == STATE_PRESSED && pressedStatePaint != null) {
				canvas.drawRect(coverDestRect, pressedStatePaint);
			}
			// Only one corner badge is shown: extract wins over last-read, and last-read wins over
			// new.
			if (isExtract) {
				drawIndicator(canvas, extractIndicatorDestRect, extractIndicatorWidth, extractIndicatorHeight, R.string.content_flag_extract);
			} else {
				if(isLastRead) {
					drawDrawable(canvas, lastReadIndicator, lastReadIndicatorDestRect);
				} else if(isNew) {
					drawIndicator(canvas, newIndicatorDestRect, newIndicatorWidth, newIndicatorHeight, R.string.content_flag_new);
				}
			}
			// The cloud badge sits at the top-right corner, so it can appear together with the
			// top-left badge.
			if (isInCloud) {
				drawDrawable(canvas, cloudIndicator, cloudIndicatorDestRect);
			}
			if(isSelected) {
				drawMultiSelectionOverlay(canvas, coverDestRect);
			}
		}
	}

	// Draws a diagonal corner banner with the given label, clipped to the indicator area
	private void drawIndicator(Canvas canvas, Rect indicatorDestRect, int width, int height, int labelResourceId) {
		// Save and restore keep the clip and rotation from leaking into the layers drawn
		// afterwards.
		canvas.save();
		// The clip is one pixel larger on each side than the badge rect, so the rotated band is
		// cut off at the badge bounds.
		Rect clipRect = new Rect(indicatorDestRect.left - 1, indicatorDestRect.top - 1, indicatorDestRect.right + 1, indicatorDestRect.bottom +1);
		canvas.clipRect(clipRect);
		// Rotating by -45 degrees around the badge centre makes the horizontal band below run
		// diagonally across the corner.
		canvas.rotate(-45f, indicatorDestRect.centerX(), indicatorDestRect.centerY());



		Paint rectPaint = new Paint();
		rectPaint.setColor(getResources().getColor(R.color.UI_branding_color));
		rectPaint.setStyle(Paint.Style.FILL);
		// The band extends half the badge width beyond each side so that its ends still reach the
		// clip edges after rotation; vertically it spans from height/8 below the top to height/2
		// above the bottom.
		Rect newRect = new Rect(indicatorDestRect.left - width/2, indicatorDestRect.top + height/8, indicatorDestRect.right + width/2, indicatorDestRect.bottom - height/2);
		canvas.drawRect(newRect, rectPaint);
		String label = getResources().getString(labelResourceId);
		Paint textPaint = new Paint();
		textPaint .setColor(getResources().getColor(R.color.UI_white));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Example: with a 30 px text_size_normal the label is 20 px, and a label longer than 6
		// characters drops to about 13.3 px.
		float textSize = getResources().getDimension(R.dimen.text_size_normal)/1.5f;
		if(label.length() > 6) {
			textSize = textSize/1.5f;
		}
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(indicatorTypeface);
		// The x position is the badge centre because the paint is centre-aligned; adding
		// textSize/3 to the band's middle lowers the baseline so the glyphs appear vertically
		// centred.
		canvas.drawText(label, indicatorDestRect.left + width/2, newRect.bottom - newRect.height()/2 + textSize/3, textPaint);
		canvas.restore();
	}

	/**
	 * Provider callback; it requests a redraw, and onDraw then fetches the now available bitmap.
	 */
	@Override
	public void onImageLoaded() {
		isCoverLoaded = true;
		postInvalidate();
	}

	/**
	 * No redraw is requested here; the raised count takes effect on the next onDraw.
	 */
	@Override
	public void onImageLoadingFailed() {
		imageLoadFailCounter++;
	}

	/**
	 * Stores the laid-out size because calculateCoverDestRect anchors right and bottom positions
	 * against viewWidth and viewHeight.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;
		calculateCoverDimensions(viewWidth, viewHeight);
	}

	/**
	 * The GestureDetector is fed every event, but the consumed result comes only from the
	 * listener's own cover-rectangle check.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureScanner.onTouchEvent(event);
		return coverImageViewGestureListener.onTouchEvent(event);
	}

	/**
	 * Passes this view as the listener so the provider can report success or failure; shelf covers
	 * also receive the grid spacing and a transparent color resource.
	 */
	private Bitmap retrieveBitmapFromCoverImapeProvider() {
		Bitmap resultBitmap;
		resultBitmap = null;

		Resources resources = getContext().getResources();
		if(coverType == COVER_TYPE_BOOK && bookUri != null) {
			resultBitmap = imageProvider.getImageForBook(bookUri, publishingType, CoverImageView.this);
		} else if (coverType == COVER_TYPE_SHELF_BOOK && bookShelf != null){
			resultBitmap = imageProvider.getImageForBookShelf(bookShelf, CoverImageView.this, resources.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_spacing), resources.getColor(R.color.transparent));
		}
		return resultBitmap;
	}
	/**
	 * Applied by drawDrawable to the cover, background and badge drawables; the outline and the
	 * paints used for overlays and banners are not affected.
	 */
	private ColorFilter colorFilter;
	public void setColorFilter(ColorFilter cf) {
		colorFilter = cf;
		postInvalidate();
	}

	/**
	 * The listener is kept here and not handed to View, so clicks fire only from the
	 * cover-rectangle check in the gesture listener.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;

	}

	/**
	 * Tracks pressed state only for touches inside the cover rectangle, so taps on the padding or
	 * badge margins do not count as clicks.
	 */
	private class CoverImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onTouchEvent(MotionEvent event) {
			int oldState = state;
			boolean result;
			// With no listener or no cover rectangle yet, no touch is consumed and the state
			// resets to idle.
			if(onClickListener != null && coverDestRect != null) {
				// Example: a cover rect of (10, 20, 110, 170) consumes a DOWN at (50, 60), while a
				// DOWN at (5, 60) returns false and leaves the view idle.
				if (coverDestRect.contains((int) event.getX(), (int) event.getY())) {
					int action = event.getAction();
					switch (action) {
						// ACTION_DOWN inside the cover marks the view pressed so onDraw shows the
						// overlay.
						case MotionEvent.ACTION_DOWN:
							state = STATE_PRESSED;
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						// The click fires on release inside the cover, and the pressed overlay is
						// cleared in the same step.
						case MotionEvent.ACTION_UP:
							onClickListener.onClick(CoverImageView.this);
							state = STATE_IDLE;
							break;
						// Any other action, such as cancel, clears the pressed state without
						// firing a click.
						default:
							state = STATE_IDLE;
							break;
					}
					result = true;
				} else {
					// Moving outside the cover clears the pressed state, so a later release there
					// does not fire a click.
					state = STATE_IDLE;
					result = false;
				}
			} else {
				state = STATE_IDLE;
				result = false;
			}
			// A redraw is requested only when the state really changed, which avoids repainting on
			// every move event.
			if(state != oldState) {
				invalidate();
			}
			return result;
		}
	}
}
