/*
 * Holds a font type, font size category and reader mode for showing a document, and turns them
 * into CSS through CssManager. The static factory fills type and size from the deliverable's own
 * preference when it has one and from the app-wide preferences otherwise. Reader mode is always
 * taken from the app preferences. Instances are mutable through setters, and clone and equals
 * handle only type and size.
 */
package com.meldalio.tolino.android.ui.types;

import android.content.Context;

import com.meldalio.commons.ApplicationPreferencesManager;
import com.meldalio.commons.ui.enums.FontSizeCategory;
import com.meldalio.commons.ui.enums.FontType;
import com.meldalio.tolino.utils.econtent.CssManager;

import de.meldalio.mesh.beans.BeanDeliverable;

public class DocumentFontSettings {

	private FontType fontType;
	private FontSizeCategory fontSize;

	private String readerMode = ApplicationPreferencesManager.PREFS_READER_MODE_FULLSCREEN;

	public static DocumentFontSettings fromDeliverableAndPreferences(BeanDeliverable deliverable) {
		DocumentFontSettings settings = new DocumentFontSettings();
		ApplicationPreferencesManager prefMan = ApplicationPreferencesManager.getInstance();

		if (deliverable.getPreferredFontType() != null) {
			settings.setFontType(FontType.forShortName(deliverable.getPreferredFontType()));
		} else {
			settings.setFontType(FontType.forShortName(prefMan.getPrefFontType()));
		}

		// A null font type and a font size of 0 both mean the deliverable has no preference, so
		// the global value is used; e.g. a deliverable size of 0 makes the size come from
		// getPrefEPubReaderFontsize().
		if (deliverable.getPreferredFontSize() != 0) {
			settings.setFontSize(FontSizeCategory.fromPixel(deliverable.getPreferredFontSize()));
		} else {
			settings.setFontSize(FontSizeCategory.fromPixel(prefMan.getPrefEPubReaderFontsize()));
		}

		settings.setReaderMode(prefMan.getPrefReaderMode());

		return settings;
	}

	@Override
	public DocumentFontSettings clone() {
		// The copy gets font size and type only; its readerMode is the field's initial fullscreen
		// value, not this instance's.
		DocumentFontSettings settings = new DocumentFontSettings();
		settings.setFontSize(this.fontSize);
		settings.setFontType(this.fontType);
		return settings;
	}

	/**
	 * This is an overload taking DocumentFontSettings, not an override of Object.equals. A null
	 * fontType on this side matches any font type, so only the size is compared then; readerMode
	 * is never compared.
	 */
	public boolean equals(DocumentFontSettings settings) {
		if (this.fontType == null || fontType.equals(settings.getFontType())) {
			if (fontSize.equals(settings.getFontSize())) {
				return true;
			}
		}
		return false;
	}

	public FontSizeCategory getFontSize() {
		return fontSize;
	}

	public FontType getFontType() {
		return fontType;
	}

	public String getReaderMode() {
		return readerMode;
	}

	/**
	 * Checks if these are the default settings (not set explicitly)
	 * 
	 * @return
	 */
	public boolean isDefault() {
		return this.fontType == null || FontType.publishers_default.equals(this.fontType);
	}

	/**
	 * <p>Description: Checks if the Font type for this settings is set to publishers default</p>
	 * 
	 * @return
	 */
	public boolean isPublisherDefault() {
		return this.getFontType() == FontType.publishers_default;
	}

	public void saveToDeliverable(BeanDeliverable deliverable) {
		//TODO: Implement 
	}

	public void setFontSize(FontSizeCategory fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontType(FontType fontType) {
		this.fontType = fontType;
	}

	public void setReaderMode(String readerMode) {
		this.readerMode = readerMode;
	}

	public String toCss(Context context) {
		CssManager css = CssManager.getInstance(context);

		// CssManager builds the stylesheet from all three values, and the same context is passed
		// to both getInstance and getCss.
		return css.getCss(fontType, fontSize, readerMode, context);

	}

}
