package de.meldalio.tolino.search.business.listen;

/**
 * Six categories a music or audio search hit can be tagged with.
 */
public enum MusicSearchResultType {
    ALBUM_RESULT,
    TRACK_RESULT,
    ARTIST_RESULT,
    SHELF_RESULT,
    SPEAKER_RESULT,
    AUDIO_BOOK_RESULT
}
