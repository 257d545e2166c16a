/*
 * Lists earlier feeds, newest first, in the drop-down panel and switches the app to the one the
 * user picks. Loader 5 queries the feed history table and hands its cursor to FeedHistoryAdapter,
 * whose rows call clickFeed. clickFeed closes the panel, stores the chosen feed id, stops the
 * queue's loader, empties the music feed table and asks the feed generator for that feed, with
 * this fragment as the progress notifier. The start, done and error callbacks then show a spinner,
 * store the seed, refresh the title and restart the queue loader. They read the currentClicked and
 * queueActivity fields that clickFeed set.
 */
package com.draralix.musicsense.queue.feedHistory;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.db.Tables;
import com.draralix.musicsense.model.FeedHistoryItem;
import com.draralix.musicsense.queue.QueueActivity;
import com.draralix.musicsense.queue.QueueAdapter;
import com.draralix.musicsense.services.FeedGenerator;
import com.draralix.musicsense.util.TitleUtil;

public class FeedHistoryFragment extends DropDownFragment implements FeedHistoryAdapter.OnFeedClick, FeedGenerator.OnFeedGenerationProgressNotifier, LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = FeedHistoryFragment.class.getName();
    FeedHistoryAdapter feedHistoryAdapter;
    /**
     * Set in clickFeed and cleared in onDestroyView; the fetch callbacks restart its loader only
     * while it is set.
     */
    QueueActivity queueActivity;
    /**
     * The item whose feed clickFeed requested; onDoneFetchingFeed builds the seed from it.
     */
    private FeedHistoryItem currentClicked = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass binds the views, so historyRecyclerView can be used only after this call.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayoutManager llm = new LinearLayoutManager(coreActivity);
        historyRecyclerView.setLayoutManager(llm);
        feedHistoryAdapter = new FeedHistoryAdapter(null);
        feedHistoryAdapter.setOnFeedClick(this);
        historyRecyclerView.setAdapter(feedHistoryAdapter);
        // Id 5 is the only id these loader callbacks handle; its cursor reaches the adapter in
        // onLoadFinished.
        getActivity().getSupportLoaderManager().initLoader(5, null, this);
        // Opens the panel: the arrow turns to 90 degrees, the list plays its in animation and the
        // background fades in.
        rotateAnimation(0f, 90f);
        return v;
    }

    @Override
    public void clickFeed(FeedHistoryItem feedHistoryItem) {
        QueueAdapter.refreshRate = true;
        // Looks up the queue fragment by its tag and keeps the reference for the fetch callbacks.
        queueActivity = (QueueActivity) coreActivity.getSupportFragmentManager().findFragmentByTag(QueueActivity.TAG);
        // The queue's loader stays down while the music feed table is emptied and refilled. It is
        // restarted from onDoneFetchingFeed or onErrorFetchingFeed.
        queueActivity.destroyLoader();
        rotateAnimation(90f, 0);
        // Saved before fetching, so rows bound from now on show this feed in red.
        App.getPrefs().setFeedID(feedHistoryItem.id);
        currentClicked = feedHistoryItem;
        App.getPlayerController().stopLoadersOldFeed();
        // A null selection deletes every row of the music feed table.
        coreActivity.getContentResolver().delete(Tables.MusicFeedColumns.CONTENT_URI, null, null);
        // This fragment is the progress notifier, so the fetch result comes back through the three
        // callbacks below.
        App.getFeedGenerator().getMoreFeed(App.get(), feedHistoryItem.id, 20, 0, this, false, null);
    }

    @Override
    public void onStartFetchingFeed() {
        // INVISIBLE keeps the list's space in the layout while the progress bar shows.
        historyRecyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDoneFetchingFeed() {
        // Runs on the calling thread before any UI work; everything after it is posted to the main
        // thread.
        App.getPrefs().setSeed(currentClicked.artist, currentClicked.album, currentClicked.title);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TitleUtil.prepareTitle(coreActivity);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // After 1200 ms the queue loader restarts and the toolbar title is clicked. The
                // null checks skip this if the activity or its title view is gone by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (coreActivity != null && coreActivity.toolbarTitleView != null) {
                            if (queueActivity != null) {
                                queueActivity.initLoader();
                            }
                            coreActivity.toolbarTitleView.callOnClick();
                        }
                    }
                }, 1200);
            }
        });

    }

    @Override
    public void onErrorFetchingFeed(String reason) {
        // On error only the queue loader restarts; the panel and progress bar are left as they
        // are. The loader must start on the main thread, and a panel closed by then has cleared
        // queueActivity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (queueActivity != null) {
                    queueActivity.initLoader();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than 5 gets a null loader.
        CursorLoader cursorLoader = null;
        switch (id) {
            case 5:
                // A null projection returns all columns, and sorting by insert_time descending
                // puts the newest feed first.
                cursorLoader = new CursorLoader(coreActivity, Tables.FeedHistoryColumns.CONTENT_URI, null, null, null,
                        "insert_time DESC");
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 5:
                // The new cursor replaces the rows shown by the adapter.
                feedHistoryAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 5:
                // The adapter drops its cursor here because the loader is about to release it.
                feedHistoryAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending runnables from the fetch callbacks check this field and then skip restarting the
        // queue loader.
        queueActivity = null;
    }
}
