/*
 * Holds the field names of a listening event, plus the BaseColumns "_id" and "_count" names it
 * inherits.
 */
package com.draralix.musicsense.api.keys;

import android.provider.BaseColumns;

public interface ListeningEventKeys extends BaseColumns{
	
	public static final String KEY_SONG_ID = "song_id";
	public static final String KEY_CONTEXT = "context";
	public static final String KEY_POSITION = "position";
	public static final String KEY_TYPE = "type";
	
	/**
	 * Same string as MusicFeedKeys.KEY_FEED_ID.
	 */
	public static final String KEY_FEED_ID = "feed_id";

}
