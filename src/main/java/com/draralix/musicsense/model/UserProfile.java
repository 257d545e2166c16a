/*
 * Extends the simplified profile with gender, language, birth data and a favourites count, and
 * converts it between server JSON, ContentValues, Cursor rows and a request parameter map.
 * toProfile unwraps the "result" object and delegates to parseObject, which parseArray also calls
 * for each array element. getProfile passes an id and a callback to the request helper, tagged
 * with this class's simple name.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.util.L;
import com.draralix.musicsense.util.MapUtil;

import java.util.ArrayList;
import java.util.Map;

public class UserProfile extends SimplifiedUserProfile {

    private static final String TAG = UserProfile.class.getSimpleName();

    /**
     * A null argument logs and returns null; otherwise "result" must hold a JSON object.
     */
    public static UserProfile toProfile(JsonObject json) {
        UserProfile result;

        if (json == null) {
            Log.e(TAG, "null json");
            result = null;
        } else {
            L.d(TAG, "start creating musicfeed");

            result = parseObject(json.get("result").getAsJsonObject());

        }

        return result;
    }

    public static ArrayList<UserProfile> parseArray(JsonArray array) {
        ArrayList<UserProfile> userProfileArray = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            UserProfile userProfile = parseObject(array.get(i).getAsJsonObject());
            userProfileArray.add(userProfile);
        }

        return userProfileArray;
    }

    /**
     * Every listed key must be present, because object.get returns null for a missing key and
     * isJsonNull is then called on it. JSON nulls become "" for the strings and 0 for
     * favorites_count.
     */
    public static UserProfile parseObject(JsonObject object) {
        UserProfile result = new UserProfile();

        result.id = object.get("id").isJsonNull() ? "" : object.get("id").getAsString();
        result.name = object.get("name").isJsonNull() ? "" : object.get("name").getAsString();
        result.first_name = object.get("first_name").isJsonNull() ? "" : object.get("first_name").getAsString();
        result.last_name = object.get("last_name").isJsonNull() ? "" : object.get("last_name").getAsString();
        result.gender = object.get("gender").isJsonNull() ? "" : object.get("gender").getAsString();
        result.language = object.get("language").isJsonNull() ? "" : object.get("language").getAsString();
        result.location = object.get("location").isJsonNull() ? "" : object.get("location").getAsString();
        result.picture = object.get("picture").isJsonNull() ? "" : object.get("picture").getAsString();
        result.favorites_count = object.get("favorites_count").isJsonNull() ? 0 : object.get("favorites_count").getAsInt();
        result.birth_date = object.get("birth_date").isJsonNull() ? "" : object.get("birth_date").getAsString();
        result.birth_year = object.get("birth_year").isJsonNull() ? "" : object.get("birth_year").getAsString();

        // Only picture URLs containing the marker string are rewritten, with 150 passed as the
        // resize width; other URLs are kept as they are and logged.
        if (result.picture != null) {
            if (!result.picture.contains("10tracks"))
                Log.d("PictureResSh", result.picture);
            else
                // route the picture through a resizing image proxy
                result.picture = "https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy?url="
                        + result.picture + "&container=focus&resize_w=150";
        }

        // Runs after all fields are set, so an empty name is rebuilt from the first and last
        // names.
        changeName(result);

        return result;
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the six base columns and adds five more; the music_collection fields are not
        // stored.
        ContentValues cv = super.toContentValues();
        cv.put("gender", gender);
        cv.put("language", language);
        cv.put("favorites_count", favorites_count);
        cv.put("birth_date", birth_date);
        cv.put("birth_year", birth_year);
        return cv;
    }

    /**
     * The cursor must sit on a row holding all eleven columns; unlike the JSON path, changeName is
     * not applied here.
     */
    public static UserProfile fromCursor(Cursor cr) {
        if (cr == null) {
            return null;
        }
        UserProfile up = new UserProfile();
        up.id = cr.getString(cr.getColumnIndex("id"));
        up.name = cr.getString(cr.getColumnIndex("name"));
        up.first_name = cr.getString(cr.getColumnIndex("first_name"));
        up.last_name = cr.getString(cr.getColumnIndex("last_name"));
        up.gender = cr.getString(cr.getColumnIndex("gender"));
        up.language = cr.getString(cr.getColumnIndex("language"));
        up.location = cr.getString(cr.getColumnIndex("location"));
        up.picture = cr.getString(cr.getColumnIndex("picture"));
        up.favorites_count = cr.getInt(cr.getColumnIndex("favorites_count"));
        up.birth_date = cr.getString(cr.getColumnIndex("birth_date"));
        up.birth_year = cr.getString(cr.getColumnIndex("birth_year"));
        return up;
    }

    /**
     * The profile fields sent in a request; id, picture and favorites_count are not included.
     */
    public Map<String, String> toRequestMap() {
        return MapUtil.asMap("first_name", first_name)
                .add("last_name", last_name)
                .add("gender", gender)
                .add("location", location)
                .add("birth_date", birth_date)
                .add("birth_year", birth_year)
                .add("language", language)
                .add("name", name);
    }

    public static void getProfile(String id, ConnectionCallback<JsonObject> callback) {
        RequestUtil.MusicFeed.withTag(TAG).profile(id, callback);
    }

    /**
     * No parsing or storage path in this class fills the music_collection fields; only their
     * setters do.
     */
    private String music_collection_genres;
    private String gender;
    private String music_collection_last_update;
    private int favorites_count;
    private String language;
    private int music_collection_tracks_count;
    private String birth_date;
    private String birth_year;

    public void setMusic_collection_genres(String music_collection_genres) {
        this.music_collection_genres = music_collection_genres;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMusic_collection_last_update(String music_collection_last_update) {
        this.music_collection_last_update = music_collection_last_update;
    }

    public void setFavorites_count(int favorites_count) {
        this.favorites_count = favorites_count;
    }

    /**
     * These overrides read and write the same protected fields as the inherited accessors.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setMusic_collection_tracks_count(int music_collection_tracks_count) {
        this.music_collection_tracks_count = music_collection_tracks_count;
    }

    public String getMusic_collection_genres() {
        return music_collection_genres;
    }

    public String getGender() {
        return gender;
    }

    public String getMusic_collection_last_update() {
        return music_collection_last_update;
    }

    public int getFavorites_count() {
        return favorites_count;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLast_name() {
        return last_name;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFirst_name() {
        return first_name;
    }

    public int getMusic_collection_tracks_count() {
        return music_collection_tracks_count;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String getPicture() {
        return picture;
    }

    @Override
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }
}
