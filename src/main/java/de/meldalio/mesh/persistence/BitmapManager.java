package de.meldalio.mesh.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.meldalio.annotations.NonNull;
import com.meldalio.tolino.util.BitmapUtils;
import com.meldalio.tolino.util.FileUtils;
import com.meldalio.tolino.util.Globals;
import com.meldalio.tolino.util.Utils;

import de.meldalio.mesh.persistence.cache.BitmapCacheValue;
import de.meldalio.mesh.persistence.cache.BitmapManagerCache;
import de.meldalio.mesh.persistence.cache.ImageCacheValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Single shared cache of bitmaps kept in two layers: an in-memory LRU cache and files in the
 * persistent cache folder. Both layers are keyed by the file path derived from the remote URL.
 */
public class BitmapManager {

    private static final String LOG_TAG = BitmapManager.class.getSimpleName();

    private static final BitmapManager INSTANCE = new BitmapManager();

    /**
     * This is a static lock shared by all callers. Most public and private methods take it, so the
     * memory and file operations of one call do not interleave with another's.
     */
    private static final Object BITMAP_MANAGER_MONITOR = new Object();

    /**
     * Maps a URL to its cache file path using String.hashCode(). For example, "a" hashes to 97,
     * giving FILE_BITMAP's path + "/97". The hash can be negative, which produces a name such as
     * "-123". URLs with equal hash codes share one file. A null url throws NullPointerException.
     */
    public static String generateUriFromUrl(final String url) {
        final String fileName = String.valueOf(url.hashCode());
        final String uri = Globals.FILE_BITMAP.getPath() + File.separator + fileName;
        return uri;
    }

    public static BitmapManager getInstance() {
        return INSTANCE;
    }

    private BitmapManagerCache memoryCache;

    /**
     * Use {@link #getInstance()}
     */
    private BitmapManager() {
        memoryCache = new BitmapManagerCache();
    }

    /**
     * Clears the cache in memory and in persistent memory.
     */
    public void clearCache() {
        synchronized (BITMAP_MANAGER_MONITOR) {
            clearMemoryCache();
            clearPersistentCache();
        }
    }

    /**
     * Clears the cache in memory
     */
    public void clearMemoryCache() {
        // The inner cache's clear() recycles every cached bitmap. Bitmaps handed out earlier from
        // the memory cache become unusable after this call.
        if (Globals.IS_BITMAP_MANAGER_CACHING_ENABLED) {
            synchronized (memoryCache) {
                memoryCache.clear();
            }
        }
    }

    /**
     * Clears the cache in persistent memory.
     */
    public synchronized void clearPersistentCache() {
        final String path = Globals.FILE_BITMAP.getPath();
        FileUtils.deleteFolderEntries(path, Globals.getApplicationContext());
    }

    /**
     * Simplified method to load a bitmap with the possibility to try to recover from out of memory errors (try once more after clearing the memory cache)
     * 
     * @param remoteUrl
     *            The url under which the file is provided.
     * @return The bitmap or <code>null</code> if none was found.
     * @throws IOException
     */
    public Bitmap getBitmap(@NonNull final String remoteUrl) throws IOException {
        // Lookup order is memory first, then the file. A successful file read is also stored in
        // the memory cache.
        synchronized (BITMAP_MANAGER_MONITOR) {
            // Checked here as well because the annotation alone does not stop a null;
            // generateUriFromUrl would otherwise throw NullPointerException.
            if (remoteUrl == null) {
                throw new IllegalArgumentException("Parameter url is not allowed to be null.");
            }

            final String cacheKey = generateUriFromUrl(remoteUrl);
            Bitmap bitmap = getBitmapFromMemoryCache(cacheKey);

            if (bitmap == null) {
                bitmap = getBitmapFromPersistentCache(cacheKey);
            }

            return bitmap;
        }
    }

    /**
     * Simplified method to load a bitmap with the possibility to try to recover from out of memory errors (try once more after clearing the memory cache)
     * 
     * @param url
     *            The url under which the file is provided.
     * @param width
     *            The width the bitmap is expected to have.
     * @param height
     *            The height the bitmap is expected to have.
     * @param config
     *            The Bitmap Config the Bitmap is expected to have.
     * @return The bitmap or <code>null</code> if none was found.
     */

    public Bitmap getBitmap(final String url, final int width, final int height, Bitmap.Config config) {
        // The cache key depends only on the URL. A memory hit therefore returns whatever was
        // cached for that URL, whatever its size or config. The width, height and config only
        // apply when decoding from the file.
        synchronized (BITMAP_MANAGER_MONITOR) {
            if (url == null) {
                throw new IllegalArgumentException("Parameter url is not allowed to be null.");
            }

            final String cacheKey = generateUriFromUrl(url);
            Bitmap bitmap = getBitmapFromMemoryCache(cacheKey);

            if (bitmap == null) {
                bitmap = getBitmapFromPersistentCache(cacheKey, width, height, config);
            }

            return bitmap;
        }
    }

