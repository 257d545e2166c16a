/*
 * Checks the favourites and feed-history tables end to end through a ContentResolver, against a
 * DataProvider that Robolectric registers before each test. Every test writes rows through the
 * resolver and reads them back with queries, so the provider's insert, query and delete paths are
 * exercised without touching its internals.
 */
package com.draralix.musicsense.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.draralix.musicsense.model.FeedHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)

public class DataProviderTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // The provider must be registered under its authority before the resolver is used, so that
        // queries on the tables' content URIs reach it.
        Robolectric.setupContentProvider(DataProvider.class, DataProvider.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds the smallest row the tests insert: song_id, a sound_track_id made as "track-" plus
     * the id (id "1" gives "track-1"), and a title. download_status is left out on purpose.
     */
    private static ContentValues song(String songId, String title) {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("sound_track_id", "track-" + songId);
        values.put("title", title);
        return values;
    }

    /**
     * Asks for song_id, title and download_status in that order, sorted by song_id. That makes
     * column 1 the title and column 2 the status, and puts the row for "1" first.
     */
    private Cursor favorites() {
        return mResolver.query(Tables.FavoritesColumns.CONTENT_URI, new String[]{"song_id", "title", "download_status"},
                null, null, "song_id");
    }

    @Test
    public void insertQueryUpsertAndDelete() {
        mResolver.insert(Tables.FavoritesColumns.CONTENT_URI, song("1", "First"));
        mResolver.insert(Tables.FavoritesColumns.CONTENT_URI, song("2", "Second"));
        // a second insert of the same song updates its row instead of adding one
        mResolver.insert(Tables.FavoritesColumns.CONTENT_URI, song("1", "First, renamed"));

        // A count of 2 and the renamed title together show the repeated insert of song "1"
        // replaced its row.
        Cursor cursor = favorites();
        assertEquals(2, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("First, renamed", cursor.getString(1));
        // The status was never put in the inserted values, so NOT_STARTED is what the provider or
        // table fills in.
        assertEquals("NOT_STARTED", cursor.getString(2));
        cursor.close();

        // delete returns the number of rows removed; only the row with song_id "2" matches the
        // selection.
        assertEquals(1, mResolver.delete(Tables.FavoritesColumns.CONTENT_URI, "song_id=?", new String[]{"2"}));
        cursor = favorites();
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void unknownPathIsNotServed() {
        // A URI whose path is replaced by a segment the provider does not match yields a null
        // cursor rather than an exception.
        assertEquals(null, mResolver.query(Tables.FavoritesColumns.CONTENT_URI.buildUpon().path("Nothing").build(),
                null, null, null, null));
    }

    /** A history item that came with a null date is stored and reads back without one. */
    @Test
    public void historyRowWithoutADateReadsBack() {
        JsonObject json = new JsonObject();
        json.addProperty("id", "f1");
        json.add("date", JsonNull.INSTANCE);
        // The row passes through FeedHistoryItem's JSON parsing and toContentValues, then back
        // through fromCursor, so the null date crosses both conversions.
        mResolver.insert(Tables.FeedHistoryColumns.CONTENT_URI, FeedHistoryItem.fromJson(json).toContentValues());
        try (Cursor cursor = mResolver.query(Tables.FeedHistoryColumns.CONTENT_URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            FeedHistoryItem item = FeedHistoryItem.fromCursor(cursor);
            assertEquals("f1", item.id);
            assertNull(item.date);
        }
    }
}
