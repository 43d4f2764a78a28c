/*
 * Supplies rendered Bitmap tiles through the shared BitmapCache singleton and the inherited queue
 * executor. A request first checks both the cache and the pending set bitmapQueue. If the tile is
 * in neither, it marks the tile pending and submits a render command with a listener. When the
 * command ends, the listener clears the pending mark and the stored future, caches any result and
 * notifies listeners. The direct put, remove and LRU methods simply forward to the cache.
 */
package de.meldalio.epub.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.BitmapCacheValue;
import de.meldalio.epub.provider.cache.ImageCacheValue;
import de.meldalio.epub.provider.commands.CommandListener;
import de.meldalio.epub.provider.commands.CommandRenderRMSDK;

/**
 * 
 * This class takes care of the bitmap creation and requesting. Rendered tiles
 * are kept in the {@link BitmapCache}; tiles already cached or queued are not
 * requested again.
 * 
 */
public class BitmapTilesProvider extends TilesProvider<Bitmap> {

	public static final int MAX_PRIORITY = Integer.MAX_VALUE;

	public static final int MAX_CURRENT_PRIORITY = MAX_PRIORITY - 1;

	public BitmapTilesProvider(Context context, Renderer renderer, Document doc) {
		super(renderer, doc);
	}

	/**
	 * Clears the bitmap cache if an {@link OutOfMemoryError} occurred.
	 */
	private void clearCacheOnMemoryProblem(Throwable fail) {
		// Any other Throwable leaves the cache as it is. On an OutOfMemoryError, every cached tile
		// is dropped.
		if (fail instanceof OutOfMemoryError) {
			clearCache();
		}
	}

	@Override
	public void clearCache() {
		BitmapCache bitmapCache = BitmapCache.getInstance();
		bitmapCache.clear();
	}

	@Override
	public Bitmap getBitmapForTile(Tile tile) {
		BitmapCache bitmapCache = BitmapCache.getInstance();

		Bitmap bitmap = null;
		// Returns null both when the tile is not cached and when the cached entry holds no bitmap.
		ImageCacheValue<Bitmap> cacheValue = bitmapCache.get(tile);

		if (cacheValue != null) {
			bitmap = cacheValue.getValue();
		}

		return bitmap;
	}

	@Override
	public void putBitmapForTile(Tile tile, Bitmap bitmap) {

		// A null tile or bitmap is ignored, so this method never adds an entry for either.
		if (tile == null || bitmap == null) {
			return;
		}

		BitmapCache bitmapCache = BitmapCache.getInstance();
		ImageCacheValue<Bitmap> cacheValue = new BitmapCacheValue(bitmap);

		bitmapCache.put(tile, cacheValue);
	}

	@Override
	public void remove(Tile tile) {
		BitmapCache bitmapCache = BitmapCache.getInstance();
		bitmapCache.remove(tile);

	}

	@Override
	public void removeAndClear(Tile tile) {
		BitmapCache bitmapCache = BitmapCache.getInstance();
		bitmapCache.removeAndClear(tile);

	}

	@Override
	public void removeLruFromCache(int cacheEntriesToRemove) {
		BitmapCache bitmapCache = BitmapCache.getInstance();

		bitmapCache.removeLastRecentlyUsed(cacheEntriesToRemove);
	}

	@Override
	public void removeLruFromCacheIfNecessary(int cacheEntriesToRemove) {

		BitmapCache bitmapCache = BitmapCache.getInstance();

		bitmapCache.removeLastRecentlyUsedIfNecessary(cacheEntriesToRemove);
	}

	@Override
	public void requestTile(Class<Bitmap> requestedType, Tile tile, boolean translucent, boolean mustDelete) {

		// Requests through the interface method always use priority 0. Callers that need another
		// priority use the overload below.
		int tilePriority = 0;

		requestTile(tilePriority, requestedType, tile, translucent);
	}

	/**
	 * Queues the rendering of a single tile with the given priority, unless
	 * the tile is already cached or queued.
	 */
	public void requestTile(int tilePriority, Class<Bitmap> requestedType, Tile tile, boolean translucent) {

		// Skipping tiles that are already cached or pending keeps to one render per tile at a
		// time. The pending mark is set before submission and is removed only by the listener.
		if (BitmapCache.getInstance().contains(tile) || bitmapQueue.contains(tile)) {
			return;
		}

		CommandRenderRMSDK<Bitmap> cmd = new CommandRenderRMSDK<Bitmap>(requestedType,

		renderer, document, tile, translucent);

		bitmapQueue.add(tile);

		// The future returned by the executor is stored under the tile. The listener removes it on
		// both success and failure.
		putUnstartedFuture(tile, queueExecutor.addRequest(tilePriority, cmd, new BitmapRenderListener(tile)));
	}

	private class BitmapRenderListener implements CommandListener<Bitmap> {

		private Tile tile;

		public BitmapRenderListener(Tile tile) {
			super();
			this.tile = tile;
		}

		@Override
		public void onCommandFailed(Throwable fail) {

			// Clearing the pending mark lets the same tile be requested again after a failure.
			removeFuture();

			bitmapQueue.remove(tile);

			clearCacheOnMemoryProblem(fail);

			notifyFailedListener(tile, fail);
		}

		@Override
		public void onCommandFinished(Bitmap result) {

			removeFuture();

			bitmapQueue.remove(tile);

			// A null result is not cached, but listeners are still notified with that null.
			putResultToCache(result);

			notifyListener(tile, result, false);
		}

		private void putResultToCache(Bitmap result) {
			if (result != null) {

				BitmapCache bitmapCache = BitmapCache.getInstance();

				BitmapCacheValue bitmapCacheValue = new BitmapCacheValue(result);
				bitmapCache.put(tile, bitmapCacheValue);
			}

		}

		private void removeFuture() {
			removeUnstartedFuture(tile);
		}
	}

	public void removeTilesThatIntersectRect(double page, RectF rectToRemove) {

		BitmapCache bitmapCache = BitmapCache.getInstance();
		bitmapCache.removeTilesThatIntersectRect(page, rectToRemove);
	}

}
