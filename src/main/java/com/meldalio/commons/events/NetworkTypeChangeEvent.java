package com.meldalio.commons.events;

/**
 * This event will be fired when the network type changed.
 * 
 */
public class NetworkTypeChangeEvent {

}
