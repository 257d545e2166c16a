/*
 * Extends MusicFeed with download-progress state for songs kept offline, and persists that state
 * in extra columns of the same row format. toContentValues adds range, max_range, download_status
 * and file_path to the parent's columns. fromCursor reads them back along with a subset of the
 * parent's fields. The file-name helpers give the names the parent's file checks look for under
 * MAIN_FOLDER_PATH.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;

public class OfflineSong extends MusicFeed {

    /**
     * range and maxRange are progress values stored in the range and max_range columns. Both start
     * at 0.
     */
    public long range = 0;
    public long maxRange = 0;
    public String downloadURL;
    public Status status = Status.NOT_STARTED;
    public String filePath = "";


    protected OfflineSong() {

    }

    /**
     * The parent's columns come first. download_status is stored as the enum constant's name so
     * that fromCursor can parse it back.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = super.toContentValues();
        contentValues.put("range", range);
        contentValues.put("max_range", maxRange);
        contentValues.put("download_status", status.toString());
        contentValues.put("file_path", filePath);
        return contentValues;
    }

    /**
     * Unlike MusicFeed.fromCursor, this does not read album, liked, feed_id or
     * listening_event_type, so those keep their defaults.
     */
    public static OfflineSong fromCursor(Cursor cr) {
        OfflineSong mf = null;
        if (cr != null) {
            mf = new OfflineSong();
            mf._id = cr.getInt(cr.getColumnIndex("_id"));
            mf.songID = cr.getString(cr.getColumnIndex("song_id"));
            mf.trackID = cr.getString(cr.getColumnIndex("sound_track_id"));
            mf.title = cr.getString(cr.getColumnIndex("title"));
            mf.artist = cr.getString(cr.getColumnIndex("artist"));
            mf.duration = cr.getLong(cr.getColumnIndex("duration"));
            mf.isFavorite = cr.getInt(cr.getColumnIndex("is_favorite")) == 1;
            mf.genre = cr.getString(cr.getColumnIndex("genre"));
            // Status.valueOf throws if the stored text is null or is not exactly one of the
            // constant names.
            mf.status = Status.valueOf(cr.getString(cr.getColumnIndex("download_status")));
            mf.range = cr.getLong(cr.getColumnIndex("range"));
            mf.maxRange = cr.getLong(cr.getColumnIndex("max_range"));
            mf.imageAlbumSmall = cr.getString(cr.getColumnIndex("small_album_image"));
            mf.imageAlbumMedium = cr.getString(cr.getColumnIndex("medium_album_image"));
            mf.imageAlbumLarge = cr.getString(cr.getColumnIndex("large_album_image"));
            mf.imageArtistSmall = cr.getString(cr.getColumnIndex("small_artist_image"));
            mf.imageArtistMedium = cr.getString(cr.getColumnIndex("medium_artist_image"));
            mf.imageArtistLarge = cr.getString(cr.getColumnIndex("large_artist_image"));
            mf.filePath = cr.getString(cr.getColumnIndex("file_path"));
        }
        return mf;
    }

    /**
     * Rows store these constants by name, so renaming a constant breaks reading rows that were
     * already saved.
     */
    public enum Status {
        NOT_STARTED, DOWNLOADED, IN_PROGRESS, SUCCESS, NOT_ALLOWED
    }

    /**
     * These names must match the ones MusicFeed builds under MAIN_FOLDER_PATH in
     * getDownloadedFilePath, getDownloadedSmallPreviewUri and getDownloadedLargePreviewUri.
     */
    public String getSoundFileName() {
        return songID + ".mp3";
    }

    public String getSmallImageFileName() {
        return songID + "-small.jpg";
    }

    public String getLargeImageFileName() {
        return songID + "-large.jpg";
    }
}
