/*
 * Inflates one of two row layouts and binds each cursor row as a MusicFeed. On every bind it reads
 * the player controller's selected item and marks the cover as unused, paused or playing,
 * recording the playing song's holder. bindAdapterToPlayer registers it with the player controller
 * and posts the inherited change runnable; the fragment pairs this with unbindAdapterFromPlayer in
 * onPause.
 */
package com.draralix.musicsense.queue;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.custom.ListeningAdapter;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerController;
import com.draralix.musicsense.util.L;

/**
 * Cursor-backed adapter for the song queue. Marks the song the player is on
 * and shows a rate item at a fixed position until it has been used.
 *
 * @see ListeningAdapter
 * @see QueueViewHolder
 */
public class QueueAdapter extends ListeningAdapter<QueueViewHolder> {
    public static final String TAG = QueueAdapter.class.getSimpleName();

    /**
     * Set by the fragment once a clicked rate row is recycled, after which no row uses the rate
     * layout.
     */
    public static boolean isShownRate = false;
    /**
     * One-shot: the next rate holder bound clears its animation and resets this.
     */
    public static boolean refreshRate = false;
    private Context context;

    private static final int TYPE_WITH_FEED = 1;
    private QueueAdapterCallback mAdapterCallback;

    public QueueAdapter(Cursor c, Context context, QueueAdapterCallback adapterCallback) {
        super(c);
        this.context = context;
        this.mAdapterCallback = adapterCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QueueViewHolder holder;
        if (viewType == TYPE_WITH_FEED){
            View v = LayoutInflater.from(context).inflate(R.layout.queue_song_list_item_feed, parent, false);
            holder = new QueueFeedViewHolder(v, mAdapterCallback);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.queue_song_list_item, parent, false);
            holder = new QueueViewHolder(v, mAdapterCallback);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 25, the 26th row, gets the rate layout, and only while isShownRate is
        // false.
        if(position == 25 && !isShownRate){
            return TYPE_WITH_FEED;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, Cursor c) {
        if(refreshRate && (holder instanceof QueueFeedViewHolder)){
            refreshRate = false;
            ((QueueFeedViewHolder) holder).clearAnim();
        }
        final QueueViewHolder qHolder = ((QueueViewHolder) holder);

        final MusicFeed mf = MusicFeed.fromCursor(c);

        qHolder.attachData(mf);
        mCurrentPlayingSong = App.getPlayerController().getSelectedItem();
        Log.d("OnBindViewHolder", "onBind");
        // With status -1 or an old list, every cover is marked unused and no holder becomes the
        // playing one.
        if(PlayerController.getPlayingFromStatus() == -1
                || PlayerController.getPlayingFromStatus() == PlayerController.PLAYING_OLD_LIST){
            qHolder.imvCover.setUnused();
        } else {
            // A row counts as playing when its song equals the selected item. When no song is
            // selected, every bound row takes this branch, so the last one bound is recorded.
            if (mCurrentPlayingSong != null && !mCurrentPlayingSong.equals(mf)) {
                qHolder.stopListening();
                qHolder.imvCover.setUnused();
            } else {
                mCurrentPlayingHolder = qHolder;
                mCurrentPlayingHolder.startListening();

                // A paused cover needs a prepared player that is not playing; otherwise, including
                // when nothing is prepared, the cover shows playing.
                if (!App.getPlayerController().isPlaying() && App.getPlayerController().isPrepared()) {
                    mCurrentPlayingHolder.imvCover.setPaused();
                } else {
                    mCurrentPlayingHolder.imvCover.setPlaying();
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void bindAdapterToPlayer(){
        L.d(TAG, "bind adapter");
        App.getPlayerController().addCallback(this);
        mCurrentPlayingSong = App.getPlayerController().getSelectedItem();
        try {
            Log.d("MesDataChanged", "notifyDataSetChanged bindAdapter");
            handler.post(changeRunnable);
        } catch (Exception e) {
            Log.d("notifyDataChanged", "dataChangedError");
        }
    }

    public void setAdapterCallback(QueueAdapterCallback mAdapterCallback) {
        this.mAdapterCallback = mAdapterCallback;
    }
}
