package de.meldalio.tolino.audio.ui.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.meldalio.commons.interfaces.BusinessBaseListener;
import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.PublishingType;
import com.meldalio.commons.model.Shelf;
import com.meldalio.commons.model.ShelfItem;
import com.meldalio.commons.ui.listener.CoverImageProviderListener;
import com.meldalio.tolino.authentication.client.TokenManager;
import com.meldalio.tolino.util.ShelfOverviewCoverParams;
import com.meldalio.tolino.util.configuration.application.ApplicationProperties;

import de.meldalio.epub.provider.cache.BitmapCache;
import de.meldalio.epub.provider.cache.BitmapCacheValue;
import de.meldalio.epub.provider.cache.ImageCacheValue;
import de.meldalio.mesh.ContentFacade;
import de.meldalio.tolino.audio.common.Core;
import de.meldalio.tolino.audio.common.persistence.beans.LocalContentLocation;

import java.util.HashSet;
import java.util.Set;

/**
 * The {@link CoverImageProvider} and {@link CoverImageCallbackManager} handles the asynchronous load of cover
 * images (thumbnails).</br>
 * </br>
 * 
 * {@link CoverImageProvider} limits the number of pending requests. Additional requests listeners
 * are saved as callback by the {@link CoverImageCallbackManager}.</br>
 */
public class CoverImageProvider<BitmapType>
{
    
    private static final String LOG_TAG = CoverImageProvider.class.getSimpleName();
   
    /**
     * Only the initial capacity of the set, not a limit.
     */
    private static final int ACTIVE_REQUEST_CAPACITY = 20;
    private static final String CACHE_KEY_EXTENSION = "_CoverImage";
    /**
     * New loads start while fewer than five are active. At five or more, the caller's callback is
     * queued instead.
     */
    private static final int MAX_ACTIVE_REQUESTS_ALLOWED = 4;

    /**
     * Edge length in pixels of generated shelf covers.
     */
    private static final int SHELF_COVER_DEFAULT_WIDTH_HEIGHT = 500;

    /** All cover image request uris which are currently not finished */
    private Set<String> activeRequests = new HashSet<String>(ACTIVE_REQUEST_CAPACITY);

    /** Stored bitmap beans with their uri as a key to prevent double-loading images and increase performance */
    BitmapCache bitmapCache = BitmapCache.getInstance();

    /**
     * All callback which wait for the cover_image request results. If a pending cover-image request is finished, all
     * callbacks will be alerted and loads their applied cover image.
     */
    private CoverImageCallbackManager callbackManager = new CoverImageCallbackManager();

    /**
     * Returns the cached image for the size-enhanced url or null. On a miss the load is started
     * asynchronously and the callback is told when it ends.
     */
    public Bitmap getImage(String uri, PublishingType servertype, CoverImageProviderListener imgProviderCallback, int width,int height,Bitmap.Config config)
    {
        Bitmap ret = null;
        if (uri != null)
        {
            String url = servertype.createSizeParameterEnhancedUrl(uri);

            // The key includes the size, e.g. url "u" at 200x300 gives "u200x300_CoverImage".
            String key = url + width + "x" + height + CoverImageProvider.CACHE_KEY_EXTENSION;
            ImageCacheValue<Bitmap> bean = BitmapCache.getInstance().get(key);
            // On a miss the key is marked pending and its load started; the load releases it.
            if (bean == null)
            {
                // mark the key as pending if it is not already
                if (!activeRequests.contains(key))
                {
                    activeRequests.add(key);
                    ContentFacade.getBitmapAsync(new CoverImageListener(key, imgProviderCallback), url, width, height, config,
                            TokenManager.getInstance());
                }
            }
            else
            {
                ret = bean.getValue();
            }
        }
        return ret;
    }

