package com.meldalio.commons.observer;

import com.meldalio.commons.model.MediaType;

/**
 * Preconfigured listener for video notifications.
 */
public abstract class VideoObserver implements MediaObserver {
    /**
     * Every subclass instance starts with VIDEO in this package-private field.
     */
    MediaType mediaType = MediaType.VIDEO;
}
