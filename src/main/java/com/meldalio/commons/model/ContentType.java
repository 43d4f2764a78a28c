package com.meldalio.commons.model;

/**
 * Enum <code>ContentType</code> is used to specify the types which are available. 
 */
public enum ContentType {
    /**
     * These constants carry no explicit codes, so name() and ordinal() are their only identifiers.
     */
    BOOK, VIDEO, MUSIC, AUDIOBOOK
}
