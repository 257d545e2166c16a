package com.draralix.musicsense.api.keys;

/**
 * Shares several strings with MusicFeedKeys, such as "song_id", "title" and "duration", so maps
 * keyed by either interface overlap on those fields.
 */
public interface MusicTrackKeys {

	public static final String KEY_SONG_ID = "song_id";
	public static final String KEY_SONG_TRACK_ID = "song_track_id";

    public static final String KEY_TITLE = "title";
	public static final String KEY_ARTIST = "artist";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_IS_FAVORITE = "is_favorite";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_ALBUM_RELEASE_DATE = "album_release_date";

	public static final String KEY_SOURCE = "source";
    public static final String KEY_TRACK_NUMBER = "track_number";

    /**
     * All six image keys here carry the "lastfm_" prefix. A map filled under MusicFeedKeys image
     * names will not match them.
     */
    public static final String KEY_SMALL_ARTIST_IMAGE = "lastfm_small_artist_image";
    public static final String KEY_MEDIUM_ARTIST_IMAGE = "lastfm_medium_artist_image";
    public static final String KEY_LARGE_ARTIST_IMAGE = "lastfm_large_artist_image";
    public static final String KEY_SMALL_ALBUM_IMAGE = "lastfm_small_album_image";
    public static final String KEY_MEDIUM_ALBUM_IMAGE = "lastfm_medium_album_image";
    public static final String KEY_LARGE_ALBUM_IMAGE = "lastfm_large_album_image";

    public static final String KEY_SEED_ARTIST = "seed_artist";
    public static final String KEY_SEED_SONG_TITLE = "seed_song_title";
	
}