    /**
     * Builds the key from the shelf id, the ids of up to nine non-null items, the item count and
     * the size. Items "r1"/"i1" and "r2"/null on shelf "s" at 500x500 give "sr1i1r22
     * 500x500_CoverImage".
     */
    private String createCacheKeyForShelf(Shelf shelf,int width,int height)
    {
        String shelfItemIDsBased = shelf.getId();
        int i = 0;
        for (ShelfItem shelfItem : shelf.getItems())
        {
            if (shelfItem != null)
            {
                String releaseId = shelfItem.getReleaseId();
                String itemId = shelfItem.getItemId();
                
                if (releaseId != null) 
                {
                    shelfItemIDsBased += releaseId;
                }
                if (itemId != null) 
                {
                    shelfItemIDsBased += itemId;
                }
                i++;
            }

            // Null items do not advance the counter, so up to nine non-null items contribute even
            // when nulls are mixed in.
            if (i >= 9)
            {
                break;
            }
        }
        // The count covers all items, including those after the ninth and null ones.
        shelfItemIDsBased += shelf.getItems() .size() + " " + width + "x" + height + CoverImageProvider.CACHE_KEY_EXTENSION;
        
        return shelfItemIDsBased;
    }
    
    /**
     * If the image is not cached, generate the new image itself asynchronously
     * @return thumb image
     */
    public Bitmap getImageForAudioShelf(
            final Shelf shelf,
            final CoverImageProviderListener imgProviderCallback, 
            int spacing, 
            int backgroundColor)
    {
        // Shelf covers default to RGB_565 at 500x500.
        ShelfOverviewCoverParams params = new ShelfOverviewCoverParams(
                spacing, 
                Bitmap.Config.RGB_565, 
                SHELF_COVER_DEFAULT_WIDTH_HEIGHT, 
                SHELF_COVER_DEFAULT_WIDTH_HEIGHT,
                backgroundColor);
        return getImageForAudioShelf(shelf, imgProviderCallback, params);
    }
    
    /**
     * If the image is not cached, generate the new image itself asynchronously
     * @return thumb image
     */
    public Bitmap getImageForAudioShelf(
            final Shelf shelf,
            final CoverImageProviderListener imgProviderCallback, 
            ShelfOverviewCoverParams params
            )
    {
        Bitmap ret = null;
        
        String key = createCacheKeyForShelf(shelf, params.width, params.height);

        ImageCacheValue<Bitmap> bean = bitmapCache.get(key);
        if(bean == null )
        {
            // trigger new thumb generation if it is not already processing
            if (!activeRequests.contains(key))
            {
                // Over the limit, the callback is queued without a load. It is notified when any
                // running request ends and has to ask again.
                if( activeRequests.size() > MAX_ACTIVE_REQUESTS_ALLOWED)
                {
                    callbackManager.addCallback(imgProviderCallback);
                }
                else
                {
                    // Marked active before the async call, so a repeat request during loading does
                    // not start a second load.
                    activeRequests.add(key);
                
                    Core.getInstance().getAudioShelfCover(new CoverImageListener(key, imgProviderCallback), shelf, params);
                }
            }
        }
        else
        {
            ret = bean.getValue();
        }
        return ret;
        
    }
    
