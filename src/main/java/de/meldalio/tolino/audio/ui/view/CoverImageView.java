package de.meldalio.tolino.audio.ui.view;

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

import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;
import de.meldalio.tolino.audio.lib.R;
import de.meldalio.tolino.audio.ui.util.CoverImageProvider;
import de.meldalio.tolino.audio.ui.util.DeliverableDefaultCover;
import de.meldalio.tolino.audio.ui.util.DeliverableDefaultCoverThumbnail;

/**
 * View for displaying covers for books and music releases. Pressed state highlight and indicator icons are
 * provided as additional features. Scaling can be specified using XML attributes.
 */
public class CoverImageView extends View implements CoverImageProviderListener {
    public static final int COVER_TYPE_BOOK = 1;
    public static final int COVER_TYPE_MUSIC = 2;
    public static final int COVER_TYPE_VIDEO = 3;
    public static final int COVER_TYPE_SHELF_MUSIC = 4;
    public static final int COVER_TYPE_SHELF_BOOK = 5;
    public static final int COVER_TYPE_SHELF_VIDEO = 6;
    public static final int SCALE_TYPE_FIT_INSIDE = 7;
    public static final int SCALE_TYPE_CROP_CENTER = 8;
    public static final int SCALE_TYPE_CROP_START = 9;
    public static final int SCALE_TYPE_CROP_END = 10;
    public static final int SCALE_TYPE_FIT_X_CENTER = 1;
    public static final int SCALE_TYPE_FIT_X_TOP = 0;
    public static final int SCALE_TYPE_FIT_X_BOTTOM = 2;
    public static final int SCALE_TYPE_FIT_Y_CENTER = 4;
    public static final int SCALE_TYPE_FIT_Y_LEFT = 3;
    public static final int SCALE_TYPE_FIT_Y_RIGHT = 5;
    public static final int SCALE_TYPE_FIT_XY = 6;

    private static final int STATE_PRESSED = 1;
    private static final int STATE_IDLE = 2;

    private static final String LOG_TAG = CoverImageView.class.getSimpleName();

    // image dimensions
    private int viewWidth;
    private int viewHeight;
    private int coverMaxWidth;
    private int coverMaxHeight;

    // indicator dimensions
    private int newIndicatorWidth;
    private int newIndicatorHeight;
    private int newIndicatorOffsetLeft;
    private int newIndicatorOffsetTop;
    private int extractIndicatorWidth;
    private int extractIndicatorHeight;
    private int extractIndicatorOffsetLeft;
    private int extractIndicatorOffsetTop;
    private int lastReadIndicatorWidth;
    private int lastReadIndicatorHeight;
    private int lastReadIndicatorOffsetTop;
    private int lastReadIndicatorPaddingLeft;
    private int cloudIndicatorWidth;
    private int cloudIndicatorHeight;
    private int cloudIndicatorOffsetTop;
    private int cloudIndicatorOffsetRight;

    // default thumbnail dimensions (when cover is not yet available)
    private int defaultThumbnailWidth;
    private int defaultThumbnailHeight;

    // dimensions for "paintings" around the cover image
    private int outlineWidth;
    private int backgroundWidthLeft;
    private int backgroundWidthRight;
    private int backgroundWidthTop;
    private int backgroundWidthBottom;
    private int additionalPaddingLeft;
    private int additionalPaddingRight;
    private int additionalPaddingTop;
    private int additionalPaddingBottom;

    // indicators
    private Rect newIndicatorDestRect;
    private Rect extractIndicatorDestRect;
    private Rect lastReadIndicatorDestRect;
    private Rect cloudIndicatorDestRect;
    private Rect coverDestRect;
    private boolean isNew;
    private boolean isBookmarked;
    private boolean isExtract;
    private boolean isInCloud;
    private Drawable backgroundImage;
    private Drawable lastReadIndicator;
    private Drawable cloudIndicator;
    private Paint outlinePaint;
    private Paint pressedStatePaint;

    // values for loading the cover image
    private CoverImageProvider<Bitmap> imageProvider;
    private String bookUri;
    private String releaseUri;
    private int coverType;
    private Shelf musicShelf;
    private Shelf bookShelf;
    private Shelf videoShelf;
    private PublishingType publishingType;
    private LocalContentLocation localContentLocation;
    private int imageLoadFailCounter = 0;
    /**
     * Number of reported load failures after which the provider is no longer polled.
     */
    private static final int imageLoadFailCounterThreshold = 3;
    private boolean drawDefaultCover;
    private String defaultCoverFirstLineText;
    private String defaultCoverSecondLineText;
    private int defaultCoverType;
    private boolean shouldBlur;

    // holders for the various types of default bitmaps to be drawn when real covers are not available or cannot be loaded
    private DeliverableDefaultCover defaultCoverProvider;
    private Bitmap defaultBitmap;

