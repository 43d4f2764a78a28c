package com.meldalio.tolino.util.configuration.common;

import java.util.Map;

/**
 * This interface is used to produce an implementation that will populate
 * a map of key/values pairs.
 *
 */
public interface PropertyLoader<T> {

    /**
     * In AbstractProperties the map is a ConcurrentHashMap, so putting a null key or value throws
     * NullPointerException.
     */
    boolean populateMap(Map<T, String> mapToBePopulated);
}
