/*
 * Connects the shared player service to the older Android media APIs: a media-button receiver, a
 * remote control client for lock-screen style metadata, audio-focus handling and a custom player
 * notification. initCore must run first because it sets up the AudioManager, the media-button
 * component and the reused notification builder. After that, onSongChanged creates the remote
 * control client on its first call and pushes metadata, updatePlaybackState requests focus and
 * forwards state, and handleAction turns notification taps back into service calls. Most methods
 * fetch the service again on each call, so a null service is logged and that call does no further
 * work.
 */
package ru.draralix.playercore;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.draralix.musicsense.App;
import com.draralix.musicsense.R;
import com.draralix.musicsense.model.MusicFeed;
import com.draralix.musicsense.util.FavUtils;

public class PlayerCorePreLollipop implements PlayerCore.BasePlayerCore {

    private AudioManager mAudioManager;
    /**
     * Component that receives media button broadcasts; it is registered with AudioManager here,
     * used as the target of the remote control client's PendingIntent, and handed to the focus
     * listener so it can re-register or unregister it.
     */
    private ComponentName mRemoteControlResponder;
    private RemoteControlClientCompat mRemoteControlClientCompat;
    /**
     * Created on the first PLAYING state and reused after that; release disables it and drops the
     * reference.
     */
    private AudioFocusListener audioFocusListener;
    private static final String NOTIFICATION_PLAYER_GROUP = "notif_player_group";
    /**
     * One builder is shared by every createNotification call, so settings such as the small icon
     * and ongoing flag carry over from one notification to the next.
     */
    private NotificationCompat.Builder notifyBuilder;

    /**
     * Refreshed from PlayerService.getSharedService() in most methods because release clears it
     * and the service may be gone between calls.
     */
    private PlayerService mService;

    @Override
    public void initCore() {
        mService = PlayerService.getSharedService();
        mAudioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);