    // general drawing objects
    private ColorFilter colorFilter;
    private Bitmap coverBitmap;


    // view behaviour
    private boolean isThumbnail;
    private boolean isCoverLoaded = false;
    private int scaleType;
    private boolean isSelected;

    // gesture handling
    private int state = STATE_IDLE;
    private View.OnClickListener onClickListener;
    private GestureDetector gestureScanner;
    private CoverImageViewGestureListener coverImageViewGestureListener;

    private Typeface indicatorTypeface;

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private Rect calculateCoverDestRect(int width, int height) {
        Rect rect;
        // A zero-sized bitmap yields an empty rect at the origin, which keeps the division by
        // height below from running on zero.
        if (width == 0 || height == 0) {
            rect = new Rect(0, 0, 0, 0);
        } else {
            int scaleType = getScaleType();

            float proportion = (float) width / (float) height;
            boolean fitX;
            boolean fitY;
            if (scaleType == SCALE_TYPE_FIT_INSIDE || scaleType == SCALE_TYPE_CROP_CENTER
                    || scaleType == SCALE_TYPE_CROP_START || scaleType == SCALE_TYPE_CROP_END) {
                // Both ratios share the factor proportion, so the comparison reduces to
                // coverMaxHeight / height < coverMaxWidth / width: height is the limiting side and
                // the cover is fitted to the available height. Example: bitmap 300x450 in a
                // 200x200 area gives X = 0.667 * 200 / 300 = 0.444 and Y = 0.667 * 200 / 450 =
                // 0.296, so fitY is chosen.
                float realProportionX = (proportion * (float) coverMaxWidth) / (float) width;
                float realProportionY = (proportion * (float) coverMaxHeight) / (float) height;
                boolean fitXY = realProportionY < realProportionX;
                fitY = fitXY;
                fitX = !fitXY;
            } else {
                fitY = scaleType == SCALE_TYPE_FIT_Y_CENTER || scaleType == SCALE_TYPE_FIT_Y_LEFT
                        || scaleType == SCALE_TYPE_FIT_Y_RIGHT;
                fitX = scaleType == SCALE_TYPE_FIT_X_CENTER || scaleType == SCALE_TYPE_FIT_X_TOP
                        || scaleType == SCALE_TYPE_FIT_X_BOTTOM;
            }

            boolean crop = scaleType == SCALE_TYPE_CROP_CENTER
                    || scaleType == SCALE_TYPE_CROP_START
                    || scaleType == SCALE_TYPE_CROP_END;
            boolean horizontalCenter = scaleType == SCALE_TYPE_FIT_Y_CENTER
                    || scaleType == SCALE_TYPE_FIT_X_CENTER
                    || scaleType == SCALE_TYPE_FIT_XY
                    || scaleType == SCALE_TYPE_FIT_INSIDE || scaleType == SCALE_TYPE_CROP_CENTER;
            boolean alignLeft = scaleType == SCALE_TYPE_FIT_Y_LEFT
                    || scaleType == SCALE_TYPE_FIT_X_TOP
                    || scaleType == SCALE_TYPE_FIT_X_BOTTOM
                    || scaleType == SCALE_TYPE_CROP_START;
            boolean verticalCrop = scaleType == SCALE_TYPE_FIT_X_BOTTOM
                    || scaleType == SCALE_TYPE_FIT_Y_LEFT
                    || scaleType == SCALE_TYPE_FIT_Y_RIGHT
                    || scaleType == SCALE_TYPE_CROP_END;

            int calculatedWidth;
            int calculatedHeight;

            // Without crop, the fitted side takes the full available length and the other side is
            // capped at the available length, so the cover never leaves the area. With crop, the
            // other side is filled instead and overflows. In the 300x450 example fit gives
            // 133x200, while crop gives 200x300, which runs 100 px past the area vertically.
            if (fitY) {
                if (!crop) {
                    calculatedHeight = coverMaxHeight;
                    calculatedWidth = Math.min((int) (calculatedHeight * proportion), coverMaxWidth);
                } else {
                    calculatedWidth = coverMaxWidth;
                    calculatedHeight = (int) (calculatedWidth / proportion);
                }
            } else if (fitX) {
                if (!crop) {
                    calculatedWidth = coverMaxWidth;
                    calculatedHeight = Math.min((int) (calculatedWidth / proportion), coverMaxHeight);
                } else {
                    calculatedHeight = coverMaxHeight;
                    calculatedWidth = (int) (calculatedHeight * proportion);
                }
            } else {
                calculatedWidth = coverMaxWidth;
                calculatedHeight = coverMaxHeight;
            }

            int top;
            int left;
            int right;
            int bottom;

            if (horizontalCenter) {
                int paddingLeft = getPaddingLeft() + getBackgroundWidthLeft();
                int paddingTop = getPaddingTop() + getBackgroundWidthTop();

                // The cover is centred on both axes inside the space left after view padding and
                // background width. The 133x200 cover in a 200x200 area is shifted (200 - 133) / 2
                // = 33 px to the right.
                if (calculatedWidth == coverMaxWidth) {
                    left = paddingLeft;
                } else {
                    left = paddingLeft + (coverMaxWidth - calculatedWidth) / 2;
                }
                if (calculatedHeight == coverMaxHeight) {
                    top = paddingTop;
                } else {
                    top = paddingTop + (coverMaxHeight - calculatedHeight) / 2;
                }

                bottom = top + calculatedHeight;

                right = left + calculatedWidth;
            } else {
                if (alignLeft) {
                    left = getPaddingLeft() + getBackgroundWidthLeft();
                } else {
                    // The cover is right-aligned against the right padding and background. Without
                    // crop, it is clamped so it never starts left of the left padding. With crop
                    // it may extend past the left edge.
                    left = viewWidth - (getPaddingRight() + getBackgroundWidthRight()) - calculatedWidth;

                    if (!crop) {
                        left = Math.max(getPaddingLeft() + getBackgroundWidthLeft(), left);
                    }
                }

                right = left + calculatedWidth;

                // When verticalCrop is set, the cover is bottom-aligned, with the same clamping
                // rule as the horizontal case. Otherwise it is top-aligned.
                if (verticalCrop) {
                    top = viewHeight - (getPaddingBottom() + getBackgroundWidthBottom()) - calculatedHeight;
                    if (!crop) {
                        top = Math.max(getPaddingTop() + getBackgroundWidthTop(), top);
                    }
                } else {
                    top = getPaddingTop() + getBackgroundWidthTop();
                    //not crop - we have to check vertical limits accordingly
                    top = Math.max(getPaddingTop() + getBackgroundWidthTop(), top);
                }

                bottom = top + calculatedHeight;
            }

            rect = new Rect(left, top, right, bottom);
        }

        return rect;
    }

