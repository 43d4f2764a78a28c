package de.meldalio.epub.provider;

import android.graphics.Bitmap;
import android.util.Log;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.dom.interfaces.Document;
import de.meldalio.epub.dom.interfaces.Renderer;
import de.meldalio.epub.provider.executor.PriorityQueueExecutor;
import de.meldalio.epub.provider.interfaces.TilesProviderListener;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Future;

/**
 *  defines interface for request/cache of tiles. BitmapType has to be the data type of the tile cache 
 * 
 */
public abstract class TilesProvider <BitmapType>{
	
	/**
	 * Base class for tile caches. It dispatches results to a single listener and tracks queued
	 * futures so they can be cancelled.
	 */
	private static final String LOG_TAG = TilesProvider.class.getSimpleName();
	/**
	 * Guarded by lock. Change it only through putUnstartedFuture and removeUnstartedFuture.
	 */
	protected HashMap<Tile,Future> unstartedFutures = new HashMap<Tile, Future>();
	private TilesProviderListener<BitmapType> tilesProviderListener = null;
	/**
	 * Held only around map access, never while futures are cancelled.
	 */
	private final Object lock = new Object();

	protected final Renderer renderer;
	protected final Document document;
	protected HashSet<Tile> bitmapQueue;
	protected PriorityQueueExecutor<BitmapType> queueExecutor;

	protected TilesProvider(Renderer renderer, Document document){
		this.renderer = renderer;
		this.document = document;
		bitmapQueue = new HashSet<Tile>();
		queueExecutor = new PriorityQueueExecutor<BitmapType>();
	}
	
	public TilesProviderListener<BitmapType> getTilesProviderListener() {
		return tilesProviderListener;
	}

	protected void notifyFailedListener(Tile tile, Throwable exception) {
		// With no listener set, results and failures are dropped.
		if (tilesProviderListener != null) {
			tilesProviderListener.onTileFailed(tile, exception);
		}
	}

	protected void notifyListener(Tile tile, BitmapType tileBitmap,boolean mustDelete) {
		if (tilesProviderListener != null) {
			tilesProviderListener.onTileAvailable(tile, tileBitmap, mustDelete);
		}
	}

	public void setTilesProviderListener(TilesProviderListener<BitmapType> listener) {
		this.tilesProviderListener = listener;
	}

	/**
	 * Cancels all un-started Futures for the queue Executor
	 */
	public synchronized void stopAllRequests() {
		try {
		    Object futuresToCancel [];
		    synchronized(lock) {
		        // Snapshot taken under the lock, so the map can change while the futures are being
		        // cancelled. Entries are not removed here.
		        futuresToCancel = unstartedFutures.values().toArray();
		    }
			int len = futuresToCancel.length;
			if (Globals.DEBUG_MODE) {
				Log.v(LOG_TAG, "stopAllRequests: currently have  #" + len
						+ " requests");
			}
			for (int i = len - 1; i >= 0 ; i--) {
				// Cancel errors are swallowed so the remaining futures are still cancelled.
				// cancel(true) also interrupts a running task.
				try{
					((Future) futuresToCancel[i]).cancel(true);
				}catch(Exception ex){
					// nop
				}
			}
		} catch (Exception e) {
			if (Globals.DEBUG_MODE) {
				Log.e(LOG_TAG,
						"error shutting down tile requests, you might be in for a crash");
				Utils.logError(e);
			}
		} finally {
			// Runs even if cancelling fails, so the pending-tile set is always emptied.
			bitmapQueue.clear();
		}
	}
	
	protected void putUnstartedFuture(Tile key, Future<Bitmap> future) {
	    synchronized(lock) {
	        unstartedFutures.put(key, future);
	    }
	}
	
	protected void removeUnstartedFuture(Tile key) {
	    synchronized(lock) {
    	    unstartedFutures.remove(key);
	    }
	}
	
	public abstract void remove(Tile tile);
	
	/**
	 * request bitmap for tile
	 * @param tile
	 * @param translucent
	 */
	public abstract void requestTile(Class<BitmapType> bitmapType,Tile tile, boolean translucent, boolean mustDelete);
		
	/**
	 * put tile bitmap in cache
	 * @param tile
	 * @param tileBitmap
	 */
	public abstract void putBitmapForTile(Tile tile, BitmapType tileBitmap);
	
	/**
	 * 
	 * @param tile tile
	 * @return returns the bitmap from bitmap cache or null if not exists
	 */
	public abstract BitmapType getBitmapForTile(final Tile tile);
	
	/**
	 * removes a specific tile from cache together with a whole set of tiles
	 * with lower index then the given one
	 * @param tileIndex the index of first tile to delete from cache inclusive this one
	 */
	public abstract void removeAndClear(final Tile tileIndex);
	
	
	/**
	 * removes the least recently used element from cache
	 * @param requiredFreeSlots number of slots that we need to be free
	 */
	public abstract void removeLruFromCache(final int requiredFreeSlots);
	
	/**
	 * removes the least recently used element from cache, if the cache is almost full
	 * @param requiredFreeSlots number of slots
	 */
	public abstract void removeLruFromCacheIfNecessary(final int requiredFreeSlots);

	/**
	 * clears the cache
	 */
	public abstract void clearCache();
}
