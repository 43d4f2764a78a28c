package com.meldalio.tolino.android.common.otto;

/**
 * Event for informing about text positions in the current document.
 */
public class ViewerPositionChanged {

	/**
	 * Position text is passed through as given, never parsed here.
	 */
	private final String textPositionInformation;

	public ViewerPositionChanged(String textPositionInformation) {
		this.textPositionInformation = textPositionInformation;
	}

	public String getText() {
		return textPositionInformation;
	}
}
