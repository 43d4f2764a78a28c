/*
 * Enumerates four view kinds: books, videos, albums and tracks.
 */
package com.meldalio.tolino.util;

public enum ViewType {
    BOOKS, VIDEOS, ALBUMS, TRACKS
}
