package de.meldalio.tolino.audio.ui.view;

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

import de.meldalio.tolino.audio.lib.R;

/**
 * Info bubble with optional top and bottom pointers, an icon and two text labels. It is positioned
 * by scrolling this view's content rather than by moving the bubble child.
 */
public class MenuSliderInfoBubble extends LinearLayout {
	protected static final String LOG_TAG = MenuSliderInfoBubble.class.getSimpleName();
	
	/**
	 * This is an inner, non-static class because it reads the outer bubble's scale mode, icon
	 * paddings and overlay drawable.
	 */
	private class VerySimpleBitmapView extends View {
		private Rect destRect;
		private BitmapDrawable coverDrawable;
		
		public VerySimpleBitmapView(Context context) {
			super(context);
		}
		
		/**
		 * The result is relative to this view and is computed when the bitmap is set, not when it
		 * is drawn. A later size or padding change only takes effect with the next setBitmap.
		 */
		private Rect determineDestinationRect (int srcWidth, int srcHeight) {
			// Stretch mode ignores the icon paddings, while aspect mode subtracts both from the
			// usable height.
			Rect result;
			
			//get icon view size, scale icon to fit in
			if (iconScaleXY) {
				// scale fully (to left, top, right, bottom)
				result = new Rect(0, 0, getWidth(), getHeight());
			} else {
				//scale keeping the aspect ratio, centered on the shorter side
				int actWidth = getWidth();
				int actHeight = getHeight()-bubbleIconPaddingBottom-bubbleIconPaddingTop;
				int top, bottom, left, right;
				//check orientation
				if (srcWidth > srcHeight) {
					//horizontal
					int startLeft = 0;
					left = startLeft;
					right = left + actWidth;
					// A landscape source gets the full width, with the height scaled and centred
					// within actHeight below the top padding. For a 100x80 view with
					// 10/10 padding and a 200x100 source: actHeight is 60, newHeight is 50, and
					// the rect is (0,15,100,65). Integer division truncates.
					int newHeight = actWidth * srcHeight / srcWidth;
					int newTop = bubbleIconPaddingTop + (actHeight-newHeight)/2;
					top = newTop;
					bottom = newTop + newHeight;
				} else {
					//vertical, start on top
					int startTop = 0+bubbleIconPaddingTop;
					top = startTop;
					bottom = top + actHeight;
					// A portrait or square source gets the full usable height from the top
					// padding, with the width scaled and centred. For the same view and a 100x200
					// source: newWidth is 30 and the rect is (35,10,65,70).
					int newWidth = actHeight * srcWidth / srcHeight;
					int newLeft = (actWidth-newWidth)/2;
					left = newLeft;
					right = left + newWidth;
				}
				result = new Rect(left, top, right, bottom);
			}
			return result;
		}
		
		/**
		 * setDither is deprecated, and the annotation only silences that warning.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onDraw(Canvas canvas) {
			// Nothing is drawn if no bitmap is set or it has been recycled. The overlay is drawn
			// over the cover in the same rect, and only together with it.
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
			if (bitmap != null && !bitmap.isRecycled()) {
				// A null or recycled bitmap clears the cover. destRect keeps its old value but is
				// not used without a cover.
				destRect = determineDestinationRect(bitmap.getWidth(), bitmap.getHeight());
				coverDrawable = new BitmapDrawable(getResources(), bitmap);
			} else {
				coverDrawable = null;
			}
		}
	}
	private TelekomTextView firstLabel;
	private TelekomTextView secondLabel;
	private LinearLayout textArea;
	private LinearLayout bubble;
	private VerySimpleBitmapView iconView;
	private ImageView bubbleIndicatorBottom, bubbleIndicatorTop;
	private int bubbleWidth, bubbleHeight, bubbleIndicatorWidth, bubbleIndicatorHeight;
	private int indicatorLeft;
	private int bubbleIconPaddingBottom;
	private int bubbleIconPaddingTop;
	private boolean bubbleIndicatorEnabled;
	private int scrollWidth;
	private int scrollHeight;
	private int currentXPosition;
	private int currentYPosition;
	private boolean isIndicatorOnTop;
	private boolean bubbleLabelTextCentered;
	private Context context;
	private Drawable iconOverlayImage = null;
	private boolean iconScaleXY;
	
	/**
	 * element visibility: gone
	 */
	public static final int GONE = 0;
	
	/**
	 * element visibility: visible
	 */
	public static final int VISIBLE = 1;
	
	/**
	 * element visibility: invisible
	 */
	public static final int INVISIBLE = 2;
	
