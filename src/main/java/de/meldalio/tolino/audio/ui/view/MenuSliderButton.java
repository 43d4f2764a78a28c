package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTextView;

import de.meldalio.tolino.audio.lib.R;

/**
 * This is a special slider button that combines an image and a text label.
 */
public class MenuSliderButton extends LinearLayout {

    private ImageView menuButtonImage;

    private TelekomTextView menuButtonLabel;


    /**
     * Label colors read from XML and applied by setEnabled. Without attributes both stay 0, which
     * is fully transparent.
     */
    int menuButtonLabelColorEnabledAttribute, menuButtonLabelColorDisabledAttribute;

    private final Context context;

    final float scale;

    public MenuSliderButton(Context context) {
        super(context);
        this.context = context;
        this.scale = context.getResources().getDisplayMetrics().density;
        init(null);
    }

    public MenuSliderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.scale = context.getResources().getDisplayMetrics().density;
        init(attrs);
    }


    /**
     * Getter for the drawable space between menuButtonImage and menuButtonLabel.
     */
    public int getMenuButtonGap() {
        return menuButtonImage.getPaddingBottom();
    }

    /**
     * Setter for the drawable space between menuButtonImage and menuButtonLabel.
     */
    @SuppressWarnings("unused")
    public void setMenuButtonGap(int menuButtonGap) {
        // Only width and height carry over from the current params. The new bottom margin is the
        // space below the image, which sits above the label in this vertical layout.
        LinearLayout.LayoutParams lp = new LayoutParams(menuButtonImage.getLayoutParams());
        lp.bottomMargin = menuButtonGap;
        menuButtonImage.setLayoutParams(lp);
        invalidate();
    }


    /**
     * Getter for menuButtonImage
     */
    public Drawable getMenuButtonImageDrawable() {
        return menuButtonImage.getDrawable();
    }

    /**
     * Setter for menuButtonImage
     */
    @SuppressWarnings("unused")
    public void setMenuButtonImageDrawable(Drawable drawable) {
        menuButtonImage.setImageDrawable(drawable);
    }


    /**
     * Getter for menuButtonImage LayoutParameter
     */
    public ViewGroup.LayoutParams getMenuButtonImageLayoutParameter() {
        return menuButtonImage.getLayoutParams();
    }

    /**
     * Setter for menuButtonImage LayoutParameter
     */
    @SuppressWarnings("unused")
    public void setMenuButtonImageLayoutParameter(ViewGroup.LayoutParams layoutParams) {
        menuButtonImage.setLayoutParams(layoutParams);
    }


    /**
     * @return the menuButtonLabelColor attribute (depends on enabled status)
     */
    public ColorStateList getMenuButtonLabelColor() {
        return menuButtonLabel.getTextColors();
    }

    /**
     * Set the color of the text of the {@link TextView} part of the button, is overridden by any
     * later call of {@link MenuSliderButton#setEnabled(boolean)}
     * @param menuButtonLabelColor to be applied
     */
    public void setMenuButtonLabelColor(int menuButtonLabelColor) {
        menuButtonLabel.setTextColor(menuButtonLabelColor);
    }


    /**
     * @return the menuButtonLabelSize in px float
     */
    public float getMenuButtonLabelSize() {
       return menuButtonLabel.getTextSize();
    }

    /**
     * @param size to be set in px int
     */
    public void setMenuButtonLabelSize(int size) {
        // A size of zero or less hides the label instead of resizing it. A positive size also
        // makes a hidden label visible again.
        if (size > 0) {
            menuButtonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            menuButtonLabel.setVisibility(VISIBLE);
        } else {
            menuButtonLabel.setVisibility(GONE);
        }
    }


    /**
     * Get the the MenuButtonLabelText of the {@link TextView} part of the button
     */
    public String getMenuButtonLabelText() {
        return (String) menuButtonLabel.getText();
    }

    /**
     * Set the MenuButtonLabelText for the {@link TextView} part of the button
     */
    public void setMenuButtonLabelText(String menuButtonLabelText) {
        menuButtonLabel.setText(menuButtonLabelText);
    }


    /**
     * Handle attributes passed by XML
     */
    private void getParameterFromXml(AttributeSet attrs) {

        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuSliderButton);

            // Image
            int menuButtonImageDrawableAttribute = a.getResourceId(R.styleable.MenuSliderButton_image_scr, -1);
            if (menuButtonImageDrawableAttribute > -1) {
                setMenuButtonImageResource(menuButtonImageDrawableAttribute);
            }
            int menuButtonImageWidthAttribute = (int) a.getDimension(R.styleable.MenuSliderButton_image_width, -1);
            int menuButtonImageHeightAttribute = (int) a.getDimension(R.styleable.MenuSliderButton_image_height, -1);
            // Any size under 1 px falls back to WRAP_CONTENT. This includes a missing attribute
            // (-1) and a value truncated to 0.
            menuButtonImageWidthAttribute = menuButtonImageWidthAttribute < 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : menuButtonImageWidthAttribute;
            menuButtonImageHeightAttribute = menuButtonImageHeightAttribute < 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : menuButtonImageHeightAttribute;

            // These plain params replace those from initImage. setMenuButtonGap below copies their
            // width and height, so the size must be set first.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(menuButtonImageWidthAttribute, menuButtonImageHeightAttribute);
            setMenuButtonImageLayoutParameter(lp);

            // Label
            int menuButtonLabelTextAttribute = a.getResourceId(R.styleable.MenuSliderButton_label_text, -1);
            if (menuButtonLabelTextAttribute > - 1) {
                setMenuButtonLabelText(menuButtonLabelTextAttribute);
            }

            // Default is 12dp rounded to pixels. For example, density 2.0 gives 12 * 2.0 + 0.5 =
            // 24.5, cast to 24 px.
            int menuButtonLabelSizeAttribute = (int) a.getDimension(R.styleable.MenuSliderButton_label_size, 12 * scale + 0.5f);
            setMenuButtonLabelSize(menuButtonLabelSizeAttribute);

            menuButtonLabelColorEnabledAttribute = a.getColor(R.styleable.MenuSliderButton_label_color, Color.BLACK);
            menuButtonLabelColorDisabledAttribute = a.getColor(R.styleable.MenuSliderButton_label_color_disabled, Color.BLACK);
            // Applies the enabled or disabled color just read. The color list must be applied
            // after this so it can overrule them.
            setEnabled(isEnabled());
            ColorStateList menuButtonLabelColorListAttribute = a.getColorStateList(R.styleable.MenuSliderButton_label_color_list);
            setMenuButtonLabelColorList(menuButtonLabelColorListAttribute); // overrule previous settings

            // Gap between label and image
            int menuButtonGapAttribute = (int) a.getDimension(R.styleable.MenuSliderButton_gap_image_label, 0);
            // A missing gap reads as 0, which passes this check, so the image always ends up with
            // LinearLayout params here. Only negative gaps are skipped.
            if (menuButtonGapAttribute > - 1) {
                setMenuButtonGap(menuButtonGapAttribute);
            }

            // The font name is null when the attribute is not set.
            Typeface face = FontManager.get(context.getAssets(), a.getString(R.styleable.MenuSliderButton_label_font), context.getString(de.meldalio.tolino.audio.lib.R.string.font_normal));
            setMenuButtonLabelTypeface(face);

            a.recycle();
        }
    }

    private void init(AttributeSet attrs) {

        // Children are built before the XML attributes are applied, because every setter
        // dereferences them.
        initMenuSliderButton();
        initImage();
        initLabel();

        getParameterFromXml(attrs);

        // Added by index so the image is always above the label in the vertical layout.
        addView(menuButtonImage, 0);
        addView(menuButtonLabel, 1);

    }

    private void initImage() {

        menuButtonImage = new ImageView(context);
        menuButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        menuButtonImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Passes this view's pressed and enabled state to the image, so stateful drawables follow
        // the button.
        menuButtonImage.setDuplicateParentStateEnabled(true);

    }

    private void initLabel() {

        menuButtonLabel = new TelekomTextView(context);
        menuButtonLabel.setSingleLine();
        menuButtonLabel.setEllipsize(TextUtils.TruncateAt.END);
        menuButtonLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Lets the label's color state list react to this view's state, which is why color lists
        // need state_enabled entries.
        menuButtonLabel.setDuplicateParentStateEnabled(true);

    }

    private void initMenuSliderButton() {

        setOrientation(LinearLayout.VERTICAL);

    }

    /**********************************************
     * Image methods
     **********************************************/

    /**
     * @param menuButtonGapResId the resource id of the gap dimension
     */
    @SuppressWarnings("unused")
    public void setMenuButtonGapResource(int menuButtonGapResId) {
        setMenuButtonGap(getContext().getResources().getDimensionPixelSize(menuButtonGapResId));
    }


    /**
     * Set the bitmap for the {@link ImageView} part of the button
     */
    @SuppressWarnings("unused")
    public void setMenuButtonImageBitmap(Bitmap menuButtonImageBitmap) {
        menuButtonImage.setImageBitmap(menuButtonImageBitmap);
    }

    /**
     * Set the resource for the {@link ImageView} part of the button
     * @param menuButtonImageResId resource of the Drawable to use
     */
    public void setMenuButtonImageResource(int menuButtonImageResId) {
        menuButtonImage.setImageResource(menuButtonImageResId);
    }

    /**********************************************
     * Label methods
     **********************************************/


    /**
     * Set the enabled state of this view and apply the matching enabled or disabled label color
     * @param enabled boolean set enabled or disabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Replaces any color list or color set earlier with the plain enabled or disabled color.
        if (enabled) {
            menuButtonLabel.setTextColor(menuButtonLabelColorEnabledAttribute);
        } else {
            menuButtonLabel.setTextColor(menuButtonLabelColorDisabledAttribute);
        }
    }


    /**
     * Set the ColorStateList of the text of the {@link TextView} part of the button
     * @param menuButtonLabelColorList must have android:state_enabled attribute as well
     */
    public void setMenuButtonLabelColorList(ColorStateList menuButtonLabelColorList) {
        if (menuButtonLabelColorList != null) {
            menuButtonLabel.setTextColor(menuButtonLabelColorList);
        }
    }


    /**
     * @param menuButtonLabelSizeResId the resource id of the size dimension
     */
    @SuppressWarnings("unused")
    public void setMenuButtonLabelSizeResource(int menuButtonLabelSizeResId) {
        setMenuButtonLabelSize(getContext().getResources().getDimensionPixelSize(menuButtonLabelSizeResId));
    }


    public void setMenuButtonLabelText(int resID) {
        menuButtonLabel.setText(resID);
    }


    public void setMenuButtonLabelTypeface(Typeface face) {
        menuButtonLabel.setTypeface(face);
    }

}
