/*
 * Models a playlist and converts it between three forms: JSON objects from the server, Android
 * ContentValues for a local table, and Cursor rows read back from that table. parseData walks an
 * "items" array and hands each element to toObject, and fromCursorArray likewise feeds each cursor
 * row to fromCursor. The JSON, database and clone paths each copy a different subset of the public
 * fields, so a value set through one path may come back as its default through another.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.draralix.musicsense.api.keys.PlaylistKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Playlist implements PlaylistKeys, Cloneable, Serializable {

    /**
     * Local database row id, filled only by fromCursor; it stays 0 for playlists built from JSON
     * or by clone.
     */
    public int _id = 0;
    public String creation_date;
    public String custom_id;
    public String description;
    public String id;
    public String image;
    public int likes_count;
    public String name;
    public String userId;
    public int revision;
    public int lastAddedTime;
    public int songs_count;
    public int socialLikesCount = 0;
    public boolean socialLiked = false;
    public boolean isTmpId = false;


    /**
     * Protected, so code outside the package and subclasses gets instances from createInstance or
     * the parsing factories.
     */
    protected Playlist() {
    }

    public static Playlist createInstance() {
        return new Playlist();
    }


    /**
     * Returns an empty list when there is no "items" key; each array element must be a JSON object
     * or getAsJsonObject throws.
     */
    public static ArrayList<Playlist> parseData(JsonObject json) {
        ArrayList<Playlist> result = new ArrayList<Playlist>();

        if (json.has("items")) {
            JsonArray array = json.getAsJsonArray("items");

            for (int i = 0; i < array.size(); i++) {
                result.add(toObject(array.get(i).getAsJsonObject()));
            }
        }

        return result;
    }

    /**
     * Iterates the object's entries rather than looking keys up, so unknown keys are skipped and
     * absent keys leave the field at its default (null, 0 or false).
     */
    public static Playlist toObject(JsonObject json) {
        Playlist result = new Playlist();
        for (Map.Entry<String, JsonElement> map : json.entrySet()) {
            String key = map.getKey();

            // A value of the wrong type, such as a JSON null for "likes_count", makes its getter
            // throw; the catch leaves only that field unset and parsing moves on to the next key.
            try {
                switch (key) {
                    case "creation_date":
                        result.creation_date = map.getValue().getAsString();
                        break;
                    case "custom_id":
                        result.custom_id = map.getValue().getAsString();
                        break;
                    case "description":
                        result.description = map.getValue().getAsString();
                        break;
                    case "id":
                        result.id = map.getValue().getAsString();
                        break;
                    case "likes_count":
                        result.likes_count = map.getValue().getAsInt();
                        break;
                    case "revision":
                        result.revision = map.getValue().getAsInt();
                        break;
                    case "image":
                        result.image = map.getValue().getAsString();
                        break;
                    case "name":
                        result.name = map.getValue().getAsString();
                        break;
                    case "songs_count":
                        result.songs_count = map.getValue().getAsInt();
                        break;
                    case "social_likes_count":
                        result.socialLikesCount = map.getValue().getAsInt();
                        break;
                    case "social_liked":
                        result.socialLiked = map.getValue().getAsBoolean();
                        break;
                }
            } catch (Exception e) {
                // ignored
            }
        }

        return result;
    }


    /**
     * The isTmpId parameter, not the field of the same name, decides key_tmp_id, stored as the
     * string "1" or "0"; added_time is the wall-clock time in milliseconds at the moment of this
     * call, not lastAddedTime.
     */
    public ContentValues toContentValues(boolean isTmpId) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("custom_id", custom_id);
        cv.put("description", description);
        cv.put("image", image);
        cv.put("likes_count", likes_count);
        cv.put("name", name);
        cv.put("revision", revision);
        cv.put("key_tmp_id", isTmpId ? "1" : "0");
        cv.put("added_time", System.currentTimeMillis());
        return cv;
    }

    public static ArrayList<Playlist> fromCursorArray(Cursor cr) {
        ArrayList<Playlist> result = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, giving an empty list; otherwise the
        // do-while reads the first row before advancing. The cursor is not closed here.
        boolean exist = cr.moveToFirst();
        if (exist) {
            do {
                result.add(Playlist.fromCursor(cr));
            } while (cr.moveToNext());
        }

        return result;
    }

    public static Playlist fromCursor(Cursor cr) {
        // A null cursor yields null; otherwise the cursor must already sit on a row that has every
        // column named below.
        if (cr == null) {
            return null;
        }
        Playlist playlist = new Playlist();
        playlist._id = cr.getInt(cr.getColumnIndex("_id"));
        playlist.id = cr.getString(cr.getColumnIndex("id"));
        playlist.custom_id = cr.getString(cr.getColumnIndex("custom_id"));
        playlist.name = cr.getString(cr.getColumnIndex("name"));
        playlist.description = cr.getString(cr.getColumnIndex("description"));
        playlist.image = cr.getString(cr.getColumnIndex("image"));
        playlist.revision = cr.getInt(cr.getColumnIndex("revision"));
        return playlist;
    }

    /**
     * Equality uses name and revision only; id and _id play no part.
     */
    @Override
    public boolean equals(Object o) {
        return this.name.equals(((Playlist) o).name) && this.revision == ((Playlist) o).revision;
    }

    /**
     * Non-negative hash of the server id, or 0 when id is null.
     */
    private int getHash() {
        return id != null ? Math.abs(id.hashCode()) : 0;
    }

    /**
     * The same id always maps to the same cover; e.g. a hash of 12 gives 12 % 5 = 2, so
     * NEWS_COVER[2].
     */
    public int getNewsCover() {
        int pos = Math.abs(getHash() % 5);
        return MusicFeed.NEWS_COVER[pos];
    }

    /**
     * Builds a fresh instance instead of calling Object.clone, so the declared exception is never
     * thrown; _id and userId keep their defaults, and the social fields and isTmpId are reset
     * rather than copied.
     */
    @Override
    public Playlist clone() throws CloneNotSupportedException {
        Playlist clone = new Playlist();
        clone.creation_date = this.creation_date;
        clone.custom_id = this.custom_id;
        clone.description = this.description;
        clone.id = this.id;
        clone.image = this.image;
        clone.likes_count = this.likes_count;
        clone.name = this.name;
        clone.revision = this.revision;
        clone.lastAddedTime = this.lastAddedTime;
        clone.songs_count = this.songs_count;
        clone.socialLikesCount = 0;
        clone.socialLiked = false;
        clone.isTmpId = false;
        return clone;
    }

}
