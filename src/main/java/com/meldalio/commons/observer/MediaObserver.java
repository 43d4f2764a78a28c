package com.meldalio.commons.observer;

/**
 * Allows to listen on media events.
 */
public interface MediaObserver {


    enum EventType {
        /**
         * onChange receives one of these with an untyped payload that observers must cast.
         */
        CREATE, DELETE, MODIFY, UNKNOWN
    }

    /**
     * Called when a event happens.
     *
     * @param eventType the event type
     * @param obj       the parameter
     */
    void onChange(final EventType eventType, final Object obj);
}
