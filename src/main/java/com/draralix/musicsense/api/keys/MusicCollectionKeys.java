/*
 * Lists the field names for an item of a music collection: album, artist, titles, play and skip
 * counts, last listen, rating and a cloud flag.
 */
package com.draralix.musicsense.api.keys;

public interface MusicCollectionKeys {

    public static final String KEY_ALBUM = "album";
    public static final String KEY_ARTIST = "artist";
    /**
     * "song_title" and KEY_TITLE's "title" are two separate keys.
     */
    public static final String KEY_SONG_TITLE = "song_title";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PLAY_COUNT = "play_count";
    public static final String KEY_LAST_LISTEN = "last_listen";
    public static final String KEY_SKIP_COUNT = "skip_count";
    public static final String KEY_RATING = "rating";

    public static final String KEY_IS_ICLOUD_ITEM = "is_icloud_item";
    
}
