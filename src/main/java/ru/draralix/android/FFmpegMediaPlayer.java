package ru.draralix.android;

import android.media.MediaPlayer;

/**
 * The app's media player. The platform MediaPlayer decodes and plays, so every call and listener
 * is MediaPlayer's.
 */
public class FFmpegMediaPlayer extends MediaPlayer {
}
