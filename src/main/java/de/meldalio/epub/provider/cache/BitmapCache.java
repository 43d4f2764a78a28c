/*
 * Singleton cache of bitmaps keyed by any object, whose byte budget is a third of the maximum heap
 * the runtime allows.
 */
package de.meldalio.epub.provider.cache;

import android.graphics.Bitmap;

public final class BitmapCache extends ImageCache<Object, Bitmap>
{
	private static final int MAX_CACHE_SIZE_BYTES = (int)Runtime.getRuntime().maxMemory() / 3;
	private static final BitmapCache INSTANCE = new BitmapCache();

	public static BitmapCache getInstance()
	{
		return INSTANCE;
	}

	private BitmapCache()
	{
		super(MAX_CACHE_SIZE_BYTES);
	}
}
