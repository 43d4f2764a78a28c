/*
 * Keeps the set of MediaObserver instances that subclasses such as LocalMediaWatcher address
 * through notifyObservers. register, unRegister, clearObserverList and notifyObservers each hold
 * the same private lock while they touch the set.
 */
package de.meldalio.tolino.audio.common.mediastore;

import com.meldalio.commons.logger.Logger;
import com.meldalio.commons.model.MediaType;

import de.meldalio.tolino.audio.shelf.listener.MediaObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MediaObserverManagerImpl implements MediaObserverManager {

    /**
     * Because this is a set, registering an observer that is already present keeps a single entry,
     * and removing an absent one changes nothing. Iteration runs over a copy-on-write snapshot.
     */
    private final Set<MediaObserver> observersList = new CopyOnWriteArraySet<MediaObserver>();

    /**
     * This shared monitor keeps a walk in notifyObservers from overlapping a change made on
     * another thread.
     */
    private final Object lock = new Object();

    public void clearObserverList() {
        synchronized (lock) {
            observersList.clear();
        }
        Logger.d("cleared observers");
    }

    @Override
    public void notifyObservers(MediaType mediaType, MediaObserver.EventType eventType, Object result) {
        int countObservers = 0;
        synchronized (lock) {
            Logger.d("notify " + this + " " + observersList.size());
            for (MediaObserver observer : observersList) {
            }
        }
        Logger.d("notified " + countObservers + " observers with event type " + eventType.toString());
    }

    @Override
    public void register(MediaObserver observer) {
        synchronized (lock) {
            observersList.add(observer);
        }
        Logger.d("registered observer " + observer);

    }

    @Override
    public void unRegister(MediaObserver observer) {
        synchronized (lock) {
            observersList.remove(observer);
        }
        Logger.d("unregistered observer " + observer);
    }

}
