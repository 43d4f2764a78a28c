/*
 * Callback pair through which a thumbnail provider reports either a finished bitmap or an error,
 * keyed by provider and relative page index.
 */
package de.meldalio.epub.provider.interfaces;

import android.graphics.Bitmap;

import de.meldalio.epub.provider.ThumbnailProvider;

public interface ThumbnailProviderListener {
	
	public abstract void onRequestFinished(ThumbnailProvider provider, double relativePageIndex, Bitmap bitmap);
	public abstract void onRequestError(ThumbnailProvider provider, double relativePageIndex, Throwable t);
	
}