    private void calculateCoverDimensions(int width, int height) {
        // A zero width or height leaves the previous maximum size untouched. The setters below
        // rely on this before the first layout, while viewWidth and viewHeight are still 0.
        if (width != 0 && height != 0) {
            int paddingTop = getPaddingTop() + additionalPaddingTop;
            int paddingBottom = getPaddingBottom() + additionalPaddingBottom;

            int paddingLeft = getPaddingLeft() + additionalPaddingLeft;
            int paddingRight = getPaddingRight() + additionalPaddingRight;

            // Space is reserved for view padding plus the outline, background and indicator
            // offsets. Example: width 300, view padding 10 and additional padding 8 on each side
            // gives 300 - 18 - 18 = 264.
            coverMaxWidth = width - paddingLeft - paddingRight;
            coverMaxHeight = height - paddingTop - paddingBottom;
        }
    }

    private void calculateIndicatorDestRect(Rect destRect) {
        // Indicators are placed relative to the outer edge of the outline. The new and extract
        // indicators move up and left by their offsets, and the last-read indicator moves right by
        // its padding. The cloud indicator is anchored to the right edge and moves right by its
        // offset.
        int newLeft = destRect.left - outlineWidth - newIndicatorOffsetLeft;
        int newTop = destRect.top - outlineWidth - newIndicatorOffsetTop;
        newIndicatorDestRect = new Rect(newLeft, newTop, newLeft + newIndicatorWidth,
                newTop + newIndicatorHeight);

        int extractLeft = destRect.left - outlineWidth - extractIndicatorOffsetLeft;
        int extractTop = destRect.top - outlineWidth - extractIndicatorOffsetTop;
        extractIndicatorDestRect = new Rect(extractLeft, extractTop, extractLeft + extractIndicatorWidth,
                extractTop + extractIndicatorHeight);

        int lastReadLeft = destRect.left - outlineWidth + lastReadIndicatorPaddingLeft;
        int lastReadTop = destRect.top - outlineWidth - lastReadIndicatorOffsetTop;
        lastReadIndicatorDestRect = new Rect(lastReadLeft, lastReadTop, lastReadLeft + lastReadIndicatorWidth,
                lastReadTop + lastReadIndicatorHeight);

        int cloudLeft = destRect.right + outlineWidth - cloudIndicatorWidth + cloudIndicatorOffsetRight;
        int cloudTop = destRect.top - outlineWidth - cloudIndicatorOffsetTop;
        cloudIndicatorDestRect = new Rect(cloudLeft, cloudTop, cloudLeft + cloudIndicatorWidth,
                cloudTop + cloudIndicatorHeight);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, Rect destRect) {
        // The bitmap is wrapped in a new drawable on every call so the colour filter and bounds go
        // through the same path as the other drawables.
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawDrawable(canvas, drawable, destRect);
    }

