package com.meldalio.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.meldalio.commons.logger.R;

/**
 * EditText drawn with a FontManager typeface. It defaults to GUEDA_NOR both from code and from
 * XML.
 */
public class TelekomEditText extends EditText {

    private Typeface telekomTypeface;
    private Context context;
    
    public TelekomEditText(Context context) {
        super(context);
        // The font lookup uses this field, so it must be set before setTelekomTypeface runs.
        this.context = context;
        this.setTelekomTypeface(TelekomTypeface.GUEDA_NOR);
    }
    
    public TelekomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.getParameterFromXml(context, attrs);
    }

    public TelekomEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.getParameterFromXml(context, attrs);
    }

    /**
     * Sets the typeface to display the text
     * @param xmlAttrs XML attributes coming from the XML layout
     */
    private void getParameterFromXml(Context context, AttributeSet xmlAttrs) {
    	TypedArray styledAttrs = context.obtainStyledAttributes(xmlAttrs, R.styleable.TelekomText);
    	TelekomTypeface typeface = TelekomTypeface.getTelekomTypefaceById(styledAttrs.getInt(R.styleable.TelekomText_telekom_typeface, TelekomTypeface.GUEDA_NOR.getId()));
    	this.setTelekomTypeface(typeface);
    	styledAttrs.recycle();
    }
    
    /**
     * Sets the telekom typeface for this edit text.
     * @param telekomTypeface
     */
    public void setTelekomTypeface(TelekomTypeface telekomTypeface) {
            // There is no isInEditMode check here, so the font is loaded in the layout editor as
            // well.
            this.telekomTypeface = com.meldalio.commons.ui.FontManager.getTypeface(telekomTypeface, this.context);
            this.setTypeface(this.telekomTypeface);
    }
    
    /**
     * Sets the text style (BOLD, NORMAL, ITALIC, and so on)
     * @param style the numeric constant for the style
     */
    public void setTextStyle(int style) {
        this.setTypeface(this.telekomTypeface, style);
    }
}
