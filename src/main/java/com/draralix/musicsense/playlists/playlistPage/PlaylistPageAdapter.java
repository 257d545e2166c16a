/*
 * Lists a playlist's songs in the queue row layout with both swipe indicators hidden, and marks
 * the row of the song the player has selected. The inherited mCurrentPlayingSong is read when
 * binding, and the matching row becomes mCurrentPlayingHolder and listens to the player.
 * bindAdapterToPlayer registers with the player controller, takes its selected song and rebinds
 * every row.
 */
package com.draralix.musicsense.playlists.playlistPage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.custom.ListeningArrayAdapter;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.queue.QueueAdapterCallback;
import com.draralix.musicsense.queue.QueueViewHolder;

import java.util.ArrayList;

public class PlaylistPageAdapter extends ListeningArrayAdapter {

    private Playlist playlist;
    private ArrayList<MusicFeed> songs;
    private QueueAdapterCallback mAdapterCallback;

    public PlaylistPageAdapter(Playlist playlist, ArrayList<MusicFeed> songs, QueueAdapterCallback adapterCallback) {
        this.playlist = playlist;
        this.songs = songs;
        this.mAdapterCallback = adapterCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.queue_song_list_item, parent, false);
        QueueViewHolder holder = new QueueViewHolder(v, mAdapterCallback);
        // Both swipe indicators are hidden on every row this adapter creates.
        holder.swipeNegative.setVisibility(View.INVISIBLE);
        holder.swipePositive.setVisibility(View.INVISIBLE);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QueueViewHolder) {
            QueueViewHolder queueViewHolder = (QueueViewHolder) holder;
            MusicFeed mf = songs.get(position);
            queueViewHolder.attachData(mf);

            // Rows are matched with equals; because holders are recycled, a holder that was
            // current stops listening when rebound to another song.
            if (mCurrentPlayingSong != null && mCurrentPlayingSong.equals(mf)) {
                mCurrentPlayingHolder = queueViewHolder;
                mCurrentPlayingHolder.startListening();
                // Shows playing while the player is still preparing too: only a prepared,
                // non-playing player gives the paused look.
                if (App.getPlayerController().isPlaying() || !App.getPlayerController().isPrepared()) {
                    mCurrentPlayingHolder.imvCover.setPlaying();
                } else {
                    mCurrentPlayingHolder.imvCover.setPaused();
                }
            } else {
                queueViewHolder.stopListening();
                queueViewHolder.imvCover.setUnused();
            }
        }

    }

    @Override
    public int getItemCount() {
        // songs must be non-null, or the count throws.
        return songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public ArrayList<MusicFeed> getSongs() {
        return songs;
    }

    /**
     * notifyDataSetChanged rebinds every row so onBindViewHolder can mark the newly selected song.
     */
    @Override
    public void bindAdapterToPlayer() {
        App.getPlayerController().addCallback(this);
        mCurrentPlayingSong = App.getPlayerController().getSelectedItem();
        notifyDataSetChanged();
    }
}
