/*
 * Creates and versions the app's SQLite database through SQLiteOpenHelper. On first open, onCreate
 * builds all eight tables from scratch. When the stored version is older, onUpgrade adds only the
 * tables introduced at versions 10 and 11, chosen by the old version number. DataProvider
 * constructs this helper and reaches every table through it. Its insert-or-update logic relies on
 * the UNIQUE and NOT NULL columns declared here.
 */
package com.draralix.musicsense.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The Class DBHelper.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String TAG = DBHelper.class.getSimpleName();
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and runs
	 * onUpgrade when the stored one is lower, so raising it needs a matching oldVersion block
	 * there. A fresh install skips onUpgrade and gets onCreate's schema directly.
	 */
	public static final int DATABASE_VERSION = 11;
	/**
	 * File name in the app's private databases directory; changing it starts a new empty database
	 * instead of upgrading the existing one.
	 */
	public static final String DATABASE_NAME = "MusicSense.db";

	/**
	 * Instantiates a new DB application helper.
	 * 
	 * @param context
	 *            the context
	 */
	public DBHelper(Context context) {
		// A null factory selects the default cursor factory. The file is not opened here but on
		// the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate helper");
		// song_id and sound_track_id are each UNIQUE, so a second row repeating either value
		// conflicts. DataProvider inserts with CONFLICT_IGNORE and then updates by song_id when
		// that happens. insert_time and listening_event_type become 0 when the caller omits them.
		db.execSQL("CREATE TABLE MusicFeed ( " + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"song_id TEXT UNIQUE NOT NULL, " +
				"sound_track_id TEXT UNIQUE NOT NULL, " + 
				"title TEXT, " + 
				"artist TEXT, " + 
				"album TEXT, " + 
				"duration INTEGER, " + 
				"is_favorite INTEGER, " + 
				"liked INTEGER, " + 
				"large_album_image TEXT, " + 
				"medium_album_image TEXT, " + 
				"small_album_image TEXT, " + 
				"large_artist_image TEXT, " + 
				"medium_artist_image TEXT, " + 
				"small_artist_image TEXT, " + 
				"genre TEXT, " + 
				"feed_id TEXT, " + 
				"insert_time INTEGER DEFAULT 0 ," + 
				"listening_event_type INTEGER DEFAULT 0" +				
				");");		
		// The favorites schema lives in the Tables constant, so its columns are defined there
		// rather than inline.
		db.execSQL(Tables.CREATE_TABLE_FAVORITES);		
		// Every column is NOT NULL and nothing besides _id is unique, so each insert adds a new
		// row.
		db.execSQL("CREATE TABLE ListeningEvents ( " + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"song_id TEXT NOT NULL, " +
				"feed_id TEXT NOT NULL, " + 
				"context TEXT NOT NULL, " + 
				"type TEXT NOT NULL, " + 
				"position INTEGER NOT NULL" +
				");");
		// No UNIQUE constraint here; DataProvider treats artist, album, title and song_title
		// together as the row key and updates before inserting.
		db.execSQL("CREATE TABLE MusicCollection ( " + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"artist TEXT NOT NULL, " +
				"album TEXT NOT NULL, " + 
				"title TEXT NOT NULL, " + 
				"rating TEXT NOT NULL, " + 
				"song_title TEXT NOT NULL" + 
		");");
		// Neither id nor name is unique in the schema; DataProvider matches existing rows on both
		// columns together.
		db.execSQL("CREATE TABLE FollowingUsers ( " + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"id TEXT NOT NULL, " +
				"name TEXT, " + 
				"first_name TEXT, " + 
				"last_name TEXT, " + 
				"gender TEXT, " + 
				"location TEXT, " + 
				"language TEXT, " + 
				"picture TEXT, " + 
				"favorites_count INTEGER , " +
				"birth_date TEXT, " +
				"birth_year TEXT " + 
		");");
		// Must stay identical to the copy in onUpgrade's version-10 block, so fresh and upgraded
		// databases end up with the same columns.
		db.execSQL("CREATE TABLE FeedHistory ( " + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"id TEXT NOT NULL, " +
				"artist TEXT, " + 
				"title TEXT, " + 
				"genre TEXT, " + 
				"album TEXT, " + 
				"query TEXT, " + 
				"type TEXT, " + 
				"insert_time INTEGER," +
				"date TEXT " + 
		");");
		// Mirrored in onUpgrade's version-11 block; DataProvider keys its upserts for this table
		// on name.
		db.execSQL("CREATE TABLE PlaylistColumns ( " + 				
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +				
				"id TEXT, " +
				"key_tmp_id TEXT , " +
				"creation_date TEXT, " +
				"description TEXT, " +
				"custom_id TEXT, " +
				"image TEXT, " +
				"likes_count TEXT, " +
				"name TEXT, " +
				"revision INTEGER, " +
				"added_time INTEGER" +
		");");		
		
		// Same song columns as MusicFeed plus playlist_id and playlist_name, but without UNIQUE on
		// song_id or sound_track_id, so one song can sit in several playlists. DataProvider uses
		// song_id plus playlist_name as the key.
		db.execSQL("CREATE TABLE PlaylistSongs ( " +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"playlist_id TEXT ," +
				"playlist_name TEXT NOT NULL," +
				"song_id TEXT NOT NULL, " +
				"sound_track_id TEXT NOT NULL, " +
				"title TEXT, " +
				"artist TEXT, " +
				"album TEXT, " +
				"duration INTEGER, " +
				"is_favorite INTEGER, " +
				"liked INTEGER, " +
				"large_album_image TEXT, " +
				"medium_album_image TEXT, " +
				"small_album_image TEXT, " +
				"large_artist_image TEXT, " +
				"medium_artist_image TEXT, " +
				"small_artist_image TEXT, " +
				"genre TEXT, " +
				"feed_id TEXT, " +
				"insert_time INTEGER DEFAULT 0 ," +
				"listening_event_type INTEGER DEFAULT 0" +
		");");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade helper");
		// These blocks are separate ifs, not else-ifs, so they accumulate. A database at version 9
		// runs both, creating FeedHistory and then the two playlist tables, while one at version
		// 10 runs only the second block.
		if (oldVersion < 10) {
			db.execSQL("CREATE TABLE FeedHistory ( " + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"id TEXT NOT NULL, " +
					"artist TEXT, " + 
					"title TEXT, " + 
					"genre TEXT, " + 
					"album TEXT, " + 
					"query TEXT, " + 
					"type TEXT, " + 
					"insert_time INTEGER," +
					"date TEXT " + 
			");");
		}		
		if (oldVersion < 11) {			
			db.execSQL("CREATE TABLE PlaylistColumns ( " + 				
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +				
					"id TEXT, " +
					"key_tmp_id TEXT , " +
					"creation_date TEXT, " +
					"description TEXT, " +
					"custom_id TEXT, " +
					"image TEXT, " +
					"likes_count TEXT, " +
					"name TEXT, " +
					"revision INTEGER, " +
					"added_time INTEGER" +
			");");		
					
			db.execSQL("CREATE TABLE PlaylistSongs ( " +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"playlist_id TEXT ," +
					"playlist_name TEXT NOT NULL," +
					"song_id TEXT NOT NULL, " +
					"sound_track_id TEXT NOT NULL, " +
					"title TEXT, " +
					"artist TEXT, " +
					"album TEXT, " +
					"duration INTEGER, " +
					"is_favorite INTEGER, " +
					"liked INTEGER, " +
					"large_album_image TEXT, " +
					"medium_album_image TEXT, " +
					"small_album_image TEXT, " +
					"large_artist_image TEXT, " +
					"medium_artist_image TEXT, " +
					"small_artist_image TEXT, " +
					"genre TEXT, " +
					"feed_id TEXT, " +
					"insert_time INTEGER DEFAULT 0 ," +
					"listening_event_type INTEGER DEFAULT 0" +
			");");
		}						
	}

}
