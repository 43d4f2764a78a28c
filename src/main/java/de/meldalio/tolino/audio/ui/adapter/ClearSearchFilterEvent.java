package de.meldalio.tolino.audio.ui.adapter;

/**
 * Event to clear the search filter bar.
 */
public class ClearSearchFilterEvent {
}
