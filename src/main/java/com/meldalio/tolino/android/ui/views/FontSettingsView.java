/*
 * A LinearLayout that inflates a row of seven FontSizeChangeButtons and marks one as active and
 * one as highlighted by font size category. The first six buttons map to XXS through XL, and the
 * seventh takes every other category. Both setters clear the flag on all seven buttons, set it on
 * the matching one and invalidate the view. Only the highlighted category is stored and exposed
 * through the getters; the active state lives only in the buttons.
 */
package com.meldalio.tolino.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.tolino.android.R;

public class FontSettingsView extends LinearLayout {
	
	private FontSizeChangeButton buttonCat1;
	private FontSizeChangeButton buttonCat2;
	private FontSizeChangeButton buttonCat3;
	private FontSizeChangeButton buttonCat4;
	private FontSizeChangeButton buttonCat5;
	private FontSizeChangeButton buttonCat6;
	private FontSizeChangeButton buttonCat7;
	/**
	 * Null until setCurrentHighlightedCategory is first called.
	 */
	private FontSizeCategory currentHighlightedCategory;
	
	
	public FontSettingsView(Context context) {
		super(context);
		init();
	}

	public FontSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontSizeCategory getCurrentHightlightedCategory() {
		return currentHighlightedCategory;
	}
	
	public int getCurrentHightlightedCategoryInt() {
		// Calls toInt on the stored category, so setCurrentHighlightedCategory must have been
		// called first.
		return currentHighlightedCategory.toInt();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children here, so the lookups
		// below find the buttons; each id must refer to a FontSizeChangeButton or the cast fails.
		View layout = inflater.inflate(R.layout.viewer_font_settings_view, this);
		
		buttonCat1 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_1);
		buttonCat2 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_2);
		buttonCat3 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_3);
		buttonCat4 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_4);
		buttonCat5 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_5);
		buttonCat6 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_6);
		buttonCat7 = (FontSizeChangeButton) layout.findViewById(R.id.font_settings_button_font_size_category_7);
	}
	
	public void setCurrentHighlightedActive(FontSizeCategory currentFontSize) {
		// All buttons are cleared first, so exactly one ends up active after the switch.
		buttonCat1.setActive(false);
		buttonCat2.setActive(false);
		buttonCat3.setActive(false);
		buttonCat4.setActive(false);
		buttonCat5.setActive(false);
		buttonCat6.setActive(false);
		buttonCat7.setActive(false);
				
		switch (currentFontSize) {
		case XXS:
			buttonCat1.setActive(true);
			break;
		case XS:
			buttonCat2.setActive(true);
			break;
		case S:
			buttonCat3.setActive(true);
			break;
		case M:
			buttonCat4.setActive(true);
			break;
		case L:
			buttonCat5.setActive(true);
			break;
		case XL:
			buttonCat6.setActive(true);
			break;
		// Every category not listed above selects the seventh button.
		default:
			buttonCat7.setActive(true);
			break;
		}
		
		invalidate();
		
	}

	public void setCurrentHighlightedCategory(FontSizeCategory categoryToHighlight) {
		buttonCat1.setHighlighted(false);
		buttonCat2.setHighlighted(false);
		buttonCat3.setHighlighted(false);
		buttonCat4.setHighlighted(false);
		buttonCat5.setHighlighted(false);
		buttonCat6.setHighlighted(false);
		buttonCat7.setHighlighted(false);
		
		switch (categoryToHighlight) {
		case XXS:
			buttonCat1.setHighlighted(true);
			break;
		case XS:
			buttonCat2.setHighlighted(true);
			break;
		case S:
			buttonCat3.setHighlighted(true);
			break;
		case M:
			buttonCat4.setHighlighted(true);
			break;
		case L:
			buttonCat5.setHighlighted(true);
			break;
		case XL:
			buttonCat6.setHighlighted(true);
			break;
		default:
			buttonCat7.setHighlighted(true);
			break;
		}
		
		invalidate();
	
		// Unlike setCurrentHighlightedActive, this also stores the category for the getters, after
		// the buttons have been updated.
		this.currentHighlightedCategory = categoryToHighlight;
	}
}
