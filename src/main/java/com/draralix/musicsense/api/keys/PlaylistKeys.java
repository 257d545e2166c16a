/*
 * Lists the field names of a playlist: its id, name and description, counts, social-like state,
 * revision, dates, image and temporary key.
 */
package com.draralix.musicsense.api.keys;

public interface PlaylistKeys {

	public static final String PLAYLIST_ID = "id";
	public static final String PLAYLIST_NAME = "name";
	public static final String PLAYLIST_DESCRIPTION = "description";
	public static final String PLAYLIST_SONGS_COUNT = "songs_count";
	/**
	 * PLAYLIST_LIKES_COUNT ("likes_count") and PLAYLIST_LIKE_COUNT ("social_likes_count") are
	 * different keys despite their near-identical names.
	 */
	public static final String PLAYLIST_LIKES_COUNT = "likes_count";
	public static final String PLAYLIST_SOCIAL_LIKED = "social_liked";
	public static final String PLAYLIST_LIKE_COUNT = "social_likes_count";
	public static final String PLAYLIST_REVISION = "revision";
	public static final String PLAYLIST_CREATION_DATE = "creation_date";
	public static final String PLAYLIST_CUSTOM_ID = "custom_id";
	public static final String PLAYLIST_IMAGE = "image";
	public static final String PLAYLIST_ADDED_TIME = "added_time";
	public static final String PLAYLIST_KEY_TMP_ID = "key_tmp_id";
	
}
