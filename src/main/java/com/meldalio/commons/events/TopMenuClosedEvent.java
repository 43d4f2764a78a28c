/*
 * Abstract and empty, so only an instance of a subclass can be created and posted.
 */
package com.meldalio.commons.events;

public abstract class TopMenuClosedEvent {

}
