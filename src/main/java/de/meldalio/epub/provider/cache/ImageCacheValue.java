/*
 * Base for cache entries: it holds one image and a last-access time in epoch milliseconds, and
 * leaves disposal and byte size to subclasses.
 */
package de.meldalio.epub.provider.cache;

public abstract class ImageCacheValue<ImageType>	
{
	protected ImageType value;
	protected long lastAccess;
	

	public ImageCacheValue(ImageType value)
	{
		this.value = value;
		this.lastAccess = System.currentTimeMillis();
	}
	
	public long getLastAccess()
	{
		return lastAccess;
	}
	
	public ImageType getValue()
	{
		return value;
	}
	public void setLastAccess(long lastAccess)
	{
		this.lastAccess = lastAccess;
	}
	
	public void setValue(ImageType value)
	{
		this.value = value;
	}
	
	public abstract void clear();
	
	/**
	 * Number of bytes this entry counts against the cache budget.
	 */
	public abstract int getValueSize();
}
