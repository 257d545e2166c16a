/*
 * Represents one user reaction to a song (like, dislike, played or skip), tied to a feed, a song,
 * a context string and a position, and maps it to and from a database row. toContentValues writes
 * the enum name, such as "LIKE", and fromCursor turns it back with valueOf, so the stored type
 * text must match an enum constant exactly. enumToString gives a separate lowercase form from the
 * STRING_ constants, and the row format does not use it.
 */
package com.draralix.musicsense.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.draralix.musicsense.api.keys.ListeningEventKeys;

public class ListeningEvent implements ListeningEventKeys {

    public static final String STRING_PLAYED = "played";
    public static final String STRING_SKIP = "skip";
    public static final String STRING_DISLIKE = "dislike";
    public static final String STRING_LIKE = "like";

    public enum ListeningEventTypes {
        LIKE, DISLIKE, PLAYED, SKIP
    }

    public ListeningEventTypes type;
    public String feedID;
    public String songID;
    public String context;
    public long position;
    /**
     * The stored row's id, set by fromCursor; 0 for a new event.
     */
    public long _id;

    /**
     * Maps each constant to its lowercase string, with SKIP handled by the default branch. A null
     * type throws NullPointerException from the switch.
     */
    public static String enumToString(ListeningEventTypes type) {
        switch (type) {
            case LIKE:
                return STRING_LIKE;
            case DISLIKE:
                return STRING_DISLIKE;
            case PLAYED:
                return STRING_PLAYED;
            default:
                return STRING_SKIP;
        }
    }

    public ListeningEvent(ListeningEventTypes type, String feedID, String songID, String context, long position) {
        this.type = type;
        this.feedID = feedID;
        this.songID = songID;
        this.context = context;
        this.position = position;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Stores the enum name, not the lowercase constant, and leaves _id out of the row.
        cv.put("type", type.name());
        cv.put("feed_id", feedID);
        cv.put("song_id", songID);
        cv.put("context", context);
        cv.put("position", position);
        return cv;
    }

    public static ListeningEvent fromCursor(Cursor cr) {
        String type = cr.getString(cr.getColumnIndex("type"));
        String feedID = cr.getString(cr.getColumnIndex("feed_id"));
        String songID = cr.getString(cr.getColumnIndex("song_id"));
        String context = cr.getString(cr.getColumnIndex("context"));
        long position = cr.getLong(cr.getColumnIndex("position"));

        // valueOf throws IllegalArgumentException for text that is not an enum name, and
        // NullPointerException if the type column is null.
        ListeningEvent e = new ListeningEvent(ListeningEventTypes.valueOf(type), feedID, songID, context, position);
        // _id is set after construction because the constructor takes no parameter for it.
        e._id = cr.getLong(cr.getColumnIndex("_id"));
        return e;
    }

}