    /**
     * Searches for the requested {@link Bitmap} in memory cache.
     * 
     * @param cacheKey
     *            The path of the file in cache (see {@link #generateUriFromUrl(String)}).
     * @return The cached {@link Bitmap}, or <code>null</code> if no {@link Bitmap} was found via <code>cacheKey</code>.
     */
    private Bitmap getBitmapFromMemoryCache(final String cacheKey) {
        final Bitmap bitmap;
        // With caching disabled, every lookup goes to the file.
        if (!Globals.IS_BITMAP_MANAGER_CACHING_ENABLED) {
            bitmap = null;
        } else {
            synchronized (BITMAP_MANAGER_MONITOR) {
                final ImageCacheValue<Bitmap> cacheValue = memoryCache.get(cacheKey);
                bitmap = cacheValue != null ? cacheValue.getValue() : null;
            }
        }
        return bitmap;
    }

    /**
     * Tries to get the requested {@link Bitmap} from persistent memory. If the {@link Bitmap} was successfully loaded it will be added to to memory cache.
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @return The requested {@link Bitmap} or <code>null</code> if the file could not be found or loaded.
     */
    private Bitmap getBitmapFromPersistentCache(final String cacheKey) {
        // On OutOfMemoryError the memory cache is emptied, which recycles its bitmaps, and the
        // read is retried exactly once. A second failure, or any other Throwable, is logged and
        // results in null.
        synchronized (BITMAP_MANAGER_MONITOR) {
            Bitmap bitmap = null;

            try {
                try {
                    bitmap = tryReadBitmapFromFile(cacheKey);
                } catch (OutOfMemoryError ex) {
                    if (Globals.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Not enough memory for decoding file into a bitmap, trying once more after a gc...", ex);
                    }
                    clearMemoryCache();
                    bitmap = tryReadBitmapFromFile(cacheKey);
                }
            } catch (Throwable e) {
                Utils.logError(e);
            }

            return bitmap;
        }
    }

    /**
     * Tries to get the requested {@link Bitmap} from persistent memory. If the {@link Bitmap} was successfully loaded it will be added to to memory cache.
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @param width
     *            The width the bitmap is expected to have.
     * @param height
     *            The height the bitmap is expected to have.
     * @param config
     *            The Bitmap Config the Bitmap is expected to have.
     * @return The requested {@link Bitmap} or <code>null</code> if the file could not be found or loaded.
     */
    private Bitmap getBitmapFromPersistentCache(final String cacheKey, final int width, final int height, Bitmap.Config config) {
        // Same recovery as the unsized variant. Here the OutOfMemoryError from the sized decode
        // reaches the retry, because tryReadBitmapFromFile does not catch it.
        synchronized (BITMAP_MANAGER_MONITOR) {
            Bitmap bitmap = null;

            try {
                try {
                    bitmap = tryReadBitmapFromFile(cacheKey, width, height, config);
                } catch (OutOfMemoryError ex) {
                    if (Globals.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Not enough memory for decoding file into a bitmap, trying once more after a gc...", ex);
                    }
                    clearMemoryCache();
                    bitmap = tryReadBitmapFromFile(cacheKey, width, height, config);
                }
            } catch (Throwable e) {
                Utils.logError(e);
            }

            return bitmap;
        }
    }

    /**
     * If caching is enabled the method returns the count of elements currently cached in memory.
     * 
     * @return The count.
     */
    public int getCountCachedBitmaps() {
        // Counts entries, not bytes. It returns 0 whenever caching is disabled.
        synchronized (BITMAP_MANAGER_MONITOR) {
            return Globals.IS_BITMAP_MANAGER_CACHING_ENABLED ? memoryCache.size() : 0;
        }
    }

    /**
     * Does this bitmap manager have a cached file for the provided URL? This method does not download the file even if it is not cached yet.
     * 
     * @param url
     *            The url to check for.
     * @return <code>true</code> if the {@link Bitmap} is available, <code>false</code> otherwise.
     */
    public boolean hasBitmap(String url) {
        // Only checks the two layers, with memory first. A null url throws NullPointerException.
        synchronized (BITMAP_MANAGER_MONITOR) {
            final String cacheKey = generateUriFromUrl(url);
            return isInMemoryCache(cacheKey) || isInPersistentMemory(cacheKey);
        }
    }