	/**
	 * create MenuSliderInfoBubble
	 * @param context context to be used
	 * @param attrs XML attributes to be used
	 */
	public MenuSliderInfoBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip their own drawing by default; this turns it back on.
		setWillNotDraw(false);
		this.context = context;
		// Display density, used to turn the dp defaults in getParameterFromXml into pixels.
		this.scale = context.getResources().getDisplayMetrics().density;
		init (attrs);
	}
	
	/**
	 * create MenuSliderInfoBubble
	 * @param context context to be used
	 */
	public MenuSliderInfoBubble(Context context) {
		// Without XML attributes, init creates the child views with the default attribute values.
		super(context);
		setWillNotDraw(false);
		this.context = context;
		this.scale = context.getResources().getDisplayMetrics ().density;
		init (null);
	}
	
	/**
	 * get drawable for bubble background
	 * @return bubble background
	 */
	public Drawable getBubbleBackgroundImageResource(){
		return bubble.getBackground();
	}
	
	/**
	 * set drawable for bubble background
	 * @param resId resource id
	 */
	public void setBubbleBackgroundImageResource(int resId){
		bubble.setBackgroundResource(resId);
	}
	
	/**
	 * get text color for first label
	 * @return first label text color
	 */
	public ColorStateList getBubbleFirstLabelColor() {
		return firstLabel.getTextColors();
	}
	
	/**
	 * set text color for first label
	 * @param color text color
	 */
	public void setBubbleFirstLabelColor(int color) {
		firstLabel.setTextColor(color);
	}
	
	/**
	 * get text size for first label
	 * @return first label text size
	 */
	public float getBubbleFirstLabelSize() {
		return firstLabel.getTextSize();
	}
	
	/**
	 * set text size for first label
	 * @param i text size in pixels
	 */
	public void setBubbleFirstLabelSize(int i) {
		firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
	}
	
	/**
	 * get first label text
	 * @return first label text
	 */
	public String getBubbleFirstLabelText() {
		// The cast requires the label's text to be a String.
		return (String)firstLabel.getText();
	}

	/**
	 * set first label text
	 * @param text text
	 */
	public void setBubbleFirstLabelText(String text) {
		firstLabel.setText(text);
	}
	
	/**
	 * get first label width
	 * @return first label width
	 */
	public int getBubbleFirstLabelWidth() {
		return firstLabel.getWidth();
	}

	/**
	 * set first label width
	 * @param labelWidth label width
	 */
	public void setBubbleFirstLabelWidth(int labelWidth) {
		// Widths of 0 or less leave the current layout params.
		if (labelWidth>0) {
			LayoutParams params = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			firstLabel.setLayoutParams(params);
		}
	}
	
	/**
	 * get bubble height
	 * @return bubble height
	 */
	public int getBubbleHeight() {
		return bubbleHeight;
	}
	
	/**
	 * get icon height
	 * @return icon height
	 */
	public int getBubbleIconHeight() {
		return iconView.getLayoutParams().height;
	}
	
	/**
	 * set icon height
	 * @param bubbleIconHeight icon height
	 */
	public void setBubbleIconHeight(int bubbleIconHeight) {
		// The stored height includes both icon paddings, so getBubbleIconHeight returns the total,
		// and paddings changed later do not update it. Values of 0 or less keep the current
		// height.
		if(bubbleIconHeight > 0){
			// This changes the existing params in place without requesting a layout, so the size
			// applies on the next layout pass.
			ViewGroup.LayoutParams l = iconView.getLayoutParams();
			l.height = bubbleIconPaddingBottom + bubbleIconHeight + bubbleIconPaddingTop;
		}
	}
	
	/**
	 * get icon padding bottom
	 * @return icon padding bottom
	 */
	public int getBubbleIconPaddingBottom() {
		return bubbleIconPaddingBottom;
	}
	
	/**
	 * set icon padding bottom
	 * @param i icon padding bottom
	 */
	public void setBubbleIconPaddingBottom(int i) {
		bubbleIconPaddingBottom = i;
	}
	
	/**
	 * get icon padding top
	 * @return icon padding top
	 */
	public int getBubbleIconPaddingTop() {
		return bubbleIconPaddingTop;
	}
	
	/**
	 * set icon padding top
	 * @param i icon padding top
	 */
	public void setBubbleIconPaddingTop(int i) {
		bubbleIconPaddingTop = i;
	}

	/**
	 * get icon width
	 * @return icon width
	 */
	public int getBubbleIconWidth() {
		return iconView.getLayoutParams().width;
	}
	
	/**
	 * set icon width
	 * @param bubbleIconWidth icon width
	 */
	public void setBubbleIconWidth(int bubbleIconWidth) {
		if(bubbleIconWidth > 0)
			iconView.getLayoutParams().width = bubbleIconWidth;
	}
	
