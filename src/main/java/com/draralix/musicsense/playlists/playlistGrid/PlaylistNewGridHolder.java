/*
 * Backs the grid cell that starts creating a new playlist. It binds no data; a tap on its layout
 * calls createNewClick on the adapter's listener if that weakly held listener is still reachable.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draralix.musicsense.R;

import java.lang.ref.WeakReference;

public class PlaylistNewGridHolder extends RecyclerView.ViewHolder{

    private WeakReference<PlaylistsGridAdapter.OnClickGrid> gridWeakReference;

    public PlaylistNewGridHolder(View itemView, WeakReference<PlaylistsGridAdapter.OnClickGrid> onClickGrid){
        super(itemView);
        ButterKnife.bind(this, itemView);
        gridWeakReference = onClickGrid;
    }

    @OnClick(R.id.playlist_grid_layout)
    public void onItemClick(){
        if(gridWeakReference.get() != null){
            gridWeakReference.get().createNewClick();
        }
    }



}
