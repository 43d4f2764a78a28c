package com.meldalio.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.meldalio.commons.logger.R;

/**
 * Button drawn with a FontManager typeface. Buttons created in code default to FIRA_REGULAR; XML
 * ones fall back to GUEDA_NOR when the attribute is absent.
 */
public class TelekomButton extends Button {

    private OnClickListener onClickListener;
    private Typeface telekomTypeface;

    public TelekomButton(Context context) {
        super(context);
        this.setTelekomTypeface(TelekomTypeface.FIRA_REGULAR);
    }
    public TelekomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getParameterFromXml(context, attrs);
    }
    
    public TelekomButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.getParameterFromXml(context, attrs);
    }
    
    public OnClickListener getOnClickListener() {
        return this.onClickListener;
    }
    
    /**
     * Sets the typeface to display the text
     * @param xmlAttrs XML attributes coming from the XML layout
     */
    private void getParameterFromXml(Context context, AttributeSet xmlAttrs) {
    	TypedArray styledAttrs = context.obtainStyledAttributes(xmlAttrs, R.styleable.TelekomText);
    	// An unknown id maps to GUEDA_NOR.
    	// The TypedArray has to be recycled after reading.
    	TelekomTypeface typeface = TelekomTypeface.getTelekomTypefaceById(styledAttrs.getInt(R.styleable.TelekomText_telekom_typeface, TelekomTypeface.GUEDA_NOR.getId()));
    	this.setTelekomTypeface(typeface);
    	styledAttrs.recycle();
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        
        // A copy is kept because View offers no public getter for its click listener.
        this.onClickListener = listener;
    }
    /**
     * Sets the telekom typeface for this button.
     * @param telekomTypeface
     */
    public void setTelekomTypeface(TelekomTypeface telekomTypeface) {
        // In the layout editor no font is loaded. telekomTypeface then stays null, and
        // setTextStyle falls back to the default family.
        if (!this.isInEditMode()) {
            this.telekomTypeface = com.meldalio.commons.ui.FontManager.getTypeface(telekomTypeface, this.getContext());
            this.setTypeface(this.telekomTypeface);
        }
    }
    
	/**
	 * Sets the text style (BOLD, NORMAL)
	 * @param style the numeric constant for the style (e.g., Typeface.NORMAL)
	 */
	public void setTextStyle(int style) {
		this.setTypeface(this.telekomTypeface, style);
	}
}
