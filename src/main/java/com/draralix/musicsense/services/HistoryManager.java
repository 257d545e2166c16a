/*
 * Fetches one page of feed history from the server, using limit and offset, and stores each
 * returned item as a row in the feed history content provider. When the request succeeds, the
 * optional callback is told whether the page was empty, so a caller can tell that paging has run
 * out. On failure nothing is stored and the callback is never called.
 */
package com.draralix.musicsense.services;

import android.content.Context;

import com.google.gson.JsonObject;
import com.draralix.musicsense.api.ConnectionCallback;
import com.draralix.musicsense.api.RequestUtil;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.FeedHistoryItem;

import java.util.ArrayList;

public class HistoryManager {

    private static final String TAG = "historyManger";

    public static interface OnHistorySync {
        void onHistorySyncEnd(boolean isEmpty);
    }

    public void getHistory(final int limit, int offset, final Context context, final OnHistorySync sync) {
        RequestUtil.MusicFeed.withTag(TAG).getFeedHistory( limit, offset, new ConnectionCallback<JsonObject>() {
            @Override
            public void success(JsonObject responseEntity) {
                // Parsing takes the whole response object, and every parsed item is inserted as a
                // new row, so fetching the same page twice inserts it twice unless the provider
                // prevents that.
                ArrayList<FeedHistoryItem> items = FeedHistoryItem.fromJsonArray(responseEntity);

                for (FeedHistoryItem item : items) {
                    context.getContentResolver().insert(Tables.FeedHistoryColumns.CONTENT_URI, item.toContentValues());
                }

                // An empty page still reaches the callback, with true, so a caller waiting for the
                // end is notified even when nothing was stored.
                if (sync != null)
                    sync.onHistorySyncEnd(items.isEmpty());
            }

            @Override
            public void error(String errorCode) {

            }
        });

    }
}
