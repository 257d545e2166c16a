/*
 * Keeps the app's persisted settings in the default SharedPreferences: feed id, seed
 * artist/album/song with track counters, last location and speed, user info as JSON, launch and
 * vote state, collection artist and favorites revision. The constructor loads them into fields
 * through loadFromPreferences, getters read those fields, and setters write field and store
 * together. Most setters commit synchronously, while setLastPosition applies asynchronously.
 * clear() resets most keys and reloads, but the launch count and vote flag keep their stored
 * values.
 */
package com.draralix.musicsense.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonParser;
import com.draralix.musicsense.api.user.UserInfo;
import com.draralix.musicsense.util.L;

import java.util.Date;

/**
 * Caches every stored value in fields, read in the constructor and again after clear(). Each setter
 * updates both the field and the store.
 */
public class Preferences implements PreferenceKeys {

    public static final boolean SHOW_VOTE_DIALOG = false;
    public static final String TAG = Preferences.class.getSimpleName();
    private SharedPreferences mPrefs;
    private String feedID;
    private String seedArtist;
    private String seedSong;
    private String seedAlbum;
    /**
     * Latitude and longitude are 0 when no location is stored or the stored string does not split
     * into exactly two parts.
     */
    private double latitude;
    private double longitude;
    /**
     * Milliseconds since the epoch at the last setLastPosition call; 0 when none is stored.
     */
    private long lastGeoUpdateTs;
    /**
     * Stored as a float, so a reload keeps only float precision; -1 means no speed recorded.
     */
    private double avgSpeed;
    private UserInfo userInfo;
    private int seedTotalCount;
    private int seedCurrentCount;
    private int launchesCount;
    private boolean hasVoted;
    /**
     * Not persisted: reset to false on every load, including the reload done by clear().
     */
    private boolean shownThisLaunch;
    private String collectionArtist;
    /**
     * -1 when no revision is stored.
     */
    private int favoritesRevision;

    public Preferences(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadFromPreferences();
    }

    private void loadFromPreferences() {
        feedID = mPrefs.getString(KEY_FEED_ID, "");
        seedArtist = mPrefs.getString(KEY_SEED_ARTIST, "");
        seedSong = mPrefs.getString(KEY_SEED_SONG, "");
        seedAlbum = mPrefs.getString(KEY_SEED_ALBUM, "");
        seedTotalCount = mPrefs.getInt(KEY_SEED_TRACKS_COUNT, 0);
        seedCurrentCount = mPrefs.getInt(KEY_CURRENT_COUNT, 0);
        // Default -1 matches the value clear() writes, so both mean no known speed.
        avgSpeed = mPrefs.getFloat(KEY_SPEED, -1);
        lastGeoUpdateTs = mPrefs.getLong(KEY_LAST_GEO_TS, 0);
        String locationString = mPrefs.getString(KEY_LOCATION, "");
        // Reset to 0,0 first so an empty or odd string leaves no earlier coordinates. For
        // "48.85;2.35" the split gives two parts, so latitude is 48.85 and longitude 2.35; any
        // other part count keeps 0,0, and a two-part string holding a non-number makes parseDouble
        // throw NumberFormatException.
        latitude = 0;
        longitude = 0;
        if (!locationString.equals("")) {
            String[] locations = locationString.split(Preferences.LOCATION_SEPARATOR);
            if (locations.length == 2) {
                latitude = Double.parseDouble(locations[0]);
                longitude = Double.parseDouble(locations[1]);
            }
        }
        String userInfoJson = mPrefs.getString(KEY_USER_INFO, "");
        L.d(TAG, "getUserInfo " + userInfoJson);
        // userInfo is assigned only when text is stored, so an empty string leaves the field as it
        // was; clear() sets it to null before reloading for that reason.
        if (!userInfoJson.isEmpty()) {
            userInfo = UserInfo.fromJson(new JsonParser().parse(userInfoJson).getAsJsonObject());
        }
        launchesCount = mPrefs.getInt(KEY_LAUNCHES_COUNT, 0);
        hasVoted = mPrefs.getBoolean(KEY_USER_HAS_VOTED, false);
        collectionArtist = mPrefs.getString(KEY_COLLECTION_ARTIST, "");
        shownThisLaunch = false;
        favoritesRevision = mPrefs.getInt(KEY_FAVORITES_REVISION, -1);
    }

    public String getFeedID() {
        return feedID;
    }

    public String getSeedArtist() {
        return seedArtist;
    }

    public String getSeedSong() {
        return seedSong;
    }

    public void setFeedID(String feedID) {
        this.feedID = feedID;
        Log.d(TAG, "set feedID " + feedID);
        // commit() writes synchronously on the calling thread before returning.
        mPrefs.edit().putString(KEY_FEED_ID, feedID).commit();
    }

