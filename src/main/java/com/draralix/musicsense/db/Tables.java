/*
 * Holds the SQL and content-URI constants for the app's local SQLite tables: favorites with
 * offline-download state, the music feed, followed users, feed history, a music collection,
 * listening events, playlists and playlist songs. Most tables pair a nested abstract holder of
 * TABLE_NAME, CONTENT_PATH and URIs built from AUTHORITY_URI with top-level CREATE_TABLE_ and
 * DROP_TABLE_ strings that read the same TABLE_NAME. Renaming a table in its holder therefore
 * moves its schema, drop statement and URI together. Column keys come from the api.keys types each
 * holder extends or implements, and nothing here runs SQL itself.
 */
package com.draralix.musicsense.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.draralix.musicsense.api.keys.FeedHistoryKeys;
import com.draralix.musicsense.api.keys.ListeningEventKeys;
import com.draralix.musicsense.api.keys.MusicCollectionKeys;
import com.draralix.musicsense.api.keys.MusicFeedKeys;
import com.draralix.musicsense.api.keys.PlaylistKeys;
import com.draralix.musicsense.api.keys.UserProfileKeys;
import com.draralix.musicsense.model.OfflineSong;

/**
 * Used only as a namespace of constants; it has no instance state.
 */
public class Tables {

    /**
     * Column keys come from MusicFeedKeys and _id from BaseColumns, which matches the _id primary
     * key in CREATE_TABLE_MUSICFEED.
     */
    public static abstract class MusicFeedColumns implements BaseColumns, MusicFeedKeys {

        /**
         * The CREATE and DROP strings use TABLE_NAME, while CONTENT_URI appends CONTENT_PATH; the
         * two are kept equal here.
         */
        public static final String TABLE_NAME = "MusicFeed";

        public static final String CONTENT_PATH = "MusicFeed";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        /**
         * Same path as CONTENT_URI with the query parameter silent_action=true added, so it
         * reaches the same table and carries that flag with the request.
         */
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();

    }

    /**
     * Shares MusicFeedKeys with the feed table, and it is the table DownloadService queries by
     * download_status and updates by _id.
     */
    public static abstract class FavoritesColumns implements BaseColumns, MusicFeedKeys {

        public static final String TABLE_NAME = "Favorites";
        public static final String CONTENT_PATH = "Favorites";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();
    }

    /**
     * Column order matches CREATE_TABLE_MUSICFEED through feed_id (position 16, counting _id as
     * 0), then download_status, range, max_range and file_path come before insert_time, so
     * insert_time sits at 21 here but at 17 in the feed table. Both ids are UNIQUE, so inserting a
     * song already present fails under the default conflict rule. download_status defaults to the
     * text of OfflineSong.Status.NOT_STARTED, the same text tryToDownload passes as its selection
     * argument; range and max_range hold bytes already on disk and the full length for resuming,
     * both 0 when there is no partial download.
     */
    public static final String CREATE_TABLE_FAVORITES = "CREATE TABLE "
            + FavoritesColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "song_id TEXT UNIQUE NOT NULL, "
            + "sound_track_id TEXT UNIQUE NOT NULL, "
            + "title TEXT, "
            + "artist TEXT, "
            + "album TEXT, "
            + "duration INTEGER, "
            + "is_favorite INTEGER, "
            + "liked INTEGER, "
            + "large_album_image TEXT, "
            + "medium_album_image TEXT, "
            + "small_album_image TEXT, "
            + "large_artist_image TEXT, "
            + "medium_artist_image TEXT, "
            + "small_artist_image TEXT, "
            + "genre TEXT, "
            + "feed_id TEXT, "
            + "download_status TEXT DEFAULT " + OfflineSong.Status.NOT_STARTED.toString() + " ,"
            + "range INTEGER DEFAULT 0,"
            + "max_range INTEGER DEFAULT 0 ,"
            + "file_path TEXT, "
            + "insert_time INTEGER DEFAULT 0 ,"
            + "listening_event_type INTEGER DEFAULT 0"
            + ");";

    /**
     * Each //n marker gives the column's cursor position counting _id as 0, e.g. song_id 1,
     * duration 6, insert_time 17; readers that use fixed indexes rely on this order, so new
     * columns belong at the end.
     */
    public static final String CREATE_TABLE_MUSICFEED = "CREATE TABLE "
            + MusicFeedColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "song_id TEXT UNIQUE NOT NULL, "//1
            + "sound_track_id TEXT UNIQUE NOT NULL, "//2
            + "title TEXT, "
            + "artist TEXT, "
            + "album TEXT, "
            + "duration INTEGER, "//6
            + "is_favorite INTEGER, "
            + "liked INTEGER, "//8
            + "large_album_image TEXT, " //9
            + "medium_album_image TEXT, "
            + "small_album_image TEXT, "
            + "large_artist_image TEXT, "
            + "medium_artist_image TEXT, "//13
            + "small_artist_image TEXT, "
            + "genre TEXT, "//15
            + "feed_id TEXT, "
            + "insert_time INTEGER DEFAULT 0 ,"//17
            + "listening_event_type INTEGER DEFAULT 0"
            + ");";


