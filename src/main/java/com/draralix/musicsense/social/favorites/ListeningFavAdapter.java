/*
 * Base RecyclerView adapter that listens to the app's player controller and tracks the playing
 * song and the view holder that shows it. Subclasses register through bindAdapterToPlayer and set
 * the holder while binding. Player events here reset that holder and trigger a full rebind, so the
 * new song's row can take over the playing state.
 */
package com.draralix.musicsense.social.favorites;

import android.support.v7.widget.RecyclerView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;

import ru.draralix.android.FFmpegMediaPlayer;

public abstract class ListeningFavAdapter<T extends MusicFeedViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlayerControllerCallback {
    protected T mCurrentPlayingHolder;
    protected MusicFeed mCurrentPlayingSong;

    public abstract void bindAdapterToPlayer();

    /**
     * Undoes the registration: player events stop arriving, the song is forgotten and the last
     * playing holder's cover returns to the unused state.
     */
    public void unbindAdapterFromPlayer() {
        App.getPlayerController().removeCallback(this);
        mCurrentPlayingSong = null;
        if(mCurrentPlayingHolder != null){
            mCurrentPlayingHolder.stopListening();
            mCurrentPlayingHolder.imvCover.setUnused();
        }
    }

    @Override
    public void onSongChanged(MusicFeed item, int nextItemIndex) {
        if(mCurrentPlayingHolder != null){
            mCurrentPlayingHolder.stopListening();
            mCurrentPlayingHolder.imvCover.setUnused();
        }
        mCurrentPlayingSong = item;
        notifyDataChanged();
    }

    @Override
    public void onSongPreparing() {

    }

    @Override
    public void onSongPrepared() {

    }

    @Override
    public void onStateChanged(boolean isPlaying) {

    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onPlayerPrepared() {
    }

    @Override
    public void mediaPlayerChanged(FFmpegMediaPlayer mediaPlayer) {

    }

    @Override
    public void updateFavoritesStateForSong(MusicFeed song, boolean liked) {

    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {

    }
}
