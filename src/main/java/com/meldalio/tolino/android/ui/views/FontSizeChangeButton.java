/*
 * Button with two display flags: active disables it and colors its text with the branding color,
 * and highlighted gives it the branding background. setHighlighted reads the reader mode from the
 * preference manager and picks night, sepia or default colors. It branches on the active flag, so
 * setActive should be called before setHighlighted for the active styling to be used.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.TelekomButton;
import com.meldalio.tolino.android.R;

public class FontSizeChangeButton extends TelekomButton {

    /**
     * Set only through setActive; while true, setHighlighted always uses the branding background.
     */
    private boolean active;
    private boolean highlighted = false;

    public FontSizeChangeButton(Context context) {

        super(context);
    }
    
    public FontSizeChangeButton(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public FontSizeChangeButton(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
    }

    public boolean isActive() {
        
        return active;
    }

    public boolean isHighlighted() {
        
        return highlighted;
    }

    public void setActive(boolean active) {
        
        // An active button is disabled so the chosen entry can't be pressed again; the text color
        // changes only on activation, and setHighlighted sets colors afterwards.
        setEnabled(!active);
        if (active) {
            setTextColor(getResources().getColor(R.color.UI_branding_color));
        }
        this.active = active;
    }

    public void setHighlighted(boolean highlighted) {

        // Read on every call, so a reader mode change takes effect the next time highlighting is
        // set; equals is called on it, so the preference must return a non-null mode.
        String currentReaderMode = ApplicationPreferencesManager.getInstance().getPrefReaderMode();
        
        // Inactive path: highlighting takes precedence, and only an unhighlighted button uses the
        // mode colors.
        if (!isActive()) {
            if (highlighted) {
                setBackgroundColor(getResources().getColor(R.color.UI_branding_color));
                setTextColor(getResources().getColor(R.color.black));
            } else {
                  if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
                      setBackgroundColor(getResources().getColor(R.color.reader_font_button_night));
                      setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
                  } else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
                      setBackgroundColor(getResources().getColor(R.color.reader_font_button_sepia));
                      setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
                  } else {
                      // Any mode other than night or sepia falls back to the standard drawable
                      // background with black text.
                      setBackgroundResource(R.drawable.context_menu_background_horizontal_button_middle);
                      setTextColor(Color.BLACK);
                  }
            }
        } else {
            // Active path: the background is the branding color whatever highlighted is; only the
            // text color follows the reader mode.
            setBackgroundColor(getResources().getColor(R.color.UI_branding_color));
              if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_NIGHT)) {
                  setTextColor(getResources().getColor(R.color.reader_font_color_title_night));
              } else if(currentReaderMode.equals(ApplicationPreferencesManager.PREFS_READER_MODE_SEPIA)) {
                  setTextColor(getResources().getColor(R.color.reader_font_color_title_sepia));
              } else {
                  setTextColor(Color.BLACK);
              }
        }
        this.highlighted = highlighted;
    }
}
