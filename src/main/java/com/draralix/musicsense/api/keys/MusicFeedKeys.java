/*
 * Lists the field names of a music feed item: song identity, download status and file path,
 * favorite and social-like state, album and artist images in three sizes, duration, and range and
 * listening-type values. Several strings here match those in other key sets, so maps built with
 * either set share those entries.
 */
package com.draralix.musicsense.api.keys;

public interface MusicFeedKeys {

	public static final String KEY_SONG_ID = "song_id";
	/**
	 * The string is "sound_track_id", not the "song_track_id" of MusicTrackKeys.KEY_SONG_TRACK_ID.
	 */
	public static final String KEY_TRACK_ID = "sound_track_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ARTIST = "artist";
	public static final String KEY_ALBUM = "album";

    public static final String KEY_GENRE = "genre";
	public static final String KEY_INSERT_TIME = "insert_time";
	public static final String KEY_STATUS = "download_status";
	public static final String KEY_FILE_PATH = "file_path";
	public static final String KEY_IS_FAVORITE = "is_favorite";
	/**
	 * Same strings as PlaylistKeys.PLAYLIST_LIKE_COUNT and PlaylistKeys.PLAYLIST_SOCIAL_LIKED.
	 */
	public static final String KEY_LIKE_COUNT = "social_likes_count";
	public static final String KEY_SOCIAL_LIKED = "social_liked";

	public static final String KEY_ALBUM_IMAGES_SMALL = "small_album_image";
	public static final String KEY_ALBUM_IMAGES_MEDIUM = "medium_album_image";
	public static final String KEY_ALBUM_IMAGES_LARGE = "large_album_image";
    public static final String KEY_ARTIST_IMAGES_SMALL = "small_artist_image";
    public static final String KEY_ARTIST_IMAGES_MEDIUM = "medium_artist_image";
    public static final String KEY_ARTIST_IMAGES_LARGE = "large_artist_image";
	public static final String KEY_DURATION = "duration";

    /**
     * "liked" is a separate key from KEY_SOCIAL_LIKED's "social_liked".
     */
    public static final String KEY_LIKED = "liked";
    public static final String KEY_FEED_ID = "feed_id";
    public static final String KEY_CURRENT_RANGE = "range";
    public static final String KEY_MAX_RANGE = "max_range";
    public static final String KEY_LISTENING_TYPE = "listening_event_type";

}
