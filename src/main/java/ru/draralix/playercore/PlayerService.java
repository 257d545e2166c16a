package ru.draralix.playercore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.draralix.musicsense.App;
import com.draralix.musicsense.events.EventAddToFavNotif;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.util.L;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import ru.draralix.AudioPool;
import ru.draralix.android.FFmpegMediaPlayer;

/**
 * Plays the catalog of songs, a new MediaPlayerWrapper for each selected song, tells its listener
 * and keeps the notification and the remote controls (PlayerCorePreLollipop) in step. It is
 * shared through getSharedService() from onCreate until release() or onDestroy. States are
 * RemoteControlClient's PLAYSTATE_ values, so PLAYING is 3.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public interface PlayerListener {
        void onSongChanged(MusicFeed song, int position);

        void onPlayerPrepared();

        void onStateChanged(boolean isPlaying);

        void onSongPreparing();

        void onSongPrepared();

        void mediaPlayerChanged(FFmpegMediaPlayer mp);

        void onBufferingUpdate(FFmpegMediaPlayer mp, int percent);
    }

    private static final String TAG = PlayerService.class.getSimpleName();
    /**
     * The channel PlayerCorePreLollipop builds its notification for.
     */
    private static final String CHANNEL_ID = "musicsense_player_notif";
    private static final int NOTIFICATION_ID = 1;
    private static PlayerService sService;

    private PlayerCore.BasePlayerCore mCore;
    private PlayerListener mListener;
    private MediaPlayerWrapper mMp;
    private ArrayList<MusicFeed> mCatalog = new ArrayList<>();
    private int mSelected = -1;
    /**
     * The selected song. It stays selected when it is removed from the catalog.
     */
    private MusicFeed mCurrent;
    private int mState = RemoteControlClient.PLAYSTATE_NONE;
    /**
     * True while the selected song prepares and is to start once prepared.
     */
    private boolean mPlayWhenPrepared;
    /**
     * True once the selected song has started and its PLAYED or SKIP event is still to be sent.
     */
    private boolean mStarted;
    private boolean mNotificationShown;

    public static PlayerService getSharedService() {
        return sService;
    }

    public static void release() {
        if (sService != null) {
            sService.stopSelf();
            sService = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        }
        mCore = new PlayerCorePreLollipop();
        mCore.initCore();
    }

    /**
     * The notification's actions arrive here. Its play button sends action_play_pause, which the
     * core does not handle, so it toggles here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("action_play_pause".equals(action)) {
            togglePlayPause();
        } else if (action != null) {
            mCore.handleAction(action);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        sService = null;
        closeNotification();
        mCore.release();
        if (mMp != null) {
            mMp.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setPlayerListener(PlayerListener listener) {
        mListener = listener;
    }

    /**
     * Null until the first song is selected.
     */
    public MediaPlayerWrapper getMp() {
        return mMp;
    }

    public int getCurrentState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == RemoteControlClient.PLAYSTATE_PLAYING;
    }

    private boolean isPlayRequested() {
        return isPlaying() || mPlayWhenPrepared;
    }

    public MusicFeed getSelectedItem() {
        return mCurrent;
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public void setSelectedPosition(int position) {
        mSelected = position;
    }

    /**
     * A copy: callers edit the list they get.
     */
    public ArrayList<MusicFeed> getCatalogSongs() {
        return new ArrayList<>(mCatalog);
    }

    public void setCatalogSongs(List<MusicFeed> songs) {
        mCatalog = new ArrayList<>(songs);
    }

    public void addCatalogSongs(List<MusicFeed> songs) {
        mCatalog.addAll(songs);
    }

    /**
     * Replaces the catalog and keeps the selection on the selected song, or on none when the new
     * catalog lacks it.
     */
    public void updateCatalogSongs(List<MusicFeed> songs, MusicFeed selected) {
        mCatalog = new ArrayList<>(songs);
        mSelected = selected == null ? -1 : indexOf(selected.songID);
    }

    public boolean isCatalogEqualToCurrent(List<MusicFeed> songs) {
        return App.getPlayerController().isCatalogEqualToCurrent(mCatalog, songs);
    }

    public void remove(MusicFeed song) {
        removeItem(song.songID);
    }

    /**
     * The selected song keeps playing when it is the one removed; the selection moves back one, so
     * playNext plays the song that followed it.
     */
    public void removeItem(String songID) {
        int i = indexOf(songID);
        if (i >= 0) {
            mCatalog.remove(i);
            if (i <= mSelected) {
                mSelected--;
            }
        }
    }

    private int indexOf(String songID) {
        for (int i = 0; i < mCatalog.size(); i++) {
            if (mCatalog.get(i).songID.equals(songID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts the song at position on a new player, from its downloaded file if there is one, else
     * from its stream with the login cookies, as DownloadService fetches it.
     */
    public void selectSong(int position) {
        sendListened();
        if (mMp != null) {
            final MediaPlayerWrapper old = mMp;
            // Releasing a streaming player can block, so it is done off the main thread.
            AudioPool.getSharedInstance().submit(new Runnable() {
                @Override
                public void run() {
                    old.release();
                }
            });
        }
        mSelected = position;
        mCurrent = mCatalog.get(position);
        String file = mCurrent.getDownloadedFilePath();
        mCurrent.isDownloaded = file != null;
        mMp = new MediaPlayerWrapper();
        mMp.setOnPreparedListener(this);
        mMp.setOnCompletionListener(this);
        mMp.setOnBufferingUpdateListener(this);
        mMp.setOnErrorListener(this);
        mPlayWhenPrepared = true;
        mState = RemoteControlClient.PLAYSTATE_BUFFERING;
        mCore.onSongChanged(mCurrent, null);
        mCore.updatePlaybackState(mState);
        if (mListener != null) {
            mListener.mediaPlayerChanged(mMp);
            mListener.onSongChanged(mCurrent, position);
            mListener.onSongPreparing();
        }
        try {
            if (file != null) {
                mMp.setDataSource(file);
            } else {
                StringBuilder cookies = new StringBuilder();
                for (HttpCookie cookie : App.getHttpCookies()) {
                    cookies.append(cookie.toString()).append("; ");
                }
                mMp.setDataSource(this, Uri.parse(mCurrent.getSongUrl()), Collections.singletonMap("Cookie", cookies.toString()));
            }
            mMp.prepareAsync();
        } catch (IOException e) {
            L.e(TAG, "cannot play " + mCurrent.songID + ": " + e);
        }
        updateNotification();
    }

    /**
     * After the catalog's last song the player stops on it and marks it as the last song.
     */
    public void playNext() {
        if (mSelected + 1 < mCatalog.size()) {
            selectSong(mSelected + 1);
        } else if (mMp != null) {
            sendListened();
            mPlayWhenPrepared = false;
            if (mMp.isPlaying()) {
                mMp.pause();
            }
            mMp.setLastSong(true);
            setState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    public void playPrevious() {
        if (!mCatalog.isEmpty()) {
            selectSong(Math.max(mSelected - 1, 0));
        }
    }

    public void togglePlayPause() {
        if (isPlayRequested()) {
            requestPause();
        } else {
            requestPlay();
        }
    }

    public void requestPlay() {
        if (mMp == null || isPlaying()) {
            return;
        }
        if (mMp.isPrepared()) {
            startPlayback();
        } else {
            mPlayWhenPrepared = true;
        }
    }

    public void requestPause() {
        mPlayWhenPrepared = false;
        if (isPlaying()) {
            mMp.pause();
            setState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
    }

    public void onPlayerStart() {
        requestPlay();
    }

    public void onPlayerPause() {
        requestPause();
    }

    /**
     * Stops and rewinds the song; play starts it again from the beginning.
     */
    public void requestStop() {
        requestPause();
        if (mMp != null && mMp.isPrepared()) {
            sendListened();
            mMp.seekTo(0);
            setState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    public void onNotificationClose() {
        requestPause();
        closeNotification();
    }

    /**
     * Toggles the selected song's favourite state and tells the player screen. A paused
     * notification outlives the process, so its button can reach a new service with no song.
     */
    public void addToFavCurrentSong() {
        if (mCurrent == null) {
            return;
        }
        App.getPlayerController().changeFavoritesState(mCurrent);
        EventAddToFavNotif event = new EventAddToFavNotif();
        event.isAdded = mCurrent.isFavorite;
        EventBus.getDefault().post(event);
        updateNotification();
    }

    /**
     * Redraws the favourite button of a shown notification.
     */
    public void updateFavView() {
        if (mNotificationShown) {
            updateNotification();
        }
    }

    /**
     * Shows the notification of the selected song, in the foreground while it plays or is about to.
     */
    public void updateNotification() {
        if (mCurrent == null) {
            return;
        }
        mNotificationShown = true;
        Notification notification = mCore.createNotification(null, mCurrent, !isPlayRequested(), isPlayRequested());
        if (isPlayRequested()) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    public void closeNotification() {
        mNotificationShown = false;
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void startPlayback() {
        mMp.start();
        mStarted = true;
        setState(RemoteControlClient.PLAYSTATE_PLAYING);
    }

    private void setState(int state) {
        mState = state;
        mCore.updatePlaybackState(state);
        if (mListener != null) {
            mListener.onStateChanged(isPlaying());
        }
        updateNotification();
    }

    /**
     * ListeningEventSender makes it PLAYED or SKIP from the position the song reached.
     */
    private void sendListened() {
        if (mStarted) {
            mStarted = false;
            App.getEventSender().sendEvent(mCurrent, mMp.getCurrentPosition(), mMp.getDuration());
        }
    }

    // A released player's events that were already queued are dropped by the mp == mMp checks.

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mMp) {
            return;
        }
        if (mListener != null) {
            mListener.onSongPrepared();
        }
        if (mPlayWhenPrepared) {
            mPlayWhenPrepared = false;
            startPlayback();
        } else {
            setState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
        if (mListener != null) {
            // A file is all there, so the seek limit of the player screen lets any position through.
            if (mCurrent.isDownloaded) {
                mListener.onBufferingUpdate(mMp, 100);
            }
            mListener.onPlayerPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mMp) {
            playNext();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mMp && mListener != null) {
            mListener.onBufferingUpdate(mMp, percent);
        }
    }

    /**
     * Handled here so that an error does not end the song through onCompletion and skip on.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e(TAG, "player error " + what + ", " + extra);
        return true;
    }
}