    /**
     * Is the {@link Bitmap} in memory cache?
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @return <code>true</code> if the requested {@link Bitmap} was found in memory cache, <code>false</code> otherwise.
     */
    private boolean isInMemoryCache(final String cacheKey) {
        final boolean isInMemoryCache;
        if (!Globals.IS_BITMAP_MANAGER_CACHING_ENABLED) {
            isInMemoryCache = false;
        } else {
            synchronized (BITMAP_MANAGER_MONITOR) {
                isInMemoryCache = memoryCache.contains(cacheKey);
            }
        }
        return isInMemoryCache;
    }

    /**
     * Is the file in persistent memory?
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @return <code>true</code> if the requested {@link Bitmap} was found in persistent memory, <code>false</code> otherwise.
     */
    private boolean isInPersistentMemory(final String cacheKey) {
        // A SecurityException from File.exists() is logged and treated as absent.
        synchronized (BITMAP_MANAGER_MONITOR) {
            final File file = new File(cacheKey);
            boolean isInPersistentMemory = false;
            try {
                isInPersistentMemory = file.exists();
            } catch (SecurityException e) {
                Utils.logError(e);
            }
            return isInPersistentMemory;
        }
    }

    /**
     * Stores the <code>bitmap</code> in memory cache.
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @param bitmap
     *            The {@link Bitmap} to store.
     */
    private void putBitmapInMemoryCache(final String cacheKey, final Bitmap bitmap) {
        // Adding an entry may evict older entries, which recycles their bitmaps.
        if (Globals.IS_BITMAP_MANAGER_CACHING_ENABLED) {
            synchronized (BITMAP_MANAGER_MONITOR) {
                memoryCache.put(cacheKey, new BitmapCacheValue(bitmap));
            }
        }
    }

    /**
     * Reads the image in the file as a bitmap. If anything happens while reading the file <code>null</code> will be returned.
     * 
     * @param imageFilePath
     *            The full path to the file that holds the bitmap.
     * @return The bitmap or <code>null</code> if something went wrong.
     */
    public Bitmap readBitmapFromFile(String imageFilePath) {
        // Decodes at full size without using or updating the memory cache. Used for arbitrary
        // paths, not just cache keys.
        synchronized (BITMAP_MANAGER_MONITOR) {
            Bitmap bitmap = null;
            try {
                try {
                    bitmap = BitmapFactory.decodeFile(imageFilePath);
                } catch (OutOfMemoryError ex) {
                    if (Globals.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Not enough memory for decoding file into a bitmap, trying once more after a gc...", ex);
                    }
                    clearMemoryCache();

                    bitmap = BitmapFactory.decodeFile(imageFilePath);
                }
            } catch (Throwable e) {
                Utils.logError(e);
            }

            return bitmap;
        }
    }