    /**
     * Returns the image that is cached for the key or null. loading the cover image is made async so
     * the method returns immediately in either case.
     * 
     * @param coverImageKey
     * @param localContentLocation
     * @param imgProviderCallback
     * @return the cover image
     */
    public Bitmap getImageForRelease(
            final String coverImageKey,
            final LocalContentLocation localContentLocation, 
            final CoverImageProviderListener imgProviderCallback)
    {
        Bitmap ret = null;
        
        // A null key fails the callback at once, so imgProviderCallback must not be null in that
        // case.
        if (coverImageKey != null)
        {
            String key = coverImageKey + CACHE_KEY_EXTENSION;

            ImageCacheValue<Bitmap> bean = bitmapCache.get(key);
            if(bean == null )
            {
                // trigger new thumb generation if it is not already processing
                if (!activeRequests.contains(key))
                {
                    // Media store covers are not counted against the active-request limit.
                    if (localContentLocation == LocalContentLocation.MEDIA_STORE)
                    {
                        Core.getInstance().getAlbumCoverFromMediaStore(new CoverImageListener(key, imgProviderCallback), coverImageKey, null);
                    }
                    else
                    {
                        if( activeRequests.size() > MAX_ACTIVE_REQUESTS_ALLOWED)
                        {
                            callbackManager.addCallback(imgProviderCallback);
                        }
                        else
                        {
                            activeRequests.add(key);
                            ContentFacade.getBitmapAsync(new CoverImageListener(key, imgProviderCallback), coverImageKey, 
                                    TokenManager.getInstance());
                        }

                    }
                }
            }
            else
            {
                ret = bean.getValue();
            }
        }
        else
        {
            imgProviderCallback.onImageLoadingFailed();
        }
        return ret;
    }

    
    /**
     * Like the three-argument form, but loads at the given size and config and caches each size
     * separately.
     */
    public Bitmap getImageForRelease(
            final String coverImageKey,
            final LocalContentLocation localContentLocation, 
            final CoverImageProviderListener imgProviderCallback, 
            int width, 
            int height, 
            Bitmap.Config config)
    {
        
        Bitmap ret = null;
        
        if (coverImageKey != null)
        {
            // For example, key "abc" at 120x120 is cached as "abc120x120_CoverImage".
            String key = coverImageKey + width + "x" + height+ CACHE_KEY_EXTENSION;

            ImageCacheValue<Bitmap> bean = bitmapCache.get(key);
            if(bean == null )
            {
                // trigger new thumb generation if it is not already processing
                if (!activeRequests.contains(key))
                {
                    if (localContentLocation == LocalContentLocation.MEDIA_STORE)
                    {
                        Core.getInstance().getAlbumCoverFromMediaStore(new CoverImageListener(key, imgProviderCallback), coverImageKey, width, height, config);
                    }
                    else
                    {
                        
                        if( activeRequests.size() > MAX_ACTIVE_REQUESTS_ALLOWED)
                        {
                            callbackManager.addCallback(imgProviderCallback);
                        }
                        else
                        {
                            activeRequests.add(key);
                            ContentFacade.getBitmapAsync(new CoverImageListener(key, imgProviderCallback), coverImageKey, width, height, config, 
                                    TokenManager.getInstance());
                        }
                    }
                }
            }
            else
            {
                ret = bean.getValue();
            }
        }
        else
        {
            imgProviderCallback.onImageLoadingFailed();
        }
        return ret;
    }

    /**
     * The listener that is saved as callback and will be called as soon as the image is actually loaded and cached.
     */
    private class CoverImageListener implements BusinessBaseListener<Bitmap>
    {

        private final String cacheKey;
        private final CoverImageProviderListener imageLoader;

        public CoverImageListener(String cacheKey,CoverImageProviderListener imageLoader)
        {
            this.cacheKey = cacheKey;
            this.imageLoader = imageLoader;
        }

        @Override
        public void onCallFailed(Throwable fail)
        {
            if( ApplicationProperties.isDebug() ) Log.d(LOG_TAG, "onCallFailed() for uri: " + cacheKey);
            // The key is released before anyone is notified, so a retry from a callback can start
            // a new load.
            activeRequests.remove(cacheKey);
            // After an OutOfMemoryError the whole bitmap cache is cleared to free memory.
            if (fail instanceof OutOfMemoryError)
            {
                bitmapCache.clear();
            }
            Logger.e("", fail);
            if( this.imageLoader != null ) imageLoader.onImageLoadingFailed();
            
            // Queued callbacks are woken on failure too, so they can retry once a slot is free.
            callbackManager.notifyCallers();
        }

        @Override
        public void onCallFinished(Bitmap result)
        {
            // Released whether or not a bitmap arrived, so the key can be requested again.
            activeRequests.remove(cacheKey);

            // A null result counts as failure and is not cached, so the next request tries again.
            if (result != null)
            {
                bitmapCache.put(cacheKey, new BitmapCacheValue(result));
                if( this.imageLoader != null ) imageLoader.onImageLoaded();
            }
            else if( this.imageLoader != null )
            {
                imageLoader.onImageLoadingFailed();
            }
            callbackManager.notifyCallers();
        }
    }
}
