/*
 * Refreshes favourites every two minutes on a single background thread by calling the app's
 * FavoritesManager.getFavorites with no notifier and isFirstInsert false; start schedules the runs
 * and stop ends them.
 */
package com.draralix.musicsense.services;

import android.content.Context;

import com.draralix.musicsense.App;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FavoritesSyncService {

    private static final String TAG = FavoritesSyncService.class.getSimpleName();
    private Context context;

    /**
     * Millis to be used as an interval between favorites syncs
     */
    private static final long INTERVAL_MILLIS = 1000 * 60 * 2;

    ScheduledExecutorService scheduler;
    Runnable syncRunnable;

    public FavoritesSyncService(Context context) {
        this.context = context;

        syncRunnable = new SyncRunnable();
    }

    public void start() {
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // The first run comes one interval after start, not at once: 1000 * 60 * 2 = 120000 ms.
        scheduler.scheduleAtFixedRate(syncRunnable, INTERVAL_MILLIS, INTERVAL_MILLIS,
                TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (scheduler != null) {
            // shutdown lets a running sync finish and cancels later periodic runs.
            scheduler.shutdown();
        }
    }

    private class SyncRunnable implements Runnable {

        @Override
        public void run() {
            syncFavorites();
        }

    }

    private void syncFavorites() {
        App.getFavoritesManager().getFavorites(null, false);
    }

}