	/**
	 * get bubble indicator image drawable of bottom part
	 * @return bubble bottom indicator image drawable
	 */
	public Drawable getBubbleIndicatorBottomImageDrawable(){
		return bubbleIndicatorBottom.getDrawable();
	}
	
	/**
	 * set bubble indicator bottom image drawable
	 * @param bubbleIndicatorBottomImageDrawable indicator image drawable
	 */
	public void setBubbleIndicatorBottomImageDrawable(Drawable bubbleIndicatorBottomImageDrawable){
		bubbleIndicatorBottom.setImageDrawable(bubbleIndicatorBottomImageDrawable);
	}
	
	/**
	 * get layout parameter
	 * @return layoutparameters
	 */
	public ViewGroup.LayoutParams getBubbleIndicatorLayoutParameter() {
		return bubbleIndicatorBottom.getLayoutParams();
	}

	/**
	 * set LayoutParameters to indicator view
	 * @param params layout params to be set
	 */
	public void setBubbleIndicatorLayoutParameter(LayoutParams params) {
		// One params instance is shared by both indicators, and the getter returns the bottom
		// one's.
		bubbleIndicatorBottom.setLayoutParams(params);
		bubbleIndicatorTop.setLayoutParams(params);
	}
	
	/**
	 * get bubble indicator image drawable of top part
	 * @return bubble top indicator image drawable
	 */
	public Drawable getBubbleIndicatorTopImageDrawable(){
		return bubbleIndicatorTop.getDrawable();
	}
	
	/**
	 * set bubble indicator top image drawable
	 * @param bubbleIndicatorTopImageDrawable indicator image drawable
	 */
	public void setBubbleIndicatorTopImageDrawable(Drawable bubbleIndicatorTopImageDrawable){
		bubbleIndicatorTop.setImageDrawable(bubbleIndicatorTopImageDrawable);
	}
	
	/**
	 * get color of second label
	 * @return second label color
	 */
	public ColorStateList getBubbleSecondLabelColor() {
		return secondLabel.getTextColors();
	}
	
	/**
	 * set color for second label
	 * @param color second label color
	 */
	public void setBubbleSecondLabelColor(int color) {
		secondLabel.setTextColor(color);
	}
	
	/**
	 * get size for second label
	 * @return second label size
	 */
	public float getBubbleSecondLabelSize() {
		return secondLabel.getTextSize();
	}
	
	/**
	 * set size for second label in bubble
	 * @param i text size in pixels
	 */
	public void setBubbleSecondLabelSize(int i) {
		secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
	}
	
	/**
	 * get second label text
	 * @return second label text
	 */
	public String getBubbleSecondLabelText() {
		return (String)secondLabel.getText();
	}

	/**
	 * set  second label text
	 * @param text text
	 */
	public void setBubbleSecondLabelText(String text){
		secondLabel.setText(text);
	}

	/**
	 * get second label width
	 * @return second label width
	 */
	public int getBubbleSecondLabelWidth() {
		return secondLabel.getWidth();
	}

	/**
	 * set second label width
	 * @param labelWidth label width
	 */
	public void setBubbleSecondLabelWidth(int labelWidth) {
		if(labelWidth > 0){
			LayoutParams params = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			secondLabel.setLayoutParams(params);
		}
	}
	
	/** get bubble width
	 * @return bubble width
	 */
	public int getBubbleWidth() {
		return bubbleWidth;
	}
	
	private void getParameterFromXml(AttributeSet attrs){
		TypedArray menuSliderInfoBubbleAttributes = context.obtainStyledAttributes(attrs, R.styleable.MenuSliderInfoBubble);

		// -1 marks an absent reference, so only real resource ids are applied.
		int bubbleBackgroundAttribute = menuSliderInfoBubbleAttributes.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_background,-1);
		if(bubbleBackgroundAttribute > -1)
			setBubbleBackgroundImageResource(bubbleBackgroundAttribute);

