/*
 * Names the fields of a feed history entry as string constants. Because the class implements
 * BaseColumns, the Android "_id" and "_count" column names come with them.
 */
package com.draralix.musicsense.api.keys;

import android.provider.BaseColumns;

public abstract class FeedHistoryKeys implements BaseColumns {
	
	/**
	 * Plain "id", distinct from the inherited BaseColumns._ID, which is "_id".
	 */
	public static final String ELEMENT_ID = "id";
	public static final String ELEMENT_TYPE = "type";
	public static final String ELEMENT_TIME_INSERT = "insert_time";
	
	public static final String ELEMENT_QUERY = "query";
	
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_ARTIST = "artist";
	public static final String ELEMENT_ALBUM = "album";
	
	public static final String ELEMENT_GENRE = "genre";
	public static final String ELEMENT_DATE = "date";
    
}
