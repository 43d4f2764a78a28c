/*
 * Names the media kinds, each paired with a fixed string label returned by getStringType.
 * UNSUPPORTED's label starts with a capital letter, unlike the others.
 */
package com.meldalio.commons.model;

/**
 * <code>MediaType</code> describes different types
 */
public enum MediaType {
    BOOKS("books") ,
    AUDIO("audio") ,
    VIDEO("video") ,
    AUDIOBOOK("audiobook") ,
    UNSUPPORTED("Unsupported");
    
    private final String stringType;
    
    private MediaType(String stringType) {
        this.stringType = stringType;
    }

    public String getStringType() {
        return stringType;
    }
}
