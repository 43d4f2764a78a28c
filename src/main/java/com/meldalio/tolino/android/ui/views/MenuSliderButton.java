/*
 * Vertical button made of an image above a single-line label, configured from XML styled
 * attributes and then restyled for the reader mode. Each constructor stores the context and
 * display density before init, which creates both children, applies the XML attributes to them,
 * adds them to the layout, and then sets the background and label color for sepia, fullscreen or
 * night mode. Because that reader-mode step runs last, its label color replaces any XML color or
 * color list in those modes. The public getters and setters read or change the two child views
 * directly.
 */
package com.meldalio.tolino.android.ui.views;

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

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.FontManager;
import com.meldalio.commons.ui.TelekomTextView;
import com.meldalio.tolino.android.R;

public class MenuSliderButton extends LinearLayout {

    private final Context context;
    private ImageView menuButtonImage;
    private TelekomTextView menuButtonLabel;
    /**
     * Read from XML in getParameterFromXml; the enabled color becomes the label's plain text
     * color.
     */
    int menuButtonLabelColorEnabledAttribute, menuButtonLabelColorDisabledAttribute;

    /**
     * Screen density, used to convert the 12dp default label size to pixels.
     */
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

    public int getMenuButtonGap() {
        return menuButtonImage.getPaddingBottom();
    }

    public Drawable getMenuButtonImageDrawable() {
        return menuButtonImage.getDrawable();
    }

    public ViewGroup.LayoutParams getMenuButtonImageLayoutParameter() {
        return menuButtonImage.getLayoutParams();
    }

    public ColorStateList getMenuButtonLabelColor() {
        return menuButtonLabel.getTextColors();
    }

    public float getMenuButtonLabelSize() {
        return menuButtonLabel.getTextSize();
    }

    public String getMenuButtonLabelText() {
        return (String) menuButtonLabel.getText();
    }

