/*
 * Holds a cached image and its last-access time, which is set at construction and refreshed by
 * ImageCache.get. Subclasses define how to release the image and its size in bytes, which
 * ImageCache sums.
 */
package de.meldalio.mesh.persistence.cache;

public abstract class ImageCacheValue<ImageType> {
		
	protected ImageType value;
	protected long lastAccess;
	
	public ImageCacheValue(ImageType value) {
		this.value = value;
		this.lastAccess = System.currentTimeMillis();
	}

	public long getLastAccess() {
		return lastAccess;
	}
	
	public ImageType getValue() {
		return value;
	}
	
	public void setLastAccess(long lastAccess) {
		this.lastAccess = lastAccess;
	}

	public void setValue(ImageType value) {
		this.value = value;
	}
	
	public abstract void clear();

	public abstract int getValueSize();
}
