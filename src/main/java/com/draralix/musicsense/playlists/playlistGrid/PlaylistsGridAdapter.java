/*
 * Feeds a RecyclerView a grid whose first cell is a create-playlist item and whose other cells
 * each show one playlist. getItemViewType marks position 0, and onCreateViewHolder picks the
 * holder class from that type and the layout from both the type and isSmallType. onBindViewHolder
 * shifts the position down by one to index playlists. Both holder kinds get the same weak
 * reference to the OnClickGrid listener.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralix.musicsense.R;
import com.draralix.musicsense.model.Playlist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Selects the compact layouts for both kinds of cell.
     */
    private boolean isSmallType;

    private ArrayList<Playlist> playlists;

    /**
     * Weak, so the adapter and its holders do not keep the listener, such as a fragment, alive.
     */
    private WeakReference<OnClickGrid> gridWeakReference;

    /**
     * Must differ from the type that super.getItemViewType returns, which is 0, or the two cell
     * kinds could not be told apart.
     */
    private final static int TYPE_FIRST_ITEM = 1;

    public interface OnClickGrid{
        void createNewClick();
        void addToPlaylist(Playlist playlist);
    }



    public PlaylistsGridAdapter(ArrayList<Playlist> playlists, boolean isSmallType, OnClickGrid onClickGrid){
        this.playlists = playlists;
        this.isSmallType = isSmallType;
        gridWeakReference = new WeakReference<>(onClickGrid);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if(viewType == TYPE_FIRST_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(isSmallType ? R.layout.playlist_grid_item_small_new : R.layout.playlist_grid_item_new, parent, false);
            holder = new PlaylistNewGridHolder(view, gridWeakReference);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(isSmallType ? R.layout.playlist_grid_item_small : R.layout.playlist_grid_item, parent, false);
            holder = new PlaylistGridHolder(view, gridWeakReference);
        }

        return holder;
    }



    // The first position is the "create new playlist" item; playlists follow it.
    @Override
    public int getItemViewType(int position) {

        if(position == 0){
            return TYPE_FIRST_ITEM;
        }else {
            return super.getItemViewType(position);
        }
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof PlaylistGridHolder){
            PlaylistGridHolder grid = ((PlaylistGridHolder) holder);
            // Position 1 maps to playlists index 0. Position 0 never reaches this line, because it
            // gets a PlaylistNewGridHolder.
            grid.attachData(playlists.get(position - 1));
        }

    }





    @Override
    public int getItemCount() {
        // The extra one is the create cell, so an empty list still shows a single create item.
        return playlists.size() + 1;
    }
}
