package de.meldalio.tolino.audio.event;

/**
 * Event to show a popup on the first usage of the mini player.
 */
public class MiniPlayerFirstTimeUsagePopupEvent {
}
