package de.meldalio.tolino.audio.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The books part's ViewFlow under the name the audio screens, layouts and the audio FlowIndicator
 * use.
 */
public class ViewFlow extends com.meldalio.tolino.android.ui.views.ViewFlow {

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
