/*
 * Builds a pointer-style info bubble: an inner vertical layout stacking a top indicator image, a
 * bitmap icon, a text area with two single-line labels and a bottom indicator, created in code by
 * the attribute constructor and styled from XML attributes. moveTo scrolls this view's content so
 * the bubble sits over a given point. When asked, it clamps the bubble inside the view, flips it
 * below the point near the top edge, and shifts the visible indicator sideways so it still points
 * at x. onLayout caches the view, bubble and indicator sizes that moveTo relies on and re-runs it
 * with the last stored position. The icon is drawn by an inner view that scales the bitmap into a
 * rectangle computed when the bitmap is set.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.commons.ui.TelekomTypeface;
import com.meldalio.tolino.android.R;

public class MenuSliderInfoBubble extends LinearLayout {
    /**
     * The class's own visibility codes, as used by the XML visibility attributes; they differ from
     * the View constants and hide them inside this class, so setBubbleElementVisibility maps them
     * to the qualified View values.
     */
    public static final int GONE = 0;
    public static final int VISIBLE = 1;
    public static final int INVISIBLE = 2;
    protected static final String LOG_TAG = MenuSliderInfoBubble.class.getSimpleName();
    /**
     * Display density, used to turn the dp defaults for label size and width into pixels.
     */
    private final float scale;
    private Context context = null;
    private LinearLayout bubble;
    private int bubbleIndicatorWidth;
    private int bubbleIndicatorHeight;
    /**
     * Horizontal position of the visible indicator inside the bubble, recomputed by moveTo only
     * when clamping is on, so the arrow keeps pointing at x after the bubble is pushed in from an
     * edge.
     */
    private int indicatorLeft;
    private ImageView bubbleIndicatorBottom;
    private ImageView bubbleIndicatorTop;
    private LinearLayout textArea;
    private VerySimpleBitmapView iconView;
    private TelekomTextView firstLabel;
    private TelekomTextView secondLabel;
    /**
     * Remembers which indicator was last shown so showBubbleIndicator and hideBubbleIndicator keep
     * the same side.
     */
    private boolean isIndicatorOnTop;
    private boolean bubbleIndicatorEnabled;
    private boolean bubbleLabelTextCentered;
    /**
     * Last position passed to moveTo, replayed by onLayout after a size change.
     */
    private int currentXPosition;
    private int currentYPosition;
    /**
     * Sizes cached in onLayout; they stay 0 until the first changed layout, so moveTo before that
     * works with zero sizes.
     */
    private int scrollHeight;
    private int scrollWidth;
    private int bubbleWidth;
    private int bubbleHeight;
    private int bubbleIconPaddingBottom;
    private int bubbleIconPaddingTop;
    private boolean iconScaleXY;
    private Drawable iconOverlayImage = null;


    /**
     * Only sets up drawing and density; unlike the AttributeSet constructor it does not call init,
     * so the bubble, labels, icon and indicators are not created here.
     */
    public MenuSliderInfoBubble(Context context) {
        super(context);
        // A ViewGroup skips its own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
        this.context = context;
        scale = context.getResources().getDisplayMetrics().density;
    }

    public MenuSliderInfoBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.context = context;
        scale = context.getResources().getDisplayMetrics().density;
        // Creates the child views first and then applies the XML attributes to them.
        init(attrs);
    }

    public Drawable getBubbleBackgroundImageResource() {
        return bubble.getBackground();
    }

    public ColorStateList getBubbleFirstLabelColor() {
        return firstLabel.getTextColors();
    }

    public float getBubbleFirstLabelSize() {
        return firstLabel.getTextSize();
    }

    public String getBubbleFirstLabelText() {
        return (String) firstLabel.getText();
    }

    public int getBubbleFirstLabelWidth() {
        return firstLabel.getWidth();
    }

    public int getBubbleHeight() {
        return bubbleHeight;
    }

    /**
     * The returned height includes the top and bottom icon padding added by setBubbleIconHeight,
     * so it can be larger than the height that was passed in.
     */
    public int getBubbleIconHeight() {
        return iconView.getLayoutParams().height;
    }

    public int getBubbleIconPaddingBottom() {
        return bubbleIconPaddingBottom;
    }

    public int getBubbleIconPaddingTop() {
        return bubbleIconPaddingTop;
    }

    public int getBubbleIconWidth() {
        return iconView.getLayoutParams().width;
    }

    public Drawable getBubbleIndicatorBottomImageDrawable() {
        return bubbleIndicatorBottom.getDrawable();
    }

    /**
     * Both indicators get the same params object from setBubbleIndicatorLayoutParameter, so the
     * bottom one's params stand for both.
     */
    public ViewGroup.LayoutParams getBubbleIndicatorLayoutParameter() {
        return bubbleIndicatorBottom.getLayoutParams();
    }

    public Drawable getBubbleIndicatorTopImageDrawable() {
        return bubbleIndicatorTop.getDrawable();
    }

    public ColorStateList getBubbleSecondLabelColor() {
        return secondLabel.getTextColors();
    }

    public float getBubbleSecondLabelSize() {
        return secondLabel.getTextSize();
    }

    public String getBubbleSecondLabelText() {
        return (String) secondLabel.getText();
    }

    public int getBubbleSecondLabelWidth() {
        return secondLabel.getWidth();
    }

    public int getBubbleWidth() {
        return bubbleWidth;
    }

    /**
     * Reads every styleable attribute and pushes it through the public setters; several steps
     * depend on order, for example the icon paddings must be stored before the icon height is set,
     * and the Telekom typefaces are applied after the bold flags so they replace the default
     * typeface chosen there.
     */
    private void getParameterFromXml(AttributeSet attrs) {
        // visibility attributes: 0 := gone, 1 := visible, 2 := invisible
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MenuSliderInfoBubble);

        // -1 marks a missing resource, so only a real resource id replaces the background.
        int bubbleBackgroundAttribute = ta.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_background, -1);
        if (bubbleBackgroundAttribute > -1) {
            setBubbleBackgroundImageResource(bubbleBackgroundAttribute);
        }

        int bubbleIndicatorBottomImageAttribute = ta.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_indicator_bottom_scr,
                -1);
        if (bubbleIndicatorBottomImageAttribute > -1) {
            setBubbleIndicatorBottomImageResource(bubbleIndicatorBottomImageAttribute);
        }

        TypedValue tempVal = new TypedValue();
        // The alpha is read as a raw TypedValue so that a missing attribute leaves the indicator's
        // alpha unchanged.
        boolean found = ta.getValue(R.styleable.MenuSliderInfoBubble_bubble_indicator_bottom_alpha,
                tempVal);
        if (found) {
            float alpha = tempVal.getFloat();
            bubbleIndicatorBottom.setAlpha(alpha);
        }

        int bubbleIndicatorTopImageAttribute = ta.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_indicator_top_scr, -1);
        if (bubbleIndicatorTopImageAttribute > -1) {
            setBubbleIndicatorTopImageResource(bubbleIndicatorTopImageAttribute);
        }

        int iconOverlayImageAttribute = ta.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_icon_overlay_scr, -1);
        if (iconOverlayImageAttribute > -1) {
            iconOverlayImage = getContext().getResources().getDrawable(iconOverlayImageAttribute);
        }
        iconScaleXY = ta.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_icon_scaleXY, false);

        // Runs before the indicators have any size; it only sets their visibility, and the
        // sideways layout call has no effect until a real layout.
        boolean bubbleIndicatorVisibleAttribute = ta.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_indicator_visible, false);
        if (bubbleIndicatorVisibleAttribute) {
            showBubbleIndicator();
        } else {
            hideBubbleIndicator();
        }

        // A missing dimension gives -1 and casting truncates, so anything below 1 px (for example
        // 0.6 px cast to 0) falls back to WRAP_CONTENT below.
        int bubbleIndicatorWidthAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_indicator_width, -1);
        int bubbleIndicatorHeightAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_indicator_height, -1);

        if (bubbleIndicatorWidthAttribute < 1) {
            bubbleIndicatorWidthAttribute = LayoutParams.WRAP_CONTENT;
        }
        if (bubbleIndicatorHeightAttribute < 1) {
            bubbleIndicatorHeightAttribute = LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                bubbleIndicatorWidthAttribute, bubbleIndicatorHeightAttribute);
        // The same params instance is shared by the top and bottom indicator.
        setBubbleIndicatorLayoutParameter(layoutParams);

        boolean bubbleLabelsSingleLineAttribute = ta.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_labels_single_line, false);
        int bubbleLabelGapAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_gap, 0);
        int bubbleGapLabelIndicator = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_gap_label_indicator, 0);

        // Side by side, the label gap becomes the first label's right padding; stacked, it becomes
        // its bottom padding. In both cases the label-to-indicator gap is the bottom padding of
        // the labels in the last row.
        if (bubbleLabelsSingleLineAttribute) {
            textArea.setOrientation(HORIZONTAL);
            firstLabel.setPadding(0, 0, bubbleLabelGapAttribute, bubbleGapLabelIndicator);
            secondLabel.setPadding(0, 0, 0, bubbleGapLabelIndicator);
        } else {
            textArea.setOrientation(VERTICAL);
            firstLabel.setPadding(0, 0, 0, bubbleLabelGapAttribute);
            secondLabel.setPadding(0, 0, 0, bubbleGapLabelIndicator);
        }
        //----------------------------------------------
        // First Label
        //----------------------------------------------
        int bubbleFirstLabelTextAttribute = ta.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_first_label_text,
                -1);

        // Without a text resource the label gets a single space rather than empty text.
        if (bubbleFirstLabelTextAttribute > -1) {
            setBubbleFirstLabelText(bubbleFirstLabelTextAttribute);
        } else {
            setBubbleFirstLabelText(" ");
        }

        // The default is 12 dp in pixels, rounded; at density 2.0 that is 12 * 2 + 0.5 = 24.5,
        // cast to 24 px, which setBubbleFirstLabelSize applies as a pixel size.
        int bubbleFirstLabelSizeAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_first_label_size,
                (12 * scale + 0.5f));

        if (bubbleFirstLabelSizeAttribute > -1) {
            setBubbleFirstLabelSize(bubbleFirstLabelSizeAttribute);
        }

        int bubbleFirstLabelColorAttribute = ta.getColor(R.styleable.MenuSliderInfoBubble_bubble_first_label_color,
                Color.BLACK);
        setBubbleFirstLabelColor(bubbleFirstLabelColorAttribute);

        boolean bubbleFirstLabelBoldAttribute = ta.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_first_label_bold, false);

        setBubbleFirstLabelBold(bubbleFirstLabelBoldAttribute);

        // Defaults to 100 dp; at density 1.5 that is 150.5, cast to 150 px.
        int bubbleFirstLabelWidthAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_first_label_width,
                (100 * scale + 0.5f));

        if (bubbleFirstLabelWidthAttribute > -1) {
            setBubbleFirstLabelWidth(bubbleFirstLabelWidthAttribute);
        }

        // Defaults to GONE (0), so the label stays hidden unless the layout asks for it; values
        // other than 0, 1 or 2 make setBubbleElementVisibility throw IllegalArgumentException.
        int bubbleFirstLabelVisibilityAttribute = ta.getInt(R.styleable.MenuSliderInfoBubble_bubble_first_label_visibility,
                GONE);

        setFirstLableVisibility(bubbleFirstLabelVisibilityAttribute);

        //----------------------------------------------
        // Second Label
        //----------------------------------------------
        int bubbleSecondLabelTextAttribute = ta.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_second_label_text,
                -1);

        if (bubbleSecondLabelTextAttribute > -1) {
            setBubbleSecondLabelText(bubbleSecondLabelTextAttribute);
        } else {
            setBubbleSecondLabelText(" ");
        }

        int bubbleSecondLabelSizeAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_second_label_size,
                (12 * scale + 0.5f));

        if (bubbleSecondLabelSizeAttribute > -1) {
            setBubbleSecondLabelSize(bubbleSecondLabelSizeAttribute);
        }

        int bubbleSecondLabelColorAttribute = ta.getColor(R.styleable.MenuSliderInfoBubble_bubble_second_label_color,
                Color.BLACK);
        setBubbleSecondLabelColor(bubbleSecondLabelColorAttribute);

        boolean bubbleSecondLabelBoldAttribute = ta.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_second_label_bold,
                false);

        setBubbleSecondLabelBold(bubbleSecondLabelBoldAttribute);

        int bubbleSecondLabelWidthAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_second_label_width,
                (100 * scale + 0.5f));

        if (bubbleSecondLabelWidthAttribute > -1) {
            setBubbleSecondLabelWidth(bubbleSecondLabelWidthAttribute);
        }

        int bubbleSecondLabelVisibilityAttribute = ta.getInt(R.styleable.MenuSliderInfoBubble_bubble_second_label_visibility,
                GONE);

        setSecondLableVisibility(bubbleSecondLabelVisibilityAttribute);

        // flag for centering the text of two labels
        boolean bubbleLabelTextCenteredAttribute = ta.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_label_text_centered,
                false);
        // Only a true value is applied; false leaves the labels' default gravity untouched.
        if (bubbleLabelTextCenteredAttribute) {
            setBubbleLabelTextCentered(true);
        }

        int iconVisibilityAttribute = ta.getInt(R.styleable.MenuSliderInfoBubble_bubble_icon_visibility,
                GONE);
        setIconVisibility(iconVisibilityAttribute);

        // The default 0 is ignored by setBubbleIconWidth, so the icon keeps the 0 x 0 params from
        // initIconView unless a width is given.
        int iconWidthAttribute = (int) ta
                .getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_width, 0);
        if (iconWidthAttribute > -1) {
            setBubbleIconWidth(iconWidthAttribute);
        }

        // Paddings are stored before the height below because setBubbleIconHeight adds them into
        // the icon's layout height; for top 4, bottom 6 and height 40 the icon view becomes 50 px
        // high.
        int iconPaddingBottomAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_paddingBottom, 0);
        if (iconPaddingBottomAttribute > -1) {
            setBubbleIconPaddingBottom(iconPaddingBottomAttribute);
        }

        int iconPaddingTopAttribute = (int) ta.getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_paddingTop, 0);
        if (iconPaddingTopAttribute > -1) {
            setBubbleIconPaddingTop(iconPaddingTopAttribute);
        }

        int iconHeightAttribute = (int) ta
                .getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_height, 0);
        if (iconHeightAttribute > -1) {
            setBubbleIconHeight(iconHeightAttribute);
        }
        TelekomTypeface firstLabelTypeface = TelekomTypeface.getTelekomTypefaceById(ta.getInt(R.styleable.MenuSliderInfoBubble_bubble_first_label_telekom_typeface, 1));
        TelekomTypeface secondLabelTypeface = TelekomTypeface.getTelekomTypefaceById(ta.getInt(R.styleable.MenuSliderInfoBubble_bubble_second_label_telekom_typeface, 1));

        setBubbleFirstLabelTypeface(firstLabelTypeface);
        setBubbleSecondLabelTypeface(secondLabelTypeface);

        int bubbleLableAreaPaddingTopAttribute = (int) ta
                .getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingTop, 0);
        int bubbleLableAreaPaddingBottomAttribute = (int) ta
                .getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingBottom, 0);
        int bubbleLableAreaPaddingLeftAttribute = (int) ta
                .getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingLeft, 0);
        int bubbleLableAreaPaddingRightAttribute = (int) ta
                .getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingRight, 0);

        setTextAreaPadding(
                bubbleLableAreaPaddingLeftAttribute,
                bubbleLableAreaPaddingTopAttribute,
                bubbleLableAreaPaddingRightAttribute,
                bubbleLableAreaPaddingBottomAttribute);

        // The TypedArray must not be used after this call.
        ta.recycle();
    }

    /**
     * Hidden indicators are made INVISIBLE rather than GONE, so they still take up space and the
     * bubble height used by moveTo does not change.
     */
    public void hideBubbleIndicator() {
        bubbleIndicatorEnabled = false;
        layoutBubbleIndicator(isIndicatorOnTop);
    }

    /**
     * The three views are created before initInfoBubble, which adds them to the bubble; reversing
     * this order would hand null children to addView.
     */
    private void init(AttributeSet attrs) {
        initBubbleIndicator();
        initTextViews();
        initIconView();
        initInfoBubble();
        getParameterFromXml(attrs);
    }

    private void initBubbleIndicator() {
        bubbleIndicatorBottom = new ImageView(context);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleIndicatorBottom.setLayoutParams(param1);
        bubbleIndicatorTop = new ImageView(context);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleIndicatorTop.setLayoutParams(param2);
    }

    private void initIconView() {
        iconView = new VerySimpleBitmapView(context);

        // Starts at zero size; the icon only becomes visible in size once setBubbleIconWidth and
        // setBubbleIconHeight receive positive values.
        LayoutParams param5 = new LayoutParams(0, 0);
        param5.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(param5);
    }

    private void initInfoBubble() {
        bubble = new LinearLayout(context);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        bubble.setLayoutParams(param);
        bubble.setOrientation(VERTICAL);

        // Top-to-bottom order of the bubble: top indicator, icon, labels, bottom indicator.
        bubble.addView(bubbleIndicatorTop);
        bubble.addView(iconView);
        bubble.addView(textArea);
        bubble.addView(bubbleIndicatorBottom);

        addView(bubble);
    }

    private void initTextViews() {
        textArea = new LinearLayout(context);
        LayoutParams param3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textArea.setLayoutParams(param3);

        firstLabel = new TelekomTextView(context);
        // Each label keeps to one line and is cut off with an ellipsis at the end when it is wider
        // than its layout width.
        firstLabel.setSingleLine();
        firstLabel.setEllipsize(TextUtils.TruncateAt.END);

        secondLabel = new TelekomTextView(context);
        secondLabel.setSingleLine();
        secondLabel.setEllipsize(TextUtils.TruncateAt.END);

        textArea.addView(firstLabel, 0);
        textArea.addView(secondLabel, 1);

    }

    public boolean isBubbleLabelTextCentered() {
        return bubbleLabelTextCentered;
    }

    /**
     * Stores the chosen side, switches which indicator is visible, and then lays that indicator
     * out again with the same top and bottom but its left edge at indicatorLeft. Only the
     * horizontal position inside the bubble moves.
     */
    private void layoutBubbleIndicator(boolean isIndicatorOnTop) {
        this.isIndicatorOnTop = isIndicatorOnTop;
        // When the indicator is disabled both images are made invisible but no manual layout is
        // done, so indicatorLeft is not applied.
        if (!bubbleIndicatorEnabled) {
            bubbleIndicatorTop.setVisibility(View.INVISIBLE);
            bubbleIndicatorBottom.setVisibility(View.INVISIBLE);
        } else if (this.isIndicatorOnTop) {
            bubbleIndicatorTop.setVisibility(View.VISIBLE);
            bubbleIndicatorBottom.setVisibility(View.INVISIBLE);
            bubbleIndicatorTop.layout(indicatorLeft, bubbleIndicatorTop.getTop(),
                    indicatorLeft + bubbleIndicatorTop.getWidth(),
                    bubbleIndicatorTop.getBottom());

        } else {
            bubbleIndicatorTop.setVisibility(View.INVISIBLE);
            bubbleIndicatorBottom.setVisibility(View.VISIBLE);
            bubbleIndicatorBottom.layout(indicatorLeft, bubbleIndicatorBottom.getTop(),
                    indicatorLeft + bubbleIndicatorBottom.getWidth(),
                    bubbleIndicatorBottom.getBottom());
        }
    }

    /**
     * Moves the view so that the information bubble is at the x-position at bubble center.
     */
    public boolean moveTo(int x, int y, int additional_y_Offset, boolean keepBubbleInScreen) {
        // Stored so onLayout can re-run the placement after a size change.
        currentXPosition = x;
        currentYPosition = y;

        boolean isIndicatorOnTop = false;
        int additionalXOffset = 0;
        int additionalYOffset = 0;

        // scrollTo with a negative offset moves content right and down. For x = 300 and
        // bubbleWidth 200, newX = -200, so a bubble laid out at the left edge spans 200..400 and
        // is centered on 300. For y = 500, bubbleHeight 120 and indicator height 20, newY = -400
        // and the bubble spans 400..520.
        int newX = -(x - (bubbleWidth / 2));
        int newY = -(y - (bubbleHeight - bubbleIndicatorHeight));
        if (keepBubbleInScreen) {
            // A positive newX means x is closer to the left edge than half the bubble width; the
            // bubble is pinned at 0 and the overflow is kept in additionalXOffset.
            if (newX > 0) {// Check left edge.
                additionalXOffset = newX;
                newX = 0;
            } else if (newX < -(scrollWidth - bubbleWidth)) {// Check right
                // edge.
                additionalXOffset = scrollWidth - bubbleWidth + newX;
                newX = -(scrollWidth - bubbleWidth);
            }
            // Moves the indicator by the clamping overflow so it still points at x. With
            // bubbleWidth 200, indicator width 20 and x = 50, the offset is 50, so indicatorLeft =
            // 90 - 50 = 40, the indicator spans 40..60 and its center sits at 50. In the
            // right-edge example it becomes 140, centered on 950.
            indicatorLeft = (bubbleWidth - bubbleIndicatorWidth) / 2 - additionalXOffset;

            // If the bubble plus its extra offset would start above the top, it is flipped below
            // the point with the top indicator. newY then works out to -(y + additional_y_Offset);
            // for y = 30 and offset 0 the bubble's top sits at 30.
            if (newY + additional_y_Offset > 0) {// Check top edge.
                isIndicatorOnTop = true;
                additionalYOffset = -additional_y_Offset - (bubbleHeight - bubbleIndicatorHeight);
                newY += additionalYOffset;
            } else {
                isIndicatorOnTop = false;
                // Not flipped: a positive extra offset raises the bubble away from the point,
                // while in the flipped case it pushes the bubble further down.
                newY += additional_y_Offset;
            }

            // Limits how far down the bubble may go; with scrollHeight 800, bubbleHeight 120 and
            // indicator height 20, newY stops at -700, so the bubble's top is at most 700.
            if (newY < -(scrollHeight - bubbleHeight + bubbleIndicatorHeight)) {// Check bottom edge.
                newY = -(scrollHeight - bubbleHeight + bubbleIndicatorHeight);
            }
        } else {
            // Without clamping, the indicator stays on the bottom side and indicatorLeft keeps its
            // previous value.
            newY += additional_y_Offset;
        }

        layoutBubbleIndicator(isIndicatorOnTop);
        scrollTo(newX, newY);
        // Returns true only when the clamping path flipped the bubble below the point.
        return isIndicatorOnTop;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes are refreshed only when the bounds changed. Both indicators share layout params,
        // so the bottom one's size stands for both.
        if (changed) {
            scrollWidth = getWidth();
            scrollHeight = getHeight();
            bubbleWidth = bubble.getWidth();
            bubbleHeight = bubble.getHeight();

            bubbleIndicatorWidth = bubbleIndicatorBottom.getWidth();
            bubbleIndicatorHeight = bubbleIndicatorBottom.getHeight();

            // Re-applies the last stored position with clamping on and no extra vertical offset,
            // so an offset passed to an earlier moveTo is not kept here.
            moveTo(currentXPosition, currentYPosition, 0, true);
        }
    }

    public void setBubbleBackgroundColor(int color) {
        bubble.setBackgroundColor(color);
    }

    public void setBubbleBackgroundImageDrawable(Drawable background) {
        bubble.setBackgroundDrawable(background);
    }

    public void setBubbleBackgroundImageResource(int backgroundResId) {
        bubble.setBackgroundResource(backgroundResId);
    }

    /**
     * Maps the class's 0/1/2 codes to View visibility. Any other value throws before layout is
     * requested. A null view is skipped, but a re-layout is still requested.
     */
    private void setBubbleElementVisibility(int visible, View view) {
        if (visible == GONE || visible == INVISIBLE || visible == VISIBLE) {
            if (null != view) {

                if (visible == GONE) {
                    view.setVisibility(View.GONE);
                } else if (visible == VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                } else if (visible == INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }

            }
        } else {
            throw new IllegalArgumentException(
                    "must be VISIBLE,INVISIBLE or GONE");
        }
        requestLayout();
        invalidate();
    }

    /**
     * Replaces the label's whole typeface, including one set through setBubbleFirstLabelTypeface.
     */
    public void setBubbleFirstLabelBold(boolean isBold) {
        if (isBold) {
            firstLabel.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            firstLabel.setTypeface(Typeface.DEFAULT);
        }
    }

    public void setBubbleFirstLabelColor(int color) {
        firstLabel.setTextColor(color);
    }

    /**
     * The size is taken in pixels, matching the pixel values returned by TypedArray.getDimension.
     */
    public void setBubbleFirstLabelSize(int textSizeUnit) {
        firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnit);
    }

    public void setBubbleFirstLabelText(int stringResId) {
        firstLabel.setText(stringResId);
    }

    public void setBubbleFirstLabelText(String text) {
        firstLabel.setText(text);
    }

    public void setBubbleFirstLabelTypeface(TelekomTypeface typeface) {
        firstLabel.setTelekomTypeface(typeface, context);
    }

    /**
     * Widths of 0 or less are ignored. A new params object is installed each time, so settings
     * held in the label's previous params are not carried over.
     */
    public void setBubbleFirstLabelWidth(int labelWidth) {
        if (labelWidth > 0) {
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                    labelWidth, LayoutParams.WRAP_CONTENT);
            firstLabel.setLayoutParams(param1);
        }
    }

    /**
     * The icon view's layout height is the given height plus the currently stored paddings.
     * Paddings changed afterwards do not update it, and values of 0 or less leave the height
     * unchanged.
     */
    public void setBubbleIconHeight(int iconHeight) {
        if (iconHeight > 0) {
            iconView.getLayoutParams().height = bubbleIconPaddingBottom + iconHeight + bubbleIconPaddingTop;
        }
    }

    /**
     * Only stored; it is read by setBubbleIconHeight and by the icon view when it fits a bitmap.
     */
    public void setBubbleIconPaddingBottom(int bottom) {
        bubbleIconPaddingBottom = bottom;
    }

    public void setBubbleIconPaddingTop(int top) {
        bubbleIconPaddingTop = top;
    }

    public void setBubbleIconWidth(int iconWidth) {
        if (iconWidth > 0) {
            iconView.getLayoutParams().width = iconWidth;
        }
    }

    public void setBubbleIndicatorBottomImageBitmap(Bitmap bmp) {
        bubbleIndicatorBottom.setImageBitmap(bmp);
    }

    public void setBubbleIndicatorBottomImageDrawable(Drawable drawable) {
        bubbleIndicatorBottom.setImageDrawable(drawable);
    }

    public void setBubbleIndicatorBottomImageResource(int resID) {
        bubbleIndicatorBottom.setImageResource(resID);
    }

    /**
     * The same instance is set on both indicators, so changing it changes both.
     */
    public void setBubbleIndicatorLayoutParameter(LayoutParams params) {
        bubbleIndicatorBottom.setLayoutParams(params);
        bubbleIndicatorTop.setLayoutParams(params);
    }

    public void setBubbleIndicatorTopImageBitmap(Bitmap bmp) {
        bubbleIndicatorTop.setImageBitmap(bmp);
    }

    public void setBubbleIndicatorTopImageDrawable(Drawable drawable) {
        bubbleIndicatorTop.setImageDrawable(drawable);
    }

    public void setBubbleIndicatorTopImageResource(int resID) {
        bubbleIndicatorTop.setImageResource(resID);
    }

    /**
     * Applies the same gravity to both labels and records the flag for isBubbleLabelTextCentered.
     */
    public void setBubbleLabelTextCentered(boolean labelsCentered) {
        bubbleLabelTextCentered = labelsCentered;
        if (labelsCentered) {
            firstLabel.setGravity(Gravity.CENTER);
            secondLabel.setGravity(Gravity.CENTER);
        } else {
            firstLabel.setGravity(Gravity.NO_GRAVITY);
            secondLabel.setGravity(Gravity.NO_GRAVITY);
        }
    }

    public void setBubbleSecondLabelBold(boolean isBold) {
        if (isBold) {
            secondLabel.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            secondLabel.setTypeface(Typeface.DEFAULT);
        }
    }

    public void setBubbleSecondLabelColor(int color) {
        secondLabel.setTextColor(color);
    }

    public void setBubbleSecondLabelSize(int textSizeUnit) {
        secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeUnit);
    }

    public void setBubbleSecondLabelText(int stringResId) {
        secondLabel.setText(stringResId);
    }

    public void setBubbleSecondLabelText(String string) {
        secondLabel.setText(string);
    }

    public void setBubbleSecondLabelTypeface(TelekomTypeface typeface) {
        secondLabel.setTelekomTypeface(typeface, context);
    }

    public void setBubbleSecondLabelWidth(int labelWidth) {
        if (labelWidth > 0) {
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    labelWidth, LayoutParams.WRAP_CONTENT);
            secondLabel.setLayoutParams(param2);
        }
    }

    /**
     * Takes the class's GONE, VISIBLE and INVISIBLE codes, not the View constants.
     */
    public void setFirstLableVisibility(int visible) {
        setBubbleElementVisibility(visible, firstLabel);
    }

    /**
     * The destination rectangle is computed from the icon view's size at the moment of this call.
     * postInvalidate queues a redraw that works from any thread.
     */
    public void setIconBitmap(Bitmap bmp) {
        iconView.setBitmap(bmp);
        iconView.postInvalidate();
        postInvalidate();
    }

    public void setIconVisibility(int iconVisibility) throws IllegalArgumentException {
        setBubbleElementVisibility(iconVisibility, iconView);
    }

    public void setSecondLableVisibility(int visible) {
        setBubbleElementVisibility(visible, secondLabel);
    }

    /**
     * Padding goes on the container of both labels, around the padding each label already has.
     */
    public void setTextAreaPadding(int left, int top, int right, int bottom) {
        textArea.setPadding(left, top, right, bottom);
        requestLayout();
        invalidate();
    }

    public void showBubbleIndicator() {
        bubbleIndicatorEnabled = true;
        layoutBubbleIndicator(isIndicatorOnTop);
    }

    /**
     * Non-static inner view that reads the outer bubble's icon paddings, scale flag and overlay
     * drawable when fitting and drawing the bitmap.
     */
    private class VerySimpleBitmapView extends View {
        private Rect destRect;
        private BitmapDrawable coverDrawable;

        public VerySimpleBitmapView(Context context) {
            super(context);
        }

        /**
         * With iconScaleXY the bitmap is stretched over the whole view. Otherwise it keeps its
         * aspect ratio inside the area left between the top and bottom padding, using integer
         * division.
         */
        private Rect determineDestinationRect(int bitmapWidth, int bitmapHeight) {
            Rect rect;
            if (iconScaleXY) {
                rect = new Rect(0, 0, getWidth(), getHeight());
            } else {
                int wfw = getWidth();
                int hfw = getHeight() - bubbleIconPaddingBottom - bubbleIconPaddingTop;

                int left;
                int top;
                int right;
                int bottom;

                // wider than high: fit to the width, otherwise fit to the height
                if (bitmapWidth > bitmapHeight) {
                    final int sfw = wfw;
                    final int sfh = wfw * bitmapHeight / bitmapWidth;
                    left = 0;
                    top = bubbleIconPaddingTop + (hfw - sfh) / 2;
                    right = left + sfw;
                    bottom = top + sfh;
                    rect = new Rect(left, top, right, bottom);
                } else {
                    // Tall or square bitmaps fill the padded height. A 100 x 200 bitmap with hfw
                    // 70 becomes 35 wide and is centered at left (100 - 35) / 2 = 32, giving (32,
                    // 5, 67, 75).
                    top = 0 + bubbleIconPaddingTop;
                    bottom = top + hfw;
                    final int sfw = hfw * bitmapWidth / bitmapHeight;
                    left = (wfw - sfw) / 2;
                    right = left + sfw;
                    rect = new Rect(left, top, right, bottom);
                }
            }
            return rect;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Draws nothing without a live bitmap; the overlay uses the same rectangle and appears
            // only on top of a drawn bitmap.
            if (coverDrawable != null && coverDrawable.getBitmap() != null && !coverDrawable.getBitmap().isRecycled()) {
                coverDrawable.setBounds(destRect);
                coverDrawable.setDither(true);
                coverDrawable.draw(canvas);

                if (iconOverlayImage != null) {
                    iconOverlayImage.setBounds(destRect);
                    iconOverlayImage.setDither(true);
                    iconOverlayImage.draw(canvas);
                }
            }
        }

        public void setBitmap(Bitmap bitmap) {
            // A null or recycled bitmap clears the drawable but keeps the old rectangle, which is
            // unused until the next valid bitmap replaces it.
            if (bitmap != null && !bitmap.isRecycled()) {
                destRect = determineDestinationRect(bitmap.getWidth(), bitmap.getHeight());
                coverDrawable = new BitmapDrawable(getResources(), bitmap);
            } else {
                coverDrawable = null;
            }
        }
    }

}
