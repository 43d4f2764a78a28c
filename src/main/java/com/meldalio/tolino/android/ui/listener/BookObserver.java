/*
 * Abstract media observer whose package-private field presets the media type to books for
 * subclasses.
 */
package com.meldalio.tolino.android.ui.listener;

import com.meldalio.commons.interfaces.MediaObserver;
import com.meldalio.commons.model.MediaType;

public abstract class BookObserver implements MediaObserver {
	MediaType mediaType = MediaType.BOOKS;
}
