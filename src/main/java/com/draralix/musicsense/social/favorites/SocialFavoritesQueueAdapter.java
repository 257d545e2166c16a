/*
 * Adapter for a user's favorites page that puts a header row first, an optional playlists row
 * second, and the favorite songs after them. The row offset held in additionalItems links adapter
 * positions to indexes in the song list, both during binding and for callers that translate click
 * positions. Binding a song row compares it with the song the base adapter tracks from the player,
 * marks that row's cover as playing or paused, and resets the other rows.
 */
package com.draralix.musicsense.social.favorites;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.App;
import com.draralix.musicsense.CoreActivity;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.playlists.PlaylistViewHolder;
import com.draralix.musicsense.queue.QueueAdapterCallback;
import com.draralix.musicsense.songpage.SongHolder;

import java.util.ArrayList;

public class SocialFavoritesQueueAdapter extends ListeningFavAdapter {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder dispatches on.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_PLAYLIST = 2;
    private static final int TYPE_ITEM = 0;
    private Context context;
    private ArrayList<MusicFeed> items;
    private QueueAdapterCallback mAdapterCallback;
    private String userId;
    private ArrayList<Playlist> playlists;
    /**
     * havePlaylists becomes false in the constructor when the list is null or empty.
     * additionalItems counts the rows before the first song and starts at 1 for the header.
     */
    private boolean havePlaylists = true;
    private int additionalItems = 1;

    public SocialFavoritesQueueAdapter(
            ArrayList<MusicFeed> musicFeed, String userId, Context context, QueueAdapterCallback adapterCallback, ArrayList<Playlist> playlists) {
        items = musicFeed;
        this.context = context;
        this.playlists = playlists;
        this.userId = userId;
        if(playlists == null || playlists.isEmpty()) havePlaylists = false;
        mAdapterCallback = adapterCallback;

    }

    public ArrayList<MusicFeed> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows that are not songs, meaning the header and the playlists row, stretch across all
        // grid spans.
        if (!(holder instanceof SongHolder)) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
        // A playlists holder at position 1 only attaches its data; song holders at any later
        // position get their song and play state below.
        if (position == 1 && holder instanceof PlaylistViewHolder) {
            ((PlaylistViewHolder) holder).attachData();
        } else if (position > 0 && holder instanceof SongHolder) {
            SongHolder queueViewHolder = (SongHolder) holder;
            // The song index subtracts the rows in front of it: with playlists, position 2 maps to
            // items index 0, and without them position 1 does.
            MusicFeed mf = items.get(position - additionalItems);

            queueViewHolder.attachData(mf, userId);

            if (mCurrentPlayingSong != null && mCurrentPlayingSong.equals(mf)) {
                mCurrentPlayingHolder = queueViewHolder;
                mCurrentPlayingHolder.startListening();
                // A song that is still loading also shows as playing; only a prepared player that
                // is not playing shows paused.
                if (App.getPlayerController().isPlaying() || !App.getPlayerController().isPrepared()) {
                    mCurrentPlayingHolder.imvCover.setPlaying();
                } else {
                    mCurrentPlayingHolder.imvCover.setPaused();
                }
            } else {
                queueViewHolder.stopListening();
                queueViewHolder.imvCover.setNoneWithButton();
            }
        }
    }

    public boolean isScrollable() {
        // Estimates the content height as the header plus one fixed row height per song, then
        // compares it with the screen content height minus the mini player. For example, a 200 px
        // header and three 100 px rows give 500, which is not scrollable in a 740 px area.
        float size = context.getResources().getDimensionPixelSize(R.dimen.header_height);
        if (items != null) {
            int sizeContent = items.size();
            float itemHeight = context.getResources().getDimensionPixelSize(R.dimen.song_list_item_height);
            size += sizeContent * itemHeight;
        }
        float sizeoFMargin = context.getResources().getDimensionPixelSize(R.dimen.mini_player_size);
        float sizeView = CoreActivity.heightContent - sizeoFMargin;
        Log.d("SizeOfEndView", "sizeView " + sizeView);
        Log.d("SizeOfEndView", "size " + size);
        return sizeView < size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View viewHeader = LayoutInflater.from(context).inflate(R.layout.recycler_header, parent, false);
            viewHolder = new RecyclerHeaderViewHolder(viewHeader);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_user_card, parent, false);

            viewHolder = new SongHolder(v, mAdapterCallback);
        } else if (viewType == TYPE_PLAYLIST) {
            View viewPlaylist = LayoutInflater.from(context).inflate(R.layout.playlist_recycler_view, parent, false);
            // The playlists row is marked as coming from favorites only when the user id is "me".
            viewHolder = new PlaylistViewHolder(viewPlaylist, playlists, context, userId);
            ((PlaylistViewHolder) viewHolder).isFromFavorites = "me".equals(userId);
        }


        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // The first call with playlists raises the offset from 1 to 2, and the check keeps later
        // calls from raising it again. The offset is therefore right only after the count has been
        // requested.
        if (havePlaylists && additionalItems < 2) {
            additionalItems++;
        }

        if (items == null) {
            return additionalItems;
        } else return items.size() + additionalItems;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            // Position 1 is the playlists row only when playlists exist; otherwise case 1 falls
            // through to the song type.
            case 0:
                return TYPE_HEADER;
            case 1:
                if (havePlaylists)
                    return TYPE_PLAYLIST;
            default:
                return TYPE_ITEM;
        }
    }

    public ArrayList<MusicFeed> getSongs() {
        return items;
    }

    @Override
    public void bindAdapterToPlayer() {
        App.getPlayerController().addCallback(this);
        mCurrentPlayingSong = App.getPlayerController().getSelectedItem();
        notifyDataChanged();
    }

    /**
     * Callers subtract this from an adapter position to get an index into getSongs().
     */
    public int getAdditionalItems() {
        return additionalItems;
    }


    private static class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {

        public RecyclerHeaderViewHolder(View itemView) {
            super(itemView);

        }
    }
}
