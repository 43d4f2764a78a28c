package com.meldalio.commons.model;

/**
 * Enumeration containing all sorting types (criteria).
 */
public enum SortType {
    ACTUALITY,
    ALPHABETICAL,
    DIRECTOR,
    GENRE,
    DURATION,
    SPEAKER,
    /**
     * DEFAULT is its own constant, separate from every listed criterion.
     */
    DEFAULT
}
