/*
 * Size-bounded map of image values with oldest-first eviction. put drops any existing entry for
 * the key, evicts keys from the head of keyQueue until the new value's size fits, then stores it
 * and queues the key at the tail. estimtedCacheSize is the running sum of getValueSize over stored
 * values, updated by put and by every remove path under cacheMonitor.
 */
package de.meldalio.mesh.persistence.cache;

import android.util.Log;

import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageCache<K, ImageType> {

	private static final String LOG_TAG = ImageCache.class.getSimpleName();

	private Map<K, ImageCacheValue<ImageType>> cacheValues = new HashMap<K, ImageCacheValue<ImageType>>();
	private Object cacheMonitor = new Object();
	/**
	 * Stays correct only if getValueSize reports the same number on removal as it did on
	 * insertion.
	 */
	private int estimtedCacheSize = 0;

	/**
	 * Fill percentage above which removeLastRecentlyUsedIfNecessary evicts entries.
	 */
	private final float cacheCleanUpThreshold = 75.0f;

	/**
	 * Keys in insertion order, so the head is the oldest put. get updates lastAccess but does not
	 * move the key, so reading an entry does not delay its eviction.
	 */
	private Queue<K> keyQueue = new ConcurrentLinkedQueue<K>();

	private final int maxCacheSizeBytes;

	public ImageCache(int maxCacheSizeBytes) {
		this.maxCacheSizeBytes = maxCacheSizeBytes;
	}

	public void clear() {
		if (Globals.DEBUG_MODE) {
			Log.d(LOG_TAG, "Clearing cache!");
		}
		synchronized (cacheMonitor) {
			for (Map.Entry<K, ImageCacheValue<ImageType>> entry : cacheValues.entrySet()) {
				entry.getValue().clear();
			}
			
			cacheValues.clear();
			keyQueue.clear();
			estimtedCacheSize = 0;
		}
	}

	public boolean contains(K key) {
		synchronized (cacheMonitor) {
			return cacheValues.containsKey(key);
		}
	}

	public ImageCacheValue<ImageType> get(K key) {
		synchronized (cacheMonitor) {
			ImageCacheValue<ImageType> cacheValue = cacheValues.get(key);
			if (cacheValue != null) {
				cacheValue.setLastAccess(System.currentTimeMillis());
			}
			return cacheValue;
		}
	}

	private int getCurrentCacheSize() {
		return estimtedCacheSize;
	}

	public void put(K key, ImageCacheValue<ImageType> value) throws IllegalArgumentException {
		if (key == null || value == null) {
			throw new IllegalArgumentException("Key or bitmap must not be null!");
		}
		synchronized (cacheMonitor) {

			// Removing first subtracts the old size and dequeues the key, so re-putting a key
			// neither double-counts nor queues it twice. The old value is not cleared here.
			remove(key);

			// Stops once the map is empty, so a value larger than the whole limit is still stored
			// alone. With a 2,097,152-byte limit, 1,900,000 plus a new 300,000 is 2,200,000, so
			// the oldest entries go until the sum fits.
			while (!cacheValues.isEmpty() && willExceedCacheSize(value)) {
				removeLastRecentlyUsed();
			}

			cacheValues.put(key, value);
			try {
				keyQueue.add(key);
			} catch (Throwable e) {
				Utils.logWarning(e);
			}
			estimtedCacheSize += value.getValueSize();
		}
	}

	public void remove(K key) {
		synchronized (cacheMonitor) {
			try {
				keyQueue.remove(key);
			} catch (Exception e) {
				Utils.logWarning(e);
			}
			ImageCacheValue<ImageType> cacheValue = cacheValues.remove(key);

			if (cacheValue != null) {
				estimtedCacheSize -= cacheValue.getValueSize();
			}
		}
	}

	public void removeAndClear(K key) {
		synchronized (cacheMonitor) {
			removeEntryAndClear(key);
		}
	}

	/**
	 * Callers hold cacheMonitor. Unlike remove, this also clears the value.
	 */
	private void removeEntryAndClear(K key) {
		try {
			keyQueue.remove(key);
		} catch (Exception ex) {
			// nothing
		}
		ImageCacheValue<ImageType> cacheValue = cacheValues.remove(key);

		if (cacheValue != null) {
			// Size is subtracted before clear because clear may drop the value and change what
			// getValueSize reports.
			estimtedCacheSize -= cacheValue.getValueSize();
			cacheValue.clear();
		}
	}

	private void removeLastRecentlyUsed() {
		K oldestEntry = keyQueue.poll();

		if (oldestEntry != null) {
			if (Globals.DEBUG_MODE) {
				Log.d(LOG_TAG, "removed oldest cache entry");
			}
			removeEntryAndClear(oldestEntry);
		}
	}

	public void removeLastRecentlyUsed(int entriesToBeRemoved) {
		synchronized (cacheMonitor) {
			if (entriesToBeRemoved > 0) {
				if (Globals.DEBUG_MODE) {
					Log.d(LOG_TAG, "removing " + entriesToBeRemoved + " oldest cache entries");
				}

				for (int i = 0; i < entriesToBeRemoved; i++) {
					K oldestEntry = keyQueue.poll();

					if (oldestEntry != null) {
						removeEntryAndClear(oldestEntry);
					}
				}
			}
		}
	}

	public void removeLastRecentlyUsedIfNecessary(int entriesToBeRemoved) {
		// For example, 1,600,000 of 2,097,152 bytes gives about 76.3, which is above 75 and
		// triggers removal.
		float cacheFillRate = (estimtedCacheSize * 100f) / maxCacheSizeBytes;

		if (Globals.DEBUG_MODE) {
			Log.v(LOG_TAG, "current cache size: " + estimtedCacheSize);
			Log.v(LOG_TAG, "max cache size: " + maxCacheSizeBytes);
			Log.v(LOG_TAG, "cache size ratio: " + cacheFillRate);
		}

		if (cacheFillRate > cacheCleanUpThreshold) {
			removeLastRecentlyUsed(entriesToBeRemoved);
		}
	}

	public int size() {
		synchronized (cacheMonitor) {
			return cacheValues.size();
		}
	}

	private boolean willExceedCacheSize(ImageCacheValue<ImageType> value) {
		// A limit of Integer.MAX_VALUE means unbounded, so put never evicts.
		return maxCacheSizeBytes != Integer.MAX_VALUE && getCurrentCacheSize() + value.getValueSize() > maxCacheSizeBytes;
	}
}
