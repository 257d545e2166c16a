package ru.draralix.playercore;

import android.app.Notification;
import android.graphics.Bitmap;

import com.draralix.musicsense.model.MusicFeed;

/**
 * The platform side of the player: remote controls, audio focus, notification actions and the
 * notification itself.
 */
public interface PlayerCore {

    interface BasePlayerCore {
        void initCore();

        void handleAction(String action);

        Notification createNotification(Bitmap cover, MusicFeed song, boolean inPause, boolean onGoing);

        void release();

        void onSongChanged(MusicFeed item, Bitmap cover);

        /**
         * newState is one of RemoteControlClient's PLAYSTATE_ values.
         */
        void updatePlaybackState(int newState);
    }
}
