/*
 * Serves cover bitmaps for books and shelves from the shared BitmapCache, returning the bitmap at
 * once on a hit and null otherwise. On a miss the key enters activeRequests and an asynchronous
 * ContentFacade or DataFacade load starts with a CoverImageListener, so later calls for a pending
 * key return null and start nothing. When a load ends, that listener frees the key, caches a
 * non-null bitmap, tells its caller and then notifies every listener parked in callbackManager.
 * While more than four requests are pending, the book and shelf methods park the caller instead of
 * loading, and parked callers must call again.
 */
package com.meldalio.tolino.android.provider;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.Log;

import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.model.ShelfOverviewCoverParams;
import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.tolino.android.R;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.Utils;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.BitmapCacheValue;
import de.meldalio.epub.provider.cache.ImageCacheValue;
import de.meldalio.mesh.ContentFacade;
import de.meldalio.mesh.DataFacade;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CoverImageProvider<BitmapType> {
	
	private static final String LOG_TAG = CoverImageProvider.class.getSimpleName();
	private static final String CACHE_KEY_EXTENSION = "_CoverImage";
	private static final int SHELF_COVER_DEFAULT_WIDTH_HEIGHT = 500;
	BitmapCache bitmapCache = BitmapCache.getInstance();
	
	private static final int ACTIVE_REQUEST_CAPACITY = 20;
	/**
	 * Compared with '>', so a fifth request still starts when four are pending; once five are
	 * pending, book and shelf requests are parked.
	 */
	private static final int MAX_ACTIVE_REQUESTS_ALLOWED = 4;
	/**
	 * Keys of loads started and not yet ended; each key is added before its load starts and
	 * removed by CoverImageListener on success or failure.
	 */
	private Set<String> activeRequests = new HashSet<String>(ACTIVE_REQUEST_CAPACITY);
	private CoverImageCallbackManager callbackManager = new CoverImageCallbackManager();

	/**
	 * 
	 * @param uri
	 * @param publishingType
	 * @param imageProviderListener
	 * 
	 * @return Bitmap, not <b>null</b> if image is already in cache and can be supplied immediately.
	 */
	public Bitmap getImage(final String uri, PublishingType publishingType, final CoverImageProviderListener imageProviderListener, final int width, final int height, Config config){

		Bitmap result = null;
		if (uri != null) {
			String enhancedUrl = publishingType.createSizeParameterEnhancedUrl(uri);
			String cacheKey = enhancedUrl;
			// The key is the enhanced URL followed by, for example, "300x400" and "_CoverImage",
			// so differently sized copies of one cover stay apart.
			cacheKey += width + "x" + height;
			cacheKey += CACHE_KEY_EXTENSION;
			ImageCacheValue<Bitmap> cacheValue = BitmapCache.getInstance().get(cacheKey);

			// A pending key returns null without keeping this listener, so only the first caller
			// hears about the load; no pending-request limit applies in this method.
			if ((cacheValue == null) && (!activeRequests.contains(cacheKey))) {
				activeRequests.add(cacheKey);
				ContentFacade.getBitmapAsync(new CoverImageListener(cacheKey, imageProviderListener), enhancedUrl, width, height, config, TokenManager.getInstance());
			} else if (cacheValue != null){
				result = cacheValue.getValue();
			}

		}

		return result;
	}

	
	/**
	 * Builds the shelf key from the shelf id, then the release and item ids of the first nine
	 * non-null items, then the item count and size. For example, id "s1" with items r1/i1 and
	 * r2/i2 at 500x500 gives "s1r1i1r2i22 500x500_CoverImage". With no item collection the key is
	 * the bare id.
	 */
	private String createCacheKeyForShelf(final Shelf shelf, int width, int height) {
		String cacheKey = shelf.getId();

		Collection<ShelfItem> items = shelf.getItems();
		int counter = 0;
		if (items != null) {
			for (ShelfItem shelfItem : items) {
				if (shelfItem != null) {
					String releaseId = shelfItem.getReleaseId();
					String itemId = shelfItem.getItemId();
					
					if (releaseId != null) {
						cacheKey += releaseId;
					}
					if (itemId != null) {
						cacheKey += itemId;
					}
					counter++;
				}
				// only the first nine items contribute to the key
				if (counter >= 9) {
					break;
				} 
			}

			// The full item count still changes the key when items past the ninth are added or
			// removed.
			cacheKey += items.size() + " " + width + "x" + height;
			cacheKey += CACHE_KEY_EXTENSION;
			
			return cacheKey;
		} else {
			return cacheKey;
		}
	}
	
	/**
	 * 
	 * @param uri
	 * @param publishingType
	 * @param imageProviderListener
	 * 
	 * @return Bitmap, not <b>null</b> if image is already in cache and can be supplied immediately.
	 */
	public Bitmap getImageForBook(final String uri, PublishingType publishingType, final CoverImageProviderListener imageProviderListener) {
		Bitmap result = null;
		if (uri != null) {
			String enhancedUrl = Utils.createSizeParameterEnhancedUrl(publishingType, uri);
			String cacheKey = enhancedUrl;
			// This key carries no size, so it differs from the sized keys for the same URL.
			cacheKey += CACHE_KEY_EXTENSION;
			ImageCacheValue<Bitmap> cacheValue = bitmapCache.get(cacheKey);

			if ((cacheValue == null) && (!activeRequests.contains(cacheKey))) {
				if (activeRequests.size() > MAX_ACTIVE_REQUESTS_ALLOWED) {
					// A parked listener gets no bitmap; it is only called when some later load
					// ends and must call this method again.
					callbackManager.addCallback(imageProviderListener);
				} else {
					activeRequests.add(cacheKey);
					ContentFacade.getBitmapAsync(new CoverImageListener(cacheKey, imageProviderListener), enhancedUrl, TokenManager.getInstance());
				}
			} else if (cacheValue != null) {
				result = cacheValue.getValue();
			}

		} else {
			// A null uri fails right away through the listener, while the sized overloads just
			// return null.
			imageProviderListener.onImageLoadingFailed();
		}


		return result;
	}

	public Bitmap getImageForBook(final String uri, PublishingType publishingType, final CoverImageProviderListener imageProviderListener, final int width, final int height, Config config) {
		Bitmap result = null;
		if (uri != null) {

			String enhancedUrl = Utils.createSizeParameterEnhancedUrl(publishingType, uri);
			String cacheKey = enhancedUrl;
			cacheKey += width + "x" + height;
			cacheKey += CACHE_KEY_EXTENSION;
			ImageCacheValue<Bitmap> cacheValue = bitmapCache.get(cacheKey);

			if ((cacheValue == null) && (!activeRequests.contains(cacheKey))) {
				if (activeRequests.size() > MAX_ACTIVE_REQUESTS_ALLOWED) {
					callbackManager.addCallback(imageProviderListener);
				} else {
					activeRequests.add(cacheKey);
					ContentFacade.getBitmapAsync(new CoverImageListener(cacheKey, imageProviderListener), enhancedUrl, width, height, config, TokenManager.getInstance());
				}
			} else if (cacheValue != null) {
				result = cacheValue.getValue();
			}

		}

		return result;
	}
	
	/**
	 * 
	 * @param shelf
	 * @param imageProviderListener
	 * @param spacing
	 * @param spacingColor
	 * 
	 * @return Bitmap, not <b>null</b> if image is already in cache and can be supplied immediately.
	 */
	public Bitmap getImageForBookShelf(final Shelf shelf, final CoverImageProviderListener imageProviderListener, int spacing, int spacingColor) {

		ShelfOverviewCoverParams params = new ShelfOverviewCoverParams(spacing, Config.RGB_565, SHELF_COVER_DEFAULT_WIDTH_HEIGHT, SHELF_COVER_DEFAULT_WIDTH_HEIGHT, spacingColor);
		
		return getImageForBookShelf(shelf, imageProviderListener, params);
	}
	
	
	public Bitmap getImageForBookShelf(final Shelf shelf, final CoverImageProviderListener imageProviderListener,  ShelfOverviewCoverParams params) {
		Bitmap result = null;
		// The key includes the target size, so one shelf rendered at two sizes is cached twice.
		String cacheKey = createCacheKeyForShelf(shelf, params.width, params.height);
		ImageCacheValue<Bitmap> cacheValue = bitmapCache.get(cacheKey);

		if ((cacheValue == null) && (!activeRequests.contains(cacheKey))) {
			if (activeRequests.size() > MAX_ACTIVE_REQUESTS_ALLOWED) {
				callbackManager.addCallback(imageProviderListener);
			} else {
						
				activeRequests.add(cacheKey);
				DataFacade.getBookShelfCover(new CoverImageListener(cacheKey, imageProviderListener), shelf, params, R.drawable.icon_default_lesen);
			}
		} else if (cacheValue != null) {
			result = cacheValue.getValue();
		}
		return result;
	}

	

	/**
	 * One instance exists per started load; as an inner class it updates the provider's
	 * activeRequests, bitmapCache and callbackManager when that load ends.
	 */
	private class CoverImageListener implements BusinessBaseListener<Bitmap> {

		private final CoverImageProviderListener imageLoader;
		private final String cacheKey;

		public CoverImageListener(final String cacheKey, final CoverImageProviderListener imageLoader) {
			this.cacheKey = cacheKey;
			this.imageLoader = imageLoader;
		}

		@Override
		public void onCallFailed(Throwable fail) {
			if (ApplicationProperties.isDebug()) {
				Log.d(LOG_TAG, "onCallFailed() for uri: " + cacheKey);
			}
			
			// Freeing the key first lets the next call retry this cover; otherwise the key would
			// stay pending.
			activeRequests.remove(cacheKey);
			
			if (fail instanceof OutOfMemoryError) {
				// An OutOfMemoryError empties the whole bitmap cache, dropping its references to
				// cached bitmaps.
				bitmapCache.clear();
			}
			Logger.e("", fail);
			
			if(imageLoader != null) {
				imageLoader.onImageLoadingFailed();
			}
			// Parked listeners are notified after a failure too, since a pending slot has opened.
			callbackManager.notifyCallers();
		}

		@Override
		public void onCallFinished(Bitmap result) {
			activeRequests.remove(cacheKey);
			if (result != null) {
				// The bitmap is stored under the lookup key, so the next request for it returns
				// the bitmap synchronously.
				bitmapCache.put(cacheKey, new BitmapCacheValue(result));
				if(imageLoader != null) {
					imageLoader.onImageLoaded();
				}
			} else {
				// A null bitmap counts as a failure and is not cached.
				if(imageLoader != null) {
					imageLoader.onImageLoadingFailed();
				}
			}
			callbackManager.notifyCallers();
		}
	}
}
