/*
 * Loads one page of a server feed into the local music feed table and keeps the seed counts in
 * preferences current. getMoreFeed reports start to an optional notifier and requests limit songs
 * from offset. In the callback it resets state on a first page, stores the total, inserts an
 * optional leading song and then the page's songs, and adds the inserted count to the seed count.
 * Finally it reports done, or error if the request failed.
 */
package com.draralix.musicsense.services;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralix.musicsense.App;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.queue.QueueAdapter;

import java.util.ArrayList;

public class FeedGenerator {
    public static final String TAG = FeedGenerator.class.getSimpleName();

    public static final String TYPE_TRACK = "TRACK";
    public static final String TYPE_ARTIST = "ARTIST";
    public static final String TYPE_GENRE = "GENRE";
    public static final String TYPE_ALBUM = "ALBUM";
    public static final String TYPE_DEFAULT = "DEFAULT";
    public static final int SONGS_LIMIT = 20;

    public interface OnFeedGenerationProgressNotifier {
        public void onStartFetchingFeed();

        public void onErrorFetchingFeed(String errorMessage);

        public void onDoneFetchingFeed();
    }

    /**
     * The context is not kept; getMoreFeed takes its own.
     */
    public FeedGenerator(Context context) {
    }

    /**
     * limit and offset go straight to the request; song, when not null, is placed ahead of the
     * page's items.
     */
    public void getMoreFeed(final Context context, final String feedId, int limit, final int offset,
            final OnFeedGenerationProgressNotifier notifier, final boolean silentUpdate,
            final MusicFeed song) {
        if (null != notifier) {
            notifier.onStartFetchingFeed();
        }

        RequestUtil.MusicFeed.withTag(TAG).songs(limit, offset, feedId,
                new ConnectionCallback<JsonObject>() {
                    @Override
                    public void success(JsonObject json) {

                        Log.e(TAG, "got all the feed");

                        Log.d(TAG, "success " + json);
                        // Offset 0 marks a first page, so the rating flag and seed count are
                        // reset. On later pages a seed count of 0 is first replaced by the table's
                        // row count: with 40 rows stored, the count starts at 40 before this page
                        // is added.
                        if (offset == 0) {
                            QueueAdapter.isShownRate = false;
                            App.getPrefs().setSeedCurrentCount(0);

                        } else {
                            if (App.getPrefs().getSeedCurrentCount() == 0) {
                                Cursor cursorAllThings =
                                        context.getContentResolver().query(
                                                Tables.MusicFeedColumns.CONTENT_URI, null, null,
                                                null, null);
                                if (null != cursorAllThings) {
                                    App.getPrefs().setSeedCurrentCount(cursorAllThings.getCount());
                                    cursorAllThings.close();
                                }
                            }
                        }

                        // A missing totalCount or items field throws here, before any song row is
                        // inserted or the notifier is called.
                        int count = json.get("totalCount").getAsInt();
                        JsonArray songsJSON = json.get("items").getAsJsonArray();

                        Log.d(TAG, "parse count = " + count + " and array = "
                                + songsJSON.toString());

                        App.getPrefs().setSeedTotalCount(count);

                        // Every insert of this page goes to the URI chosen here.
                        Uri uri =
                                (silentUpdate ? Tables.MusicFeedColumns.CONTENT_URI_SILENT
                                        : Tables.MusicFeedColumns.CONTENT_URI);

                        ArrayList<MusicFeed> feedSongs = new ArrayList<MusicFeed>();

                        int inserted = 0;

                        // The given song is inserted first and counted. Items from the response
                        // that are the same track are skipped, so it appears once. For example,
                        // the song plus 20 items, one of them the same track, gives inserted = 20.
                        if (null != song) {
                            inserted++;
                            context.getContentResolver().insert(uri, song.toContentValues());
                            feedSongs.add(song);
                        }

                        for (int i = 0; i < songsJSON.size(); i++) {
                            MusicFeed mf =
                                    MusicFeed.fromJson(
                                            songsJSON.get(i).getAsJsonObject(), feedId, false);
                            // Response items matching the given song, and items that fromJson
                            // returns as null, are neither inserted nor counted.
                            if (null != song && song.isTheSameTracks(mf)) {

                            } else {
                                if (null != mf) {
                                    inserted++;

                                    context.getContentResolver().insert(uri, mf.toContentValues());
                                    feedSongs.add(mf);
                                }
                            }
                        }

                        int value = App.getPrefs().getSeedCurrentCount();
                        // The seed count grows by the rows inserted on this page. For example, 20
                        // before and inserted = 20 gives 40.
                        App.getPrefs().setSeedCurrentCount(value + inserted);

                        // The player index is reset to 0 only on a first page and only after its
                        // rows are inserted.
                        if (offset == 0) {
                            App.getPlayerController().currentSongIndex = 0;
                        }

                        // Done is sent after all inserts and the seed count update; error reports
                        // only request failures.
                        if (null != notifier) {
                            notifier.onDoneFetchingFeed();
                        }

                    }

                    @Override
                    public void error(String errorMessage) {
                        Log.d(TAG, "error " + errorMessage);
                        if (null != notifier) {
                            notifier.onErrorFetchingFeed(errorMessage);
                        }
                    }
                });
    }
}
