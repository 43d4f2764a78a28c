/*
 * Empty marker class whose instances carry no data, only their type.
 */
package com.meldalio.tolino.recents.ui.events;

public class UpdateStatisticsEvent {
}
