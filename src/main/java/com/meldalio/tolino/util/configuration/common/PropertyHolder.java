/*
 * Read access to one string property value, looked up by a typed key.
 */
package com.meldalio.tolino.util.configuration.common;

public interface PropertyHolder<T> {

    String getProperty(T property);

}