    private void drawCoverBackground(Canvas canvas, Rect coverDestRect) {
        if (backgroundImage != null) {
            // The background grows the cover rect by the outline plus a separate width on each
            // side.
            Rect backgroundDestRect = new Rect(
                    coverDestRect.left - outlineWidth - backgroundWidthLeft,
                    coverDestRect.top - outlineWidth - backgroundWidthTop,
                    coverDestRect.right + outlineWidth + backgroundWidthRight,
                    coverDestRect.bottom + outlineWidth + backgroundWidthBottom);
            drawDrawable(canvas, backgroundImage, backgroundDestRect);
        }
    }

    private void drawCoverOutline(Canvas canvas, Rect coverDestRect) {
        if (outlinePaint != null) {
            Rect outlineDestRect = new Rect(coverDestRect.left - outlineWidth,
                    coverDestRect.top - outlineWidth,
                    coverDestRect.right + outlineWidth,
                    coverDestRect.bottom + outlineWidth);
            canvas.drawRect(outlineDestRect, outlinePaint);
        }
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, Rect destRect) {
        if (drawable != null && destRect != null && canvas != null) {
            // A null filter leaves whatever filter the drawable already carries. Background and
            // indicator drawables are reused across draws, so an earlier filter stays on them.
            if (colorFilter != null) {
                drawable.setColorFilter(colorFilter);
            }
            drawable.setDither(true);
            drawable.setBounds(destRect);
            drawable.draw(canvas);
        }
    }

    private void drawIndicatorDrawable(Canvas canvas, Drawable drawable, Rect destRect) {
        if (drawable != null && destRect != null && canvas != null) {
            if (colorFilter != null) {
                drawable.setColorFilter(colorFilter);
            }
            drawable.setDither(true);
            drawable.setBounds(destRect);
            drawable.draw(canvas);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setTextSize(21);
            Path path = new Path();

            path.moveTo((int)(destRect.width()/2.6), (int)(destRect.height()/1.35));
            path.lineTo(destRect.width(), destRect.top);
            canvas.drawTextOnPath("New", path, 0, 0, paint);
        }
    }

    private void drawMultiSelectionOverlay(Canvas canvas, Rect coverDestRect) {
        // The selection overlay is only drawn when a background image is configured.
        if (backgroundImage != null) {
            Paint coverOverlayPaint = new Paint();
            coverOverlayPaint.setColor(this.getContext().getResources().getColor(R.color.black_alpha_20));
            canvas.drawRect(coverDestRect, coverOverlayPaint);
        }
    }

    public int getBackgroundWidthBottom() {
        return backgroundWidthBottom;
    }

