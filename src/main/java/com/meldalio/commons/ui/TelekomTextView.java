package com.meldalio.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldalio.commons.logger.R;

/**
 * TextView drawn with a FontManager typeface and subpixel text. It defaults to FIRA_REGULAR both
 * from code and from XML.
 */
public class TelekomTextView extends TextView {

    private Typeface telekomTypeface;

    public TelekomTextView(Context context) {
        super(context);
        this.setTelekomTypeface(TelekomTypeface.FIRA_REGULAR, context);
    }
    public TelekomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getParameterFromXml(context, attrs);
    }
    
    public TelekomTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.getParameterFromXml(context, attrs);
    }
    
	/**
	 * Sets the typeface to display the text
	 * @param xmlAttrs XML attributes coming from the XML layout
	 */
	private void getParameterFromXml(Context context, AttributeSet xmlAttrs) {
	    
	    // In the layout editor neither the font nor the line height attribute is read. Only the
	    // paint flag is applied.
	    if (!this.isInEditMode()) {
    		TypedArray styledAttrs = context.obtainStyledAttributes(xmlAttrs, R.styleable.TelekomText);
    		TelekomTypeface typeface = TelekomTypeface.getTelekomTypefaceById(styledAttrs.getInt(R.styleable.TelekomText_telekom_typeface, TelekomTypeface.FIRA_REGULAR.getId()));
    		this.setTelekomTypeface(typeface, context);
    		// The line height is in pixels. The default is the current line height, so a
    		// missing attribute keeps the line spacing the XML set.
    		int lineHeight = styledAttrs.getDimensionPixelSize(R.styleable.TelekomText_lineheight, this.getLineHeight());
            this.setLineHeight(lineHeight);
    		styledAttrs.recycle();
	    }

        // OR-ing keeps the paint flags already set.
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
	
    /**
     * Sets the telekom typeface for this text view.
     * @param telekomTypeface
     */
    public void setTelekomTypeface(TelekomTypeface telekomTypeface, Context context) {
        if (!this.isInEditMode()) {
            this.telekomTypeface = com.meldalio.commons.ui.FontManager.getTypeface(telekomTypeface, context);
            this.setTypeface(this.telekomTypeface);
        }

        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
    
	/**
	 * Sets the text style (BOLD, NORMAL, ITALIC, and so on)
	 * @param style the numeric constant for the style
	 */
	public void setTextStyle(int style) {
		this.setTypeface(this.telekomTypeface, style);
	}

    // applies the difference to the font's own line height as extra line spacing
    @Override
    public void setLineHeight(int px) {
        // For example, a font line height of 40 and px 52 give 12 px of extra spacing with a
        // multiplier of 1.
        int fontSize = getPaint().getFontMetricsInt(null);
        int spacingExtra = px - fontSize;
        this.setLineSpacing(spacingExtra, 1.f);
    }
}