    public void setSeed(String artist, String album, String song) {
        // All three seed strings go into one edit, so they are committed together.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(KEY_SEED_ARTIST, artist);
        editor.putString(KEY_SEED_SONG, song);
        editor.putString(KEY_SEED_ALBUM, album);
        editor.commit();
        this.seedArtist = artist;
        this.seedSong = song;
        this.seedAlbum = album;
    }

    public void setSeedTotalCount(int count) {
        mPrefs.edit().putInt(KEY_SEED_TRACKS_COUNT, count).commit();
        this.seedTotalCount = count;
    }

    public int getSeedTotalCount() {
        return this.seedTotalCount;
    }

    public void setSeedCurrentCount(int count) {
        mPrefs.edit().putInt(KEY_CURRENT_COUNT, count).commit();
        this.seedCurrentCount = count;
    }

    public int getSeedCurrentCount() {
        return this.seedCurrentCount;
    }

    public void setUserInfo(UserInfo userInfo) {
        L.d(TAG, "setUserInfo " + userInfo);
        this.userInfo = userInfo;
        // Stores userInfo.toString(), which loadFromPreferences parses back as a JSON object, so
        // it must yield JSON object text; a null argument sets the field and then throws
        // NullPointerException before the store changes.
        mPrefs.edit().putString(KEY_USER_INFO, userInfo.toString()).commit();
    }

    public String getSeedAlbum() {
        return this.seedAlbum;
    }

    public void setLastPosition(double latitude, double longitude, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.avgSpeed = speed;
        // Current wall-clock time in milliseconds.
        this.lastGeoUpdateTs = new Date().getTime();
        SharedPreferences.Editor editor = mPrefs.edit();
        // Same separator loadFromPreferences splits on: 48.85 and 2.35 become "48.85;2.35".
        String location = latitude + Preferences.LOCATION_SEPARATOR + longitude;
        editor.putString(KEY_LOCATION, location);
        editor.putFloat(KEY_SPEED, (float) speed);
        editor.putLong(KEY_LAST_GEO_TS, lastGeoUpdateTs);
        // apply() queues the write in the background, unlike the commit() of the other setters;
        // the fields are already updated, so getters see the new values at once.
        editor.apply();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocation() {
        // Built from the cached fields, so with no stored location this returns "0.0;0.0".
        return latitude + Preferences.LOCATION_SEPARATOR + longitude;
    }


    public long getLastGeoUpdateTs() {
        return lastGeoUpdateTs;
    }

    public double getAverageSpeed() {
        return avgSpeed;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getLaunchesCount() {
        return launchesCount;
    }

    public boolean getHasVoted() {
        return hasVoted;
    }

    public void incrementLaunchesCount() {
        // Increments the cached count and then persists it; clear() does not reset this key.
        launchesCount++;
        mPrefs.edit().putInt(KEY_LAUNCHES_COUNT, launchesCount).commit();
    }

    public void setHasVoted(boolean hasVoted) {
        this.hasVoted = hasVoted;
        mPrefs.edit().putBoolean(KEY_USER_HAS_VOTED, this.hasVoted).commit();
    }

    public boolean getShownThisLaunch() {
        return shownThisLaunch;
    }

    public void setShownThisLaunch() {
        // Sets only the in-memory flag; nothing is written to the store.
        this.shownThisLaunch = true;
    }

    public String getCollectionArtist() {
        return collectionArtist;
    }

    public void setCollectionArtist(String collectionArtist) {
        this.collectionArtist = collectionArtist;
        mPrefs.edit().putString(KEY_COLLECTION_ARTIST, collectionArtist).commit();
    }

    public int getFavoritesRevision() {
        return favoritesRevision;
    }

    public void setFavoritesRevision(int id) {
        this.favoritesRevision = id;
        mPrefs.edit().putInt(KEY_FAVORITES_REVISION, favoritesRevision).commit();
    }

    public void clear() {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Empty strings and the -1 and 0 numbers match the defaults loadFromPreferences uses, so
        // reloading treats these keys as unset.
        editor.putString(KEY_USER_INFO, "");
        editor.putString(KEY_FEED_ID, "");
        editor.putString(KEY_SEED_ARTIST, "");
        editor.putString(KEY_SEED_SONG, "");
        editor.putString(KEY_SEED_ALBUM, "");
        editor.putInt(KEY_SEED_TRACKS_COUNT, 0);
        editor.putFloat(KEY_SPEED, -1);
        editor.putLong(KEY_LAST_GEO_TS, 0);
        editor.putString(KEY_LOCATION, "");
        editor.putString(KEY_COLLECTION_ARTIST, "");
        editor.putInt(KEY_FAVORITES_REVISION, -1);
        editor.putInt(KEY_CURRENT_COUNT, 0);
        this.favoritesRevision = -1;
        editor.commit();
        // The cached fields take the cleared values too.
        userInfo = null;
        // Reloads from the values just committed; launchesCount and hasVoted are not written here,
        // so their stored values come back unchanged, and shownThisLaunch returns to false.
        loadFromPreferences();
    }
}
