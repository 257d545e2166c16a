/*
 * Feeds a list of playlists into a RecyclerView, one card per playlist. Each card is inflated from
 * the playlist_card layout and gets the context, favorites flag and user id held here. Binding
 * passes the playlist at that position to the holder's atachData. The favorites flag is read only
 * when a holder is created, so holders made before setIsFromFavorites keep the old value.
 */
package com.draralix.musicsense.playlists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.Playlist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistElementAdapter extends RecyclerView.Adapter<PlaylistElementViewHolder> {

    ArrayList<Playlist> playlists;
    /**
     * Held weakly, so context.get() can hand null to new holders once the context is collected;
     * those holders then ignore clicks.
     */
    WeakReference<Context> context;
    private String userId;
    private boolean isFromFavorites = false;

    public PlaylistElementAdapter(ArrayList<Playlist> playlists, Context context, String userId) {
        this.playlists = playlists;
        this.userId = userId;
        this.context = new WeakReference<Context>(context);
    }

    public void setIsFromFavorites(boolean isFromFavorites) {
        this.isFromFavorites = isFromFavorites;
    }

    /**
     * A null list is ignored and the old rows stay. Otherwise the list is swapped by reference,
     * not copied, and every row is redrawn.
     */
    public void updatePlaylists(ArrayList<Playlist> playlists){
        if (playlists != null){
            this.playlists = playlists;
            notifyDataSetChanged();
        }
    }

    @Override
    public PlaylistElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_card, parent, false);
        return new PlaylistElementViewHolder(v, context.get(),isFromFavorites, userId);
    }

    @Override
    public void onBindViewHolder(PlaylistElementViewHolder holder, int position) {
        holder.atachData(playlists.get(position));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

}
