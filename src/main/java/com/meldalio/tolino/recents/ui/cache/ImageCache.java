package com.meldalio.tolino.recents.ui.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of cover bitmaps by item id. The size is counted in kilobytes.
 */
public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache(int maxSizeInKilobytes) {
        super(maxSizeInKilobytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    public Bitmap getBitmap(String id) {
        return id == null ? null : get(id);
    }
}