    /**
     * Gets its column keys by extending UserProfileKeys and, unlike the song holders, does not
     * implement BaseColumns.
     */
    public static abstract class FollowingColumns extends UserProfileKeys {

        public static final String TABLE_NAME = "FollowingUsers";

        public static final String CONTENT_PATH = "FollowingUsers";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();

    }

    /**
     * id is NOT NULL but not UNIQUE, so the same user can be stored more than once;
     * favorites_count is the only integer column.
     */
    public static final String CREATE_TABLE_FOLLOWING = "CREATE TABLE " + FollowingColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id TEXT NOT NULL, "
            + "name TEXT, "
            + "first_name TEXT, "
            + "last_name TEXT, "
            + "gender TEXT, "
            + "location TEXT, "
            + "language TEXT, "
            + "picture TEXT, "
            + "favorites_count INTEGER , "
            + "birth_date TEXT, "
            + "birth_year TEXT "
            + ");";

    public static abstract class FeedHistoryColumns extends FeedHistoryKeys {

        public static final String TABLE_NAME = "FeedHistory";

        public static final String CONTENT_PATH = "FeedHistory";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();

    }

    /**
     * insert_time has no default here, unlike the song tables, so rows inserted without it hold
     * NULL; date is stored separately as text.
     */
    public static final String CREATE_TABLE_HISTORY = "CREATE TABLE "
            + FeedHistoryColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id TEXT NOT NULL, "
            + "artist TEXT, "
            + "title TEXT, "
            + "genre TEXT, "
            + "album TEXT, "
            + "query TEXT, "
            + "type TEXT, "
            + "insert_time INTEGER,"
            + "date TEXT );";

    /**
     * Offers CONTENT_URI_EXTENDED besides the plain URI and has no silent variant.
     */
    public static abstract class MusicCollectionColumns implements MusicCollectionKeys, BaseColumns {

        public static final String TABLE_NAME = "MusicCollection";

        public static final String CONTENT_PATH = "MusicCollection";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);

