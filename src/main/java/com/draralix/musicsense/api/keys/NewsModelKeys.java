/*
 * Holds the field names of a news item: its type and date, plus follow, playlist, song and user
 * entries.
 */
package com.draralix.musicsense.api.keys;

public abstract class NewsModelKeys {

	
	public static final String KEY_FOLLOW = "follow";
	public static final String KEY_PLAYLIST = "playlist";
	public static final String KEY_SONG = "song";
	public static final String KEY_USER = "user";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DATE = "date";
	
	
}
