package com.meldalio.commons.observer;

import com.meldalio.commons.model.MediaType;

/**
 * Provides a possibility to subscribe to events regarding different media types.
 */
public interface MediaObserverManager {

    /**
     * Notify all elements holding a valid reference to the observer manager.
     *
     * @param mediaType the media type of the event
     * @param eventType the event type
     * @param object    the element related to the event
     */
    void notifyObservers(final MediaType mediaType, final MediaObserver.EventType eventType, final Object object);

    /**
     * Adds a new observer to be notified on media events
     *
     * @param mediaObserver observer to register
     */
    void register(final MediaObserver mediaObserver);

    /**
     * Unregisters an observer so that it doesn't get any changed callback
     *
     * @param mediaObserver observer to be unregistered
     */
    void unRegister(final MediaObserver mediaObserver);
}
