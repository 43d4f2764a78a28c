/*
 * A button that marks the current choice. setActive disables it and gives its text the branding
 * colour. setHighlighted swaps background and text colours, and always shows the highlighted look
 * while the button is active.
 */
package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.meldalio.commons.ui.TelekomButton;

import de.meldalio.tolino.audio.lib.R;

public class FontSizeChangeButton extends TelekomButton {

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

	public void setActive(boolean active) {
		// An active button cannot be pressed again. Clearing active re-enables it but leaves the
		// text colour as it was.
		setEnabled(!active);
		if(active) setTextColor(getResources().getColor(R.color.UI_branding_color));
		this.active = active;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		if(!isActive()) {
			if(highlighted) {
				setBackgroundColor(getResources().getColor(R.color.UI_branding_color));
				setTextColor(getResources().getColor(R.color.black));
			} else {
				setBackgroundResource(R.drawable.context_menu_background_horizontal_button_middle);
				setTextColor(Color.BLACK);
			}
		} else {
			// An active button keeps the highlighted look whatever value is passed, though the
			// flag below still records that value.
			setBackgroundColor(getResources().getColor(R.color.UI_branding_color));
			setTextColor(getResources().getColor(R.color.black));
		}

		this.highlighted = highlighted;
	}

}
