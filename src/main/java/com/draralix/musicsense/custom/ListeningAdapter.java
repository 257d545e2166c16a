/*
 * Extends the cursor adapter so it follows the app's player controller and tracks which song is
 * currently playing. When the player reports a new song, the holder tracked as currently playing
 * stops listening and its cover is marked unused. The song is then stored and a full refresh is
 * posted to the main thread. bindAdapterToPlayer is left to subclasses, while
 * unbindAdapterFromPlayer removes the adapter from the controller and resets the playing state.
 * Every other player event is ignored.
 */
package com.draralix.musicsense.custom;

import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.App;
import com.draralix.musicsense.favorites.MusicFeedViewHolder;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;

import ru.draralix.android.FFmpegMediaPlayer;

public abstract class ListeningAdapter<T extends MusicFeedViewHolder> extends CursorRecyclerAdapter
        implements PlayerControllerCallback {

    /**
     * The song last reported by onSongChanged; null after unbinding.
     */
    protected MusicFeed mCurrentPlayingSong;
    /**
     * The holder reset on every song change and on unbind; this class reads it but never assigns
     * it.
     */
    protected T mCurrentPlayingHolder;

    /**
     * One shared runnable handles every posted refresh. It skips the notification when there is no
     * cursor and sends any exception to Crashlytics instead of letting it propagate.
     */
    protected Runnable changeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("MesDataChanged","notifyDataSetChanged changeRunnable");
                if (mCursor != null) {
                    notifyDataSetChanged();
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    };

    public abstract void bindAdapterToPlayer();
    public void unbindAdapterFromPlayer(){
        App.getPlayerController().removeCallback(this);
        mCurrentPlayingSong = null;
        // mCurrentPlayingHolder itself stays set; only its listening and cover state are reset.
        if(mCurrentPlayingHolder!=null){
            mCurrentPlayingHolder.stopListening();
            mCurrentPlayingHolder.imvCover.setUnused();
        }
    }

    public ListeningAdapter(Cursor c){
        super(c);
    }

    @Override
    public void onSongChanged(MusicFeed song, int id) {
        // Resets the previously playing row at once; the other rows are redrawn by the posted full
        // refresh.
        if(mCurrentPlayingHolder!=null){
            mCurrentPlayingHolder.stopListening();
            mCurrentPlayingHolder.imvCover.setUnused();
        }
        this.mCurrentPlayingSong = song;
        // Posting to the main handler means the refresh runs on the UI thread whichever thread
        // delivers this callback.
        handler.post(changeRunnable);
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
