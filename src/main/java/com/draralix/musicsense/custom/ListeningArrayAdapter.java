/*
 * The counterpart of ListeningAdapter for a plain RecyclerView.Adapter with no cursor. It tracks
 * the currently playing song and holder and reacts to song changes reported by the player
 * controller. unbindAdapterFromPlayer removes it from the controller and resets the holder, and
 * every other player event is ignored.
 */
package com.draralix.musicsense.custom;

import android.support.v7.widget.RecyclerView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;

import ru.draralix.android.FFmpegMediaPlayer;

public abstract class ListeningArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PlayerControllerCallback {


    protected MusicFeed mCurrentPlayingSong;
    /**
     * The holder reset on song change and on unbind; it is not assigned in this class.
     */
    protected MusicFeedViewHolder mCurrentPlayingHolder;

    public abstract void bindAdapterToPlayer();
    public void unbindAdapterFromPlayer(){
        App.getPlayerController().removeCallback(this);
        mCurrentPlayingSong = null;
        if(mCurrentPlayingHolder!=null){
            mCurrentPlayingHolder.stopListening();
            mCurrentPlayingHolder.imvCover.setUnused();
        }
    }

    public ListeningArrayAdapter(){
    }

    @Override
    public void onSongChanged(MusicFeed song, int id) {
        // Adds this adapter to the controller's callbacks on every song change, before resetting
        // the previous holder.
        App.getPlayerController().addCallback(this);
        if(mCurrentPlayingHolder!=null){
            mCurrentPlayingHolder.stopListening();
            mCurrentPlayingHolder.imvCover.setUnused();
        }
        this.mCurrentPlayingSong = song;
        // Unlike ListeningAdapter, the refresh is called directly rather than posted, so this
        // method must run on the main thread.
        notifyDataSetChanged();
    }

    @Override
    public void onPlayerPrepared() {

    }

    @Override
    public void onStateChanged(boolean isPlaying) {

    }

    @Override
    public void onSongPreparing() {

    }

    @Override
    public void onSongPrepared() {

    }

    @Override
    public void mediaPlayerChanged(FFmpegMediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {

    }

    @Override
    public void updateFavoritesStateForSong(MusicFeed song, boolean isFavorite) {

    }
}
