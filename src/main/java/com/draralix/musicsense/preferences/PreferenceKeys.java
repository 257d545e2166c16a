/*
 * Names the keys under which Preferences stores each value in the default shared preferences, plus
 * the separator that joins latitude and longitude into one location string. Preferences implements
 * this interface so it can use these constants unqualified; interface fields are implicitly
 * public, static and final.
 */
package com.draralix.musicsense.preferences;

public interface PreferenceKeys {
    public final static String LOCATION_SEPARATOR = ";";
    public final static String KEY_FEED_ID = "feedID";
    public final static String KEY_SEED_ARTIST = "seedArtist";
    public final static String KEY_SEED_SONG = "seedSong";
    public final static String KEY_SEED_ALBUM = "seedAlbum";
    public static final String KEY_SEED_TRACKS_COUNT = "tracksCount";
    public static final String KEY_CURRENT_COUNT = "currentCount";
    public static final String KEY_LAST_GEO_TS = "geo_ts";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_USER_INFO = "userInfo";
    public static final String KEY_LAUNCHES_COUNT = "launchesCount";
    public static final String KEY_USER_HAS_VOTED = "userHasVoted";
    public static final String KEY_COLLECTION_ARTIST = "collection_artist";
    public static final String KEY_FAVORITES_REVISION = "fav_revision";
}
