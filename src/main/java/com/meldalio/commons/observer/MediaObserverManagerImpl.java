/*
 * Keeps a set of MediaObserver instances and passes each media event to every one of them.
 * register, unRegister, clearObserverList and notifyObservers all run under one lock. A change to
 * the set therefore waits until a running notification has finished. Each observer callback also
 * runs while the lock is held.
 */
package com.meldalio.commons.observer;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles the listener for media records changes. Provides control mechanism to
 * stop listening. Read method documentation for details on the behaviour
 */
public class MediaObserverManagerImpl implements MediaObserverManager {

    /**
     * Guards every change to the set and the whole notify loop.
     */
    private final Object lock = new Object();
    private final Set<MediaObserver> observersList;

    /**
     * Constructor
     */
    public MediaObserverManagerImpl() {
        // A Set ignores duplicates, so registering the same observer twice still notifies it only
        // once.
        observersList = new CopyOnWriteArraySet<MediaObserver>();
    }

    /**
     * Clears all registered observers.
     */
    public void clearObserverList() {
        synchronized (lock) {
            observersList.clear();
        }
        Logger.d("cleared observers");
    }

    @Override
    public void notifyObservers(final MediaType mediaType, final MediaObserver.EventType eventType, final Object object) {
        // Counts only observers whose onChange returned normally.
        int notified = 0;
        synchronized (lock) {
            Logger.d("notify " + this + " " + observersList.size());
            for (final MediaObserver mediaObserver : observersList) {
                // An exception in one observer is logged and does not stop the others from being
                // notified.
                try {
                    Logger.i("observer " + mediaObserver + "  was called");
                    mediaObserver.onChange(eventType, object);
                    notified++;
                } catch (Exception e) {
                    Logger.d("notify observers exception " + e.getMessage());
                }
            }
        }
        Logger.d("notified " + notified + " observers with event type " + eventType.toString());
    }

    @Override
    public void register(final MediaObserver mediaObserver) {
        synchronized (lock) {
            observersList.add(mediaObserver);
        }
        Logger.d("registered observer " + mediaObserver);
    }

    @Override
    public void unRegister(final MediaObserver mediaObserver) {
        synchronized (lock) {
            observersList.remove(mediaObserver);
        }
        Logger.d("unregistered observer " + mediaObserver);
    }
}
