/*
 * Subclass of the shared flow indicator whose setTitleProvider takes the audio TitleProvider
 * instead of the shared interface.
 */
package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.meldalio.tolino.audio.ui.util.TitleProvider;

/**
 * The books part's TitleFlowIndicator for the audio screens: it takes the audio TitleProvider.
 */
public class TitleFlowIndicator extends com.meldalio.tolino.android.ui.views.TitleFlowIndicator {

	public TitleFlowIndicator(Context context) {
		super(context);
	}

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleProvider(final TitleProvider titleProvider) {
		// Wraps the audio provider in the shared interface and forwards each page index unchanged,
		// so the titles are the audio provider's.
		super.setTitleProvider(new com.meldalio.tolino.android.ui.interfaces.TitleProvider() {
			@Override
			public String getTitle(int pageIndex) {
				return titleProvider.getTitle(pageIndex);
			}
		});
	}
}
