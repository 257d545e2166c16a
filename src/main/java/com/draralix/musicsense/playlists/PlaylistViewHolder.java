/*
 * Holds a horizontal row of playlist cards inside an outer list. The constructor stores the
 * playlists, context and user id. attachData then builds a horizontal LinearLayoutManager and a
 * PlaylistElementAdapter from them, and setNewPlaylists swaps the data inside that adapter.
 * isFromFavorites is read only in attachData, so it must be set before that call.
 */
package com.draralix.musicsense.playlists;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.Playlist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {

    public static final String TAG = PlaylistViewHolder.class.getName();
    @BindView(R.id.playlist_recycle_view)
    RecyclerView playlistRecycleView;
    PlaylistElementAdapter playlistElementAdapter;
    WeakReference<Context> context;
    String userId;
    private ArrayList<Playlist> playlists;
    /**
     * Copied into the adapter only by attachData; changing it later does not reach cards that
     * already exist.
     */
    public boolean  isFromFavorites = false;

    public PlaylistViewHolder(View itemView, ArrayList<Playlist> playlists, Context context, String userId) {
        super(itemView);
        this.playlists = playlists;
        this.context = new WeakReference<>(context);
        this.userId = userId;
        ButterKnife.bind(this, itemView);
    }

    public void attachData() {
        // If the context is gone, nothing is set up and playlistElementAdapter stays null, which
        // turns setNewPlaylists into a no-op.
        if (context.get() != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context.get(), LinearLayoutManager.HORIZONTAL, false);
            playlistRecycleView.setLayoutManager(layoutManager);

            // Each call builds a fresh adapter and layout manager and drops the earlier ones.
            playlistElementAdapter = new PlaylistElementAdapter(playlists, context.get(), userId);
            playlistElementAdapter.setIsFromFavorites(isFromFavorites);
            playlistRecycleView.setAdapter(playlistElementAdapter);
        }
    }

    public void setNewPlaylists(ArrayList<Playlist> playlists ){
        // Before attachData has made an adapter, the new list is dropped rather than stored, so
        // attachData still shows the constructor's list. A null list is stored here, but the
        // adapter ignores it and the row keeps its old cards.
        if(playlistElementAdapter != null){
            this.playlists = playlists;
            playlistElementAdapter.updatePlaylists(this.playlists);
        }
    }
}
