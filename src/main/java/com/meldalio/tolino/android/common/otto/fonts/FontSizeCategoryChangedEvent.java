/*
 * Carries a FontSizeCategory in a final field, holding only the category given at construction and
 * returning it unchanged.
 */
package com.meldalio.tolino.android.common.otto.fonts;

import com.meldalio.commons.ui.enums.FontSizeCategory;

public class FontSizeCategoryChangedEvent {
	private final FontSizeCategory mFontSizeCategory;

	public FontSizeCategoryChangedEvent(FontSizeCategory fontSizeCategory) {
		mFontSizeCategory = fontSizeCategory;
	}

	public FontSizeCategory getFontSizeCategory() {
		return mFontSizeCategory;
	}
}
