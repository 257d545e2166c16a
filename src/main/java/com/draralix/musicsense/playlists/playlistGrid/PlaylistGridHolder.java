/*
 * Shows one existing playlist as a grid cell and reports a tap on it to the adapter's click
 * listener. attachData stores the playlist and fills in the image and name. onItemClick later
 * hands that stored playlist to addToPlaylist, so attachData must run before a tap means anything.
 * The listener is reached only through the adapter's weak reference, so the holder does not keep
 * it alive.
 */
package com.draralix.musicsense.playlists.playlistGrid;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.Playlist;
import com.draralix.musicsense.views.withfont.FontedTextView;

import java.lang.ref.WeakReference;

public class PlaylistGridHolder extends RecyclerView.ViewHolder{


    @BindView(R.id.playlist_grid_image)
    ImageView mImage;

    @BindView(R.id.playlist_grid_text)
    FontedTextView mText;

    private Playlist playlist;

    /**
     * Shared with the adapter and every other holder it creates; it becomes empty once the
     * listener is garbage collected.
     */
    private WeakReference<PlaylistsGridAdapter.OnClickGrid> gridWeakReference;



    public PlaylistGridHolder(View itemView, WeakReference<PlaylistsGridAdapter.OnClickGrid> onClickGrid) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        gridWeakReference = onClickGrid;
    }


    public void attachData(Playlist playlist){
        // Kept because holders are reused for other positions, so a tap must report whatever
        // playlist was bound last.
        this.playlist = playlist;

        // Picasso is asked to load only when the playlist has an image path. Otherwise mImage is
        // cleared, with any load still pending for it.
        if(!TextUtils.isEmpty(playlist.image)){
            Picasso.with(App.get()).load(playlist.image).into(mImage);
        } else {
            Picasso.with(App.get()).cancelRequest(mImage);
            mImage.setImageDrawable(null);
        }

        mText.setText(playlist.name);
    }

    @OnClick(R.id.playlist_grid_layout)
    public void onItemClick(){

        // Once the listener has been collected, taps are ignored.
        if(gridWeakReference.get() != null){
            gridWeakReference.get().addToPlaylist(playlist);
        }
    }




}
