/*
 * Cache entry wrapping a Bitmap, whose byte size comes from Utils.computeBitmapSize and which is
 * recycled when cleared.
 */
package de.meldalio.mesh.persistence.cache;

import android.graphics.Bitmap;

import com.meldalio.tolino.util.Utils;

public class BitmapCacheValue extends ImageCacheValue<Bitmap> {

	public BitmapCacheValue(Bitmap value) {
		super(value);
	}
	
	@Override
	public void clear() {
		if(value != null) {
			value.recycle();
			// Nulling the reference makes a second clear do nothing instead of recycling again.
			value = null;
		}
	}
	
	@Override
	public int getValueSize() {
		return Utils.computeBitmapSize(value);
	}
}