        mRemoteControlResponder = new ComponentName(mService.getPackageName(), MediaBtnsInterceptor.class.getName());
        // Register the remote control intent receiver to enable remote control
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);

        // setOnlyAlertOnce keeps repeated rebuilds for each song or state change from sounding or
        // vibrating again.
        notifyBuilder = new NotificationCompat.Builder(mService, "musicsense_player_notif")
                .setSmallIcon(R.drawable.app_icon).setOnlyAlertOnce(true);
    }

    /**
     * Handles a user notification action.
     */
    @Override
    public void handleAction(String action) {

        mService = PlayerService.getSharedService();
        // The action string is compared with equalsIgnoreCase, so it must not be null; an action
        // that matches none of the branches is ignored.
        if (mService == null) {
            Crashlytics.log("PlayerService in " + getClass().getSimpleName() + " is null");
        } else {
            if (action.equalsIgnoreCase("action_play")) {
                mService.onPlayerStart();

            } else if (action.equalsIgnoreCase("action_pause")) {
                mService.onPlayerPause();

            } else if (action.equalsIgnoreCase("action_previous")) {
                mService.playPrevious();

            } else if (action.equalsIgnoreCase("action_next")) {
                mService.playNext();

            } else if (action.equalsIgnoreCase("action_stop")) {
                mService.requestStop();

            } else if (action.equalsIgnoreCase("action_close")) {
                mService.onNotificationClose();

            } else if (action.equalsIgnoreCase("action_fav")) {
                mService.addToFavCurrentSong();
            }
        }
    }

    @Override
    public Notification createNotification(Bitmap cover, MusicFeed song, boolean inPause, boolean onGoing) {
        notifyBuilder.setOngoing(onGoing);
        Notification notification = null;
        // API 10 and below get a plain title, artist and large-icon notification; newer versions
        // get the custom layouts with buttons.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            notifyBuilder.setContentTitle(song.getTitle())
                    .setContentText(song.getArtist()).setLargeIcon(cover);
            notification = notifyBuilder.build();
        } else {
            notifyBuilder.setContent(createCoverRemoteView(cover, song, R.layout.notif_player, inPause));
            // Because the builder is reused, once this icon is set on Lollipop or newer it stays
            // for later notifications too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notifyBuilder.setSmallIcon(R.drawable.logo_icon_white_bold);
            }
            notification = notifyBuilder.build();
            // The expanded layout is set directly on the built Notification because bigContentView
            // exists only from Jelly Bean on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = createCoverRemoteView(cover, song, R.layout.notif_player_big, inPause);
            }
        }
        return notification;
    }

    @Override
    public void release() {
        // Teardown runs in reverse order of setup: the client, then the media-button receiver,
        // then the focus listener, and only then are the service and AudioManager references
        // dropped.
        RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        // unregister the MediaButton ComponentName
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        if (audioFocusListener != null) {
            // Clearing isEnabled makes the listener ignore any focus callback that still arrives
            // after release.
            audioFocusListener.isEnabled = false;
            audioFocusListener = null;
        }

        mService = null;
        mAudioManager = null;
    }

    @Override
    public void onSongChanged(MusicFeed item, Bitmap cover) {
        mService = PlayerService.getSharedService();
        if (mService == null) {
            Crashlytics.log("PlayerService in " + getClass().getSimpleName() + " is null");
        } else {
            // The client is built lazily on the first song change and kept for the later ones, so
            // registration happens only once.
            if (mRemoteControlClientCompat == null) {
                // Use the remote control APIs (if available)
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mRemoteControlResponder);
                mRemoteControlClientCompat = new RemoteControlClientCompat(
                        PendingIntent.getBroadcast(mService /*context*/,
                                0 /*requestCode, ignored*/, intent /*intent*/, 0 /*flags*/));
                RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                        mRemoteControlClientCompat);
            }

            mRemoteControlClientCompat.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
            RemoteControlClientCompat.MetadataEditorCompat editor = mRemoteControlClientCompat.editMetadata(true);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, item.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, item.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, item.getTitle());
            // A recycled bitmap cannot be drawn, so it is skipped; the text metadata is still
            // applied without artwork.
            if (cover != null && !cover.isRecycled()) {
                try {
                    editor.putBitmap(cover);
                } catch (OutOfMemoryError e) {
                    Log.e("PlayerCorePreLollipop", "OutOfMemoryError on cover copy");
                }
            }
            editor.apply();
        }
    }

    @Override
    public void updatePlaybackState(int newState) {
        // The service and the AudioManager are fetched again because release() sets the fields to
        // null. Without a service the new state is only logged and dropped.
        mService = PlayerService.getSharedService();
        if (mService == null) {
            Crashlytics.log("PlayerService in " + getClass().getSimpleName() + " is null");
            return;
        }
        mAudioManager = (AudioManager) mService.getSystemService(Context.AUDIO_SERVICE);
        // PLAYSTATE_NONE is ignored completely: no focus request and no state pushed to the
        // client.
        if (newState != RemoteControlClient.PLAYSTATE_NONE) {
            if (newState == RemoteControlClient.PLAYSTATE_PLAYING) {
                if (audioFocusListener == null) {
                    audioFocusListener = new AudioFocusListener(mRemoteControlResponder);
                }
                mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // The client exists only after onSongChanged has run, so a state change before the
            // first song is not forwarded.
            if (mRemoteControlClientCompat != null) {
                mRemoteControlClientCompat.setPlaybackState(newState);
            }
        }
    }

    /**
     * Pauses and resumes playback on audio focus changes.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Set to false by release so that a listener still registered with AudioManager stops
         * acting on the player.
         */
        private boolean isEnabled = true;
        private ComponentName mRemoteControlResponder;

        public AudioFocusListener(ComponentName mRemoteControlResponder) {
            this.mRemoteControlResponder = mRemoteControlResponder;
        }

        /**
         * True if the player was paused because of a transient loss of audio focus.
         */
        boolean mInTransientAudioFocusLoss;

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (!isEnabled)
                return;
            PlayerService player = PlayerService.getSharedService();
            if (player != null) {
                AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
                if (am == null)
                    return;
                // Trace: LOSS_TRANSIENT arrives while the state is PLAYING, so the flag becomes
                // true and playback pauses; the next GAIN sees the flag, clears it and resumes. If
                // the user had already paused, the flag stays false and GAIN does not restart
                // playback.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    // Lost focus for a short time, but we have to stop
                    // playback. The media button receiver stays registered so playback can resume
                    if (player.getCurrentState() == RemoteControlClient.PLAYSTATE_PLAYING) {
                        mInTransientAudioFocusLoss = true;
                        player.requestPause();
                    }

                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (mInTransientAudioFocusLoss) {
                        mInTransientAudioFocusLoss = false;
                        player.requestPlay();
                    } else {
                        //if separate app stole media btns for a while, they must be restored
                        am.registerMediaButtonEventReceiver(mRemoteControlResponder);
                    }

                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Permanent loss gives up both the media buttons and focus, so the next
                    // PLAYING state has to request focus again through updatePlaybackState.
                    am.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
                    //noinspection deprecation
                    am.abandonAudioFocus(this);
                    player.requestPause();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private RemoteViews createCoverRemoteView(Bitmap cover, MusicFeed song, int resId, boolean inPause) {
        mService = PlayerService.getSharedService();

        RemoteViews rViews;

        // Without a service an empty layout is returned, built with the application's package
        // name, so the notification still has a content view.
        if (mService == null) {
            Crashlytics.log("PlayerService in " + getClass().getSimpleName() + " is null");
            rViews = new RemoteViews(App.get().getPackageName(), resId);
        } else {

            rViews = new RemoteViews(mService.getPackageName(), resId);
            // Any exception while filling the views is logged and the partly filled RemoteViews is
            // still returned.
            try {
                if (cover == null) {
                    // With no loaded bitmap, the song supplies a drawable resource to use as its
                    // cover.
                    rViews.setImageViewResource(R.id.iv_cover, song.getPlayerCover());
                } else {
                    rViews.setImageViewBitmap(R.id.iv_cover, cover);
                }
                rViews.setTextViewText(R.id.tv_artist, song.getArtist());
                rViews.setTextViewText(R.id.tv_song, song.getTitle());

                //create pending intents
                rViews.setOnClickPendingIntent(R.id.iv_play, getPlaybackIntent("action_play_pause"));
                rViews.setOnClickPendingIntent(R.id.iv_next, getPlaybackIntent("action_next"));

                // inPause chooses the icon that shows the next action: a play icon while paused, a
                // pause icon while playing.
                rViews.setImageViewResource(R.id.iv_play, inPause ? R.drawable.ic_action_play_button : R.drawable.ic_notif_pause_button);
                boolean isFav = FavUtils.isInFavorites(song);
                Log.d("IsFavNotif", "Song " + isFav);
                // The iv_prew view is used as a favourite toggle whose icon reflects whether the
                // song is already in favourites.
                rViews.setImageViewResource(R.id.iv_prew, isFav ? R.drawable.favorits_focused_new_small : R.drawable.favorite_new_small);
                rViews.setOnClickPendingIntent(R.id.iv_prew, getPlaybackIntent("action_fav"));


                rViews.setOnClickPendingIntent(R.id.iv_close_player_big, getPlaybackIntent("action_close"));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return rViews;
    }

    private PendingIntent getPlaybackIntent(String action) {
        // Every button uses request code 0 with FLAG_UPDATE_CURRENT; the actions differ, so each
        // one gets its own PendingIntent instead of overwriting the others. mService must already
        // be set by the caller, as createCoverRemoteView does.
        return PendingIntent.getService(mService, 0,
                new Intent(mService, PlayerService.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