    public void setBackgroundWidthBottom(int backgroundWidthBottom) {
        this.backgroundWidthBottom = backgroundWidthBottom;
        // Recomputes the cover bounds for the current size. additionalPadding values set in init()
        // are not recomputed here.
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

    private void init(AttributeSet attrs) {
        indicatorTypeface = Typeface.create("fira_regular", Typeface.NORMAL);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CoverImageView);

        newIndicatorWidth = ta.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_width, 0);
        newIndicatorHeight = ta.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_height, 0);
        newIndicatorOffsetLeft = ta.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_offset_left, 0);
        newIndicatorOffsetTop = ta.getDimensionPixelSize(R.styleable.CoverImageView_new_indicator_offset_top, 0);

        extractIndicatorWidth = ta.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_width, 0);
        extractIndicatorHeight = ta.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_height, 0);
        extractIndicatorOffsetLeft = ta.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_offset_left, 0);
        extractIndicatorOffsetTop = ta.getDimensionPixelSize(R.styleable.CoverImageView_extract_indicator_offset_top, 0);

        lastReadIndicatorWidth = ta.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_width, 0);
        lastReadIndicatorHeight = ta.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_height, 0);
        lastReadIndicatorOffsetTop = ta.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_offset_top, 0);
        lastReadIndicatorPaddingLeft = ta.getDimensionPixelSize(R.styleable.CoverImageView_lastread_indicator_padding_left, 0);

        cloudIndicatorWidth = ta.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_width, 0);
        cloudIndicatorHeight = ta.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_height, 0);
        cloudIndicatorOffsetTop = ta.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_offset_top, 0);
        cloudIndicatorOffsetRight = ta.getDimensionPixelSize(R.styleable.CoverImageView_cloud_indicator_offset_right, 0);

        lastReadIndicator = ta.getDrawable(R.styleable.CoverImageView_lastread_indicator_drawable);
        cloudIndicator = ta.getDrawable(R.styleable.CoverImageView_cloud_indicator_drawable);

        outlineWidth = ta.getDimensionPixelSize(R.styleable.CoverImageView_outline_width, 0);

        // check if the outline color attribute is set
        int coverOutlineColor = ta.getColor(R.styleable.CoverImageView_outline_color, -1);
        if (ta.hasValue(R.styleable.CoverImageView_outline_color)) {
            outlinePaint = new Paint();
            outlinePaint.setColor(coverOutlineColor);
        } else {
            outlinePaint = null;
        }

        // check if the pressed state overlay color attribute is set
        int pressedStateOverlayColor = ta.getColor(R.styleable.CoverImageView_pressed_overlay_color, -1);
        if (ta.hasValue(R.styleable.CoverImageView_pressed_overlay_color)) {
            pressedStatePaint = new Paint();
            pressedStatePaint.setColor(pressedStateOverlayColor);
        } else {
            pressedStatePaint = null;
        }

        // The attribute value must use the SCALE_TYPE numbers declared above. The default is
        // SCALE_TYPE_FIT_X_BOTTOM.
        scaleType = ta.getInt(R.styleable.CoverImageView_scaleType, SCALE_TYPE_FIT_X_BOTTOM);

        backgroundImage = ta.getDrawable(R.styleable.CoverImageView_background_image);
        backgroundWidthLeft = ta.getDimensionPixelSize(R.styleable.CoverImageView_background_width_left, 0);
        backgroundWidthRight = ta.getDimensionPixelSize(R.styleable.CoverImageView_background_width_right, 0);
        backgroundWidthTop = ta.getDimensionPixelSize(R.styleable.CoverImageView_background_width_top, 0);
        backgroundWidthBottom = ta.getDimensionPixelSize(R.styleable.CoverImageView_background_width_bottom, 0);

        // All attribute reads must happen before this call, because the TypedArray must not be
        // used after recycling.
        ta.recycle();

        coverImageViewGestureListener = new CoverImageViewGestureListener();
        gestureScanner = new GestureDetector(getContext(), coverImageViewGestureListener);

        // precalculate padding depending on indicator positions
        additionalPaddingLeft = outlineWidth + Math.max(newIndicatorOffsetLeft, backgroundWidthLeft);
        additionalPaddingRight = outlineWidth + Math.max(cloudIndicatorOffsetRight, backgroundWidthRight);
        additionalPaddingTop = outlineWidth + Math.max(backgroundWidthTop, Math.max(
                        Math.max(newIndicatorOffsetTop, lastReadIndicatorOffsetTop),
                        cloudIndicatorOffsetTop)
        );
        additionalPaddingBottom = outlineWidth + backgroundWidthBottom;
    }

    private void initialize(int coverType, CoverImageProvider<Bitmap> imageProvider,
                            boolean isThumbnail, boolean isSelected, boolean drawDefaultCover,
                            String firstLineText, String secondLineText, boolean isNew,
                            boolean isBookmarked, boolean isInCloud, int category, boolean shouldBlur) {

        this.defaultCoverType = category;

        // minimal intialization before calling postInvalidate()
        this.coverType = coverType;
        this.imageProvider = imageProvider;
        this.isThumbnail = isThumbnail;
        this.drawDefaultCover = drawDefaultCover;
        this.defaultCoverFirstLineText = firstLineText;
        this.defaultCoverSecondLineText = secondLineText;
        // Clearing the rect forces onDraw to lay out the new cover. Resetting the failure counter
        // lets the new content be requested again.
        coverDestRect = null;
        imageLoadFailCounter = 0;
        this.isSelected = isSelected;

        // common properties for all cover types
        this.isInCloud = isInCloud;
        this.isNew = isNew;
        this.isBookmarked = isBookmarked;
        this.shouldBlur = shouldBlur;

        // recycle default bitmap
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }

        // instantiate default thumbnail provider
        if (defaultCoverProvider == null) {
            defaultCoverProvider = new DeliverableDefaultCover(this.getContext(), category);
        } else {
            defaultCoverProvider.setCoverType(this.getContext(), category);
        }

        // postInvalidate() may be called from any thread, and the draw it schedules fetches the
        // new cover.
        postInvalidate();
    }

    /**
     * Initializes the CoverImageView widget for displaying a cover of the type book in a shelf.
     *
     * @param imageProvider        A {@link CoverImageProvider} for asynchronously loading the cover image
     * @param bookUri              The URI for loading the covers image
     * @param publishingType       The {@link PublishingType} of the book
     * @param isNew                True if the book has not been read yet.
     * @param isBookmarked         True if the book should be marked as last read book in the shelf.
     * @param isInCloud            True if the book is only available in the cloud and must be downloaded to be used.
     * @param drawDefaultCover     True if a default thumbnail should be drawn each time the image provider
     *                             does not return a Bitmap.
     * @param thumbnailCoverWidth  The width for the default thumbnail
     * @param thumbnailCoverHeight the height for the default thumbnail
     */
    public void initializeForBookThumbnail(CoverImageProvider<Bitmap> imageProvider,
                                           String bookUri, PublishingType publishingType, boolean isNew, boolean isBookmarked,
                                           boolean isInCloud, boolean drawDefaultCover, int thumbnailCoverWidth, int thumbnailCoverHeight) {
        this.bookUri = bookUri;

        this.publishingType = publishingType;
        if (publishingType == PublishingType.EXTRACT) {
            isExtract = true;
        } else {
            isExtract = false;
        }

        this.defaultThumbnailWidth = thumbnailCoverWidth;
        this.defaultThumbnailHeight = thumbnailCoverHeight;
        initialize(COVER_TYPE_BOOK, imageProvider, true, false, drawDefaultCover, null, null, isNew, isBookmarked, isInCloud, CoverImageView.COVER_TYPE_BOOK, false);
    }

    /**
     * Initializes the CoverImageView widget for displaying music releases in else than the shelf overview.
     *
     * @param imageProvider               A {@link CoverImageProvider} for asynchronously loading the cover image
     * @param releaseUri                  The URI for loading the covers image
     * @param localContentLocation        The local content storage location that contains the release
     * @param isNew                       True if the release has not been played yet.
     * @param isInCloud                   True if the release is only available in the cloud and must be downloaded to be used.
     * @param isBookmarked                Generic flag that can be used for example to mark favourites in the music library.
     * @param drawDefaultCover            True if a default thumbnail should be drawn each time the image provider
     *                                    does not return a Bitmap.
     * @param defaultCoverFirstLineText   String that should be displayed on the first line of the default Bitmap
     * @param defaultCoverSecondLineText  String that should be displayed on the second line of the default Bitmap
     * @param isSelected                  True if the widget should be initialized to a selected state (default is false)
     */
    public void initializeForMusicCover(CoverImageProvider<Bitmap> imageProvider, String releaseUri, LocalContentLocation localContentLocation,
                                        boolean isNew, boolean isInCloud, boolean isBookmarked, boolean drawDefaultCover, String defaultCoverFirstLineText,
                                        String defaultCoverSecondLineText, boolean isSelected, boolean shouldBlur) {
        this.releaseUri = releaseUri;
        this.localContentLocation = localContentLocation;
        this.isExtract = false;
        this.shouldBlur = shouldBlur;
        initialize(COVER_TYPE_MUSIC, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, isNew, isBookmarked, isInCloud, CoverImageView.COVER_TYPE_MUSIC, shouldBlur);
    }

    /**
     * Initializes the CoverImageView widget for displaying the cover of a music shelf.
     *
     * @param imageProvider              A {@link CoverImageProvider} for asynchronously loading the cover image
     * @param musicShelf                 The {@link Shelf} instance that contains the entries for which a cover image
     *                                   should be generated
     * @param drawDefaultCover           True if a default thumbnail should be drawn each time the image provider does not
     *                                   return a Bitmap.
     * @param defaultCoverFirstLineText  String that should be displayed on the first line of the default Bitmap
     * @param defaultCoverSecondLineText String that should be displayed on the second line of the default Bitmap
     * @param isSelected                 True if the widget should be initialized to a selected state (default is false)
     */
    public void initializeForMusicShelfCover(CoverImageProvider<Bitmap> imageProvider,
                                             Shelf musicShelf, boolean drawDefaultCover, String defaultCoverFirstLineText, String defaultCoverSecondLineText,
                                             boolean isSelected) {

        this.musicShelf = musicShelf;
        this.isExtract = false;
        initialize(COVER_TYPE_SHELF_MUSIC, imageProvider, false, isSelected, drawDefaultCover, defaultCoverFirstLineText, defaultCoverSecondLineText, false, false, false, CoverImageView.COVER_TYPE_MUSIC, false);
    }

    /**
     * Initializes the CoverImageView widget for displaying a music cover in a music shelf.
     *
     * @param imageProvider          A {@link CoverImageProvider} for asynchronously loading the cover image
     * @param releaseUri             The URI for loading the covers image
     * @param localContentLocation   The local content storage location that contains the release
     * @param isNew                  True if the release has not been played yet.
     * @param isInCloud              True if the release is only available in the cloud and must be downloaded to be used.
     * @param drawDefaultCover       True if a default thumbnail should be drawn each time the image provider
     *                               does not return a Bitmap.
     * @param defaultThumbnailWidth  The width for the default thumbnail
     * @param defaultThumbnailHeight the height for the default thumbnail
     */
    public void initializeForMusicThumbnail(CoverImageProvider<Bitmap> imageProvider, String releaseUri, LocalContentLocation localContentLocation,
                                            boolean isNew, boolean isInCloud, boolean drawDefaultCover, int defaultThumbnailWidth, int defaultThumbnailHeight) {
        this.releaseUri = releaseUri;
        this.localContentLocation = localContentLocation;
        this.isExtract = false;
        this.defaultThumbnailWidth = defaultThumbnailWidth;
        this.defaultThumbnailHeight = defaultThumbnailHeight;
        initialize(COVER_TYPE_MUSIC, imageProvider, true, false, drawDefaultCover, null, null, isNew, false, isInCloud, CoverImageView.COVER_TYPE_MUSIC, false);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Only the local flag changes. No redraw is requested and View's own selected state is not
        // updated, so callers must invalidate themselves.
        this.isSelected = isSelected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // try to retrieve the image bitmap
        if (imageProvider == null) {
            coverBitmap = null;
        } else {
            // The provider is polled on every draw until three load failures have been reported.
            // After that, only the default cover is used until initialize() resets the counter.
            if (imageLoadFailCounter < imageLoadFailCounterThreshold) {
                coverBitmap = retrieveBitmapFromCoverImapeProvider(true);
            } else {
                coverBitmap = null;
            }
        }

        // if the image is not available and a default thumbnail should be drawn
        if ((coverBitmap == null || coverBitmap.isRecycled()) && drawDefaultCover) {
            if (defaultBitmap == null || defaultBitmap.isRecycled()) {
                if (isThumbnail) {
                    defaultBitmap = DeliverableDefaultCoverThumbnail.drawBitmap(getContext(), null, coverMaxWidth, coverMaxHeight, defaultCoverType);
                } else {
                    defaultBitmap = defaultCoverProvider.drawBitmap(
                            getContext(), defaultCoverFirstLineText, defaultCoverSecondLineText,
                            null, coverMaxWidth, coverMaxHeight);
                }
            }
            coverBitmap = defaultBitmap;
        }

        // draw the bitmap if one is available
        if (coverBitmap != null && !coverBitmap.isRecycled()) {

            // The rect is computed on the first draw after initialize() and again after an image
            // has loaded. isCoverLoaded is never cleared here, so from then on the rect is
            // recomputed on every draw.
            if (coverDestRect == null || isCoverLoaded) {
                // calculate image size only at beginning or after the image has been loaded
                coverDestRect = calculateCoverDestRect(coverBitmap.getWidth(), coverBitmap.getHeight());
                calculateIndicatorDestRect(coverDestRect);
            }

            // draw things around the image first
            drawCoverBackground(canvas, coverDestRect);
            drawCoverOutline(canvas, coverDestRect);

            // draw image
            drawBitmap(canvas, coverBitmap, coverDestRect);

            // draw pressed state highlighting on top of image
            if (state == STATE_PRESSED && pressedStatePaint != null) {
                canvas.drawRect(coverDestRect, pressedStatePaint);
            }

            // draw at most one flag: extract, last read or new
            if (isExtract) {
                // draw extract flag in library
                drawIndicator(canvas, extractIndicatorDestRect, extractIndicatorWidth, extractIndicatorHeight, R.string.content_flag_extract);
            } else if (isBookmarked) {
                // draw last read flag in library
                drawDrawable(canvas, lastReadIndicator, lastReadIndicatorDestRect);
            } else if (isNew) {
                // draw new flag in library
                drawIndicator(canvas, newIndicatorDestRect, newIndicatorWidth, newIndicatorHeight, R.string.content_flag_new);
            }
            if (isInCloud) {
                // cloud indicator is drawn in addition to the flags
                drawDrawable(canvas, cloudIndicator, cloudIndicatorDestRect);
            }
            // draw multi-selection state highlighting on top of image
            if (isSelected) {
                drawMultiSelectionOverlay(canvas, coverDestRect);
            }
        }
    }

    /**
     * The canvas is clipped to the indicator rect, grown by 1 px on each side, and then rotated
     * -45 degrees about its centre. This draws a diagonal band across the corner. save() and
     * restore() keep the clip and rotation from leaking into later drawing.
     */
    private void drawIndicator(Canvas canvas, Rect rect, int width, int height, int txt) {
        canvas.save();
        Rect newRect = new Rect(rect.left - 1, rect.top - 1, rect.right + 1, rect.bottom + 1);
        canvas.clipRect(newRect);
        canvas.rotate(-45, rect.centerX(), rect.centerY());

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.UI_branding_color));
        paint.setStyle(Paint.Style.FILL);

        // The band reaches width / 2 past both sides so it still covers the clipped corner after
        // rotation. For a 60x60 rect it spans left - 30 to right + 30 and top + 7 to bottom - 30.
        Rect flagRect = new Rect(rect.left - (width / 2), rect.top + (height / 8), rect.right + (width / 2), rect.bottom - (height / 2));
        canvas.drawRect(flagRect, paint);

        String text = getResources().getString(txt);
        Paint txtPaint = new Paint();
        txtPaint.setColor(getResources().getColor(R.color.UI_white));
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        float fontSize = getResources().getDimension(R.dimen.text_size_normal) / 1.5f;
        // Labels longer than six characters get a font two thirds the normal indicator size, so
        // they fit the band.
        if (text.length() > 6) {
            fontSize = fontSize / 1.5f;
        }
        txtPaint.setTextSize(fontSize);
        txtPaint.setTypeface(indicatorTypeface);
        // The text is centred horizontally at rect.left + width / 2. Adding fontSize / 3 to the
        // band's vertical middle moves the baseline down, so the glyphs appear roughly centred.
        canvas.drawText(text, rect.left + (width / 2), flagRect.bottom - (flagRect.height() / 2) + (fontSize) / 3, txtPaint);
        canvas.restore();
    }

    @Override
    public void onImageLoaded() {
        // The flag tells onDraw to recompute the cover rect for the newly available bitmap.
        isCoverLoaded = true;
        postInvalidate();
    }

    @Override
    public void onImageLoadingFailed() {
        // No redraw is triggered here. The counter is checked on the next draw, and only
        // initialize() resets it.
        imageLoadFailCounter++;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = right - left;
        this.viewHeight = bottom - top;
        // The maximum cover size depends on the view size, so it is recomputed on every layout.
        this.calculateCoverDimensions(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events go to the detector and to the custom state tracking. The result of the state
        // tracking is returned, so touches inside the cover are consumed.
        gestureScanner.onTouchEvent(event);
        return coverImageViewGestureListener.onTouchEvent(event);
    }

    private Bitmap retrieveBitmapFromCoverImapeProvider(boolean shouldScale) {
        Bitmap bitmap = null;

        Resources res = this.getContext().getResources();

        // depending on the coverType, execute the corresponding getImageFor[...]() method from
        // CoverImageProvider
        if (coverType == COVER_TYPE_MUSIC && localContentLocation != null && releaseUri != null) {
            if (shouldScale) {
                // Passing this as the listener makes the provider report back through
                // onImageLoaded() or onImageLoadingFailed(). The scaled request asks for a 350x350
                // bitmap in RGB_565.
                bitmap = imageProvider.getImageForRelease(releaseUri, localContentLocation, this,
                        350, 350, Bitmap.Config.RGB_565);
            } else {
                bitmap = imageProvider.getImageForRelease(releaseUri, localContentLocation, this);
            }
        } else if (coverType == COVER_TYPE_SHELF_MUSIC && musicShelf != null) {
            bitmap = imageProvider.getImageForAudioShelf(musicShelf, this,
                    res.getDimensionPixelSize(R.dimen.shelf_overview_grid_cover_spacing), res.getColor(R.color.transparent));

        }
        return bitmap;
    }

    /**
     * Sets the {@link ColorFilter} instance that will override the default color filter specified
     * in the derived drawables. If a {@link ColorFilter} is set the widgets image will be tinted
     * with the specified color every time it is drawn to the screen.
     *
     * @param colorFilter the color filter used to override the default color filter provided by the
     *                    drawables.
     * @see Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        // The new filter takes effect on the next draw.
        this.postInvalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is kept locally and not handed to View. Clicks fire only through the
        // gesture listener, and only for touches inside the drawn cover.
        this.onClickListener = onClickListener;
    }

    private class CoverImageViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onTouchEvent(MotionEvent e) {
            // remember current state to see if something has changed
            int oldState = state;

            boolean isInsideContent;
            // A touch before the first draw has no cover rect to test against, so it is treated as
            // idle.
            if (onClickListener == null || coverDestRect == null) {
                /* In this case we are not able to process the touch event and should
                 * reset the state to STATE_IDLE.
                 */
                state = STATE_IDLE;
                isInsideContent = false;
            } else {
                /* If there is an onClickListener we have to check if the MotionEvent occured inside
                 * the actual content by doing a simple coordinates check. If this is the case we
                 * change state to STATE_PRESSED and listen for MotionEvent.ACTION_DOWN / .ACTION_UP
                 * in order to fire a click event on this widget. Otherwise the event should be kept
                 * alive for other purposes and requires no further processing by this method.
                 */
                if (coverDestRect.contains((int) e.getX(), (int) e.getY())) {
                    isInsideContent = true;
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            state = STATE_PRESSED;
                            break;
                        case MotionEvent.ACTION_UP:
                            onClickListener.onClick(CoverImageView.this);
                            state = STATE_IDLE;
                            break;
                        // A move inside the cover keeps the current state, so a press survives
                        // small finger movements.
                        case MotionEvent.ACTION_MOVE:
                            break;
                        default:
                            state = STATE_IDLE;
                            break;
                    }
                } else {
                    state = STATE_IDLE;
                    isInsideContent = false;
                }
            }

            //inform UI system to redraw and/or return
            if (state != oldState) {
                invalidate();
            }
            return isInsideContent;
        }
    }
}
