/*
 * Exposes the DBHelper database as a ContentProvider, mapping each URI under AUTHORITY whose path
 * is a bare table name to that table. query, update and delete resolve the table through
 * getTableName and pass the caller's selection straight to SQLite. insert applies a rule chosen
 * per table: plain insert, insert-then-update on a unique conflict, or update-then-insert on a
 * chosen key. A silent flag, read from the silent_action query parameter on insert, suppresses the
 * change notification for that write. The platform calls onCreate before any other method, so the
 * helper exists before any query or write.
 */
package com.draralix.musicsense.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class DataProvider extends ContentProvider {
	private static final String TAG = DataProvider.class.getSimpleName();

	/**
	 * Must equal the authority this provider is registered under; URIs with any other authority
	 * match nothing.
	 */
	public static final String AUTHORITY = "com.draralix.musicsense.data.DataProvider";
	
	/**
	 * Match codes returned by uriMatcher. insert's switch and getTableName both branch on them, so
	 * each code must name the same table in both places.
	 */
	public final static int MUSICFEED_CODE = 0;
	public final static int FAVORITES_CODE = 1;
	public final static int LISTENING_EVENTS_CODE = 2;
	public final static int MUSIC_COLLECTION_CODE = 3;
	public final static int MUSIC_FOLLOWING_CODE = 4;
	public final static int MUSIC_HISTORY_CODE = 5;
	public final static int MUSIC_PLAYLIST_CODE = 6;
	public final static int MUSIC_PLAYLIST_SONGS_CODE = 7;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, "MusicFeed", MUSICFEED_CODE);
		uriMatcher.addURI(AUTHORITY, "Favorites", FAVORITES_CODE);
		uriMatcher.addURI(AUTHORITY, "ListeningEvents", LISTENING_EVENTS_CODE);
		uriMatcher.addURI(AUTHORITY, "MusicCollection", MUSIC_COLLECTION_CODE);
		uriMatcher.addURI(AUTHORITY, "FollowingUsers", MUSIC_FOLLOWING_CODE);
		uriMatcher.addURI(AUTHORITY, "FeedHistory", MUSIC_HISTORY_CODE);
		uriMatcher.addURI(AUTHORITY, "PlaylistColumns", MUSIC_PLAYLIST_CODE);
		uriMatcher.addURI(AUTHORITY, "PlaylistSongs", MUSIC_PLAYLIST_SONGS_CODE);
	}

	/**
	 * Built in onCreate and shared by all calls, each of which fetches a readable or writable
	 * database from it.
	 */
	private DBHelper mDB;
		
	/**
	 * Name of the query parameter insert reads. getBooleanQueryParameter treats false or 0 as
	 * false and any other present value, such as VALUE_SILENCE, as true.
	 */
	public final static String KEY_SILENT = "silent_action";
	public final static String VALUE_SILENCE = "true";	

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount = 0;
		// An unmatched URI returns 0 without opening the database. A null selection deletes every
		// row of the table, and delete always notifies because it has no silent option.
		String tableName = getTableName(uri);
		if (tableName != null) {			
			SQLiteDatabase db = mDB.getWritableDatabase();
			deleteCount = db.delete(tableName, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return insert(
				uri, 
				values, 
				uri.getBooleanQueryParameter(KEY_SILENT, false));
	}

	/**
	 * Returns a relative Uri of the form TableName/rowId with no scheme or authority, or null for
	 * an unmatched URI.
	 */
	public Uri insert(Uri uri, ContentValues values, boolean silent) {
		Log.d(TAG, "insert to " + uri.toString() + ", silent = " + silent);
		long insertResult = 0;
		String tableName = "";
		Uri result = null;
		switch (uriMatcher.match(uri)) {
		case MUSICFEED_CODE:
			tableName = "MusicFeed";
			SQLiteDatabase db = mDB.getWritableDatabase();
			// With CONFLICT_IGNORE, a repeated song_id or sound_track_id returns -1 instead of
			// throwing, which sends control to the update by song_id below.
			insertResult = db.insertWithOnConflict(
					tableName, 
					null,
					values,
					SQLiteDatabase.CONFLICT_IGNORE);
			Log.d(TAG, "insertion result musicfeed = " + insertResult);
			
			// The update receives the same silent flag. The returned Uri then reads MusicFeed/-1
			// rather than the existing row's id.
			if (insertResult == -1) {
				// OnConflict					
				this.update(
						uri, 
						values, 
						"song_id=?", 
						new String[] { 
								values.getAsString("song_id") }, 
								silent);
				
				if (!silent) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				
				result = Uri.parse(tableName + "/" + insertResult);
			} else {
				if (!silent) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				result = Uri.parse(tableName + "/" + insertResult);				
			}				
			break;
		case FAVORITES_CODE:
			tableName = "Favorites";
			db = mDB.getWritableDatabase();
			// Follows the same insert-then-update-by-song_id path as MusicFeed; -1 appears when
			// the Favorites table rejects the row under CONFLICT_IGNORE.
			insertResult = db.insertWithOnConflict(
					tableName, 
					null,
					values,
					SQLiteDatabase.CONFLICT_IGNORE);
			Log.d(TAG, "insertion result favorites = " + insertResult);
			Log.d("SongFavUpd", "insResult: " + insertResult);
			if (insertResult == -1) {
				// OnConflict					
				int updateResult = this.update(
						uri, 
						values, 
						"song_id=?", 
						new String[] { 
								values.getAsString("song_id") }, 
								silent);
				Log.d(TAG, "update result favorites " + updateResult);
				if (!silent) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				
				result = Uri.parse(tableName + "/" + insertResult);
			} else {
				if (!silent) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
				result = Uri.parse(tableName + "/" + insertResult);				
			}							
			break;
		case LISTENING_EVENTS_CODE:
			tableName = "ListeningEvents";					
			db = mDB.getWritableDatabase();							
			// Plain insert with no conflict handling, so each call appends a row. db.insert
			// returns -1 on failure, giving ListeningEvents/-1.
			insertResult = db.insert(tableName, null, values);
			Log.d(TAG, "insertion result listening events = " + insertResult);							
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			result = Uri.parse(tableName + "/" + insertResult);
			break;
		case MUSIC_COLLECTION_CODE:
			tableName = "MusicCollection";					
			db = mDB.getWritableDatabase();				
			// This is an update-first upsert. cv, a copy of values, sets every supplied column on
			// rows whose artist, title, album and song_title all equal the new ones. Those four
			// values must be non-null because they are bound as selection arguments.
			ContentValues cv = new ContentValues(values);
			int updateResult = db.updateWithOnConflict(
					tableName, 
					cv, 
					"artist=? AND " 
							+ "title=? AND "  
							+ "album=? AND "  
							+ "song_title=?", 
					new String[] { 
							cv.getAsString("artist"),
							cv.getAsString("title"),
							cv.getAsString("album"),
							cv.getAsString("song_title")},
					SQLiteDatabase.CONFLICT_IGNORE);			
			Log.d(TAG, "update result for musiccollection " + updateResult);
			insertResult = 0;
			// When no row matched, the values are inserted. When a row was updated, insertResult
			// stays 0, so the Uri reads MusicCollection/0.
			if (updateResult <=0) {
				insertResult = db.insertWithOnConflict(
						tableName, 
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);
				Log.d(TAG, "insertion result music collection = " + insertResult);							
			}										
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}						
			result = Uri.parse(tableName + "/" + insertResult);
			break;			
		case MUSIC_FOLLOWING_CODE:
			tableName = "FollowingUsers";					
			db = mDB.getWritableDatabase();				
			cv = new ContentValues(values);
			// Same update-first upsert, keyed on id and name together; values whose name differs
			// from the stored one match no row and are inserted as a new row.
			updateResult = db.updateWithOnConflict(
					tableName, 
					cv, 
					"id=? AND " 
							+ "name=?", 					
					new String[] { 
							cv.getAsString("id"),
							cv.getAsString("name")},
					SQLiteDatabase.CONFLICT_IGNORE);						
			insertResult = 0;
			if (updateResult <=0) {
				insertResult = db.insertWithOnConflict(
						tableName, 
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);
				Log.d(TAG, "insertion result music collection = " + insertResult);							
			}										
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}						
			result = Uri.parse(tableName + "/" + insertResult);
			break;
		case MUSIC_HISTORY_CODE:
			tableName = "FeedHistory";					
			db = mDB.getWritableDatabase();				
			cv = new ContentValues(values);
			// Keyed on id alone, so every row with that id is overwritten with the new values.
			updateResult = db.updateWithOnConflict(
					tableName, 
					cv, 
					"id=?", 
					new String[] { 
							cv.getAsString("id")},
					SQLiteDatabase.CONFLICT_IGNORE);						
			insertResult = 0;
			if (updateResult <=0) {
				insertResult = db.insertWithOnConflict(
						tableName, 
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);
				Log.d(TAG, "insertion result music collection = " + insertResult);							
			}										
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}						
			result = Uri.parse(tableName + "/" + insertResult);
			break;					
		case MUSIC_PLAYLIST_CODE:
			tableName = "PlaylistColumns";					
			db = mDB.getWritableDatabase();				
			cv = new ContentValues(values);
			// Keyed on playlist name: a second insert with an existing name updates that row,
			// while a new name inserts a new row.
			updateResult = db.updateWithOnConflict(
					tableName, 
					cv, 
					"name=?",
					new String[] { 
							cv.getAsString("name") },
					SQLiteDatabase.CONFLICT_IGNORE);						
			insertResult = 0;
			if (updateResult <=0) {
				insertResult = db.insertWithOnConflict(
						tableName, 
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);
				Log.d(TAG, "insertion result music collection = " + insertResult);							
			}										
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}						
			result = Uri.parse(tableName + "/" + insertResult);
			break;
		case MUSIC_PLAYLIST_SONGS_CODE:
			tableName = "PlaylistSongs";					
			db = mDB.getWritableDatabase();				
			cv = new ContentValues(values);
			// Keyed on song_id plus playlist_name. The same song in two playlists gives two rows,
			// while re-adding it to one playlist updates its existing row.
			updateResult = db.updateWithOnConflict(
					tableName, 
					cv, 
					"song_id=? AND " +
					"playlist_name=?" ,
					new String[] { 
							cv.getAsString("song_id"),
							cv.getAsString("playlist_name")},
					SQLiteDatabase.CONFLICT_IGNORE);						
			insertResult = 0;
			if (updateResult <=0) {
				insertResult = db.insertWithOnConflict(
						tableName, 
						null,
						values,
						SQLiteDatabase.CONFLICT_IGNORE);
				Log.d(TAG, "insertion result music collection = " + insertResult);							
			}										
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}						
			result = Uri.parse(tableName + "/" + insertResult);
			break;						
		default:
			result = null;
			break;
		}
		return result;				
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened by the first query or write.
		mDB = new DBHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		String tableName = getTableName(uri);
		// An unmatched URI skips the database and returns a null cursor.
		if (tableName != null) {
			SQLiteDatabase db = mDB.getReadableDatabase();
			String limitClause = null;
			String groupBy = null;
			if (uri.getQueryParameter("limit") != null) {
				limitClause = uri.getQueryParameter("limit");
			}
			if (uri.getQueryParameter("group_by") != null) {
				groupBy = uri.getQueryParameter("group_by");
			}
			cursor = db.query(tableName, projection, selection, selectionArgs, groupBy, null, sortOrder, limitClause);
			// Registers the cursor for notifyChange calls on this uri, which insert, update and
			// delete issue after writing.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}			

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {	
		// The framework entry point always notifies. insert's conflict path calls the
		// five-argument form so it can pass its own silent flag.
		return update(uri, values, selection, selectionArgs, false);
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs, boolean silent) {
		int updateCount = 0;
		String tableName = getTableName(uri);
		if (tableName != null) {			
			SQLiteDatabase db = mDB.getWritableDatabase();
			// Returns the number of rows changed. The notification fires even when that number is
			// 0, unless silent is set.
			updateCount = db.update(tableName, values, selection, selectionArgs);
			Log.d(TAG, "update " + tableName + ", count = " + updateCount + ", silent = " + silent);
			if (!silent) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return updateCount;
	}
	
	/**
	 * Resolves the same codes as insert's switch. Adding a table needs a matcher entry, a case
	 * here, an insert case and a CREATE statement in DBHelper.
	 */
	private String getTableName(Uri uri) {
		String tableName = null;
		switch (uriMatcher.match(uri)) {
		case MUSICFEED_CODE:
			tableName = "MusicFeed";
			break;
		case FAVORITES_CODE:
			tableName = "Favorites";
			break;
		case LISTENING_EVENTS_CODE:
			tableName = "ListeningEvents";
			break;
		case MUSIC_COLLECTION_CODE:
			tableName = "MusicCollection";
			break;
		case MUSIC_FOLLOWING_CODE:
			tableName = "FollowingUsers";
			break;
		case MUSIC_HISTORY_CODE:
			tableName = "FeedHistory";
			break;
		case MUSIC_PLAYLIST_CODE:
			tableName = "PlaylistColumns";
			break;
		case MUSIC_PLAYLIST_SONGS_CODE:
			tableName = "PlaylistSongs";
			break;
		default:
			tableName = null;
			break;
		}
		return tableName;		
	}
}
