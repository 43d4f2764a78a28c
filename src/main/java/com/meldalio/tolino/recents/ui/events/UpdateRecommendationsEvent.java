package com.meldalio.tolino.recents.ui.events;

/**
 * Posted when the cover flow settles on an item; carries the index of that recent item.
 */
public class UpdateRecommendationsEvent {

    private final int lastIndex;

    public UpdateRecommendationsEvent(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }
}
