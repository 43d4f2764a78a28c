/*
 * Wraps a DocumentFontSettings object in a final field; the getter returns the same reference the
 * constructor received, with no copy made.
 */
package com.meldalio.tolino.android.common.otto.fonts;

import com.meldalio.tolino.android.ui.types.DocumentFontSettings;

public class DocumentFontSettingsChangedEvent {
	private final DocumentFontSettings mDocumentFontSettings;

	public DocumentFontSettingsChangedEvent(DocumentFontSettings documentFontSettings) {
		mDocumentFontSettings = documentFontSettings;
	}

	public DocumentFontSettings getDocumentFontSettings() {
		return mDocumentFontSettings;
	}
}
