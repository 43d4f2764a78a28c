/*
 * String-keyed ImageCache of Bitmaps whose estimated total is capped at 2,097,152 bytes.
 */
package de.meldalio.mesh.persistence.cache;

import android.graphics.Bitmap;

public class BitmapManagerCache extends ImageCache<String, Bitmap> {

	private static final int MAX_CACHE_SIZE_BYTES = 2 * 1024 * 1024; // 2 MB

	public BitmapManagerCache() {
		super(MAX_CACHE_SIZE_BYTES);
	}
}
