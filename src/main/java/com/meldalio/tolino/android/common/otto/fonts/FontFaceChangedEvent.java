/*
 * Carries the FontType chosen as the new font face, set once in the constructor.
 */
package com.meldalio.tolino.android.common.otto.fonts;

import com.meldalio.commons.ui.enums.FontType;

public class FontFaceChangedEvent {
	private FontType fontType;

	public FontFaceChangedEvent(FontType fontType) {
		this.fontType = fontType;
	}

	public FontType getFontType() {
		return fontType;
	}

}
