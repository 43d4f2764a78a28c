package de.meldalio.tolino.audio.ui.util;

import com.meldalio.commons.ui.listener.CoverImageProviderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is responsible to manage pending requests for (thumb-)images. If the provider already has max
 * active thumb-image requests registered, the listener of the request is kept here.
 * As soon as one or more thumb-image request is finished, the pending and saved callbacks will be notified.
 * The manager will not automatically call the thumb-image generator!
 */
public class CoverImageCallbackManager 
{
	/**
	 * Holds at most 20 callbacks. Adding a 21st drops the oldest, which is then never notified.
	 */
	private List<CoverImageProviderListener> callbacks = new ArrayList<CoverImageProviderListener>();
    private static final int MAX_CALLBACK_NBR = 20;

    /**
     * Add a callback to the current cache callbacks
     * @param callback callback to add. ignored if null
     */
	public void addCallback(CoverImageProviderListener callback)
	{
	    if( callback != null)
	    {
	        callbacks.add(callback);
	        if( callbacks.size() > MAX_CALLBACK_NBR )
	        {
	            callbacks.remove(0);
	        }
	    }
	}

	/**
	 * Notify all currently managed callbacks
	 */
	public void notifyCallers()
	{
	    // make copy to avoid concurrent exceptions
		List<CoverImageProviderListener> copiedCallbacks = new ArrayList<CoverImageProviderListener>(callbacks);
		// Callbacks stay registered after notification, so every later call reaches them again
		// until they are evicted.
		for(CoverImageProviderListener callback : copiedCallbacks)
		{
			callback.onImageLoaded();
		}
	}
}
