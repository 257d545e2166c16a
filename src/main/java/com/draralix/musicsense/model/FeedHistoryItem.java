/*
 * Holds one feed history entry and converts it between three forms: a JSON object from the server,
 * a database row read through a Cursor, and ContentValues for writing a row. fromJsonArray walks
 * the "result" array and hands each element to fromJson, which copies the known keys into the
 * public fields. Each conversion parses the date text with the same pattern, keeping the raw text
 * in stringDate and the parsed value in date. toContentValues also stores the parsed time as epoch
 * milliseconds in insert_time. The date field itself is never written to a row, so fromCursor
 * rebuilds it from the stored text.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.draralix.musicsense.api.keys.FeedHistoryKeys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class FeedHistoryItem extends FeedHistoryKeys {

    public String id;
    public String artist;
    public String genre;
    public String title;
    public String album;
    public String query;
    public String type;
    public String stringDate;
    public Date date;

    /**
     * Builds a row keyed by column name: the raw date text goes to "date" and its parsed epoch
     * milliseconds go to "insert_time".
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("artist", artist);
        cv.put("title", title);
        cv.put("genre", genre);
        cv.put("album", album);
        cv.put("query", query);
        cv.put("type", type);
        cv.put("date", stringDate);
        try {
            // The quoted 'Z' is matched as literal text, so the time is read in the device's
            // default time zone rather than as UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date date = sdf.parse(stringDate);
            cv.put("insert_time", date.getTime());
        } catch (Exception e) {
            // Any failure, including a null stringDate or text that does not match the pattern,
            // stores 0 and the row is still returned.
            cv.put("insert_time", 0);
        }

        return cv;
    }

    /***
     * return a FeedHistoryItem object filled with data from the cursor
     */
    public static FeedHistoryItem fromCursor(Cursor cr) {
        // A null cursor yields null rather than an empty item; a non-null cursor must already be
        // positioned on a row.
        if (cr == null) {
            return null;
        }

        FeedHistoryItem feedHistoryItem = new FeedHistoryItem();
        feedHistoryItem.id = cr.getString(cr.getColumnIndex("id"));
        feedHistoryItem.artist = cr.getString(cr.getColumnIndex("artist"));
        feedHistoryItem.genre = cr.getString(cr.getColumnIndex("genre"));
        feedHistoryItem.title = cr.getString(cr.getColumnIndex("title"));
        feedHistoryItem.album = cr.getString(cr.getColumnIndex("album"));
        feedHistoryItem.query = cr.getString(cr.getColumnIndex("query"));
        feedHistoryItem.type = cr.getString(cr.getColumnIndex("type"));
        feedHistoryItem.stringDate = cr.getString(cr.getColumnIndex("date"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            // With no stored date, or on a ParseException, date stays null while stringDate keeps
            // the raw text.
            Date dt = feedHistoryItem.stringDate == null ? null : sdf.parse(feedHistoryItem.stringDate);
            feedHistoryItem.date = dt;
        } catch (ParseException e) {
            // A parse failure is printed and reported to Crashlytics, but the item is still
            // returned with the other fields filled.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return feedHistoryItem;
    }

    /**
     * Build a FeedHistoryItem object from a json object
     */
    public static FeedHistoryItem fromJson(JsonObject jsonObject) {
        FeedHistoryItem feedHistoryItem = new FeedHistoryItem();

        // Keys other than the eight handled below are ignored, and fields for keys that are absent
        // stay null.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {

            final JsonElement value = entry.getValue();
            // JSON null values are skipped, so the matching field stays null.
            if (value == null || value.isJsonNull()) {
                continue;
            }
            switch (entry.getKey()) {
                case "id":
                    feedHistoryItem.id = value.getAsString();
                    break;
                case "artist":
                    feedHistoryItem.artist = value.getAsString();
                    break;
                case "title":
                    feedHistoryItem.title = value.getAsString();
                    break;
                case "genre":
                    feedHistoryItem.genre = value.getAsString();
                    break;
                case "album":
                    feedHistoryItem.album = value.getAsString();
                    break;
                case "query":
                    feedHistoryItem.query = value.getAsString();
                    break;
                case "type":
                    feedHistoryItem.type = value.getAsString();
                    break;
                // date is set only if the text parses; otherwise stringDate keeps the raw value
                // and date stays null.
                case "date":
                    feedHistoryItem.stringDate = value.getAsString();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    try {
                        Date dt = sdf.parse(feedHistoryItem.stringDate);
                        feedHistoryItem.date = dt;
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    break;
            }
        }

        return feedHistoryItem;
    }

    /**
     * Reads the array under "result" and converts each element with fromJson, keeping the array
     * order.
     */
    public static ArrayList<FeedHistoryItem> fromJsonArray(JsonObject jsonObject) {
        ArrayList<FeedHistoryItem> output;
        try {
            JsonArray solrArray = jsonObject.get("result").getAsJsonArray();
            output = new ArrayList<>();
            for (int i = 0; i < solrArray.size(); i++) {
                FeedHistoryItem fh = FeedHistoryItem.fromJson(solrArray.get(i).getAsJsonObject());
                output.add(fh);
            }
        } catch (Exception e) {
            // Any error, such as a missing "result" key, a non-array value or an element that is
            // not an object, discards the items built so far. For example, a three-element array
            // whose second element is a string gives an empty list, not one item. The result is
            // never null.
            output = new ArrayList<>();
        }

        return output;
    }
}