		int bubbleIndicatorBottomImageAttribute = menuSliderInfoBubbleAttributes.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_indicator_bottom_scr,-1);
		if(bubbleIndicatorBottomImageAttribute > -1){
			setBubbleIndicatorBottomImageResource(bubbleIndicatorBottomImageAttribute);
		}
		
		TypedValue alphaValue = new TypedValue();
		if(menuSliderInfoBubbleAttributes.getValue(R.styleable.MenuSliderInfoBubble_bubble_indicator_bottom_alpha, alphaValue))
		{
			float alpha = alphaValue.getFloat();
			// The alpha attribute applies only to the bottom indicator.
			bubbleIndicatorBottom.setAlpha(alpha);
		}

		int bubbleIndicatorTopImageAttribute = menuSliderInfoBubbleAttributes.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_indicator_top_scr,-1);
		if(bubbleIndicatorTopImageAttribute > -1) {
			setBubbleIndicatorTopImageResource(bubbleIndicatorTopImageAttribute);
		}
		
		int iconOverlayImageAttribute = menuSliderInfoBubbleAttributes.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_icon_overlay_scr, -1);
		if (iconOverlayImageAttribute > -1) {
			iconOverlayImage = getContext().getResources().getDrawable(iconOverlayImageAttribute);
		}

		iconScaleXY = menuSliderInfoBubbleAttributes.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_icon_scaleXY, false);
		
		boolean bubbleIndicatorVisibleAttribute = menuSliderInfoBubbleAttributes.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_indicator_visible, false);
		if(bubbleIndicatorVisibleAttribute)
			showBubbleIndicator();
		else
			hideBubbleIndicator();

		int bubbleIndicatorWidthAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_indicator_width, -1);
		int bubbleIndicatorHeightAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_indicator_height, -1);

		// Missing or non-positive sizes fall back to wrap content.
		if(bubbleIndicatorWidthAttribute < 1)
			bubbleIndicatorWidthAttribute = LayoutParams.WRAP_CONTENT;
		if(bubbleIndicatorHeightAttribute < 1)
			bubbleIndicatorHeightAttribute = LayoutParams.WRAP_CONTENT;

		LayoutParams params = new LinearLayout.LayoutParams(bubbleIndicatorWidthAttribute, bubbleIndicatorHeightAttribute);
		// The same params object is set on both indicators, so they always share one size.
		setBubbleIndicatorLayoutParameter(params);

		boolean bubbleLabelsSingleLineAttribute = menuSliderInfoBubbleAttributes.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_labels_single_line, false);
		
		int bubbleLabelGapAttribute = (int)menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_gap, 0);

		int bubbleGapLabelIndicator = (int)menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_gap_label_indicator, 0);
		
		// In one-line mode the label gap separates the labels horizontally. In both modes, the
		// second label's bottom padding holds the gap to the indicator.
		if(bubbleLabelsSingleLineAttribute){
			textArea.setOrientation(LinearLayout.HORIZONTAL);
			firstLabel.setPadding(0, 0, bubbleLabelGapAttribute, bubbleGapLabelIndicator);
			secondLabel.setPadding(0, 0, 0, bubbleGapLabelIndicator);
		}
		else{
			textArea.setOrientation(LinearLayout.VERTICAL);
			firstLabel.setPadding(0, 0, 0, bubbleLabelGapAttribute);
			secondLabel.setPadding(0, 0, 0, bubbleGapLabelIndicator);
		}

		int bubbleFirstLabelTextAttribute = menuSliderInfoBubbleAttributes.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_first_label_text, -1);
		if(bubbleFirstLabelTextAttribute > -1)
			setBubbleFirstLabelText(bubbleFirstLabelTextAttribute);
		else
			setBubbleFirstLabelText(" ");

		// The default is 12 dp in pixels, rounded. At density 2 it is 24.5 before the int cast,
		// giving 24.
		int bubbleFirstLabelSizeAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_first_label_size, 12 * scale + 0.5f);
		if(bubbleFirstLabelSizeAttribute > -1)
			setBubbleFirstLabelSize(bubbleFirstLabelSizeAttribute);

		int bubbleFirstLabelColorAttribute = menuSliderInfoBubbleAttributes.getColor(R.styleable.MenuSliderInfoBubble_bubble_first_label_color, Color.BLACK);
		setBubbleFirstLabelColor(bubbleFirstLabelColorAttribute);

		boolean bubbleFirstLabelBoldAttribute = menuSliderInfoBubbleAttributes.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_first_label_bold, false);
		setBubbleFirstLabelBold(bubbleFirstLabelBoldAttribute);

		int bubbleFirstLabelWidthAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_first_label_width, 100 * scale + 0.5f);
		if(bubbleFirstLabelWidthAttribute > -1)
			setBubbleFirstLabelWidth(bubbleFirstLabelWidthAttribute);
		
		// Visibility values are this class's GONE, VISIBLE and INVISIBLE (0, 1, 2), not View's.
		// Any other value makes the constructor throw IllegalArgumentException.
		int firstLabelVisibilityAttribute = menuSliderInfoBubbleAttributes.getInt(R.styleable.MenuSliderInfoBubble_bubble_first_label_visibility, GONE);
		setFirstLableVisibility(firstLabelVisibilityAttribute);

		int bubbleSecondLabelTextAttribute = menuSliderInfoBubbleAttributes.getResourceId(R.styleable.MenuSliderInfoBubble_bubble_second_label_text, -1);
		if(bubbleSecondLabelTextAttribute > -1)
			setBubbleSecondLabelText(bubbleSecondLabelTextAttribute);
		else
			setBubbleSecondLabelText(" ");

		int bubbleSecondLabelSizeAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_second_label_size, 12 * scale + 0.5f);
		if(bubbleSecondLabelSizeAttribute > -1)
			setBubbleSecondLabelSize(bubbleSecondLabelSizeAttribute);

		int bubbleSecondLabelColorAttribute = menuSliderInfoBubbleAttributes.getColor(R.styleable.MenuSliderInfoBubble_bubble_second_label_color, Color.BLACK);
		setBubbleSecondLabelColor(bubbleSecondLabelColorAttribute);

		boolean bubbleSecondLabelBoldAttribute = menuSliderInfoBubbleAttributes.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_second_label_bold, false);
		setBubbleSecondLabelBold(bubbleSecondLabelBoldAttribute);

		int bubbleSecondLabelWidthAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_second_label_width, 100 * scale + 0.5f);
		if(bubbleSecondLabelWidthAttribute > -1)
			setBubbleSecondLabelWidth(bubbleSecondLabelWidthAttribute);

		int secondLabelVisibilityAttribute = menuSliderInfoBubbleAttributes.getInt(R.styleable.MenuSliderInfoBubble_bubble_second_label_visibility, GONE);
		setSecondLableVisibility(secondLabelVisibilityAttribute);
				
		boolean bubbleLabelTextCenteredAttribute = menuSliderInfoBubbleAttributes.getBoolean(R.styleable.MenuSliderInfoBubble_bubble_label_text_centered, false);
		if(bubbleLabelTextCenteredAttribute)
			setBubbleLabelTextCentered(true);
		// The default is GONE, so the icon is hidden unless the attribute is set.
		int bubbleIconVisibilityAttribute = menuSliderInfoBubbleAttributes.getInt(R.styleable.MenuSliderInfoBubble_bubble_icon_visibility, GONE);
		setIconVisibility(bubbleIconVisibilityAttribute);

		int bubbleIconWidthAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_width, 0);
		if(bubbleIconWidthAttribute > -1)
			setBubbleIconWidth(bubbleIconWidthAttribute);
		int bubbleIconMarginBottomAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_paddingBottom, 0);
		if(bubbleIconMarginBottomAttribute > -1)
			setBubbleIconPaddingBottom(bubbleIconMarginBottomAttribute);
		int bubbleIconMarginTopAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_paddingTop, 0);
		if(bubbleIconMarginTopAttribute > -1)
			setBubbleIconPaddingTop(bubbleIconMarginTopAttribute);
		// Read after the paddings because setBubbleIconHeight adds them to the height. Reading it
		// first would leave them out.
		int bubbleIconHeightAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_icon_height, 0);
		if(bubbleIconHeightAttribute > -1)
			setBubbleIconHeight(bubbleIconHeightAttribute);

		// Typefaces are applied after the bold flags, so they are the last typeface set on each
		// label.
		int bubbleFirstLabelTypefaceAttribute = menuSliderInfoBubbleAttributes.getInt(R.styleable.MenuSliderInfoBubble_bubble_first_label_telekom_typeface, 1);
		int bubbleSecondLabelTypefaceAttribute = menuSliderInfoBubbleAttributes.getInt(R.styleable.MenuSliderInfoBubble_bubble_second_label_telekom_typeface, 1);

		// Set typefaces
		setBubbleFirstLabelTypeface(TelekomTypeface.getTelekomTypefaceById(bubbleFirstLabelTypefaceAttribute));
		setBubbleSecondLabelTypeface(TelekomTypeface.getTelekomTypefaceById(bubbleSecondLabelTypefaceAttribute));

		// The paddings are read as top, bottom, left, right, while setTextAreaPadding takes left,
		// top, right, bottom.
		int bubbleLableAreaPaddingTopAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingTop, 0);
		int bubbleLableAreaPaddingBottomAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingBottom, 0);
		int bubbleLableAreaPaddingLeftAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingLeft, 0);
		int bubbleLableAreaPaddingRightAttribute = (int) menuSliderInfoBubbleAttributes.getDimension(R.styleable.MenuSliderInfoBubble_bubble_label_text_area_paddingRight, 0);

		setTextAreaPadding(bubbleLableAreaPaddingLeftAttribute, bubbleLableAreaPaddingTopAttribute,
				bubbleLableAreaPaddingRightAttribute, bubbleLableAreaPaddingBottomAttribute);

		// The TypedArray must not be used after recycle.
		menuSliderInfoBubbleAttributes.recycle();
	}
	
	/**
	 * hide bubble indicatior
	 */
	public void hideBubbleIndicator(){
		bubbleIndicatorEnabled = false;
		layoutBubbleIndicator(isIndicatorOnTop);
	}
	
	/**
	 * Order matters: the indicators, labels and icon must exist before initInfoBubble adds them,
	 * and getParameterFromXml dereferences all of them.
	 */
	private void init(AttributeSet attrs) {
		initBubbleIndicator();
		initTextViews();
		initIconView();
		initInfoBubble();
		getParameterFromXml(attrs);	
	}

	private void initBubbleIndicator(){
		// create imageviews for the top and bottom bubble indicator
		bubbleIndicatorBottom = new ImageView(context);
		bubbleIndicatorBottom.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bubbleIndicatorTop = new ImageView(context);
		bubbleIndicatorTop.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private void initIconView() {
		iconView = new VerySimpleBitmapView(context);
		// The icon starts at 0x0, so it takes no space until width and height are set to positive
		// values.
		LayoutParams l = new LinearLayout.LayoutParams(0, 0);
		l.gravity = Gravity.CENTER_HORIZONTAL;
		iconView.setLayoutParams(l);
	}

	private void initInfoBubble() {
		bubble = new LinearLayout(context);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		l.gravity = Gravity.CENTER_HORIZONTAL;
		bubble.setLayoutParams(l);
		bubble.setOrientation(LinearLayout.VERTICAL);
		// Child order from the top is: top indicator, icon, text, bottom indicator.
		bubble.addView(bubbleIndicatorTop);
		bubble.addView(iconView);
		bubble.addView(textArea);
		bubble.addView(bubbleIndicatorBottom);
		addView(bubble);
	}
	
	private void initTextViews() {
		textArea = new LinearLayout(context);

		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textArea.setLayoutParams(params);

		firstLabel = new TelekomTextView(context);
		firstLabel.setSingleLine();
		firstLabel.setEllipsize(TextUtils.TruncateAt.END);

		secondLabel = new TelekomTextView(context);
		secondLabel.setSingleLine();
		secondLabel.setEllipsize(TextUtils.TruncateAt.END);

		textArea.addView(firstLabel, 0);
		textArea.addView(secondLabel, 1);}
	
	/**
	 * is bubble label text centered
	 * @return true if first and second label are centered
	 */
	public boolean isBubbleLabelTextCentered() {
		return bubbleLabelTextCentered;
	}
	

	/**
	 * set centered layout for text labels
	 * @param bubbleLabelTextCentered true if labels are centered
	 */
	public void setBubbleLabelTextCentered(boolean bubbleLabelTextCentered) {
		this.bubbleLabelTextCentered = bubbleLabelTextCentered;
		if (bubbleLabelTextCentered) {
			firstLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			secondLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} else {
			// Gravity 0 clears the centring.
			firstLabel.setGravity(0);
			secondLabel.setGravity(0);			
		}
	}
	
	private void layoutBubbleIndicator(boolean indicatorOnTop) {
		isIndicatorOnTop = indicatorOnTop;

		if(!bubbleIndicatorEnabled){
			bubbleIndicatorTop.setVisibility(View.INVISIBLE);
			// INVISIBLE rather than GONE keeps both indicator slots in the bubble's height, and
			// the offsets in moveTo rely on that height.
			bubbleIndicatorBottom.setVisibility(View.INVISIBLE);
		}
		else		
			if (isIndicatorOnTop) {
				bubbleIndicatorTop.setVisibility(View.VISIBLE);
				bubbleIndicatorBottom.setVisibility(View.INVISIBLE);
				// move indicator horizontally to indicatorLeft, keeping top/bottom
				bubbleIndicatorTop.layout(indicatorLeft, bubbleIndicatorTop.getTop(), 
										  indicatorLeft + bubbleIndicatorTop.getWidth(), bubbleIndicatorTop.getBottom());
			} else {
				bubbleIndicatorTop.setVisibility(View.INVISIBLE);
				bubbleIndicatorBottom.setVisibility(View.VISIBLE);
				// move indicator horizontally to indicatorLeft, keeping top/bottom
				bubbleIndicatorBottom.layout(indicatorLeft, bubbleIndicatorBottom.getTop(), 
										indicatorLeft + bubbleIndicatorBottom.getWidth(), bubbleIndicatorBottom.getBottom());
			}
	}

	public boolean moveTo(int toX, int toY, int wantedBubbleOffsetY, boolean layoutBubbleInScreen) {
		currentXPosition = toX;
		currentYPosition = toY;
		boolean indicatorOnTop = false;
		
		// The bubble is placed by scrolling this view's content, so offsets are negated: scrolling
		// to -x shows the bubble's origin at x. With toX 200 and bubbleWidth 100 the value is
		// -150, which puts the bubble at 150..250, centred on toX.
		int bubbleInfoLeft = - (toX - bubbleWidth / 2);
		// Puts the bubble's top edge at toY - (bubbleHeight - bubbleIndicatorHeight), so the
		// bottom indicator slot starts at toY. With toY 300, bubbleHeight 80 and indicator height
		// 10 the top lands at 230.
		int bubbleInfoTop = -(toY - (bubbleHeight - this.bubbleIndicatorHeight));
		if (layoutBubbleInScreen) {
			// first step: keep bubble inside the view horizontally
			if (bubbleInfoLeft > 0) {
				// bubble would leave on the left side
				indicatorLeft = (bubbleWidth - bubbleIndicatorWidth) / 2 - bubbleInfoLeft;
				bubbleInfoLeft = 0;
			} else if (bubbleInfoLeft < -(scrollWidth - bubbleWidth)) {
				// bubble would leave on the right side
				indicatorLeft = (bubbleWidth - bubbleIndicatorWidth) / 2 -  (scrollWidth - bubbleWidth + bubbleInfoLeft);
				bubbleInfoLeft = -(scrollWidth - bubbleWidth);
			} else {
				indicatorLeft = (bubbleWidth - bubbleIndicatorWidth) / 2  ;
			}
			// second: choose indicator position
			if ((bubbleInfoTop + wantedBubbleOffsetY) > 0) {
				// set indicator on top and scroll below
				bubbleInfoTop -= wantedBubbleOffsetY;
				// Together with the line above, this leaves the top edge at toY +
				// wantedBubbleOffsetY, so the offset moves the bubble away from the point in
				// either orientation.
				bubbleInfoTop -= bubbleHeight - bubbleIndicatorHeight;
				indicatorOnTop = true;
			} else {
				// keep indicator on bottom
				 bubbleInfoTop += wantedBubbleOffsetY;
				indicatorOnTop = false;				
			}
						
			// last: keep bubble inside the view vertically
			if (bubbleInfoTop < -(scrollHeight - bubbleHeight + bubbleIndicatorHeight)) {
				bubbleInfoTop = -(scrollHeight - bubbleHeight + bubbleIndicatorHeight);			
			}
		} else {
			// Without clamping, the indicator stays at the bottom and indicatorLeft keeps the
			// value from the previous call.
			bubbleInfoTop += wantedBubbleOffsetY;
		}
		layoutBubbleIndicator(indicatorOnTop);		
		scrollTo(bubbleInfoLeft, bubbleInfoTop);
		// Returns true when the bubble ended up below the point with the top indicator shown.
		return indicatorOnTop;
	}
	
	final float scale;
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Sizes are cached only when this view's bounds change. moveTo reads only these cached
		// values, and all of them are zero before the first layout.
		if (changed) {
			scrollWidth = MenuSliderInfoBubble.this.getWidth();
			scrollHeight = MenuSliderInfoBubble.this.getHeight();
			bubbleWidth = bubble.getWidth();
			bubbleHeight = bubble.getHeight();
			bubbleIndicatorWidth = bubbleIndicatorBottom.getWidth();
			bubbleIndicatorHeight = bubbleIndicatorBottom.getHeight();
			// Re-applies the last target point with a zero offset, so an offset passed earlier is
			// dropped.
			moveTo(currentXPosition, currentYPosition, 0, true);
		}
	}
	
	/**
	 * set bubble background color
	 * @param color bubble background color
	 */
	public void setBubbleBackgroundColor(int color){
		bubble.setBackgroundColor(color);
	}
	
	/**
	 * set bubble image drawable
	 * @param bubbleBackgroundImageDrawable bubble background drawable
	 */
	public void setBubbleBackgroundImageDrawable(Drawable bubbleBackgroundImageDrawable){
		bubble.setBackgroundDrawable(bubbleBackgroundImageDrawable);
	}
	
	/**
	 * The value is checked before the null test, so an invalid value throws even when element is
	 * null.
	 */
	private void setBubbleElementVisibility(int visible, View element) {
		if(visible != GONE && visible != INVISIBLE && visible != VISIBLE){
			throw new IllegalArgumentException("must be VISIBLE,INVISIBLE or GONE");
		}
		if(element != null) {
			if(visible == GONE)
				element.setVisibility(View.GONE);
			else if(visible == VISIBLE)
				element.setVisibility(View.VISIBLE);
			else if(visible == INVISIBLE)
				element.setVisibility(View.INVISIBLE);
		}
		
		requestLayout();
		invalidate();
	}
	
	/**
	 * set first bubble label bold
	 * @param isBold determine bold if using true
	 */
	public void setBubbleFirstLabelBold(boolean isBold){
		if(isBold)
			firstLabel.setTypeface(Typeface.DEFAULT_BOLD);
		else
			firstLabel.setTypeface(Typeface.DEFAULT); 
	}
	
	/**
	 * set bubble first label text
	 * @param resId resource id (R.string.*)
	 */
	public void setBubbleFirstLabelText(int resId){
		firstLabel.setText(resId);
	}
	
	public void setBubbleFirstLabelTypeface(TelekomTypeface firstLabelTypeface) {
		firstLabel.setTelekomTypeface(firstLabelTypeface, context);
	}
	
	/**
	 * set bubble indicator bitmap for the bottom part
	 * @param bubbleIndicatorBottomImageBitmap bitmap
	 */
	public void setBubbleIndicatorBottomImageBitmap(Bitmap bubbleIndicatorBottomImageBitmap){
		bubbleIndicatorBottom.setImageBitmap(bubbleIndicatorBottomImageBitmap);
	}
	
	/**
	 * set bubble indicator drawable for bottom part
	 * @param bubbleIndicatorBottomImageResource resource (R.drawable.*)
	 */
	public void setBubbleIndicatorBottomImageResource(int bubbleIndicatorBottomImageResource){
		bubbleIndicatorBottom.setImageResource(bubbleIndicatorBottomImageResource);
	}
	
	/**
	 * set bubble indicator bitmap for the top part
	 * @param bubbleIndicatorTopImageBitmap bitmap
	 */
	public void setBubbleIndicatorTopImageBitmap(Bitmap bubbleIndicatorTopImageBitmap){
		bubbleIndicatorTop.setImageBitmap(bubbleIndicatorTopImageBitmap);
	}
	
	/**
	 * set bubble indicator drawable for the top part
	 * @param bubbleIndicatorTopImageResource resource (R.drawable.*)
	 */
	public void setBubbleIndicatorTopImageResource(int bubbleIndicatorTopImageResource){
		bubbleIndicatorTop.setImageResource(bubbleIndicatorTopImageResource);
	}
	
	/**
	 * set second bubble label bold
	 * @param isBold determine bold if using true
	 */
	public void setBubbleSecondLabelBold(boolean isBold){
		if(isBold)
			secondLabel.setTypeface(Typeface.DEFAULT_BOLD);
		else
			secondLabel.setTypeface(Typeface.DEFAULT);
	}
	
	/**
	 * set bubble second label text
	 * @param resId resource id (R.string.*)
	 */
	public void setBubbleSecondLabelText(int resId){
		secondLabel.setText(resId);
	}

	public void setBubbleSecondLabelTypeface(TelekomTypeface secondLabelTypeface) {
		secondLabel.setTelekomTypeface(secondLabelTypeface, context);
	}

	/**
	 * set first label visibility
	 * @param visibility visibility of label
	 */
	public void setFirstLableVisibility(int visibility){
		setBubbleElementVisibility(visibility, firstLabel);
	}
	
	/**
	 * set icon bitmap of bubble
	 * @param bubbleIconBitmap icon bitmap
	 */
	public void setIconBitmap(Bitmap bubbleIconBitmap){
		iconView.setBitmap(bubbleIconBitmap);
		// postInvalidate queues a redraw for both the icon and the bubble.
		iconView.postInvalidate();
		this.postInvalidate();
	}
	
	/**
	 * set icon visibility of the bubble view
	 * @param iconVisibility visibility of icon in bubble
	 * @throws IllegalArgumentException to catch invalid input argument
	 */
	public void setIconVisibility(int iconVisibility) throws IllegalArgumentException {
		setBubbleElementVisibility(iconVisibility, iconView);
	}

	/**
	 * set second label visibility
	 * @param visibility of second label
	 */
	public void setSecondLableVisibility(int visibility){
		setBubbleElementVisibility(visibility, secondLabel);
	}
	
	/**
	 * set text area padding
	 * @param left left padding
	 * @param top top padding
	 * @param right right padding
	 * @param bottom bottom padding
	 */
	public void setTextAreaPadding(int left, int top, int right, int bottom){
		textArea.setPadding(left, top, right, bottom);
		requestLayout();
		invalidate();
	}
	
	/**
	 * show bubble indicator
	 */
	public void showBubbleIndicator(){
		bubbleIndicatorEnabled = true;
		layoutBubbleIndicator(isIndicatorOnTop);
	}
	
}
