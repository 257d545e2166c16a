/*
 * Describes one song from a music collection and converts it between cursor rows, ContentValues
 * and JSON. Instances come only from the static factories, since the constructor is private.
 * fromCursor reads a row written by toContentValues, while fromGoogleMusicEntity and
 * fromDeviceData read other cursors and pass artist and title through setTitle. setTitle decides
 * whether the names are kept separately in artist and title or merged into songTitle. equals and
 * hashCode both use album, artist, title and songTitle and ignore rating.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonObject;
import com.draralix.musicsense.api.keys.MusicCollectionKeys;

public class MusicCollectionEntity implements MusicCollectionKeys {

    private String album = "";
    private String artist = "";
    private String title = "";
    private String songTitle = "";
    private final boolean isIcloudItem = false;
    private static final String UNKNOWN = "<unknown>";
    private int rating;
    private static final String TAG = MusicCollectionEntity.class.getSimpleName();
    private String lastListen = "";
    private String skipCount = "";
    private String playCount = "";

    private MusicCollectionEntity() {

    }

    /****
     * Creates an entity based on a cursor
     */
    public static MusicCollectionEntity fromCursor(Cursor cr) {
        MusicCollectionEntity musicCollectionEntity = new MusicCollectionEntity();
        musicCollectionEntity.album = cr.getString(cr.getColumnIndex("album"));
        musicCollectionEntity.title = cr.getString(cr.getColumnIndex("title"));
        musicCollectionEntity.artist = cr.getString(cr.getColumnIndex("artist"));
        musicCollectionEntity.songTitle = cr.getString(cr.getColumnIndex("song_title"));
        // toContentValues stores rating as text, so it is parsed back here; a null or non-numeric
        // value throws NumberFormatException.
        musicCollectionEntity.rating = Integer.parseInt(cr.getString(cr.getColumnIndex("rating")));

        return musicCollectionEntity;
    }

    /**
     * Replaces "<unknown>" with an empty string, then keeps artist and title separately only when
     * both are non-empty; otherwise the usable part goes into songTitle. For example,
     * ("<unknown>", "Song") sets songTitle to "Song" and leaves artist and title as "", while
     * ("Band", "Song") sets artist to "Band" and title to "Song" and leaves songTitle unchanged.
     */
    public void setTitle(String artist, String title) {
        if (artist != null && artist.equals(UNKNOWN)) {
            artist = "";
        }
        if (title != null && title.equals(UNKNOWN)) {
            title = "";
        }

        if (title != null && artist != null) {
            if (title.equals("") || artist.equals("")) {
                // At least one side is "" here, so the concatenation keeps only the non-empty
                // side; if both are empty, songTitle becomes "".
                songTitle = artist + title;
            } else {
                // only save like this
                this.title = title;
                this.artist = artist;
            }
        } else if (title != null) {
            songTitle = title;
        } else {
            // Reached when title is null; if artist is also null, songTitle becomes null.
            songTitle = artist;
        }
    }

    /***
     * Create a MusicCollectionEntity from a Google Music cursor
     */
    public static MusicCollectionEntity fromGoogleMusicEntity(Cursor cr) {
        MusicCollectionEntity musicCollectionEntity = new MusicCollectionEntity();
        musicCollectionEntity.album = cr.getString(cr.getColumnIndex("album"));
        String artist = cr.getString(cr.getColumnIndex("artist"));
        String title = cr.getString(cr.getColumnIndex("title"));

        musicCollectionEntity.setTitle(artist, title);
        // This cursor's column is spelled "Rating" and read as an int, unlike the text column that
        // fromCursor parses.
        musicCollectionEntity.rating = (cr.getInt(cr.getColumnIndex("Rating")));

        return musicCollectionEntity;
    }

    /***
     * Create a MusicCollectionEntity from DeviceData
     */
    public static MusicCollectionEntity fromDeviceData(Cursor cr) {
        MusicCollectionEntity musicCollectionEntity = new MusicCollectionEntity();
        musicCollectionEntity.album = cr.getString(cr.getColumnIndex("album"));
        String artist = cr.getString(cr.getColumnIndex("artist"));
        String title = cr.getString(cr.getColumnIndex("title"));

        musicCollectionEntity.setTitle(artist, title);
        // Rating is fixed at 0 for entities built from device data.
        musicCollectionEntity.rating = 0;

        return musicCollectionEntity;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("album", album);
        cv.put("artist", artist);
        cv.put("title", title);
        cv.put("song_title", songTitle);
        // Written as text; fromCursor reads it back with Integer.parseInt.
        cv.put("rating", rating + "");


        return cv;
    }

    /**
     * is_icloud_item is always false, since that field is final and initialized to false.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("album", album);
        json.addProperty("artist", artist);
        json.addProperty("title", title);
        json.addProperty("rating", rating);
        json.addProperty("song_title", songTitle);
        json.addProperty("is_icloud_item", isIcloudItem);
        json.addProperty("last_listen", lastListen);
        json.addProperty("play_count", playCount);
        json.addProperty("skip_count", skipCount);

        return json;
    }

    @Override public String toString() {
        return "MusicCollectionEntity{"
                + "isIcloudItem=" + isIcloudItem
                + ", album='" + album + '\''
                + ", playCount=" + playCount
                + ", rating=" + rating
                + ", artist='" + artist + '\''
                + ", lastListen='" + lastListen + '\''
                + ", songTitle='" + songTitle + '\''
                + ", skipCount=" + skipCount
                + ", title='" + title + '\''
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MusicCollectionEntity that = (MusicCollectionEntity) o;

        // Rating is not compared, so two entries that differ only in rating are equal; a null
        // field equals only a null field.
        if (album != null ? !album.equals(that.album) : that.album != null) {
            return false;
        }
        if (artist != null ? !artist.equals(that.artist) : that.artist != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        return !(songTitle != null ? !songTitle.equals(that.songTitle) : that.songTitle != null);

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects get equal hashes; a null field
        // contributes 0.
        int result = album != null ? album.hashCode() : 0;
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (songTitle != null ? songTitle.hashCode() : 0);
        return result;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
