package de.meldalio.epub.provider.cache;

import android.graphics.RectF;
import android.util.Log;

import de.meldalio.epub.dom.Tile;
import de.meldalio.epub.util.Globals;
import de.meldalio.epub.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Size-bounded cache. Eviction follows insertion order in keyQueue, not access time. Map, queue
 * and size are guarded by cacheMonitor.
 */
public class ImageCache<K, ImageType>
{
	private static final String LOG_TAG = ImageCache.class.getSimpleName();
	
	private Map<K, ImageCacheValue<ImageType>> cacheValues = new HashMap<K, ImageCacheValue<ImageType>>();
	private Object cacheMonitor = new Object();
	/**
	 * Sum of getValueSize of the stored values: added on put, subtracted on every removal.
	 */
	private int estimtedCacheSize = 0;
	private final int maxCacheSizeBytes;
	private Queue<K> keyQueue = new ConcurrentLinkedQueue<K>();
	/**
	 * A percentage (0 to 100), compared against the fill rate in
	 * removeLastRecentlyUsedIfNecessary.
	 */
	private final float cacheCleanUpThreshold = 75.0f;

	public ImageCache(int maxCacheSizeBytes)
	{
		this.maxCacheSizeBytes = maxCacheSizeBytes;
	}

	public void clear()
	{
		if (Globals.DEBUG_MODE)
			Log.d(LOG_TAG, "Clearing cache!");

		synchronized (cacheMonitor)
		{
			Iterator<Map.Entry<K, ImageCacheValue<ImageType>>> iterator = cacheValues.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<K, ImageCacheValue<ImageType>> next = iterator.next();
				// Each value is disposed before the map is emptied, so its bitmap or buffer is
				// released.
				next.getValue().clear();
			}

			cacheValues.clear();
			keyQueue.clear();
			this.estimtedCacheSize = 0;
		}
	}

	public boolean contains(K key)
	{
		synchronized (cacheMonitor)
		{
			return cacheValues.containsKey(key);
		}
	}

	public ImageCacheValue<ImageType> get(K key)
	{
		synchronized (cacheMonitor)
		{
			ImageCacheValue<ImageType> cacheValue = cacheValues.get(key);
			// Only the timestamp changes; the eviction order stays the order of insertion.
			if (cacheValue != null)
				cacheValue.setLastAccess(System.currentTimeMillis());
			return cacheValue;
		}
	}

	private int getCurrentCacheSize()
	{
		return estimtedCacheSize;
	}

	/**
	 * Puts a value into the cache.
	 * 
	 * @param key key of the value
	 * @param value the value
	 * @throws IllegalArgumentException if key or bitmap is <code>null</code>
	 */
	public void put(K key, ImageCacheValue<ImageType> value) throws IllegalArgumentException
	{
		if (key == null || value == null)
			throw new IllegalArgumentException("Key or bitmap must not be null!");

		synchronized (cacheMonitor)
		{
			ImageCacheValue<ImageType> previous = cacheValues.get(key);
			if (previous == value)
				remove(key);
			else if (previous != null)
				removeEntryAndClear(key);

			// Evicts the oldest entries until the new value fits. Once the map is empty, the loop
			// stops, so a value larger than the whole cache is still stored.
			while ((!cacheValues.isEmpty()) && willExceedCacheSize(value))
			{
				removeLastRecentlyUsed();
			}

			cacheValues.put(key, value);
			try
			{
				keyQueue.add(key);
			}
			catch (Throwable t)
			{
				Utils.logWarning(t);
			}
			int valueSize = value.getValueSize();
			this.estimtedCacheSize += valueSize;
		}
	}

	/** Removes an item, WITHOUT disposing it! */
	public void remove(K key)
	{
		synchronized (cacheMonitor)
		{
			try
			{
				// The value itself stays alive for the caller; only the bookkeeping is dropped.
				keyQueue.remove(key);
			}
			catch (Exception e)
			{
				Utils.logWarning(e);
			}
			ImageCacheValue<ImageType> cacheValue = cacheValues.remove(key);

			// HINT: Removal of an item does not dispose it.
			if (cacheValue != null)
			{
				this.estimtedCacheSize -= cacheValue.getValueSize();
			}
		}
	}

	public void removeAndClear(K key)
	{
		synchronized (cacheMonitor)
		{
			removeEntryAndClear(key);
		}
	}

	/**
	 * Remove all items whose String key starts with the given String.
	 * 
	 * @param keyStart
	 */
	public void removeAndClearLikewiseItems(K keyStart)
	{
		synchronized (cacheMonitor)
		{
			// ConcurrentLinkedQueue iterators are weakly consistent, so removing entries during
			// iteration does not throw.
			Iterator<K> it = keyQueue.iterator();
			while (it.hasNext())
			{
				K next = it.next();
				// Only String keys can match; for other key types this removes nothing.
				if (next instanceof String && keyStart instanceof String && ((String)next).startsWith((String)keyStart))
				{
					removeEntryAndClear(next);
				}
			}
		}
	}

	private void removeEntryAndClear(K key)
	{
		try
		{
			keyQueue.remove(key);
		}
		catch (Exception e)
		{}
		ImageCacheValue<ImageType> cacheValue = cacheValues.remove(key);

		// HINT: We also dispose the image, so call this method cautious!
		if (cacheValue != null)
		{
			// The size is read before clear, because clear may null the value.
			this.estimtedCacheSize -= cacheValue.getValueSize();
			cacheValue.clear();
		}
	}

	private void removeLastRecentlyUsed()
	{
		// remove last recently used entry
		K oldestEntry = keyQueue.poll();
		if (oldestEntry != null)
		{
			if (Globals.DEBUG_MODE)
				Log.d(LOG_TAG, "removed oldest cache entry");

			removeEntryAndClear(oldestEntry);
		}
	}

	/**
	 * Removes the oldest entries in the order of insertion.
	 * 
	 * @param entriesToBeRemoved number of entries that will be removed
	 */
	public void removeLastRecentlyUsed(int entriesToBeRemoved)
	{
		synchronized (cacheMonitor)
		{
			// A count of zero or less removes nothing. A count above the number of entries just
			// empties the queue.
			if (entriesToBeRemoved > 0)
			{
				if (Globals.DEBUG_MODE)
					Log.d(LOG_TAG, "removing " + entriesToBeRemoved + " oldest cache entries");

				for (int i = 0; i < entriesToBeRemoved; i++)
				{
					K oldestEntry = keyQueue.poll();
					if (oldestEntry != null)
					{
						removeEntryAndClear(oldestEntry);
					}
				}
			}
		}
	}

	public void removeLastRecentlyUsedIfNecessary(int entriesToBeRemoved)
	{
		// Percent filled, e.g. 3.5 MB of a 4 MB cache gives 87.5, which exceeds the 75 threshold.
		float cacheFillRate = estimtedCacheSize * 100.0f / maxCacheSizeBytes;
		if (Globals.DEBUG_MODE)
		{
			Log.v(LOG_TAG, "current cache size: " + estimtedCacheSize);
			Log.v(LOG_TAG, "max cache size: " + maxCacheSizeBytes);
			Log.v(LOG_TAG, "cache size ratio: " + cacheFillRate);
		}

		if (cacheFillRate > cacheCleanUpThreshold)
			removeLastRecentlyUsed(entriesToBeRemoved);
	}

	/**
	 * Removes all tiles of a page which intersect with a rectangle.
	 * 
	 * @param rect
	 */
	public void removeTilesThatIntersectRect(double page, RectF rect)
	{
		synchronized (cacheMonitor)
		{
			Iterator<K> it = keyQueue.iterator();
			while (it.hasNext())
			{
				K next = it.next();
				if (next instanceof Tile)
				{
					Tile tile = (Tile)next;
					// Exact double comparison, so only tiles with exactly this page value are
					// removed.
					if (tile.getPage() == page)
					{
						// rect which is compared against
						RectF tileRect = new RectF(tile.getX(), tile.getY(), tile.getX() + tile.getWidth(), tile.getY()
								+ tile.getHeight());
						// test without modifying rect, so every tile is compared against the same area
						if (RectF.intersects(rect, tileRect))
						{
							removeEntryAndClear(next);
						}
					}
				}
			}
		}
	}

	public int size()
	{
		synchronized (cacheMonitor)
		{
			return cacheValues.size();
		}
	}

	private boolean willExceedCacheSize(ImageCacheValue<ImageType> cacheValue)
	{
		// A limit of Integer.MAX_VALUE means unbounded, so put never evicts.
		return maxCacheSizeBytes != Integer.MAX_VALUE && getCurrentCacheSize() + cacheValue.getValueSize() > maxCacheSizeBytes;
	}
}
