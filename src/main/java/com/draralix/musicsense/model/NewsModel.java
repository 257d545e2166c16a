/*
 * Builds activity-feed entries from a server response that holds a "result" array, keeping only
 * the seven known types and sorting them newest first by their ISO-style timestamp. getNewsModel
 * parses one entry and returns null for unknown types, which parseNews skips. createNewsModel
 * builds a local favourite entry stamped with the current UTC time in the same pattern, so it
 * sorts alongside server entries.
 */
package com.draralix.musicsense.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.api.keys.NewsModelKeys;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class NewsModel extends NewsModelKeys {

    /**
     * These strings are the only type values that getNewsModel accepts. An entry with any other
     * type is dropped from parseNews' result.
     */
    public static final String TYPE_FOLLOW = "FOLLOW";
    public static final String TYPE_FAVOURITE = "FAVOURITE";
    public static final String TYPE_FACEBOOK_REGISTRATION = "FACEBOOK_REGISTRATION";
    public static final String TYPE_PLAYLIST = "PLAYLIST";
    public static final String TYPE_NEW_FOLLOWER = "NEW_FOLLOWER";
    public static final String TYPE_LIKE_SONG = "LIKE_SONG";
    public static final String TYPE_LIKE_PLAYLIST = "LIKE_PLAYLIST";

    public String date;
    public String type;
    public UserProfile userProfile;
    public UserProfile followUserProfile;
    public MusicFeed song;
    public Playlist playlist;

    protected NewsModel() {
    }

    public static NewsModel createNewsModel(UserProfile userProfile, MusicFeed musicFeed) {
        NewsModel newsModel = new NewsModel();
        Calendar cal = Calendar.getInstance();
        // The format is set to UTC, so the literal Z in the output matches the zone that was
        // actually used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        newsModel.date = sdf.format(cal.getTime());
        newsModel.type = TYPE_FAVOURITE;
        newsModel.song = musicFeed;
        newsModel.userProfile = userProfile;
        return newsModel;
    }

    public static ArrayList<NewsModel> parseNews(JsonObject jsonObject) {
        ArrayList<NewsModel> newsModels;
        // A JSON null result gives null rather than an empty list. An absent "result" key makes
        // get return null, which throws here.
        if (jsonObject.get("result").isJsonNull())
            newsModels = null;
        else {
            newsModels = new ArrayList<NewsModel>();
            JsonArray newsArray = jsonObject.getAsJsonArray("result");
            for (int i = 0; i < newsArray.size(); i++) {
                NewsModel newsModel = getNewsModel(newsArray.get(i).getAsJsonObject());
                if (newsModel != null)
                    newsModels.add(newsModel);
            }
            // This formatter uses the device's default zone, but every date goes through it, so
            // the relative order of the entries is kept.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Newest news first; unparsable dates go to the end.
            Collections.sort(newsModels, new Comparator<NewsModel>() {
                @Override
                public int compare(NewsModel lhs, NewsModel rhs) {
                    try {
                        Date date1 = sdf.parse(lhs.date);
                        try {
                            Date date2 = sdf.parse(rhs.date);
                            // Both dates parsed, so comparing date2 to date1 gives descending
                            // order: a 2nd-of-the-month entry sorts before a 1st-of-the-month one.
                            // If only lhs fails to parse, the result is 1 and lhs sorts later. If
                            // only rhs fails, the result is -1.
                            return date1 == null ? 1 : (date2 == null ? -1 : date2.compareTo(date1));
                        } catch (Exception ignored) {
                            return -1;
                        }
                    } catch (Exception ignored) {
                    }
                    return 1;
                }
            });
        }
        return newsModels;
    }

    /**
     * date and type are required strings. For a known type, the user, follow, song and playlist
     * keys must each be present, possibly as JSON null, because Gson's get returns null for an
     * absent key.
     */
    public static NewsModel getNewsModel(JsonObject jsonObject) {
        NewsModel newsModel = new NewsModel();
        newsModel.date = jsonObject.get("date").getAsString();
        newsModel.type = jsonObject.get("type").getAsString();
        if (newsModel.type.equals(TYPE_FOLLOW) || newsModel.type.equals(TYPE_FAVOURITE) ||
                newsModel.type.equals(TYPE_FACEBOOK_REGISTRATION) ||
                newsModel.type.equals(TYPE_PLAYLIST) ||
                newsModel.type.equals(TYPE_NEW_FOLLOWER) ||
                newsModel.type.equals(TYPE_LIKE_SONG) ||
                newsModel.type.equals(TYPE_LIKE_PLAYLIST)) {
            newsModel.userProfile = jsonObject.get("user").isJsonNull() ? null :
                    UserProfile.parseObject(jsonObject.get("user").getAsJsonObject());
            newsModel.followUserProfile = jsonObject.get("follow").isJsonNull() ? null :
                    UserProfile.parseObject(jsonObject.get("follow").getAsJsonObject());
            // Embedded songs get a null feedID and are never marked as favourites by this call.
            newsModel.song = jsonObject.get("song").isJsonNull() ? null :
                    MusicFeed.fromJson(jsonObject.get("song").getAsJsonObject(), null, false);
            newsModel.playlist = jsonObject.get("playlist").isJsonNull() ? null :
                    Playlist.toObject(jsonObject.get("playlist").getAsJsonObject());
        } else
            newsModel = null;
        return newsModel;
    }
}
