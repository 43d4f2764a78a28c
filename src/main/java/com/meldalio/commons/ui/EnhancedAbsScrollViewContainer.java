package com.meldalio.commons.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldalio.commons.logger.R;
import com.meldalio.tolino.util.ApiLevelUtils;

public class EnhancedAbsScrollViewContainer extends FrameLayout
        implements ViewGroup.OnHierarchyChangeListener {

    private final static String TAG = EnhancedAbsScrollViewContainer.class.getSimpleName();

    /** alpha value for transparency */
    private static final int ALPHA_MAX = 255;

    /** number of android API for Jelly Bean */
    private static final int JELLYBEAN_API_NUMBER = 16;

    /** the listview which will be scrolled */
    private AbsListView absListView;

    /** optional Interface for list scroll indicator page/category text */
    private EnhancedAbsScrollViewContainerController scrollViewContainerController;

    /** if this scroll view container is enabled */
    private boolean enabled;

    /** if the scroll indicator is being dragged */
    private boolean isFastScrollThumbDragging;

    /** scroll indicator visibility */
    private boolean isFastScrollThumbVisible;

    /** if list is scrolled with indicator scrolling and scrolling is complete */
    private boolean isScrollCompleted;

    /** works with onDraw */
    private ScrollFade scrollFade;

    /** handler which posts the runnable executing the fading effect of the indicator */
    private Handler handler;

    /** duration for fading of indicator */
    private int fadeDuration;

    /** delay before the indicator starts fading */
    private int showIndicatorDuration;

    /** start point for drawing of indicator */
    private int fastScrollThumbY;

    /** indicator drawable */
    private Drawable fastScrollThumb;

    /** the image of the thumb when pressed */
    private Drawable fastScrollThumbPressed;

    /** width of scroller */
    private int fastScrollThumbWidth;

    /** height of scroller */
    private int fastScrollThumbHeight;

    /** space between indicator bar and right container edge */
    private int scrollIndicatorOverlayMarginRight;

    /** extension of touch are only in x-dimension */
    private int fastScrollThumbTouchExtensionLeft;

    /** extension of touch are only in y-dimension */
    private int fastScrollThumbTouchExtensionTopBottom;

    /** the drawable of the scroll indicator overlay background */
    private Drawable scrollIndicatorOverlayBackground;

    /** the text color of the scroll indicator overlay text */
    private int scrollIndicatorOverlayTextColor;

    /** the text size of the scroll indicator overlay text */
    private int scrollIndicatorOverlayTextSize;

    /** the typeface of the scroll indicator overlay text */
    private TelekomTypeface scrollIndicatorOverlayTextTypeface;

    /** the scroll indicator overlay text view */
    private TelekomTextView overlayTextView;

    /** the width of the overlay window */
    private int scrollIndicatorOverlayWidth;

    /** the height of the overlay window */
    private int scrollIndicatorOverlayHeight;

    /** the padding left of the text view inside of the overlay window */
    private int scrollIndicatorOverlayPaddingLeft;

    /** the padding top of the text view inside of the overlay window */
    private int scrollIndicatorOverlayPaddingTop;

    /** the padding right of the text view inside of the overlay window */
    private int scrollIndicatorOverlayPaddingRight;

    /** the padding bottom of the text view inside of the overlay window */
    private int scrollIndicatorOverlayPaddingBottom;

    private boolean shouldDrawOverlay;

    private boolean isXmlParsingFinished;

    private int viewWidth;

    private int viewHeight;

    /** if list should snap to a special position after scrolling */
    private boolean isListSnappingEnabled;

    /** if the scroll indicator has changed its image bounds while fading */
    private boolean isFastScrollThumbBoundsChanged = true;

    /** header for current scrolling position */
    private TelekomTextView categoryHeader;

    private LinearLayout linearLayout;

    private AbsListView.OnScrollListener additionalScrollListener;

    public EnhancedAbsScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EnhancedAbsScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void cancelFling() {
        // A synthetic cancel stops any fling or touch sequence in progress before the thumb drag
        // moves the selection. The event is recycled because it came from the pool.
        MotionEvent cancelFling = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        absListView.onTouchEvent(cancelFling);
        cancelFling.recycle();
    }

    private void createOverlayTextView() {

        // Does nothing until the attributes are parsed.
        if (isXmlParsingFinished) {

            // remove the previous linearlayout each time the overlayTextView has been changed
            if (linearLayout != null) {
                // Only one overlay layout is kept. Removing it and adding it again also moves it
                // to the end of the child list, so it draws above any child added since.
                removeView(linearLayout);
            }

            linearLayout = new LinearLayout(getContext());

            linearLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            linearLayout.setVisibility(View.GONE);

            LayoutParams layoutparams = new LayoutParams(scrollIndicatorOverlayWidth, scrollIndicatorOverlayHeight);

            layoutparams.gravity = Gravity.RIGHT | Gravity.TOP;

            // Container padding is subtracted because FrameLayout adds it back. The overlay then
            // ends scrollIndicatorOverlayMarginRight pixels from the outer edge. For example, a
            // margin of 40 with padding 8 gives 32.
            layoutparams.rightMargin = scrollIndicatorOverlayMarginRight - getPaddingRight();

            linearLayout.setLayoutParams(layoutparams);

            overlayTextView = new TelekomTextView(getContext());

            overlayTextView.setBackgroundColor(getResources().getColor(R.color.UI_branding_color));

            // always reset padding
            overlayTextView.setPadding(scrollIndicatorOverlayPaddingLeft,
                    scrollIndicatorOverlayPaddingTop, scrollIndicatorOverlayPaddingRight,
                    scrollIndicatorOverlayPaddingBottom);

            overlayTextView.setTextSize(scrollIndicatorOverlayTextSize);
            overlayTextView.setTextColor(scrollIndicatorOverlayTextColor);
            overlayTextView.setTelekomTypeface(scrollIndicatorOverlayTextTypeface, getContext());


            // optimization
            overlayTextView.setDrawingCacheEnabled(false);
            overlayTextView.setGravity(Gravity.CENTER);
            TextPaint tp = overlayTextView.getPaint();
            tp.setDither(true);
            tp.setAntiAlias(true);

            LinearLayout.LayoutParams textView_layout_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    scrollIndicatorOverlayHeight);

            textView_layout_params.gravity = Gravity.CENTER_VERTICAL;

            overlayTextView.setLayoutParams(textView_layout_params);

            // The text view sits inside the LinearLayout rather than directly in this container.
            // The hierarchy listener therefore does not take it for the category header.
            linearLayout.addView(overlayTextView);

            //arrow
            ImageView arrowImageView = new ImageView(getContext());

            int arrowSize = getResources().getDimensionPixelSize(R.dimen.arrow_size);

            LinearLayout.LayoutParams imageView_layout_params = new LinearLayout.LayoutParams(arrowSize, arrowSize);

            arrowImageView.setLayoutParams(imageView_layout_params);

            // setBackground exists only from Jelly Bean on; older levels need
            // setBackgroundDrawable.
            if (ApiLevelUtils.isSdkLowerThanJellyBean()) {
                arrowImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.triangle));
            } else {
                // new method
                arrowImageView.setBackground(getResources().getDrawable(R.drawable.triangle));
            }


            arrowImageView.setRotation(90);

            // center the rotated arrow vertically
            LinearLayout.LayoutParams lin_layoutparams = ((LinearLayout.LayoutParams) arrowImageView.getLayoutParams());

            lin_layoutparams.gravity = Gravity.CENTER_VERTICAL;

            arrowImageView.setLayoutParams(lin_layoutparams);

            linearLayout.addView(arrowImageView);

            // ready to insert overlayTextView into layout
            addView(linearLayout);
        }
    }

    /**
     * Custom draw for scroll indicator
     */
    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the thumb is painted over the list.
        super.draw(canvas);

        /* if list is scrolled Thumb will be visible and canvas is translated in y-dimension so that the indicator
         * is scrolled over the list */
        if (isFastScrollThumbVisible) {

            int alpha = -1;

            /* Don't waste our time if we aren't fading */
            if (scrollFade.isStarted && fastScrollThumb != null) {
                alpha = scrollFade.getAlpha();

                // Below half of full alpha the drawables get twice the fade alpha, so the thumb
                // stays at its last alpha for the first half of the fade and then falls to zero.
                // For example, a fade alpha of 100 gives a drawable alpha of 200.
                if (alpha < 127) {
                    fastScrollThumb.setAlpha(alpha * 2);
                    if (fastScrollThumbPressed != null) {
                        fastScrollThumbPressed.setAlpha(alpha * 2);
                    }
                }

                // The thumb also narrows toward the right edge as alpha drops. For example, a
                // width of 40 at alpha 51 gives left = viewWidth - 8. The multiply happens before
                // the divide, so integer division does not round the width to zero too early.
                int left = viewWidth - fastScrollThumbWidth * alpha / ALPHA_MAX;
                fastScrollThumb.setBounds(left, 0, viewWidth, fastScrollThumbHeight);
                if (fastScrollThumbPressed != null) {
                    fastScrollThumbPressed.setBounds(left, 0, viewWidth, fastScrollThumbHeight);
                }
                // Marks the bounds as narrowed, so the next onScroll restores the full thumb width
                // once.
                isFastScrollThumbBoundsChanged = true;
            }

            if (fastScrollThumb != null) {
                // Thumb bounds are kept at top 0 and placed by translating the canvas. The
                // translation is undone so later drawing is not offset.
                canvas.translate(0, fastScrollThumbY);

                if (isFastScrollThumbDragging && fastScrollThumbPressed != null) {
                    fastScrollThumbPressed.draw(canvas);
                } else {
                    fastScrollThumb.draw(canvas);
                }

                canvas.translate(0, -fastScrollThumbY);
            }

            // translation of overlayTextView
            if (isFastScrollThumbDragging && shouldDrawOverlay) {

                // get layout parameters
                FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

                // new position for overlayTextView
                layoutparams.topMargin = (int) (fastScrollThumbY - getPaddingTop() + ((float) (fastScrollThumbHeight -
                        linearLayout.getHeight()) / 2));

                // set right padding regarding padding of listView
                layoutparams.rightMargin = scrollIndicatorOverlayMarginRight - getPaddingRight();

                linearLayout.setLayoutParams(layoutparams);

                linearLayout.setVisibility(View.VISIBLE);


                // Invalidating the thumb area from inside draw asks for another frame. This keeps
                // the thumb and the fade advancing without any other timer.
                invalidate(viewWidth - fastScrollThumbWidth, fastScrollThumbY, viewWidth,
                        fastScrollThumbY + fastScrollThumbHeight);
            } else if (alpha == 0) {
                scrollFade.isStarted = false;

                // remove overlayTextView
                linearLayout.setVisibility(View.GONE);

                removeThumb();
            } else {
                linearLayout.setVisibility(View.GONE);

                invalidate(viewWidth - fastScrollThumbWidth, fastScrollThumbY, viewWidth,
                        fastScrollThumbY + fastScrollThumbHeight);
            }

        } // end if(isFastScrollThumbVisible)

    }

    /**
     * get TextView for list header which sticky over listView

     * @return the category header text view
     */
    public TextView getCategoryHeader() {
        return categoryHeader;
    }

    /**
     * Get duration for fade
     * @return duration in ms
     */
    public int getFadeDuration() {
        return fadeDuration;
    }

    /**
     * Set duration for fade in ms
     * @param duration in ms
     */
    public void setFadeDuration(int duration) {
        // Non-positive values are ignored, because this value divides in ScrollFade.getAlpha.
        if (duration > 0) {
            fadeDuration = duration;
        }
    }

    public Drawable getFastScrollThumb() {
        return fastScrollThumb;
    }

    /**
     * Get Height of scroll thumb indicator. Default will be the drawable height
     * @return height of indicator. All dimensions in pixel.
     */
    public int getFastScrollThumbHeight() {
        return fastScrollThumbHeight;
    }

    /**
     * Set height of scroll thumb indicator. Default will be the drawable height
     * All dimensions in pixel.
     * @param fastScrollThumbHeight set the height of indicator
     */
    public void setFastScrollThumbHeight(int fastScrollThumbHeight) {
        if (fastScrollThumbHeight > 0) {
            this.fastScrollThumbHeight = fastScrollThumbHeight;
            setFastScrollThumbBounds();
        }
    }

    public Drawable getFastScrollThumbPressed() {
        return fastScrollThumbPressed;
    }

    /**
     * Get fast scrollbar indicator extension of touch area in horizontal direction
     * All dimensions in pixel.
     * @return width extension in left direction of indicator
     */
    public int getFastScrollThumbTouchExtensionLeft() {
        return fastScrollThumbTouchExtensionLeft;
    }

    /**
     * Set fast scrollbar indicator extension of touch area in horizontal direction
     * All dimensions in pixel.
     * @param fastScrollThumbTouchExtensionLeft width extension in left direction of indicator
     */
    public void setFastScrollThumbTouchExtensionLeft(int fastScrollThumbTouchExtensionLeft) {
        // Zero and positive values are accepted; negative ones are ignored.
        if (fastScrollThumbTouchExtensionLeft > -1) {
            this.fastScrollThumbTouchExtensionLeft = fastScrollThumbTouchExtensionLeft;
        }
    }

    /**
     * Get fast scrollbar indicator extension of touch area in vertical direction
     * All dimensions in pixel.
     * @return height extension in top and bottom direction of indicator
     */
    public int getFastScrollThumbTouchExtensionTopBottom() {
        return fastScrollThumbTouchExtensionTopBottom;
    }

    /**
     * Set fast scrollbar indicator extension of touch area in vertical direction
     * All dimensions in pixel.
     * @param fastScrollThumbTouchExtensionTopBottom height extension in top and bottom direction of indicator
     */
    public void setFastScrollThumbTouchExtensionTopBottom(int fastScrollThumbTouchExtensionTopBottom) {
        if (fastScrollThumbTouchExtensionTopBottom > -1) {
            this.fastScrollThumbTouchExtensionTopBottom = fastScrollThumbTouchExtensionTopBottom;
        }
    }

    public int getFastScrollThumbWidth() {
        return fastScrollThumbWidth;
    }

    /**
     * Set fast scrollbar indicator width
     * All dimensions in pixel.
     * @param fastScrollThumbWidth width of indicator
     */
    public void setFastScrollThumbWidth(int fastScrollThumbWidth) {
        if (fastScrollThumbWidth > 0) {
            this.fastScrollThumbWidth = fastScrollThumbWidth;
            setFastScrollThumbBounds();
        }
    }

    /**
     * read the xml attributes and apply them to this object
     */
    private void getParameterFromXML(Context context, AttributeSet attributeSet) {

        // Both constructors need attributes, so the view can only be created from XML or with an
        // AttributeSet.
        if (attributeSet == null) {
            throw new IllegalArgumentException("Attributes are missing, please check"
                    + " your xml declaration");
        }

        TypedArray a = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.EnhancedAbsScrollViewContainer);

        /* Indicator values */
        fastScrollThumbWidth = a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width and height default to WRAP_CONTENT and must be read before the drawables are set.
        // The drawable setters replace WRAP_CONTENT with the drawable's intrinsic size.
        fastScrollThumbHeight = a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A missing resource gives -1, which leaves the thumb drawable null.
        setFastScrollThumbImageResource(a.getResourceId(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorImage, -1));
        setFastScrollThumbPressedImageResource(a.getResourceId(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorImagePressed, -1));
        fastScrollThumbTouchExtensionLeft = a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorTouchExtensionLeft, 0);
        fastScrollThumbTouchExtensionTopBottom = a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorTouchExtensionTopBottom, ViewGroup.LayoutParams.WRAP_CONTENT);

        /* ScrollIndicatorOverlay */
        setScrollIndicatorOverlayBackgroundImageResource(a.getResourceId(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayImage, -1));
        setScrollIndicatorOverlayWidth(a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayWidth, -1));
        setScrollIndicatorOverlayHeight(a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayHeight, -1));
        setScrollIndicatorOverlayMarginRight(a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayMarginRight, 0));
        setScrollIndicatorOverlayPadding(a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayPaddingLeft, -1),
                a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayPaddingTop, -1),
                a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayPaddingRight, -1),
                a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayPaddingBottom, -1));
        setScrollIndicatorOverlayTextSize(a.getDimensionPixelSize(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayTextSize, -1));
        setScrollIndicatorOverlayTextColor(a.getColor(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayTextColor, Color.WHITE));
        final TelekomTypeface scrollIndicatorOverlayTextTypeface =
                TelekomTypeface.getTelekomTypefaceById(a.getInt(R.styleable.EnhancedAbsScrollViewContainer_scrollIndicatorOverlayTextTypeface,
                        TelekomTypeface.GUEDA_NOR.getId()));
        setScrollIndicatorOverlayTextTypeface(scrollIndicatorOverlayTextTypeface);

        /* Delay values */
        fadeDuration = a.getInt(R.styleable.EnhancedAbsScrollViewContainer_fadeDuration, 1);
        showIndicatorDuration = a.getInt(R.styleable.EnhancedAbsScrollViewContainer_showIndicatorDuration, 1);

        /* Snapping */
        isListSnappingEnabled = a.getBoolean(R.styleable.EnhancedAbsScrollViewContainer_isListSnappingEnabled, false);

        a.recycle();

        // Set last, so the setters above do not build the overlay once per attribute. init builds
        // it once afterwards.
        this.isXmlParsingFinished = true;
    }

    /**
     * Get drawable for Scroll indicator overlay background
     * @return background is null or drawable
     */
    public Drawable getScrollIndicatorOverlayBackground() {
        return scrollIndicatorOverlayBackground;
    }

    /**
     * Get height in pixel for scroll indicator overlay text view
     * All dimensions in pixel
     * @return height
     */
    public int getScrollIndicatorOverlayHeight() {
        return scrollIndicatorOverlayHeight;
    }

    /**
     * Set height in pixel for scroll indicator overlay text view
     * All dimensions in pixel
     * @param scrollIndicatorOverlayHeight scrollIndicatorOverlayHeight of the text view
     */
    public void setScrollIndicatorOverlayHeight(int scrollIndicatorOverlayHeight) {
        // Negative heights mean WRAP_CONTENT.
        this.scrollIndicatorOverlayHeight = scrollIndicatorOverlayHeight < 0 ? LayoutParams.WRAP_CONTENT
                : scrollIndicatorOverlayHeight;
        createOverlayTextView();
    }

    /**
     * Get scroll indicator overlay margin from the right edge
     */
    public int getScrollIndicatorOverlayMarginRight() {
        return scrollIndicatorOverlayMarginRight;
    }

    /**
     * If scroll indicator holds an overlay text view, is the horizontal space
     * between indicator and overlay in px
     * @param spaceRight space between the indicator and overlay in px
     */
    public void setScrollIndicatorOverlayMarginRight(int spaceRight) {
        if (spaceRight > -1) {
            this.scrollIndicatorOverlayMarginRight = spaceRight;
        }
    }

    /**
     * Get padding of scroll indicator overlay text view
     */
    public int getScrollIndicatorOverlayPaddingBottom() {
        return scrollIndicatorOverlayPaddingBottom;
    }

    /**
     * Get padding of scroll indicator overlay text view
     */
    public int getScrollIndicatorOverlayPaddingLeft() {
        return scrollIndicatorOverlayPaddingLeft;
    }

    /**
     * Get padding of scroll indicator overlay text view
     */
    public int getScrollIndicatorOverlayPaddingRight() {
        return scrollIndicatorOverlayPaddingRight;
    }

    /**
     * Get padding of scroll indicator overlay text view
     */
    public int getScrollIndicatorOverlayPaddingTop() {
        return scrollIndicatorOverlayPaddingTop;
    }

    /**
     * Get color of scroll indicator overlay text view
     */
    public int getScrollIndicatorOverlayTextColor() {
        return scrollIndicatorOverlayTextColor;
    }

    /**
     * Set color of scroll indicator overlay text view
     * @param scrollIndicatorOverlayTextColor color for the text
     */
    public void setScrollIndicatorOverlayTextColor(int scrollIndicatorOverlayTextColor) {
        this.scrollIndicatorOverlayTextColor = scrollIndicatorOverlayTextColor;
        createOverlayTextView();
    }

    /**
     * Get font size of scroll indicator overlay text view
     */
    public int getScrollIndicatorOverlayTextSize() {
        return scrollIndicatorOverlayTextSize;
    }

    /**
     * Set font size of scroll indicator overlay text view
     */
    public void setScrollIndicatorOverlayTextSize(int scrollIndicatorOverlayTextSizePixel) {
        // Negative sizes become 0.
        this.scrollIndicatorOverlayTextSize = scrollIndicatorOverlayTextSizePixel < 0 ? 0
                : scrollIndicatorOverlayTextSizePixel;
        createOverlayTextView();
    }

    /**
     * Get font typeface of scroll indicator overlay text view
     */
    public TelekomTypeface getScrollIndicatorOverlayTextTypeface() {
        return scrollIndicatorOverlayTextTypeface;
    }

    /**
     * Set font typeface of scroll indicator overlay text view
     */
    public void setScrollIndicatorOverlayTextTypeface(TelekomTypeface scrollIndicatorOverlayTextTypeface) {
        this.scrollIndicatorOverlayTextTypeface = scrollIndicatorOverlayTextTypeface;
        createOverlayTextView();
    }

    /**
     * Get width of scroll indicator overlay text view
     * All dimensions in pixel
     * @return width
     */
    public int getScrollIndicatorOverlayWidth() {
        return scrollIndicatorOverlayWidth;
    }

    /**
     * Set width of scroll indicator overlay text view
     * All dimensions in pixel
     */
    public void setScrollIndicatorOverlayWidth(int scrollIndicatorOverlayWidth) {
        this.scrollIndicatorOverlayWidth = scrollIndicatorOverlayWidth < 0 ? LayoutParams.WRAP_CONTENT :
                scrollIndicatorOverlayWidth;
        createOverlayTextView();
    }

    private void init(Context context, AttributeSet attrs) {

        // The attributes must be read before the overlay is built, because the overlay uses the
        // parsed sizes and colors.
        getParameterFromXML(context, attrs);

        createOverlayTextView();

        enabled = true;

        isScrollCompleted = true;

        handler = new Handler();

        // A FrameLayout skips its own draw pass by default. Without this, the draw override that
        // paints the thumb would not run.
        setWillNotDraw(false);

        // Inflated children are added after the constructor returns, so this listener catches the
        // list and the header as they arrive.
        setOnHierarchyChangeListener(this);

        scrollFade = new ScrollFade();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        // Uses its own flag, so the framework's enabled state of this view is left untouched.
        return enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        // The latest AbsListView found replaces the previous one. Its own OnScrollListener is
        // replaced, so outside listeners must go through setAdditionalOnScrollListener.
        if (child instanceof AbsListView) {
            Log.v(TAG, "onChildViewAdded - abslist view found: " + child.getClass().getName());
            absListView = (AbsListView) child;
            absListView.setOnScrollListener(new EnhancedAbsScrollViewContainerScrollListener());

            // additional update when listview has been changed
            createOverlayTextView();
        } else if (child instanceof RelativeLayout) {

            // Only direct children of a RelativeLayout are searched, and only those present when
            // it is added.
            RelativeLayout rl = (RelativeLayout) child;

            for (int i = 0; i < rl.getChildCount(); i++) {
                View subChild = rl.getChildAt(i);
                if (subChild instanceof AbsListView) {
                    Log.v(TAG, "onChildViewAdded - abslist view found in sub layout: " + subChild.getClass()
                            .getName());
                    absListView = (AbsListView) subChild;
                    absListView.setOnScrollListener(new EnhancedAbsScrollViewContainerScrollListener());

                    // additional update when listview has been changed
                    createOverlayTextView();
                }
            }
        } else if (child instanceof TelekomTextView) {
            categoryHeader = (TelekomTextView) child;
            // Rebuilding the overlay keeps it drawn above the header that was just added.
            createOverlayTextView();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == absListView) {
            absListView = null;
        } else if (child == categoryHeader) {
            categoryHeader = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {

        if (isEnabled()) {
            // Takes over a down event on the visible thumb, widened by the touch extensions. For
            // example, width 480, thumb 40 and extension 20 accept x > 420. Returning true sends
            // the whole gesture to onTouchEvent instead of the list.
            if (isFastScrollThumbVisible && me.getAction() == MotionEvent.ACTION_DOWN
                    && me.getX() > getWidth() - fastScrollThumbWidth - fastScrollThumbTouchExtensionLeft
                    && me.getY() >= (fastScrollThumbY - fastScrollThumbTouchExtensionTopBottom)
                    && me.getY() <= (fastScrollThumbY + fastScrollThumbHeight + fastScrollThumbTouchExtensionTopBottom)) {
                isFastScrollThumbDragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        setFastScrollThumbBounds();
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean isDragEvent = false;

        if (isEnabled()) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Here the thumb need not be visible. Touches reach this method only when no
                    // child consumed them.
                    if (me.getX() > getWidth() - fastScrollThumbWidth - fastScrollThumbTouchExtensionLeft
                            && me.getY() >= (fastScrollThumbY - fastScrollThumbTouchExtensionTopBottom)
                            && me.getY() <= (fastScrollThumbY + fastScrollThumbHeight + fastScrollThumbTouchExtensionTopBottom)) {
                        isFastScrollThumbDragging = true;
                        // A hidden or fading thumb is restored to full size and full alpha before
                        // the drag starts.
                        if (!isFastScrollThumbVisible || scrollFade.isStarted) {
                            if (fastScrollThumb != null) {
                                isFastScrollThumbVisible = true;
                                fastScrollThumb.setBounds(viewWidth - fastScrollThumbWidth, 0,
                                        viewWidth, fastScrollThumbHeight);
                                fastScrollThumb.setAlpha(ALPHA_MAX);
                                if (fastScrollThumbPressed != null) {
                                    fastScrollThumbPressed.setBounds(viewWidth - fastScrollThumbWidth, 0,
                                            viewWidth, fastScrollThumbHeight);
                                    fastScrollThumbPressed.setAlpha(ALPHA_MAX);
                                }
                            }
                        }
                        // Draw a thumb immediately
                        handler.removeCallbacks(scrollFade);
                        scrollFade.isStarted = false;
                        isDragEvent = true;
                        cancelFling();
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isFastScrollThumbDragging) {
                        isFastScrollThumbDragging = false;
                        // Schedule a thumb fade
                        handler.removeCallbacks(scrollFade);
                        // The fade starts showIndicatorDuration ms after the finger lifts.
                        handler.postDelayed(scrollFade, showIndicatorDuration);

                        isDragEvent = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isFastScrollThumbDragging) {
                        // Centers the thumb on the finger, then clamps it between paddingTop and
                        // viewHeight - thumb height. The resulting fraction for scrollTo runs from
                        // 0 upward. For example, with viewHeight 1000, thumb 100, padding 0 and
                        // finger at 500, thumbY is 450 and the fraction is 0.5.
                        fastScrollThumbY = (int) (me.getY() - (float) fastScrollThumbHeight / 2);

                        if (fastScrollThumbY < getPaddingTop()) {
                            fastScrollThumbY = getPaddingTop();
                        } else if (fastScrollThumbY + fastScrollThumbHeight > viewHeight) {
                            fastScrollThumbY = viewHeight - fastScrollThumbHeight;
                        }
                        // scrollTo clears isScrollCompleted and onScroll sets it again. A new
                        // selection is therefore requested only after the list has reported the
                        // previous one, which throttles drag updates.
                        if (isScrollCompleted) {
                            scrollTo((float) (fastScrollThumbY - getPaddingTop())
                                    / (viewHeight - getPaddingTop() - fastScrollThumbHeight));
                        }
                        isDragEvent = true;
                    }
            }
        }

        // Drag events are consumed; all others get the default handling.
        return isDragEvent || super.onTouchEvent(me);
    }

    private void removeThumb() {
        isFastScrollThumbVisible = false;
        invalidate();
    }

    private void scrollTo(float position) {

        String overlayText = "";

        final float count = absListView.getCount();
        // Clamps the index to 0 .. count - 1. For example, count 200 at 0.5 gives 100. An empty
        // list gives max(0, -1) = 0.
        final int listPosition = (int)Math.max(0, Math.min(count * position, count - 1));
        isScrollCompleted = false;

        // setSelection is posted to the list's queue, so it runs after the current touch event is
        // handled. The overlay text below is requested right away for the same index.
        absListView.post(new Runnable() {
            @Override
            public void run() {
                absListView.setSelection(listPosition);
            }
        });

        if (scrollViewContainerController != null) {
            overlayText = scrollViewContainerController.getScrollIndicatorOverlayTextForPosition(listPosition);
        }

        // A missing controller, a null or empty text, or no overlay view hides the overlay during
        // the drag.
        if (overlayText == null || "".equals(overlayText) || overlayTextView == null) {
            shouldDrawOverlay = false;
            return;
        }

        overlayTextView.setText(overlayText);
        shouldDrawOverlay = true;
    }

    /**
     * An additional OnScrollListener, which will be called as soon as scrolling has updated.
     */
    public void setAdditionalOnScrollListener(AbsListView.OnScrollListener additionalOnScrollListener) {
        this.additionalScrollListener = additionalOnScrollListener;
    }

    private void setFastScrollThumbBounds() {
        if (fastScrollThumb != null) {
            fastScrollThumb.setBounds(viewWidth - fastScrollThumbWidth, 0, viewWidth, fastScrollThumbHeight);
        }
        if (fastScrollThumbPressed != null) {
            fastScrollThumbPressed.setBounds(viewWidth - fastScrollThumbWidth, 0, viewWidth, fastScrollThumbHeight);
        }
    }

    public void setFastScrollThumbImageDrawable(Drawable d) {
        fastScrollThumb = d;

        if (fastScrollThumb != null) {
            if (fastScrollThumbHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fastScrollThumbHeight = fastScrollThumb.getIntrinsicHeight();
            }
            if (fastScrollThumbWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fastScrollThumbWidth = fastScrollThumb.getIntrinsicWidth();
            }

            // optimization for performance
            fastScrollThumb.setDither(true);
            setFastScrollThumbBounds();
        }
    }

    public void setFastScrollThumbImageResource(int resId) {
        if (resId > -1) {
            setFastScrollThumbImageDrawable(getContext().getResources().getDrawable(resId));
        } else {
            setFastScrollThumbImageDrawable(null);
        }
    }

    public void setFastScrollThumbPressedImageDrawable(Drawable drawablePressed) {
        fastScrollThumbPressed = drawablePressed;

        if (fastScrollThumbPressed != null) {
            if (fastScrollThumbHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fastScrollThumbHeight = fastScrollThumbPressed.getIntrinsicHeight();
            }
            if (fastScrollThumbWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                fastScrollThumbWidth = fastScrollThumbPressed.getIntrinsicWidth();
            }

            // optimization for performance
            fastScrollThumbPressed.setDither(true);
            setFastScrollThumbBounds();
        }
    }

    public void setFastScrollThumbPressedImageResource(int resId) {
        if (resId > -1) {
            setFastScrollThumbPressedImageDrawable(getContext().getResources().getDrawable(resId));
        } else {
            setFastScrollThumbPressedImageDrawable(null);
        }
    }

    /**
     * An enhanced scroll view container controller which will be called to get the text information according to
     * the position of current list entry.
     *
     * @param listViewContainerController the controller to get text information from
     */
    public void setListViewContainerController(EnhancedAbsScrollViewContainerController listViewContainerController) {
        this.scrollViewContainerController = listViewContainerController;
    }

    /**
     * Set the drawable for the scroll indicator overlay background.
     *
     * @param drawable the drawable will be taken for scroll indicator overlay background
     */
    public void setScrollIndicatorOverlayBackgroundImageDrawable(Drawable drawable) {
        if (drawable != null) {
            this.scrollIndicatorOverlayBackground = drawable;
        } else {
            this.scrollIndicatorOverlayBackground = new ColorDrawable(Color.TRANSPARENT);
        }

        createOverlayTextView();
    }

    /**
     * Set the resource id of the drawable for the scroll indicator overlay background.
     *
     * @param drawableResId the resource id of drawable will be taken for scroll indicator overlay background
     */
    public void setScrollIndicatorOverlayBackgroundImageResource(int drawableResId) {
        if (drawableResId > -1) {
            this.scrollIndicatorOverlayBackground = this.getContext().getResources().getDrawable(drawableResId);
        } else {
            this.scrollIndicatorOverlayBackground = new ColorDrawable(Color.TRANSPARENT);
        }

        createOverlayTextView();
    }

    /**
     * Set padding of scroll indicator overlay text view, negative values are ignored
     */
    public void setScrollIndicatorOverlayPadding(int paddLeft, int paddTop, int paddRight, int paddBottom) {
        if (paddLeft > -1) {
            scrollIndicatorOverlayPaddingLeft = paddLeft;
        }
        if (paddTop > -1) {
            scrollIndicatorOverlayPaddingTop = paddTop;
        }
        if (paddRight > -1) {
            scrollIndicatorOverlayPaddingRight = paddRight;
        }
        if (paddBottom > -1) {
            scrollIndicatorOverlayPaddingBottom = paddBottom;
        }
        createOverlayTextView();
    }

    /**
     * Interface to facilitate for the {@link EnhancedAbsScrollViewContainer} the calling back the controller to get
     * the text information according to the position of current list entry.
     */
    public interface EnhancedAbsScrollViewContainerController {

        /**
         * The controller should efficiently return the string appropriate for the given position. Override this
         * method to get the text for the scroll indicator overlay view.
         *
         * @param position position to return the text for
         * @return text to display
         */
        String getScrollIndicatorOverlayTextForPosition(int position);
    }

    /**
     * Posted once per fade. The first run stamps the start time, and draw then advances alpha
     * through repeated invalidation.
     */
    private class ScrollFade implements Runnable {

        long startTime;
        boolean isStarted;

        void startFade() {
            startTime = SystemClock.uptimeMillis();
            isStarted = true;
        }

        int getAlpha() {

            if (!isStarted) {
                return ALPHA_MAX;
            }

            long now = SystemClock.uptimeMillis();
            if (now > startTime + fadeDuration) {
                return 0;
            }

            // Linear fade from 255 to 0. For example, 100 ms into a 400 ms fade gives 255 - 25500
            // / 400 = 192. The long time difference keeps the product from overflowing.
            return (int)(ALPHA_MAX - ((now - startTime) * ALPHA_MAX) / fadeDuration);
        }

        @Override
        public void run() {

            if (!isStarted) {
                startFade();
                invalidate();
            }

            // If the fade has already ended when this runs, the thumb is hidden directly.
            if (getAlpha() > 0) {
                final int y = fastScrollThumbY;
                invalidate(viewWidth - fastScrollThumbWidth, y, viewWidth, y + fastScrollThumbHeight);
            } else {
                isStarted = false;
                removeThumb();
            }
        }
    }

    private class EnhancedAbsScrollViewContainerScrollListener implements AbsListView.OnScrollListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Runs only when the list has more items than fit on screen. A list that cannot scroll
            // never shows the thumb, and this also keeps the divisor below above zero.
            if (totalItemCount - visibleItemCount > 0) {
                if (!isFastScrollThumbDragging) {
                    // Maps the first visible item onto the track between paddingTop and viewHeight
                    // - thumb height. For example, with viewHeight 1000, padding 0, thumb 100,
                    // first 50, total 110 and visible 10, the result is 900 * 50 / 100 = 450.
                    // While dragging, the finger decides the position instead.
                    fastScrollThumbY = ((viewHeight - getPaddingTop() - fastScrollThumbHeight) * firstVisibleItem)
                            / (totalItemCount - visibleItemCount) + getPaddingTop();
                    if (isFastScrollThumbBoundsChanged && fastScrollThumb != null) {
                        fastScrollThumb.setBounds(viewWidth - fastScrollThumbWidth, 0,
                                viewWidth, fastScrollThumbHeight);

                        if (fastScrollThumbPressed != null) {
                            fastScrollThumbPressed.setBounds(viewWidth - fastScrollThumbWidth, 0,
                                    viewWidth, fastScrollThumbHeight);
                        }
                        isFastScrollThumbBoundsChanged = false;
                    }
                }

                isScrollCompleted = true;
                if (!isFastScrollThumbVisible || scrollFade.isStarted) {
                    if (fastScrollThumb != null) {
                        isFastScrollThumbVisible = true;
                        fastScrollThumb.setAlpha(ALPHA_MAX);

                        if (fastScrollThumbPressed != null) {
                            fastScrollThumbPressed.setAlpha(ALPHA_MAX);
                        }
                    }
                }
                // Every scroll cancels a pending fade and restarts the show delay. While dragging,
                // no fade is posted here; ACTION_UP schedules it instead.
                handler.removeCallbacks(scrollFade);
                scrollFade.isStarted = false;
                if (!isFastScrollThumbDragging) {
                    handler.postDelayed(scrollFade, showIndicatorDuration);
                }
                invalidate();
            }

            if (EnhancedAbsScrollViewContainer.this.categoryHeader != null) {
                String text = null;
                if (scrollViewContainerController != null) {
                    text = EnhancedAbsScrollViewContainer.this.scrollViewContainerController
                            .getScrollIndicatorOverlayTextForPosition(firstVisibleItem);
                    if (text == null || "".equals(text)) {
                        categoryHeader.setVisibility(View.GONE);
                    } else {
                        categoryHeader.setVisibility(View.VISIBLE);
                        categoryHeader.setText(text);
                    }
                } else {
                    // INVISIBLE keeps the header's space without a controller, while an empty text
                    // removes the space with GONE.
                    categoryHeader.setVisibility(View.INVISIBLE);
                }
            }

            // The outside listener is called after this class has updated the thumb and the
            // header.
            if (EnhancedAbsScrollViewContainer.this.additionalScrollListener != null) {
                EnhancedAbsScrollViewContainer.this.additionalScrollListener.onScroll(view,
                        firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onScrollStateChanged(final AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isListSnappingEnabled) {

                final int lastItem = view.getLastVisiblePosition();
                int count = view.getCount();

                View v = view.getChildAt(0);

                // No snapping once the last item is visible, so the end of the list is not pulled
                // away from the bottom.
                if (v != null && lastItem != count - 1) {

                    Rect r = new Rect();
                    v.getGlobalVisibleRect(r);

                    int visibleHeight = r.height();
                    int viewHeight = v.getHeight();

                    int dist;
                    // If less than half of the top child is visible, the list scrolls it out by
                    // its visible part. Otherwise it scrolls back by the hidden part,
                    // visibleHeight - height, which is zero or negative, to show the child fully.
                    // A fully visible child gives a distance of 0, so repeated idle callbacks
                    // settle.
                    if (visibleHeight < viewHeight / 2) {
                        dist = visibleHeight;
                    } else {
                        dist = visibleHeight - viewHeight;
                    }

                    final int distance = dist;
                    // The scroll takes longer the further it goes. For example, 30 px gives 50 +
                    // 90 = 140 ms.
                    final int smoothScrollDuration = 50 + Math.abs(distance) * 3;

                    // Posted so the smooth scroll starts after this state callback has returned.
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            view.smoothScrollBy(distance, smoothScrollDuration);
                        }
                    });
                }
            }

            if (EnhancedAbsScrollViewContainer.this.additionalScrollListener != null) {
                EnhancedAbsScrollViewContainer.this.additionalScrollListener
                        .onScrollStateChanged(view, scrollState);
            }
        }
    }
}
