/*
 * Base row holder for song lists that ties a row to the shared player. It holds the bound cover,
 * title and subtitle views, the song shown, and a Handler task that reads the player's position
 * and draws it as a percentage on the cover. startListening registers the holder as a player
 * callback and runs the task; stopListening removes both. Player events in between switch the
 * cover between playing, paused and unused and start or stop the task. Subclasses supply
 * attachData, which onSongChanged calls again with the song for the row that matches.
 */
package com.draralix.musicsense.favorites;

import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;

import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.playercontroller.PlayerControllerCallback;
import com.draralix.musicsense.social.news.NewsFavoritesViewHolder;
import com.draralix.musicsense.views.CoverImageButton;
import com.draralix.musicsense.views.RippleCreator;
import com.draralix.musicsense.views.withfont.FontedTextView;

import ru.draralix.android.FFmpegMediaPlayer;
import ru.draralix.playerUtils.PlayerUtilities;
import ru.draralix.playercore.MediaPlayerWrapper;
import ru.draralix.playercore.PlayerService;

public abstract class MusicFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PlayerControllerCallback {
    public static final String TAG = MusicFeedViewHolder.class.getSimpleName();

    @BindView(R.id.song_item_image)
    public CoverImageButton imvCover;

    @BindView(R.id.song_item_subtitle)
    public FontedTextView tvGroup;

    @BindView(R.id.song_item_title)
    public FontedTextView tvTitle;

    @BindView(R.id.song_item_generate)
    public ImageButton imbGenerate;

    /**
     * Set by attachData; onSongChanged reads its songID, so attachData must run first.
     */
    public MusicFeed mf;

    public View itemRoot;

    /**
     * Created when the holder is constructed, so it posts to the looper of the thread that built
     * the holder.
     */
    protected Handler mHandler = new Handler();

    public boolean isFromSocial = false;

    private PlayerUtilities utils = new PlayerUtilities();

    protected Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (PlayerService.getSharedService() != null) {
                MediaPlayerWrapper mp = PlayerService.getSharedService().getMp();
                // The task keeps running while the player is playing. When the last-song flag is
                // set, it runs once more and clears the flag, so that case yields a single extra
                // pass. When there is no shared service, the task is neither reposted nor removed,
                // so it just stops.
                if (mp != null && (mp.isLastSong() || PlayerService.getSharedService().getCurrentState() == RemoteControlClient.PLAYSTATE_PLAYING)) {
                    mp.setLastSong(false);
                    long currentDuration = mp.getCurrentPosition();
                    long totalDuration = mp.getDuration();
                    //Updating progress bar
                    int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                    // Draws the computed percentage on the cover, then the task reschedules itself
                    // every 100 ms while the condition above holds.
                    imvCover.getBackgroundImageView().setProgress(progress);


                    // Run this task again after 100 milliseconds
                    mHandler.postDelayed(this, 100);
                } else {
                    mHandler.removeCallbacks(this);
                }
            }
        }
    };

    public MusicFeedViewHolder(View itemView) {
        super(itemView);
        itemRoot = itemView.findViewById(R.id.song_item_root);
        itemRoot.setOnClickListener(this);
        // Every holder gets the ripple on KitKat and later; on older versions a
        // NewsFavoritesViewHolder goes without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || !(this instanceof NewsFavoritesViewHolder)) {
            RippleCreator.setRipple(itemRoot);
        }

    }

    public abstract void attachData(MusicFeed mf);

    //When the song changes, update the cover state and progress tracking
    @Override
    public void onSongChanged(MusicFeed item, int position) {

        // Songs are matched by songID, so a different object for the same song still counts as
        // this row's song.
        if (mf.songID.equals(item.songID)) {
            Log.d("PlayingSongMoment", mf.songID + "  " + item.songID);
            imvCover.setPlaying();

            // Rebinding with the new item lets the row show that item's fields before progress
            // restarts from a clean state.
            attachData(item);
            imvCover.cleanProgress();
            mHandler.postDelayed(mUpdateTimeTask, 100);

        } else {
            imvCover.setUnused();
            // A row that no longer shows the playing song stops polling and leaves the player's
            // callback list.
            stopListening();
            mHandler.removeCallbacks(mUpdateTimeTask);
            imvCover.cleanProgress();
        }
    }

    public void startListening() {
        App.getPlayerController().addCallback(this);
        // post runs the task on the next loop pass, so the cover shows progress without the 100 ms
        // delay.
        mHandler.post(mUpdateTimeTask);
    }

    public void stopListening() {
        // The pending task is removed before unregistering, so no queued run updates this holder
        // afterwards.
        mHandler.removeCallbacks(mUpdateTimeTask);
        App.getPlayerController().removeCallback(this);
    }

    @Override
    public void mediaPlayerChanged(FFmpegMediaPlayer mediaPlayer) {

    }

    @Override
    public void onPlayerPrepared() {
        // Polling resumes 100 ms after the player reports it is prepared.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onSongPreparing() {
    }

    @Override
    public void onSongPrepared() {
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        Log.d("notifyDataChanged", "dataChanged plying" + isPlaying);


        // Playing restarts polling and shows the playing cover; pausing shows the paused cover and
        // removes the pending task.
        if (isPlaying) {
            mHandler.postDelayed(mUpdateTimeTask, 100);
            imvCover.setPlaying();
        } else {
            imvCover.setPaused();

            mHandler.removeCallbacks(mUpdateTimeTask);
        }


    }

    @Override
    public void onBufferingUpdate(FFmpegMediaPlayer mp, int percent) {

    }

    @Override
    public void updateFavoritesStateForSong(MusicFeed song, boolean isFavorite) {

    }
}
