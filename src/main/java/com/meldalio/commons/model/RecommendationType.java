package com.meldalio.commons.model;

/**
 * Enum for the different types for a recommendation
 */
public enum RecommendationType {
    /**
     * This enum is separate from ContentType: it adds ANY and has no AUDIOBOOK, so conversions
     * between the two must be written out.
     */
    ANY, VIDEO, MUSIC, BOOK
}
