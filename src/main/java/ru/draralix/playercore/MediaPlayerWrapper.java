package ru.draralix.playercore;

import android.media.MediaPlayer;

import ru.draralix.android.FFmpegMediaPlayer;

/**
 * The player of one song; PlayerService makes a new one for each song it selects.
 */
public class MediaPlayerWrapper extends FFmpegMediaPlayer {
    private boolean isPrepared = false;
    /**
     * Set when the catalog's last song ends on this player. The progress views clear it after one
     * more tick.
     */
    private boolean isLastSong = false;

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                listener.onPrepared(mp);
            }
        });
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isLastSong() {
        return isLastSong;
    }

    public void setLastSong(boolean lastSong) {
        isLastSong = lastSong;
    }
}
