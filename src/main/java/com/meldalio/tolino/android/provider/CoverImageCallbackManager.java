/*
 * Keeps up to the 20 newest listeners whose cover loads were not started and calls every one of
 * them when any load ends, so they can ask again.
 */
package com.meldalio.tolino.android.provider;

import com.meldalio.commons.ui.listener.CoverImageProviderListener;

import java.util.ArrayList;
import java.util.List;

public class CoverImageCallbackManager {
	
	private static final int MAX_CALLBACK_NBR = 20;
	private List<CoverImageProviderListener> callbacks = new ArrayList<CoverImageProviderListener>();
	
	public void addCallback(CoverImageProviderListener callback) {
		if(callback != null) {
			callbacks.add(callback);
			// Adding a 21st listener drops the oldest; nothing else removes listeners, so each one
			// is called again on every later notification.
			if(callbacks.size() > MAX_CALLBACK_NBR) callbacks.remove(0);
		}
	}
	
	public void notifyCallers() {
		// Iterating a copy lets a callback register again during notification without breaking the
		// loop.
		List<CoverImageProviderListener> copiedCallbacks = new ArrayList<CoverImageProviderListener>(callbacks);
		for (CoverImageProviderListener callback : copiedCallbacks) {
			callback.onImageLoaded();
		}
	}
}
