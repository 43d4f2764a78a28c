package com.meldalio.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.meldalio.commons.logger.R;

/**
 * RadioButton drawn with a FontManager typeface. Instances created in code default to
 * FIRA_REGULAR; XML ones fall back to GUEDA_NOR.
 */
public class TelekomRadioButton extends RadioButton {

    private Typeface telekomTypeface;
    
    public TelekomRadioButton(Context context) {
        super(context);
        this.setTelekomTypeface(TelekomTypeface.FIRA_REGULAR);
    }
    public TelekomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getParameterFromXml(context, attrs);
    }
    
    public TelekomRadioButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.getParameterFromXml(context, attrs);
    }
    
	/**
	 * Sets the typeface to display the text
	 * @param xmlAttrs XML attributes coming from the XML layout
	 */
	private void getParameterFromXml(Context context, AttributeSet xmlAttrs) {		
		TypedArray styledAttrs = context.obtainStyledAttributes(xmlAttrs, R.styleable.TelekomText);
		// An unknown id maps to GUEDA_NOR, and the array is
		// recycled after reading.
		TelekomTypeface typeface = TelekomTypeface.getTelekomTypefaceById(styledAttrs.getInt(R.styleable.TelekomText_telekom_typeface, TelekomTypeface.GUEDA_NOR.getId()));
		this.setTelekomTypeface(typeface);
		styledAttrs.recycle();
	}
    
    /**
	 * Sets the telekom typeface for this radio button.
	 * @param telekomTypeface
	 */
	public void setTelekomTypeface(TelekomTypeface telekomTypeface) {
	    // Skipped in the layout editor, where telekomTypeface stays null.
	    if (!this.isInEditMode()) {
	            this.telekomTypeface = com.meldalio.commons.ui.FontManager.getTypeface(telekomTypeface, this.getContext());
	            this.setTypeface(this.telekomTypeface);
	    }
		
	}
	
	/**
	 * Sets the text style (BOLD, NORMAL, ITALIC, and so on)
	 * @param style the numeric constant for the style
	 */
	public void setTextStyle(int style) {
		this.setTypeface(this.telekomTypeface, style);
	}
}
