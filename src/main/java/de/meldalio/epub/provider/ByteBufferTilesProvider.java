/*
 * Serves tiles as ByteBuffers from the ByteBufferCache singleton, rendering them on the caller's
 * thread instead of through a queue. Every cache access locks on the cache object. A request
 * therefore holds that lock through the whole render, and cache calls from other threads wait
 * until it returns. Results are cached before listeners are notified.
 */
package de.meldalio.epub.provider;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.provider.cache.ByteBufferCache;
import de.meldalio.epub.provider.cache.ByteBufferCacheValue;
import de.meldalio.epub.provider.cache.ImageCacheValue;
import de.meldalio.epub.provider.commands.CommandRenderRMSDK;
import de.meldalio.epub.util.Utils;

import java.nio.ByteBuffer;

public class ByteBufferTilesProvider extends TilesProvider<ByteBuffer> {

	private ByteBufferCache byteBufferCache;

	public ByteBufferTilesProvider(Renderer renderer, Document doc) {
		super(renderer, doc);

		byteBufferCache = ByteBufferCache.getInstance();
	}

	@Override
	public void clearCache() {

		synchronized (byteBufferCache) {
			byteBufferCache.clear();
		}

	}

	@Override
	public ByteBuffer getBitmapForTile(Tile tile) {
		synchronized (byteBufferCache) {
			ByteBuffer byteBuffer = null;

			ImageCacheValue<ByteBuffer> cacheValue = byteBufferCache.get(tile);

			if (cacheValue != null) {
				byteBuffer = cacheValue.getValue();
			}

			return byteBuffer;
		}
	}

	/**
	 * Failure path shared by requestTile. The error is logged, the whole cache is emptied only on
	 * an OutOfMemoryError, and then listeners receive the tile and the Throwable.
	 */
	private void onByteBufferRequestFailed(Throwable fail, Tile tile) {
		
		Utils.logError(fail);
		
		clearCacheOnMemoryProblem(fail);

		notifyFailedListener(tile, fail);
	}

	private void clearCacheOnMemoryProblem(Throwable fail) {
		if (fail instanceof OutOfMemoryError) {
			clearCache();
		}
	}

	@Override
	public void putBitmapForTile(Tile tile, ByteBuffer bitmapByteBuffer) {
		synchronized (byteBufferCache) {
			ImageCacheValue<ByteBuffer> value = new ByteBufferCacheValue(bitmapByteBuffer);
			byteBufferCache.put(tile, value);
		}
	}

	@Override
	public void remove(Tile tile) {
		synchronized (byteBufferCache) {
			byteBufferCache.remove(tile);
		}

	}

	@Override
	public void removeAndClear(Tile tile) {
		synchronized (byteBufferCache) {
			byteBufferCache.removeAndClear(tile);
		}
	}

	@Override
	public void removeLruFromCache(int cacheEntriesToRemove) {
		synchronized (byteBufferCache) {
			byteBufferCache.removeLastRecentlyUsed(cacheEntriesToRemove);
		}

	}

	@Override
	public void removeLruFromCacheIfNecessary(int cacheEntriesToRemove) {
		synchronized (byteBufferCache) {
			byteBufferCache.removeLastRecentlyUsedIfNecessary(cacheEntriesToRemove);
		}
	}

	@Override
	public void requestTile(Class<ByteBuffer> requestedType, Tile tile, boolean translucent, boolean mustDelete) {

		synchronized (byteBufferCache) {
			// A tile that is already cached or listed as pending is neither rendered again nor
			// reported to listeners.
			if (byteBufferCache.contains(tile) || bitmapQueue.contains(tile)) {
				return;
			}

			// The command is executed directly on the calling thread.
			CommandRenderRMSDK<ByteBuffer> byteBufferCommand = new CommandRenderRMSDK<ByteBuffer>(requestedType,

			renderer, document, tile, translucent);

			try {

				ByteBuffer byteBuffer = byteBufferCommand.executeCommand();

				// A null render result empties the entire cache and reports a failure with a null
				// Throwable, so failure listeners must accept null.
				if (byteBuffer == null) {
					ByteBufferCache.getInstance().clear();
					
					notifyFailedListener(tile, null);
					
					return;
				}

				ByteBufferCacheValue bbValue = new ByteBufferCacheValue(byteBuffer);
				byteBufferCache.put(tile, bbValue);

				// mustDelete is only passed on to listeners here; the cache entry stays in place.
				notifyListener(tile, byteBuffer, mustDelete);

			} catch (Throwable t) {
				// Catching Throwable also routes OutOfMemoryError here, which
				// onByteBufferRequestFailed uses to decide whether to clear the cache.
				onByteBufferRequestFailed(t, tile);
			}
		}
	}
}
