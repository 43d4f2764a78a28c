/*
 * Cache entry that wraps one byte buffer and is sized by its capacity; clearing resets the
 * position and limit, then drops the reference.
 */
package de.meldalio.epub.provider.cache;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferCacheValue extends ImageCacheValue<ByteBuffer>
{
	public ByteBufferCacheValue(ByteBuffer value)
	{
		super(value);
	}
	@Override
	public void clear()
	{
		((Buffer)value).clear();
		value = null;
	}

	@Override
	public int getValueSize()
	{
		return value.capacity();
	}
}
