/*
 * Singleton cache of byte buffers keyed by tile, with a fixed budget of 4194304 bytes, which is 4
 * MiB.
 */
package de.meldalio.epub.provider.cache;

import de.meldalio.epub.dom.Tile;

import java.nio.ByteBuffer;

public final class ByteBufferCache extends ImageCache<Tile, ByteBuffer>
{
	private static final int MAX_CACHE_SIZE_BYTES = 4194304;
	private static final ByteBufferCache INSTANCE = new ByteBufferCache();

	public static ByteBufferCache getInstance() 
	{
		return INSTANCE;
	}
	
	private ByteBufferCache()
	{
		super(MAX_CACHE_SIZE_BYTES);
	}
}
