/*
 * Cache entry that wraps one bitmap; its size is computed from the bitmap, and clearing recycles
 * the bitmap and drops the reference.
 */
package de.meldalio.epub.provider.cache;

import android.graphics.Bitmap;

import de.meldalio.epub.util.Utils;

public class BitmapCacheValue extends ImageCacheValue<Bitmap>
{
	public BitmapCacheValue(Bitmap value)
	{
		super(value);
	}

	@Override
	public void clear()
	{
		if (value != null)
		{
			value.recycle();
			value = null;
		}
	}

	@Override
	public int getValueSize()
	{
		return Utils.computeBitmapSize(value);
	}
}
