package de.meldalio.tolino.audio.common.mediastore;

import com.meldalio.commons.model.MediaType;

import de.meldalio.tolino.audio.shelf.listener.MediaObserver;

/**
 * A registry of MediaObserver instances. The result is passed as a plain Object, so observers must
 * know the payload per event, for example an Integer video count for VIDEO MODIFY.
 */
public interface MediaObserverManager {

    /**
     * Add {@link MediaObserver}
     * 
     * @param observer
     */
    public void register(MediaObserver observer);

    /**
     * Remove {@link MediaObserver}
     * 
     * @param observer
     */
    public void unRegister(MediaObserver observer);

    /**
     * Notify to all {@link MediaObserver}.
     * 
     * @param type
     * @param eventType
     * @param result
     */
    public void notifyObservers(MediaType type, MediaObserver.EventType eventType, Object result);

}
