/*
 * Carries the colour schema chosen for the reader; toString shows its display name, looked up
 * through the application context held by Globals.
 */
package com.meldalio.tolino.android.common.otto;

import com.meldalio.tolino.reader.util.ColorSchemaType;
import com.meldalio.tolino.util.Globals;

public class ReaderModeChangedEvent {
	private ColorSchemaType colorSchemeType;

	public ReaderModeChangedEvent(ColorSchemaType myColorSchemaType) {
		this.colorSchemeType = myColorSchemaType;
	}

	public ColorSchemaType getReaderMode() {
		return colorSchemeType;
	}

	@Override
	public String toString() {
		return "ReaderModeChangedEvent" + "{" + "readerMode=" + colorSchemeType.getDisplayName(Globals.getApplicationContext()) + "}";
	}
}