        /**
         * Carries limit=10 and group_by=artist as query parameters. KEY_LIMIT and KEY_GROUP_BY
         * name those parameters and LIMIT_DEFAULT and GROUP_DEFAULT repeat their values, but the
         * URI is built from literals, so a change to either set must be copied to the other.
         */
        public static final Uri CONTENT_URI_EXTENDED = CONTENT_URI.buildUpon().appendQueryParameter("limit", "10")
                .appendQueryParameter("group_by", "artist").build();
        public static final String KEY_LIMIT = "limit";
        public static final String KEY_GROUP_BY = "group_by";
        public static final String LIMIT_DEFAULT = "10";
        public static final String GROUP_DEFAULT = "artist";

    }

    /**
     * Every column is NOT NULL, so an insert missing any of the five values fails; rating is
     * stored as TEXT.
     */
    public static final String CREATE_TABLE_MUSIC_COLLECTION = "CREATE TABLE "
            + MusicCollectionColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "artist TEXT NOT NULL, "
            + "album TEXT NOT NULL, "
            + "title TEXT NOT NULL, "
            + "rating TEXT NOT NULL, "
            + "song_title TEXT NOT NULL);";


    /**
     * Placed before ListeningEventsColumns yet reads its TABLE_NAME, which works because a static
     * final String set from a literal is a compile-time constant inlined here. Every column is NOT
     * NULL, and position is the only integer.
     */
    public static final String CREATE_TABLE_LISTENING_EVENTS = "CREATE TABLE "
            + ListeningEventsColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "song_id TEXT NOT NULL, "
            + "feed_id TEXT NOT NULL, "
            + "context TEXT NOT NULL, "
            + "type TEXT NOT NULL, "
            + "position INTEGER NOT NULL);";

    /**
     * Takes its keys from ListeningEventKeys alone and does not implement BaseColumns.
     */
    public static abstract class ListeningEventsColumns implements ListeningEventKeys {

        public static final String TABLE_NAME = "ListeningEvents";

        public static final String CONTENT_PATH = "ListeningEvents";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();
    }

    public static abstract class PlaylistColumns implements BaseColumns, PlaylistKeys {

        /**
         * The SQL table name is the literal PlaylistColumns, the same as the holder's class name,
         * and the URI path matches it.
         */
        public static final String TABLE_NAME = "PlaylistColumns";

        public static final String CONTENT_PATH = "PlaylistColumns";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();
    }

    /**
     * Every column is nullable; id and key_tmp_id are TEXT without UNIQUE, and revision and
     * added_time are the integer columns.
     */
    public static final String CREATE_TABLE_PLAYLIST = "CREATE TABLE "
            + PlaylistColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id TEXT, "
            + "key_tmp_id TEXT , "
            + "creation_date TEXT, "
            + "description TEXT, "
            + "custom_id TEXT, "
            + "image TEXT, "
            + "likes_count TEXT, "
            + "name TEXT, "
            + "revision INTEGER, "
            + "added_time INTEGER);";

    /**
     * Reuses MusicFeedKeys so that playlist rows carry the feed's song columns, and adds
     * KEY_PLAYLIST_ID and KEY_PLAYLIST_NAME on top of them.
     */
    public static abstract class PlaylistSongsColumns implements BaseColumns, MusicFeedKeys {

        public static final String TABLE_NAME = "PlaylistSongs";
        public static final String CONTENT_PATH = "PlaylistSongs";

        /**
         * The content URI for this table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_PATH);
        public static final Uri CONTENT_URI_SILENT = CONTENT_URI.buildUpon().appendQueryParameter("silent_action", "true").build();

        public static final String KEY_PLAYLIST_ID = "playlist_id";
        public static final String KEY_PLAYLIST_NAME = "playlist_name";
    }

    /**
     * Unlike Favorites and MusicFeed, song_id and sound_track_id are not UNIQUE, so one song can
     * appear in many playlists or twice in one. playlist_name is required, while playlist_id may
     * be NULL. The two playlist columns shift every song column by two against the feed table,
     * putting song_id at position 3.
     */
    public static final String CREATE_TABLE_PLAYLIST_SONGS = "CREATE TABLE "
            + PlaylistSongsColumns.TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PlaylistSongsColumns.KEY_PLAYLIST_ID + " TEXT ,"
            + PlaylistSongsColumns.KEY_PLAYLIST_NAME + " TEXT NOT NULL,"
            + "song_id TEXT NOT NULL, "
            + "sound_track_id TEXT NOT NULL, "
            + "title TEXT, "
            + "artist TEXT, "
            + "album TEXT, "
            + "duration INTEGER, "
            + "is_favorite INTEGER, "
            + "liked INTEGER, "
            + "large_album_image TEXT, "
            + "medium_album_image TEXT, "
            + "small_album_image TEXT, "
            + "large_artist_image TEXT, "
            + "medium_artist_image TEXT, "
            + "small_artist_image TEXT, "
            + "genre TEXT, "
            + "feed_id TEXT, "
            + "insert_time INTEGER DEFAULT 0 ,"
            + "listening_event_type INTEGER DEFAULT 0"
            + ");";


    /**
     * IF EXISTS lets these run even where a table was never created; dropping a table removes its
     * rows with it.
     */
    public static final String DROP_TABLE_FAVORITES = "DROP TABLE IF EXISTS " + FavoritesColumns.TABLE_NAME;
    public static final String DROP_TABLE_MUSICFEED = "DROP TABLE IF EXISTS " + MusicFeedColumns.TABLE_NAME;
    public static final String DROP_TABLE_FOLLOWING = "DROP TABLE IF EXISTS " + FollowingColumns.TABLE_NAME + ";";
    public static final String DROP_TABLE_HISTORY = "DROP TABLE IF EXISTS " + FeedHistoryColumns.TABLE_NAME + ";";
    public static final String DROP_TABLE_MUSIC_COLLECTION = "DROP TABLE IF EXISTS " + MusicCollectionColumns.TABLE_NAME + ";";
    public static final String DROP_TABLE_LISTENING_EVENTS = "DROP TABLE IF EXISTS " + ListeningEventsColumns.TABLE_NAME + ";";
    public static final String DROP_TABLE_PLAYLIST = "DROP TABLE IF EXISTS " + PlaylistColumns.TABLE_NAME + ";";
    public static final String DROP_TABLE_PLAYLIST_SONGS = "DROP TABLE IF EXISTS " + PlaylistSongsColumns.TABLE_NAME + ";";


    /**
     * The ContentResolver routes every CONTENT_URI above to the provider registered for this
     * authority, so it must match the authority that provider declares.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.draralix.musicsense.data.DataProvider");

}