    /**
     * Reads the image in the file as a bitmap. If anything happens while reading the file <code>null</code> will be returned.
     * 
     * @param imageFilePath
     *            The full path to the file that holds the bitmap.
     * @param width
     *            The width the bitmap is expected to have.
     * @param height
     *            The height the bitmap is expected to have.
     * @param config
     *            The Bitmap Config the Bitmap is expected to have.
     * @return The bitmap or <code>null</code> if something went wrong.
     */
    public Bitmap readBitmapFromFile(String imageFilePath, final int width, final int height, Bitmap.Config config) {
        synchronized (BITMAP_MANAGER_MONITOR) {
            Bitmap bitmap = null;
            // Two-pass decode: first read only the bounds, then decode with a sample size chosen
            // for the requested width and height.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // get original size, for that inSampleSize is already set to 1
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            // get the original measurements of the image
            BitmapFactory.decodeFile(imageFilePath, options);
            // Did we cancel while trying to get the size?
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                // outWidth/outHeight stay -1 when the bounds pass cannot read the file as an
                // image. In that case the full decode is skipped.
                return null;
            }

            // now we know how big the original image is
            options.inSampleSize = BitmapUtils.computeSampleSize(options, width, height);
            // The sample size shrinks each side. For example, a sample size of 2 decodes a
            // 2000x1000 image as 1000x500.
            options.inJustDecodeBounds = false;
            options.inDither = true;
            options.inPreferredConfig = config;

            try {
                try {
                    // The same options object is reused for the retry, so the retry decodes at the
                    // same sample size and config.
                    bitmap = BitmapFactory.decodeFile(imageFilePath, options);
                } catch (OutOfMemoryError ex) {
                    if (Globals.DEBUG_MODE) {
                        Log.e(LOG_TAG, "Not enough memory for decoding file into a bitmap, trying once more after a gc...", ex);
                    }
                    clearMemoryCache();

                    bitmap = BitmapFactory.decodeFile(imageFilePath, options);
                }
            } catch (Throwable e) {
                Utils.logError(e);
            }

            return bitmap;
        }
    }

    /**
     * Removes the {@link Bitmap} from persistent memory by <code>fileName</code>.
     * 
     * @param fileName
     *            The path of the file in persistent memory (see {@link #generateUriFromUrl(String)}).
     */
    private void removeBitmapfFromPersistentCache(final String fileName) {
        synchronized (BITMAP_MANAGER_MONITOR) {
            FileUtils.deleteFile(fileName, Globals.getApplicationContext());
        }
    }

    /**
     * Removes the {@link Bitmap} from memory cache by <code>cacheKey</code>.
     * 
     * @param cacheKey
     *            The file path in persistent memory (see {@link #generateUriFromUrl(String)}).
     */
    private void removeBitmapFromMemoryCache(final String cacheKey) {
        // remove() drops the entry without recycling the bitmap. A caller still holding it can
        // keep using it.
        if (Globals.IS_BITMAP_MANAGER_CACHING_ENABLED) {
            synchronized (BITMAP_MANAGER_MONITOR) {
                memoryCache.remove(cacheKey);
            }

            if (Globals.DEBUG_MODE) {
                Log.d(LOG_TAG, "remove bitmap from memory cache");
            }
        }
    }

    /**
     * Removes a cache entry based on a remote URL. The corresponding LRU queue link will also be removed. If the {@link Bitmap} represented by the URL does not exist in either memory or
     * persistent memory the method will do nothing.
     * 
     * @param url
     *            The remote URL Download destination of the entry.
     */
    public void removeEntry(final String url) {
        // Removes the entry from memory and then deletes the file, both under the lock. Missing
        // entries in either layer are skipped.
        synchronized (BITMAP_MANAGER_MONITOR) {
            final String key = generateUriFromUrl(url);

            removeBitmapFromMemoryCache(key);
            removeBitmapfFromPersistentCache(key);
        }
    }

    /**
     * Tries once to read the {@link Bitmap} from persistent cache. Note: the {@link Bitmap} will be added to memory cache if it could be loaded successfully and caching is enabled via
     * {@link Globals#IS_BITMAP_MANAGER_CACHING_ENABLED}.
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @return The requested {@link Bitmap} or <code>null</code> if the file could not be loaded or decoded as a {@link Bitmap}.
     * 
     * @throws FileNotFoundException
     * @throws IOException
     */
    private Bitmap tryReadBitmapFromFile(final String cacheKey) throws FileNotFoundException, IOException {
        synchronized (BITMAP_MANAGER_MONITOR) {
            Bitmap bitmap = null;

            // Returns null without decoding when no file exists for the key.
            if (!isInPersistentMemory(cacheKey)) {
                return bitmap;
            }

            // Any failure in the decode other than OutOfMemoryError is logged here and results in
            // null. OutOfMemoryError propagates to the caller's single retry.
            try {
                bitmap = BitmapFactory.decodeFile(cacheKey);
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (Throwable e) {
                Utils.logError(e);
            }

            if (bitmap != null) {
                putBitmapInMemoryCache(cacheKey, bitmap);
            }

            return bitmap;
        }
    }

    /**
     * Tries once to read the {@link Bitmap} from persistent cache. Note: the {@link Bitmap} will be added to memory cache if it could be loaded successfully and caching is enabled via
     * {@link Globals#IS_BITMAP_MANAGER_CACHING_ENABLED}.
     * 
     * @param cacheKey
     *            The file path in cache (see {@link #generateUriFromUrl(String)}).
     * @param width
     *            The width the bitmap is expected to have.
     * @param height
     *            The height the bitmap is expected to have.
     * @param config
     *            The Bitmap Config the Bitmap is expected to have.
     * @return The requested {@link Bitmap} or <code>null</code> if the file could not be loaded or decoded as a {@link Bitmap}.
     * 
     * @throws FileNotFoundException
     * @throws IOException
     */
    private Bitmap tryReadBitmapFromFile(final String cacheKey, final int width, final int height, Bitmap.Config config) throws FileNotFoundException,
            IOException {
        synchronized (BITMAP_MANAGER_MONITOR) {
            Bitmap bitmap = null;
            // No file means null, and no bounds pass is attempted.
            if (!isInPersistentMemory(cacheKey)) {
                return bitmap;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // get original size, for that inSampleSize is already set to 1
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            // get the original measurements of the image
            BitmapFactory.decodeFile(cacheKey, options);
            // Did we cancel while trying to get the size?
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                // An unreadable image yields null and nothing is cached.
                return null;
            }

            // now we know how big the original image is
            options.inSampleSize = BitmapUtils.computeSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            options.inDither = true;
            options.inPreferredConfig = config;

            // No catch here, so OutOfMemoryError propagates to the caller's single retry.
            bitmap = BitmapFactory.decodeFile(cacheKey, options);

            if (bitmap != null) {
                putBitmapInMemoryCache(cacheKey, bitmap);
            }

            return bitmap;
        }
    }

}