    /**
     * Get MenuButtonParameters from XML File
     */
    private void getParameterFromXml(final AttributeSet attrs) {
        if (attrs != null) {

            // The TypedArray is recycled at the end of this block once all attributes have been
            // read.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuSliderButton);

            // MenuButtonImage
            final int menuButtonImageDrawableAttribute = a.getResourceId(R.styleable.MenuSliderButton_image_scr, -1);
            // -1 is the default for a missing attribute, so only a real resource id sets the
            // image.
            if (menuButtonImageDrawableAttribute > -1) {
                setMenuButtonImageResource(menuButtonImageDrawableAttribute);
            }

            // MenuButtonImage Width
            int menuButtonImageWidthAttribute =
                    (int) a.getDimension(R.styleable.MenuSliderButton_image_width, -1);

            // MenuButtonImage Height
            int menuButtonImageHeightAttribute =
                    (int) a.getDimension(R.styleable.MenuSliderButton_image_height, -1);

            // Use standard layout parameter
            if (menuButtonImageWidthAttribute < 1) {
                // A width or height that is absent or below 1px wraps the content.
                menuButtonImageWidthAttribute = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (menuButtonImageHeightAttribute < 1) {
                menuButtonImageHeightAttribute = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Plain ViewGroup params; setMenuButtonGap later copies them into LinearLayout params
            // to add the margin.
            final ViewGroup.LayoutParams menuButtonImageLayoutParameterAttribute = new ViewGroup.LayoutParams(
                    menuButtonImageWidthAttribute,
                    menuButtonImageHeightAttribute);
            // Set before the gap, because setting layout params replaces any margin already
            // present.
            setMenuButtonImageLayoutParameter(menuButtonImageLayoutParameterAttribute);

            // MenuButtonLabelText
            final int menuButtonLabelTextAttribute = a.getResourceId(R.styleable.MenuSliderButton_label_text, -1);
            // Only a real string resource sets the label; otherwise it stays empty.
            if (menuButtonLabelTextAttribute > -1) {
                setMenuButtonLabelText(menuButtonLabelTextAttribute);
            }

            // MenuButtonLabelSize
            final int menuButtonLabelSizeAttribute =
                    (int) a.getDimension(R.styleable.MenuSliderButton_label_size, (int) (12 * scale + 0.5f));
            // The default is 12dp rounded to pixels: at density 2.0, 12*2+0.5 = 24.5, cast to
            // 24px. A size of 0 or less hides the label.
            setMenuButtonLabelSize(menuButtonLabelSizeAttribute);

            // MenuButtonLabelColorEnabled
            this.menuButtonLabelColorEnabledAttribute =
                    a.getColor(R.styleable.MenuSliderButton_label_color, Color.BLACK);

            // MenuButtonLabelColorDisabled
            this.menuButtonLabelColorDisabledAttribute =
                    a.getColor(R.styleable.MenuSliderButton_label_color_disabled, Color.BLACK);

            // Reapplies the current enabled state through the override, which only delegates to
            // the superclass.
            setEnabled(isEnabled());
            // The enabled color is applied as one plain color. A color state list, when present,
            // replaces it.
            setMenuButtonLabelColor(this.menuButtonLabelColorEnabledAttribute);
            // MenuButtonLabelColorList
            final ColorStateList menuButtonLabelColorListAttribute =
                    a.getColorStateList(R.styleable.MenuSliderButton_label_color_list);
            // A null list leaves the plain enabled color in place.
            setMenuButtonLabelColorList(menuButtonLabelColorListAttribute);

            // MenuButtonGap
            final int menuButtonGapAttribute = (int) a.getDimension(R.styleable.MenuSliderButton_gap_image_label, 0);
            // A missing gap attribute gives 0, so the image gets a zero bottom margin; a negative
            // dimension is ignored.
            if (menuButtonGapAttribute > -1) {
                setMenuButtonGap(menuButtonGapAttribute);
            }

            // Font
            final Typeface menuButtonLabelTypefaceAttribute = FontManager.get(
                    context.getAssets(),
                    a.getString(R.styleable.MenuSliderButton_label_font),
                    context.getString(R.string.font_normal));
            // FontManager gets the font name from XML, which may be null, and the normal font
            // string as a fallback.
            setMenuButtonLabelTypeface(menuButtonLabelTypefaceAttribute);

            // Returns the styled attributes for reuse; the array must not be read after this.
            a.recycle();
        }
    }

    /**
     * Initialize MenuSliderButton
     * 
     * @param attrs
     *            Attribute
     */
    private void init(final AttributeSet attrs) {
        // The children must exist before getParameterFromXml, since its setters write into them;
        // they are added afterwards, image at index 0 above label at index 1.
        initMenuSliderButton();
        initImage();
        initLabel();

        getParameterFromXml(attrs);

        addView(menuButtonImage, 0);
        addView(menuButtonLabel, 1);
        // Read once at construction, so a later mode change doesn't restyle existing buttons.
        // Sepia, fullscreen and night replace the background and the label color; any other mode
        // keeps the XML styling. equals is called on the mode, so it must be non-null.
        String currentReaderMode = ApplicationPreferencesManager.getInstance().getPrefReaderMode();
        if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)){
            setBackground(getResources().getDrawable(R.drawable.context_menu_background_horizontal_button_middle_sepia));
            setMenuButtonLabelColor(getResources().getColor(R.color.reader_font_color_title_sepia));
        } else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN)) {
            setBackground(getResources().getDrawable(R.drawable.context_menu_background_horizontal_button_middle));
            setMenuButtonLabelColor(getResources().getColor(R.color.UI_grey_dark));
        } else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
            setBackground(getResources().getDrawable(R.drawable.context_menu_background_horizontal_button_middle_night));
            setMenuButtonLabelColor(getResources().getColor(R.color.reader_font_color_title_night));
        }
    }

    /**
     * Image for MenuButton
     */
    private void initImage() {
        this.menuButtonImage = new ImageView(context);
        this.menuButtonImage.setScaleType(ImageView.ScaleType.FIT_XY);
        this.menuButtonImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The image takes the button's pressed and enabled states, so state-dependent drawables
        // follow the whole button.
        this.menuButtonImage.setDuplicateParentStateEnabled(true);
    }

    /**
     * Label for MenuButton
     */
    private void initLabel() {
        menuButtonLabel = new TelekomTextView(context);
        // Long labels stay on one line and are cut with an ellipsis at the end.
        menuButtonLabel.setSingleLine();
        menuButtonLabel.setEllipsize(TextUtils.TruncateAt.END);
        menuButtonLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The label follows the button's state so a color state list from XML reacts to pressing
        // and disabling.
        menuButtonLabel.setDuplicateParentStateEnabled(true);
    }

    /**
     * Initialize MenuButton
     */
    private void initMenuSliderButton() {
        // Vertical orientation puts the image above the label.
        setOrientation(VERTICAL);
    }

    /**
     * Set Gap between image and label
     */
    public void setMenuButtonGap(final int menuButtonGap) {
        // Copies the current params into LinearLayout params so a margin can be set while width
        // and height are kept. Example: a gap of 10px leaves 10px between image bottom and label.
        final LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(menuButtonImage.getLayoutParams());
        imgLayoutParams.bottomMargin = menuButtonGap;
        menuButtonImage.setLayoutParams(imgLayoutParams);

        invalidate();
    }

    public void setMenuButtonGapResource(final int menuButtonGapResId) {

        // The dimension resource is converted to whole pixels before use.
        setMenuButtonGap(getContext().getResources().getDimensionPixelSize(menuButtonGapResId));
    }

    public void setMenuButtonImageBitmap(final Bitmap menuButtonImageBitmap) {
        menuButtonImage.setImageBitmap(menuButtonImageBitmap);
    }

    public void setMenuButtonImageDrawable(final Drawable menuButtonImageDrawable) {
        menuButtonImage.setImageDrawable(menuButtonImageDrawable);
    }

    /**
     * Replaces all params, including any gap margin set earlier, so the gap must be set again
     * after this.
     */
    public void setMenuButtonImageLayoutParameter(final ViewGroup.LayoutParams menuButtonImageLayoutParameter) {
        menuButtonImage.setLayoutParams(menuButtonImageLayoutParameter);
    }

    public void setMenuButtonImageResource(final int menuButtonImageResId) {
        menuButtonImage.setImageResource(menuButtonImageResId);
    }

    public void setMenuButtonLabelColor(final int menuButtonLabelColor) {
        menuButtonLabel.setTextColor(menuButtonLabelColor);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Only delegates; both children follow the new state because they duplicate the parent's
        // state.
        super.setEnabled(enabled);
    }

    public void setMenuButtonLabelColorList(final ColorStateList menuButtonLabelColorList) {
        if (menuButtonLabelColorList != null) {
            menuButtonLabel.setTextColor(menuButtonLabelColorList);
        }
    }

    public void setMenuButtonLabelSize(final int menuButtonLabelSizePixel) {

        // A size of zero or less hides the label instead of sizing it, and a later positive size
        // shows it again.
        if (menuButtonLabelSizePixel > 0) {
            menuButtonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuButtonLabelSizePixel);
            menuButtonLabel.setVisibility(VISIBLE);
        } else {
            menuButtonLabel.setVisibility(GONE);
        }
    }

    public void setMenuButtonLabelSizeResource(final int menuButtonLabelSizeResId) {
        setMenuButtonLabelSize(getContext().getResources().getDimensionPixelSize(menuButtonLabelSizeResId));
    }

    public void setMenuButtonLabelText(final int menuButtonLabelTextResourcesId) {
        // Takes a string resource id, resolved by the label.
        menuButtonLabel.setText(menuButtonLabelTextResourcesId);
    }

    public void setMenuButtonLabelText(final String menuButtonLabelText) {
        menuButtonLabel.setText(menuButtonLabelText);
    }

    public void setMenuButtonLabelTypeface(final Typeface menuButtonLabelTypeface) {
        menuButtonLabel.setTypeface(menuButtonLabelTypeface);
    }

}
