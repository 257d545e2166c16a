/*
 * Holds the field names of a user profile in two groups, personal details and music collection
 * statistics. It also inherits the Android BaseColumns "_id" and "_count" names. The personal
 * detail strings match the ones in UserInfoKeys.
 */
package com.draralix.musicsense.api.keys;

import android.provider.BaseColumns;

public abstract class UserProfileKeys implements BaseColumns {

	// field names
	
	public static final String KEY_ID = "id";

	// profile
	public static final String KEY_NAME = "name";
	public static final String KEY_FIRST_NAME = "first_name";
	public static final String KEY_LAST_NAME = "last_name";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_BIRTH_DATE = "birth_date";
	public static final String KEY_BIRTH_YEAR = "birth_year";
	public static final String KEY_PICTURE = "picture";
	
	// music collection
	public static final String KEY_USER_ID = "user_id";
	/**
	 * These counts and dates sit beside KEY_USER_ID ("user_id"), which differs from KEY_ID's "id".
	 */
	public static final String KEY_MUSIC_COLLECTION_TRACKS_COUNT = "music_collection_tracks_count";
	public static final String KEY_MUSIC_COLLECTION_LAST_UPDATE = "music_collection_last_update";
	public static final String KEY_FAVORITES_COUNT = "favorites_count";
	public static final String KEY_MUSIC_COLLECTION_TAGS = "music_collection_tags";
	public static final String KEY_MUSIC_COLLECTION_GENRES = "music_collection_genres";
	
	
}
