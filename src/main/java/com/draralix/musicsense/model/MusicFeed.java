/*
 * Holds one song's metadata and converts it between server JSON, database rows and the files the
 * download code writes under App.MAIN_FOLDER_PATH. fromJson and fromJsonArray build instances from
 * API objects, while toContentValues and fromCursor use the same column names so a stored song
 * reads back with those fields. The add* helpers extend the ContentValues before it is inserted.
 * The image getters pick the first usable URL by size, and the cover getters hash the track or
 * song id into one of five bundled drawables, so a song keeps the same placeholder on every
 * screen.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.api.ConnectionPool;
import com.draralix.musicsense.api.keys.MusicFeedKeys;
import com.draralix.musicsense.download.DownloadService;
import com.draralix.musicsense.util.L;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MusicFeed implements MusicFeedKeys, Serializable {
    private static final String ARRAY_DELIMITER = ",";
    private static final String TAG = MusicFeed.class.getSimpleName();
    /**
     * The preview-URL getters compare against this, ignoring case, and treat a match the same as a
     * null field.
     */
    public final static String NULL_VALUE = "null";
    public final static int LISTENING_EVENT_LIKE = 1;
    public final static int LISTENING_EVENT_DISLIKE = -1;
    public final static int LISTENING_TYPE_NONE = 0;

    /**
     * Each cover array has exactly five entries because the cover getters index it with getHash()
     * % 5.
     */
    private static final int[] MINI_COVERS = new int[]{
            R.drawable.mini_cover_1,
            R.drawable.mini_cover_2,
            R.drawable.mini_cover_3,
            R.drawable.mini_cover_4,
            R.drawable.mini_cover_5
    };
    private static final int[] PLAYER_COVERS = new int[]{
            R.drawable.player_cover_1,
            R.drawable.player_cover_2,
            R.drawable.player_cover_3,
            R.drawable.player_cover_4,
            R.drawable.player_cover_5
    };
    public static final int NEWS_COVER[] = new int[]{
            R.drawable.news_cover_new_1,
            R.drawable.news_cover_new_2,
            R.drawable.news_cover_new_3,
            R.drawable.news_cover_new_4,
            R.drawable.news_cover_new_5
    };
    /**
     * Holds the database row id that fromCursor fills in. It stays 0 for songs built from JSON,
     * and toContentValues never writes it.
     */
    public int _id = 0;
    public String title;
    public String artist;
    public String album;
    public long duration;
    public String imageAlbumLarge;
    public String imageAlbumMedium;
    public String imageAlbumSmall;
    public String imageArtistLarge;
    public String imageArtistMedium;
    public String imageArtistSmall;
    public String songID;
    public String trackID;
    /**
     * Stored in the listening_event_type column, normally one of the LISTENING_* constants (1, -1
     * or 0).
     */
    public int listeningType = LISTENING_TYPE_NONE;
    /**
     * fromJson overwrites this with its argument, which may be null. NewsModel passes null for
     * songs embedded in news items.
     */
    public String feedID = "";
    public boolean isFavorite;
    public boolean isLiked;
    public String genre;
    public int socialLikesCount = 0;

    public boolean isDownloaded;
    public boolean socialLiked = false;
    public String userId;

    protected MusicFeed() {

    }

    public static MusicFeed emptySong() {
        return new MusicFeed();
    }

    /**
     * The column names and the 1/0 encoding of the two booleans must stay in step with fromCursor,
     * which reads a flag as true only when its column equals 1. _id is not put, so an insert does
     * not set it from this object.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("song_id", songID);
        cv.put("sound_track_id", trackID);
        cv.put("title", title);
        cv.put("artist", artist);
        cv.put("album", album);
        cv.put("duration", duration);
        cv.put("is_favorite", isFavorite ? 1 : 0);
        cv.put("liked", isLiked ? 1 : 0);
        cv.put("small_album_image", imageAlbumSmall);
        cv.put("medium_album_image", imageAlbumMedium);
        cv.put("large_album_image", imageAlbumLarge);
        cv.put("small_artist_image", imageArtistSmall);
        cv.put("medium_artist_image", imageArtistMedium);
        cv.put("large_artist_image", imageArtistLarge);
        cv.put("genre", genre);
        cv.put("feed_id", feedID);
        cv.put("listening_event_type", listeningType);
        return cv;
    }

    /**
     * Changes the given ContentValues in place and returns it, so calls can be chained on
     * toContentValues(). The status is stored as the enum constant's name, which is the form
     * OfflineSong.fromCursor parses with valueOf.
     */
    public ContentValues addStatusNotAllowed(ContentValues contentValues) {
        contentValues.put("download_status", OfflineSong.Status.NOT_ALLOWED.toString());
        return contentValues;
    }

    /**
     * Also mutates and returns its argument, stamping the current wall-clock time in milliseconds.
     */
    public ContentValues addTimeToCv(ContentValues contentValues) {
        contentValues.put("insert_time", System.currentTimeMillis());
        return contentValues;
    }

    /**
     * Creates a MusicFeed item from {@link android.database.Cursor} object.
     */
    public static MusicFeed fromCursor(Cursor cr) {
        // A null cursor gives null. Otherwise the cursor must already be on a row, and every
        // column read below must be in its projection.
        MusicFeed mf = null;
        if (cr != null) {
            mf = new MusicFeed();
            mf._id = cr.getInt(cr.getColumnIndex("_id"));
            mf.songID = cr.getString(cr.getColumnIndex("song_id"));
            mf.trackID = cr.getString(cr.getColumnIndex("sound_track_id"));
            mf.title = cr.getString(cr.getColumnIndex("title"));
            mf.artist = cr.getString(cr.getColumnIndex("artist"));
            mf.album = cr.getString(cr.getColumnIndex("album"));
            mf.duration = cr.getLong(cr.getColumnIndex("duration"));
            mf.isFavorite = cr.getInt(cr.getColumnIndex("is_favorite")) == 1;
            mf.isLiked = cr.getInt(cr.getColumnIndex("liked")) == 1;
            mf.imageAlbumSmall = cr.getString(cr.getColumnIndex("small_album_image"));
            mf.imageAlbumMedium = cr.getString(cr.getColumnIndex("medium_album_image"));
            mf.imageAlbumLarge = cr.getString(cr.getColumnIndex("large_album_image"));
            mf.imageArtistSmall = cr.getString(cr.getColumnIndex("small_artist_image"));
            mf.imageArtistMedium = cr.getString(cr.getColumnIndex("medium_artist_image"));
            mf.imageArtistLarge = cr.getString(cr.getColumnIndex("large_artist_image"));
            mf.feedID = cr.getString(cr.getColumnIndex("feed_id"));
            mf.genre = cr.getString(cr.getColumnIndex("genre"));
            mf.listeningType = cr.getInt(cr.getColumnIndex("listening_event_type"));
        }
        return mf;
    }

    /**
     * A field counts as missing only when it is null or the text "null". An empty string is
     * returned as is. The fallback order is small, then medium, then large.
     */
    public String getSmallestPreviewUrl() {
        if (imageAlbumSmall == null || imageAlbumSmall.equalsIgnoreCase(NULL_VALUE))
            if (imageAlbumMedium == null || imageAlbumMedium.equalsIgnoreCase(NULL_VALUE))
                return imageAlbumLarge;
            else
                return imageAlbumMedium;
        else
            return imageAlbumSmall;
    }

    /**
     * Despite the name, this never reads imageAlbumLarge. It tries medium first and falls back to
     * small.
     */
    public String getLargestPreviewUrl() {
        if (imageAlbumMedium == null || imageAlbumMedium.equalsIgnoreCase(NULL_VALUE))
            return imageAlbumSmall;
        else
            return imageAlbumMedium;
    }

    /**
     * Prefers large, then medium, then small, using the same missing-value test as the other
     * preview getters.
     */
    public String getLargestPreviewUrlForDownload() {
        if (imageAlbumLarge == null || imageAlbumLarge.equalsIgnoreCase(NULL_VALUE))
            if (imageAlbumMedium == null || imageAlbumMedium.equalsIgnoreCase(NULL_VALUE))
                return imageAlbumSmall;
            else
                return imageAlbumMedium;
        else
            return imageAlbumLarge;
    }

    /**
     * Returns null only for a null json. title, artist, duration, song_id and sound_track_id must
     * be present and non-null. The image, genre and social_* keys must exist but may be JSON null,
     * which becomes "", false or 0.
     */
    public static MusicFeed fromJson(JsonObject json, String feedID, boolean parseFavorite) {
        MusicFeed mf = null;
        if (json == null) {
            Log.e(TAG, "null json");
        } else {
            L.d(TAG, "start creating musicfeed");
                mf = new MusicFeed();
                mf.title = json.get("title").getAsString();
                mf.artist = json.get("artist").getAsString();
            mf.album = json.get("album").isJsonNull() ? "" : json.get("album").getAsString();
                mf.duration = json.get("duration").getAsInt();
                // If parseFavorite is true, the result is true whatever is_favorite says. If it is
                // false, is_favorite decides when present and the default is false. For example,
                // parseFavorite=false with is_favorite=true gives true.
                mf.isFavorite = parseFavorite;
                if (json.has("is_favorite"))
                    mf.isFavorite = parseFavorite ? true : json.get("is_favorite").getAsBoolean();
                mf.songID = json.get("song_id").getAsString();
                mf.trackID = json.get("sound_track_id").getAsString();
            L.d(TAG, "done first part");
                mf.imageAlbumSmall = json.get("small_album_image").isJsonNull() ? "" : json.get("small_album_image").getAsString();
                mf.imageAlbumMedium = json.get("medium_album_image").isJsonNull() ? "" : json.get("medium_album_image").getAsString();
                // The JSON has no large album image, so the large URL mirrors the medium one. The
                // fallback below keeps the two equal.
                mf.imageAlbumLarge = mf.imageAlbumMedium;
                mf.imageArtistSmall = json.get("small_artist_image").isJsonNull() ? "" : json.get("small_artist_image").getAsString();
                mf.imageArtistMedium = json.get("medium_artist_image").isJsonNull() ? "" : json.get("medium_artist_image").getAsString();
                mf.imageArtistLarge = json.get("large_artist_image").isJsonNull() ? "" : json.get("large_artist_image").getAsString();
                // If the album image url is empty, use the artist image url instead.
                if (TextUtils.isEmpty(mf.imageAlbumSmall)) {
                    Log.d("ChangedReqFeed", "parse " + mf.imageArtistSmall);
                    mf.imageAlbumSmall = mf.imageArtistSmall;
                }
                // imageAlbumLarge is reset together with medium so that it does not stay an empty
                // copy of the old medium value.
                if (TextUtils.isEmpty(mf.imageAlbumMedium)){
                    Log.d("ChangedReqFeed", "parse " + mf.imageArtistMedium);
                    mf.imageAlbumMedium = mf.imageArtistMedium;
                    mf.imageAlbumLarge = mf.imageArtistMedium;
                }
            L.d(TAG, "done second part");
                mf.genre = json.get("genre").isJsonNull() ? "" : json.get("genre").getAsString();
                mf.feedID = feedID;
                // liked is optional. When it is absent, isLiked keeps its default of false.
                if (json.has("liked") )
                    mf.isLiked = json.get("liked").isJsonNull() ? false : json.get("liked").getAsBoolean();
                mf.socialLiked = json.get("social_liked").isJsonNull() ? false : json.get("social_liked").getAsBoolean();
                mf.socialLikesCount = json.get("social_likes_count").isJsonNull() ? 0 : json.get("social_likes_count").getAsInt();
        }
        return mf;
    }

    /**
     * Every element must be a JSON object. All songs share the feed id read once per element from
     * App.getPrefs().
     */
    public static ArrayList<MusicFeed> fromJsonArray(JsonArray jsonArray, boolean isFavorite) {
        ArrayList<MusicFeed> musicFeeds = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            MusicFeed mf = MusicFeed.fromJson(jsonArray.get(i).getAsJsonObject(), App.getPrefs().getFeedID(), isFavorite);
            musicFeeds.add(mf);
        }

        return musicFeeds;
    }


    /**
     * This overloads rather than overrides equals(Object), so collections and hash-based code do
     * not call it. It needs non-null trackID and songID on this object and compares both ids
     * ignoring case, along with _id.
     */
    public boolean equals(MusicFeed mf) {
        return mf != null
                && this._id == mf._id
                && this.trackID.equalsIgnoreCase(mf.trackID)
                && this.songID.equalsIgnoreCase(mf.songID);
    }

    /**
     * The path is MAIN_FOLDER_PATH/<songID>.mp3. This returns null both when the file is absent
     * and while DownloadService reports this song as downloading.
     */
    public String getDownloadedFilePath() {
        File file = new File(App.MAIN_FOLDER_PATH + File.separator + songID + ".mp3");
        // Check that song exists and not currently in downloading.
        return file.exists() && !DownloadService.isDownloadingNow(this) ? file.getAbsolutePath() : null;
    }

    public String getDownloadedSmallPreviewUri() {
        // Returns a file URI string, not a plain path as getDownloadedFilePath does.
        File file = new File(App.MAIN_FOLDER_PATH + File.separator + songID + "-small.jpg");
        return file.exists() ? Uri.fromFile(file).toString() : null;
    }

    public String getDownloadedLargePreviewUri() {
        File file = new File(App.MAIN_FOLDER_PATH + File.separator + songID + "-large.jpg");
        return file.exists() ? Uri.fromFile(file).toString() : null;
    }

    /**
     * Unlike getDownloadedFilePath, this does not check for an ongoing download, so it is true for
     * a partially written file.
     */
    public boolean isOfflineExists() {
        File file = new File(App.MAIN_FOLDER_PATH + File.separator + songID + ".mp3");
        return file.exists();
    }

    /**
     * This name carries a "filen" prefix, so it differs from the <songID>.mp3 name that the file
     * checks in this class look up.
     */
    public String getPossibleFileName() {
        return "filen" + songID + ".mp3";
    }

    /**
     * Appends trackID to a base URL taken from the musicsense.stream system property, or from the
     * built-in default when the property is unset.
     */
    public String getSongUrl() {
        return System.getProperty("musicsense.stream", "http://balancer.musicstream.example/api/music/stream/") + trackID;
    }

    /**
     * Stops the connections that the pool keeps under this class's simple name.
     */
    public static void cancelRequests() {
        ConnectionPool.get().stopConnections(TAG);
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageLarge() {
        return imageAlbumLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageAlbumLarge = imageLarge;
    }

    public String getImageMedium() {
        return imageAlbumMedium;
    }

    public void setImageMedium(String imageMedium) {
        this.imageAlbumMedium = imageMedium;
    }

    public String getImageSmall() {
        return imageAlbumSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageAlbumSmall = imageSmall;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Copies the identity, text, image, favourite, duration, genre and feed fields. isLiked,
     * listeningType, socialLiked, socialLikesCount, isDownloaded and userId keep their defaults in
     * the copy.
     */
    public MusicFeed copy() {
        MusicFeed result = new MusicFeed();
        result.title = title;
        result.artist = artist;
        result.imageAlbumMedium = imageAlbumMedium;
        result.imageAlbumSmall = imageAlbumSmall;
        result.imageAlbumLarge = imageAlbumLarge;
        result.imageArtistMedium = imageArtistMedium;
        result.imageArtistSmall = imageArtistSmall;
        result.imageArtistLarge = imageArtistLarge;
        result.album = album;
        result.isFavorite = isFavorite;
        result._id = _id;
        result.duration = duration;
        result.genre = genre;
        result.songID = songID;
        result.trackID = trackID;
        result.feedID = feedID;
        return result;
    }

    /**
     * trackID takes priority over songID, and a song with neither id hashes to 0.
     */
    private int getHash() {
        if (trackID != null) {
            // Math.abs(Integer.MIN_VALUE) stays negative, which is why the callers apply Math.abs
            // again after % 5. For example, -2147483648 % 5 is -3, and the outer abs turns it into
            // index 3.
            return Math.abs(trackID.hashCode());
        } else if (songID != null) {
            return Math.abs(songID.hashCode());
        }
        return 0;
    }

    /**
     * The same hash drives all three cover getters, so one song gets matching positions in the
     * mini, player and news arrays. For example, a hash of 7 gives 7 % 5 = 2.
     */
    public int getMiniCover() {
        int pos = Math.abs(getHash() % 5);
        return MINI_COVERS[pos];
    }

    public int getPlayerCover() {
        int pos = Math.abs(getHash() % 5);
        return PLAYER_COVERS[pos];
    }

    public int getNewsCover() {
        int pos = Math.abs(getHash() % 5);
        return NEWS_COVER[pos];
    }

    /**
     * Compares title and artist ignoring case. If this song's title or artist is null, the
     * exception is swallowed and the result is false.
     */
    public boolean isTheSameTracks(MusicFeed musicFeed) {
        boolean same = false;
        try {
            same = musicFeed != null && title.equalsIgnoreCase(musicFeed.title) && artist.equalsIgnoreCase(musicFeed.artist);
        } catch (Exception e) {
        }
        return same;
    }
}
